package com.evrivan.hero;

import static com.evrivan.hero.Game.idle;
import static org.junit.Assert.assertEquals;

import com.evrivan.hero.sdk.GameSDK;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.kakao.auth.KakaoServiceState;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.response.KakaoTalkProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The README's start: launches UnityPlayerNativeActivity and plays Unity's part, calling GameSDK
 * as the game's scripts do. Each message Unity receives is printed. Run with
 * mvn -B test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        Game.start(Robolectric.buildService(ServerPushService.class).create().startCommand(0, 1)
                .get());
        // The player's side: a Kakao account with a profile and two friends, a Google account.
        KakaoServiceState.setAccount(new KakaoServiceState.Account(1001, true));
        KakaoServiceState.setTalkProfile(
                new KakaoTalkProfile("Hero", "http://img.example/hero.png", "KR"));
        KakaoServiceState.setRegisteredFriends(Arrays.asList(
                new FriendInfo("uuid-ann", 2001, 3001, true, "Ann", "http://img.example/ann.png",
                        "android", true),
                new FriendInfo("uuid-bo", 2002, 3002, true, "Bo", "http://img.example/bo.png",
                        "ios", true)));
        GoogleSignIn.setDeviceAccount(new GoogleSignInAccount("g-1001", "hero@mail.example"));

        // The scripts' calls, in their order.
        GameSDK.init();
        idle();
        GameSDK.login();
        idle();
        GameSDK.getRegisteredFriend();
        idle();
        GameSDK.getSelfProfile();
        idle();
        GameSDK.initRK();
        GameSDK.logingp();
        UnityPlayerNativeActivity.addPushMessage("Your energy is full!|0|false");
        idle();

        List<String> posted = Game.notifications(1);
        assertEquals(1, posted.size());
        System.out.println("Notification " + posted.get(0));
    }
}
