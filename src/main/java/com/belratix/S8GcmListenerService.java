/*
 * Turns each pushed message into a shown notification. The app label becomes the title, "alert"
 * becomes the message, and "summary" and "category" pass through to PresentNotification.
 */
package com.belratix;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class S8GcmListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String appName = "";
        try {
            appName = (String) getApplicationInfo().loadLabel(getPackageManager());
        }
        catch (Exception ex) {}

        String message = data.getString(S8DeviceNotifications.NOTIFICATION_ALERT_FIELD);
        String summary = data.getString(S8DeviceNotifications.NOTIFICATION_SUMMARY_FIELD);


        // A missing, empty or non-numeric category becomes NOCATEGORY; for example, "4" gives 4
        // and "x" gives -1.
        String cat = data.getString(S8DeviceNotifications.NOTIFICATION_CATEGORY_FIELD);
        int category = S8DeviceNotifications.NOCATEGORY;
        if (cat != null && !cat.isEmpty()) {
            try {
                category = Integer.parseInt(cat);
            } catch (NumberFormatException e) {
                // Do nothing and report NOCATEGORY
            }
        }
        S8DeviceNotifications.PresentNotification(this, appName, message, category, summary);
    }
}
