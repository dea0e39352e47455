/*
 * Wraps a broadcast receiver that is registered at runtime and whose handler opens PostActivity
 * with the push stored in LoginSettings. register has to run before send for this instance's own
 * receiver to react. unregister removes the receiver held in the field, so it has to be called on
 * the same instance that registered.
 */
package com.obreza.pixleescheduler.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obreza.pixleescheduler.LoginSettings;
import com.obreza.pixleescheduler.PushData;
import com.obreza.pixleescheduler.activities.PostActivity;

/**
 * Sends and receives broadcasts on the action "PushReceiver", both held to the app's signature
 * permission so that no other app can receive or send them. Every method does nothing when the
 * context is null.
 */
public class PushReceiver {
    private BroadcastReceiver receiver;
    private final String receiverName = "PushReceiver";
    private final String intentBody = "INTENT_BODY";
    private final String receiverPermission = "com.obreza.pixleescheduler.permission.PUSH_RECEIVER";

    private Context mContext;

    public PushReceiver(Context context){
        mContext = context;
    }

    public void register() {

        if(mContext == null){
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra that send attaches is not read here; the push shown is whatever
                // LoginSettings currently holds, and nothing is launched when it holds none.
                PushData push = LoginSettings.getInstance(context).getPush();
                if(push != null) {
                    // Launches from the context given to the constructor, not the one passed to
                    // onReceive.
                    PostActivity.launch(mContext, push);
                }
            }
        };

        IntentFilter filter = new IntentFilter(receiverName);

        mContext.registerReceiver(receiver, filter, receiverPermission, null);
    }

    public void unregister(){
        // Calling unregister before register does nothing because receiver is still null.
        if(mContext != null && receiver != null){
            mContext.unregisterReceiver(receiver);
        }
    }


    public void send( PushData pushData) {
        if(mContext == null){
            return;
        }
        Intent intent = new Intent(receiverName);
        intent.putExtra(intentBody, pushData);
        mContext.sendBroadcast(intent, receiverPermission);
    }
}
