package com.valdevel.data;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app on the Robolectric host: the device's mobile data is on (off with -Ddata=off),
 * the home screen places the widget, the launcher opens Data, and what the screen and the widget
 * show is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.WidgetManagerShadow.class)
public class Start {
	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		Host.setMobileData(app, !"off".equals(System.getProperty("data")));
		int widget = Host.placeWidgets(app, 1)[0];
		Data data = Host.launch(app);
		Host.runStartedServices(app);

		RadioGroup style = data.findViewById(R.id.rgbtnStyle);
		System.out.println("Data screen");
		System.out.println("  checkbox: " + name(Host.checkbox(data)));
		System.out.println("  style: " + name(style.getCheckedRadioButtonId()));
		System.out.println("  on preview: " + name(Host.icon(data, R.id.iv_on)));
		System.out.println("  off preview: " + name(Host.icon(data, R.id.iv_off)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog: " + shadowOf(dialog).getMessage() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
		}
		System.out.println("Widget icon: " + name(Host.widgetIcon(app, widget)));
	}

	private static String name(int id) {
		return id == 0 ? "none" : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
	}
}
