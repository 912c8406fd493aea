// Stand-in for the Qupai SDK's video writer (com.duanqu.qupai.recorder.VideoWriter): draws each
// recorded camera frame onto the encoder's input surface, then gives the buffer back.
package com.duanqu.qupai.recorder;

import com.duanqu.qupai.android.camera.mediacodec.opengl.QpEgl11Surface;
import com.duanqu.qupai.buffer.PooledSample;

public class VideoWriter {
	private final QpEgl11Surface surface;

	public VideoWriter(QpEgl11Surface surface) {
		this.surface = surface;
	}

	public void write(PooledSample sample, long ptsUs) {
		surface.render(sample.getByteArray(), ptsUs);
		sample.release();
	}
}
