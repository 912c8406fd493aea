/*
 * Shows a movable video overlay while the phone rings and removes it when the call is answered or
 * ends. On each phone-state broadcast, onReceive reads the call state from TelephonyManager. When
 * the phone rings, it creates the shared window manager, layout params and VideoView if they do
 * not exist yet, adds the view and starts the person's video. Static fields carry the overlay
 * across receiver instances, and viewRemoved guards the add and remove calls in the ringing,
 * off-hook and idle branches. Drag gestures on the view reach onTouch, which turns them into
 * window moves through moveWindow.
 */
package com.evletix.originalring.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.VideoView;

import com.evletix.originalring.R;
import com.evletix.originalring.model.Person;

public class CallFlowWindow extends BroadcastReceiver implements OnTouchListener { 
	/**
	 * Static so that a later onReceive call on another receiver instance can reach the window and
	 * view added by an earlier one.
	 */
	private static WindowManager windowManager = null; 
	private static WindowManager.LayoutParams layoutParams = null; 
	private static VideoView videoView;
	private static View rootView;
	// true until addView has run and again after removeView, as in FlowWindowView
	private static boolean viewRemoved = true;
	public final String tag="MyReceiver"; 
	/**
	 * Raw screen coordinates of the previous touch event, used to turn each move into a delta.
	 */
	private float lastRawY;
	private float lastRawX;
	boolean dragging=false;
	@Override 
    public void onReceive(Context context, Intent intent) { 
		Log.e(tag,"intent.action="+intent.getAction());
        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) { 
            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER); 
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
            // The state comes from TelephonyManager rather than the intent's state extra, so it is
            // the state at the moment of the query.
            int state = tm.getCallState();
            Log.e(tag, "state="+state+",phoneNumber="+phoneNumber);
            switch (state) { 
                case TelephonyManager.CALL_STATE_RINGING: 
                	Log.e(tag, "CALL_STATE_RINGING="+state);
                	String path = Person.getPersonData(context).getVideoPath();
                	// No overlay is shown when the person has no video path, nor a second one
                	// while it is shown.
                	if(!TextUtils.isEmpty(path) && viewRemoved){
                		 // Created once and reused. TYPE_SYSTEM_ALERT with FLAG_NOT_FOCUSABLE puts
                		 // the overlay above other apps without taking key input, and WRAP_CONTENT
                		 // sizes it to the video.
                		 if (windowManager == null) { 
                             windowManager =(WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE); 
                             layoutParams = new WindowManager.LayoutParams( 
                            		 WindowManager.LayoutParams.WRAP_CONTENT, 
                                     WindowManager.LayoutParams.WRAP_CONTENT, 
                                     WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 
                                     WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, 
                                     PixelFormat.TRANSLUCENT); 
                         }
                		 if (rootView == null) {
                			 // The VideoView is itself the root and gets the videoview id, so
                			 // findViewById below returns this same object.
                			 rootView = new VideoView(context.getApplicationContext());
                			 rootView.setId(R.id.videoview);
                		 }
                		 // The listener is rebound on every show to the receiver handling this
                		 // broadcast, so the drag fields used are that instance's.
                		 rootView.setOnTouchListener(this);
                       videoView=(VideoView) rootView.findViewById(R.id.videoview);
                         windowManager.addView(rootView, layoutParams); 
                         // Set right after addView so a second ringing broadcast skips showing,
                         // and the off-hook and idle branches know there is a view to remove.
                         viewRemoved = false;
                         videoView.setVideoPath(path);
                         videoView.start();
                	}
                    break; 
                case TelephonyManager.CALL_STATE_OFFHOOK: 
                	Log.e(tag, "CALL_STATE_OFFHOOK="+state);
                    //接电话的时候返回 
                	if(windowManager!=null && !viewRemoved){
                		Log.e(tag, "进来了 2 1");
                		windowManager.removeView(rootView);
                		viewRemoved = true;
                	}
                    break; 
                case TelephonyManager.CALL_STATE_IDLE: 
                	Log.e(tag, "CALL_STATE_IDLE="+state);
                	//挂电话的时候返回 
                	if(windowManager!=null && !viewRemoved){
                		Log.e(tag, "进来了 0");
                		windowManager.removeView(rootView);
                		viewRemoved = true;
                	}
                    break; 
                // Any other state removes the view without consulting or updating viewRemoved,
                // fetching a window manager first when none is cached.
                default:
                	Log.e(tag, "default state="+state);
                	if(windowManager!=null){
                		windowManager.removeView(rootView);
                	}else{
                		Log.e(tag, "进来了 0");
                		windowManager =(WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE); 
                		windowManager.removeView(rootView);
                	}
                	break;
            } 
        } 
    } 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final float x = event.getRawX();
		final float y = event.getRawY();
		final int action = event.getAction();
		// A press starts a drag and a release ends it; only move events in between shift the
		// window.
		if (action == MotionEvent.ACTION_DOWN) {
			dragging = true;
		} else if (action == MotionEvent.ACTION_UP) {
			dragging = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (dragging) {
				// Example: previous raw point (100, 400) and current point (130, 380) give dx 30
				// and dy -20.
				final float dx = x - lastRawX;
				final float dy = y - lastRawY;
				moveWindow(dx,dy);
			}
		}
		// Stored on every event, including the press, so the first move is measured from the press
		// point.
		lastRawX = x;
		lastRawY = y;
		// Returning false leaves the event unconsumed, so the VideoView's own touch handling still
		// runs.
		return false;
	}
	private void moveWindow(float dx, float dy) {
		// The compound assignment narrows the float sum to int: x 50 plus dx 2.7 gives 52,
		// dropping the fraction.
		layoutParams.x+=dx;
		layoutParams.y+=dy;
		windowManager.updateViewLayout(rootView, layoutParams);
	}
}
