/*
 * Runs a Sina Weibo sign-in and returns the signed-in user to the caller as the "userInfo" extra.
 * onCreate first tries a stored token together with stored user JSON, and finishes at once with
 * RESULT_OK when both are usable. Otherwise it starts SSO authorization, whose result reaches
 * AuthListener through onActivityResult. A valid token leads to getUserInfo, whose reply lands in
 * mListener, which saves both the token and the user JSON before finishing. mAccessToken is shared
 * state: AuthListener sets it and mListener persists it, so the user request must follow token
 * parsing, and every failure finishes with RESULT_CANCELED and no data.
 */
package com.ixvivel.libs.share.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.ixvivel.libs.share.ShareConstant;
import com.ixvivel.libs.share.sina.models.ErrorInfo;
import com.ixvivel.libs.share.sina.models.User;
import com.ixvivel.libs.share.sina.models.openapi.UsersAPI;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.ZLog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 新浪微博授权界面
 */
public class WBAuthActivity extends Activity{
	private static final String TAG = "sina";
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	private UsersAPI mUsersAPI;

	/**
	 * 请求返回结果监听
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty response is ignored here: neither branch runs, so no result is set and
			// finish is not called from this callback.
			if (!TextUtils.isEmpty(response)) {
				ZLog.i(TAG, response);

				// A null parse result means the body is not user JSON; the raw body is then shown
				// as the toast text and the sign-in counts as cancelled.
				User user = User.parse(response);
				if (user != null) {
					ZLog.i(TAG, "获取用户信息成功，用户昵称：" + user.screen_name);

					//存储微博的授权信息
					AccessTokenKeeper.writeAccessToken(WBAuthActivity.this, mAccessToken);
					//存储微博的用户信息json字符串
					AccessTokenKeeper.writeUserInfo(WBAuthActivity.this, response);

					ToastUtil.showToastShort(getApplicationContext(), "新浪微博授权成功");

					Intent intent= new Intent();
					intent.putExtra("userInfo", user);
					finishThis(RESULT_OK, intent);
				} else {
					ToastUtil.showToastShort(getApplicationContext(), response);
					finishThis(RESULT_CANCELED, null);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ZLog.e(TAG, e.getMessage());
			// The exception message is parsed into ErrorInfo so its toString, not the raw text, is
			// shown to the user.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			ToastUtil.showToastShort(getApplicationContext(), info.toString());
			finishThis(RESULT_CANCELED, null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);  //无标题

		// 初始化sso (Single Sign On)，用来授权
		mAuthInfo = new AuthInfo(this, ShareConstant.getInstance(getApplication()).getSinaAppid(),
				ShareConstant.getInstance(getApplication()).getSinaRedirectURL(), ShareConstant.getInstance(getApplication()).getSinaScope());
		mSsoHandler = new SsoHandler(this, mAuthInfo);

		// 查看是否已经授权过了
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		// The null check covers a first run with nothing stored, and isSessionValid rules out a
		// stored token that can no longer be used.
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			ZLog.d(TAG, "已经授权过了" + mAccessToken.getUid());
			// 直接获取已存储的用户信息
			User user = User.parse(AccessTokenKeeper.readUserInfo(this));
			// A valid token is reused only when the stored user JSON also parses; otherwise SSO
			// authorization runs again even though the token is still valid.
			if (user != null) {
				ZLog.i(TAG, "获取用户信息成功，用户昵称：" + user.screen_name);

				Intent intent= new Intent();
				intent.putExtra("userInfo", user);
				finishThis(RESULT_OK, intent);
			} else {
				// SSO 授权
				mSsoHandler.authorize(new AuthListener());
			}
		} else {
			// SSO 授权
			mSsoHandler.authorize(new AuthListener());
		}
	}

	/**
	 * 授权回调监听
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);

			// An invalid token means the bundle did not yield a usable token; any "code" value it
			// carries is appended to the failure toast.
			if (mAccessToken.isSessionValid()) {
				ZLog.d(TAG, "新浪微博授权成功");
				getUserInfo();
			} else {
				String code = values.getString("code");
				String message = "新浪微博授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				ToastUtil.showToastShort(getApplicationContext(), message);
				finishThis(RESULT_CANCELED, null);
			}
		}

		@Override
		public void onCancel() {
			ToastUtil.showToastShort(getApplicationContext(), "已取消新浪微博授权");
			finishThis(RESULT_CANCELED, null);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ToastUtil.showToastShort(getApplicationContext(), "授权出错 : " + e.getMessage());
			finishThis(RESULT_CANCELED, null);
		}
	}

	/**
	 * SSO 授权回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (mSsoHandler != null) {
			// Handing the result to SsoHandler is what drives AuthListener; without it the SSO
			// flow started in onCreate would never report back.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * setResult must come before finish so the caller sees this code and intent.
	 */
	private void finishThis(int resultCode, Intent intent){
		setResult(resultCode, intent);
		finish();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		mUsersAPI = new UsersAPI(this, ShareConstant.getInstance(getApplication()).getSinaAppid(), mAccessToken);

		// The uid is kept as a string in the token; Long.parseLong throws NumberFormatException if
		// it is not numeric.
		long uid = Long.parseLong(mAccessToken.getUid());
		mUsersAPI.show(uid, mListener);
	}
}
