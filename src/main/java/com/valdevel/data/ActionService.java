/*
 * Background worker that redraws the home-screen widget's image and, on a tap, toggles mobile
 * data. The intent's action picks the path. The click action flips the data setting through Data
 * and draws the icon for the new state. The icon action only redraws for the current state.
 * Connectivity or airplane-mode changes also redraw, showing the off icon while airplane mode is
 * on. The icon set follows the style stored by Data (0–2), and every path pushes a fresh
 * RemoteViews to all instances of DataWidgetProvider.
 */
package com.valdevel.data;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RemoteViews;

public class ActionService extends IntentService {
	/**
	 * Same strings as DataWidgetProvider's constants, so the actions it relays from the widget
	 * match here.
	 */
	static final String ACTION_WIDGET_CLICKED = "com.valdevel.data.actionWidgetUpdate";
	static final String ACTION_WIDGET_ICON = "com.valdevel.data.actionWidgetIcon";
	/**
	 * The suffixes 1, 2 and 3 pair with stored styles 0, 1 and 2: style 0 draws on1/off1.
	 */
	int on2 = R.drawable.on_typical;
	int on1 = R.drawable.on_internet;
	int on3 = R.drawable.on_switch_150;
	int off2 = R.drawable.off_typical;
	int off1 = R.drawable.off_internet;
	int off3 = R.drawable.off_switch_150;
	public ActionService() {
		super("ActionService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// ¿He hecho clic sobre el botón del widget?
		int drawable = 0;
		String action = intent.getAction();
		// An intent without an action does nothing.
		if (action != null) {
			if (action.equals(ACTION_WIDGET_CLICKED)) {
				RemoteViews views = new RemoteViews(getPackageName(), R.layout.widgetlayout);
				int style = Data.getPreferencesIcon(getApplicationContext());

				// The state is read before it is flipped, so the icon drawn is for the opposite
				// state: with data on and style 1, off2 is drawn and data is turned off.
				if (Data.getNetworkSetting(getApplicationContext())) {
					// A style outside 0–2 matches no case and leaves drawable at 0.
					switch (style) {
					case 0:
						drawable = off1;
						break;
					case 1:
						drawable = off2;
						break;
					case 2:
						drawable = off3;
						break;
					}
					Data.setNetworkSetting(getApplicationContext(), false);
				}
				else {
					switch (style) {
					case 0:
						drawable = on1;
						break;
					case 1:
						drawable = on2;
						break;
					case 2:
						drawable = on3;
						break;
					}
					Data.setNetworkSetting(getApplicationContext(), true);
				}
				views.setImageViewResource(R.id.imagen_widget,drawable);
				// Pedirle el control remoto
				ComponentName comp = new ComponentName(this, DataWidgetProvider.class);
				// Updating by ComponentName replaces the views of every instance of the widget at
				// once.
				AppWidgetManager.getInstance(this).updateAppWidget(comp,views);
			}
			if (action.equals(ACTION_WIDGET_ICON)) {
				RemoteViews views = new RemoteViews(getPackageName(), R.layout.widgetlayout);
				int style = Data.getPreferencesIcon(getApplicationContext());
				if (Data.getNetworkSetting(getApplicationContext())) {
					switch (style) {
					case 0:
						drawable = on1;
						break;
					case 1:
						drawable = on2;
						break;
					case 2:
						drawable = on3;
						break;
					}
				}
				else {
					switch (style) {
					case 0:
						drawable = off1;
						break;
					case 1:
						drawable = off2;
						break;
					case 2:
						drawable = off3;
						break;
					}
				}
				views.setImageViewResource(R.id.imagen_widget,drawable);
				ComponentName comp = new ComponentName(this, DataWidgetProvider.class);
				AppWidgetManager.getInstance(this).updateAppWidget(comp,views);
			}
			if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)||action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
				int style = Data.getPreferencesIcon(getApplicationContext());
				RemoteViews views = new RemoteViews(getPackageName(), R.layout.widgetlayout);
				// Airplane mode overrides the data setting: a value of 1 forces the off icon, and
				// a missing value defaults to 0, meaning not in airplane mode.
				boolean AirplaneModeIsEnabled = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
				if (AirplaneModeIsEnabled) {
					switch (style) {
					case 0:
						drawable = off1;
						break;
					case 1:
						drawable = off2;
						break;
					case 2:
						drawable = off3;
						break;
					}
				}
				else {
					if (Data.getNetworkSetting(getApplicationContext())) {
						switch (style) {
						case 0:
							drawable = on1;
							break;
						case 1:
							drawable = on2;
							break;
						case 2:
							drawable = on3;
							break;
						}
					}
					else {
						switch (style) {
						case 0:
							drawable = off1;
							break;
						case 1:
							drawable = off2;
							break;
						case 2:
							drawable = off3;
							break;
						}
					}
				}
				views.setImageViewResource(R.id.imagen_widget,drawable);
				// Pedirle el control remoto
				ComponentName comp = new ComponentName(this, DataWidgetProvider.class);
				AppWidgetManager.getInstance(this).updateAppWidget(comp,views);
			}
		}
	}
}
