package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音: 录成 wav 文件, 停止后进入声音编辑
 */
public class RecordAudioActivity extends Activity {
	public static final String TAG = RecordAudioActivity.class.getSimpleName();
	private static final int SAMPLE_RATE = 44100;
	private Button recordBtn;
	private TextView timeText;
	private volatile boolean recording;
	private Thread recordThread;
	private String wavPath;
	private long startTime;
	private final Handler handler = new Handler();
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			timeText.setText(RingUtils.formatMinuteSecond((int) (System.currentTimeMillis() - startTime)));
			if (recording) handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_audio_activity);
		ActivityStack.getInstance(this).addActivity(TAG, this);
		ActivityStack.getInstance(this).addClosableActivity(TAG, this);
		recordBtn = (Button) findViewById(R.id.record_audio_btn);
		timeText = (TextView) findViewById(R.id.record_audio_time);
	}

	/** 开始或停止录音 */
	public void onRecordPressed(View v) {
		if (recording) {
			stopRecord();
		} else {
			startRecord();
		}
	}

	private void startRecord() {
		final int bufSize = Math.max(4096, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		final AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
		new File(RingApi.recordPath).mkdirs();
		wavPath = RingApi.recordPath + "/" + System.currentTimeMillis() + ".wav";
		try {
			rec.startRecording();
		} catch (IllegalStateException e) {
			rec.release();
			RingUtils.showToast(this, getString(R.string.record_audio_fail));
			return;
		}
		recording = true;
		startTime = System.currentTimeMillis();
		recordBtn.setText(R.string.record_audio_stop);
		handler.post(ticker);
		recordThread = new Thread() {
			public void run() {
				try {
					RandomAccessFile out = new RandomAccessFile(wavPath, "rw");
					out.setLength(0);
					out.write(new byte[44]);
					byte[] buf = new byte[bufSize];
					while (recording) {
						int n = rec.read(buf, 0, buf.length);
						if (n > 0) out.write(buf, 0, n);
					}
					writeWavHeader(out, (int) out.length() - 44);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				rec.stop();
				rec.release();
			}
		};
		recordThread.start();
	}

	private void stopRecord() {
		recording = false;
		try {
			recordThread.join();
		} catch (InterruptedException e) {
		}
		recordBtn.setText(R.string.record_audio_start);
		Intent intent = new Intent(this, EditSoundActivity.class);
		intent.putExtras(getIntent());
		intent.putExtra("soundfilename", wavPath);
		startActivity(intent);
	}

	/** 16 位单声道 PCM 的 wav 文件头 */
	private static void writeWavHeader(RandomAccessFile f, int dataLen) throws IOException {
		f.seek(0);
		f.writeBytes("RIFF");
		f.writeInt(Integer.reverseBytes(36 + dataLen));
		f.writeBytes("WAVEfmt ");
		f.writeInt(Integer.reverseBytes(16));
		f.writeShort(Short.reverseBytes((short) 1));
		f.writeShort(Short.reverseBytes((short) 1));
		f.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		f.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
		f.writeShort(Short.reverseBytes((short) 2));
		f.writeShort(Short.reverseBytes((short) 16));
		f.writeBytes("data");
		f.writeInt(Integer.reverseBytes(dataLen));
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recording = false;
		handler.removeCallbacks(ticker);
		ActivityStack.getInstance(this).removeClosableActivity(TAG);
		ActivityStack.getInstance(this).removeActivity(TAG);
	}
}
