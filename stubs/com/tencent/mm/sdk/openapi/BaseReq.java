// Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk.openapi); no WeChat app on this machine.
package com.tencent.mm.sdk.openapi;

/** A request to WeChat. */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
