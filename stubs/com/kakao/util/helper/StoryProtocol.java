// Stand-in for the Kakao SDK's StoryProtocol: whether the KakaoStory app (com.kakao.story) is installed to sign in with.
package com.kakao.util.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class StoryProtocol {

    public static boolean existCapriLoginActivityInStory(Context context, boolean isProjectLogin) {
        try {
            context.getPackageManager().getPackageInfo("com.kakao.story", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
