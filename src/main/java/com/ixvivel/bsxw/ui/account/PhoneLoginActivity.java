/*
 * Logs the user in with a phone number and a six-character verification code. Clicks go through
 * doClickAction, which checks the input and fires one of two signed POST requests, tagged 0 for
 * login and 1 for the code. Replies return to handleJson, handleNetError and handleResult400 with
 * that tag. Requesting a code also starts a 59-second countdown, driven by a Timer thread that
 * posts to handler, and a failed code request stops it early. A successful login stores the user
 * in the application object and in preferences, then opens the main screen.
 */
package com.ixvivel.bsxw.ui.account;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.ixvivel.bsxw.BaseActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.UserInfo;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.libs.tools.Utils;
import com.ixvivel.libs.views.ClearEditText;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

public class PhoneLoginActivity extends BaseActivity {

	private ClearEditText etPhoneNumber;
	private ClearEditText etCheckNumber;
	private TextView tvWaitMinute;// 倒计时
	private TextView tvGetCheckNumber;// 获取验证码

	private String strPhoneNumber;
	private String strCheckNumber;

	int time = 59;

	Timer timer = null;
	private String tempTime;
	/**
	 * This is false until the first countdown ends, so the first end shows "重新发送" and later ends
	 * show "获取验证码".
	 */
	private boolean canShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.act_login_layout);
		setViews();
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void setTitleViews() {
		titleText.setText("手机登录");
		titleIvRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setViews() {
		etPhoneNumber = (ClearEditText) find(R.id.act_login_layout_et_phonenumber);
		etCheckNumber = (ClearEditText) find(R.id.act_login_layout_et_checknumber);
		tvWaitMinute = (TextView) find(R.id.act_login_layout_tv_wait_minite);
		tvWaitMinute.setOnClickListener(this);
		tvGetCheckNumber = (TextView) find(R.id.act_login_layout_tv_get_checknumber);
		tvGetCheckNumber.setOnClickListener(this);
		find(R.id.act_login_layout_btn_login).setOnClickListener(this);
	}

	@Override
	protected void doClickAction(int viewId) {
		super.doClickAction(viewId);
		switch (viewId) {
		case R.id.act_login_layout_tv_get_checknumber:// 获取手机验证码
			strPhoneNumber = etPhoneNumber.getText().toString();
			if (TextUtils.isEmpty(strPhoneNumber)) {
				showToastIcon("请输入手机号码");
			} else if (!Utils.isMobileNO(strPhoneNumber)) {
				showToastIcon("请输入正确的手机号码");
			} else {
				// The countdown starts before the request is sent. It therefore hides the get-code
				// button even when the request is skipped because one is already running.
				count();
				sendRequest4GetCheckNumber();
			}
			break;
		case R.id.act_login_layout_btn_login:// 手机登录
			strPhoneNumber = etPhoneNumber.getText().toString();
			strCheckNumber = etCheckNumber.getText().toString();
			if (TextUtils.isEmpty(strPhoneNumber)) {
				showToastIcon("请输入手机号码");
			} else if (TextUtils.isEmpty(strCheckNumber)) {
				showToastIcon("请输入验证码");
			} else if (!Utils.isMobileNO(strPhoneNumber)) {
				showToastIcon("请输入正确的手机号码");
			} else if (strCheckNumber.length() != 6) {
				showToastIcon("验证码格式不对");
			} else {
				sendRequest4Login();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 手机号登录
	 */
	private void sendRequest4Login() {

		// While isRequesting[0] is set, another tap only shows a toast. This method sets the flag
		// but does not clear it.
		if (isRequesting[0]) {
			showToast("正在登录...");
		} else {
			isRequesting[0] = true;
			showLoading();
			RequestParams params = new RequestParams();
			params.put("mobile", strPhoneNumber);
			params.put("code", strCheckNumber);
					// The client id comes from the preferences key "clientid" and falls back to
					// the push SDK's id. It is sent only when it is non-empty.
					String clientId = spHelper.getStringData("clientid", null);
					if (TextUtils.isEmpty(clientId)) {
						clientId = PushManager.getInstance().getClientid(this);
					}
					if (!TextUtils.isEmpty(clientId)){
						params.put("client_id",clientId+"");
					}

			params = OkHttpUtils.customSignRequestParamsBSXW(params);
			OkHttpUtils.postCustomFixedParams(app.urls.getPhoneLoginUrl(), params, 0, this);
		}
	}

	/**
	 * 获取验证码
	 */
	private void sendRequest4GetCheckNumber() {
		if (isRequesting[1]) {
			showToast("正在获取验证码...");
		} else {
			isRequesting[1] = true;
			RequestParams params = new RequestParams();
			params.put("mobile", strPhoneNumber);
			params = OkHttpUtils.customSignRequestParamsBSXW(params);
			OkHttpUtils.postCustomFixedParams(app.urls.getCheckNumberUrl(), params, 1, this);
		}
	}

	@Override
	protected void handleJson(String json, int which) {
		super.handleJson(json, which);
		if (which == 0) {
			showToast("登录成功");
			UserInfo userInfo = (UserInfo) JSONObject.parseObject(json, UserInfo.class);
			app.userInfo = userInfo;
			app.isLogin = true;
			spHelper.setStringData("userinfo", json);
			spHelper.setBooleanData("isLogin", true);
			setResult(RESULT_OK);
			// The time is stored as text in whole seconds, so 123456789012 ms becomes "123456789".
			spHelper.setStringData("last_logined_time_160", System.currentTimeMillis() / 1000 + "");
			finish();
			ActivityJump.toMain(this, 0);
		} else if (which == 1) {
			showToast("发送成功");
		}

	}

	private void count() {
		time = 59;
		tvGetCheckNumber.setEnabled(false);
		tvWaitMinute.setEnabled(false);
		tvGetCheckNumber.setVisibility(View.GONE);
		tvWaitMinute.setVisibility(View.VISIBLE);
		timer = new Timer();
		// Ticks start at once and repeat every 1000 ms, posting 59, 58, … down to 0. Posting
		// through handler moves the view updates onto the thread that created it.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(time--);
			}
		}, 0, 1000);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				tvGetCheckNumber.setVisibility(View.VISIBLE);
				tvWaitMinute.setVisibility(View.GONE);
				if (canShow) {
					tvGetCheckNumber.setText("获取验证码");
					tvGetCheckNumber.setEnabled(true);
				} else {
					canShow = true;
					tvGetCheckNumber.setText("重新发送");
					tvGetCheckNumber.setEnabled(true);
				}
				timer.cancel();
			} else if (msg.what < 10) {
				tempTime = "0" + msg.what + "秒后重获";
				tvWaitMinute.setTextColor(Color.WHITE);
				tvWaitMinute.setText(tempTime);
			} else {
				tempTime = msg.what + "秒后重获";
				tvWaitMinute.setTextColor(Color.WHITE);
				tvWaitMinute.setText(tempTime);
			}
		}
	};

	@Override
	protected void handleNetError(Response response, int which) {
		super.handleNetError(response, which);
		// Only a failed code request (tag 1) stops the countdown and brings back the get-code
		// button as "重新发送". A failed login leaves the screen as it is.
		if (which == 1) {
			timer.cancel();
			tvGetCheckNumber.setVisibility(View.VISIBLE);
			tvWaitMinute.setVisibility(View.GONE);
			tvGetCheckNumber.setEnabled(true);
			tvGetCheckNumber.setText("重新发送");
		}
	}

	@Override
	protected void handleResult400(String msg, int which) {
		// Every 400 result shows its message as an icon toast, and tag 1 also stops the countdown
		// in the same way as a network error.
		showToastIcon(msg);
		if (which == 1) {
			timer.cancel();
			tvGetCheckNumber.setVisibility(View.VISIBLE);
			tvWaitMinute.setVisibility(View.GONE);
			tvGetCheckNumber.setEnabled(true);
			tvGetCheckNumber.setText("重新发送");
		}
	}
}
