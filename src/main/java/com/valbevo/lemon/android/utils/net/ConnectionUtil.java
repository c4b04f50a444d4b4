/*
 * Sends API requests through one shared instance, choosing a plain or an encrypted path by the
 * request's route. Whitelisted routes go through postUrl, which adds a channel parameter and can
 * read and write a disk cache. Other routes first have the token's age checked, then go through
 * encryptPostUrl, which signs and encrypts the parameters and verifies and decrypts the reply.
 * Near expiry, requests wait in a static queue while a refresh request runs. This instance is
 * itself the refresh callback: it replays the queue on success and retries on failure, up to three
 * attempts in all.
 */
package com.valbevo.lemon.android.utils.net;

import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valbevo.lemon.android.listener.ApiRequestListener;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.mode.RefreshToken;
import com.valbevo.lemon.android.utils.ApiURLMaps;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.LocalOperationSyncRunnable;
import com.valbevo.lemon.android.utils.Md5;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.cache.ApiCache;
import com.valbevo.lemon.android.utils.cache.Cache;
import com.valbevo.lemon.android.utils.debug.DebugLog;
import com.valbevo.lemon.android.utils.encrypt.RSASignatureUtils;
import com.valbevo.lemon.android.utils.encrypt.RSAUtils;
import com.valbevo.lemon.android.utils.encrypt.SecurityUtils;
import com.valbevo.lemon.android.webservices.ApiRequest;
import com.valbevo.lemon.android.webservices.ApiResponse;
import com.valbevo.lemon.android.webservices.RefreshTokenRequest;
import com.valbevo.lemon.android.webservices.RefreshTokenResponse;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;

public class ConnectionUtil implements ApiRequestListener{
	/**
	 * While true, every non-whitelisted request is queued instead of sent, so only one refresh is
	 * in flight at a time.
	 */
	private static boolean isRefreshToken = false;
	/**
	 * Counts refresh attempts since the last success or give-up; refreshToken increments it before
	 * each send.
	 */
	private static int refreshCount = 0;
	private static ConnectionUtil connectionUtil = null;
	/**
	 * Set on the refresh request so the shared onSuccess and onFailure can tell it apart from
	 * other requests that use this instance as listener.
	 */
	public final static String kRefreshTokenRequestTag = "kRefreshTokenRequestTag";
	/**
	 * Requests held back during a refresh, each with its listener, parameters and cache flag;
	 * created together with the singleton.
	 */
	private static List<RefreshToken> refreshTokens;
	private static int MAXREFRESHCOUNT = 3;
	
	private ConnectionUtil(){
		
	}
	
	/**
	 * The queue is created only with the first instance, so it exists whenever an instance method
	 * can run.
	 */
	public static synchronized ConnectionUtil getInstance() {
		if(null == connectionUtil){
			connectionUtil = new ConnectionUtil();
			refreshTokens = new ArrayList<RefreshToken>();
		}
		return connectionUtil;
	}
	

