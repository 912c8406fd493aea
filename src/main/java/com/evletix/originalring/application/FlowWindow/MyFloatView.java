package com.evletix.originalring.application.FlowWindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.VideoView;

import com.evletix.originalring.utils.DeviceInfo;
import com.evletix.originalring.utils.Logger;

/**
 * VideoView shown as a draggable overlay window. Playback starts in the constructor and restarts
 * on every completion.
 */
public class MyFloatView extends VideoView {

    public final String TAG = "MyFloatView";
    private WindowManager mWinMgr = null;
    private WindowManager.LayoutParams mParams = null;
    private float mCurrX;
    private float mCurrY;
    private float mStartX;
    private float mStartY;
    private float mOffsetX;
    private float mOffsetY;

    public MyFloatView(Context context, String path) {
        super(context);

        // The application context's window manager, so the overlay is not tied to an activity.
        mWinMgr = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();

        setVideoPath(path);
        start();
        setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // loop the video
                if (mediaPlayer != null){
                    mediaPlayer.start();
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-relative, while getX/getY below are relative to this view.
        this.mCurrX = event.getRawX();
        this.mCurrY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.mStartX = event.getX();
                this.mStartY = event.getY();

                // The offset is the view's on-screen origin at touch down. Raw 300,500 with the
                // touch at 40,60 inside the view gives 260,440.
                this.mOffsetX = this.mCurrX - this.mStartX;
                this.mOffsetY = this.mCurrY - this.mStartY;
                Log.e(TAG, "ACTION_DOWN currX:" + this.mCurrX + ",currY:" + this.mCurrY);
                Log.e(TAG, "ACTION_DOWN startX:" + this.mStartX + ",startY:" + this.mStartY);
                Log.e(TAG, "ACTION_DOWN mOffsetX:" + this.mOffsetX + ",mOffsetY:" + this.mOffsetY);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // This expression reduces to the raw vertical distance from the down point. Only a
                // vertical drag of more than 5 px moves the window; horizontal-only drags are
                // ignored until release.
                if (Math.abs(this.mCurrY - this.mStartY - this.mOffsetY) <= 5.0F)
                    break;
                Log.e(TAG, "ACTION_MOVE currX:" + this.mCurrX + ",currY:" + this.mCurrY);
                Log.e(TAG, "ACTION_MOVE startX:" + this.mStartX + ",startY:" + this.mStartY);
                updateViewPosition();
                break;
            }
            case MotionEvent.ACTION_UP: {
                Log.e(TAG, "ACTION_UP currX:" + this.mCurrX + ",currY:" + this.mCurrY);
                Log.e(TAG, "ACTION_UP startX:" + this.mStartX + ",startY:" + this.mStartY);
                updateViewPosition();
                // Reset so the next gesture relies only on its own ACTION_DOWN values.
                this.mStartY = 0.0F;
                this.mStartX = 0.0F;
                this.mOffsetY = 0.0F;
                this.mOffsetX = 0.0F;
                break;
            }
        }
        return true;
    }

    private void updateViewPosition() {
        // Raw point minus the in-view touch point keeps the finger over the same spot of the view
        // while dragging.
        this.mParams.x = (int)(this.mCurrX - this.mStartX);
        this.mParams.y = (int)(this.mCurrY - this.mStartY);
        Log.e(TAG, "updateViewPosition x:" + this.mParams.x + ",y:" + this.mParams.y);
        this.mWinMgr.updateViewLayout(this, this.mParams);
    }

    @SuppressLint("NewApi")
    public void addToWinMgr(Context context) {

        Log.e(TAG, "addToWinMgr()");

        // The window type is chosen by whether the platform level is above 10.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            this.mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else  {
            this.mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        this.mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        Rect screenRect = new Rect();
        this.mWinMgr.getDefaultDisplay().getRectSize(screenRect);
        DeviceInfo.getCachedInstance();
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        // Screen size comes from DeviceInfo as strings. parseInt throws NumberFormatException if
        // they are not plain integers.
        int screenwidth = Integer.parseInt(deviceInfo.getScreenWidth());
        int screenHeight = Integer.parseInt(deviceInfo.getScreenHeight());
        this.mParams.width = screenwidth;
        // square window sized to the screen width
        this.mParams.height = screenwidth;

        Logger.error("GBFLOW", "mParams.width_:" + this.mParams.width + " mParams.height_:" + this.mParams.height);
        this.mParams.format = PixelFormat.RGBA_8888;
        this.mParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        this.mWinMgr.addView(this, this.mParams);

    }

    /**
     * Must follow addToWinMgr, because removing a view that is not attached throws
     * IllegalArgumentException.
     */
    public void removeFromWinMgr() {

        Log.e(TAG, "removeFromWinMgr()");

        if (this.mWinMgr != null)
            this.mWinMgr.removeView(this);
    }
}
