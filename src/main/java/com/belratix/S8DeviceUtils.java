/*
 * Answers device and app queries from the game: identifiers, locale, advertising data, storage
 * path, launch time and OS version. It can also open this app's page in the system settings.
 * getAppLaunchTimestamp needs mContext to be an S8UnityPlayerActivity, and OpenDeviceSettings
 * needs it to be an Activity.
 */
package com.belratix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

public class S8DeviceUtils {
    private Context mContext;

    public S8DeviceUtils(Context context) {
        mContext = context;
    }

    public String getASID() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getLocaleCode() {
        // Gives the full locale string, such as "en_US", while getLanguageCode gives only "en".
        return Locale.getDefault().toString();
    }

    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Any exception, including the one the advertising client throws when called on the main
     * thread, yields an empty string.
     */
    public String getAdvertisingId() {
        String ret = "";
        try {
            ret = AdvertisingIdClient.getAdvertisingIdInfo(mContext.getApplicationContext()).getId();
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Errors report false, the same answer as tracking not being limited.
     */
    public boolean isLimitAdTrackingEnabled() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(mContext.getApplicationContext()).isLimitAdTrackingEnabled();
        } catch (Exception e) {
        }

        return false;
    }

    public String getFallbackDataPath() {
        String ret = "";
        try {
            ret = mContext.getFilesDir().getPath();
        } catch (Exception e) {

        }

        return ret;
    }

    public long getAppLaunchTimestamp() {
        // Throws ClassCastException unless the context is that activity.
        S8UnityPlayerActivity activity = (S8UnityPlayerActivity) mContext;
        return activity.appLaunchTimestamp;
    }

    // Deliberately exhausts memory to crash the game
    public void crashGame() {
        Object[] test = null;
        while (true) {
            // Each new array holds the previous one, so none of them can be collected until the
            // heap runs out.
            test = new Object[]{test};
        }
    }

    public void OpenDeviceSettings() {
        // Opens this app's details page in the system settings
        Activity mainActivity = (Activity) mContext;
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + mContext.getPackageName()));

        final int ACTIVITY_REQUEST_CODE = 0;
        mainActivity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
