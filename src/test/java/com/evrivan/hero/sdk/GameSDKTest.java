/*
 * Calls GameSDK's entry points for the account platform, Google sign-in, GCM topics, Play billing,
 * the customer service page and app exit, as Unity scripts do after Game.start. Results are read
 * either from the strings sent to Unity callbacks through Game.unity or from state kept by the
 * classes involved: recorded analytics events, the GCM topic list, billing products and started
 * activities.
 */
package com.evrivan.hero.sdk;

import static com.evrivan.hero.Game.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.PlayBilling;
import com.evrivan.hero.Game;
import com.evrivan.hero.UnityPlayerNativeActivity;
import com.evrivan.hero.util.KFWebView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.gcm.GcmPubSub;
import com.valtaren.platform.android.apis.LoginActivity;
import com.valtaren.platform.android.apis.RKPlatformManager;
import com.valtaren.platform.android.apis.UriHelper;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.tsdk.analytics.ValtarenMobclickEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

/** GameSDK's platform, Google, GCM, billing and app calls, made as the Unity scripts make them. */
@RunWith(RobolectricTestRunner.class)
public class GameSDKTest {

    @Test
    public void initRKReportsAndInitialisesThePlatform() throws Exception {
        ActivityController<UnityPlayerNativeActivity> game = Game.start();
        // Before initRK, a pause and resume record no events at all.
        game.pause().resume();
        assertEquals(Arrays.asList(), ValtarenMobclickEvent.getEvents());
        GameSDK.initRK();
        // After initRK the init event is logged and the later pause and resume are forwarded too,
        // so forwarding starts only with initRK.
        game.pause().resume();
        assertEquals(Arrays.asList("onEvent VALTAREN_SDK_INIT_SUCCESS", "onPause", "onResume"),
                ValtarenMobclickEvent.getEvents());
        // initRK also fills the platform config with the app id and orientation value checked
        // here.
        assertEquals("30014", UriHelper.appId);
        assertEquals(2, AppConfig.isLandscape);
        UriHelper.clearAPPinfo();
        // The app info is cleared and the listener is null, yet rkLogin must still open
        // LoginActivity.
        RKPlatformManager.getInstance().rkLogin(game.get(), null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleLoginAndLogout() throws Exception {
        Game.start();
        // With no device account the first call reports 1; once an account is set the second
        // reports 0 with its id and e-mail.
        GameSDK.logingp();
        GoogleSignIn.setDeviceAccount(new GoogleSignInAccount("g1", "a@b.example"));
        GameSDK.logingp();
        GameSDK.clearlogin();
        assertEquals(Arrays.asList("1", "0 g1 a@b.example"), unity("nativeGoogleLoginCallback"));
        assertEquals(Arrays.asList("0"), unity("nativeGoogleLogoutCallback"));
    }

    @Test
    public void gcmShowSubscribesAndCloseUnsubscribes() throws Exception {
        Game.start();
        GcmPubSub pubSub = GcmPubSub.getInstance(RuntimeEnvironment.getApplication());
        GameSDK.OnGcmShow("open");
        // Lets the background work finish before the topic list is read.
        Game.background();
        assertTrue(pubSub.getTopics(GameSDK.gcmToken).contains("/topics/ixnovia"));
        GameSDK.OnGcmShow("close");
        Game.background();
        assertFalse(pubSub.getTopics(GameSDK.gcmToken).contains("/topics/ixnovia"));
    }

    @Test
    public void payAndOwnedProductsAreCheckedAndConsumed() throws Exception {
        Game.start();
        // The first pay, before setPaid, fails with 1; the second reports 0, the product and the
        // amount 100.
        GameSDK.pay(100, 1.0f, "gem", "Gems", "user", "desc", "", "");
        PlayBilling.setPaid("gem");
        GameSDK.pay(100, 1.0f, "gem", "Gems", "user", "desc", "", "");
        PlayBilling.setOwned("gold");
        // With gem paid and gold owned, the first check lists both and the first consume reports
        // each consumed; the second check and consume then find nothing and report 1.
        GameSDK.OnCheckPurchase("");
        GameSDK.OnConsume("");
        GameSDK.OnCheckPurchase("");
        GameSDK.OnConsume("");
        assertEquals(Arrays.asList("1", "0 gem 100"), unity("nativePayCallback"));
        assertEquals(Arrays.asList("0 gem,gold", "1"), unity("nativeCheckPurchaseCallback"));
        assertEquals(Arrays.asList("0 gem", "0 gold", "1"), unity("nativeConsumeCallback"));
    }

    @Test
    public void clientServiceOpensThePageWithItsValues() throws Exception {
        UnityPlayerNativeActivity game = Game.start().get();
        // A space, an ampersand and non-ASCII text check that each value is URL-encoded in the
        // query: %20, %26 and the UTF-8 bytes percent-encoded.
        GameSDK.ClientService("p 1", "r&2", "이름");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(KFWebView.class.getName(), started.getComponent().getClassName());
        // The started intent is replayed into a real KFWebView to read the URL its web view
        // loaded.
        KFWebView page = Robolectric.buildActivity(KFWebView.class, started).setup().get();
        // The web view is the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://gateway.example/kf/index.html?partyid=p%201&roleid=r%262"
                + "&rolename=%EC%9D%B4%EB%A6%84", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void killAppFinishesTheActivityAndKillsTheProcess() throws Exception {
        UnityPlayerNativeActivity game = Game.start().get();
        // killApp must both finish the activity and kill the current process.
        GameSDK.killApp();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
