// Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk.openapi); no WeChat app on this machine.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** Sign-in with WeChat. */
public class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return 1;
		}
	}

	public static class Resp extends BaseResp {
		public String token;
		public String state;

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			token = bundle.getString(WXAPIFactory.KEY_AUTH_TOKEN);
			state = bundle.getString(WXAPIFactory.KEY_AUTH_STATE);
		}
	}
}
