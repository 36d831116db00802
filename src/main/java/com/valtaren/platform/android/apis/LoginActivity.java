/*
 * Login screen for the platform. It prefills the fields from the users stored by DatabaseUtil, and
 * the login button sends the credentials through HttpGetUtils. Fast login first fetches a username
 * with NetAysnc, then shows a registration dialog with a random password. Login replies arrive on
 * a worker thread; the follow-up steps go through handler messages 1, 3 and 500, which run on the
 * UI thread. Each path ends in AppConfig.loginCallback with onFinished, onCancel or onError.
 * onCreate takes that callback from ActivityCallbackManager using the "callback_id" extra.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valtaren.net.StringUtils;
import com.valtaren.platform.android.data.DatabaseUtil;
import com.valtaren.platform.android.data.User;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.platform.android.utils.RkUtil;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two listener interfaces serve the dropdown of saved usernames under the username field.
 */
public class LoginActivity extends Activity implements AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener {
	private Context mContext;
	private EditText usn;
	private EditText pwd;
	private Button login, login_cancel, fastlogin, findpwd_action;

	private String loginName;
	private View view;

	private EditText getuser;

	private EditText email;

	private EditText user_pwd;

	private Dialog dlg;

	/**
	 * Static, so the last raw login reply is shared across instances; handler cases 3 and 500 and
	 * the account dialogs read it.
	 */
	private static String loginInfo;

	/**
	 * Disclaimer checkbox state, checked by default; the fast-registration OK button refuses to
	 * proceed while it is false.
	 */
	private boolean isSelected = true;

	private ProgressDialog progressDialog;

	private long callbackId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		view = inflater.inflate(getLayout("login"), null);
		setContentView(view);
		mContext = this;
		initView();
		initData();

		// A missing extra gives id 0. If no callback is registered under that id, the previously
		// set AppConfig.loginCallback stays in use.
		callbackId = getIntent().getLongExtra("callback_id", 0);
		boolean isExist = ActivityCallbackManager.isCallbackExist(callbackId);
		if (isExist) {
			AppConfig.loginCallback = ActivityCallbackManager
					.removeCallback(callbackId);
		}

