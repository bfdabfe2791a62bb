package com.valdevel.data;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * The home-screen widget. Clicks and icon refreshes are sent back to this receiver and handed to
 * ActionService, which does the drawing.
 */
public class DataWidgetProvider extends AppWidgetProvider {
	static final String ACTION_WIDGET_CLICKED = "com.valdevel.data.actionWidgetUpdate";
	static final String ACTION_WIDGET_ICON = "com.valdevel.data.actionWidgetIcon";
	public static DataWidgetProvider Widget = null;
	int on2 = R.drawable.on_typical;
	int on1 = R.drawable.on_internet;
	int on3 = R.drawable.on_switch_150;
	int off2 = R.drawable.off_typical;
	int off1 = R.drawable.off_internet;
	int off3 = R.drawable.off_switch_150;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Cuando uno crea un nuevo widget de nuestra aplicación, debo saber
		// a qué estado deben de dibujarse, si el estado es falso se dibuja
		// la red apagada, si el estado es verdadero se dibuja encendida
		// Además, les digo en qué estado deberían de estar.
		Data.setPreferencesNetworkState(context,Data.getNetworkSetting(context));
	}
	
	@Override
	public void onUpdate(Context context,AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Obtener una instancia de nuestro control remoto
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widgetlayout);
		// ¿Dónde debo de mandarlo? ¿A mi propio receiver?
		Intent i = new Intent(context, DataWidgetProvider.class);
		// Le pongo el identificador para saber que he hecho clic sobre el mismo
		i.setAction(ACTION_WIDGET_CLICKED);
		// Primero hay que especificar qué debo de mandar (mi propio receiver)
		// Le paso el intent, este intent será el encargado de hacer una acción
		// en caso de que el usuario haga clic sobre el widget
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0); 
		views.setOnClickPendingIntent(R.id.imagen_widget, pendingIntent);
		boolean conexion;
		int drawable = 0;
		int style = Data.getPreferencesIcon(context);
		// Actualizar las vistas del widget
		conexion = Data.getNetworkSetting(context);
		// Uses the same style-to-drawable mapping as ActionService. A style outside 0–2 leaves
		// drawable at 0.
		if (conexion) {
			// La red está encendida, dibujo según el style la red encendida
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
			// La red está apagada, dibujo la red apagada según el style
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
		// Actualizar nuestro widget
		appWidgetManager.updateAppWidget(appWidgetIds, views);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction=intent.getAction();
		// Both custom actions start ActionService with the same action, so the drawing work runs
		// off the receiver.
		if (intentAction.equals(ACTION_WIDGET_CLICKED)) {
			// Empezar el servicio
			Intent i = new Intent(context, ActionService.class);
			i.setAction(intent.getAction());
			context.startService(i);
		}
		if (intentAction.equals(ACTION_WIDGET_ICON)) {
			Intent i = new Intent(context, ActionService.class);
			i.setAction(intent.getAction());
			context.startService(i);
		}
		// Still passed to the superclass so standard widget broadcasts reach onUpdate, onEnabled
		// and onDisabled.
		super.onReceive(context, intent);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

}
