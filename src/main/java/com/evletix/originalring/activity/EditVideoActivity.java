/*
 * Plays a recorded video in a SurfaceView with optional looping background music, lets the user
 * pick a time range (or MV frames), then trims and mixes the result with FFmpeg and hands it on
 * for publishing. Playback starts when surfaceCreated builds the video player; its prepared
 * listener starts a once-a-second progress loop, sizes the view, and after a short delay reads the
 * real duration and builds the range bar. CurrentMinValue and CurrentMaxValue (milliseconds) are
 * the shared range read by playback, the progress loop and onCut, and isAlive gates progress
 * updates. The range bar, its labels, the music name and the volume checkbox only work after
 * callers hand those views in through the public setters.
 */
package com.evletix.originalring.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zm.ffmpeg.FFmpegSperate;
import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.fragment.EditVideoBgMusicFragment;
import com.evletix.originalring.fragment.EditVideoCutFragment;
import com.evletix.originalring.fragment.MyFpAdapter;
import com.evletix.originalring.fragment.sfragment.MVFramesFragment;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.utils.AppConstants;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.video.RangeSeekBar;
import com.evletix.originalring.view.MyViewPager;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * 编辑视频，音乐配乐，裁剪
 */
public class EditVideoActivity extends MainBaseFragmentActivity implements
		SurfaceHolder.Callback, MVFramesFragment.OnFragmentInteractionListener {

	private ImageButton playbtn;
	private TextView currtime;
	private TextView totletime;
	private SeekBar seekbar;
	private LinearLayout mLayput;
	private MediaPlayer videoPlayer;// 播放器
	private SurfaceView videoView;
	private String dataPath;//视频文件路径
	private SurfaceHolder holder;
	private RelativeLayout rl_vs;//剪辑画面的外层布局，用于改变层的大小
	private int CurrentMinValue = 0;// 当前左滑块毫秒数
	private int CurrentMaxValue = 0;// 当前右滑块毫秒数

	private TextView tv_begin;
	private TextView tv_middle;
	private TextView tv_end;
	/**
	 * A non-zero value means playback was paused mid-range, so the next play resumes there without
	 * seeking; zero makes play seek to CurrentMinValue.
	 */
	private int stopValue_video = 0;// 停止时当前位置
	private int stopValue_bgmusic = 0;
	private String after_cut_FilePath;// 剪切后文件路径
	private String combine_Video_Audio_Path;// 2个文件合并后的路径
	/**
	 * Also cleared by pausing, completion and finishPlayer, which freezes the progress display
	 * until playback starts again.
	 */
	private boolean isAlive = true;// 判断activity是否可见
	private Handler init_handle;
	private Handler listen_progress;
	private PowerManager.WakeLock m_wklk;
	private String publishtype;
	private String ringid;
	private String otherpid;
	private int otherprice;
	private int otherpricetype;
	private MyFpAdapter mAdapter;
	/**
	 * Counts failed attempts to set up the music player; initMusicPlay stops retrying once it
	 * reaches 5.
	 */
	private int tryTimes = 0;
	/**
	 * Whole seconds of the chosen range, passed to the publish screen as during_seconds.
	 */
	private int fianl_during_seconds;
	private AudioManager audioManager;

	public static final String TAG = EditVideoActivity.class.getSimpleName();
	public static final int BG_MUSIC_CODE = 201;

	private RingItem BgMusicItem;
	private MediaPlayer BgMusicPlayer;
	private SimpleDateFormat sdf;
	private Long bg_music_during;

	private int Screen_width;
	private int Screen_height;

	/**
	 * Passed to Combine_Video_Audio; CloseVolume sets it false when the original sound is muted
	 * and OpenVolume sets it back to true.
	 */
	private Boolean isConcat = true;// 是否合成
	private Boolean isMV = false;// 是否为MV
	private TextView tv_bg_music_name;
	private CheckBox volume_checkbox;

	/**
	 * Read from the intent with a default of AppConstants.DEFAULT_TOTAL_DURING; it seeds
	 * CurrentMaxValue and is what getDuring returns.
	 */
	private int total_during = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// A screen-dim wake lock keeps the screen on while the user edits.
		m_wklk = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
		m_wklk.acquire();
		// With reference counting off, a single release in onPause or onDestroy frees the lock
		// however often it was acquired. onResume takes it again.
		m_wklk.setReferenceCounted(false);

		// 定制需要的View
		setContentView(R.layout.edit_video_activity);
		ActivityStack.getInstance(this).addActivity(TAG, this);
		ActivityStack.getInstance(this).addClosableActivity(TAG, this);
		// The launching intent must carry extras, because each getExtras() result here is
		// dereferenced directly.
		dataPath = getIntent().getExtras().getString("videofilename");
		publishtype = this.getIntent().getExtras().getString("publishtype");
		ringid = this.getIntent().getExtras().getString("ringid");
		otherpid = this.getIntent().getExtras().getString("otherpid");
		otherprice = this.getIntent().getExtras()
				.getInt("otherprice", 0);
		otherpricetype = this.getIntent().getExtras()
				.getInt("otherpricetype", 0);
		total_during = this.getIntent().getExtras()
				.getInt("total_during", AppConstants.DEFAULT_TOTAL_DURING);
		isMV = getIntent().getExtras().getBoolean("isMV", false);

		// Only a starting value: the delayed task in VideoPreparedListener replaces it with the
		// player's real duration.
		CurrentMaxValue = total_during;

		// A missing or empty type falls back to "1"; only "4" changes the path taken in onCut.
		if (publishtype == null || "".equals(publishtype)) {
			publishtype = "1";
		}

		File recordDir = new File(RingApi.recordPath);
		if (!(recordDir.exists() && recordDir.isDirectory())) {
			recordDir.mkdirs();
		}
		// Output names come from the clock at creation, and the "combine" prefix keeps the mixed
		// file distinct from the cut file even if both calls read the same millisecond.
		after_cut_FilePath = RingApi.recordPath + "/"
				+ System.currentTimeMillis() + ".mp4";
		combine_Video_Audio_Path = RingApi.recordPath + "/combine"
				+ System.currentTimeMillis() + ".mp4";
		Log.d("test", "dataPath " + dataPath);
		rl_vs = (RelativeLayout) findViewById(R.id.rl_vs);
		videoView = (SurfaceView) this.findViewById(R.id.video_surface);
		playbtn = (ImageButton) this.findViewById(R.id.editvideo_playbtn);
		currtime = (TextView) this.findViewById(R.id.editvideo_currtime);
		totletime = (TextView) this.findViewById(R.id.editvideo_totletime);
		seekbar = (SeekBar) this.findViewById(R.id.editvideo_seekbar);

		mPager = (MyViewPager) findViewById(R.id.sort_vPager);

		mPager.setCanSlip(false);

		radioGroup = (RadioGroup) findViewById(R.id.navigation);

		// Two tabs: the music page is always first, and the cut page is added second only for
		// non-MV videos.
		initNeckView(this, 2);
		necktitle_one.setText(R.string.edit_video_bg_music);// 添加配乐界面
		EditVideoBgMusicFragment ev_b_m_fragment = EditVideoBgMusicFragment
				.newInstance();
		Bundle b = new Bundle();
		b.putBoolean("isMV", isMV);
		b.putString("ringname", "normal");
		ev_b_m_fragment.setArguments(b);
		pagerItemList.add(ev_b_m_fragment);

		// MV mode hides the tabs and places the frames fragment in mv_frames in place of the cut
		// page.
		if (isMV) {
			radioGroup.setVisibility(View.GONE);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.mv_frames, MVFramesFragment.newInstance()).commit();
		} else {
			necktitle_two.setText(R.string.edit_video_cut);
			pagerItemList.add(EditVideoCutFragment.newInstance());// 添加视频裁剪界面
		}

		mAdapter = new MyFpAdapter(getSupportFragmentManager());
		mAdapter.setPagerItemList(pagerItemList);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		// A limit of 2 keeps both pages alive, so the fragments hold on to the views they passed
		// in through the setters.
		mPager.setOffscreenPageLimit(2);
		mPager.setCanSlip(false);

		setNeckSelect(0);

		init_handle = new Handler();
		listen_progress = new Handler();
		// Formats a millisecond count as minute:second:millis, and callers keep the first 8 chars;
		// for example 65123 ms becomes "01:05:123" and is cut to "01:05:12".
		sdf = new SimpleDateFormat("mm:ss:SS");
		WindowManager winmgr = this.getWindowManager();
		Screen_width = winmgr.getDefaultDisplay().getWidth();
		Screen_height = winmgr.getDefaultDisplay().getHeight();
		// Posted rather than run inline; makes the preview container a square whose side is the
		// screen width, and sets Screen_height to that side so the portrait branch of the video
		// sizing fits the square.
		MyApp.handler.post(new Runnable() {

			@Override
			public void run() {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_vs
						.getLayoutParams();
				params.width = Screen_width;
				params.height = Screen_width;
				Screen_height = params.height;
				rl_vs.setLayoutParams(params);
			}
		});

		// MV 必定有音乐
		if (isMV) {
			// 默认为MV选择配乐,加入默认配乐参数
			BgMusicItem = new RingItem();
			BgMusicItem.setRingUrl(RingApi.filesDir + "normal.m4a");
			isConcat = false;
			initMusicPlay();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Registers the surface callback; playback only begins in surfaceCreated, once the surface
		// exists.
		holder = videoView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BG_MUSIC_CODE && resultCode == RESULT_OK
				&& data != null) {
			// 选定配音
			BgMusicItem = data.getParcelableExtra("ringItem");
			tv_bg_music_name.setText(BgMusicItem.getRingName());
			initMusicPlay();
			if (volume_checkbox != null) {
				volume_checkbox.setChecked(false);
			}
			CloseVolume();
		}
	}

	@Override
	protected void onResume() {
		// Re-acquires the wake lock released in onPause and lets the progress loop update again.
		super.onResume();
		isAlive = true;
		m_wklk.acquire();
		Logger.d("ryan", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.d("ryan", "on pause");
		PausePlayer();
		m_wklk.release();
	}

	/**
	 * Once set, the progress loop stops rescheduling itself.
	 */
	private boolean isDestroy = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		Logger.d(TAG, "destory");
		finishPlayer();
		m_wklk.release();
		ActivityStack.getInstance(this).removeClosableActivity(TAG);
		ActivityStack.getInstance(this).removeActivity(TAG);
	}

	/**
	 * Shows a toast and stops if the file is missing. Otherwise reuses or creates the video player
	 * and prepares it synchronously, so VideoPreparedListener runs from prepare(); any setup error
	 * is only printed.
	 */
	private void initMediaPlay() {
		File file = new File(dataPath);
		if (!file.exists()) {
			Toast.makeText(this,
					MyApp.getInstance().getResources()
							.getString(R.string.file_path_fail),
					Toast.LENGTH_SHORT).show();
			return;
		}
		Logger.d(TAG, "initMediaPlay");
		if (null == videoPlayer) {
			videoPlayer = new MediaPlayer();
		}
		try {
			videoPlayer.setDisplay(holder);
			videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			videoPlayer.setDataSource(dataPath);
			videoPlayer.setOnPreparedListener(new VideoPreparedListener());
			videoPlayer.setOnCompletionListener(new VideoCompletionListener());
			videoPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases any previous music player, then creates a looping one and prepares it
	 * asynchronously; BgMusicPreparedListener starts it. A setup error retries recursively until
	 * tryTimes reaches 5, then a failure toast is shown.
	 */
	private void initMusicPlay() {
		if (BgMusicItem == null)
			return;

		if (null != BgMusicPlayer) {
			BgMusicPlayer.reset();
			BgMusicPlayer.release();
			BgMusicPlayer = null;
		}

		BgMusicPlayer = new MediaPlayer();
		try {
			BgMusicPlayer.setLooping(true);// 设置循环播放
			BgMusicPlayer.setOnPreparedListener(new BgMusicPreparedListener());
			BgMusicPlayer.setDataSource(BgMusicItem.getRingUrl());
			BgMusicPlayer.prepareAsync();
		} catch (Exception e) {
			Logger.d("ryan", "e" + e);
			// 失败时最多重试5次
			if (tryTimes < 5) {
				tryTimes++;
				initMusicPlay();
			} else {
				RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance()
						.getResources().getString(R.string.datagetfail));
			}
		}
	}

	/**
	 * Starts playback at the range start, wires the progress loop, fits the view to the video's
	 * aspect ratio and schedules the range setup.
	 */
	private final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			Logger.d(TAG, "onPrepared");
			videoPlayer.seekTo(0);
			// The loop reposts itself every 1000 ms until destroy and updates only while isAlive
			// and a range end is known.
			listen_progress.post(new Runnable() {
				@Override
				public void run() {
					if (isAlive == true && CurrentMaxValue > 0) {
						int currpos = videoPlayer.getCurrentPosition();

						Logger.d(TAG, "time is continue-isalive currpos_:"
								+ currpos);

						// Playback past the right end is clamped and paused; for example with max
						// 12000 and position 12400 the display shows 12000 and both players pause.
						if (currpos >= CurrentMaxValue) {
							currpos = CurrentMaxValue;

							// 如果视频已达到最大播放值，则暂停视频和音乐的播放
							PausePlayer();
						}

						currtime.setText(RingUtils
								.formatMinuteSecond(currpos - CurrentMinValue));

						// Progress is relative to the selected range. For example, with max 10000,
						// range 2000..12000 and currpos 7000, progress is 10000 * 5000 / 10000 =
						// 5000. A range of zero or less divides by 1 instead of 0. The product is taken
						// as a long, as ranges past 46 s overflow an int.
						seekbar.setProgress((int) ((long) seekbar.getMax()
								* (currpos - CurrentMinValue)
								/ (CurrentMaxValue - CurrentMinValue <= 0 ? 1
										: CurrentMaxValue - CurrentMinValue)));
					}

					// 每秒刷新一次进度，直到界面销毁
					if (!isDestroy) {
						listen_progress.postDelayed(this, 1000);
					}
				}
			});

			// A wide video fills the width: 1920x1080 on a 1080-wide screen gives height
			// 1080/1920*1080 = 607. A tall one fills Screen_height: 720x1280 with height 1080
			// gives width 607.
			int videoWidth = videoPlayer.getVideoWidth();
			int videoHeight = videoPlayer.getVideoHeight();

			if (videoHeight != 0 && videoWidth != 0) {
				if (videoWidth > videoHeight) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							Screen_width, (int) ((float) Screen_width
									/ videoWidth * videoHeight));
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					videoView.setLayoutParams(lp);
				} else {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							(int) (videoWidth * ((float) Screen_height / videoHeight)),
							Screen_height);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					videoView.setLayoutParams(lp);
				}
			}

			Logger.d(TAG, " video_currpos_:"
					+ videoPlayer.getCurrentPosition());
			// Starts first and then seeks, so playback begins at the left end of the range, not at
			// 0.
			videoPlayer.start();
			videoPlayer.seekTo(CurrentMinValue);
			Logger.d(TAG, "prepare CurrentMinValue_:" + CurrentMinValue
					+ " video_currpos_:" + videoPlayer.getCurrentPosition());
			playbtn.setImageResource(R.mipmap.ic_detail_pause);
			Logger.d("ryan", "VideoPlayPrepareListener ");

			if (BgMusicItem != null) {
				// Recreates the music player so it restarts together with the video. The prepared
				// listener then starts it at CurrentMinValue; until then the new player is still
				// preparing and cannot be started or seeked.
				initMusicPlay();
				Logger.d("ryan", "BgMusicItem ");
			}

			// Polls every second until the player reports a non-negative duration, then takes that
			// duration as the right end, sizes the seekbar to the range length, fills the labels
			// and builds the range bar.
			init_handle.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (videoView != null && videoPlayer != null) {
						if (videoPlayer.getDuration() < 0) {
							init_handle.postDelayed(this, 1000);
						} else {
							if (CurrentMaxValue == 0
									|| CurrentMaxValue != videoPlayer
											.getDuration()) {
								CurrentMaxValue = videoPlayer.getDuration();
								seekbar.setMax(CurrentMaxValue
										- CurrentMinValue);
							}
							totletime
									.setText(RingUtils
											.formatMinuteSecond(CurrentMaxValue
													- CurrentMinValue));
							currtime.setText("00:00");
							if (tv_middle != null) {
								tv_middle.setText(String.valueOf(
										sdf.format(CurrentMaxValue
												- CurrentMinValue)).substring(
										0, 8));
							}
							if (tv_end != null) {
								tv_end.setText(String.valueOf(
										sdf.format(CurrentMaxValue))
										.substring(0, 8));
							}
							// Each run of this task adds another range bar to mLayput.
							initSeek();
						}
					}
				}
			}, 10);
		}
	}

	private final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

		/**
		 * Completion freezes progress updates, pauses the music and resets stopValue_video, so the
		 * next play press seeks back to the range start.
		 */
		@Override
		public void onCompletion(MediaPlayer mp) {
			isAlive = false;
			if (BgMusicPlayer != null) {
				Logger.d("ryan", "BgMusicPlayer pause");
				BgMusicPlayer.pause();
			}
			if (videoPlayer != null) {
			}
			playbtn.setImageResource(R.mipmap.ic_detail_play);
			Logger.d(TAG, "video play complete");
			if (seekbar != null)
				seekbar.setProgress(0);
			stopValue_video = 0;
		}
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
	}

	/**
	 * Releases both players and nulls them, so the null checks elsewhere skip them afterwards.
	 */
	private void finishPlayer() {
		isAlive = false;
		if (videoPlayer != null) {
			videoPlayer.reset();
			videoPlayer.release();
			videoPlayer = null;
		}
		if (null != BgMusicPlayer) {
			BgMusicPlayer.reset();
			BgMusicPlayer.release();
			BgMusicPlayer = null;
		}
	}

	/**
	 * Clearing isAlive freezes the progress display while both players are paused.
	 */
	private void PausePlayer() {
		isAlive = false;
		if (videoPlayer != null)
			videoPlayer.pause();
		if (null != BgMusicPlayer) {
			BgMusicPlayer.pause();
		}
		playbtn.setImageResource(R.mipmap.ic_detail_play);
	}

	// 初始化两边双滑块
	private void initSeek() {
		RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(
				Integer.valueOf(0), videoPlayer.getDuration(), this);
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanged(
					RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				updateRange(bar, minValue, maxValue);
			}

			public void updateRange(RangeSeekBar<?> bar,
					Integer minValue, Integer maxValue) {
				if (CurrentMinValue != minValue) {
					videoPlayer.seekTo(minValue);
					CurrentMinValue = minValue;
					Start();
				}
				if (CurrentMaxValue != maxValue) {
					// Seeks to the new right end, but Start then seeks back to CurrentMinValue, so
					// play always restarts at the left end.
					videoPlayer.seekTo(maxValue);
					CurrentMaxValue = maxValue;
					Start();
				}
				if (tv_begin != null) {
					tv_begin.setText(String.valueOf(sdf.format(CurrentMinValue))
							.substring(0, 8));
				}
				if (tv_middle != null) {
					tv_middle
							.setText(String.valueOf(
									sdf.format(CurrentMaxValue - CurrentMinValue))
									.substring(0, 8));
				}
				if (tv_end != null) {
					tv_end.setText(String.valueOf(sdf.format(CurrentMaxValue))
							.substring(0, 8));
				}
			}
		});
		seekBar.setNotifyWhileDragging(false);
		// Until setTextView supplies a layout the bar is built but never shown.
		if (null != mLayput) {
			mLayput.addView(seekBar);
		}
	}

	/**
	 * Restarts the video at CurrentMinValue and the music at 0, resets the elapsed time and sets
	 * the seekbar's max to the range length so progress is relative to the range.
	 */
	private void Start() {
		isAlive = true;
		if (videoPlayer != null) {
			videoPlayer.start();
			videoPlayer.seekTo(CurrentMinValue);

			if (BgMusicPlayer != null) {
				BgMusicPlayer.start();
				BgMusicPlayer.seekTo(0);
			}
		}
		currtime.setText(RingUtils.formatMinuteSecond(0));
		totletime
				.setText(RingUtils.formatMinuteSecond(CurrentMaxValue - CurrentMinValue));
		seekbar.setMax(CurrentMaxValue - CurrentMinValue);
	}
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		initMediaPlay();
		if (videoPlayer != null)
			videoPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * 视频播放的控制播放暂停事件
	 * 
	 * @param v
	 */
	public void onPlayPressed(View v) {
		onPlayPressed();
	}

	/**
	 * 切换播放与暂停
	 */
	private void onPlayPressed() {
		if (videoPlayer != null) {
			isAlive = true;
			Logger.d("ryan", "videoPlayer.isPlaying()");
			if (videoPlayer.isPlaying()) {
				stopValue_video = videoPlayer.getCurrentPosition();// 记录当前位置
				videoPlayer.pause();
				Logger.d("ryan", "BgMusicPlayer " + BgMusicPlayer);
				if (null != BgMusicPlayer) {
					Logger.d("ryan", "BgMusicPlayer pause");
					stopValue_bgmusic = BgMusicPlayer.getCurrentPosition();
					BgMusicPlayer.pause();
				}
				playbtn.setImageResource(R.mipmap.ic_detail_play);
			} else {
				videoPlayer.start();
				Logger.d(TAG, "stopValue_video_:" + stopValue_video
						+ "  CurrentMinValue_:" + CurrentMinValue);
				if (stopValue_video == 0)
					videoPlayer.seekTo(CurrentMinValue);
				else
					stopValue_video = 0;

				if (BgMusicPlayer != null) {
					BgMusicPlayer.start();
					if (stopValue_bgmusic == 0) {
						BgMusicPlayer.seekTo(CurrentMinValue);
					} else {
						stopValue_bgmusic = 0;
					}
				}
				playbtn.setImageResource(R.mipmap.ic_detail_pause);
			}
		}
	}

	/**
	 * 释放播放器并关闭当前界面
	 * 
	 * @param v
	 */
	public void onBack(View v) {
		finishPlayer();
		finish();
	}

	/**
	 * 裁剪视频并合成配乐，然后进入发布界面
	 * 
	 * @param v
	 */
	public void onCut(View v) {
		if (CurrentMaxValue - CurrentMinValue < 5000) {
			RingUtils.showToast(this, MyApp.getInstance().getResources()
					.getString(R.string.cut_video_short));
			return;
		} else if (CurrentMaxValue - CurrentMinValue > 270000) {
			RingUtils.showToast(this,
					MyApp.getInstance().getResources()
							.getString(R.string.cut_video_long));
			return;
		}
		// 音频和视频的合成
		fianl_during_seconds = (CurrentMaxValue - CurrentMinValue) / 1000;
		if (isMV && BgMusicItem == null) {
			RingUtils.showToast(mContext, "客官，您的MV还没配乐呢!");
			return;
		}

		// Both players are paused before FFmpeg runs on the files, so play resumes them when the
		// user comes back to this screen.
		if (BgMusicPlayer != null) {
			BgMusicPlayer.pause();
		}
		if (videoPlayer != null) {
			videoPlayer.pause();
		}

		RingUtils.postWaitDialogFlags(EditVideoActivity.this,
				getResources().getString(R.string.please_wait), "", false,
				false);
		final Intent intent = new Intent(EditVideoActivity.this,
				PublishRingActivity.class);
		new Thread() {
			public void run() {
				try {

					boolean haveMusic = false;
					// 如果不是MV，那就要进行裁剪
					if (!isMV) {
						FFmpegSperate
								.cutVideo(
										dataPath,
										after_cut_FilePath,
										CurrentMinValue / 1000 + "",
										((CurrentMaxValue - CurrentMinValue) / 1000 + ""));
					} else {
						after_cut_FilePath = dataPath;
					}

					// 有加入配乐
					if (BgMusicItem != null) {
						haveMusic = true;
						// Mixes the chosen music into the trimmed file, keeping or dropping the
						// original sound per isConcat.
						FFmpegSperate.Combine_Video_Audio(
								BgMusicItem.getRingUrl(), after_cut_FilePath,
								RingApi.recordPath, combine_Video_Audio_Path,
								isConcat);
					}

					Logger.d("ryan", "after_cut_FilePath " + after_cut_FilePath);
					intent.putExtra("haveMusicCombine", haveMusic);
					intent.putExtra("publishtype", publishtype);
					intent.putExtra("videofilename", after_cut_FilePath);
					intent.putExtra("videofilename_bak", dataPath);
					intent.putExtra("ringid", ringid);
					intent.putExtra("otherpid", otherpid);
					intent.putExtra("otherprice", otherprice);
					intent.putExtra("otherpricetype", otherpricetype);
					intent.putExtra("during_seconds", fianl_during_seconds);
					// Type "4" finishes the mix, broadcasts the resulting file path with action
					// get_room_resource and closes the closable activities, this one included. Any
					// other type opens PublishRingActivity with the trimmed path plus the
					// haveMusicCombine flag.
					if ("4".equals(publishtype)) {
						if (haveMusic) {
							FFmpegSperate.begin_Combine_Video_Audio();
							after_cut_FilePath = FFmpegSperate.getCombineMusic_OutPutFilePath();
						}
						Intent service_intent = new Intent();
						service_intent.setAction("get_room_resource");
						service_intent.putExtra("videofilename",
								after_cut_FilePath);
						sendBroadcast(service_intent);
						ActivityStack.getInstance(EditVideoActivity.this)
								.closeClosableActivities();
					} else {
						EditVideoActivity.this.startActivity(intent);
					}
					isAlive = false;
				} catch (Exception e) {
					Logger.d("ryan", "e " + e);
					e.printStackTrace();
				}

				RingUtils.dismissWaitDialog();
			}
		}.start();

	}

	/**
	 * 选择配乐
	 * 
	 * @param v
	 */
	public void chooseMusicOnPress(View v) {
		// Passes the current music URL as "selected"; the pick comes back in onActivityResult
		// under BG_MUSIC_CODE.
		Intent intent = new Intent(mContext, BgMusicCombineActivity.class);
		if (BgMusicItem != null && BgMusicItem.getRingUrl() != null) {
			intent.putExtra("selected", BgMusicItem.getRingUrl());
		}
		startActivityForResult(intent, BG_MUSIC_CODE);
	}

	public void deleteBgMusicOnPress(View v) {
		// Turns the original sound back on and restarts the video, then drops the music and
		// releases its player, so onCut skips the mix.
		OpenVolume();
		BgMusicItem = null;
		tv_bg_music_name.setText(R.string.click_to_add_music);
		if (BgMusicPlayer != null) {
			BgMusicPlayer.reset();
			BgMusicPlayer.release();
			BgMusicPlayer = null;
		}
	}

	/**
	 * Stores the layout for the range bar and its three labels; they only appear if this is called
	 * before the delayed setup in VideoPreparedListener runs.
	 */
	public void setTextView(LinearLayout mLayput, TextView tv_begin,
			TextView tv_end, TextView tv_middle) {
		this.mLayput = mLayput;
		this.tv_begin = tv_begin;
		this.tv_middle = tv_middle;
		this.tv_end = tv_end;
	}

	/**
	 * onActivityResult and deleteBgMusicOnPress write the music name into this view.
	 */
	public void SetBgMusicNameTexView(TextView tv_bg_music_name) {
		this.tv_bg_music_name = tv_bg_music_name;
	}

	/**
	 * CloseVolume and OpenVolume change this checkbox's background, so they need it set first.
	 */
	public void SetBgMusicCheckBox(CheckBox volume_checkbox) {
		this.volume_checkbox = volume_checkbox;
	}

	public boolean haveBgMusic() {
		return BgMusicItem != null;
	}

	/**
	 * Returns the duration from the intent, not the player's measured duration.
	 */
	public int getDuring() {
		return total_during;
	}

	/**
	 * Mutes the video player at once, while the checkbox image and isConcat are updated through
	 * MyApp.handler.
	 */
	public void CloseVolume() {
		MyApp.handler.post(new Runnable() {
			@Override
			public void run() {
				volume_checkbox.setBackgroundResource(R.mipmap.bg_video_music_off);
				isConcat = false;
			}
		});
		videoPlayer.setVolume(0, 0);
		RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance()
				.getResources().getString(R.string.video_original_sound_close));
	}

	/**
	 * Restores full video volume and starts the video; the checkbox image and isConcat are updated
	 * through MyApp.handler.
	 */
	public void OpenVolume() {
		MyApp.handler.post(new Runnable() {
			@Override
			public void run() {
				volume_checkbox.setBackgroundResource(R.mipmap.bg_video_music_on);
				isConcat = true;
			}
		});
		RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance()
				.getResources().getString(R.string.video_original_sound_open));
		videoPlayer.setVolume(1, 1);
		videoPlayer.start();
	}

	public String getFilePath() {
		return dataPath;
	}

	/**
	 * Starts the video and music together at CurrentMinValue once the music is ready. If the music
	 * is shorter than that offset it wraps: a 30000 ms track with a 45000 ms start seeks to 15000.
	 */
	private class BgMusicPreparedListener implements MediaPlayer.OnPreparedListener {

		public BgMusicPreparedListener() {

		}

		@Override
		public void onPrepared(MediaPlayer mp) {

			if (BgMusicPlayer != null) {
				Logger.d("ryan", "BgMusicPlayer start");
				if (videoPlayer != null) {
					videoPlayer.start();
					videoPlayer.seekTo(CurrentMinValue);
				}
				BgMusicPlayer.start();
				if (BgMusicPlayer.getDuration() >= CurrentMinValue) {
					BgMusicPlayer.seekTo(CurrentMinValue);
				} else {
					int milliValue = CurrentMinValue % BgMusicPlayer.getDuration();
					BgMusicPlayer.seekTo(milliValue);
				}
				// Records the track length after preparing.
				bg_music_during = (long) BgMusicPlayer.getDuration();
			}
		}
	}
}
