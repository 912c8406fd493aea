package com.evletix.originalring.model;

/**
 * 我的回应: 回应的铃声和对应的求铃
 */
public class RingResponse {
	private RingItem responseRing;
	private RingItem requestRing;

	public RingItem getResponseRing() { return responseRing; }
	public void setResponseRing(RingItem responseRing) { this.responseRing = responseRing; }
	public RingItem getRequestRing() { return requestRing; }
	public void setRequestRing(RingItem requestRing) { this.requestRing = requestRing; }
}
