/*
 * Sends the app's HTTP requests through one lazily created singleton that holds a shared
 * OkHttpClient.Builder, a cookie jar and a main-thread Handler. Static helpers build GetRequest,
 * PostRequest or DownLoadRequest objects, attach parameters and run them with a FlagCallback or
 * FileCallBack. Most get and post helpers first pass parameters through customSignRequestParams,
 * which merges the shared common parameters and adds a sign field computed by JKYSignature. The
 * key pair and any common parameters must therefore be set before sending. Setters change the
 * shared builder, and getOkHttpClient builds a new client from it on each call, so settings apply
 * only to clients built afterwards.
 */
package com.ixvivel.okhttputils.utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.libs.des.DesUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.callback.FileCallBack;
import com.ixvivel.okhttputils.callback.FlagCallback;
import com.ixvivel.okhttputils.cookie.SimpleCookieJar;
import com.ixvivel.okhttputils.encrypt.JKYSignature;
import com.ixvivel.okhttputils.model.RequestHeaders;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.request.DownLoadRequest;
import com.ixvivel.okhttputils.request.GetRequest;
import com.ixvivel.okhttputils.request.PostRequest;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import okio.Buffer;

public class OkHttpUtils {
	public static final int DEFAULT_MILLISECONDS=5000;
	/**
	 * Created on the first getInstance call and never replaced.
	 */
	private static OkHttpUtils mInstance;
	private OkHttpClient.Builder okHttpClientBuilder ;
	/**
	 * Static, so common parameters added through any instance call are merged into every signed
	 * request.
	 */
	private static RequestParams mCommonParams;
	private RequestHeaders mCommonHeader;

	private Handler mDelivery;// 用于在主线程执行的调度器
 //	应用appkey,appsecret
	private static String appKey;
	/**
	 * Set only through setAppkeyandAppsecret. Signature types 1 to 4 and 6 to 8 read this pair, so
	 * they must be set before a signed request is sent.
	 */
	private static String appSecret;
	
	/**
	 * Mutates and returns the given params, or a new RequestParams when params is null. Common
	 * parameters are merged first so that they are covered by the signature. A siptype outside 1
	 * to 8 returns the merged params with no sign. For types 2 to 8, sign is computed before fkey
	 * is added, so fkey is not part of the signed data.
	 */
	public static RequestParams customSignRequestParams(RequestParams params,int siptype) {
		if(params==null) params=new RequestParams();
		//			添加公共参数
		if (mCommonParams !=null) {
			params.put(mCommonParams);
		}
 
		//		type为1的签名算法，增加参数签名
		if (siptype==1) {
			// Type 1 uses getSignature, and every other type uses getSignature2.
			String signStr= JKYSignature.getSignature(appKey, appSecret, params);
			params.put("sign", signStr);
			//		type为2~8使用第二种签名算法，并附带对应的fkey
		}else if (siptype==2) {
			String signStr= JKYSignature.getSignature2(appKey, appSecret, params);
			params.put("sign", signStr);
			params.put("fkey", "ybz");
		}else if (siptype==3) {
			String signStr= JKYSignature.getSignature2(appKey, appSecret, params);
			params.put("sign", signStr);
			params.put("fkey", "xht");
		}else if (siptype==4) {
			String signStr= JKYSignature.getSignature2(appKey, appSecret, params);
			params.put("sign", signStr);
			params.put("fkey", "mlxc");
		}else if (siptype==5) {
			//			固定appkey和appsecret签名
			String signStr= JKYSignature.getSignature2("YOUR_APP_KEY", "YOUR_APP_SECRET", params);
			// Type 5 signs with the fixed literal key and secret above, not the pair set by
			// setAppkeyandAppsecret.
			params.put("sign", signStr);
			params.put("fkey", "kswys");
		}else if (siptype==6) {
			String signStr= JKYSignature.getSignature2(appKey, appSecret, params);
			params.put("sign", signStr);
			params.put("fkey", "bsxw");
		}else if (siptype==7) {
			String signStr= JKYSignature.getSignature2(appKey, appSecret, params);
			params.put("sign", signStr);
			params.put("fkey", "tcpz");
		}else if (siptype==8) {
			String signStr= JKYSignature.getSignature2(appKey, appSecret, params);
			params.put("sign", signStr);
			params.put("fkey", "trlc");
		}
		
		return params;
	}

	private OkHttpUtils() {
		okHttpClientBuilder = new OkHttpClient.Builder();
		// Cookies are kept in SimpleCookieJar for every client built from this builder.
		okHttpClientBuilder.cookieJar(new SimpleCookieJar());
		// Bound to the main looper so that work posted through getDelivery runs on the UI thread.
		mDelivery = new Handler(Looper.getMainLooper());
	}