		// This must run after initView(), because it writes into usn and pwd.
		setDefaultUser();
	}

	private void initView() {
		usn = (EditText) view.findViewById(getResources().getIdentifier(
				"edt_usn", "id", getPackageName()));
		usn.setSelectAllOnFocus(true);
		pwd = (EditText) view.findViewById(getId("e_pwd"));
		pwd.setSelectAllOnFocus(true);
		login = (Button) view.findViewById(getId("login"));
		fastlogin = (Button) view.findViewById(getId("fast_login"));
		login_cancel = (Button) view.findViewById(getId("cancel_btn"));
		findpwd_action = (Button) view.findViewById(getId("findpwd_action"));

		TextView v = (TextView) view.findViewById(getId("version"));
		v.setText("v" + HttpConstants.version);
	}

	private void initData() {
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String uname = usn.getText().toString();
				String pin = pwd.getText().toString();

				// Both fields must be non-empty; otherwise a toast is shown and no request is
				// sent.
				if (!TextUtils.isEmpty(uname) && !TextUtils.isEmpty(pin)) {
					showLoginProgress();
					// A normal login sends a null email and isFast false.
					rkLogin(uname, pin, null, false);
				} else {
					RkUtil.showToast(mContext,
							ResourceUtils.getString("loginpwdusertip",
									mContext));
				}
			}
		});

		fastlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new NetAysnc(mContext).execute();
			}
		});
		login_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				// The screen is closed before the host is told the login was cancelled.
				AppConfig.loginCallback.onCancel();

			}
		});
		findpwd_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						RKFindPwdActivity.class);
				startActivity(intent);
			}
		});

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private User[] user;

	private void setDefaultUser() {
		// The fields are prefilled from whichever user DatabaseUtil returns first; an empty array
		// leaves them blank.
		user = DatabaseUtil.getInstance(mContext).getAllUser();
		userToArrayList(user);

		if (user.length != 0) {
			User us = user[0];
			usn.setText(us.userName);
			pwd.setText(us.password);
		}
	}

	/**
	 * Names that are null are skipped, so mList positions can differ from user indices;
	 * onItemClick therefore matches by name, not by index.
	 */
	private void userToArrayList(User[] user) {
		if (user.length != 0) {
			for (User u : user) {
				if (u.userName != null) {
					mList.add(u.userName);
				}
			}
		}

	}

	private ArrayAdapter<String> mAdapter;
	ArrayList<String> mList = new ArrayList<String>();
	private ListView mListView;
	private PopupWindow mPopup;
	private boolean mInitPopup;
	private boolean mShowing;

	/**
	 * The popup is built once, on the first click, and only if saved names exist; with an empty
	 * list mPopup stays null and the click does nothing.
	 */
	public void onClick(View v) {
		if (mList != null && mList.size() > 0) {
			if (!mInitPopup) {
				mInitPopup = true;
				initPopup();
			}
		}
		if (mPopup != null) {
			if (!mShowing) {
				mPopup.showAsDropDown(usn, 0, 16);
				mShowing = true;
			} else {
				// Dismissing triggers onDismiss(), which clears mShowing, so the next click shows
				// the popup again.
				mPopup.dismiss();
			}
		}
	}

	public void initPopup() {
		mAdapter = new ArrayAdapter<String>(this,
				getLayout("popwindow_textview"), mList);
		mListView = new ListView(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		int height = LayoutParams.WRAP_CONTENT;
		int width = 0;
		// getWidth() is 0 until the field has been laid out, so the popup width follows the field
		// only once it is on screen.
		width = usn.getWidth();
		System.out.println(width);
		mPopup = new PopupWindow(mListView, width, height, true);
		mPopup.setOutsideTouchable(true);
		mPopup.setBackgroundDrawable(getResources().getDrawable(
				getDrawable("tip_bg")));
		mPopup.setOnDismissListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		usn.setText(mList.get(position));
		// With duplicate names, the first matching user's password is used.
		for (User u : user) {
			if (mList.get(position).equals(u.userName)) {
				pwd.setText(u.password);
				break;
			}
		}
		mPopup.dismiss();
	}

	@Override
	public void onDismiss() {
		mShowing = false;
	}

	/**
	 * Mode 0 shows the fast-registration form. Mode 1 follows a login whose binding flag was not
	 * "1": for language "ko" it asks for an email; otherwise it reports loginInfo and closes.
	 */
	private void showAccountDialog(final String userData, int i) {

		dlg = new Dialog(this, getStyle("RkGacMainMenuTheme"));
		dlg.show();
		dlg.setCancelable(false);

		Window window = dlg.getWindow();

		if (i == 0) {
			fastRegisterDialog(window, userData);
		} else if (i == 1) {
			if (HttpConstants.language.equals("ko")) {
				emailRegisterDialog(window);
			} else {
				AppConfig.loginCallback.onFinished(loginInfo);
				finish();
			}
		}

	}

	private void fastRegisterDialog(Window window, String userData) {
		window.setContentView(getLayout("fast_register_dialog"));
		LinearLayout emaillayout = (LinearLayout) window
				.findViewById(getId("emaillayout"));

		if ("ko".equals(HttpConstants.language)) {
			// 韩国版直接显示邮箱选择
			emaillayout.setVisibility(View.VISIBLE);
		}
		ImageView disclaimerCheck = (ImageView) window.findViewById(getId("imageView1"));
		TextView disclaimersTextView = (TextView) window.findViewById(getId("textView5"));

		disclaimerCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSelected = !isSelected;
				int backgroundId = getDrawable(isSelected ? "checkbox_checked" : "checkbox_nor");
				((ImageView)v).setImageResource(backgroundId);	
			}
		});
		
		disclaimersTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDisclaimers();
				
			}
		});
		
		Button ok = (Button) window.findViewById(getId("ok_btn"));
		user_pwd = (EditText) window.findViewById(getId("pwd_reset"));
		SecureRandom random = new SecureRandom();
		String psd = "";
		// Each of the 12 draws gives one base-36 digit, 0-9 or a-z. With the "rk" prefix the
		// password is 14 characters, inside the 6–16 range checked on OK.
		for (int i = 0; i < 12; i++) {
			psd += Integer.toString(random.nextInt(36), 36);
		}
		user_pwd.setText("rk" + psd);

		getuser = (EditText) window.findViewById(getId("display_getuser"));
		getuser.setText(userData);
		getuser.setTextColor(getResources().getColor(
				android.R.color.background_dark));
		email = (EditText) window.findViewById(getId("email"));

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isSelected) {
					RkUtil.showToast(mContext, getString("plsreadrekoodisclaimer"));
					return;
				}
			
				
				String account = getuser.getEditableText().toString();
				// The account must be 6–16 characters and pass StringUtils.isCharAndNumber.
				if (StringUtils.isEmptyString(account) || account.length() < 6|| account.length() > 16 || !(StringUtils.isCharAndNumber(account))) {
					RkUtil.showToast(mContext, getString("inputfour_sixth"));
					return;
				}
				
				String p = user_pwd.getText().toString();
				
				if (p.length() < 6 || p.length() > 16||!StringUtils.checkPassword(p)) {
					RkUtil.showToast(mContext, getString("passwordinvalidtips"));
					return;
				}
				
				String em = email.getText().toString();

				// An empty email registers without one, passing null; a non-empty email must pass
				// StringUtils.isEmail first.
				if (em.equals("")) {
					showLoginProgress();
					rkLogin(getuser.getEditableText().toString(),
							p, null, true);
				} else {
					if (StringUtils.isEmail(em)) {
						showLoginProgress();
						rkLogin(getuser.getEditableText().toString(),p, em, true);
					}else {
						RkUtil.showToast(mContext,getString("emailinputinvalid"));
					}
				}
			}
		});
		Button cancel = (Button) window.findViewById(getId("cancel_btn"));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				AppConfig.loginCallback.onCancel();
			}
		});
	}

	private void showDisclaimers(){
		final Dialog dlg = new Dialog(this, getStyle("RkGacMainMenuTheme"));
		dlg.show();
		dlg.setCancelable(false);
		Window window = dlg.getWindow();
		
		window.setContentView(getLayout("dialog_disclaimers_view"));
		Button ok = (Button)window.findViewById(getId("button1"));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	

	private void emailRegisterDialog(Window window) {
		window.setContentView(getLayout("email_register_dialog"));

		Button ok = (Button) window.findViewById(getId("ok_btn"));
		email = (EditText) window.findViewById(getId("email"));
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String em = email.getText().toString();
				if (RkUtil.isEmail(em)) {
					// The email update runs on a plain thread and its result is not used; the
					// activity reports success and closes without waiting for it.
					Runnable runable = new Runnable() {
						public void run() {
							HttpGetS.getUserNameAndEmail(UriHelper
									.getUpdateEmailUrl(em));
						}
					};
					new Thread(runable).start();
					AppConfig.loginCallback.onFinished(loginInfo);
					finish();

				} else {
					RkUtil.showToast(mContext, ResourceUtils.getString(
							"emailinputinvalid", mContext));
				}
			}
		});
		Button cancel = (Button) window.findViewById(getId("cancel_btn"));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel still reports onFinished, because the login itself already succeeded.
				AppConfig.loginCallback.onFinished(loginInfo);
				LoginActivity.this.finish();
			}
		});

	}

	/**
	 * The login callback runs on the HttpGetUtils thread; opening dialogs and finishing are posted
	 * here so they run on the thread that created this Handler.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				showAccountDialog(loginName, 1);
				break;
			case 3:
				finish();
				AppConfig.loginCallback.onFinished(loginInfo);
				break;
			case 500:
				try {
					// The error text comes from the "msg" field of the last reply; if it is
					// missing, the JSONException path still reports onError("fail").
					String error = new JSONObject(loginInfo).getString("msg");
					Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
					AppConfig.loginCallback.onError("fail");

				} catch (JSONException e) {
					e.printStackTrace();
					AppConfig.loginCallback.onError("fail");
				}

				break;

			default:
				break;
			}
		}

	};

	protected void onPause() {
		super.onPause();
		// Pausing closes any open account dialog, so a registration form is lost when the screen
		// is left.
		if (dlg != null) {
			dlg.dismiss();
		}
	}

	private void showLoginProgress() {
		progressDialog = new ProgressDialog(LoginActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(ResourceUtils.getString("loginwait", mContext));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void rkLogin(final String account, final String password,
			final String email, final boolean isFast) {
		// The request runs on its own thread; onSuccess and onFail below run there, not on the UI
		// thread.
		new HttpGetUtils(account, password, email, isFast, new ResultCallback() {
			public void onSuccess(String result) {
				progressDialog.cancel();
				loginInfo = result;
				try {
					// rc 0 means success, and the account details are under "content"; any other
					// rc goes to handler case 500.
					int rc = new JSONObject(result).getInt("rc");
					if (rc == 0) {
						JSONObject data = new JSONObject(result)
								.getJSONObject("content");
						String nickName = "";
						if (data.has("nickname")) {
							nickName = data.getString("nickname");
						}

						// The account string is stored as the username, so the entered name and
						// password are kept for later prefill.
						saveUser(data.getString("rkuid"), account, password,
								nickName, isFast, account, data.getString("token"));
						UriHelper.isLogined = true;
						UriHelper.muid = data.getString("rkuid");
						// The server may override HttpConstants.TimeInterval; the value arrives as
						// a string and is parsed as an int.
						if (data.has("ads_interval")) {
							HttpConstants.TimeInterval = Integer.parseInt(data
									.getString("ads_interval"));
						}

						boolean isEmail = false;
						// 只有中文绑定手机
						String val = "email";
						// The binding flag is "phone" when the language is "zh" and "email"
						// otherwise. Value "1" sends message 3, which finishes. A missing key or
						// any other value sends message 1, which opens the follow-up dialog.
						if (HttpConstants.language.equals("zh")) {
							val = "phone";
						}
						if (data.has(val)) {
							if ("1".equals(data.getString(val))) {
								isEmail = true;
							} else {
								isEmail = false;
							}
						}
						if (!isEmail) {
							if (dlg != null) {
								dlg.dismiss();
							}
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(3);
						}
					} else {
						handler.sendEmptyMessage(500);
					}

				} catch (JSONException e) {
					e.printStackTrace();

					Log.i("RKLoginError", "trans-data from string to json error!");
					// A reply that is not valid JSON reports "fail", while a transport failure
					// below reports "-1".
					AppConfig.loginCallback.onError("fail");
				}

			}

			@Override
			public void onFail() {
				progressDialog.cancel();
				AppConfig.loginCallback.onError("-1");
			}
		}).start();
	}

	/**
	 * Stores the user with the current time as lastLoginTime and makes it UriHelper.currentUser.
	 */
	private void saveUser(String mid, String username, String pwd,
			String nickname, boolean isfast, String account, String token) {
		User usr = new User();
		usr.token = token;
		usr.mid = mid;
		usr.userName = username;
		usr.lastLoginTime = System.currentTimeMillis();
		usr.nickName = nickname;
		usr.password = pwd;
		usr.isFast = isfast;
		DatabaseUtil.getInstance(mContext).saveUser(usr);
		UriHelper.currentUser = usr;
	}

	/**
	 * These helpers look up resources by name at run time; an unknown name yields id 0.
	 */
	public int getId(String name) {
		return getResources().getIdentifier(name, "id", getPackageName());
	}

	public int getLayout(String name) {
		return getResources().getIdentifier(name, "layout", getPackageName());
	}

	public int getStyle(String name) {
		return getResources().getIdentifier(name, "style", getPackageName());
	}

	public int getDrawable(String name) {
		return getResources().getIdentifier(name, "drawable", getPackageName());
	}

	public int getStringId(String name) {
		return getResources().getIdentifier(name, "string", getPackageName());
	}

	public String getString(String name) {
		// getString() throws Resources.NotFoundException if the name resolves to id 0.
		return getResources().getString(getStringId(name));
	}

	/**
	 * Fetches a server-generated username in the background, then hands it to the UI thread to
	 * open the fast-registration dialog.
	 */
	class NetAysnc extends AsyncTask<String, String, Boolean> {
		private Context context;
		private ProgressDialog progressDialog = null;
		String userName;

		public NetAysnc(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {

			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(ResourceUtils.getString("initusername",
					LoginActivity.this));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			// The username is passed through publishProgress, so the decision happens in
			// onProgressUpdate on the UI thread; doInBackground always returns true.
			userName = HttpGetS.getUserNameAndEmail(UriHelper.getUserUrl());

			publishProgress(userName);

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

			// A null username means the fetch failed, so a network-error toast replaces the
			// dialog.
			if (userName == null) {
				RkUtil.showToast(mContext,
						ResourceUtils.getString("networkerror",
								LoginActivity.this));
			} else {
				showAccountDialog(userName, 0);
			}
		}

	}
}
