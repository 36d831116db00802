// Stand-in for the Kakao SDK's StoryProtocol: whether the KakaoStory app (com.kakao.story) is installed to sign in with.
package com.kakao.util.helper;

import android.content.Context;

public class StoryProtocol {

    public static boolean existCapriLoginActivityInStory(Context context, boolean isProjectLogin) {
        return TalkProtocol.isInstalled(context, "com.kakao.story");
    }
}
