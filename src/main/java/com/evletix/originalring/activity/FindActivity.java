package com.evletix.originalring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.evletix.originalring.R;
import com.evletix.originalring.adapter.ExtraPagerAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.fragment.BaseFragment;
import com.evletix.originalring.fragment.LableFragment;
import com.evletix.originalring.fragment.SeekRingContainerFragment;
import com.evletix.originalring.model.LabelItem;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.view.SlidingTabLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "find" tab: one waterfall page per recommended label (the "LABLES" list that userCheck
 * stores), then the seek-ring section.
 */
public class FindActivity extends FragmentActivity {

	/** Status bar height in px, read by the call window to sit below the bar. */
	public static int statebar_height = 0;

	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_activity);
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			statebar_height = getResources().getDimensionPixelSize(id);
		}
		mPager = (ViewPager) findViewById(R.id.find_viewpager);
		findViewById(R.id.find_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(FindActivity.this, SearchActivity.class));
			}
		});
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					RingApi.checkUser(FindActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				MyApp.handler.post(new Runnable() {

					@Override
					public void run() {
						if (!isFinishing()) {
							initPages();
						}
					}
				});
			}
		}).start();
	}

	private void initPages() {
		SparseArray<LabelItem> titles = new SparseArray<LabelItem>();
		SparseArray<BaseFragment> pages = new SparseArray<BaseFragment>();
		try {
			JSONArray labels = new JSONArray(PrefsManager.getInstance(this).getString("LABLES"));
			for (int i = 0; i < labels.length(); i++) {
				JSONObject o = labels.getJSONObject(i);
				LabelItem item = new LabelItem(o.getInt("recid"), o.getString("name"));
				titles.put(i, item);
				pages.put(i, LableFragment.newInstance(item, i));
			}
		} catch (Exception e) {
			// No stored labels yet: only the seek-ring page is shown.
		}
		int n = titles.size();
		titles.put(n, new LabelItem(0, getString(R.string.seekring_title)));
		pages.put(n, SeekRingContainerFragment.newInstance(getString(R.string.seekring_title))
				.setParentViewPager(mPager));
		ExtraPagerAdapter adapter = new ExtraPagerAdapter(getSupportFragmentManager());
		adapter.setTitleName(titles);
		adapter.setPagerItemList(pages);
		mPager.setAdapter(adapter);
		((SlidingTabLayout) findViewById(R.id.find_slidingtablayout)).setViewPager(mPager);
	}
}
