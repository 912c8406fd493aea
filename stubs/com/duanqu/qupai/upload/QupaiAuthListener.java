// Stand-in for the Qupai SDK's licence check listener (com.duanqu.qupai.upload).
package com.duanqu.qupai.upload;

public interface QupaiAuthListener {
	void onAuthError(int code, String message);

	void onAuthComplte(int code, String message);
}
