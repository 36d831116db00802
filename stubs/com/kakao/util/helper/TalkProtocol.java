// Stand-in for the Kakao SDK's TalkProtocol: whether the KakaoTalk app (com.kakao.talk) is installed to sign in with.
package com.kakao.util.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class TalkProtocol {

    public static boolean existCapriLoginActivityInTalk(Context context, boolean isProjectLogin) {
        return isInstalled(context, "com.kakao.talk");
    }

    /** Also serves StoryProtocol. */
    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
