package com.evletix.originalring.utils;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.widget.ImageView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;

/**
 * 后台播放音频铃声。startService 带 dataSource/ringId/ringType/activityName；同一地址再次启动为继续播放。
 */
public class MusicPlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String TAG = "MusicPlayerService";
	private static MediaPlayer mediaPlayer;
	private static String dataSource;
	private static String ringId;
	private static boolean prepared = false;
	private static boolean wantPlay = false;
	private static ImageView controlView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			MyApp.Official_RingPlay_ActivityName = intent.getStringExtra("activityName");
			play(intent.getStringExtra("dataSource"), intent.getStringExtra("ringId"));
		}
		return START_NOT_STICKY;
	}

	private void play(String url, String id) {
		if (url == null) {
			return;
		}
		wantPlay = true;
		if (mediaPlayer != null && url.equals(dataSource)) { // 同一铃声，继续播放
			if (prepared && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
			return;
		}
		Ring_Stop();
		wantPlay = true;
		dataSource = url;
		ringId = id;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Logger.log(TAG, "play error " + e);
			onError(mediaPlayer, 0, 0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != mediaPlayer) {
			return;
		}
		prepared = true;
		if (wantPlay) {
			mp.start();
			RingApi.getInstance(MyApp.getInstance()).recordStatEvent("ARING", "6", "", "1", ringId, "1");
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setIcon(R.mipmap.icon_audio);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		RingUtils.showToast(MyApp.getInstance(), "播放出错啦");
		Ring_Stop();
		setIcon(R.mipmap.icon_audio);
		return true;
	}

	@Override
	public void onDestroy() {
		Ring_Stop();
		super.onDestroy();
	}

	private static void setIcon(final int res) {
		final ImageView iv = controlView;
		if (iv != null) {
			MyApp.handler.post(new Runnable() {
				public void run() {
					iv.setImageResource(res);
				}
			});
		}
	}

	/** 播放/暂停时要切换图标的控件 */
	public static void SetUI(ImageView iv) {
		controlView = iv;
	}

	public static boolean isplaying() {
		return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	}

	public static void SetPause() {
		wantPlay = false;
		if (isplaying()) {
			mediaPlayer.pause();
		}
	}

	/** 只暂停正在播放的这个地址 */
	public static void SetPause(String url) {
		if (url != null && url.equals(dataSource)) {
			SetPause();
		}
	}

	public static void Ring_Stop() {
		wantPlay = false;
		prepared = false;
		dataSource = null;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
