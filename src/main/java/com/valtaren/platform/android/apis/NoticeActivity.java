/*
 * A title-less notice popup. It reads the image URL, the click-through URL, a source tag and an ad
 * id from the launching intent's extras. While a non-cancelable spinner is up, a worker thread
 * downloads the image into a field and then posts what=1. The main-thread handler then dismisses
 * the spinner and sets the bitmap. Tapping the image opens GGWebViewActivity with the click URL,
 * ad id and source. The checkbox writes a show flag and today's date to the "valtaren_show"
 * preferences, but only for source "0".
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.net.NetUtils;
import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.platform.android.utils.RkUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公告弹窗界面
 */
public class NoticeActivity extends Activity {

	private Button colse_btn;// 关闭按钮

	private ImageView gg_iv;
	/**
	 * Stored as the inverse of the checkbox: checking it saves false, and unchecking it saves
	 * true.
	 */
	private boolean isLoginShow = false;
	private ProgressDialog progressDialog;
	/**
	 * Written by the download thread and read by the handler; the message is sent only after the
	 * assignment.
	 */
	private Bitmap image_bitmap;

	SharedPreferences rk_sp;
	SharedPreferences.Editor rk_et;

	private String image_url;
	private String from;// 区分界面来源，0：登陆
	private String web_url;
	private String adid;
	private TextView rk_notice_tishi;
	private CheckBox show_cb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		// The launcher must supply extras, and "from" must be non-null, because initData calls
		// from.equals on it.
		image_url = intent.getExtras().getString("imageUrl");
		web_url = intent.getExtras().getString("gg_url");
		from = intent.getExtras().getString("from");
		adid = intent.getExtras().getString("adid");
		setContentView(ResourceUtils.getLayout("valtaren_notice", this));
		initView();
		initData();
	}
	private void initView() {
		colse_btn = (Button) findViewById(ResourceUtils.getId("close_iv", this));
		gg_iv = (ImageView) findViewById(ResourceUtils.getId("gg_image_iv", this));
		show_cb = (CheckBox) findViewById(ResourceUtils.getId("show_banner_cb", this));
		rk_notice_tishi=(TextView) findViewById(ResourceUtils.getId("rk_notice_tishi", this));
	}
	private void initData() {
		rk_sp = this.getSharedPreferences("valtaren_show",
				Context.MODE_PRIVATE);
		rk_et = rk_sp.edit();
		// For these two sources the checkbox and its hint are hidden, so the preference cannot be
		// changed from this popup.
		if(from.equals("exit")||from.equals("service")){
			rk_notice_tishi.setVisibility(View.INVISIBLE);
			show_cb.setVisibility(View.INVISIBLE);
		}
		colse_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gg_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NoticeActivity.this, GGWebViewActivity.class);
				intent.putExtra("gg_url", web_url);
				intent.putExtra("adid", adid);
				intent.putExtra("from", from);
				startActivity(intent);

			}
		});
		// 保存到本地
		show_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						String dateForm = "yyyy-MM-dd";
						rk_sp.getString("time", "");
						// Formats today as a zero-padded year-month-day string, which is stored
						// under "date" next to the flag.
						SimpleDateFormat df = new SimpleDateFormat(dateForm);
						Date today = new Date();
						String currentDate = df.format(today);
						// Only the login source persists anything; for other sources, toggling the
						// box changes nothing stored.
						if (from.equals("0")) {
							if (isChecked) {
								isLoginShow = false;
							} else {
								isLoginShow = true;
							}
							rk_et.putBoolean("loginShow", isLoginShow);
							rk_et.putString("date", currentDate);
							// commit() writes synchronously before returning, so the values are on
							// disk when the listener ends.
							rk_et.commit();
						}
					}
				});
		// With no connection the spinner is never shown, a toast appears, and the image view stays
		// empty.
		if (NetUtils.checkConnected(this)) {
			GetImageBitmap();
		} else {
			RkUtil.showToast(this, ResourceUtils.getString("network_no_connect", this));
		}
	}
	private void GetImageBitmap() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("please waitting...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(image_url);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream inputStream = conn.getInputStream();
					// decodeStream returns null for data it cannot decode, so the handler may set
					// a null bitmap and leave the view blank.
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
	 * Created during construction on the main thread, so handleMessage runs on the UI looper and
	 * may touch views. Only what=1 is handled.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				gg_iv.setImageBitmap(image_bitmap);
				break;
			}
		}

	};

	/**
	 * A standalone blocking fetch with a 6000 ms connect timeout and caches off. It returns null
	 * if any step throws.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
