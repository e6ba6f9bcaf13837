package com.zallatia.userapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.base.library.file.SharedPreferenceService;
import com.base.library.log.Logger;
import com.zallatia.userapp.common.Constant;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.login.LoginActivity;
import com.zallatia.userapp.utils.ClientUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the pushed alarms. The notification's extras hold the message's fields (msgId, loginId,
 * bid, type, time) and its text is the message. A new alarm joins the stored messages unread and
 * becomes the safe page's banner; opening the notification goes through the sign-in screen to the
 * message list.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Logger.d("JPushReceiver " + intent.getAction());
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
			JSONObject msg = ClientUtils.string2JsonObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
			SharedPreferenceService sp = SharedPreferenceService.getInstance(context);
			String msgs = sp.get(Constant.PUSH_MSG_KEY, "");
			JSONArray array = ClientUtils.string2JsonArray(msgs);
			if (msg != null && array != null && !msgs.contains("\"msgId\":" + JSONObject.quote(ClientUtils.getStringFromJsonObject(msg, "msgId")))) {
				try {
					msg.put("msg", alert);
					msg.put("time", msg.optLong("time", System.currentTimeMillis()));
					msg.put("read", false);
					array.put(msg);
					sp.put(Constant.PUSH_MSG_KEY, array.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Variable.JPUSH_MSG = alert;
			context.sendBroadcast(new Intent(Constant.ALARM_MSG_ACTION));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = new Intent(context, LoginActivity.class);
			i.putExtras(bundle);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}
}
