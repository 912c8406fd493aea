/*
 * Drives a MediaPlayer that shows a network video on a SurfaceView, and keeps a seek bar, two time
 * labels, a play/loading button, a wake lock and the window brightness in step with it. play()
 * either resumes a player that is already running or, on a background thread, schedules a
 * once-a-second TimerTask, waits for the surface callbacks to mark the surface ready, and prepares
 * a new player. onPrepared then fits the surface to the video and starts it. The timer posts to
 * progressHandler, which reads position and duration and updates the bar and labels while the
 * shared playing flag is set. The info, error, completion and surface callbacks move the playing,
 * paused and buffering flags and the button state, and onTopScroll shrinks the surface to a
 * minimum height or restores its fitted size.
 */
package com.evletix.originalring.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.view.SLScrollView;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayUtil implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, SLScrollView.OnTopScrollListener {

    private static final String TAG = "GB" + VideoPlayUtil.class.getSimpleName();// 视频tag

    /**
     * When non-empty, onPrepared reports a stat event with this id after playback starts.
     */
    private String videoId;
    private SLScrollView scrollView;
    private SurfaceView surfaceView;
    /**
     * Window brightness read once in the constructor; the progress handler writes it back on each
     * tick that has a known duration.
     */
    private float screenBrightness;
    public MediaPlayer mediaPlayer;// 媒体播放器
    /**
     * Shared by every play(); surfaceDestroyed cancels it, and a cancelled Timer rejects schedule,
     * which play() handles by building a new one.
     */
    private Timer timer = new Timer();// 定时器
    private TimerTask progressTask;// 更新进度条任务
    private TextView currentTimeView;// 当前播放时间
    private TextView durationView;// 视频时长
    private String url = null;// 视频链接
    /**
     * Last position read from the player, in milliseconds. A value above zero with a live,
     * non-playing player makes play() resume instead of starting over, and stop resets it to 0.
     */
    private int currentPosition = 0;// 当前播放位置
    /**
     * Stays 0 until the first tick after preparation reads it from the player; the seek bar maths
     * do nothing while it is 0.
     */
    private int duration = 0;// 视频时长
    private RelativeLayout container;
    private ImageView playButton;// 播放按钮
    private Animation loadingAnimation;
    /**
     * Gates the progress task: ticks are posted only while true, which onInfo sets when the first
     * frame renders or buffering ends.
     */
    boolean playing = false;
    boolean buffering = false;
    /**
     * True after pause(); onInfo then ignores buffering end, so playback is not marked as running
     * again.
     */
    boolean paused = false;
    private SurfaceHolder surfaceHolder;
    private SeekBar seekBar;
    private Context context;
    private PowerManager pm = null;
    private PowerManager.WakeLock wl = null;
    /**
     * The constructor fills it with the screen width, and onPrepared uses it as the width limit.
     */
    private int maxHeight = 0;
    /**
     * Height limit for the fitted video; starts equal to maxHeight and can be replaced by
     * setScreenHeight.
     */
    private int screenHeight = 0;
    /**
     * Set by the surface created and changed callbacks and cleared on destroy; the play thread
     * polls it before attaching the display.
     */
    private boolean surfaceReady = false;
    private int surfaceWaitMs = 10 * 1000;
    /**
     * False until the first tick sees a position above zero; play() clears it so the controls
     * unlock again for each new player.
     */
    private boolean controlsEnabled = false;
    /**
     * Height the surface shrinks to in onTopScroll; it stays 200 unless the constructor can read
     * the screen height.
     */
    private int minHeight = 200;
    private boolean pendingFlag = false;
    private int displayWidth;
    private int displayHeight;
    /**
     * Fitted size from onPrepared, kept so onTopScroll can restore it or scale from it.
     */
    private int fullWidth = 0;
    private int fullHeight = 0;
    /**
     * Bound to the looper of the thread that constructs this object, so work triggered by timer
     * ticks runs there instead of on the timer thread.
     */
    Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer != null) {
                // 更新进度
                if (duration <= 0) {
                    // Read lazily because the player reports no duration before it is prepared;
                    // once positive it is not read again.
                    duration = mediaPlayer.getDuration();
                    Logger.log("GB", "视频长度_:" + duration);
                    setTextOnUiThread(durationView, formatTime(duration));
                }

                currentPosition = mediaPlayer.getCurrentPosition();
                // The first tick that sees playback past zero unlocks the button and surface once;
                // play() and the loading state left them non-clickable.
                if (currentPosition > 0 && (!controlsEnabled)) {
                    // 开始播放了，设置可以点击了
                    if (playButton != null) {
                        playButton.setClickable(true);
                    }
                    surfaceView.setClickable(true);
                    Logger.log(TAG, "set clickable true");
                    controlsEnabled = true;
                }

                setTextOnUiThread(currentTimeView, formatTime(currentPosition));

                if (duration > 0) {
                    // Maps milliseconds to bar units: with a max of 100, position 30000 and
                    // duration 120000 give 100*30000/120000 = 25.
                    long pos = seekBar.getMax() * currentPosition / (duration);
                    seekBar.setProgress((int) pos);
                    // Re-applies the brightness captured at construction; a window value of -1 (no
                    // override) becomes -255 and divides back to -1.0.
                    setScreenBrightness((Activity) context,
                            (int) (screenBrightness * 255));
                }
            }
        }
    };
    private boolean activityPaused = false;
    private static final int STATE_SHOW_PLAY = 0;
    private static final int STATE_SHOW_PAUSE = 1;
    private static final int STATE_LOADING = 2;

    /**
     * -1 matches none of the three states, so the first updateState call always applies its
     * branch.
     */
    private int playState = -1;

    /**
     * The context is cast to Activity here and in several methods, so it must be one. The wake
     * lock is not reference counted, so one release undoes any number of acquires. Screen sizes
     * arrive from DeviceInfo as strings; if parsing fails, the sizes keep their defaults of 0 and
     * 200.
     */
    public VideoPlayUtil(Context context, SurfaceView surfaceView,
            SeekBar seekBar, RelativeLayout container) {
        this.context = context;
        this.seekBar = seekBar;
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());

        this.container = container;
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        this.surfaceView = surfaceView;
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        initLoadingAnimation();
        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, TAG);
        wl.setReferenceCounted(false);

        try {
            maxHeight = Integer.parseInt(DeviceInfo.getInstance(context)
                    .getScreenWidth());
            screenHeight = maxHeight;
            // roughly a quarter of the screen height
            minHeight = (int) (Integer.parseInt(DeviceInfo.getInstance(context)
                    .getScreenHeight())
                    * 0.24f + 0.5f);
            Logger.log(TAG, "maxheght_:" + screenHeight + " tarmin_height_:"
                    + minHeight);
        } catch (Exception e) {

        }

        screenBrightness = getScreenBrightness((Activity) context);
    }

    public void setPlayButton(ImageView playButton) {
        this.playButton = playButton;
    }

    /**
     * 获取屏幕亮度
     */
    private float getScreenBrightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    /**
     * brightness on a 0-255 scale
     */
    void setScreenBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow()
                .getAttributes();
        params.screenBrightness = brightness / 255.0f;
        activity.getWindow().setAttributes(params);
    }

    /**
     * One full turn every 800 ms around the view's centre, repeating forever; updateState starts
     * it on the button in the loading state.
     */
    private void initLoadingAnimation() {
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setDuration(800);
    }

    /**
     * With is_pix true, the height is multiplied by the screen density and rounded, so 200 at
     * density 3.0 gives 600; otherwise it is used as given. It must be called before onPrepared to
     * affect the fitted size.
     */
    public void setScreenHeight(int height, boolean is_pix) {
        if (is_pix) {
            screenHeight = (int) (Float.parseFloat(DeviceInfo.getInstance(context)
                    .getScreenDensity())
                    * height + 0.5f);
        } else {
            screenHeight = height;
        }
        Logger.log(TAG, "set screenHeight(px)_:" + screenHeight);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isPlaying() {
        Logger.log(TAG, "isplay_:" + this.playing);
        return this.playing;
    }

    /**
     * 播放视频
     */
    public void play() {
        Logger.log(TAG, "play start");

        // The resume path needs a player that has already reached a position past zero and is not
        // currently playing.
        if (currentPosition > 0 && mediaPlayer != null
                && !mediaPlayer.isPlaying()) { // resume playing
            Logger.log(TAG, "play curr");
            mediaPlayer.start();
            playing = true;
            paused = false;
            updateState(STATE_SHOW_PLAY, true);
        } else {// start new play thread
            // Otherwise a fresh player is built off the UI thread, since the surface wait and the
            // blocking prepare() can take seconds.
            Logger.log(TAG, "play thread");
            updateState(STATE_LOADING, false);
            controlsEnabled = false;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Drops the task of an earlier play so that only one ticker posts at a time.
                    if (progressTask != null) {
                        progressTask.cancel();
                        progressTask = null;
                    }

                    progressTask = new TimerTask() {

                        @Override
                        public void run() {
                            if (mediaPlayer != null && playing
                                    && !seekBar.isPressed()) {
                                progressHandler.sendEmptyMessage(0);
                            }
                        }
                    };
                    try {
                        // Ticks start at once and repeat every second; the catch covers a Timer
                        // already cancelled by surfaceDestroyed.
                        timer.schedule(progressTask, 0, 1000);
                    } catch (Exception e) {
                        timer = new Timer();
                        timer.schedule(progressTask, 0, 1000);
                    }
                    currentPosition = 0;
                    mediaPlayer = new MediaPlayer();

                    // wait up to 10 seconds for the surface to be created
                    surfaceWaitMs = 10 * 1000;
                    // Polls once a second for at most ten rounds; surfaceWaitMs is reset on each
                    // play, so an earlier wait does not shorten this one.
                    while (!surfaceReady && surfaceWaitMs > 0) {
                        Log.e("XRF", "surfaceHolder isCreating... " + surfaceWaitMs);
                        try {
                            surfaceWaitMs -= 1000;
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!surfaceReady) {
                        Log.e("XRF", "return... isReday:" + surfaceReady);
                        playFailed();
                        return;
                    }
                    // The display can only be set once the surface exists, which is why the wait
                    // comes first.
                    mediaPlayer.setDisplay(surfaceHolder);

                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnBufferingUpdateListener(VideoPlayUtil.this);
                    mediaPlayer.setOnPreparedListener(VideoPlayUtil.this);
                    mediaPlayer.setOnCompletionListener(VideoPlayUtil.this);
                    mediaPlayer.setOnErrorListener(VideoPlayUtil.this);
                    mediaPlayer.setOnInfoListener(VideoPlayUtil.this);
                    try {
                        Logger.log(TAG, "mVideoUrl " + url);
                        mediaPlayer.setDataSource(url);
                        Logger.log(TAG, "play start 1");
                        // prepare() blocks this thread until the stream is ready; success is then
                        // signalled through onPrepared, which resizes the surface and starts
                        // playback.
                        mediaPlayer.prepare();
                        Logger.log(TAG, "play start 2");

                    } catch (Exception e) {
                        Logger.log("ryan", "e" + e);
                        e.printStackTrace();
                        playFailed();
                    }

                }
            }).start();
        }
        // Runs in both branches right away, before the background thread finishes; the failure
        // paths release it again.
        wl.acquire();
    }

    /**
     * 暂停播放
     */
    public void pause() {
        Logger.log(TAG, "mediaplayer pause");
        if (mediaPlayer != null) {
            // The flags change even when the player has not started, so a later buffering end will
            // not mark playback as running.
            playing = false;
            paused = true;

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

        }
        updateState(STATE_SHOW_PAUSE, true);
        wl.release();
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
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateState(STATE_SHOW_PAUSE, true);
                wl.release();
            }
        });
        RingUtils.showToast(context, "播放失败");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.log(TAG, "onPrepared");
       
        int videoHeight = mp.getVideoHeight();
        int videoWidth = mp.getVideoWidth();
        buffering = false;

        // A stream that reports zero width or height is neither resized nor started here.
        if (videoHeight != 0 && videoWidth != 0) {
            Logger.log(TAG, "onPrepared h_:" + videoHeight + " w_:" + videoWidth);

            RelativeLayout.LayoutParams rp = null;

            // The smaller ratio is chosen so that both limits hold. With maxHeight 1080 and
            // screenHeight 600, a 1280x720 video gives r = 0.84375 and r2 ≈ 0.833, so the height
            // limit wins and the surface becomes 1067x600.
            float r = (float) maxHeight / videoWidth;
            float r2 = (float) screenHeight / videoHeight;
            if (r < r2) {
                displayWidth = maxHeight;
                displayHeight = (int) (videoHeight * r + 0.5f);
            } else {
                displayWidth = (int) (videoWidth * r2 + 0.5f);
                displayHeight = screenHeight;
            }

            fullHeight = displayHeight;
            fullWidth = displayWidth;

            rp = new RelativeLayout.LayoutParams(displayWidth, displayHeight);

            rp.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.setLayoutParams(rp);
            Logger.log(TAG, "w<h h_:" + displayHeight + " w_:" + displayWidth);

            // Hides the button but leaves it non-clickable; the first progress tick past zero
            // unlocks it.
            updateState(STATE_SHOW_PLAY, false);
            mp.start();

            if (!TextUtils.isEmpty(videoId)) {
                RingApi.getInstance(MyApp.getInstance()).recordStatEvent("ARING", "6", "", "1", videoId, "1");
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        Logger.log(TAG, "play completion");
        // Also reached after onError, because returning false there makes the player call this
        // listener.
        stop();
    }

    /**
     * 停止播放
     */
    public void stop() {
        Logger.log(TAG, "play stop");
        // Only the reference is dropped; the scheduled task keeps running but posts nothing while
        // the player is null and playing is false.
        if (progressTask != null) {
            progressTask = null;
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            // Zeroing the position makes the next play() build a new player rather than resume.
            currentPosition = 0;
            mediaPlayer = null;
            seekBar.setProgress(0);
            playing = false;
        }
        paused = false;
        updateState(STATE_SHOW_PAUSE, true);
        wl.release();
    }

    @Override
    public void onTopScroll(int state) {
        Logger.log(TAG, "onTopScroll flag_:" + state);
        boolean is_change = false;
        if (1 == state) {
            if (displayHeight < fullHeight) {
                is_change = true;
                displayWidth = fullWidth;
                displayHeight = fullHeight;
            }
        } else {
            if (minHeight < fullHeight) {
                is_change = true;
                displayHeight = minHeight;
                displayWidth = (int) ((float) displayHeight / fullHeight * fullWidth + 0.5f);
            }
        }

        Logger.log(TAG, "onTopScroll ischange_:" + is_change);

        if (is_change) {
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                    displayWidth, displayHeight);
            rp.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.setLayoutParams(rp);
            Logger.log(TAG, "onTopScroll h_:" + displayHeight + " w_:" + displayWidth);
            if (scrollView != null) {
                scrollView.smoothScrollTo(0, 0);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.log(TAG, "play error arg1_:" + what + " arg2_:" + extra);
        RingUtils.showToast(context, "播放出错啦");
        if (mp != null) {
            try {
                // Reset returns the player to its idle state; returning false lets the player go
                // on to onCompletion, which stops and releases it.
                mp.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateState(STATE_SHOW_PAUSE, true);
        wl.release();
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        // The buffer percentage goes in unchanged, so it lines up with the played progress only
        // when the bar's max is 100.
        seekBar.setSecondaryProgress(percent);
        if (mediaPlayer != null && duration > 0) {
            // Computed only for the log line, which fires at each multiple of ten below 100.
            int currentProgress = seekBar.getMax()
                    * mediaPlayer.getCurrentPosition()
                    / (duration);
            if (percent % 10 == 0 && percent < 100) {
                Logger.log(TAG, currentProgress + "% play " + percent + "% buffer");
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer arg0, int what, int arg2) {
        switch (what) {
            // The first rendered frame is what lets the progress task start posting.
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:// 3
                Logger.log(TAG, "oninfo start first frame");
                playing = true;
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_START:// 701
                Logger.log(TAG, "oninfo is bufferingisloading_:" + buffering);
                // Shows the loading spinner only if playback has actually stalled.
                if (!mediaPlayer.isPlaying()) {
                    updateState(STATE_LOADING, false);
                    buffering = true;
                    playing = false;
                }

                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:// 702
                // A user pause takes precedence over buffering end; otherwise the activity flag
                // decides between pausing and marking playback as running.
                if (!paused) {
                    Logger.log(TAG, "oninfo isActivityPause_:" + activityPaused);
                    if (activityPaused) {
                        pause();
                    } else {
                        Logger.log(TAG, "oninfo 缓冲够流畅播放了");
                        updateState(STATE_SHOW_PLAY, true);
                        buffering = false;
                        playing = true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Synchronized because it is called from several callbacks as well as from the failure path.
     * Nothing happens until a play button is set. The running animation is cleared on every call,
     * but the icon, visibility and clickability change only when the state differs from the last
     * one, so a repeated state keeps its earlier clickability.
     */
    private synchronized void updateState(int state, boolean clickable) {
        if (playButton == null || surfaceView == null) {
            return;
        }
        playButton.clearAnimation();
        if (playState != state) {
            playState = state;
            switch (state) {
                case STATE_SHOW_PLAY:
                    playButton.setImageResource(R.mipmap.ic_detail_play);
                    playButton.setVisibility(View.GONE);
                    playButton.setClickable(clickable);
                    surfaceView.setClickable(clickable);
                    Logger.log(TAG,
                            "state_:" + state + " clickable " + clickable);
                    break;
                case STATE_SHOW_PAUSE:
                    // show play button
                    playButton.setImageResource(R.mipmap.ic_detail_play);
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setClickable(clickable);
                    surfaceView.setClickable(clickable);
                    Logger.log(TAG,
                            "state_:" + state + " clickable " + clickable);
                    break;
                case STATE_LOADING:
                    playButton.setClickable(clickable);
                    surfaceView.setClickable(clickable);
                    playButton.setImageResource(R.mipmap.play_loading);
                    if (loadingAnimation != null) {
                        playButton.startAnimation(loadingAnimation);
                    }
                    playButton.setVisibility(View.VISIBLE);
                    Logger.log(TAG,
                            "state_:" + state + " clickable " + clickable);
                    break;
            }
        }

    }

    /**
     * Posts the text to the UI thread and does nothing for a label that was never set.
     */
    private void setTextOnUiThread(final TextView textView, final String text) {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (textView != null) {
                    textView.setText(text);
                }
            }
        });
    }

    /**
     * Converts bar units back to milliseconds as the thumb moves, so progress 25 of max 100 over
     * 120000 ms gives 30000, and seeks only when the touch ends. The progress task skips ticks
     * while the bar is pressed, so it does not fight the thumb.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

        /**
         * Last mapped position in milliseconds; it keeps its old value while the duration is still
         * unknown.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {

            if (mediaPlayer != null && duration > 0) {
                this.progress = duration * progress
                        / seekBar.getMax();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(progress);
            }

        }

    }

    /**
     * Minutes are not zero-padded once they pass zero: 125000 ms gives 2:05 and 59000 ms gives
     * 00:59, while anything under a second shows 00:00.
     */
    private String formatTime(int time) {

        int seconds = time / 1000 % 60;
        String secondsString = seconds <= 9 ? ("0" + seconds)
                : String.valueOf(seconds);
        int minutes = time / 1000 / 60;
        String minuteString = "00";
        if (minutes != 0) {
            minuteString = "" + minutes;
        }
        return minuteString + ":" + secondsString;
    }

    public void setCurrentTimeView(TextView currentTime) {
        currentTimeView = currentTime;
    }

    public void setDurationView(TextView duration) {
        durationView = duration;
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int format, int width, int height) {
        // Either this callback or surfaceCreated marks the surface usable for a waiting play
        // thread.
        surfaceReady = true;
        Logger.log(TAG, "surfaceChanged arg1:" + format + " arg2:" + width
                + " arg3_:" + height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {

        surfaceReady = true;
        Logger.log(TAG, "surface created");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // Cleared first so that a play thread still polling keeps waiting. Cancelling the shared
        // timer stops all ticks, and play() later replaces the cancelled timer.
        surfaceReady = false;
        Logger.log("mediaPlayer", "surface destroyed");
        if (mediaPlayer != null) {
            playing = false;
            timer.cancel();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        updateState(STATE_SHOW_PAUSE, true);
        if (wl != null) {
            wl.release();
        }

    }
}
