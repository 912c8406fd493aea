package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.video.RangeSeekBar;
import com.zm.ffmpeg.FFmpegSperate;

import java.io.File;

/**
 * 声音编辑: 试听, 用范围条截取一段, 截成 mp3 后去发布(房间的声音则交回创建房间界面)
 */
public class EditSoundActivity extends Activity {
	public static final String TAG = EditSoundActivity.class.getSimpleName();
	private String soundPath;
	private MediaPlayer player;
	private int minValue, maxValue;
	private ImageButton playBtn;
	private TextView beginText, endText;
	private final Handler handler = new Handler();
	private final Runnable stopAtEnd = new Runnable() {
		@Override
		public void run() {
			if (player == null || !player.isPlaying()) return;
			if (player.getCurrentPosition() >= maxValue) pause();
			else handler.postDelayed(this, 100);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_sound_activity);
		ActivityStack.getInstance(this).addActivity(TAG, this);
		ActivityStack.getInstance(this).addClosableActivity(TAG, this);
		soundPath = getIntent().getStringExtra("soundfilename");
		playBtn = (ImageButton) findViewById(R.id.edit_sound_play);
		beginText = (TextView) findViewById(R.id.edit_sound_begin);
		endText = (TextView) findViewById(R.id.edit_sound_end);
		((TextView) findViewById(R.id.edit_sound_name)).setText(new File(String.valueOf(soundPath)).getName());
		player = new MediaPlayer();
		try {
			player.setDataSource(soundPath);
			player.prepare();
			maxValue = player.getDuration();
		} catch (Exception e) {
			RingUtils.showToast(this, getString(R.string.file_path_fail));
			return;
		}
		RangeSeekBar<Integer> bar = new RangeSeekBar<Integer>(0, maxValue, this);
		bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer min, Integer max) {
				minValue = min;
				maxValue = max;
				showRange();
			}
		});
		((LinearLayout) findViewById(R.id.edit_sound_range)).addView(bar);
		showRange();
	}

	private void showRange() {
		beginText.setText(RingUtils.formatMinuteSecond(minValue));
		endText.setText(RingUtils.formatMinuteSecond(maxValue));
	}

	private void pause() {
		player.pause();
		playBtn.setImageResource(R.mipmap.ic_detail_play);
	}

	/** 试听所选范围 */
	public void onPlayPressed(View v) {
		if (player.isPlaying()) {
			pause();
			return;
		}
		player.seekTo(minValue);
		player.start();
		playBtn.setImageResource(R.mipmap.ic_detail_pause);
		handler.post(stopAtEnd);
	}

	/** 截取所选范围, 然后去发布 */
	public void onNext(View v) {
		if (maxValue - minValue < 1000) {
			RingUtils.showToast(this, getString(R.string.cut_sound_short));
			return;
		}
		if (player.isPlaying()) pause();
		RingUtils.postWaitDialogFlags(this, getString(R.string.please_wait), "", false, false);
		new File(RingApi.recordPath).mkdirs();
		final String out = RingApi.recordPath + "/" + System.currentTimeMillis() + ".mp3";
		final int seconds = (maxValue - minValue) / 1000;
		new Thread() {
			public void run() {
				int ret = FFmpegSperate.doFFmpegCode("ffmpeg -y -ss " + minValue / 1000f + " -t "
						+ (maxValue - minValue) / 1000f + " -i " + soundPath + " -vn -acodec libmp3lame " + out);
				RingUtils.dismissWaitDialog();
				if (ret != 0) {
					RingUtils.showToast(MyApp.getInstance(), getString(R.string.cut_sound_fail));
				} else if ("5".equals(getIntent().getStringExtra("publishtype"))) {
					sendBroadcast(new Intent("get_room_resource").putExtra("soundfilename", out));
					ActivityStack.getInstance(EditSoundActivity.this).closeClosableActivities();
				} else {
					Intent intent = new Intent(EditSoundActivity.this, PublishRingActivity.class);
					intent.putExtras(getIntent());
					intent.putExtra("soundfilename", out);
					intent.putExtra("during_seconds", seconds);
					startActivity(intent);
				}
			}
		}.start();
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(stopAtEnd);
		player.release();
		ActivityStack.getInstance(this).removeClosableActivity(TAG);
		ActivityStack.getInstance(this).removeActivity(TAG);
	}
}
