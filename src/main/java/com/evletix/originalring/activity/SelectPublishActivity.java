/*
 * Shows a two-page pager of publishing options with a dot indicator and sends each option to the
 * screen that makes that kind of work. The caller's extras (publishtype, ringid, otherpid,
 * otherprice, otherpricetype) are read once in onCreate and passed to every screen it opens, field
 * by field or by copying the whole incoming Intent. The two recording options set up the recording
 * SDK through BeautyRecord and start its record page, and onActivityResult passes a finished
 * recording on to EditVideoActivity. The activity registers with ActivityStack under TAG when
 * created and removes itself when destroyed.
 */
package com.evletix.originalring.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.duanqu.qupai.android.app.QupaiServiceImpl;
import com.duanqu.qupai.editor.a;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.recorder.EditorCreateInfo;
import com.evletix.originalring.R;
import com.evletix.originalring.adapter.SelectPublishFragmentAdapter;
import com.evletix.originalring.fragment.SelectPublishFragment1;
import com.evletix.originalring.fragment.SelectPublishFragment2;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.utils.AppConstants;
import com.evletix.originalring.utils.DensityUtils;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPublishActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Key under which ActivityStack tracks this activity; onDestroy removes the same key.
	 */
	public static final String TAG = SelectPublishActivity.class
			.getSimpleName();


	private ViewPager pager = null;

	private ArrayList<Fragment> fragments = null;


	private PagerAdapter adapter = null;


	private List<Button> btns;

	private LinearLayout dot_layout;

	/**
	 * The "needshow" extra, default 0, passed unchanged to the first fragment's arguments.
	 */
	private int selectIcon = 0;

	private Context mContext;
	private String ringid;// 彩铃id
	private String otherpid;// 作品id
	private int otherprice;
	private int otherpricetype;
	private String publishtype; // 发布类型


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_publish_activity);
		mContext = this;
		// Registered both as an activity and as a closable one; onDestroy undoes both.
		ActivityStack.getInstance(this).addActivity(TAG, this);
		ActivityStack.getInstance(this).addClosableActivity(TAG, this);
		Intent intent = getIntent();
		selectIcon = intent.getIntExtra("needshow", 0);
		publishtype = intent.getStringExtra("publishtype");
		ringid = intent.getStringExtra("ringid");
		otherpid = intent.getStringExtra("otherpid");
		otherprice = intent.getIntExtra("otherprice", 0);
		otherpricetype = intent.getIntExtra("otherpricetype", 0);
		initView();
		initFragments();

	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		dot_layout = (LinearLayout) findViewById(R.id.linearLayout);

	}

	private void initFragments() {

		fragments = new ArrayList<Fragment>();
		btns = new ArrayList<>();

		SelectPublishFragment1 selectPublishFragment1 = new SelectPublishFragment1();
		SelectPublishFragment2 selectPublishFragment2 = new SelectPublishFragment2();

		Bundle b = new Bundle();
		// Only the first fragment gets arguments.
		b.putInt("needshow", selectIcon);
		
		selectPublishFragment1.setArguments(b);
		

		fragments.add(selectPublishFragment1);
		fragments.add(selectPublishFragment2);

		for (int i = 0; i < fragments.size(); i++) {
			// Dots are built only when there is more than one page; with two fragments this makes
			// two 10dp dots with 2dp side margins, converted to pixels for the screen density.
			if (fragments.size() > 1) {
				Button button = new Button(mContext);
				button.setBackgroundResource(R.drawable.circle_btn_drawable);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						DensityUtils.dip2px(mContext, 10.0F), DensityUtils.dip2px(
						mContext, 10.0F));

				params.setMargins(DensityUtils.dip2px(mContext, 2.0F), 0,
						DensityUtils.dip2px(mContext, 2.0F), 0);

				button.setLayoutParams(params);
				dot_layout.addView(button);
				btns.add(button);
			}

		}

		adapter = new SelectPublishFragmentAdapter(
				getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		// Starts on page 0 and marks its dot directly.
		pager.setCurrentItem(0);
		SetselectBtn(0);

	}


	/**
	 * Unmarks every dot, then marks the one at position; the size check keeps this harmless when
	 * no dots were built.
	 */
	private void SetselectBtn(int position) {
		for (Button button : btns) {
			button.setSelected(false);
		}
		if (btns.size() > position) {
			btns.get(position).setSelected(true);
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		Logger.d("XRF", "onPageSelected..." + position);
		// Keeps the dot indicator in step with swipes and with button paging.
		SetselectBtn(position);
		if (fragments.size() > 1) {

		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}



	@Override
	public void onClick(View v) {
		// imageView pages forward and imageView1 back, both animated.
		switch (v.getId()) {
		case R.id.imageView:
			pager.setCurrentItem(pager.getCurrentItem() + 1, true);
			break;
		case R.id.imageView1:
			pager.setCurrentItem(pager.getCurrentItem() - 1, true);
			break;
		
		default:
			break;
		}

	}

	public void record(View v) {

		 // Plain recording: back camera, beauty level 10, beauty panel hidden.
		 BeautyRecord(10, false,
		 Camera.CameraInfo.CAMERA_FACING_BACK);

	}

	// MV彩铃
	public void picMV(View v) {
		// Opens the audio recording screen with the publish extras copied one by one.
		Intent intent = new Intent(this, RecordAudioActivity.class);
		intent.putExtra("publishtype", publishtype);
		intent.putExtra("ringid", ringid);
		intent.putExtra("otherpid", otherpid);
		intent.putExtra("otherprice", otherprice);
		intent.putExtra("otherpricetype", otherpricetype);
		
		startActivity(intent);
	}

	public void cut(View v) {
		Intent selectintent = new Intent(this, SelectMorePictureActivity.class);
		// Forwards every incoming extra and adds "num" 30 for the multi-picture picker.
		selectintent.putExtras(getIntent());
		selectintent.putExtra("num", 30);
		startActivity(selectintent);

	}

	public void beautifulself(View v) {
		// Selfie recording: front camera, beauty level 100, beauty panel shown.
		BeautyRecord(100, true, Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/**
	 * 去作品编辑
	 */
	public void workroom(View v) {
		
			Intent intent = new Intent(this,
					PublishPicActivity.class);
			intent.putExtra("publishtype", publishtype);
			intent.putExtra("ringid", ringid);
			intent.putExtra("otherpid", otherpid);
			intent.putExtra("otherprice", otherprice);
			intent.putExtra("otherpricetype", otherpricetype);
			startActivity(intent);
	}

	public void thingcenter(View v) {
		Intent intent = new Intent(this, LocalVideoActivity.class);
		intent.putExtra("publishtype", publishtype);
		intent.putExtra("ringid", ringid);
		intent.putExtra("otherpid", otherpid);
		intent.putExtra("otherprice", otherprice);
		intent.putExtra("otherpricetype", otherpricetype);
		startActivity(intent);
	}

	public void workspace(View v) {
		Intent intent = new Intent(this, WorkSpaceActivity.class);
		// Copies every incoming extra rather than the five publish fields.
		intent.putExtras(getIntent());
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the status bar tint to black through MainActivity's static manager each time this
		// screen returns to the front.
		MainActivity.mSystemBarTintManager.setStatusBarTintResource(R.color.black);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance(this).removeClosableActivity(TAG);
		ActivityStack.getInstance(this).removeActivity(TAG);
	}

	public void BeautyRecord(int Progress, boolean isbeautyskinon,
			int cameraFacing) {
		// Builds export options from AppConstants, then a 480 x 480 session with the given beauty
		// level, panel switch and camera facing, and starts the record page with
		// RECORD_REQUEST_CODE so the result reaches onActivityResult.
		EditorCreateInfo settings = new EditorCreateInfo();
		MovieExportOptions options = new MovieExportOptions.a()
				.setVideoProfile("high")
				.setVideoBitrate(AppConstants.VIDEO_BITRATE)
				.setVideoPreset(AppConstants.VIDEO_PRESET)
				.setVideoRateCRF(AppConstants.VIDEO_RATE_CRF)
				.setOutputVideoLevel(AppConstants.VIDEO_LEVEL)
				.setOutputVideoTune(AppConstants.VIDEO_TUNE)
				.configureMuxer(AppConstants.MUXER_OPTION_KEY, AppConstants.MUXER_OPTION_VALUE)
				.build();
		VideoSessionCreateInfo creator = new VideoSessionCreateInfo.a()
				.setOutputDurationLimit(AppConstants.DURATION_LIMIT)
				.setOutputDurationMin(AppConstants.DURATION_MIN)
				.setMovieExportOptions(options)
				.setBeautyProgress(Progress) // 美颜修饰
				.setBeautySkinOn(isbeautyskinon) // 美颜面板
				.setBeautySkinViewOn(isbeautyskinon) // 美颜面板
				.setCameraFacing(cameraFacing)
				.setVideoSize(480, 480)
				.setCaptureHeight(
						getResources().getDimension(
								R.dimen.recorder_capture_height_size))
				.setFlashLightOn(true).setTimelineTimeIndicator(true)
				.build();
		settings.setSessionCreateInfo(creator);
		settings.setNextIntent(null);
		settings.setOutputThumbnailSize(480, 480);
		// Every recording goes to the same record_video.mp4 under videoPath, with its thumbnail at
		// that path plus ".png".
		String strVideoPath = RingApi.videoPath + "/"
				+ "record_video.mp4";
		settings.setOutputVideoPath(strVideoPath);
		settings.setOutputThumbnailPath(strVideoPath + ".png");
		QupaiServiceImpl qupaiService = new QupaiServiceImpl.Builder()
				.setEditorCreateInfo(settings).build();
		qupaiService.showRecordPage(this, AppConstants.RECORD_REQUEST_CODE);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Only resultCode is checked; a RESULT_OK from the record page carries the recording to
		// EditVideoActivity together with the publish extras.
		if (resultCode == RESULT_OK) {
			// 录制保存的路径
			a voinfo = new a(result);
			Logger.d("mira", "RESULT_OK" + voinfo.getDuration());
			Intent intent = new Intent(this,
					EditVideoActivity.class);
			intent.putExtra("videofilename", voinfo.getPath());
			Logger.d(TAG, "videofilename_:"+voinfo.getPath());
			intent.putExtra("publishtype", publishtype);
			intent.putExtra("ringid", ringid);
			intent.putExtra("otherpid", otherpid);
			intent.putExtra("otherprice", otherprice);
			intent.putExtra("otherpricetype", otherpricetype);
			// Divided by 1000 and cast to int, so 15500 becomes 15.
			intent.putExtra("total_during",
					(int) (voinfo.getDuration() / 1000));
			startActivity(intent);
			// 删除缩略图
			File thumb = new File(voinfo.getPath() + ".png");
			if (thumb.exists()) {
				thumb.delete();
			}

		}

	}

}
