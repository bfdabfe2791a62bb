/*
 * Robolectric tests for the Data screen: the checkbox and style previews it draws from the live
 * mobile data state and the saved style, the first-launch dialog, the delayed widget redraw, the
 * interstitial ad cadence driven by location fixes, the analytics start and stop calls, and the
 * battery rule. Host supplies the mobile data state, places widgets and runs the services that
 * Robolectric only records. Services must be run through Host.runStartedServices before a widget
 * icon is read. Logs and shown dialogs build up within a test, so the assertions count from the
 * test's own start.
 */
package com.valdevel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RadioGroup;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.WidgetManagerShadow.class)
public class DataTest {
	/**
	 * Each test gets a fresh application, so saved preferences and placed widgets do not carry
	 * over between tests.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the message texts logged under the tag, in the order they were logged, for every log
	 * since the test began.
	 */
	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void launcherOpensDataWithDataStateAndSavedStyleAndRedrawsWidget() {
		// Data is on when the widget is placed and off before launch, so a cb_off checkbox shows
		// that the screen reads the live state rather than anything stored at placement.
		Host.setMobileData(app, true);
		// Style 2 is expected to check the third radio button and show the switch_150 previews.
		Data.setPreferencesIcon(app, 2);
		int widget = Host.placeWidgets(app, 1)[0];
		Host.setMobileData(app, false);
		Data data = Host.launch(app);
		assertEquals(R.drawable.cb_off, Host.checkbox(data));
		assertEquals(R.id.rbtn3, ((RadioGroup) data.findViewById(R.id.rgbtnStyle)).getCheckedRadioButtonId());
		assertEquals(R.drawable.on_switch_150, Host.icon(data, R.id.iv_on));
		assertEquals(R.drawable.off_switch_150, Host.icon(data, R.id.iv_off));
		// Runs the redraw that the launch started; without it the widget keeps the icon drawn at
		// placement.
		Host.runStartedServices(app);
		assertEquals(R.drawable.off_switch_150, Host.widgetIcon(app, widget));
	}

