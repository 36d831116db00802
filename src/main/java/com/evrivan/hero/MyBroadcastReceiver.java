/*
 * On each minute-tick broadcast, scans the running services for ServerPushService and starts it
 * again if it is absent. ServerPushService registers this receiver itself, so the check repeats
 * every minute while that registration lives.
 */
package com.evrivan.hero;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context , Intent intent){
        boolean isServiceRunning = false;
        if(intent.getAction().equals(Intent.ACTION_TIME_TICK)){
            //检查Service状态
            ActivityManager manager =
                    (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service :
                    manager.getRunningServices(Integer.MAX_VALUE)) {
                // Matching is by fully qualified class name, so this string must change if the
                // service class is moved or renamed.
                if ("com.evrivan.hero.ServerPushService".
                        equals(service.service.getClassName()))
                    isServiceRunning = true;
            }
            if (!isServiceRunning){
                Intent i = new Intent(context, ServerPushService.class);
                context.startService(i);
            }
        }
    }

}
