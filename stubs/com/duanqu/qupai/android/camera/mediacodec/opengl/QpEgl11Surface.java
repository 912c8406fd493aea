// Stand-in for the Qupai SDK's EGL surface over the encoder's input Surface
// (com.duanqu.qupai.android.camera.mediacodec.opengl.QpEgl11Surface). Flags: 4 recording, 8 end of
// stream. A phone's encoder takes each frame drawn on its Surface; this host has no EGL and its
// Surface feeds nothing, so a drawn frame goes into the input buffers of the encoder that renders
// to this surface (the callback's MediaCodec), as a key frame at its time.
package com.duanqu.qupai.android.camera.mediacodec.opengl;

import android.media.MediaCodec;
import android.view.Surface;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

public class QpEgl11Surface {
	private volatile int flags;
	private Callback callback;
	private MediaCodec encoder;
	private boolean rendering;

	public QpEgl11Surface(Surface surface, int width, int height) {
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
		for (Field f : callback.getClass().getDeclaredFields()) {
			if (f.getType() == MediaCodec.class) {
				try {
					f.setAccessible(true);
					encoder = (MediaCodec) f.get(callback);
				} catch (IllegalAccessException e) {
				}
			}
		}
	}

	public synchronized void addFlag(int flag) {
		flags |= flag;
	}

	public synchronized void removeFlag(int flag) {
		flags &= ~flag;
	}

	public int getFlag() {
		return flags;
	}

	/** Draws one NV21 frame of the surface's size, taken at ptsUs. */
	public synchronized void render(byte[] frame, long ptsUs) {
		if ((flags & 4) == 0 || callback == null) return;
		if (!rendering) {
			rendering = true;
			callback.onSurfaceStartRendering();
		}
		boolean eos = (flags & 8) != 0;
		int index = encoder.dequeueInputBuffer(10000);
		if (index >= 0) {
			ByteBuffer in = encoder.getInputBuffers()[index];
			in.clear();
			in.put(frame, 0, Math.min(frame.length, in.remaining()));
			encoder.queueInputBuffer(index, 0, in.position(), ptsUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);
		}
		callback.onSurfaceRendered();
		if (eos && (flags & 8) == 0) {
			flags &= ~4;
			rendering = false;
		}
	}

	public interface Callback {
		void onSurfaceStartRendering();

		void onSurfaceRendered();
	}
}
