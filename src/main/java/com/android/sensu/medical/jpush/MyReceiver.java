/*
 * Receives JPush broadcast intents and branches on the action string, first logging every extra
 * through printBundle. Registration, notification-received, rich-push and connection-change
 * actions are only logged. A custom message also notifies the shared WatchedImp watchers under
 * IssueKey.CHAT_FINISH. Only the notification-opened branch starts activities. When the app is in
 * the foreground it decodes the EXTRA JSON into PushMsgData and opens an order detail screen
 * chosen by category_id. Otherwise it hands the raw JSON to LaunchActivity.
 */
package com.android.sensu.medical.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.sensu.medical.activity.DnaOrderDetailActivity;
import com.android.sensu.medical.activity.InquiryOrderDetailActivity;
import com.android.sensu.medical.activity.InsuranceOrderDetailActivity;
import com.android.sensu.medical.activity.LaunchActivity;
import com.android.sensu.medical.activity.OrderDetailActivity;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.response.PushMsgData;
import com.android.sensu.medical.utils.AppInfoUtils;
import com.google.gson.Gson;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Every broadcast, whatever its action, is dumped to the log in full before any branch
        // runs.
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            // The registration id is read and logged here but not stored or sent anywhere in this
            // method.
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            processCustomMessage(context, bundle);

            // Each custom message fires this notification with an empty payload, whatever the
            // message contains, after processCustomMessage returns.
            WatchedImp.getInstance().notifyWatchers(IssueKey.CHAT_FINISH, "");

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            // Bundle.getInt yields 0 when the key is absent, so a missing id logs as 0.
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            String content = intent.getExtras().getString("cn.jpush.android.EXTRA");

            // 后台点击通知栏，跳到主页面
            if (AppInfoUtils.isRunningForeground()) {
                // Only a non-empty EXTRA is parsed, so in the foreground an empty or missing
                // payload opens no screen.
                if(!TextUtils.isEmpty(content)) {
                    PushMsgData pushMsgData = new Gson().fromJson(content, PushMsgData.class);
                    // A payload without a type is dropped, and a type other than "1" falls through
                    // the check below, so no screen opens either way.
                    if (pushMsgData.type == null) {
                        return;
                    }
                    // type 为 1 的消息跳转到订单详情
                    if (pushMsgData.type.equals("1")) {
                        // category_id picks the screen: "4", "5" and "6" open the inquiry,
                        // insurance and DNA detail activities, "1" opens OrderDetailActivity with
                        // order_type "1", and a value matching no branch opens it with order_type
                        // "2". For example, category "3" with order_id "42" opens
                        // OrderDetailActivity with order_type "2" and order_id "42".
                        if (pushMsgData.category_id.equals("4")) {
                            // The receiver's context is not an Activity, and starting an activity
                            // from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so
                            // every start here adds it.
                            context.startActivity(new Intent(context, InquiryOrderDetailActivity.class).putExtra("order_id", pushMsgData.order_id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else if (pushMsgData.category_id.equals("5")) {
                            context.startActivity(new Intent(context, InsuranceOrderDetailActivity.class).putExtra("order_id", pushMsgData.order_id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else if (pushMsgData.category_id.equals("6")) {
                            context.startActivity(new Intent(context, DnaOrderDetailActivity.class).putExtra("order_id", pushMsgData.order_id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else if (pushMsgData.category_id.equals("7")) {
                        } else if (pushMsgData.category_id.equals("1")) {
                            context.startActivity(new Intent(context, OrderDetailActivity.class).putExtra("order_id", pushMsgData.order_id).putExtra("order_type","1").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else {
                            context.startActivity(new Intent(context, OrderDetailActivity.class).putExtra("order_id", pushMsgData.order_id).putExtra("order_type","2").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                }
            } else {
                // Here content is passed unparsed and unchecked, so the push_msg extra may be null
                // or empty.
                context.startActivity(new Intent(context, LaunchActivity.class).putExtra("push_msg", content).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the extra is absent, so a missing flag is logged as
            // disconnected.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            // Any other action is logged and otherwise ignored.
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one "\nkey:..., value:..." line per bundle entry. Each key is read with the
        // getter matching how onReceive treats it, and EXTRA is expanded field by field.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // These two keys are read with typed getters because getString returns null for a
            // value that is not a String.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA adds no line to the dump and skips the JSON parse.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level JSON field becomes its own line. For example, EXTRA
                    // {"type":"1","order_id":"42"} adds "key:cn.jpush.android.EXTRA, value: [type
                    // - 1]" and a matching line for order_id. optString renders nested objects as
                    // their JSON text.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the loop goes on to dump the remaining
                    // keys.
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                // Any other key is read as a String, so values of other types show as null.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        // Returns an empty string when the bundle has no keys or only an empty EXTRA.
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    }

}
