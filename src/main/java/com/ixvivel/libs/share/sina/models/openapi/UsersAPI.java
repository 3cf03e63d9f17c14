/*
 * Calls the Weibo users/show endpoint through the shared OkHttp client. show builds a GET URL with
 * the app key, token and uid, then sends it asynchronously. It posts the outcome to the listener
 * through OkHttpUtils' delivery. Network failures and non-2xx responses both end in
 * onWeiboException, while a 2xx body goes to onComplete as raw json that User.parse can read.
 */
package com.ixvivel.libs.share.sina.models.openapi;

import android.content.Context;

import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 新浪微博用户接口，结果在主线程交给RequestListener
 */
public class UsersAPI {
	private static final String URL_SHOW = "https://api.weibo.com/2/users/show.json";

	private String mAppKey;
	private Oauth2AccessToken mAccessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mAppKey = appKey;
		mAccessToken = accessToken;
	}

	/**
	 * 根据用户id获取用户信息，成功时onComplete得到用户信息json，失败时onWeiboException的message为接口返回的错误json或异常信息
	 */
	public void show(long uid, final RequestListener listener) {
		// The constant URL always parses, and addQueryParameter encodes each value. mAccessToken
		// must not be null here.
		HttpUrl url = HttpUrl.parse(URL_SHOW).newBuilder()
				.addQueryParameter("source", mAppKey)
				.addQueryParameter("access_token", mAccessToken.getToken())
				.addQueryParameter("uid", String.valueOf(uid))
				.build();
		Request request = new Request.Builder().url(url).get().build();
		OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// String.valueOf turns a null message into the text "null", so the listener never
				// gets a null message.
				deliverError(listener, String.valueOf(e.getMessage()));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read on OkHttp's thread before the status check, so error bodies
				// also reach the listener. string() consumes the body and closes it.
				final String body = response.body().string();
				if (!response.isSuccessful()) {
					deliverError(listener, body);
					return;
				}
				OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(body);
					}
				});
			}
		});
	}

	private void deliverError(final RequestListener listener, final String message) {
		OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException(message));
			}
		});
	}
}