	@Test
	public void explanationDialogShowsOnlyOnFirstLaunch() {
		Host.launch(app);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.dialogo_msg), shadowOf(dialog).getMessage());
		assertEquals(app.getString(R.string.dialogo_boton), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// The second launch must not add a dialog, so the count of dialogs shown during this test
		// stays at 1.
		Host.launch(app);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void checkboxAndLabelsToggleFromLiveDataStateAndRedrawAfterDelay() {
		Host.setMobileData(app, true);
		Data data = Host.launch(app);
		// Drains the services that the launch started, so the counts below cover only the click.
		Host.runStartedServices(app);
		data.findViewById(R.id.t_option_network).performClick();
		assertEquals(R.drawable.cb_off, Host.checkbox(data));
		// 1499 ms after the click nothing has been started; one more millisecond starts exactly
		// one service, so the redraw is posted 1500 ms after the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
		assertEquals(0, Host.runStartedServices(app));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1, Host.runStartedServices(app));

		// Data is turned off behind the screen's back; the next click still ends on cb_on, so each
		// click reads the live state and shows the toggled value instead of flipping the old
		// checkbox.
		Host.setMobileData(app, false);
		// The label, the description and the checkbox itself each toggle the same state.
		data.findViewById(R.id.t_descr_network).performClick();
		assertEquals(R.drawable.cb_on, Host.checkbox(data));
		Host.setMobileData(app, true);
		data.findViewById(R.id.cb_network).performClick();
		assertEquals(R.drawable.cb_off, Host.checkbox(data));
	}

	@Test
	public void styleButtonsStoreStyleSwapPreviewsAndRedrawWidget() {
		Host.setMobileData(app, false);
		int widget = Host.placeWidgets(app, 1)[0];
		Data data = Host.launch(app);
		// Each row is the radio button, the style index it stores, the on preview and the off
		// preview; data is off, so the widget must show the off preview.
		int[][] cases = {
				{R.id.rbtn2, 1, R.drawable.on_typical, R.drawable.off_typical},
				{R.id.rbtn3, 2, R.drawable.on_switch_150, R.drawable.off_switch_150},
				{R.id.rbtn1, 0, R.drawable.on_internet, R.drawable.off_internet}};
		for (int[] c : cases) {
			data.findViewById(c[0]).performClick();
			// Lets the work posted by the click run before the started redraw service is handled.
			shadowOf(Looper.getMainLooper()).idle();
			Host.runStartedServices(app);
			assertEquals(c[1], Data.getPreferencesIcon(app));
			assertEquals(c[2], Host.icon(data, R.id.iv_on));
			assertEquals(c[3], Host.icon(data, R.id.iv_off));
			assertEquals(c[3], Host.widgetIcon(app, widget));
		}
	}

	@Test
	public void laterLaunchesLoadAdReloadOnEachFixAndShowOneIn11() {
		// The first launch shows the explanation dialog and loads no ad.
		Host.launch(app);
		assertTrue(logs("InterstitialAd").isEmpty());
		ActivityController<Data> later = Robolectric.buildActivity(Data.class).setup();
		// The second message of a later launch is a load with no location yet.
		assertEquals("loadAd AdRequest location=null", logs("InterstitialAd").get(1));
		LocationManager locations = app.getSystemService(LocationManager.class);
		int fixes = 220;
		// The loop runs 221 fixes, 10 s apart; the last arrives after the screen is destroyed, so
		// exactly 220 loads with a network location are expected.
		for (int i = 0; i <= fixes; i++) {
			if (i == fixes) {
				// Once the screen is closed, a fix reloads nothing.
				later.pause().stop().destroy();
			}
			Location fix = new Location(LocationManager.NETWORK_PROVIDER);
			fix.setLatitude(i % 80);
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(locations).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		}
		List<String> ads = logs("InterstitialAd");
		// Each live fix reloads the ad with that fix as its location.
		assertEquals(fixes, ads.stream().filter(msg -> msg.startsWith("loadAd AdRequest location=Location[network")).count());
		// With one show in 11 fixes, 220 fixes give about 20 shows.
		long shown = ads.stream().filter(msg -> msg.equals("show")).count();
		// 20 expected; outside 1..59 happens about once in a billion runs.
		assertTrue("shown " + shown, shown > 0 && shown < 60);
	}

	@Test
	public void startAndStopAreReportedToEasyTracker() {
		// Only the start and the stop must be reported, in that order; pausing reports nothing.
		Robolectric.buildActivity(Data.class).setup().pause().stop();
		assertEquals(List.of("activityStart com.valdevel.data.Data", "activityStop com.valdevel.data.Data"), logs("EasyTracker"));
	}

	/**
	 * A scale of 100 makes the level a percentage.
	 */
	private static Intent battery(int level, int status) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
	}

	@Test
	public void batteryRuleSwitchesDataOffOnlyAboveThresholdWithDataOnAndNotCharging() {
		Host.setMobileData(app, true);
		// With data on, discharging at 45 % switches data off under the default threshold.
		assertTrue(Data.checkBattery(app, battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING)));
		// Charging blocks the rule.
		assertFalse(Data.checkBattery(app, battery(45, BatteryManager.BATTERY_STATUS_CHARGING)));
		Data.setPreferencesNetworkBattery(app, 45);
		// With the threshold set to 45, a level of 45 no longer triggers, so the level must be
		// strictly above the threshold.
		assertFalse(Data.checkBattery(app, battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING)));
		// Missing extras read as -1 / -1, that is 100 %.
		assertTrue(Data.checkBattery(app, new Intent()));
		Host.setMobileData(app, false);
		// With data already off there is nothing to switch off.
		assertFalse(Data.checkBattery(app, new Intent()));
	}
}
