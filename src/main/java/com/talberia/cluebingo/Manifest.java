/*
 * Holds this package's C2D_MESSAGE permission name as a constant.
 */
package com.talberia.cluebingo;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.talberia.cluebingo.permission.C2D_MESSAGE";
    }
}
