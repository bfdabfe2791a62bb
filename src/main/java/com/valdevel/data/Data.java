/*
 * Settings screen and shared helpers for the mobile-data toggle. The activity shows and flips the
 * data state, lets the user pick one of three icon styles, and after each change asks the widget
 * to redraw through DataWidgetProvider and ActionService. Its static methods switch mobile data by
 * reflection on ConnectivityManager and keep the style, battery threshold and network state in the
 * SETTINGS_FILE_NAME preferences. ActionService and the widget provider call these same helpers.
 * From the second launch on, it loads an interstitial ad and requests a new one with each network
 * location fix.
 */
package com.valdevel.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Method;
import java.util.Random;

public class Data extends Activity {
	LocationManager mLocationManager;
	RadioGroup rgbtnStyle;
	/**
	 * Both ad fields stay null on the first launch; they are only set in the primera_vez == 0
	 * branch of onCreate.
	 */
	private InterstitialAd interstitial;
	private AdRequest.Builder adRequest;
	public int on2 = R.drawable.on_typical;
	public int on1 = R.drawable.on_internet;
	public int on3 = R.drawable.on_switch_150;
	public int off2 = R.drawable.off_typical;
	public int off1 = R.drawable.off_internet;
	public int off3 = R.drawable.off_switch_150;
	/**
	 * Becomes 1 only on the launch that shows the explanatory dialog, and that launch skips the ad
	 * setup.
	 */
	private int primera_vez = 0;
	int has_google_play_services = 0;

