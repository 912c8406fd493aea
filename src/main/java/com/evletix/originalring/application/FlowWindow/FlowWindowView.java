/*
 * Shows a floating overlay window that plays a muted, looping video from the set data source, with
 * a caller name and location line beneath it. show() sends a message on the calling thread's
 * looper. In portrait, that message sizes and adds the window, then starts a worker thread. The
 * worker waits for the TextureView surface and prepares a MediaPlayer. onPrepared fits the window
 * to the video's aspect ratio and starts playback, and onCompletion builds a new player so the
 * video repeats. hide(), the close button or a player error removes the window. The callOver,
 * viewRemoved, surfaceReady and mediaPlayer fields are shared between the UI callbacks and the
 * worker threads.
 */
package com.evletix.originalring.application.FlowWindow;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.FindActivity;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.utils.DeviceInfo;
import com.evletix.originalring.utils.HttpUtil;
import com.evletix.originalring.utils.Logger;

public class FlowWindowView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener, View.OnClickListener, View.OnTouchListener
{
	private Context context;
	private String dataSource;
	private TextureView textureView;
	private int videoWidth;
	private int videoHeight;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	private View rootView;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private Button closeButton;
	private Surface surface;
	/**
	 * Set by onSurfaceTextureAvailable and polled by the playback thread before it attaches the
	 * player.
	 */
	private boolean surfaceReady = false;
	private TextView phoneNameView;
	private String location = "";
	private String phoneName = "";
	private TextView locationView;
	private int state = 0;
	private float density = 1.0f;
	
	private float lastRawX;
	private float lastRawY;
	/**
	 * Each landscape check in show() spends one of these and retries 2 s later, so 20 allows about
	 * 40 s of waiting; nothing in this class resets it.
	 */
	private int remainingChecks = 20;
	/**
	 * False from show() until hide(); the message handler and the playback thread check it so that
	 * work arriving after hide() does nothing.
	 */
	private boolean callOver = true;
	private boolean viewRemoved = true;

	public FlowWindowView(Context context)
	{
		this.context = context;
		
		windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        else
        	layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		
		// FLAG_NOT_FOCUSABLE keeps key input going to the windows behind the overlay.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.format = PixelFormat.RGBA_8888;
		// With top and horizontal-centre gravity, layoutParams.x and y are offsets from the top
		// centre of the screen.
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		
		rootView = View.inflate(this.context, R.layout.video_layout, null);
		rootView.setOnTouchListener(this);
		Logger.log("GBFlowWindowView", "create " + "rootview_:" + rootView + " mWinMgr_:" + windowManager);
		textureView = (TextureView) rootView.findViewById(R.id.flow_surfaceview);
		textureView.setSurfaceTextureListener(this);
		
		closeButton = (Button)rootView.findViewById(R.id.flowwin_btnclose);
		closeButton.setOnClickListener(this);
		
		phoneNameView = (TextView)rootView.findViewById(R.id.phoneinfo);
		locationView = (TextView)rootView.findViewById(R.id.phonelocation);
	}
	
	/**
	 * Created in show() on the calling thread's looper and reused for the landscape retries.
	 */
	private Handler handler;
	
	public void setDataSource(String url)
	{
		dataSource = url;
		Logger.log("GBFlowWindowView", this.dataSource);
	}
	
