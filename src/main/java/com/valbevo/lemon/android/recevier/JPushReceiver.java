/*
 * Handles JPush broadcasts according to their action. A registration broadcast stores the
 * registration ID through SharedPreferencesUtils. An opened notification passes its extra string
 * to JpushUtils.goFromjpush. A received notification is parsed here by resolveJson, which reads
 * the extra as a JSON object, turns its "action" field into a URL and acts only when the host is
 * "logout". JSON and URL errors are printed and otherwise ignored, so a payload that fails to
 * parse leaves the app unchanged.
 */
package com.valbevo.lemon.android.recevier;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.JpushUtils;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;
import com.valbevo.lemon.android.utils.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        // Any action other than the three JPush ones checked below is ignored.
        String action = intent.getAction();
        if(JPushInterface.ACTION_REGISTRATION_ID.equals(action)){
            SharedPreferencesUtils.setRegistrationID(bundle
                    .getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {

            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            JpushUtils.goFromjpush(extra);

        } else if(JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)){

           resolveJson(bundle.getString(JPushInterface.EXTRA_EXTRA));
        }
    }

    private void resolveJson(String josn) {

        JSONTokener jsonTokener = new JSONTokener(josn);

        JSONObject jsonObject;
        try {

            jsonObject = (JSONObject) jsonTokener.nextValue();
            // An absent or JSON-null "action" skips all handling.
            if (!jsonObject.isNull("action")) {
                String action = jsonObject.getString("action");

                // the custom scheme is swapped for http so that URL can parse it
                if (action.startsWith("lemon99://")) {
                    action = action.replace("lemon99://", "http://");
                }
                // An action with no scheme at all, such as a bare "logout", makes the URL
                // constructor throw MalformedURLException, which is caught below.
                URL url = new URL(action);
                String host = url.getHost();

                if (!StringUtils.isEmptyString(host)) {

                    if ("logout".equals(host)) {

                        // instanceof is false when GlobalUtils.activity is null, so logout runs
                        // only while an Activity is held there.
                        if (GlobalUtils.activity instanceof Activity) {

                            // A missing or JSON-null "content" passes an empty string.
                            IntentUtils.logout(jsonObject.isNull("content") ? "" : jsonObject.getString("content"));
                        }
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }
}
