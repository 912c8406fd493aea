/*
 * Shows a small confirmation window after a ring has been set, unless the user earlier chose not
 * to see it again. onCreate gives the window the system-alert type, reads the stored "need hint"
 * preference and either shows the content or finishes at once. Tapping the image or the first text
 * toggles a "don't remind" tick. Tapping the second text opens a help page carrying the device
 * model and vendor, then closes. onDestroy writes the tick back to the preference, and back
 * presses and outside touches are absorbed so the window stays open.
 */
package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.utils.DeviceInfo;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingUtils;

public class SetRingSuccHint extends Activity implements View.OnClickListener{
	private Context mContext;
	private ImageView imageView;
	private Drawable check_iv,notcheck_iv;
	/**
	 * Starts unticked; onDestroy turns a ticked state into storing false, so the hint is not shown
	 * next time.
	 */
	private boolean ischeck = false;
	private TextView textView,textView2;
	private LinearLayout content;
	/**
	 * Snapshot of the preference at creation; it gates the write in onDestroy, so a window that
	 * closed at once leaves the stored value alone.
	 */
	private boolean needhint;
	private String modelurl = "http://app.example:8080/wap/ring/suspend.htm";
	String ringType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_ring_succ_hint_activity);
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mContext = this;
		// May be null when the extra is absent; "1".equals(ringType) tolerates that, and only "1"
		// swaps the title text.
		ringType = getIntent().getStringExtra("ringType");
		initView();
	}
	
	private void initView(){
		notcheck_iv = getResources().getDrawable(R.mipmap.mine_sex_normal);
		notcheck_iv.setBounds(0, 0, 20, 20);
		check_iv = getResources().getDrawable(R.mipmap.mine_sex_selected);
		check_iv.setBounds(0, 0, 20, 20);
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.textView1);
		textView.setOnClickListener(this);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView2.setOnClickListener(this);
		content = (LinearLayout) findViewById(R.id.content);
		// Read once. When the user ticked "don't remind" earlier the hint closes at once; otherwise
		// the checkbox area is shown and onDestroy writes the preference back.
		needhint = PrefsManager.getInstance(mContext).isNeedRingSuccHint();
		Logger.d("XRF", "setNeedRingSuccHint:"+needhint);
		if(needhint){
			content.setVisibility(View.VISIBLE);
		}else {
			finish();
		}
		TextView title = (TextView) findViewById(R.id.title);
		if("1".equals(ringType))
			title.setText(R.string.set_phone_video_success);
	}
	
	/**
	 * Builds the query "?m=<model>&v=<vendor>" with both values appended unencoded, so model X1
	 * and vendor Acme give "?m=X1&v=Acme".
	 */
	private void gotohelp(){
		Context context = mContext;
		// init() runs before getInstance(context) on every call, and this order is kept.
		DeviceInfo.init();
		DeviceInfo mDevice = DeviceInfo.getInstance(context);
		String model = mDevice.getModel();
		String vendor = mDevice.getVendor();
		// The external path opens the full URI in a viewer, started from the application context.
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
		// context.
		if(RingUtils.useExternalBrowser(context)){
			Uri uri = Uri.parse(modelurl+"?" +"m="+model+"&" +"v="+ vendor);
			Intent it = new Intent(Intent.ACTION_VIEW,uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApp.getAppContext().startActivity(it);
		}else{
			// The in-app path passes the base address and the query as separate extras for
			// WebviewToShowActivity to join.
			Intent intent = new Intent(mContext,WebviewToShowActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("showurl", modelurl);
			bundle.putString("titlename", "机型适配");
			bundle.putString("urlparam", "?" +"m="+model+"&" +"v="+ vendor);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView:
		case R.id.textView1:
			if(ischeck){
				ischeck = false;
				imageView.setImageDrawable(notcheck_iv);
			}else {
				ischeck = true;
				imageView.setImageDrawable(check_iv);
			}
			break;
		case R.id.textView2:
			gotohelp();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Public and taking a View, the signature a layout's onClick attribute needs; it simply closes
	 * the window.
	 */
	public void end(View view){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		boolean remind = true;
		Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String DISPLAY_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
		String PHONE_NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
		String selection = ContactsContract.CommonDataKinds.Phone.NUMBER+" = '2'";
		String[] projection = {DISPLAY_NAME,PHONE_NUMBER};
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(CONTENT_URI, projection, selection, null, null);
		Logger.d("XRF", "setNeedRingSuccHint:"+!ischeck);
		// Runs only when the hint was shown: ticked stores false, unticked stores remind (true).
		if(needhint)
			PrefsManager.getInstance(mContext).setNeedRingSuccHint(ischeck?false:remind);
		super.onDestroy();
	}
	
	/**
	 * Left empty so the back key cannot close the window; only end, the help link or the early
	 * finish in initView close it.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming an outside ACTION_DOWN keeps it from the default handling, which may finish a
		// dialog-styled activity on an outside touch.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			if(isOutOfBounds(this,event)){
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
	/**
	 * Event coordinates are relative to the window, so the slop widens the accepted area on every
	 * side. With slop 16 and width 600, x = -10 is inside, while x = -20 and x = 617 are outside.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
	    final int x = (int) event.getX();
	    final int y = (int) event.getY();
	    final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
	    final View decorView = context.getWindow().getDecorView();
	    return (x < -slop) || (y < -slop) || (x > (decorView.getWidth()+slop))
	            || (y > (decorView.getHeight()+slop));
	}
}
