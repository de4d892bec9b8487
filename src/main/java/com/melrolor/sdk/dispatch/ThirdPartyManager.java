/*
 * Runs QQ login, WeChat login and payment, and Alipay payment through one lazily created
 * singleton, and reports outcomes through ResultCallback. QQ and WeChat login first fetch app
 * settings through ApiClient.API.initDynamicData. They store the QQ and WeChat app ids and the
 * WeChat secret in static fields, which initQq, initWechat and the WeChat token request read
 * later. WeChat login and pay keep their callback in the single callback field until onResp, or
 * the user-info request it starts, delivers a result and clears it, so starting a second WeChat
 * operation replaces the pending callback. QQ login and Alipay hold their callbacks in closures
 * instead. Blocking network and payment calls run on new threads and post back to a main-looper
 * Handler.
 */
package com.melrolor.sdk.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.melrolor.sdk.net.ApiClient;
import com.melrolor.sdk.net.HttpClient;
import com.melrolor.sdk.util.Logger;
import com.melrolor.sdk.openapi.GZCallback;
import com.tencent.connect.a_2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.b;
import com.tencent.tauth.c;
import com.tencent.tauth.d;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyManager implements IWXAPIEventHandler, b {
	/**
	 * Created on the first getInstance call and shared by all callers, so the API handles and the
	 * pending callback below are process-wide.
	 */
	private static ThirdPartyManager instance = null;
	/**
	 * These settings stay null until loginQq or loginWechat parses the app_setting object; initQq,
	 * initWechat and requestWxUserInfo read them.
	 */
	private static String qqAppId;
	private static String wxAppId;
	private static String wxAppSecret;

	//微信相关
	private IWXAPI wxApi;
	/**
	 * Holds the result of registerApp; while it is false, initWechat and ensureWxApi create and
	 * register a new IWXAPI on each call.
	 */
	private boolean wxRegistered = false;
	//qq相关
	private c qqApi;
	/**
	 * Pending callback for WeChat login and pay only: it is set when one of them starts, cleared
	 * after its result is reported, and replaced if another starts first.
	 */
	private ResultCallback callback;

	private ThirdPartyManager(){
	}

	/**
	 * Synchronized, so two threads calling at the same moment cannot build two instances.
	 */
	public static synchronized ThirdPartyManager getInstance(){
		if (instance == null){
			instance = new ThirdPartyManager();
		}
		return instance;
	}

	/**
	 * 初始化一次微信的注册
	 * @param context
	 */
	public void initWechat(Context context){
		// Skipped once registration has succeeded; wxAppId must already be loaded, which loginQq
		// or loginWechat does.
		if (!wxRegistered || wxApi == null){
			wxApi = WXAPIFactory.createWXAPI(context, wxAppId);
			wxRegistered = wxApi.registerApp(wxAppId);
		}
	}

	public void initQq(Context context){
		// Built only once, so a later change to qqAppId does not rebuild it. If c.a throws, qqApi
		// stays null, and loginQq reports that as a failure.
		if (qqApi == null){
			try {
				qqApi = c.a(qqAppId, context);
				Logger.log("初始化QQ_APP_ID="+qqAppId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes activity results on to c.a, with this instance as the b listener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		c.a(requestCode, resultCode, data, this);
	}
	
	/**QQ登录*/
	
	public void loginQq(final Activity activity, final ResultCallback callback){
		// The app ids are fetched again on each login before the QQ handle is used; a failure from
		// that request goes straight to the caller's callback.
		ApiClient.API.initDynamicData(activity.getApplicationContext(), false, new GZCallback(){
			@Override
			public void onSuccess(int statusCode, String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					// All three settings are read before initQq, so a missing key throws
					// JSONException and QQ setup is not attempted.
					qqAppId = jsonObject.getJSONObject("app_setting").getString("qq_appid");
					wxAppId = jsonObject.getJSONObject("app_setting").getString("wx_appid");
					wxAppSecret = jsonObject.getJSONObject("app_setting").getString("wx_appsecret");
					
					initQq(activity.getApplicationContext());
					
					// qqApi can still be null here only when c.a threw inside initQq.
					if(qqApi == null){
						callback.onFailure("QQ的SDK初始化失败");
					}else{
						if (qqApi.a()) {
							qqApi.a(activity.getApplicationContext());
						}
						b uiListener = new b() {
			                @Override
			                public void a(Object response) {
			                	JSONObject jsonObject;
			                    // Any response that is not a JSONObject, or whose fields fail to
			                    // parse, ends in the generic failure below.
			                    if (response instanceof JSONObject) {
			                    	try {
			                            jsonObject = (JSONObject) response;
			                            int ret = jsonObject.getInt("ret");
			                            // ret 0 means the response holds openid, access_token and
			                            // expires_in; they are stored on qqApi before
			                            // fetchQqUserInfo builds its request from qqApi.c().
			                            if (ret == 0) {
			                            	String openId = jsonObject.getString("openid");
			                                String accessToken = jsonObject.getString("access_token");
			                                String expires = jsonObject.getString("expires_in");
			                                qqApi.a(openId);
			                                qqApi.a(accessToken, expires);
			                                fetchQqUserInfo(activity.getApplicationContext(), callback);
			                            } else if (!jsonObject.isNull("msg")) {
			                            	callback.onFailure(jsonObject.getString("msg"));
			                            }
			                            Logger.log("QQ==1111个人信息==ret="+jsonObject.optInt("ret"));
			                            // Returning here keeps a parsed response from also
			                            // reaching the generic failure below.
			                            return;
									} catch (JSONException e) {
										e.printStackTrace();
									}
			                    } 
			                    callback.onFailure("未知异常，请重试");
			                }

			                @Override
			                public void a(d e) {
			                	callback.onFailure("未知异常，请重试");
			                }

			                @Override
			                public void b() {
			                	// A null message marks cancellation, as in the other cancel paths
			                	// of this class.
			                	callback.onFailure(null);
			                }
			            };
			            // Starts the login with scope "all"; the results arrive at uiListener.
			            qqApi.a(activity, "all", uiListener);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, String data) {
				callback.onFailure(data);
			}
		});
		
	}
	
	
	/**
	 * The b methods on this instance have empty bodies; QQ login results are handled by the
	 * listeners built in loginQq and fetchQqUserInfo.
	 */
	@Override
	public void a(Object response) {
		
	}

	@Override
	public void a(d error) {
		
	}

	@Override
	public void b() {
		
	}
	
	/**
	 * 获取QQ用户信息
	 * @param context
	 */
	private void fetchQqUserInfo(Context context, final ResultCallback callback){
		// info comes from qqApi after loginQq has stored the openid and token on it.
		final com.tencent.connect.b.b info = qqApi.c();
		a_2 userInfo = new a_2(context, info);
        userInfo.a(new b() {
            @Override
            public void a(Object response) {
                JSONObject json;
                if (response instanceof JSONObject) {
                	try {
                        json = (JSONObject) response;
                        int ret = json.getInt("ret");
                        // On success the profile JSON gets info.d() and info.c() added under the
                        // openid and access_token keys, so the caller receives identity and
                        // profile in one string.
                        if (ret == 0) {
                            json.put("openid", info.d());
                            json.put("access_token", info.c());
                            callback.onSuccess(json.toString());
                        } else if (!json.isNull("msg")) {
                        	callback.onFailure(json.getString("msg"));
                        }
                        Logger.log("QQ==jj个人信息==ret="+json.optInt("ret"));
                        return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
                 }
                // Reached for responses that are not a JSONObject and for JSON parse errors.
                callback.onFailure("获取用户信息失败，请重试");
            }

            @Override
            public void a(d e) {
            	Logger.log("QQ=====jonError"+e.b);
            	// The error's b field is passed on as the failure message.
            	callback.onFailure(e.b);
            }

            @Override
            public void b() {
            	Logger.log("QQ=====jonCancel");
            	callback.onFailure(null);
            }
        });
	}
	
	/**
	 * Returns whether registration has succeeded, after at most one new attempt.
	 */
	private boolean ensureWxApi(Context context){
		if (!wxRegistered || wxApi == null){
			initWechat(context);
		}
		return wxRegistered;
	}
	/**
	 * 返回Wechat注册好的IWXAPI对象
	 * @param context
	 * @return
	 */
	public IWXAPI getWxApi(Context context){
		// Registers lazily, so callers can get an IWXAPI without calling initWechat first.
		ensureWxApi(context);
		return wxApi;
	}
	
	/**
	 * 交由ThirdPartyManager处理支付和登录的回调
	 * @param intent
	 * @return
	 */
	public boolean handleWxIntent(Context context, Intent intent){
		// Host code passes WeChat response intents here, and handleIntent dispatches them to onReq
		// or onResp on this instance.
		return getInstance().getWxApi(context).handleIntent(intent, this);
	}
	
	/**
	 * 微信登录
	 * @param callback
	 */
	public void loginWechat(final Context context, ResultCallback callback){
		//获取到callback，开始去拉起微信界面
		this.callback = callback;
		// Settings are loaded first because wxAppId must be known before ensureWxApi can register.
		ApiClient.API.initDynamicData(context, false, new GZCallback(){
			@Override
			public void onSuccess(int statusCode, String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					// A missing key throws here, before ensureWxApi runs.
					qqAppId = jsonObject.getJSONObject("app_setting").getString("qq_appid");
					wxAppId = jsonObject.getJSONObject("app_setting").getString("wx_appid");
					wxAppSecret = jsonObject.getJSONObject("app_setting").getString("wx_appsecret");
					
					ensureWxApi(context);
					
					// When the app is not installed, no request is sent and the pending callback
					// is cleared at once.
					if (!wxApi.isWXAppInstalled()){
						ThirdPartyManager.this.callback.onFailure("您没有安装微信，请选择其他方式登录");
						ThirdPartyManager.this.callback = null;
					}else{
						final SendAuth.Req req =new SendAuth.Req();
						req.openId = ThirdPartyManager.wxAppId;
						req.scope ="snsapi_userinfo";
						req.state="wechat_sdk_demo_test";
						
						// sendReq only reports whether the request went out; the login result
						// arrives later through handleWxIntent and onResp.
						boolean reqResult = wxApi.sendReq(req);
						if (!reqResult && ThirdPartyManager.this.callback != null){
							ThirdPartyManager.this.callback.onFailure("调用微信失败");
							ThirdPartyManager.this.callback = null;
						}
						Logger.log("调起微信登录=="+reqResult);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, String data) {
				// The field may already have been cleared by another WeChat result by the time the
				// settings request fails.
				if (ThirdPartyManager.this.callback != null){
					ThirdPartyManager.this.callback.onFailure(data);
				}
			}
		});
	}
	
	/**
	 * Exchanges the authorization code from onResp for a token, then fetches the user profile;
	 * both HTTP calls run on a new thread and report through handler.
	 */
	private void requestWxUserInfo(final String code){
		// Uses the main looper so the callback runs on the main thread; what 11 carries the
		// profile JSON and what 12 carries a failure message.
		Handler handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// If no callback is pending, the message is dropped.
				if (!(ThirdPartyManager.this.callback == null)) {
					switch (msg.what) {
					case 11:
						JSONObject data = (JSONObject) msg.obj;
						ThirdPartyManager.this.callback.onSuccess(data.toString());
						break;
					case 12:
						if (msg.obj == null){
							ThirdPartyManager.this.callback.onFailure(null);
							return;
						}else {
							String failureMsg = (String) msg.obj;
							ThirdPartyManager.this.callback.onFailure(failureMsg);
						}
						break;
					default:
						break;
					}
					// Cleared after delivery, so a repeated message cannot call the same callback
					// again.
					ThirdPartyManager.this.callback = null;
				}
			}
		};
		Runnable requestTask = new Runnable() {
			private void sendError(){
				Message msg;
				msg = handler.obtainMessage();
                msg.what = 12;
                msg.obj = "获取微信登录数据异常，请重试";
                handler.sendMessage(msg);
			}
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// These are the parameters of the OAuth authorization_code exchange; wxAppSecret
				// was loaded with the app settings in loginWechat.
				params.put("appid", wxAppId);
				params.put("secret", wxAppSecret);
				params.put("code", code);
				params.put("grant_type", "authorization_code");
				
				//请求通过code去获取accessToken和openId
				try {
					// The first call sends the code, app id and secret to WeChat's access-token
					// endpoint; a response without errcode counts as success.
					JSONObject json = HttpClient.getJson("https://api.weixin.qq.com/sns/oauth2/access_token", params);
					if (json != null) {
						Logger.log("微信登录token信息errcode="+json.optString("errcode"));
						if (json.isNull("errcode")) {
							//获取用户信息
							Map<String, String> secondParams = new HashMap<String, String>();
							secondParams.put("openid", json.getString("openid"));
							secondParams.put("access_token", json.getString("access_token"));
							secondParams.put("lang", "zh-CN");
							// The second call uses the openid and access_token from the first
							// response.
							JSONObject userInfo = HttpClient.getJson("https://api.weixin.qq.com/sns/userinfo", secondParams);
							if (userInfo != null){
								Logger.log("微信登录用户信息" + userInfo.toString());
								if (userInfo.isNull("errcode")){
									Message msg = handler.obtainMessage();
					                msg.what = 11;
					                msg.obj = userInfo;
					                handler.sendMessage(msg);
					                return;
								}else if(!userInfo.isNull("errmsg")){
									Message msg = handler.obtainMessage();
					                msg.what = 12;
					                msg.obj = userInfo.getString("errmsg");
					                handler.sendMessage(msg);
					                return;
								}
							}
						} else if (!json.isNull("errmsg")) {
							Message msg = handler.obtainMessage();
			                msg.what = 12;
			                msg.obj = json.getString("errmsg");
			                handler.sendMessage(msg);
			                return;
						}
					}
				} catch (JSONException e){
					e.printStackTrace();
				}
				// Reached whenever no message was posted, for example on a null response, an
				// errcode without errmsg, or a JSON parse error, so a result is always posted.
				sendError();
			}
		};
		new Thread(requestTask).start();
	}
	
	/**
	 * Does not fetch settings, so wxAppId must already be loaded; the payment result arrives later
	 * in onResp.
	 */
	public void payWechat(Context context, PayReq payReq, ResultCallback callback){
		//获取到callback，开始去拉起微信界面
		this.callback = callback;
		
		ensureWxApi(context);
		boolean reqResult = wxApi.sendReq(payReq);
		// A request that never reached WeChat fails at once and frees the callback slot.
		if (!reqResult && ThirdPartyManager.this.callback != null){
			ThirdPartyManager.this.callback.onFailure("调用微信失败");
			ThirdPartyManager.this.callback = null;
		}
		Logger.log("调起微信支付=="+reqResult);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	/**
	 * Called through handleWxIntent; with no pending callback the response is only logged.
	 */
	@Override
	public void onResp(BaseResp baseresp) {
		Logger.log("baseresp.getType = " + baseresp.getType() + "=openId=" + baseresp.openId + "=transaction=" + baseresp.transaction);
		if (this.callback == null){
			return;
		}
		// Pay responses are matched by type first, so their errCode values map to payment
		// messages.
		if (baseresp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){ //微信支付的回调
			switch (baseresp.errCode) {
			case BaseResp.ErrCode.ERR_OK: //0 成功
				callback.onSuccess("支付成功");
				break;
			case BaseResp.ErrCode.ERR_COMM: //-1
				callback.onFailure("配置错误");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL: //-2 用户取消
				callback.onFailure("已取消支付");
				break;
			default: //其它错误
				callback.onFailure("未知异常");
				break;
			}
			callback = null;
			return;
		}
		switch (baseresp.errCode) {
		case BaseResp.ErrCode.ERR_UNSUPPORT: //-5 不支持的错误
			callback.onFailure("不支持的错误");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED: //-4 拒绝
			callback.onFailure("已拒绝");
			break;
		// For a login, ERR_OK hands the code to requestWxUserInfo, which delivers and clears the
		// callback itself; share and other responses succeed at once.
		case BaseResp.ErrCode.ERR_OK: //0 表示用户同意授权
			if (baseresp instanceof SendAuth.Resp) {
				switch (((SendAuth.Resp) baseresp).errCode) {
				case BaseResp.ErrCode.ERR_USER_CANCEL: //-2,用户点击取消
					Logger.log("用户取消");
					callback.onFailure("已取消授权");
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED: //-4拒绝，用户选择了拒绝
					Logger.log("用户拒绝");
					callback.onFailure("用户拒绝授权");
					break;
				case BaseResp.ErrCode.ERR_OK: //0 同意，先通过code拿到accessToken和openId，再获取用户信息
					String code = ((SendAuth.Resp) baseresp).code;
					Logger.log("用户同意");
					requestWxUserInfo(code);
					return;//这里先不回调wxcallback和置空，由那里处理
				default:
					callback.onFailure(null);
					break;
				}
			}else if (baseresp instanceof SendMessageToWX.Resp) { //微信分享回调
				callback.onSuccess("微信分享成功");
			}else { //其它，统一返回成功
				callback.onSuccess("成功");
			}
			break;
		default: //其它错误，包括-2点击取消
			callback.onFailure(null);
			break;
		}
		// Clearing here keeps a later, unrelated response from reaching this callback.
		callback = null;
	}
	
	/**
	 * Runs the Alipay payment on a new thread and reports through the given callback rather than
	 * the callback field.
	 */
	public void payAlipay(final Activity activity, final String payInfo, final ResultCallback callback){
		Handler handler = new Handler(Looper.getMainLooper()){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 66 is the code that this method's own thread uses when it posts the payV2 result
				// map.
				if (msg.what == 66) {
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String resultInfo = result.get("result");// 同步返回需要验证的信息
                    String resultStatus = result.get("resultStatus"); //支付表返回码
                    // Only 9000 counts as success; the value reported is out_trade_no from
                    // alipay_trade_app_pay_response inside the result string.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        try {
                        	JSONObject resultJsonObj = new JSONObject(resultInfo);
							JSONObject resultResp = resultJsonObj.getJSONObject("alipay_trade_app_pay_response");
							callback.onSuccess(resultResp.getString("out_trade_no"));
							Logger.log("支付成功后的签名"+resultResp);
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure after 9000 is reported as a failure with a distinct
							// message.
							callback.onFailure("支付成功，但支付宝返回结果解析异常");
						}
                    } else if (TextUtils.equals(resultStatus, "8000")) { //支付结果还在等待确认
                        callback.onFailure("正在处理中，支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态");
                    } else if (TextUtils.equals(resultStatus, "4000")) { //订单支付失败
                        callback.onFailure("订单支付失败");
                    } else if (TextUtils.equals(resultStatus, "5000")) { //重复请求
                        callback.onFailure("重复请求");
                    } else if (TextUtils.equals(resultStatus, "6001")) { //用户中途取消
                        callback.onFailure("已取消支付");
                    } else if (TextUtils.equals(resultStatus, "6002")) { //网络连接出错
                        callback.onFailure("网络连接出错");
                    } else if (TextUtils.equals(resultStatus, "6004")) { //支付结果未知
                        callback.onFailure("支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态");
                    } else { // 其它是支付失败
                        callback.onFailure("支付出错，请重新支付");
                    }
                }
			}
		};
		
		Runnable payRun = new Runnable() {
			
			@Override
			public void run() {
				// payV2 returns its result map only when the payment flow ends, so it runs on this
				// thread and the map is posted to the main-looper handler.
				PayTask payTask = new PayTask(activity);
                Map<String,String> result = payTask.payV2(payInfo, true);
                Message msg = handler.obtainMessage();
                msg.what = 66;
                msg.obj = result;
                handler.sendMessage(msg);
			}
		};
		
		new Thread(payRun).start();
	}
}
