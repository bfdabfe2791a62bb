/*
 * Forwards every broadcast it receives to ActionService with the same action, so all widget redraw
 * logic runs in that service.
 */
package com.valdevel.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class BroadcastRvr extends BroadcastReceiver {
	TelephonyManager telephony;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, ActionService.class);
		i.setAction(intent.getAction());
		context.startService(i);
	}

}
