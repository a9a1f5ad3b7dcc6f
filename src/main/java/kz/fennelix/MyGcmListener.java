/*
 * Turns incoming push messages into a notification, but only while shared preferences mark the
 * user as entered. The "message" string is parsed as JSON: "title" becomes the text, and "type"
 * chooses which extras are put on an intent that opens ActivityAuth. EXTRA_GCM names the kind of
 * push, and a second extra keyed by that kind carries its payload. Every notification uses the
 * same id and request code, so a new push replaces both the previous notification and its extras.
 */
package kz.fennelix;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

import kz.fennelix.utils.SPCon;

public class MyGcmListener extends GcmListenerService {

    private static final String TAG = MyGcmListener.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) {

        String message = data.getString("message");
        Log.e(TAG, "Message: " + message);
        SharedPreferences sharedPreferences = getSharedPreferences(SPCon.SHARED_PREF, Context.MODE_PRIVATE);
        boolean entered = sharedPreferences.getBoolean(SPCon.PREF_ENTERED, false);

        // A missing flag defaults to false, so pushes that arrive before the user has entered are
        // dropped silently.
        if(!entered) return;

        try {
            JSONObject jsonObject = new JSONObject(message);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.mipmap.not_icon)
                            .setAutoCancel(true)
                            .setContentTitle("Mommy cook")
                            .setContentText(jsonObject.getString("title"));

            Intent resultIntent = new Intent(this, ActivityAuth.class);
            // 0 - review, 1 - food, 2 - order
            switch (jsonObject.getInt("type"))
            {
                // Type 0 carries a user id under REVIEW, and type 1 carries the food value under
                // FOOD.
                case 0:
                    resultIntent.putExtra(SPCon.EXTRA_GCM, SPCon.REVIEW);
                    resultIntent.putExtra(SPCon.REVIEW, jsonObject.getString("user_id"));
                    break;
                case 1:
                    resultIntent.putExtra(SPCon.EXTRA_GCM, SPCon.FOOD);
                    resultIntent.putExtra(SPCon.FOOD, jsonObject.getString("food"));
                    break;
                // If "order" is missing or not a boolean, getBoolean throws before EXTRA_GCM is
                // set, so the intent opens with no extras. Any type other than 0 to 2 also adds
                // none.
                case 2:
                    try{
                        resultIntent.putExtra(SPCon.ORDER, jsonObject.getBoolean("order"));
                        resultIntent.putExtra(SPCon.EXTRA_GCM, SPCon.ORDER);
                    }catch(Exception e){}
                    break;
            }
            // With request code 0 and FLAG_UPDATE_CURRENT, every push reuses one PendingIntent,
            // and its extras are overwritten by the newest push.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            int mNotificationId = 1;
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(mNotificationId, mBuilder.build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the given kind under EXTRA_GCM to receivers registered for GCM_SERVICE_INTENT_FILTER.
     * The inner call takes an Intent, so it resolves to Context.sendBroadcast rather than
     * recursing into this method.
     */
    private void sendBroadcast(String string)
    {
        Intent intent = new Intent();
        intent.setAction(SPCon.GCM_SERVICE_INTENT_FILTER);
        intent.putExtra(SPCon.EXTRA_GCM, string);
        sendBroadcast(intent);

    }
}
