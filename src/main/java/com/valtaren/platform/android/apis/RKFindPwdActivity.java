/*
 * The first step of password recovery. The user enters an account and either a phone number, when
 * HttpConstants.language is "zh", or an email otherwise. The get-code button validates both,
 * builds a GET URL for send/pwd/code and runs GetCodeAysnc. After an rc of 0, that task copies the
 * account and contact into the shared bundle. The confirm button checks a six-character code, adds
 * it to the same bundle and starts RKResetPasswordActivity with it. A "closeAct" broadcast
 * finishes the screen; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtaren.net.StringUtils;
import com.valtaren.platform.android.utils.MyLog;
import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.platform.android.utils.RkUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RKFindPwdActivity extends Activity {
	private final String TAG = RKFindPwdActivity.class.getSimpleName();
	private final String LAYOUT = "valtaren_activity_findpwd";
	private Context instance;
	private TextView back;
	private TextView findpwd_email;
	private Button getVeriCode_btn;
	private Button sure_btn;
	private EditText account;
	private EditText input_phone_oremail;
	private EditText input_vericode;

	/**
	 * Collects "account" and "info" (only after a successful code request) plus "vericode". If
	 * confirm is pressed first, it carries only the code.
	 */
	Bundle bundle = new Bundle();

	/**
	 * Finishes whatever context it is given, cast to Activity.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			((Activity) context).finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		
		View view = LayoutInflater.from(this).inflate(ResourceUtils.getLayout(LAYOUT, this), null);
		setContentView(view);
		back = (TextView) view.findViewById(ResourceUtils.getId("back", this));
		findpwd_email = (TextView) view.findViewById(ResourceUtils.getId("findpwd_email", this));
		account = (EditText) view.findViewById(ResourceUtils.getId("account", this));
		input_phone_oremail = (EditText) view.findViewById(ResourceUtils.getId("phonenum_email", this));
		input_vericode = (EditText) view.findViewById(ResourceUtils.getId("input_vericode", this));
		getVeriCode_btn = (Button) view.findViewById(ResourceUtils.getId("getVeriCode_btn", this));
		sure_btn = (Button) view.findViewById(ResourceUtils.getId("sure", this));
		// For Chinese, the contact label switches to the phone-number text, and that label also
		// prefixes the validation toast.
		if ("zh".equals(HttpConstants.language)){
			findpwd_email.setText(getString(ResourceUtils.getStringId("findpwd_phone_num", this)));
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("closeAct");
		registerReceiver(broadcastReceiver, filter);
		initData();
	}
	
	
	public void initData(){
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		getVeriCode_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String accountText =  account.getText()
						.toString();
				String phone_oremailText =  input_phone_oremail.getText()
						.toString();
				// The account must be 5 to 70 characters and pass isCharAndNumber. For example, a
				// 4-character account fails here and shows the inputfour_sixth toast.
				if (!StringUtils.isEmptyString(accountText)
						&& accountText.length() >= 5 && accountText.length() <= 70 && StringUtils.isCharAndNumber(accountText)) {
					// The contact rule depends on language: "zh" requires a mobile number, and
					// anything else requires an email.
					if (!StringUtils.judgeMobileNum(phone_oremailText) && HttpConstants.language.equals("zh") ) {
						RkUtil.showToast(instance, findpwd_email.getText().toString()
								+ ResourceUtils.getString("findpwd_check_phoneandemail", RKFindPwdActivity.this));
					} else if (!StringUtils.isEmail(phone_oremailText) && !HttpConstants.language.equals("zh") ){
						RkUtil.showToast(instance, findpwd_email.getText().toString()
								+ ResourceUtils.getString("findpwd_check_phoneandemail", RKFindPwdActivity.this));
					}else {
						// The method parameter follows the same language switch, so it always
						// matches the check that just passed.
						String method = "mobile";
						if (!HttpConstants.language.equals("zh")){
							method = "email";
						}	
						String getCodeurl = HttpConstants.base + "/"
								+ "send/pwd/code?" + "gid=" + UriHelper.appId
								+ "&account=" + URLEncoder.encode(accountText) + "&info="
								+ URLEncoder.encode(phone_oremailText) + "&method=" + method + "&time="
								+ System.currentTimeMillis() + "&v="
								+ HttpConstants.version;
						new GetCodeAysnc(instance, getCodeurl, accountText,
								phone_oremailText).execute();
					}
				} else {
					RkUtil.showToast(instance, ResourceUtils.getString("inputfour_sixth", RKFindPwdActivity.this));
				}
			}
		});

		
		
		sure_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String vericode =  input_vericode
						.getText().toString();
				// The code must be exactly six characters that pass isCharAndNumber; any other
				// length shows the vericode_isnull toast.
				if (!StringUtils.isEmptyString(vericode) && vericode.length() == 6 && StringUtils.isCharAndNumber(vericode)) {
					Intent intent = new Intent( instance,
							RKResetPasswordActivity.class);
					// Logs the bundle as it is before the code is added.
					MyLog.e("bundle:", "bundle text = " + bundle.toString());
					bundle.putString("vericode", vericode);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					RkUtil.showToast( instance, ResourceUtils.getString("vericode_isnull", RKFindPwdActivity.this));
				}
			}
		});
		
	}

	/**
	 * Called from the task's progress callback, so it runs on the main thread and only when the
	 * server returned rc 0.
	 */
	public void valueMap(String account, String info) {
		bundle.putString("account", account);
		bundle.putString("info", info);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * The spinner opens in onPreExecute on the main thread. doInBackground fetches the response
	 * and hands the raw string to onProgressUpdate, which parses it on the main thread so it can
	 * show toasts. onPostExecute then closes the spinner.
	 */
	class GetCodeAysnc extends AsyncTask<String, String, Boolean> {

		private Context context;
		private ProgressDialog progressDialog;
		private String codeUrl;
		private String account_name;
		private String info;

		String code_result;

		public GetCodeAysnc(Context context, String codeUrl,
				String account_name, String info) {
			progressDialog = null;
			this.context = context;
			this.codeUrl = codeUrl;
			this.account_name = account_name;
			this.info = info;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(ResourceUtils.getString("findpwd_dialog_title", RKFindPwdActivity.this));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			code_result = HttpGetS.getUserNameAndEmail(codeUrl);
			// Passes the raw response to the main thread; it may be null, which onProgressUpdate
			// treats as a request error.
			publishProgress(code_result);
			// Always true; success or failure is decided only by the parse in onProgressUpdate.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// AsyncTask posts the progress update before this callback, so the toast is queued
			// before the spinner closes.
			this.progressDialog.cancel();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			try {
				// rc 0 means the code was sent. Any other rc shows the "content" object as text. No
				// answer (null), or one that is not JSON with an object "content", shows the request
				// failure toast.
				JSONObject jobject = new JSONObject(code_result);
				int rc = jobject.getInt("rc");
				if (rc == 0) {
					valueMap(account_name, info);
					RkUtil.showToast(
							instance,
							ResourceUtils.getString("findpwd_getvericode_send",
									RKFindPwdActivity.this));
				} else {
					RkUtil.showToast( instance,
							jobject.getJSONObject("content").toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				RkUtil.showToast(instance, ResourceUtils.getString("reqserverror", RKFindPwdActivity.this));
			}
		}

	}
}
