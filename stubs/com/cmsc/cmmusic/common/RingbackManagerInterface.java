// Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): billing answers unpaid, queries find nothing.
// With no China Mobile network there is no order: every operation reports a null result, which
// the callers take as not bought / not given.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.Result;

public class RingbackManagerInterface {
	public static void buyRingBack(Context context, String musicId, CMMusicCallback<Result> callback) {
		callback.operationResult(null);
	}

	public static void giveRingbackByCustom(Context context, String phone, String musicId,
			CMMusicCallback<Result> callback) {
		callback.operationResult(null);
	}

	public static Result getCrbtAskFor(Context context, String phone, String musicId, String msg) {
		return null;
	}
}
