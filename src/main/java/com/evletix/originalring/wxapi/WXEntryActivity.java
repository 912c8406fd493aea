/*
 * Receives WeChat's callbacks for the requests that ShareHelper sends and turns them into app
 * actions. handleIntent passes each intent that WeChat delivers here to onReq or onResp, and the
 * activity finishes after either one. onResp reads ShareHelper.shareMode to tell whether a share
 * or a login finished. It then reports a share gift or exchanges the login token on a background
 * thread, notifies the static callback, shows a toast and records a stat event. Other screens
 * register a handler, an EndLogin and a Callback through static setters, and these stay set until
 * they are replaced.
 */
package com.evletix.originalring.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evletix.originalring.R;
import com.evletix.originalring.activity.MineActivity;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.utils.AppConstants;
import com.evletix.originalring.utils.HttpUtil;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static final String APP_ID = AppConstants.WX_APP_ID;
	public static final String APP_SECRET = AppConstants.WX_APP_SECRET;

	/**
	 * Static, so they outlive each short-lived instance of this activity; each one is optional and
	 * is checked for null before use.
	 */
	private static Handler mineHandler;
	private static EndLogin endLogin;
	private static Callback callback;
	
	/**
	 * When this is 1, the next successful share reports gift type "6" and resets it to 0; any
	 * other value reports type "2" with the ring's type and id.
	 */
	public static int ShareType = 0;
	
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("XRF", "微信响应页面");
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest delivery when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e("XRF", "BaseReq:" + req.getType());
		switch (req.getType()) {
		case 3:
			Logger.log("XRF", "ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
			break;
		case 4:
			Logger.log("XRF", "ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
			break;
		default:
			break;
		}
		// Requests from WeChat of types 3 and 4 are only logged, and the activity closes in every
		// case.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("XRF", "BaseResp:" + resp.errCode);
		String result = "";

		switch (resp.errCode) {
		
		case BaseResp.ErrCode.ERR_OK:
			// Gift reporting runs on a plain thread and catches every exception, so the toast
			// below does not wait for it or depend on its outcome.
			if (ShareHelper.shareMode == 1) {
				if (ShareType == 1) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try{
								RingApi.sendUserGift(MyApp.getAppContext(), "6", "", "");
							}catch(Exception e){}
						}
					}).start();
					ShareType = 0;
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try{
								RingApi.sendUserGift(MyApp.getAppContext(), "2",ShareHelper.ringType,ShareHelper.ringId);
							}catch(Exception e){}
						}
					}).start();
				}
				result = "分享成功";
			} else if (ShareHelper.shareMode == 2) {
				RingUtils.dismissWaitDialog();
				// The response is treated as a SendAuth.Resp because shareMode 2 is set only by
				// sendLoginRequest; the token is exchanged for a Person over the network, off the
				// main thread.
				final String token = ((SendAuth.Resp) resp).token;
				Logger.log("XRF", "WXLOGIN token:" + token);
				new Thread(new Runnable() {
					@Override
					public void run() {
						Person person = HttpUtil.loginWithWxCode(token);
						if (person != null) {
							try {
								boolean result = RingApi.weChatLogin(MyApp.getAppContext(), person);
								if (result) {
									RingUtils.showToast(MyApp.getAppContext(), MyApp.getAppContext()
											.getResources().getString(R.string.login_succ));
									if (mineHandler != null) {
										mineHandler.sendEmptyMessage(MineActivity.UPDATE_UI);
									}
								} else {
									RingUtils.showToast(MyApp.getAppContext(), MyApp.getAppContext()
											.getResources().getString(R.string.login_fail));
								}
							} catch (Exception e) {
							}
						}
						// Runs whether or not the exchange returned a person, so the waiting
						// screen is released in both cases.
						if (endLogin != null)
							endLogin.exit();
					}
				}).start();
				
				
				result = "授权成功";
				
				
			} else {
				result = "未知类型";
			}
			break;
			
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (ShareHelper.shareMode == 1) {
				result = "取消分享";
			} else if (ShareHelper.shareMode == 2) {
				result = "取消登录";
			} else {
				result = "未知类型";
			}
			break;
			
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "认证失败";
			break;
			
		default:
			if (ShareHelper.shareMode == 1) {
				result = "分享失败";
			} else if (ShareHelper.shareMode == 2) {
				result = "登录失败";
			} else {
				result = "未知类型";
			}
			break;
		}
		
		// Notified with the raw error code for every outcome, whether a share or a login.
		if (callback != null){
			callback.onShareResult(resp.errCode);
		}
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		// The stat event includes ShareHelper.ringId, which still holds the last ring shared if
		// the current action did not set it.
		RingApi.getInstance(MyApp.getInstance()).recordStatEvent("ARING", "6", "", resp.errCode+"",ShareHelper.ringId, "5");
		finish();
	}

	public static void setMineHandler(Handler handler) {
		mineHandler = handler;
	}

	public static void setEndLogin(EndLogin end) {
		endLogin = end;
	}
	
	public static void setCallback(Callback cb) {
		callback = cb;
	}

	public interface EndLogin {
		void exit();
	}
	
	public interface Callback {
		void onShareResult(int errCode);
	}
	
}
