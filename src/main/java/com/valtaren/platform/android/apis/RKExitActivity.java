/*
 * A title-less exit popup that shows a downloaded image. It takes the registered callback for the
 * intent's callback_id out of ActivityCallbackManager and stores it in AppConfig.loginCallback.
 * The exit button reports "exitGame" to that callback, the close icon just finishes, and "see
 * other" opens GGWebViewActivity with the click URL and ad id. The image loads as in the notice
 * popup: a worker thread fills a field and posts what=1, and the main-thread handler dismisses the
 * spinner and sets the bitmap.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.valtaren.net.NetUtils;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.platform.android.utils.RkUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RKExitActivity extends Activity
{
    private Button see_other_btn,rk_exit_btn;

    private ImageView exit_image_iv,rk_exit_close_iv;
    
    private ProgressDialog progressDialog;
    
    private Bitmap image_bitmap;
    
    private String image_url,web_url;
    
    
    /**
     * 0 when the intent carries no callback_id extra.
     */
    private long callbackId;
	private String adid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        Intent intent = getIntent();
		image_url = intent.getExtras().getString("imageUrl");
		web_url = intent.getExtras().getString("gg_url");
		adid = intent.getExtras().getString("adid");
        setContentView(ResourceUtils.getLayout("valtaren_exit_activity", this));
        initView();
        initData();
    }

    private void initView()
    {
    	rk_exit_close_iv = (ImageView)findViewById(ResourceUtils.getId("rk_exit_close_iv", this));
    	exit_image_iv = (ImageView)findViewById(ResourceUtils.getId("exit_image_iv", this));
    	see_other_btn = (Button)findViewById(ResourceUtils.getId("see_other_btn", this));
    	rk_exit_btn = (Button)findViewById(ResourceUtils.getId("rk_exit_btn", this));
    }

    private void initData()
    {
    	callbackId = getIntent().getExtras().getLong("callback_id", 0);
		// The callback is moved out of the manager only if one is registered; otherwise
		// AppConfig.loginCallback keeps whatever value it already held.
		boolean isExist = ActivityCallbackManager.isCallbackExist(callbackId);
		if (isExist) {
			AppConfig.loginCallback = ActivityCallbackManager
					.removeCallback(callbackId);
		}
    	rk_exit_close_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	see_other_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RKExitActivity.this, GGWebViewActivity.class);
				intent.putExtra("gg_url", web_url);
				intent.putExtra("adid", adid);
				// A fixed source tag "2" is sent instead of a value from the intent.
				intent.putExtra("from", "2");
				startActivity(intent);
			}
		});
    	rk_exit_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relies on AppConfig.loginCallback being set, either here or earlier. The
				// activity does not finish itself, so leaving is up to the callback.
				AppConfig.loginCallback.onFinished("exitGame");
			}
		});
		// Offline, no spinner appears and the image area stays empty.
		if (NetUtils.checkConnected(this)) {
			
			GetImageBitmap();
		} else {
			RkUtil.showToast(this,
					ResourceUtils.getString("network_no_connect", this));
		}


    }
    private void GetImageBitmap() {  
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   
		progressDialog.setMessage("please waitting...");  
		progressDialog.setCancelable(false);
		progressDialog.show();   
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					URL url = new URL(image_url);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream inputStream = conn.getInputStream();				
					// Yields null for undecodable data, which then clears the image view in the
					// handler.
					image_bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					conn.disconnect();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// The spinner goes away and the image view stays empty.
					handler.sendEmptyMessage(1);
				}
			}    			
		}).start();
								
	}
	
	/**
	 * Built on the main thread during construction, so the view update in case 1 runs on the UI
	 * thread.
	 */
	private Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					progressDialog.dismiss();
					exit_image_iv.setImageBitmap(image_bitmap);
					break;
				}
			}
	    };
	 
	 
	 /**
	  * A blocking helper that returns null on any failure and uses a 6000 ms connect timeout with
	  * caching off.
	  */
	 public static Bitmap getHttpBitmap(String url) {  
	        URL myFileURL;  
	        Bitmap bitmap=null;  
	        try{  
	        	myFileURL = new URL(url);  
	        	HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();  
	        	conn.setConnectTimeout(6000);
	        	conn.setDoInput(true);  
	        	conn.setUseCaches(false);
	        	conn.connect();
	        	InputStream is = conn.getInputStream();  
	        	bitmap = BitmapFactory.decodeStream(is);  
	        	is.close();  
	        }catch(Exception e){  
	            e.printStackTrace();  
	        }  
	        return bitmap;  
	    }

}
