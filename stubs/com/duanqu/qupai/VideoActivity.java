// Stand-in for the Qupai SDK's recorder screen (com.duanqu.qupai.VideoActivity). It first shows
// the licence check's result; while the check refuses, that is all it does and it returns nothing.
// Behind the check it records: the camera's NV21 preview frames go through PreviewSource (the
// pre-record frame also gives the thumbnail) to MediaCodecRecorder's encoder, which keeps the time
// limit, and into the output file; the result carries the file and its length (read by
// com.duanqu.qupai.editor.a).
package com.duanqu.qupai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.android.camera.PreviewQueue;
import com.duanqu.qupai.auth.AuthResultPresenter;
import com.duanqu.qupai.buffer.ByteArrayHolder;
import com.duanqu.qupai.editor.a;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.recorder.EditorCreateInfo;
import com.duanqu.qupai.recorder.PacketWriter;
import com.duanqu.qupai.recorder.VideoWriter;
import com.duanqu.qupai.recording.MediaCodecRecorder;
import com.duanqu.qupai.recording.PreviewSource;
import com.duanqu.qupai.utils.GlobalSettings;
import com.duanqu.qupai.utils.ProgressIndicator;
import com.evletix.originalring.R;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.concurrent.CountDownLatch;

public class VideoActivity extends Activity implements Camera.PreviewCallback,
		PreviewQueue.OnBufferAvailableListener, ProgressIndicator.ProgressListener, View.OnClickListener {
	private static final int AUTH_OK = 200;
	private static final int FRAME_RATE = 30;
	private final IdentityHashMap<byte[], ByteArrayHolder> atCamera = new IdentityHashMap<byte[], ByteArrayHolder>();
	private EditorCreateInfo info;
	private VideoSessionCreateInfo session;
	private Camera camera;
	private HandlerThread previewThread;
	private PreviewSource source;
	private MediaCodecRecorder recorder;
	private PacketWriter writer;
	private Button recordButton;
	private TextView timeText;
	private boolean recording, stopping;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		setContentView(root);
		new AuthResultPresenter(root).showAuthResult(this);
		if (new GlobalSettings(this).getIntGlobalItem("qupai.minisdk.auth.error.code", -1) != AUTH_OK) {
			return;
		}
		timeText = new TextView(this);
		recordButton = new Button(this);
		recordButton.setText(R.string.qupai_record_start);
		recordButton.setOnClickListener(this);
		root.addView(timeText);
		root.addView(recordButton);
		info = (EditorCreateInfo) getIntent().getSerializableExtra(EditorCreateInfo.EXTRA);
		session = info.get_SessionCreateInfo();
		final int w = session.videoWidth, h = session.videoHeight;
		camera = Camera.open(cameraId(session.cameraFacing));
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(w, h);
		p.setPreviewFormat(ImageFormat.NV21);
		if (session.flashLightOn && p.getSupportedFlashModes() != null
				&& p.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		}
		camera.setParameters(p);
		source = new PreviewSource(w, h, new RectF(0, 0, w, h), new Matrix(), 3);
		previewThread = new HandlerThread("qupai-preview");
		previewThread.start();
		final CountDownLatch ready = new CountDownLatch(1);
		new Handler(previewThread.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				source.setBuffersGeometry(w, h, ImageFormat.NV21);
				ready.countDown();
			}
		});
		try {
			ready.await();
		} catch (InterruptedException e) {
		}
		source.setOnBufferAvailableListener(this);
		recorder = new MediaCodecRecorder(w, h, 1, FRAME_RATE, 10);
		source.setVideoWriter(new VideoWriter(recorder.getInputSurface()));
		camera.setPreviewCallbackWithBuffer(this);
		giveBuffersToCamera();
		try {
			camera.setPreviewTexture(new SurfaceTexture(0));
		} catch (IOException e) {
		}
		camera.startPreview();
	}

	private static int cameraId(int facing) {
		Camera.CameraInfo ci = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, ci);
			if (ci.facing == facing) return i;
		}
		return 0;
	}

	private synchronized void giveBuffersToCamera() {
		ByteArrayHolder b;
		while (camera != null && (b = source.dequeueBuffer()) != null) {
			atCamera.put(b.getByteArray(), b);
			camera.addCallbackBuffer(b.getByteArray());
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		ByteArrayHolder b;
		synchronized (this) {
			b = atCamera.remove(data);
		}
		if (b != null) source.enqueueBuffer(b);
		giveBuffersToCamera();
	}

	@Override
	public void onBufferAvailable(PreviewQueue queue) {
		giveBuffersToCamera();
	}

	@Override
	public void onClick(View v) {
		if (!recording) {
			if (!source.isReady()) return;
			try {
				writer = new PacketWriter(info.getOutputVideoPath());
			} catch (IOException e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
				return;
			}
			source.takePicture(info.getOutputThumbnailPath());
			recorder.setDurationLimit((long) (session.durationLimit * 1000));
			recorder.setProgressListener(this);
			recorder.start(writer);
			source.start();
			recording = true;
			recordButton.setText(R.string.qupai_record_stop);
		} else if (recorder.getDuration() < session.durationMin * 1000) {
			Toast.makeText(this, getString(R.string.qupai_record_too_short, session.durationMin), Toast.LENGTH_SHORT).show();
		} else {
			stopRecording();
		}
	}

	/** Ends the file once the encoder has its last frame, then hands the file back. */
	private void stopRecording() {
		if (stopping) return;
		stopping = true;
		recordButton.setEnabled(false);
		new Thread() {
			public void run() {
				recorder.stop();
				source.stop();
				recorder.release();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (writer.getResult() == 0) {
							setResult(RESULT_OK, new Intent().putExtra(a.EXTRA_PATH, info.getOutputVideoPath())
									.putExtra(a.EXTRA_DURATION, recorder.getDuration()));
						}
						finish();
					}
				});
			}
		}.start();
	}

	@Override
	public void onProgress(final long ms) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				timeText.setText(ms / 1000f + "s");
			}
		});
	}

	@Override
	public void onLimitReached() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stopRecording();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera != null) {
			synchronized (this) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			previewThread.quit();
		}
	}
}
