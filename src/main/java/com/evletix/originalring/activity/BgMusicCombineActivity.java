package com.evletix.originalring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.RadioGroup;

import com.evletix.originalring.R;
import com.evletix.originalring.fragment.BgMusicCombineFragment;
import com.evletix.originalring.fragment.MyFpAdapter;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.view.MyViewPager;

/**
 * 选择配乐: 在线配乐和本地音乐两页, 选中一首后带着 ringItem 返回
 */
public class BgMusicCombineActivity extends MainBaseFragmentActivity {
	public static final String TAG = BgMusicCombineActivity.class.getSimpleName();
	public static final String Online_music = "online_music";
	public static final String Local_music = "local_music";
	private String selected_music;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bg_music_combine_activity);
		selected_music = getIntent().getStringExtra("selected");
		mPager = (MyViewPager) findViewById(R.id.sort_vPager);
		radioGroup = (RadioGroup) findViewById(R.id.navigation);
		initNeckView(this, 2);
		necktitle_one.setText(R.string.bg_music_online);
		necktitle_two.setText(R.string.bg_music_local);
		pagerItemList.add(BgMusicCombineFragment.newInstance(Online_music));
		pagerItemList.add(BgMusicCombineFragment.newInstance(Local_music));
		MyFpAdapter adapter = new MyFpAdapter(getSupportFragmentManager());
		adapter.setPagerItemList(pagerItemList);
		mPager.setAdapter(adapter);
		mPager.setOnPageChangeListener(this);
		setNeckSelect(0);
	}

	public String getSelected_music() {
		return selected_music;
	}

	/** 选定一首配乐, 返回编辑界面 */
	public void selectMusic(RingItem item) {
		selected_music = item.getRingUrl();
		setResult(RESULT_OK, new Intent().putExtra("ringItem", (Parcelable) item));
		finish();
	}

	public void onBack(View v) {
		finish();
	}
}