	@Override
	public void onSuccess(ApiResponse result, ApiRequest request,
			String content) {
		// Only refresh replies are handled here; any other request given this instance as listener
		// is ignored.
		if (StringUtils.isEqual(request.getRequestTag(),
				kRefreshTokenRequestTag)) {
			DebugLog.d("jpush", "token刷新成功");
			Member member = ((RefreshTokenResponse) result).getResult();
			refreshMember(member);
			isRefreshToken = false;
			refreshCount = 0;
			// Each queued request goes back through requestUrl after 500 ms, so the whitelist and
			// expiry checks run again with the new token; the list is cleared right away because
			// each runnable keeps its own token object.
			for(final RefreshToken token:refreshTokens){
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						requestUrl(token.getApiRequest(), token.getApiRequestListener(), token.getTreeMap(),token.isCacheEnabled());
					}
				}, 500);
			}
			refreshTokens.clear();
		}
	}

	@Override
	public void onFailure(ApiResponse result, ApiRequest request, String error) {
		if (StringUtils.isEqual(request.getRequestTag(),
				kRefreshTokenRequestTag)) {
			// With the increment in refreshToken, the first send sets the count to 1, so failures
			// at 1 and 2 retry and a failure at 3 gives up: three attempts in all, after which
			// queued requests are dropped and code 40100 goes to entryController.
			if(refreshCount>=MAXREFRESHCOUNT){
				isRefreshToken = false;
				refreshCount = 0;
				refreshTokens.clear();
				IntentUtils.entryController(Const.CODE_40100, null == result?"":result.getMessage());
			}else{
				refreshToken();
			}
			DebugLog.d("jpush", "token刷新失败");
		}
	}
	
	/**
	 * Only the token, both keys and the lifetime are copied into the cached member, so its other
	 * fields stay as they were; the current time in seconds is stored as the moment the token was
	 * issued.
	 */
	public void refreshMember(Member member) {
		if(null!=member){
			Member cacheMember = MemoryCache.getInstance().getCurrentMember();
			cacheMember.setAccess_token(member.getAccess_token());
			cacheMember.setLemon_public_key(member.getLemon_public_key());
			cacheMember.setUser_private_key(member.getUser_private_key());
			cacheMember.setExpires_in(member.getExpires_in());
			cacheMember.setCurrent_time((int) (System.currentTimeMillis()/1000));
			
			MemoryCache.getInstance().setCurrentMember(cacheMember);
		}
	}

	/**
	 * True means the token is still usable. Example: saved at 1000 with a lifetime of 7200; at
	 * 5000, 5000 - 1000 + 1800 = 5800 < 7200 is true; at 6500 the sum is 7300 and a refresh is
	 * needed.
	 */
	public boolean checkExpiresTime() {
		// 当前时间 - 保存时间 + 1800秒余量 < 过期时间
		int currentTime = (int)(System.currentTimeMillis()/1000);
		int oldCurrentTime = MemoryCache.getInstance().getCurrentTime();
		int expiresTime = MemoryCache.getInstance().getExpiresTime(); // 秒 为单位
		return (currentTime - oldCurrentTime + 1800) < expiresTime;
	}

	public void requestUrl(ApiRequest apiRequest, ApiRequestListener callback,
			Map<String, Object> params) {
		// A null map or one that is already a TreeMap passes through unchanged; any other map is
		// copied into a TreeMap so the keys are sorted. Caching is off on this path.
		requestUrl(apiRequest, callback, params == null || params instanceof TreeMap ? (TreeMap) params : new TreeMap<String, Object>(params), false);
	}


	public void requestUrl(ApiRequest apiRequest, ApiRequestListener callback,
			TreeMap treeMap,boolean cacheEnabled) {
		// The route comes from the request's class name with each "Request" replaced by
		// "Response", so a class FooRequest maps to FooResponse, which is also the class the reply
		// is parsed into.
		String reqClassName = apiRequest.getClass().getSimpleName();
		String respName = reqClassName.replaceAll("Request", "Response");
		String url = ApiURLMaps.getURLPath(respName);
		List<String> whiteList = Arrays.asList(Const.whiteRouteList);
		// Whitelisted routes skip the token check and the refresh queue, and they are sent
		// unencrypted.
		if(whiteList.contains(url)){
			postUrl(respName, ApiURLMaps.getRelativeURLPath(respName), apiRequest, callback,
					treeMap,cacheEnabled);
		}else{
			if (isRefreshToken) {
				DebugLog.d("jpush", "isRefreshToken");
				refreshTokens.add(new RefreshToken(apiRequest, callback, treeMap,cacheEnabled));
			} else {
				// The request that finds the token expired is queued before the refresh starts, so
				// it is replayed with the others on success.
				if (!checkExpiresTime()) {
					refreshTokens.add(new RefreshToken(apiRequest, callback, treeMap,cacheEnabled));
					refreshToken();
				} else {
					encryptPostUrl(respName, ApiURLMaps.getRelativeURLPath(respName), apiRequest,
							callback, treeMap,cacheEnabled);
				}
			}
		}
	}

	/**
	 * The refresh goes straight to encryptPostUrl with this instance as callback, so it is never
	 * queued behind itself; it is signed with the keys and token held before the refresh.
	 */
	private void refreshToken() {
		refreshCount += 1;
		isRefreshToken = true;
		RefreshTokenRequest req = new RefreshTokenRequest();
		TreeMap params = new TreeMap<String, Object>();
		params.put("refreshToken", SharedPreferencesUtils.getRefreshToken());
		req.setRequestTag(kRefreshTokenRequestTag);

		String respName = req.getClass().getSimpleName()
				.replaceAll("Request", "Response");
		encryptPostUrl(respName, ApiURLMaps.getRelativeURLPath(respName), req,
				this, params,false);
	}
	
	
	public void postUrl(final String respName, final String url,
			final ApiRequest request, final ApiRequestListener callback,
			Map<String, Object> params,final boolean cacheEnabled) {
		if (null == params) {
			params = new TreeMap<String, Object>();
		}
		// Added before the cache key is built, so the channel is part of the key; parameters added
		// later by setParameter are not.
		params.put("channel", GlobalUtils.getChanelId());
		
		// A TreeMap's toString lists entries in key order, so equal parameters always give the
		// same cache key.
		final String cacheUrl = params.toString();
		DebugLog.d("url", url + "?" + cacheUrl);
		LocalOperationSyncRunnable runnable = null;
		if(cacheEnabled){
			// Builds a runnable from any cached response for this key; it is cancelled below once
			// a fresh successful reply arrives.
			runnable = executeLocalOperationSync(cacheUrl, request, callback);
		}
		if (!GlobalUtils.isNetworkAvailable()) {
			// Without a network the failure is delivered 100 ms later through a Handler on the
			// calling thread, so the caller never gets its callback before this method returns.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					callback.onFailure(null, request, "暂无网络连接，请检查您的网络设置");
				}
			}, 100);
		} else {
			GlobalUtils.setParameter(params);
			RequestParams requestParams = new RequestParams();
			Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator(); 
			while (iter.hasNext()) { 
			    Map.Entry<String, Object> entry = iter.next(); 
			    // Stream values use the stream overload so they are sent as file parts; all other
			    // values go through the generic put.
			    if (entry.getValue() instanceof InputStream) {
			        requestParams.put(entry.getKey(), (InputStream) entry.getValue());
			    } else {
			        requestParams.put(entry.getKey(), entry.getValue());
			    }
			}
			final LocalOperationSyncRunnable run = runnable;
			HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String packageName = request.getClass().getPackage()
							.getName();
					String dataRespClassName = packageName + "."
							+ respName;
					ApiResponse result = null;
					try {
						// The response class is loaded by name from the request's package; a
						// missing class or bad JSON is logged and leaves the result null, which is
						// then reported as a failure.
						Class<ApiResponse> forName = ( Class<ApiResponse>) Class
								.forName(dataRespClassName);
						Gson gson = new Gson();
						String jsonData = new String(responseBody);
						DebugLog.d("url", jsonData);
						result = gson.fromJson(jsonData, forName);
						if (cacheEnabled) {
							// The raw body is stored under the same key that
							// executeLocalOperationSync reads, and only after it has parsed.
							ApiCache.getInstance().putOnDisk(GlobalUtils.getCacheDirectory() + request.getObjectKey() + cacheUrl,new String(responseBody));
						}
					} catch (Exception e) {
						Log.e("error", e.getMessage());
					}
					// Status 1 is the only success code; the callback gets the parsed object and
					// the raw body text.
					if (null != result && result.getStatus() == 1) {
						if(null != run){
							run.cancel();
						}
						callback.onSuccess(result, request, new String(
								responseBody));
					} else {
						callback.onFailure(result, request,
								(null == result) ?"服务器在偷懒，请重试":result.getMessage());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					callback.onFailure(null, request,
							"服务器太累了，请重试");
				}
			});
			
		}

	}

	public void encryptPostUrl(final String respName, final String url,
			final ApiRequest request, final ApiRequestListener callback,
			Map<String, Object> params,final boolean cacheEnabled) {
		if (null == params) {
			params = new TreeMap<String, Object>();
		}
		DebugLog.d("url", url);

		GlobalUtils.setParameter(params);
		// The signature covers the parameters as a sorted flat string, so it does not depend on
		// the order in which keys were added.
		Map<String, Object> resultMap = GlobalUtils.sortMapByKey(params);
		final String paramValue = GlobalUtils.loopTreeMap(resultMap);

		PrivateKey privateKey;
		try {
			privateKey = RSAUtils.loadPrivateKey(GlobalUtils
					.stringToInputStream(MemoryCache.getInstance()
							.getUserPrivateKey()));

			PublicKey publicKey = RSAUtils
					.loadPublicKey(GlobalUtils.stringToInputStream(MemoryCache
							.getInstance().getLemonPublicKey()));
		
			String sign = new String(
					RSASignatureUtils.sign(paramValue, privateKey));
		
			// The signature is added after signing, so it is part of the encrypted JSON but not of
			// the signed string.
			params.put("sign", sign);
			String json = GlobalUtils.mapToJson(params);
			// A fresh 16-character key per request encrypts the JSON, and that key travels
			// RSA-encrypted with the server's public key and Base64-encoded.
			String merchantAesKey = GlobalUtils.getRandomString(16);
			String aesData = SecurityUtils.encrypt(merchantAesKey, json);
			byte[] encryptkeyByte = RSAUtils.encryptData(
					merchantAesKey.getBytes(), publicKey);
			String encryptkey = new String(Base64.encode(encryptkeyByte,
					Base64.DEFAULT));
			final PrivateKey finalPrivateKey = privateKey;
			final PublicKey finalPublicKey = publicKey;
			
			RequestParams requestParams = new RequestParams();
			requestParams.put("data", aesData);
			requestParams.put("encryptkey", encryptkey);
			// The member id is sent only as an MD5 hash, next to the token in clear.
			requestParams.put("app_id",Md5.encode(String.valueOf(MemoryCache.getInstance().getCurrentMemeberId())));
			requestParams.put("access_token", MemoryCache.getInstance().getAccessToken());
			// Only the refresh request carries the platform field.
			if(request instanceof RefreshTokenRequest){
				requestParams.put("platform", 1);
			}
			
			HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					
					String packageName = request.getClass().getPackage()
							.getName();
					String dataRespClassName = packageName + "." + respName;
					

					Class<ApiResponse> forName;
					Gson gson;
					String jsonData;
					ApiResponse result = null;
					try {
						forName = ( Class<ApiResponse>) Class
								.forName(dataRespClassName);
						gson = new Gson();
						jsonData = new String(responseBody);
						result = gson.fromJson(jsonData, forName);
					} catch (Exception e) {
						e.printStackTrace();
						callback.onFailure(result, request,
								(null == result) ?"json解析失败":result.getMessage());
						return;
					}

					// Only a successful reply that carries an encrypted key is decrypted; any
					// other reply falls to the status handling below.
					if (null != result && result.getStatus() == 1
							&& null != result.getEncryptkey()) {
						
						// The reply's key was encrypted for this user, so it is decrypted with the
						// user's private key; a null result ends with a failure.
						byte[] encryptkeyByte = RSAUtils.decryptData(
								Base64.decode(result.getEncryptkey().getBytes(),
										Base64.DEFAULT), finalPrivateKey);
						if(null == encryptkeyByte){
							callback.onFailure(result, request, "私钥解密失败");
							return;
							
						}
						String aesKey = new String(encryptkeyByte);
						String decryptedJson = SecurityUtils.decrypt(aesKey,
								result.getData());
						if(null == decryptedJson){
							callback.onFailure(result, request, "AES解密失败");
							return;
						}
						TreeMap<String, Object> params = gson.fromJson(decryptedJson,
								new TypeToken<TreeMap<String, Object>>() {}
								.getType());
						
						// The server's signature sits inside the decrypted payload, next to the
						// data.
						String sign = (String) params.get("sign");
						String signData = null;
						
						// A refresh reply is signed over the new access token it carries, while
						// the cached token is still the old one, so the token is read from the
						// decrypted reply.
						if (result instanceof RefreshTokenResponse) {
							result = gson.fromJson(decryptedJson, forName);
							Member member = ((RefreshTokenResponse) result).getResult();
							signData = aesKey + "_"
									+ member.getAccess_token()
									+ "_"
									+ MemoryCache.getInstance().getCurrentMemeberId();
						} else {
							signData = aesKey + "_"
									+ MemoryCache.getInstance().getAccessToken()
									+ "_"
									+ MemoryCache.getInstance().getCurrentMemeberId();
						}
						// The check uses the server's public key; on success the decrypted JSON is
						// parsed again as the response class, but the callback still receives the
						// raw encrypted body as its content string.
						boolean isCheck = RSASignatureUtils.doCheck(signData, sign,
								finalPublicKey);
						if (isCheck) {
							result = gson.fromJson(decryptedJson, forName);
							if (null != result && result.getStatus() == 1) {
								callback.onSuccess(result, request, new String(
										responseBody));

							} else {
								callback.onFailure(result, request,
										(null == result) ?"服务器在偷懒，请重试":result.getMessage());								
							}
						} else {
							callback.onFailure(result, request, "验证签名失败");
						}
					} else {
						// A null result counts as status 0. For 40100 and 40200 only
						// entryController reacts, and the callback is not called; a refresh so
						// answered ends the refresh and drops the queued requests.
						int status = null == result ? 0:result.getStatus();
						IntentUtils.entryController(status, null == result ? "" : result.getMessage());
						if(status != Const.CODE_40100 && status != Const.CODE_40200){
							callback.onFailure(result, request,
									(null == result) ?"服务器在偷懒，请重试":result.getMessage());
						} else if (request instanceof RefreshTokenRequest) {
							isRefreshToken = false;
							refreshCount = 0;
							refreshTokens.clear();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					callback.onFailure(null, request,
							"服务器太累了，请重试");
				}
			});
		} catch (Exception e1) {
			// Key loading, signing or encryption failed. A toast is shown, and the callback gets
			// the failure a moment later, as without a network.
			e1.printStackTrace();
			CustormToast.showToast("签名失败");
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					callback.onFailure(null, request, "签名失败");
				}
			});
		}
	}
	
	/**
	 * Load cached response body (if any) providing direct return if
	 * available.
	 */
	private LocalOperationSyncRunnable executeLocalOperationSync(String cacheUrl, ApiRequest request, ApiRequestListener callBack) {
		LocalOperationSyncRunnable localOperationRunnable = null;

		// The key is cache directory plus the request's object key plus the sorted parameter
		// string, the same one postUrl writes.
		Cache.Result<String> result = ApiCache.getInstance().getFromDisk(
				GlobalUtils.getCacheDirectory()+request.getObjectKey()+cacheUrl);
		ApiResponse apiResponse = null;
		String stringResult = result.getData();
		// Returns null when nothing is cached or the cached text does not parse, and then postUrl
		// has nothing to cancel.
		if (!StringUtils.isEmptyString(stringResult)) {
			apiResponse = parseInputStream(IOUtils.toInputStream(stringResult), request);
			if (apiResponse != null) {
				localOperationRunnable = new LocalOperationSyncRunnable(
						request, apiResponse, callBack);
			}
		}
		return localOperationRunnable;
	}
	
	/**
	 * The response class is found the same way as in requestUrl; any read or parse error returns
	 * null instead of throwing.
	 */
	private ApiResponse parseInputStream(InputStream inputStream,
			ApiRequest request) {
		ApiResponse result = null;
		String reqClassName = request.getClass().getSimpleName();
		String packageName = request.getClass().getPackage().getName();
		String respName = reqClassName.replaceAll("Request", "Response");
		String dataRespClassName = packageName + "." + respName;
		String strRes = null;
		try {
			strRes = IOUtils.toString(inputStream);
			Class<ApiResponse> forName = ( Class<ApiResponse>) Class
					.forName(dataRespClassName);
			Gson gson = new Gson();
			result = gson.fromJson(strRes, forName);
		} catch (Exception e) {
			return result;
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			IOUtils.closeQuietly(inputStream);
		}
		return result;
	}

}
