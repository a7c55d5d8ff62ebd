/*
 * Checks S8DeviceUtils and S8DeviceUtilsService on Robolectric's device. The tests cover the
 * launch time recorded by the game's activity and identifiers and locale read from settings and
 * Locale. They also cover the advertising ID given only off the main thread, the app-details
 * settings page opened for a result, and memory warnings forwarded to Unity.
 */
package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class S8DeviceUtilsTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	private S8UnityPlayerActivity launch()
	{
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Launching through the package's launch intent runs the activity's onCreate, which
		// records the launch time.
		return Robolectric.buildActivity(S8UnityPlayerActivity.class, launcher).setup().get();
	}

	@Test
	public void launcherActivityRecordsItsLaunchTime()
	{
		long before = System.currentTimeMillis();
		S8UnityPlayerActivity activity = launch();

		long launched = new S8DeviceUtils(activity).getAppLaunchTimestamp();
		// The recorded time must fall between the moments just before and just after the launch.
		assertTrue(launched >= before && launched <= System.currentTimeMillis());
	}

	@Test
	public void deviceFactsComeFromTheDevice()
	{
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// Canada French sets the default locale, so the locale code is fr_CA and the language fr.
		Locale.setDefault(Locale.CANADA_FRENCH);
		S8DeviceUtils utils = new S8DeviceUtils(app);

		assertEquals("a1b2c3", utils.getASID());
		assertEquals("fr_CA", utils.getLocaleCode());
		assertEquals("fr", utils.getLanguageCode());
		assertEquals(Build.VERSION.RELEASE, utils.getOSVersion());
		assertEquals(app.getFilesDir().getPath(), utils.getFallbackDataPath());
	}

	@Test
	public void advertisingIdIsGivenOffTheMainThreadOnly() throws Exception
	{
		final S8DeviceUtils utils = new S8DeviceUtils(app);
		final Object[] answers = new Object[2];
		Thread worker = new Thread(() -> {
			answers[0] = utils.getAdvertisingId();
			answers[1] = utils.isLimitAdTrackingEnabled();
		});
		worker.start();
		worker.join();

		// AdvertisingIdClient here returns a random UUID string, which is 36 characters long.
		assertEquals(36, ((String) answers[0]).length());
		assertEquals(false, answers[1]);
		// On the main thread the same calls give an empty ID and false.
		assertEquals("", utils.getAdvertisingId());
		assertFalse(utils.isLimitAdTrackingEnabled());
	}

	@Test
	public void settingsPageOfThisAppIsOpenedForAResult()
	{
		S8UnityPlayerActivity activity = launch();

		new S8DeviceUtils(activity).OpenDeviceSettings();

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
		// The data URI names this app's package, so the settings page opened is this app's own
		// details page.
		assertEquals("package:com.talberia.cluebingo", started.intent.getDataString());
		assertEquals(0, started.requestCode);
	}

	@Test
	public void onlyRunningLowMemoryIsForwardedToUnity()
	{
		S8DeviceUtilsService.StartService(launch(), "MemoryWatcher");
		Intent started = shadowOf(app).getNextStartedService();
		// Creating the service built from the recorded start intent registers it for the trim
		// callbacks that follow.
		Robolectric.buildService(S8DeviceUtilsService.class, started).create();

		app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);

		assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
		// Only TRIM_MEMORY_RUNNING_LOW, whose value is 10, reaches Unity; the critical level
		// before it is ignored.
		assertEquals("MemoryWatcher OnApplicationDidReceiveMemoryWarning 10", ShadowLog.getLogsForTag("Unity").get(0).msg);
	}
}
