/*
 * Runs a QQ login as soon as the activity opens and returns the user's profile to the caller
 * through the activity result. onCreate starts the login with the app id and scope from
 * ShareConstant, and onActivityResult hands the SDK's reply to LoginUiListener. On success the
 * token and open id are stored on the Tencent object, user info is fetched, and face, nickname,
 * gender and openid are set with RESULT_OK before finishing. Every other path finishes without
 * setResult, so the caller sees Android's default cancelled result.
 */
package com.ixvivel.libs.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.ixvivel.libs.share.ShareConstant;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.ZLog;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuthActivity extends Activity {
	private Tencent mTencent;
	protected static final String TAG = null;
	private String qqOpenId;

	long time;
	private LoginUiListener tencentListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		time = System.currentTimeMillis();
		// The SDK object is built from the app id in ShareConstant before login can be called.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(ShareConstant.getInstance(getApplication()).getTencentAppId(),
					getApplicationContext());
		}
		tencentListener = new LoginUiListener();
		mTencent.login(this, ShareConstant.getInstance(getApplication()).getTencentSCOPE(), tencentListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this hand-off the SDK never delivers the login result to tencentListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, tencentListener);
	}

	private class LoginUiListener implements IUiListener {
		@Override
		public void onError(UiError ue) {
			ToastUtil.showToastShort(getApplicationContext(), ue.errorMessage);
			finish();
		}

		@Override
		public void onCancel() {
			ToastUtil.showToastLong(getApplicationContext(), "\u5df2\u53d6\u6d88\u6388\u6743\u767b\u5f55");
			finish();
		}

		@Override
		public void onComplete(Object response) {
			try {
				JSONObject jsonObject = (JSONObject) response;
				qqOpenId = jsonObject.getString("openid");
				String token = jsonObject.getString("access_token");
				String expires = jsonObject.getString("expires_in");
				// The token and open id are stored only when all three values are non-empty;
				// getQQToken below reads them back for the user-info request.
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(qqOpenId)) {
					mTencent.setAccessToken(token, expires);
					mTencent.setOpenId(qqOpenId);
				}
			} catch (JSONException e) {
				ToastUtil.showToastLong(QQAuthActivity.this, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
				e.printStackTrace();
				finish();
			}
			// The user-info request is authorised with the token and open id that were just
			// stored.
			QQToken qqToken = mTencent.getQQToken();
			UserInfo info = new UserInfo(getApplicationContext(), qqToken);
			info.getUserInfo(new IUiListener() {
				@Override
				public void onCancel() {
					ZLog.d(TAG, "\u53d6\u6d88\u83b7\u53d6QQ\u7528\u6237\u4fe1\u606f");
					finish();
				}

				@Override
				public void onComplete(Object response) {
					JSONObject jo;
					try {
						jo = new JSONObject(response.toString());

						ZLog.d(TAG, "QQ\u8be6\u7ec6\u4fe1\u606f:" + response.toString());
						String face = jo.optString("figureurl_qq_2");
						String nickname = jo.optString("nickname");
						String gender = jo.optString("gender");
						String openid = qqToken.getOpenId();
						// Only an exact match with the escaped string gives "1"; any other value,
						// including an empty field, gives "2".
						if (gender.equals("\u7537")) {
							gender = "1";
						} else {
							gender = "2";
						}
						Intent data = new Intent();
						data.putExtra("face", face);
						data.putExtra("nickname", nickname);
						data.putExtra("gender", gender);
						data.putExtra("openid", openid);
						// The only place RESULT_OK is set, so the caller receives profile extras
						// only when both login and the user-info request succeed.
						setResult(RESULT_OK, data);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
						finish();
					}

				}

				@Override
				public void onError(UiError arg0) {
					ToastUtil.showToastLong(getApplicationContext(), "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u51fa\u9519\uff0c\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
					finish();

				}
			});
		}
	}
}
