// Stand-in for the Qupai SDK's camera preview queue (com.duanqu.qupai.android.camera.PreviewQueue).
package com.duanqu.qupai.android.camera;

import com.duanqu.qupai.buffer.ByteArrayHolder;

public interface PreviewQueue {
	ByteArrayHolder dequeueBuffer();

	void cancelBuffer(ByteArrayHolder buffer);

	void enqueueBuffer(ByteArrayHolder buffer);

	void setBuffersGeometry(int width, int height, int format);

	void setOnBufferAvailableListener(OnBufferAvailableListener listener);

	interface OnBufferAvailableListener {
		void onBufferAvailable(PreviewQueue queue);
	}
}
