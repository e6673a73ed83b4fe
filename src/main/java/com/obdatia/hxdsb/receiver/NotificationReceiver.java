/*
 * Handles JPush broadcasts: when a notification is opened, its JSON extra becomes an intent
 * carrying the article's catid, id and an is_img flag. After a 100 ms delay that intent is handed
 * to the application's skip method.
 */
package com.obdatia.hxdsb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.obdatia.hxdsb.application.HXDSBApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Only an opened notification leads to the article
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			try {
				String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				JSONObject json = new JSONObject(extra);
				Intent i = new Intent();
				i.setAction("MiddleActivity");
				i.putExtra("catid", json.getLong("catid"));
				i.putExtra("id", json.getLong("id"));

				// modelid 3 sets is_img to true and 1 sets it to false; any other modelid leaves
				// the extra unset, so whoever reads the intent finds no is_img key.
				if (json.getLong("modelid") == 3)
					i.putExtra("is_img", true);
				else if (json.getLong("modelid") == 1)
					i.putExtra("is_img", false);

				// The flag lets an activity be started from a receiver's context, which is not an
				// activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				skipToMiddleActivity(context, i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void skipToMiddleActivity(final Context context, final Intent i) {

		// The Handler binds to the looper of the thread running onReceive, which for a receiver is
		// the main thread, so skip runs there 100 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((HXDSBApplication) context.getApplicationContext()).skip(i);
			}
		}, 100);

	}
}
