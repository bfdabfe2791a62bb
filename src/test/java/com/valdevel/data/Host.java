package com.valdevel.data;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSubscriptionManager;

/**
 * The system's part on the Robolectric host, for the tests and Start: the device's mobile data
 * state, the services that Robolectric only records, and the icon that a placed widget shows.
 */
class Host {
	/** Android passes an update by ComponentName on to every placed widget of that provider. */
	@Implements(AppWidgetManager.class)
	public static class WidgetManagerShadow extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	static void setMobileData(Context context, boolean enabled) {
		ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
		TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
		shadowOf(telephony).setDataEnabled(enabled);
	}

	/** The launcher opens Data with the launch intent that the manifest gives. */
	static Data launch(Context context) {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Data data = Robolectric.buildActivity(Data.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return data;
	}

	/** The home screen places the widget; ShadowAppWidgetManager calls onUpdate with the new ids. */
	static int[] placeWidgets(Context context, int count) {
		return shadowOf(AppWidgetManager.getInstance(context)).createWidgets(DataWidgetProvider.class, R.layout.widgetlayout, count);
	}

	/** Hands each started intent to ActionService, as Android would, and returns how many. */
	static int runStartedServices(Context context) {
		ShadowApplication application = shadowOf((Application) context.getApplicationContext());
		int count = 0;
		for (Intent intent; (intent = application.getNextStartedService()) != null; count++) {
			Robolectric.buildService(ActionService.class, intent).create().get().onHandleIntent(intent);
		}
		return count;
	}

	static int widgetIcon(Context context, int widgetId) {
		ImageView image = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.imagen_widget);
		return drawableId(image.getDrawable());
	}

	static int icon(Data data, int imageId) {
		return drawableId(((ImageView) data.findViewById(imageId)).getDrawable());
	}

	static int checkbox(Data data) {
		return drawableId(((CheckBox) data.findViewById(R.id.cb_network)).getButtonDrawable());
	}

	static int drawableId(Drawable drawable) {
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}
}
