package com.talberia.cluebingo.resources;

public final class R
{

    private R()
    {
    }


    public static final class drawable
    {

        public static final int storm8_notification_icon = 2131099800;

        private drawable()
        {
        }
    }


    public static final class xml
    {

        public static final int network_security_config = 2131558400;

        private xml()
        {
        }
    }

}
