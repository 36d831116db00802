/*
 * Acts as the single entry point a game calls to initialise the SDK, start login, log out, show a
 * post-login notice and run the exit flow. rkInit stores the app id and orientation and must run
 * before rkLogin, which otherwise only shows a toast. The other calls check UriHelper.isLogined, a
 * static flag that rkLogout clears. The notice and exit flows each post to HttpConstants.showUrl
 * on a background task. When the reply has an rc of 0, they open a screen with the returned image
 * url, download url and ad id. Activities, the callback and reply text sit in fields of the one
 * shared instance, so a later call replaces what an earlier one stored.
 */
package com.valtaren.platform.android.apis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.valtaren.net.NetUtils;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.HttpTool;
import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.platform.android.utils.RkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RKPlatformManager {
	/**
	 * Set only by rkInit; while it is false, rkLogin shows the plsinit toast instead of opening
	 * the login screen.
	 */
	private boolean isInit;
	private List<NameValuePair> Exitparams;
	private List<NameValuePair> pushparams;
	private String exitdata;
	private String initdata;
	/**
	 * Opened by rkLoginShowBanner before its task starts; the notice task reads loginShow and date
	 * from rk_sp and writes through editor, so both must be set before that task's progress step
	 * runs.
	 */
	SharedPreferences rk_sp;
	SharedPreferences.Editor editor;
	private Activity loginActivity;
	private Activity exitActivity;
	private IDispatcherCallback idCallback;
	/**
	 * Holder idiom: the instance is created when getInstance first touches this class, and class
	 * initialisation makes that creation happen once.
	 */
	static class RkManagerHolder{
		static RKPlatformManager instance = new RKPlatformManager();
	}
	public static RKPlatformManager getInstance(){
		return RkManagerHolder.instance;
	}
	
	/**
	 * gameid becomes UriHelper.appId, which later requests send; language comes from the manifest
	 * meta-data key "language".
	 */
	public void rkInit(Activity act,String gameid,int isLandscape){
		UriHelper.init(act,gameid);
		AppConfig.isLandscape = isLandscape;		
		HttpConstants.language = RkUtil.getStrMetaData(act, "language");
		isInit = true;	
		
	}
	public void rkLogin(Activity act,IDispatcherCallback callback){
		if(UriHelper.isLogined){
			RkUtil.showToast(act, ResourceUtils.getString("alreadlylogin", act));
		}else{
			if(!isInit){
				RkUtil.showToast(act, ResourceUtils.getString("plsinit", act));
			}else{
				Intent it = new Intent(act,LoginActivity.class);
				// The callback is registered with ActivityCallbackManager, and only its numeric id
				// travels in the Intent as callback_id for the login screen to look up.
				long callbackId = ActivityCallbackManager.addCallback(callback);
				it.putExtra("callback_id", callbackId);
				act.startActivity(it);
			}
		}
	}
	public void rkLogout(Activity act){
		if(!UriHelper.isLogined){
			RkUtil.showToast(act, ResourceUtils.getString("plslogin", act));
		}else{
			// Only resets UriHelper's login flag and user; no request is sent from here.
			UriHelper.clearAPPinfo();
		}
	}
	
	public void rkLoginShowBanner(Activity act){
		if(!UriHelper.isLogined){
			RkUtil.showToast(act, ResourceUtils.getString("plslogin", act));
		}else{
			loginActivity = act;
			rk_sp = loginActivity.getSharedPreferences("valtaren_show", Context.MODE_PRIVATE);
			editor = rk_sp.edit();
			if(NetUtils.checkConnected(act)){				
				new GetDataNetAysnc(act).execute();
			}else{
				RkUtil.showToast(act, ResourceUtils.getString("network_no_connect", act));
			}
			
		}
	}
	public boolean rkIsLogin(){
		return UriHelper.isLogined;
	}
	/**
	 * The activity and callback are stored before the login check, so even a rejected call
	 * replaces the ones a pending exit task will use.
	 */
	public void rkExit(Activity act,IDispatcherCallback callback){
		exitActivity = act;
		idCallback = callback;
		if(!UriHelper.isLogined){
			RkUtil.showToast(exitActivity, ResourceUtils.getString("plslogin", act));
		}else{			
			if(NetUtils.checkConnected(act)){				
				new GetExitDataNetAysnc(act).execute();
			}else{
				RkUtil.showToast(exitActivity, ResourceUtils.getString("network_no_connect", exitActivity));
			}				
		}
	}
	
	
    private class GetExitDataNetAysnc extends AsyncTask<String, String, Boolean>{
    	private Context context;
		public GetExitDataNetAysnc(Context context){
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// Runs off the UI thread. Stage 2 marks the exit request, against stage 0 for the
			// login notice. The raw reply is kept in exitdata for onProgressUpdate.
			Exitparams = new ArrayList<NameValuePair>();
			Exitparams.add(new BasicNameValuePair("stage", "2"));
			Exitparams.add(new BasicNameValuePair("appid", UriHelper.appId));
			exitdata  = HttpTool.post(HttpConstants.showUrl, Exitparams);
			publishProgress(exitdata);
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			try {
				JSONObject jobject = new JSONObject(exitdata);
				int rc = jobject.getInt("rc");
				if(rc == 0){
					JSONObject content = jobject.getJSONObject("content");
					String webUrl = content.getString("downloadurl");
					String picUrl = content.getString("imageurl");
					String adid = content.getString("adid");								
				    Intent intent = new Intent();  
				    intent.setClass( exitActivity, RKExitActivity.class );
				    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				    
					// A new callback id is registered for each successful exit reply and handed to
					// RKExitActivity.
					long callbackId = ActivityCallbackManager.addCallback(idCallback);
				    Bundle bundle = new Bundle();   
				    bundle.putString("imageUrl",picUrl);
				    bundle.putString("gg_url", webUrl);	
				    bundle.putString("adid", adid);				    
					bundle.putLong("callback_id", callbackId);
				    intent.putExtras(bundle);
				    exitActivity.startActivity( intent); 
				}else{
					idCallback.onError(String.valueOf(rc));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				idCallback.onError("-1");
			}					
		}
    }
    
    
    
    
    
    private class GetDataNetAysnc extends AsyncTask<String, String, Boolean>{
    	private Context context;
		public GetDataNetAysnc(Context context){
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// Stage 0 asks for the login notice; the reply is kept in initdata for
			// onProgressUpdate.
			pushparams = new ArrayList<NameValuePair>();
			pushparams.add(new BasicNameValuePair("stage", "0"));
			pushparams.add(new BasicNameValuePair("appid", UriHelper.appId));	
			initdata  = HttpTool.post(HttpConstants.showUrl, pushparams);
			publishProgress(initdata);
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			try {
				JSONObject jobject = new JSONObject(initdata);
				int rc = jobject.getInt("rc");
				if(rc == 0){
					JSONObject content = jobject.getJSONObject("content");
					String webUrl = content.getString("downloadurl");
					String picUrl = content.getString("imageurl");
					String adid = content.getString("adid");					
					// loginShow defaults to true, so with no stored preferences the notice is
					// shown.
					boolean isLoginShow = rk_sp.getBoolean("loginShow", true);
					String date = rk_sp.getString("date", "");
					String pattern = "yyyy-MM-dd";  
					SimpleDateFormat df = new SimpleDateFormat(pattern);       //获取当前时间        
					Date today = new Date();  
					String currentDate = df.format(today); 	
					// If loginShow is true, the notice opens. If it is false, the notice opens
					// only when the stored date is empty or differs from today's yyyy-MM-dd
					// string, and loginShow is first set back to true. Example: loginShow false
					// with today's string stored opens nothing.
					if(isLoginShow == true){						
					    Intent intent = new Intent();  
					    intent.setClass( loginActivity, NoticeActivity.class );
					    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    Bundle bundle = new Bundle();   
					    bundle.putString("imageUrl",picUrl);
					    bundle.putString("gg_url", webUrl);
					    bundle.putString("from",  "0");
					    bundle.putString("adid", adid);
					    intent.putExtras(bundle);
					    loginActivity.startActivity( intent); 
					}else{
						if(!date.equals(currentDate)||date.equals("")){	
							editor.putBoolean("loginShow", true);
							editor.commit();								
						    Intent intent = new Intent();  
						    intent.setClass( loginActivity, NoticeActivity.class );
						    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    Bundle bundle = new Bundle();   
						    bundle.putString("imageUrl",picUrl);
						    bundle.putString("gg_url", webUrl);
						    bundle.putString("adid", adid);
						    bundle.putString("from",  "0");
						    intent.putExtras(bundle);
						    loginActivity.startActivity( intent); 
						}
					}					
				}else{
					// A non-zero rc is only logged; this path has no callback, so the game is not
					// told.
					Log.e("参数请求错误", "参数请求错误!");
				}						
			} catch (JSONException e) {
				e.printStackTrace();
			}					
		}
    }

}
