/*
 * Robolectric tests for the home screen widget: what DataWidgetProvider draws when it is placed,
 * tapped or asked to redraw, and what ActionService draws for each style and data state, with
 * airplane mode taking priority over the data state. Broadcasts and taps only start services;
 * Host.runStartedServices or draw runs them, and only then is the widget icon read.
 * Host.WidgetManagerShadow sends an update for the provider to every placed widget, which the
 * two-widget test relies on.
 */
package com.valdevel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.WidgetManagerShadow.class)
public class WidgetTest {
	/**
	 * Icons indexed by saved style; index 3 stands for a style outside 0 to 2, which draws no
	 * icon, read back as 0.
	 */
	private static final int[] ON = {R.drawable.on_internet, R.drawable.on_typical, R.drawable.on_switch_150, 0};
	private static final int[] OFF = {R.drawable.off_internet, R.drawable.off_typical, R.drawable.off_switch_150, 0};
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Clicks the widget's image as a user would, then idles so the click's pending intent starts
	 * its service.
	 */
	private void tap(int widget) {
		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(R.id.imagen_widget).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends the broadcast and returns how many services it started, each run as Android would. */
	private int broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return Host.runStartedServices(app);
	}

	/**
	 * Writes 1 for on and 0 for off.
	 */
	private void setAirplaneMode(int on) {
		// The code reads Settings.System; Android redirects that to Settings.Global, Robolectric does not.
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on);
	}

	@Test
	public void placingStoresDataStateDrawsStyleIconAndRoutesTapToClicked() {
		Host.setMobileData(app, true);
		Data.setPreferencesIcon(app, 1);
		// The enable broadcast is expected to store the current data state before any widget is
		// placed.
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(app, DataWidgetProvider.class)));
		assertTrue(Data.getPreferencesNetworkState(app));
		int widget = Host.placeWidgets(app, 1)[0];
		// Placing the widget draws the saved style 1 in its on state.
		assertEquals(R.drawable.on_typical, Host.widgetIcon(app, widget));
		tap(widget);
		// The tap starts ActionService with the clicked action; it is left unrun here.
		assertEquals(ActionService.ACTION_WIDGET_CLICKED, shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void tapDrawsNewStateOnEveryPlacedWidget() {
		Host.setMobileData(app, true);
		int[] widgets = Host.placeWidgets(app, 2);
		tap(widgets[0]);
		// One tap starts one service, yet both widgets must show the new state.
		assertEquals(1, Host.runStartedServices(app));
		assertEquals(R.drawable.off_internet, Host.widgetIcon(app, widgets[0]));
		assertEquals(R.drawable.off_internet, Host.widgetIcon(app, widgets[1]));
	}

	@Test
	public void redrawRequestDrawsCurrentState() {
		Host.setMobileData(app, true);
		int widget = Host.placeWidgets(app, 1)[0];
		// Data changes after placing, so the redraw must read the state again, not reuse the icon
		// drawn at placement.
		Host.setMobileData(app, false);
		assertEquals(1, broadcast(new Intent(app, DataWidgetProvider.class).setAction(ActionService.ACTION_WIDGET_ICON)));
		assertEquals(R.drawable.off_internet, Host.widgetIcon(app, widget));
	}

	@Test
	public void connectivityAndAirplaneChangesRedrawWithAirplaneOverDataState() {
		Host.setMobileData(app, true);
		int widget = Host.placeWidgets(app, 1)[0];
		Host.setMobileData(app, false);
		assertEquals(1, broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
		assertEquals(R.drawable.off_internet, Host.widgetIcon(app, widget));
		Host.setMobileData(app, true);
		// Data is on, but airplane mode on still draws the off icon.
		setAirplaneMode(1);
		assertEquals(1, broadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED)));
		assertEquals(R.drawable.off_internet, Host.widgetIcon(app, widget));
		setAirplaneMode(0);
		assertEquals(1, broadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED)));
		assertEquals(R.drawable.on_internet, Host.widgetIcon(app, widget));
	}

	/**
	 * Runs ActionService directly with a bare action, skipping the broadcast and the provider.
	 */
	private void draw(String action) {
		Robolectric.buildService(ActionService.class).create().get().onHandleIntent(new Intent(action));
	}

	@Test
	public void eachStyleAndStateDrawsItsIconAndAStyleOutside0To2DrawsNone() {
		for (int style = 0; style < 4; style++) {
			Data.setPreferencesIcon(app, style);
			for (boolean on : new boolean[] {true, false}) {
				String at = "style " + style + " data " + on;
				Host.setMobileData(app, on);
				// A new widget is placed on each pass; because updates go to every placed widget,
				// the newest one always shows the latest draw.
				int widget = Host.placeWidgets(app, 1)[0];
				assertEquals(at, on ? ON[style] : OFF[style], Host.widgetIcon(app, widget));
				draw(ActionService.ACTION_WIDGET_CLICKED);
				// A click draws the opposite of the state set for this pass.
				assertEquals(at, on ? OFF[style] : ON[style], Host.widgetIcon(app, widget));
				draw(ActionService.ACTION_WIDGET_ICON);
				// A redraw request then draws the icon for the state that setMobileData set at the
				// start of this pass.
				assertEquals(at, on ? ON[style] : OFF[style], Host.widgetIcon(app, widget));
				setAirplaneMode(1);
				draw(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				assertEquals(at, OFF[style], Host.widgetIcon(app, widget));
				setAirplaneMode(0);
				// Once airplane mode is off, a connectivity change draws the data state again.
				draw(ConnectivityManager.CONNECTIVITY_ACTION);
				assertEquals(at, on ? ON[style] : OFF[style], Host.widgetIcon(app, widget));
			}
		}
	}
}