	public static OkHttpUtils getInstance() {
		if (mInstance == null) {
			synchronized (OkHttpUtils.class) {
				// Checked again inside the lock so that two threads passing the outer check create
				// only one instance.
				if (mInstance == null) {
					mInstance = new OkHttpUtils();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 获得Delivery用于在主线程做事
	 */
	public Handler getDelivery() {
		return mDelivery;
	}

	public OkHttpClient getOkHttpClient() {
		// The platform default verifier is installed only while no custom verifier has been set
		// through setHostnameVerifier.
		if (hostnameVerifier == null) {
			okHttpClientBuilder.hostnameVerifier(new DefaultHostnameVerifier());
		}
		// Builds a new client on every call. Callers that need the same client must keep the
		// returned reference.
		return okHttpClientBuilder.build();
	}

	private HostnameVerifier hostnameVerifier;

	/**
	 * 参数整体DES加密后以eds字段发送，post请求
	 * */
	public static void post100EarnCustomFixedParams(String url, RequestParams params,
			int what, CallBackListener listener) {
		
		PostRequest postRequest = post(url);
		// Only the urlParamsMap entries are serialized to JSON.
		String str =JSONObject.toJSONString(params.urlParamsMap);
		try {
			// If encoding throws, str still holds the plain JSON, and that plain text is sent as
			// eds.
			str=DesUtil.encode(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clears the caller's own RequestParams, so afterwards it holds only eds. No common
		// parameters or sign are added.
		params.clear();
		params.put("eds", str);
		postRequest.params(params);
		postRequest.execute(new FlagCallback(what, postRequest.getTotalUrl(), false, listener));
		
	}
	
	
	
	/**
	 * 添加随机串和返回类型参数，并按对应类型签名
	 * */
	public static RequestParams customSignRequestParamsBSXW(RequestParams params) {
		// rstr, a millisecond timestamp, and retype are added before signing so that the signature
		// covers them. The sibling helpers below differ only in the signature type they pass.
		params.put("rstr", System.currentTimeMillis()+"");
		params.put("retype", "2");
		// The return value is ignored because the same params object is mutated in place.
		customSignRequestParams(params,6);
		return params;
	}

	public static RequestParams customSignRequestParamsMLXC(RequestParams params) {
		params.put("rstr", System.currentTimeMillis()+"");
		params.put("retype", "2");
		customSignRequestParams(params,4);
		return params;
	}
	public static RequestParams customSignRequestParamsXHT(RequestParams params) {
		params.put("rstr", System.currentTimeMillis()+"");
		params.put("retype", "2");
		customSignRequestParams(params,3);
		return params;
	}
	public static RequestParams customSignRequestParamsYBZ(RequestParams params) {
		params.put("rstr", System.currentTimeMillis()+"");
		params.put("retype", "2");
		customSignRequestParams(params,2);
		return params;
	}
	public static RequestParams customSignRequestParamsTCPZ(RequestParams params) {
		params.put("rstr", System.currentTimeMillis()+"");
		params.put("retype", "2");
		customSignRequestParams(params,7);
		return params;
	}
	public static RequestParams customSignRequestParamsTRLC(RequestParams params) {
		params.put("rstr", System.currentTimeMillis()+"");
		params.put("retype", "2");
		customSignRequestParams(params,8);
		return params;
	}
	
	
	
	
	//--------------------------get----------------------------
	/** get请求 **/
	public static GetRequest get(String url) {
		return new GetRequest(url);
	}

	/**
	 * Signs with type 1, which also merges common parameters, and passes false as the FlagCallback
	 * cache flag. The getCache variants differ only by passing true.
	 */
	public static void get(String key,RequestParams params,int what,CallBackListener listener) {
		//		1:添加商户签名 ，Type为1的签名算法
		params = customSignRequestParams(params,1);
//		2:添加参数
		GetRequest getRequest = get(key).params(params);
		//		3:发送请求
		getRequest.execute(new FlagCallback(what,getRequest.getUrl(), false, listener));
	}
	/**
	 * Sends params exactly as given, with no common parameters and no signature.
	 */
	public static void getCustomFixedParams(String key,RequestParams params,int what ,CallBackListener listener) {
		//		添加参数
		GetRequest getRequest = get(key).params(params);
		//			发送链接并获取数据
		getRequest.execute(new FlagCallback(what,getRequest.getUrl(), false, listener));
	}
	/**
	 * Same as the signed get above, but the tag set here lets cancelTag find the call.
	 */
	public static void get(String key,RequestParams params,int what,CallBackListener listener,Object tag) {
		//		1:添加商户签名 ，Type为1的签名算法
		params = customSignRequestParams(params,1);
//		2:添加参数
		GetRequest getRequest = get(key).params(params);
		//		3:发送请求
		getRequest.tag(tag).execute(new FlagCallback(what,getRequest.getUrl(), false, listener));
	}
	public static void getCache(String key,RequestParams params,int what,CallBackListener listener) {
		//		1:添加商户签名 ，Type为1的签名算法
		params = customSignRequestParams(params,1);
//		2:添加参数
		GetRequest getRequest = get(key).params(params);
		//		3:发送请求
		getRequest.execute(new FlagCallback(what,getRequest.getUrl(), true, listener));
	}
	public static void getCache(String key,RequestParams params,int what,CallBackListener listener,Object tag) {
		//		1:添加商户签名 ，Type为1的签名算法
		params = customSignRequestParams(params,1);
//		2:添加参数
		GetRequest getRequest = get(key).params(params).tag(tag);
		//		3:发送请求
		getRequest.execute(new FlagCallback(what,getRequest.getUrl(), true, listener));
	}


	//----------------------------post-----------------------------

	/**
	 * 发送用户固定签名信息HTTP请求
	 * */
	public static void postCustomFixedParams(String url, RequestParams params,
			int what, CallBackListener listener) {
		// Unsigned like getCustomFixedParams. The callback receives getTotalUrl rather than
		// getUrl.
		PostRequest postRequest = post(url).params(params);
		postRequest.execute(new FlagCallback(what, postRequest.getTotalUrl(), false, listener));
	}
	/**
	 * 发送用户固定签名信息HTTP请求
	 * */
	public static void postCustomFixedParams(String url, RequestParams params,
			int what, CallBackListener listener, Object tag) {
		PostRequest postRequest = post(url).params(params).tag(tag);
		postRequest.execute(new FlagCallback(what, postRequest.getTotalUrl(), false, listener));
	}
	/** post请求 **/
	public static PostRequest post(String url) {
		return new PostRequest(url);
	}
	/**
	 * 发送HTTP请求
	 * @param url 请求url链接
	 * @param params post参数
	 * */
	public static void post(String url, RequestParams params, int what, CallBackListener listener) {
//		1:添加商户签名 ，Type为1的签名算法
		params = customSignRequestParams(params,1);
//		2:添加参数
		PostRequest postRequest = post(url).params(params);
//		3:发送请求
		postRequest.execute(new FlagCallback(what, postRequest.getTotalUrl(), false, listener));
	}
	/**
	 * 发送HTTP请求，可取消
	 * @param url 请求url链接
	 * @param params post参数
	 * @param tag 链接请求唯一标识
	 * */
	public static void post(String url, RequestParams params, int what, CallBackListener listener, Object tag) {
		//		1:添加商户签名 ，Type为1的签名算法
		params = customSignRequestParams(params,1);
//		2:添加参数
		PostRequest postRequest = post(url).params(params).tag(tag);
//		3:发送请求
		postRequest.execute(new FlagCallback(what, postRequest.getTotalUrl(), false, listener));
	}
	/**
	 * 发送HTTP请求，支持缓存
	 * @param url 请求url链接
	 * @param params post参数
	 * */
	public static void postCache(String url, RequestParams params, int what, CallBackListener listener) {
		//		1:添加商户签名 ，Type为1的签名算法
		params = customSignRequestParams(params,1);
//		2:添加参数
		PostRequest postRequest = post(url).params(params);
//		3:发送请求
		postRequest.execute(new FlagCallback(what, postRequest.getTotalUrl(), true, listener));
	}
	/**
	 * 发送HTTP请求，可取消，支持缓存
	 * @param url 请求url链接
	 * @param params post参数
	 * @param tag 链接请求唯一标识
	 * */
	public static void postCache(String url, RequestParams params, int what, CallBackListener listener ,Object tag) {
		//		1:添加商户签名 ，Type为1的签名算法
		params = customSignRequestParams(params,1);
//		2:添加参数
		PostRequest postRequest = post(url).params(params).tag(tag);
//		3:发送请求
		postRequest.execute(new FlagCallback(what, postRequest.getTotalUrl(), true, listener));
	}





	//---------------------------------public----------------------------------------------

	/** 下载文件 **/
	public static void download(String url,RequestParams params,final FileCallBack listener){
		// Downloads take params as given, with no common parameters and no signing.
		DownLoadRequest downRequest = new DownLoadRequest(url);
		downRequest.params(params).execute(listener);
		// Logged after execute has been called, so the logged URL reflects the attached params.
		ZLog.d("http", downRequest.getUrl());
	}
	/** 下载文件 **/
	public static void download(String url,RequestParams params,final FileCallBack listener,Object tag){
		DownLoadRequest downRequest = new DownLoadRequest(url).tag(tag);
		downRequest.params(params).execute(listener);
		ZLog.d("http", downRequest.getUrl());
	}


	/**
	 * for custom hostnameVerifier
	 */
	private class DefaultHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Delegates each check to HttpsURLConnection's process-wide default verifier.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	/**
	 * 设置域名证书验证
	 */
	public OkHttpUtils setHostnameVerifier(HostnameVerifier hostnameVerifier) {
		// Stored so that getOkHttpClient does not overwrite it with DefaultHostnameVerifier.
		this.hostnameVerifier = hostnameVerifier;
		okHttpClientBuilder.hostnameVerifier(hostnameVerifier);
		return this;
	}

	/**
	 * 为okhttp添加https证书支持
	 *
	 * @param certificates
	 */
	public OkHttpUtils setCertificates(InputStream... certificates) {
		//...内部是create instance of array.
		okHttpClientBuilder.sslSocketFactory(HttpsUtils.getSslSocketFactory(certificates,
																			null,
																			null));
		return this;
	}

	/**
	 * 为okhttp添加https证书支持
	 *
	 * @param certificates
	 */
	public OkHttpUtils setCertificates(String... certificates) {
		// Each string is written as UTF-8 into an okio Buffer and exposed as an InputStream, then
		// handed to the InputStream overload.
		InputStream[] inputStreams = new InputStream[certificates.length];
		for (int i = 0; i < certificates.length; i++) {
			Buffer buffer = new Buffer().writeUtf8(certificates[i]);
			inputStreams[i] = buffer.inputStream();
		}
		setCertificates(inputStreams);
		return this;
	}





	/**
	 * The value is in milliseconds, for example 10000 means a 10 second read timeout. It takes
	 * effect for clients built afterwards.
	 */
	public OkHttpUtils setReadTimeOut(int readTimeOut) {
		okHttpClientBuilder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
		return this;
	}

	public OkHttpUtils setWriteTimeOut(int writeTimeout) {
		okHttpClientBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
		return this;
	}

	public OkHttpUtils setConnectTimeout(int connectTimeout) {
		okHttpClientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
		return this;
	}

	public RequestParams getCommonParams() {
		return mCommonParams;
	}

	/**
	 * Merges into the static shared set, creating it on first use. The argument object itself is
	 * not stored.
	 */
	public void addCommonParams(RequestParams commonParams) {
		if(mCommonParams==null) mCommonParams=new RequestParams();
		mCommonParams.put(commonParams);
	}
//	设置appkey和appsecret
	public void setAppkeyandAppsecret(String appkey,String appsecret) {
		appKey=appkey;
		appSecret=appsecret;
	}
	
	public RequestHeaders getCommonHeader() {
		return mCommonHeader;
	}

	/**
	 * Same merge-on-first-use pattern as addCommonParams. No method shown here attaches these
	 * headers to requests.
	 */
	public void addCommonHeader(RequestHeaders commonHeader) {
		if(mCommonHeader==null) mCommonHeader=new RequestHeaders();
		mCommonHeader.put(commonHeader);
	}
	
	
	/**
	 * getOkHttpClient builds a new client each time, but OkHttp's Builder passes its own
	 * Dispatcher to every client it builds. The queued and running calls checked here are
	 * therefore those of all clients from this builder. A null tag would throw on tag.equals.
	 */
	public void cancelTag(Object tag) {
		// Queued calls are cancelled before running calls, so a call is found in one of the two
		// lists even if it starts during the scan.
		for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}
	//-----------------------------------------------------------
//	get请求时拼接网址
	public static String getUrlWithQueryString(String url, RequestParams requestParams) {
		// A null requestParams returns url unchanged.
		if (requestParams != null) {
			Map<String, String> params = requestParams.urlParamsMap;
			try {
				StringBuilder sb = new StringBuilder();
				sb.append(url);
				if (url.indexOf('&') > 0 || url.indexOf('?') > 0)
					sb.append("&");
				else sb.append("?");
				for (Map.Entry<String, String> urlParams : params.entrySet()) {
					// URLEncoder encodes values as form data, so a space becomes '+'. Keys are
					// appended as they are.
					String urlValue = URLEncoder.encode(urlParams.getValue(), "UTF-8");
					sb.append(urlParams.getKey()).append("=").append(urlValue).append("&");
				}
				// Removes the trailing separator. With an empty map this removes the '?' or '&'
				// just added and returns the original url.
				sb.deleteCharAt(sb.length() - 1);
				url = sb.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

}
