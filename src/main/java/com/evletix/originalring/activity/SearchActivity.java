package com.evletix.originalring.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.fragment.MyFpAdapter;
import com.evletix.originalring.fragment.SearchDefFragment;
import com.evletix.originalring.fragment.SearchResultFragment;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Search: page 0 shows the hot words, page 1 the results for the typed or tapped keyword.
 */
public class SearchActivity extends FragmentActivity implements SearchDefFragment.OnTagClick {

	private EditText searchEt;
	private MyViewPager mPager;
	private SearchResultFragment resultFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		searchEt = (EditText) findViewById(R.id.search_et);
		mPager = (MyViewPager) findViewById(R.id.search_viewpager);
		SearchDefFragment defFragment = SearchDefFragment.newInstance("");
		defFragment.setOnTagClick(this);
		resultFragment = SearchResultFragment.newInstance("");
		resultFragment.setParentViewPager(mPager);
		List<Fragment> pages = new ArrayList<Fragment>();
		pages.add(defFragment);
		pages.add(resultFragment);
		MyFpAdapter adapter = new MyFpAdapter(getSupportFragmentManager());
		adapter.setPagerItemList(pages);
		mPager.setAdapter(adapter);
		mPager.setCanSlip(false);
		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search(searchEt.getText().toString());
			}
		});
		findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(searchEt.getText().toString());
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(Object obj) {
		String word = String.valueOf(obj);
		searchEt.setText(word);
		searchEt.setSelection(word.length());
		search(word);
	}

	private void search(String keyword) {
		keyword = keyword.trim();
		if (TextUtils.isEmpty(keyword)) {
			RingUtils.showToast(this, getString(R.string.search_empty));
			return;
		}
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
		mPager.setCurrentItem(1);
		resultFragment.setKeyword(keyword);
	}

	@Override
	public void onBackPressed() {
		if (mPager.getCurrentItem() == 1) {
			mPager.setCurrentItem(0);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The result tabs go with this screen: their running searches wait rather than touch its views.
		resultFragment.setOver();
		super.onDestroy();
	}
}
