// Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk.openapi); no WeChat app on this machine.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
