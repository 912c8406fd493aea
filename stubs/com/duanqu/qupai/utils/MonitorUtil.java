// Stand-in for the Qupai SDK's monitor helper (com.duanqu.qupai.utils.MonitorUtil): waits on an
// object's monitor; the caller holds it and loops on its condition.
package com.duanqu.qupai.utils;

public class MonitorUtil {
	public static void wait(Object o) {
		try {
			o.wait();
		} catch (InterruptedException e) {
		}
	}
}
