// Stand-in for the Kakao SDK's Logger: debug lines under the tag "Kakao".
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {

    public static void d(String message) {
        Log.d("Kakao", message);
    }
}