	// 设置电话信息
	public void loadPhoneInfo(final String phoneNumber)
	{
		Logger.log("GBFlowWindowView", "set phone info");
		if (TextUtils.isEmpty(phoneNumber))
			return;
		
		// The contact lookup and the location query run on a new thread, and the views are only
		// set inside runnables posted to MyApp.handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// 通过电话查找联系人信息
					Logger.log("GBFlowWindowView", "query phonename start pn_" + phoneNumber);
					phoneName = queryPhoneName(MyApp.getAppContext(), phoneNumber);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// For example, a contact "Ann" with number "555" gives "Ann 555"; with no matching
				// contact the text is just "555".
				if (TextUtils.isEmpty(phoneName))
					phoneName = "";
				else
					phoneName += " ";
				Logger.log("GBFlowWindowView", "phoneusername_:" + phoneName);
				if (!TextUtils.isEmpty(phoneNumber))
					phoneName += phoneNumber;
				Logger.log("GBFlowWindowView", phoneName);
				MyApp.handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						phoneNameView.setText(phoneName);
					}
				});
				// 查询电话归属地
				location = HttpUtil.queryPhoneLocation(phoneNumber);
				Logger.log("GBFlowWindowView", "location_:" + location);
				MyApp.handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						locationView.setText(location);
					}
				});
			}
		}).start();
	}
	
	
	/**
	 * Scans every phone row in the contacts provider, removes spaces from each stored number and
	 * returns the display name of the first row whose number contains the given phone; this is a
	 * substring test, so "8000" matches "138 0013 8000". Returns "" when the cursor is null or
	 * nothing matches.
	 */
	public static String queryPhoneName(Context context, String phone) {
		Cursor cursor = null;
		String phonename = "";
		// 电话号码
		String phoneNum = "";
		// 读取通讯录的电话号码
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
		Logger.log("GBFlowWindowView", "query phonename");
		cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
		if (null != cursor) {
			Logger.log("GBFlowWindowView", "query phonename get cursor count_:" + cursor.getCount());
			for (int i = 0; i < cursor.getCount(); i++) {
				Logger.log("GBFlowWindowView", "query phonename get cursor idx " + i);
				cursor.moveToPosition(i);
				Logger.log("GBFlowWindowView", " " + cursor.getString(0) + " " + cursor.getString(1));
				phoneNum = cursor.getString(1);
				Logger.log("GBFlowWindowView", "query phonename get cursor idx " + phoneNum);
				if (!TextUtils.isEmpty(phoneNum) && (phoneNum = phoneNum.replaceAll(" ", "")).contains(phone)) {
					phonename = cursor.getString(0);
					Logger.log("GBFlowWindowView", "query phonename get cursor idx " + phonename);
					break;
				}
			}
			cursor.close();
		}
		return phonename;
	}
	
	/**
	 * True between ACTION_DOWN and ACTION_UP; only then do move events drag the window.
	 */
	boolean bDrag = false;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Deltas are taken against the previous event's raw screen position, and lastRawX/lastRawY
		// are updated on every event, so the first move after a press measures from the press
		// point.
		float curRawX = event.getRawX();
		float curRawY = event.getRawY();
		float dx = curRawX - lastRawX;
		float dy = curRawY - lastRawY;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				bDrag = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if(bDrag){
					moveWindow(dx, dy);
				}
				break;
			case MotionEvent.ACTION_UP:
				bDrag = false;
				break;
		}
		lastRawX = curRawX;
		lastRawY = curRawY;
		// Returning false leaves the event to the view's own touch handling.
		return false;
	}
	/**
	 * x and y are ints, so each compound add truncates, e.g. x 10 plus dx 2.7 becomes 12.
	 */
	private void moveWindow(float dx, float dy){
		layoutParams.x += dx;
		layoutParams.y += dy;
		windowManager.updateViewLayout(rootView, layoutParams);
	}
	
	public void show()
	{
		if (rootView != null)
		{
			callOver = false;
			handler = new Handler(Looper.myLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					Logger.log("GBFlowWindowView", "call is over? "+callOver);
					if(callOver){
						Logger.log("GBFlowWindowView", "curr call has over");
					}else{
						// The window is added only in portrait; in landscape the message is resent
						// every 2 s while retries remain.
						if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
						{
							Logger.log("GBFlowWindowView", "curr state is portrait");
							try
							{
								// Height is set equal to width, so the video is fitted into a
								// square one screen-width wide; if parsing fails the previous
								// values stay (initially 0 and 1.0).
								screenWidth = Integer.parseInt(DeviceInfo.getInstance(context).getScreenWidth());
								screenHeight = screenWidth;
								density = Float.parseFloat(DeviceInfo.getInstance(context).getScreenDensity());
								Logger.log("GBFlowWindowView", "screenWidth_:" + screenWidth);
							}
							catch (Exception e)
							{
							}
							
							// Interim placement one screen width left of centre and 100 px high,
							// until onPrepared sets the real size and position.
							layoutParams.x = 0-screenWidth;
							layoutParams.y = -100;
							layoutParams.height = 100;
							windowManager.addView(rootView, layoutParams);
							viewRemoved = false;
							Logger.log("GBFlowWindowView", "view is added");
							startPlayback();
						}
						else{
							Logger.log("GBFlowWindowView", "curr state is landscap");
							if(remainingChecks>0){
								Logger.log("GBFlowWindowView", "curr check time "+remainingChecks);
								handler.sendEmptyMessageDelayed(1, 2*1000);
								remainingChecks--;
							}
						}
						super.handleMessage(msg);
					}
				}	
			};
			handler.sendEmptyMessage(1);
		}
	}
	
	public void hide()
	{
		// Set before anything else so pending handler messages and the playback thread stop even
		// when no view was added.
		callOver = true;
		// viewRemoved is true until addView has run and again after removeView, so only an added
		// view is removed, and only once.
		if((windowManager != null) && (rootView != null) && !viewRemoved)
		{
			Logger.log("GBFlowWindowView", "remove " + "rootview_:" + rootView + " mWinMgr_:" + windowManager);
			
			// The player is released before its surface's window goes away.
			releasePlayer();
			windowManager.removeView(rootView);
			viewRemoved = true;
			Logger.log("GBFlowWindowView", "view is removed");
		}
	}
	
	private void startPlayback()
	{
		Logger.log("GBFlowWindowView", "play start");
		
		Logger.log("GBFlowWindowView", "play thread");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Assigned to the shared field before the surface wait, so hide() during the wait
				// can release it.
				mediaPlayer = new MediaPlayer();
				Logger.log("GBFlowWindowView", "play mediaplayer created");
				// wait up to 10 seconds for the surface texture to become available
				int time = 10000;
				// Polls once a second for up to 10 s until onSurfaceTextureAvailable has run. If
				// the surface is still not ready, or hide() has released the player meanwhile, the
				// player is left unprepared.
				while (!surfaceReady && time > 0) {
					Log.e("GBFlowWindowView", "surfaceHolder isCreating... " + time);
					time -= 1000;
					try {
						Thread.sleep(1 * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!surfaceReady || callOver) {
					Log.e("GBFlowWindowView", "return... isReday:" + surfaceReady);
					return;
				}

				if (surface != null) {
					mediaPlayer.setSurface(surface);
				} else {
					return;
				}

				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnPreparedListener(FlowWindowView.this);
				mediaPlayer.setOnCompletionListener(FlowWindowView.this);
				mediaPlayer.setOnErrorListener(FlowWindowView.this);
				// Video only: both channels are muted.
				mediaPlayer.setVolume(0f, 0f);
				Logger.log("GBFlowWindowView", "play mediaplayer setted");
				try {
					mediaPlayer.setDataSource(dataSource);
					Logger.log("GBFlowWindowView", "play start 1");
					// prepare() blocks this worker thread; since the thread has no Looper,
					// MediaPlayer posts onPrepared and the other callbacks to the main looper.
					mediaPlayer.prepare();
					Logger.log("GBFlowWindowView", "play start 2");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 准备好后开始播放 */
	@Override
	public void onPrepared(MediaPlayer arg0)
	{
		// Fits the video inside screenWidth x screenHeight by the smaller scale. Example: 1080 x
		// 1080 and a 640 x 360 video give vw 1.6875 and vh 3.0, so h = (int)(360 * 1.6875 + 0.5) =
		// 608 and w = 1080.
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();
		Logger.log("GBFlowWindowView", "onPrepared h_:" + videoHeight + " w_:" + videoWidth);
		
		// With a zero width or height the layout is left unchanged and start() is never called.
		if (videoHeight != 0 && videoWidth != 0)
		{
			float vw = screenWidth/(float) videoWidth;
			float vh = screenHeight/(float) videoHeight;
			int h = 0, w = 0;
			if (vw < vh)
			{
				h = (int) (videoHeight * vw + 0.5f);
				w = screenWidth;
			}
			else
			{
				w = (int) (videoWidth * vh + 0.5f);
				h = screenHeight;
			}
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textureView.setLayoutParams(params);
			layoutParams.width = screenWidth;
			// The window is at least 60 dp high, e.g. density 3.0 gives (int)180.5 = 180, so a 608
			// px video keeps 608.
			int aitemHeight = (int) (60*density+0.5f);
			layoutParams.height = ((h <= aitemHeight)?aitemHeight:h);
			layoutParams.x = 0;
			
			// Placed just under FindActivity.statebar_height, or 90 px when that value is 0.
			layoutParams.y = (FindActivity.statebar_height == 0) ? 90 : FindActivity.statebar_height;
			
			Logger.log("GBFlowWindowView", "mparamsheight_:" + layoutParams.height);
			windowManager.updateViewLayout(rootView, layoutParams);
			mediaPlayer.start();
		}
	}

	/**
	 * Pauses if playing, stops, releases and clears the field; the null check makes a second call
	 * do nothing.
	 */
	private void releasePlayer()
	{
		if (mediaPlayer != null)
		{
			if (mediaPlayer.isPlaying())
				mediaPlayer.pause();
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0)
	{
		// Repeats the video by building a fresh player; surfaceReady is still true, so the new
		// thread skips the wait.
		releasePlayer();
		startPlayback();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		try
		{
			// Resets the player and drops the reference before removing the window.
			if (mediaPlayer != null)
				mediaPlayer.reset();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mediaPlayer = null;
		hide();
		// Handled: otherwise the player would also call onCompletion, which starts a new one.
		return true;
	}

	@Override
	public void onClick(View v)
	{
		hide();
	}
	
	// ================textureView================
	
	public MediaPlayer mediaPlayer;
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	{
		Logger.log("GBFlowWindowView", "===onSurfaceTextureAvailable===");
		// MediaPlayer.setSurface needs a Surface, so the SurfaceTexture is wrapped here; setting
		// surfaceReady ends the playback thread's poll.
		this.surface = new Surface(surface);
		surfaceReady = true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		// Returning false means TextureView does not release the SurfaceTexture itself, leaving
		// that to the client.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
	}
}
