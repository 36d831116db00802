package com.evrivan.hero.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.PlayBilling;
import com.unity3d.player.UnityPlayer;

import java.util.List;

/**
 * In-app purchases through Play billing. Outcomes go to Unity's "CoroutineHost": "0 …" on
 * success, "1" on failure.
 */
public class ChannelUtils {
    private static final String TAG = "ChannelUtils";

    /** Price of the purchase in progress, set by GameSDK.pay. */
    public static int curPrice = 0;

    /** nativePayCallback: "0 <pid> <price>" when paid, "1" when not paid or cancelled. */
    public void onPurchase(String pname, String pid, Activity activity) {
        Log.d(TAG, "onPurchase " + pname + " " + pid + " price " + curPrice);
        PlayBilling.purchase(activity, pid, new PlayBilling.PurchaseListener() {
            @Override
            public void onPurchaseResult(String productId, boolean paid) {
                Log.d(TAG, "onPurchaseResult " + productId + " paid " + paid);
                UnityPlayer.UnitySendMessage("CoroutineHost", "nativePayCallback",
                        paid ? "0 " + productId + " " + curPrice : "1");
            }
        });
    }

    /** Consumes every owned purchase. nativeConsumeCallback: "0 <pid>" for each, "1" when none. */
    public void onConsume(Activity activity) {
        List<String> owned = PlayBilling.getOwned();
        if (owned.isEmpty()) {
            UnityPlayer.UnitySendMessage("CoroutineHost", "nativeConsumeCallback", "1");
        }
        for (String pid : owned) {
            PlayBilling.consume(pid);
            UnityPlayer.UnitySendMessage("CoroutineHost", "nativeConsumeCallback", "0 " + pid);
        }
    }

    /** nativeCheckPurchaseCallback: "0 <pid>,<pid>…" for the owned purchases, "1" when none. */
    public void onCheckPurchase(Activity activity) {
        List<String> owned = PlayBilling.getOwned();
        UnityPlayer.UnitySendMessage("CoroutineHost", "nativeCheckPurchaseCallback",
                owned.isEmpty() ? "1" : "0 " + TextUtils.join(",", owned));
    }
}
