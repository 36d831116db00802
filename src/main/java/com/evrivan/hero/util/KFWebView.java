/*
 * Shows a customer-service page in a WebView built in code. SetParam must run before the activity
 * starts, because onCreate builds the page's query from the three static fields it sets.
 */
package com.evrivan.hero.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

/**
 * The customer-service web page for the player's party and role, set by SetParam before start.
 */
public class KFWebView extends Activity {
    private static final String BASE_URL = "http://gateway.example/kf/index.html";

    /**
     * Static, so every instance uses the values from the last SetParam call; null before any call.
     */
    private static String partyID;
    private static String roleID;
    private static String roleName;

    /**
     * Only stores the values; they are read on the next onCreate.
     */
    public static void SetParam(String partyID, String roleID, String roleName) {
        KFWebView.partyID = partyID;
        KFWebView.roleID = roleID;
        KFWebView.roleName = roleName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // appendQueryParameter URL-encodes each value in UTF-8.
        String url = Uri.parse(BASE_URL).buildUpon()
                .appendQueryParameter("partyid", partyID)
                .appendQueryParameter("roleid", roleID)
                .appendQueryParameter("rolename", roleName)
                .build().toString();
        // Logs the full address, role name included.
        Log.d("Unity", "KFWebView " + url);
        webView.loadUrl(url);
    }
}
