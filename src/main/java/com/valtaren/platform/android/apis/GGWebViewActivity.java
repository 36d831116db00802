/*
 * Full-screen ad page: it loads the address from the "gg_url" extra into a WebView with JavaScript
 * enabled. When a network is available it also reports the click in the background. The report
 * posts the app and user ids, the device model and IMEI, the "from" and "adid" extras and a
 * timestamp to HttpConstants.clickUrl. The reply is checked on the UI thread through
 * publishProgress and is only logged. Links tapped in the page stay in the WebView, the back key
 * steps back through its history, and the close button finishes the activity.
 */
package com.valtaren.platform.android.apis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valtaren.net.NetUtils;
import com.valtaren.platform.android.utils.HttpTool;
import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.platform.android.utils.RkUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 满屏广告页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class GGWebViewActivity extends Activity {
    public static final String TAG = GGWebViewActivity.class.getSimpleName();

    private WebView webview;

    private String gg_url;
    private String from;
    private String adid;
    private Button gg_close_iv;
    private List<NameValuePair> pushparams;
    private String initdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayout("valtaren_gg_webview", GGWebViewActivity.this));
        Intent intent = getIntent();
        gg_url = intent.getStringExtra("gg_url");
        from = intent.getStringExtra("from");
        adid = intent.getStringExtra("adid");

        gg_close_iv = (Button) findViewById(ResourceUtils.getId("gg_close_iv", GGWebViewActivity.this));
        webview = (WebView) findViewById(ResourceUtils.getId("gg_rk_webview", GGWebViewActivity.this));
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(gg_url);

        webview.setWebViewClient(new GWebViewClient());
        gg_close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Without a connection the click is not reported at all, though the page load above is
        // still attempted.
        if (NetUtils.checkConnected(GGWebViewActivity.this)) {    // 有网络连接
            new GetDataNetAysnc(GGWebViewActivity.this).execute();
        } else {
            RkUtil.showToast(GGWebViewActivity.this, ResourceUtils.getString("network_no_connect", GGWebViewActivity.this));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first, and only when there is no earlier page does the
        // default handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Web视图
    private class GWebViewClient extends WebViewClient {
        /**
         * Loading the URL here and returning true keeps each navigation inside this WebView
         * instead of handing it to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

    }

    private class GetDataNetAysnc extends AsyncTask<String, String, Boolean> {
        private Context context;

        /**
         * 使用指定的上下文对象，创建一个新的AsynDataNet数据加载器对象
         *
         * @param context 指定的上下文对象
         */
        public GetDataNetAysnc(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * 在后台执行具体的数据加载任务
         */
        protected Boolean doInBackground(String... params) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The parameter list is rebuilt on each run and kept in the activity field pushparams.
            pushparams = new ArrayList<NameValuePair>();
            pushparams.add(new BasicNameValuePair("uid", UriHelper.muid));
            pushparams.add(new BasicNameValuePair("appid", UriHelper.appId));
            pushparams.add(new BasicNameValuePair("cpid", "0"));
            // The mac and device parameters both carry the URL-encoded phone model.
            pushparams.add(new BasicNameValuePair("mac", URLEncoder.encode(UriHelper.phone_model)));
            pushparams.add(new BasicNameValuePair("plat", "Android"));
            pushparams.add(new BasicNameValuePair("imei", tm.getDeviceId()));
            pushparams.add(new BasicNameValuePair("os", "Android"));
            pushparams.add(new BasicNameValuePair("adtype", from));
            pushparams.add(new BasicNameValuePair("adid", adid));
            pushparams.add(new BasicNameValuePair("time", System.currentTimeMillis() + ""));
            pushparams.add(new BasicNameValuePair("v", HttpConstants.version));
            pushparams.add(new BasicNameValuePair("device", URLEncoder.encode(UriHelper.phone_model)));
            // The raw reply is stored in initdata and then published, so onProgressUpdate can
            // parse it on the UI thread; the Boolean result is always true and carries no outcome.
            initdata = HttpTool.post(HttpConstants.clickUrl, pushparams);
            publishProgress(initdata);

            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                // Parses the initdata field rather than the published values. An rc of 0 is logged
                // as sent, and any other rc is logged as failed; a body that is not JSON only
                // prints a stack trace.
                JSONObject jsObj = new JSONObject(initdata);
                int rc = jsObj.getInt("rc");
                if (rc == 0) {
                    Log.e(TAG, "数据发送成功!");
                } else {
                    Log.e(TAG, "数据发送失败!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
