/*
 * Lets a user choose a new password after a verification step, using the account, info and
 * verification code passed in the starting Intent's extras. The confirm button checks both fields,
 * encodes the password with Des3 and starts RestPwdAsy. That task posts to the find/pwd endpoint
 * while a spinner blocks input. On rc 0 the task sends message 1 to reshanlder, which toasts,
 * broadcasts the closeAct action and finishes. Other replies are shown as a toast.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtaren.platform.android.utils.Des3;
import com.valtaren.platform.android.utils.HttpTool;
import com.valtaren.platform.android.utils.MyLog;
import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.platform.android.utils.RkUtil;

import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONException;
import org.json.JSONObject;

public class RKResetPasswordActivity extends Activity{
	private final String LAYOUT = "valtaren_activity_resetpwd";
	private EditText newpwd;
	private EditText resurepwd;
	private EditText verifyPwd;
	private TextView back;
	private TextView doIt;
	private Button sure_btn;
	private Context instance;
	private Handler reshanlder;
	private final String TAG = RKResetPasswordActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		LayoutInflater inflater = LayoutInflater.from(this);
		int m_layout = ResourceUtils.getLayout(LAYOUT,this);
		View view = inflater.inflate(m_layout, null);
		setContentView(view);
		back = (TextView) view.findViewById(ResourceUtils.getId("back", this));
		newpwd = (EditText) view.findViewById(ResourceUtils.getId("newpwd", this));
		resurepwd = (EditText) view.findViewById(ResourceUtils.getId("resurepwd", this));
		sure_btn = (Button) view.findViewById(ResourceUtils.getId("sure", this));
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must carry account, info and vericode; all three go into the reset URL.
		final String account=bundle.getString("account");
		final String info = bundle.getString("info");
		final String code = bundle.getString("vericode");
		MyLog.e(TAG, "account = "+account+",info = " + info);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sure_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				String new_p = newpwd.getText().toString();	
				String renew_p = resurepwd.getText().toString();
				// Both entries must be 6 to 16 characters and identical. For example, "abc123"
				// twice passes, while "abc12" is too short and "abc123" against "abc124" fails.
				// Each failure shows the resetpwd_check toast.
				if(new_p.length()>=6&&new_p.length()<=16&&renew_p.length()>=6&&renew_p.length()<=16
						&&new_p.equals(renew_p)){
					try {						
						// The password goes in the POST body, never in the URL.
						String password = Des3.encode(new_p);
						// account and info are URL-encoded here. The code, app id and version are
						// appended as they are, and time is the current epoch milliseconds.
						String url = new StringBuilder(HttpConstants.base)
				        .append("/")
				        .append("find/pwd?")
				        .append("gid="+UriHelper.appId+"&")
				        .append("account="+URLEncoder.encode(account)+"&")
				        .append("code="+code+"&")
				        .append("info="+URLEncoder.encode(info)+"&")
				        .append("time="+System.currentTimeMillis()+"&")
				        .append("v="+HttpConstants.version).toString();

						new RestPwdAsy(instance,url,password).execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					RkUtil.showToast(instance, ResourceUtils.getString("resetpwd_check", instance));
				}
			}
		});
		// Only message 1 is handled. It announces the closeAct action to any registered receivers
		// before this screen finishes.
		reshanlder = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				if(msg.what == 1){
					RkUtil.showToast(instance, ResourceUtils.getString("resetpwd_success", RKResetPasswordActivity.this));
					Intent intent = new Intent();
					intent.setAction("closeAct");
					sendBroadcast(intent);
					finish();
				}
			}
		};
	}
	
	
	/**
	 * Carries the built URL and the Des3-encoded password for one request.
	 */
	class RestPwdAsy extends AsyncTask<String, String, Boolean>{
		private Context context;
		private ProgressDialog progressDialog = null;
		String code_result;
		private String codeUrl;
		private String pwd;

		public RestPwdAsy(Context context,String url,String pwd){
			this.context = context;
			codeUrl = url;
			this.pwd = pwd;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(ResourceUtils.getString("findpwd_dialog_title", RKResetPasswordActivity.this));
			// Not cancellable, so the spinner stays up until onPostExecute cancels it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// Sends the password as the single form field pwd. The reply is stored in code_result
			// and handed to the UI thread through publishProgress.
			code_result = HttpTool.post(codeUrl, Arrays.<NameValuePair>asList(new BasicNameValuePair("pwd", pwd)));
			publishProgress(code_result); 
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.cancel();
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			JSONObject jobject;
			try {
				jobject = new JSONObject(code_result);
				int rc = jobject.getInt("rc");
				if (rc == 0) {
					reshanlder.sendEmptyMessage(1);
				} else {
					RkUtil.showToast(instance, jobject.getJSONObject("content").toString());
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				RkUtil.showToast(instance, ResourceUtils.getString("reqserverror", RKResetPasswordActivity.this));
			}
		}
	}
	
}
