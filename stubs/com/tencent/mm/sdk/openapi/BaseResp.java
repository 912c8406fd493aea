// Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk.openapi); no WeChat app on this machine.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** WeChat's answer to a request, read from the extras of the intent WeChat opens the app with. */
public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;
	private int type;

	public int getType() {
		return type;
	}

	public void fromBundle(Bundle bundle) {
		type = bundle.getInt(WXAPIFactory.KEY_COMMAND_TYPE);
		errCode = bundle.getInt(WXAPIFactory.KEY_ERR_CODE);
		errStr = bundle.getString(WXAPIFactory.KEY_ERR_STR);
		transaction = bundle.getString(WXAPIFactory.KEY_TRANSACTION);
	}
}
