/*
 * Plays one video URL into a TextureView and keeps a seek bar, two time labels, a play button and
 * the view's size in step with the player. play() either resumes the shared static player or, on a
 * worker thread, starts a once-a-second progress task, waits up to ten seconds for the surface,
 * then prepares the URL. onPrepared fits the view to the video and starts it, and the Handler
 * turns each tick into label and seek-bar updates. Pause, stop, error and failure paths end in
 * updateState, which switches the button between its playing, paused and loading looks. Scroll
 * notifications shrink or restore the view with a short scale animation.
 */
package com.evletix.originalring.utils;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.view.SLScrollView;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayUtil_bak implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		TextureView.SurfaceTextureListener, SLScrollView.OnTopScrollListener {

	private static final String logTag = "GB" + VideoPlayUtil_bak.class.getSimpleName();
	private android.content.Context context;
	private SeekBar seekBar;
	private Timer timer = new Timer();;
	/**
	 * Static so the static SeekBarChangeEvent can read them; they are shared by every instance and
	 * reset to 0 by setVideoUrl and stop.
	 */
	private static int currentPosition = 0;
	private static int duration = 0;
	/**
	 * Null means there is no player, and the next play() builds and prepares a new one.
	 */
	public static MediaPlayer mediaPlayer;
	private TextureView textureView;
	private String videoUrl = null;// 视频地址
	private boolean buffering = false;// 是否正在缓冲
	private boolean paused = false;// 是否暂停播放
	/**
	 * Static for the same reason as the fields above: the seek listener only seeks while this is
	 * true.
	 */
	private static boolean playing = false;// 是否正在播放
	private android.os.PowerManager pm = null;
	private android.os.PowerManager.WakeLock mWakeLock = null;
	private int maxWidth = 0;
	private int maxHeight = 0;
	private boolean surfaceReady = false;
	/**
	 * Milliseconds left to wait for the surface; play() subtracts 1000 before each one-second
	 * sleep, so it waits at most ten times.
	 */
	private int waitCountdown = 10000;
	private boolean started = false;
	private Surface surface;
	private RelativeLayout layout;
	private TimerTask progressTask;
	private android.view.animation.Animation loadingAnimation;
	private String videoTitle;
	private SLScrollView scrollView;
	/**
	 * Replaced in the constructor by 24% of the screen height; stays 200 only if parsing the
	 * screen size fails.
	 */
	private int minHeight = 200;
	private boolean unusedFlag = false;
	/**
	 * Size fitted in onPrepared, kept so onTopScroll can restore it after shrinking.
	 */
	private int originalWidth = 0;
	private int originalHeight = 0;
	/**
	 * Size currently applied to the view; onTopScroll switches it between the fitted size and the
	 * minHeight size.
	 */
	private int videoWidth;
	private int videoHeight;
	/**
	 * Runs on the looper of the thread that built this object and is fed by progressTask once a
	 * second. Duration is read lazily, and the bar is set to max*position/duration; for max 100,
	 * position 30000 and duration 120000 that is 25.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer != null) {
				Logger.log(logTag, "handle message duration_:" + duration);
				if (duration <= 0) {
					duration = mediaPlayer.getDuration();
					Logger.log("GB", "视频长度_:" + duration);
				}
				setTextSafely(durationView, RingUtils.formatMinuteSecond(duration));
				Logger.log(logTag, "duration_:" + duration);
				currentPosition = mediaPlayer.getCurrentPosition();
				// The first tick with a nonzero position after a fresh play makes the controls
				// clickable again, since the loading and prepared states left them unclickable.
				if (currentPosition > 0 && !started) {// 开始播放
					if (playButton != null) {
						playButton.setClickable(true);
					}
					textureView.setClickable(true);
					Logger.log(logTag, "set clickable true");
					started = true;
				}
				setTextSafely(currentTimeView, RingUtils.formatMinuteSecond(currentPosition));
				if (duration > 0) {
					long pos = seekBar.getMax() * currentPosition / duration;
					seekBar.setProgress((int) pos);
				}
			}
		}
	};
	private ImageView playButton;
	private boolean activityPaused = false;// 记录activity是否paused
	private TextView currentTimeView;
	private TextView durationView;
	/**
	 * -1 means no state is shown yet, so the first updateState call always applies; 0 is playing,
	 * 1 paused, 2 loading.
	 */
	private int state = -1;

	/**
	 * The square maximum size comes from the screen width. For a screen height of 1920, minHeight
	 * becomes (int)(460.8 + 0.5) = 461. A parse failure leaves maxWidth and maxHeight at 0.
	 */
	public VideoPlayUtil_bak(Context context, TextureView textureView, SeekBar skbar, RelativeLayout layout) {
		this.context = context;
		this.seekBar = skbar;
		this.layout = layout;
		this.textureView = textureView;
		this.textureView.setSurfaceTextureListener(this);
		initAnimation();
		pm = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock((0x1 << 29) | android.os.PowerManager.SCREEN_BRIGHT_WAKE_LOCK | android.os.PowerManager.ON_AFTER_RELEASE, logTag);
		// Not reference counted, so a single release() undoes any number of acquire() calls from
		// repeated play().
		mWakeLock.setReferenceCounted(false);
		try {
			maxWidth = Integer.parseInt(DeviceInfo.getInstance(context).getScreenWidth());
			maxHeight = maxWidth;
			minHeight = (int) (Integer.parseInt(DeviceInfo.getInstance(context).getScreenHeight()) * 0.24f + 0.5f);
			Logger.log(logTag, "maxheght_:" + maxHeight + " tarmin_height_:" + minHeight);
		} catch (Exception e) {
		}
	}

	public void setPlayButton(ImageView playBtn) {
		this.playButton = playBtn;
	}

	/**
	 * A full turn around the centre every 800 ms, repeated forever; it is the spinner shown in the
	 * loading state.
	 */
	private void initAnimation() {
		loadingAnimation = new android.view.animation.RotateAnimation(0, 360, android.view.animation.RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				android.view.animation.RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		loadingAnimation.setInterpolator(new android.view.animation.LinearInterpolator());
		loadingAnimation.setRepeatCount(android.view.animation.RotateAnimation.INFINITE);
		loadingAnimation.setDuration(800);
	}

	public void setVideoUrl(String url) {
		Logger.log(logTag, "mVideoUrl_:" + url);
		videoUrl = url;
		// Zeroing duration makes the Handler read the new video's length on its next tick.
		duration = 0;
		currentPosition = 0;
		// With the player released and cleared, the next play() builds a new one for this URL
		// instead of resuming.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = null;
		playing = false;
	}

	public void setVideoTitle(String videoName) {
		this.videoTitle = videoName;
	}

	public void setScrollView(SLScrollView view) {
		scrollView = view;
		scrollView.setOnTopScrollListener(this);
	}

	public boolean isPlaying() {
		Logger.log(logTag, "isplay_:" + playing);
		return playing;
	}

	// 已有播放器时继续播放，否则在后台线程中创建播放器并准备
	public void play() {
		seekBar.setClickable(true);
		Logger.log(logTag, "play start position_:" + currentPosition);
		if (mediaPlayer != null) {
			Logger.log(logTag, "mediaPlayer.isPlaying()_:" + mediaPlayer.isPlaying());
		}
		// Resumes an existing player (a running one just goes on). Only a null player takes the
		// rebuild path.
		if (mediaPlayer != null) {
			Logger.log(logTag, "play curr");
			mediaPlayer.start();
			playing = true;
			paused = false;
			// The play button is hidden and the controls stay clickable, because the player
			// already has content.
			updateState(0, true);
		} else {
			Logger.log(logTag, "mVideoUrl " + videoUrl);
			Logger.log(logTag, "play thread");
			// Loading look with the button and view unclickable until the Handler sees playback
			// move.
			updateState(2, false);
			started = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Cancelling the old task keeps only one task ticking the Handler.
					if (progressTask != null) {
						progressTask.cancel();
						progressTask = null;
					}
					progressTask = new TimerTask() {
						@Override
						public void run() {
							Logger.log(logTag, "send message");
							if (mediaPlayer != null) {
								Logger.log(logTag, "send message isplay_:" + playing);
								// Ticks are skipped while the bar is pressed, so the Handler does
								// not overwrite the user's drag.
								if (playing && !seekBar.isPressed()) {
									Logger.log(logTag, "send message succ");
									handler.sendEmptyMessage(0);
								}
							}
						}
					};
					// If the Timer can no longer take tasks, a new Timer is made and the task is
					// scheduled on it.
					try {
						timer.schedule(progressTask, 0, 1000);
					} catch (Exception e) {
						timer = new Timer();
						timer.schedule(progressTask, 0, 1000);
					}
					currentPosition = 0;
					// The new player stays unprepared and playing stays false, so the timer sends
					// no messages until playback starts.
					mediaPlayer = new MediaPlayer();
					waitCountdown = 10000;
					// With a 10000 ms budget the loop sleeps ten times at most, each time logging
					// the remaining 10000, 9000 … 1000.
					while (!surfaceReady && waitCountdown > 0) { // 有可能surface未创建，则等待
						Log.e(logTag, "surfaceHolder isCreating... " + waitCountdown);
						try {
							waitCountdown -= 1000;
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (surfaceReady) {// 控件准备好了
						// stop(), called when the surface is destroyed, can null the player while
						// this thread waits, hence the second check.
						if (surface != null && mediaPlayer != null) {
							mediaPlayer.setSurface(surface);
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mediaPlayer.setOnBufferingUpdateListener(VideoPlayUtil_bak.this);
							mediaPlayer.setOnPreparedListener(VideoPlayUtil_bak.this);
							mediaPlayer.setOnCompletionListener(VideoPlayUtil_bak.this);
							mediaPlayer.setOnErrorListener(VideoPlayUtil_bak.this);
							mediaPlayer.setOnInfoListener(VideoPlayUtil_bak.this);
							seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
							try {
								Logger.log(logTag, "mVideoUrl " + videoUrl);
								mediaPlayer.setDataSource(videoUrl);
								Logger.log(logTag, "play start 1");
								// prepare() blocks this worker thread, and any exception from the
								// data source or preparation goes to playFailed.
								mediaPlayer.prepare();
								Logger.log(logTag, "play start 2");
							} catch (Exception e) {
								Logger.log("devlog", "e" + e);
								e.printStackTrace();
								playFailed();
							}
						} else {
							Log.e(logTag, "play error");
							RingUtils.showToast(context, "播放出错");
						}
					} else {
						Log.e(logTag, "return... isReday:" + surfaceReady);
						if (mediaPlayer != null) {
							mediaPlayer.release();
						}
						mediaPlayer = null;
						// UI and wake-lock work is posted through MyApp.handler because this code
						// runs on the worker thread.
						MyApp.handler.post(new Runnable() {

							@Override
							public void run() {
								updateState(1, true);
								mWakeLock.release();
							}
						});
						RingUtils.showToast(context, "播放失败");
					}
				}
			}).start();
		}
		// Taken on both paths before the worker finishes; every later stop, pause, error or
		// failure path releases it.
		mWakeLock.acquire();
	}

	/**
	 * Keeps the player and its position, so a later play() resumes through start() instead of
	 * rebuilding.
	 */
	public void pause() {
		Logger.log(logTag, "mediaplayer pause");
		if (mediaPlayer != null) {
			playing = false;
			paused = true;
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
		updateState(1, true);
		mWakeLock.release();
		seekBar.setClickable(false);
	}

	/**
	 * The new player could not be prepared: it is released (unless a lost surface already released
	 * it), and the play button comes back.
	 */
	private void playFailed() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = null;
		// Posted because this is called from the worker thread inside play().
		MyApp.handler.post(new Runnable() {
			@Override
			public void run() {
				updateState(1, true);
				mWakeLock.release();
			}
		});
		RingUtils.showToast(context, "播放失败");
	}

	/**
	 * Fits the video inside maxWidth by maxHeight and keeps its aspect. With a 1080x1080 box,
	 * 1920x1080 gives scalew 0.5625 against scaleh 1.0, so 1080x608; 720x1280 gives scaleh
	 * 0.84375, so 608x1080. A video reporting zero width or height is neither resized nor started
	 * here.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.log(logTag, "onPrepared");
		int h = mp.getVideoHeight();
		int w = mp.getVideoWidth();
		buffering = false;
		if (h != 0 && w != 0) {
			Logger.log(logTag, "onPrepared h_:" + h + " w_:" + w);
			float scalew = maxWidth * 1.0f / w, scaleh = maxHeight * 1.0f / h;
			if (scalew < scaleh) {
				w = maxWidth;
				h = (int) (h * scalew + 0.5f);
			} else {
				w = (int) (w * scaleh + 0.5f);
				h = maxHeight;
			}
			videoHeight = h;
			videoWidth = w;
			originalHeight = h;
			originalWidth = w;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			textureView.setLayoutParams(params);
			Logger.log(logTag, "w<h h_:" + h + " w_:" + w);
			// Controls stay unclickable until the Handler sees the position move past 0.
			updateState(0, false);
			mp.start();
			playing = true;
			if (!TextUtils.isEmpty(videoTitle)) {
				// A statistics event is recorded only when a title was set.
				RingApi.getInstance(MyApp.getInstance()).recordStatEvent("ARING", "6", "", "1", videoTitle, "1");
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		Logger.log(logTag, "play completion");
		stop();// 正常播放完毕停止播放
	}

	// 停止播放
	public void stop() {
		Logger.log(logTag, "play stop");
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
		// With no player, it still clears paused, shows the paused button and releases the wake
		// lock.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			mediaPlayer.stop();
			mediaPlayer.release();
			currentPosition = 0;
			mediaPlayer = null;
			seekBar.setProgress(0);
			playing = false;
		}
		paused = false;
		updateState(1, true);
		mWakeLock.release();
	}

	@Override
	public void onTopScroll(int flag) {
		float ratio = 1.0f;
		boolean ischange = true;
		Logger.log(logTag, "onTopScroll flag_:" + flag);
		if (1 == flag) {
			if (videoHeight < originalHeight) {
				ratio = 1.0f * originalHeight / videoHeight;
				videoWidth = originalWidth;
				videoHeight = originalHeight;
			} else {
				ischange = false;
			}

		} else {
			if (minHeight < videoHeight) {
				ratio = minHeight * 1.0f / originalHeight;
				videoWidth = (int) (originalWidth * ratio + 0.5f);
				videoHeight = minHeight;
			} else {
				ischange = false;
			}
		}
		Logger.log(logTag, "onTopScroll ischange_:" + ischange + " scaleratio_:" + ratio);
		if (ischange) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			Logger.log(logTag, "onTopScroll h_:" + videoHeight + " w_:" + videoWidth);
			scaleView(textureView, ratio, videoWidth, videoHeight);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.log(logTag, "play error arg1_:" + what + " arg2_:" + extra);
		RingUtils.showToast(context, "播放出错啦");
		try {
			if (mp != null) {
				mp.reset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateState(1, true);
		mWakeLock.release();
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		// The percent is written to the bar as it is, so it matches the playback progress only
		// when the bar's max is 100.
		seekBar.setSecondaryProgress(percent);
		if (mediaPlayer != null && duration > 0) {
			int progress = seekBar.getMax() * mediaPlayer.getCurrentPosition() / duration;
			if (percent % 10 == 0 && percent < 100) {
				Logger.log(logTag, progress + "% play " + percent + "% buffer");
			}
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		// Only the first buffering start switches to the loading look, and playing goes false so
		// the progress ticks stop.
		case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
			Logger.log(logTag, "oninfo is bufferingisloading_:" + buffering);
			if (!buffering) {
				Logger.log(logTag, "oninfo start loading");
				updateState(2, false);
				buffering = true;
				playing = false;
			}
			break;
		case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// A user pause wins: buffering end resumes the playing look only when not paused, and
			// pauses the player instead if activityPaused is set.
			if (!paused) {
				Logger.log(logTag, "oninfo isActivityPause_:" + activityPaused);
				if (activityPaused) {
					pause();
				} else {
					Logger.log(logTag, "oninfo 缓冲够流畅播放了");
					updateState(0, true);
					buffering = false;
					playing = true;
				}
			}
			break;
		case android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			Logger.log(logTag, "oninfo start first frame");
			playing = true;
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Clears any running spinner on every call, but changes visuals only when the state differs.
	 * Calling it again with the current state therefore just stops the spinner, which is why
	 * scaleView passes through another state first.
	 */
	private synchronized void updateState(int state, boolean flag) {
		if (playButton != null && textureView != null) {
			playButton.clearAnimation();
			if (this.state != state) {
				this.state = state;
				switch (state) {
				case 0:// playing
					playButton.setImageResource(R.mipmap.ic_detail_play);
					playButton.setVisibility(View.GONE);
					playButton.setClickable(flag);
					textureView.setClickable(flag);
					Logger.log(logTag, "state_:" + state + " clickable " + flag);
					break;
				case 1:// pause
					playButton.setImageResource(R.mipmap.ic_detail_play);
					playButton.setVisibility(View.VISIBLE);
					playButton.setClickable(flag);
					textureView.setClickable(flag);
					Logger.log(logTag, "state_:" + state + " clickable " + flag);
					break;
				case 2:// loading
					playButton.setClickable(flag);
					textureView.setClickable(flag);
					playButton.setImageResource(R.mipmap.play_loading);
					if (loadingAnimation != null) {
						playButton.startAnimation(loadingAnimation);
					}
					playButton.setVisibility(View.VISIBLE);
					Logger.log(logTag, "state_:" + state + " clickable " + flag);
					break;
				}
			}
		}
	}

	private void setTextSafely(TextView view, String text) {
		if (view != null) {
			view.setText(text);
		}
	}

	public void setCurrentTimeView(TextView currentTimeView) {
		this.currentTimeView = currentTimeView;
	}

	public void setDurationView(TextView durationView) {
		this.durationView = durationView;
	}

	// 进度条处理
	static class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (mediaPlayer != null && duration > 0) {
				this.progress = duration * progress / seekBar.getMax();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek happens only while playing; otherwise the bar snaps back to the last known
			// position.
			if (mediaPlayer != null && playing) {
				mediaPlayer.seekTo(progress);
			} else {
				if (duration > 0) {
					seekBar.setProgress(seekBar.getMax() * currentPosition / duration);
				}
			}
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int arg1, int arg2) {
		Logger.log(logTag, "surface created");
		// Setting the flag ends the wait loop in play().
		surface = new Surface(texture);
		surfaceReady = true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
		surface = new Surface(texture);
		surfaceReady = true;
		Logger.log(logTag, "surfaceChanged width:" + width + " height:" + height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		// stop() releases the player along with the surface. Returning false leaves releasing the
		// SurfaceTexture to the app.
		surfaceReady = false;
		Logger.log(logTag, "surface destroyed");
		stop(); // 释放资源
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/**
	 * Scales by ratio over 100 ms from the top-centre pivot, then replaces the animation with real
	 * layout params of width by height. The listener remembers the state at creation time.
	 */
	public void scaleView(View v, final float ratio, final int width, final int height) {
		v.clearAnimation();
		ScaleAnimation sa = new ScaleAnimation(1.0f, ratio, 1.0f, ratio, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f);// left点为center，up点为top
		sa.setDuration(100);
		sa.setFillAfter(true);
		sa.setAnimationListener(new Animation.AnimationListener() {
			boolean wasVisible = playButton.getVisibility() == View.VISIBLE;

			int prevState = state;

			@Override
			public void onAnimationStart(Animation animation) {
				textureView.setClickable(false);
				playButton.setVisibility(View.GONE);// 动画进行时让按钮隐藏
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				textureView.setLayoutParams(params);
				textureView.clearAnimation();
				textureView.setClickable(true);
				Logger.log(logTag, "onTopScroll h_:" + height + " w_:" + width);
				// The button was hidden at the start, so an unchanged state is replayed through
				// another state (or through -1 for playing) to make updateState redraw it.
				if (prevState == state) {
					if (prevState == 2) {
						updateState(0, true);
						updateState(2, false);
					} else if (prevState == 1) {
						updateState(0, true);
						updateState(1, true);
					} else {
						state = -1;
						updateState(0, true);
					}
				}
				// After resizing, the scroll view goes back to the top.
				scrollView.smoothScrollTo(0, 0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		v.setAnimation(sa);
		v.startAnimation(sa);
	}
}