	/**
	 * Only registered after the ad fields exist. Callbacks arrive on the main looper after
	 * onCreate returns, by which point adRequest has been built.
	 */
	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			// Callback called when a new location is found by the network location provider.
			adRequest.setLocation(location);
			interstitial.loadAd(adRequest.build());
		}

		@Override public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override public void onProviderEnabled(String provider) {}

		@Override public void onProviderDisabled(String provider) {}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_data);
		CheckBox cb = (CheckBox) findViewById(R.id.cb_network);
		// Compruebo el estado de la conexión
		if (getNetworkSetting(getApplicationContext())) {
			// La conexión está activa
			cb.setButtonDrawable(R.drawable.cb_on);        
		}
		else {
			// Está desactivada
			cb.setButtonDrawable(R.drawable.cb_off);
		}

		rgbtnStyle = (RadioGroup) findViewById(R.id.rgbtnStyle);
		// Registered before the saved style is applied below, so rgbtnStyle.check() there can call
		// it, which saves the same style again and redraws.
		rgbtnStyle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Dependiendo del radiobutton que se ha marcado, cambio el icono
				ImageView iv_on = (ImageView) findViewById(R.id.iv_on);
				ImageView iv_off = (ImageView) findViewById(R.id.iv_off);
				int style;
				switch (checkedId) {
				case R.id.rbtn1:
					style = 0;
					iv_on.setImageResource(on1);
					iv_off.setImageResource(off1);
					break;
				case R.id.rbtn2:
					style = 1;
					iv_on.setImageResource(on2);
					iv_off.setImageResource(off2);
					break;
				case R.id.rbtn3:
					style = 2;
					iv_on.setImageResource(on3);
					iv_off.setImageResource(off3);
					break;
				// Unknown ids fall back to style 0 but leave the preview images unchanged.
				default:
					style = 0;
					break;
				}
				// The style is saved before actualizarIcono so that ActionService reads the new
				// value when it redraws.
				Data.setPreferencesIcon(getApplicationContext(),style);
				actualizarIcono();
			}
		});
		ImageView iv_on = (ImageView) findViewById(R.id.iv_on);
		ImageView iv_off = (ImageView) findViewById(R.id.iv_off);
		int actual_style = Data.getPreferencesIcon(getApplicationContext());
		// A stored style outside 0–2 checks no button and leaves the previews as laid out.
		switch (actual_style) {
		case 0:
			rgbtnStyle.check(R.id.rbtn1);
			iv_on.setImageResource(on1);
			iv_off.setImageResource(off1);
			break;
		case 1:
			rgbtnStyle.check(R.id.rbtn2);
			iv_on.setImageResource(on2);
			iv_off.setImageResource(off2);
			break;
		case 2:
			rgbtnStyle.check(R.id.rbtn3);
			iv_on.setImageResource(on3);
			iv_off.setImageResource(off3);
			break;
		}
		actualizarIcono();

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		final Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		// texto_explicativo lives in the default preferences, not in SETTINGS_FILE_NAME, and stays
		// 0 until the dialog is first shown.
		int n_texto_explicativo = prefs.getInt("texto_explicativo", 0);
		if (n_texto_explicativo == 0) {
			// Crear un dialogo con texto para informar al usuario
			primera_vez = 1;
			AlertDialog alertDialog = new AlertDialog.Builder(Data.this).create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setMessage(getString(R.string.dialogo_msg));
			alertDialog.setButton(getString(R.string.dialogo_boton),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
			// Committed while the dialog is still open, so the dialog appears on one launch only.
			n_texto_explicativo = 1;
			editor.putInt("texto_explicativo", n_texto_explicativo);
			editor.commit();
		}
		if (primera_vez == 0) {
			// Create an interstitial ad
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			// Asks for network fixes at most every 10000 ms and 100 m; each fix reloads the ad
			// through mLocationListener.
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 100, mLocationListener);
			// Show ad once it has been loaded
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// Display Ad randomly (1 in 11)
					Random rand = new Random();
					// nextInt(11) yields 0–10, so each loaded ad is shown with probability 1/11.
					int  n = rand.nextInt(11);
					if (n == 2){
						interstitial.show();
					}
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {

				}
			});
			// Initiate ad request
			adRequest = new AdRequest.Builder();
			// This first request carries no location; only the later reloads from
			// mLocationListener add one.
			interstitial.loadAd(adRequest.build());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated, so the menu stays empty.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			has_google_play_services = 1;
		}
	}

	/**
	 * The two label ids fall through into the checkbox case after looking up cb_network, while a
	 * click on the box itself uses v directly. Any other view does nothing.
	 */
	public void OnClick(View v) {
		// Si la red está encendida, al pinchar la desactivo
		CheckBox cb = null;
		switch (v.getId()) {
		case R.id.t_descr_network:
		case R.id.t_option_network:
			cb = (CheckBox) findViewById(R.id.cb_network);
		case R.id.cb_network:
			if (v instanceof CheckBox)
				cb = (CheckBox) v;
			if (getNetworkSetting(getApplicationContext())) {
				Data.setNetworkSetting(getApplicationContext(), false);
				cb.setButtonDrawable(R.drawable.cb_off);
			}
			else {
				// Si por lo contrario la red está apagada, la enciendo
				Data.setNetworkSetting(getApplicationContext(), true);
				cb.setButtonDrawable(R.drawable.cb_on);
			}
			// Esperamos un tiempo antes de actualizar el icono
			Handler handler = new Handler();
			// The redraw waits 1500 ms so that the state ActionService reads reflects the toggle
			// just made.
			handler.postDelayed(new Runnable() {
				public void run() {
					actualizarIcono();
				}
			}, 1500);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends ACTION_WIDGET_ICON to DataWidgetProvider, which relays it to
	 * ActionService, which redraws the widget. A cancelled PendingIntent is ignored.
	 */
	private void actualizarIcono() {
		Intent i;
		PendingIntent widget_intent;
		i = new Intent(getApplicationContext(), DataWidgetProvider.class);
		i.setAction(DataWidgetProvider.ACTION_WIDGET_ICON);
		widget_intent = PendingIntent.getBroadcast(getApplicationContext(), 0, i, 0);
		try {
			widget_intent.send();
		} catch (CanceledException e) {
		}
	}

	private void checkBattery() {
		// registerReceiver with a null receiver registers nothing and returns the last sticky
		// battery intent.
		checkBattery(this,this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
	}
	
	/**
	 * Returns true only when data was switched off here. That needs the battery above the stored
	 * threshold, data on and the phone not charging. Example: level 45 and scale 100 give 45.0;
	 * with threshold 30, data on and discharging, data is turned off. The threshold defaults to 0.
	 */
	static boolean checkBattery(Context context,Intent batteryStatus) {
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Missing extras give -1. With both missing, 100.0 * -1 / -1 yields 100.0.
		double battery = 100.0 * level / scale;
		boolean switchedOff = false;
		if (getPreferencesNetworkBattery(context) < battery) {
			if (Data.getNetworkSetting(context)) {
				// ¿Estoy cargando el móvil?
				int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				// Si no lo estoy cargando, apago los datos
				if (status != BatteryManager.BATTERY_STATUS_CHARGING) {
					Data.setNetworkSetting(context, false);
					switchedOff = true;
				}
			}
		}
		return switchedOff;
	}

	static void setNetworkSetting(Context context,boolean setting) {
		ConnectivityManager dataManager;
		Method dataMtd = null;

		dataManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Reaches the non-public setMobileDataEnabled by reflection. Any exception is
			// swallowed, so the state stays unchanged and callers get no signal.
			dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", new Class[]{boolean.class});
			dataMtd.setAccessible(true);
			dataMtd.invoke(dataManager, setting); 
		}       
		catch (Exception e) {
		}
	}

	static boolean getNetworkSetting(Context context) {
		ConnectivityManager dataManager;
		Method dataMtd = null;
		// Stays true if the reflective call throws, so callers then treat data as on. A null
		// result fails to unbox and also leaves true.
		boolean dataEnabled = true;

		dataManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			dataMtd = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
			dataMtd.setAccessible(true);
			dataEnabled = (Boolean) dataMtd.invoke(dataManager); 
		}       
		catch (Exception e) {
		}
		return dataEnabled;
	}

	/* Devuelve el porcentaje de batería a la cual las redes se van a a desactivar */
	static int getPreferencesNetworkBattery(Context context) {
		// Every preference helper below uses this private file. commit() writes synchronously
		// before returning.
		SharedPreferences prefs = context.getSharedPreferences("SETTINGS_FILE_NAME",Context.MODE_PRIVATE);
		return prefs.getInt("NETWORK_BATTERY",0);
	}

	/* Devuelve si las redes están activadas o desactivadas */
	static boolean getPreferencesNetworkState(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("SETTINGS_FILE_NAME",Context.MODE_PRIVATE);
		return prefs.getBoolean("NETWORK_STATE", false);
	}

	/* Establece el porcentaje de batería a la cual las redes se van a desactivar */
	static void setPreferencesNetworkBattery(Context context,int percent) {
		SharedPreferences prefs = context.getSharedPreferences("SETTINGS_FILE_NAME",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("NETWORK_BATTERY",percent);
		editor.commit();
	}

	/* Establece si las redes están activadas o desactivadas */ 
	static void setPreferencesNetworkState(Context context,boolean state) {
		SharedPreferences prefs = context.getSharedPreferences("SETTINGS_FILE_NAME",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("NETWORK_STATE",state);
		editor.commit();
	}

	/* Devuelve el estilo del icono a dibujar */
	static int getPreferencesIcon(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("SETTINGS_FILE_NAME",Context.MODE_PRIVATE);
		// Returns style 0 until a style has been saved.
		return prefs.getInt("ICON", 0);
	}

	/* Establece el estilo del icono a dibujar */
	static void setPreferencesIcon(Context context,int style) {
		SharedPreferences prefs = context.getSharedPreferences("SETTINGS_FILE_NAME",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ICON",style);
		editor.commit();
	}
	/*
	 * Enable Google Analytics
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking starts here and is paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates are registered only on later launches; they end with the screen.
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
	}
}
