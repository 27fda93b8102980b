/*
 * Receives JPush broadcasts, logs each one with all of its extras, and acts only when the user
 * opens a notification. In that case the notification's custom JSON extra supplies a type, project
 * ids and a title. The receiver then starts one of two detail screens in a new task: type 1 opens
 * GoodNewsDetailActivity, type 2 opens ProjectDetailActivity, and any other type does nothing.
 * Registration, unregistration, notification arrival and rich-push callbacks are only logged.
 */
package com.draroren.pm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @类名：JpushReceiver
 * @描述：推送消息监听者
 */
public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("JpushReceiver", "onReceive - " + intent.getAction()
                + ", extras: " + bundleToString(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d("JpushReceiver",
                    "接收Registration Id : "
                            + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
            Log.d("JpushReceiver",
                    "接收UnRegistration Id : "
                            + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
                .getAction())) {
            Log.d("JpushReceiver", "接收到推送下来的通知");

            Log.d("JpushReceiver",
                    "接收到推送下来的通知的ID: "
                            + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
                .getAction())) {
            Log.d("JpushReceiver", "用户点击打开了通知");
            Log.d("JpushReceiver", bundle.getString(JPushInterface.EXTRA_EXTRA));
            try {
                // All four keys are read with getString, which throws JSONException when a key is
                // missing, so a payload that lacks any of them (even project_item_id for type 2)
                // is logged and opens nothing.
                JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                String push_type = jsonObject.getString("type");
                String project_id = jsonObject.getString("project_id");
                String project_item_id = jsonObject.getString("project_item_id");
                String title = jsonObject.getString("title");
                // type arrives as a string and must be a decimal integer such as "1" to select a
                // case.
                switch (Integer.valueOf(push_type)) {
                // 利好消息
                case 1:
                    Intent goodNewsIntent = new Intent(context,
                            GoodNewsDetailActivity.class);
                    // A receiver's context is not an activity, so NEW_TASK is needed for
                    // startActivity to work from here.
                    goodNewsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goodNewsIntent.putExtra("project_id", project_id);
                    goodNewsIntent.putExtra("project_item_id", project_item_id);
                    goodNewsIntent.putExtra("title", title);
                    context.startActivity(goodNewsIntent);
                    break;
                case 2:
                    Intent intent2 = new Intent(context,
                            ProjectDetailActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The project detail screen takes the project id under "id", not "project_id".
                    intent2.putExtra("id", project_id);
                    intent2.putExtra("title", title);
                    context.startActivity(intent2);
                    break;
                default:
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d("JpushReceiver", "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else {
            Log.d("JpushReceiver", "Unhandled intent - " + intent.getAction());
        }
    }

    // 将所有的 intent extra 数据拼成字符串
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id is stored as an int, so it is read with getInt; getString would
            // return null for it, as it does for any other extra that is not a string.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
