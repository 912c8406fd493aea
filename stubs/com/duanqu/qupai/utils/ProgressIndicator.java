// Stand-in for the Qupai SDK's recording progress interface (com.duanqu.qupai.utils.ProgressIndicator).
package com.duanqu.qupai.utils;

public interface ProgressIndicator {
	void setDurationLimit(long durationLimit);

	long getDuration();

	void setProgressListener(ProgressListener listener);

	interface ProgressListener {
		void onProgress(long ms);

		void onLimitReached();
	}
}
