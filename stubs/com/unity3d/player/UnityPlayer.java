// Stand-in for Unity's UnityPlayer: the engine's view, and the bridge that hands messages to Unity's scripts (here logged and printed).
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Shows what Unity would receive: logged under the tag "Unity" and printed to System.out as
     * "UnitySendMessage obj.method: msg".
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = "UnitySendMessage " + obj + "." + method + ": " + msg;
        Log.d("Unity", line);
        System.out.println(line);
    }
}
