/*
 * Relaunches UnityPlayerNativeActivity when the "com.evrivan.hero.destroy" action arrives; any
 * other action is only logged.
 */
package com.evrivan.hero;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ChannelUtils","onReceive: "+intent.getAction());

        if (intent.getAction().equals("com.evrivan.hero.destroy")){
            Log.d("ChannelUtils","onReceive");
            Intent _intent = new Intent(context,UnityPlayerNativeActivity.class);
            // A receiver's context is not an activity, so NEW_TASK is needed to start one from it.
            _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(_intent);
        }

    }
}
