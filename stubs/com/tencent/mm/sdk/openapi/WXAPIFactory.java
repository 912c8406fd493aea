// Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk.openapi); no WeChat app on this machine.
// handleIntent hands a response carried in the intent's extras (keys below; "_wxapi_command_type"
// 1 = sign-in, 2 = share) to the handler's onResp; with no WeChat app nothing is ever sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WXAPIFactory {
	public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
	public static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
	public static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";
	public static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";
	public static final String KEY_AUTH_TOKEN = "_wxapi_sendauth_resp_token";
	public static final String KEY_AUTH_STATE = "_wxapi_sendauth_resp_state";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent == null ? null : intent.getExtras();
				if (extras == null || !extras.containsKey(KEY_COMMAND_TYPE)) {
					return false;
				}
				BaseResp resp = extras.getInt(KEY_COMMAND_TYPE) == 1 ? new SendAuth.Resp() : new BaseResp();
				resp.fromBundle(extras);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
