// Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): billing answers unpaid, queries find nothing.
package com.cmsc.cmmusic.common.data;

/** The outcome of a billing operation. */
public class Result {
	private String resCode;
	private String resMsg;

	@Override
	public String toString() {
		return "Result [resCode=" + resCode + ", resMsg=" + resMsg + "]";
	}
}
