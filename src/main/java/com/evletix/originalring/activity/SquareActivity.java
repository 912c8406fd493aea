/*
 * Hosts the square screen: a title bar, a pager holding a single SquareAllFragment page, and a
 * filter popup built from two radio groups. onCreate wires the title views and pager. It also
 * inflates the popup content once, and PopWindow wraps that same view in a new PopupWindow on each
 * opening. The radio listeners write Selected_See_Type and Selected_Area_Type, which the fragment
 * can read back through getSee_Type and getArea_Type. The popup's confirm button asks the fragment
 * to reload and then dismisses the popup. The more, publish and search title actions run only
 * while MyApp's Square_Title_can_click flag is true.
 */
package com.evletix.originalring.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.fragment.MyFpAdapter;
import com.evletix.originalring.fragment.SquareAllFragment;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.view.MyViewPager;

public class SquareActivity extends MainBaseFragmentActivity {

	ImageView iv_search, iv_more;
	Button btn_camera, btn_sure_dialog;
	RelativeLayout rl_title;
	TextView title_name;
	private MyFpAdapter mAdapter;
	/**
	 * Set in onCreate from getParent(), so this screen expects to be embedded in a MainActivity.
	 */
	MainActivity mainTab;
	Context mContext;
	private ActivityStack sysmanager;
	// 弹出窗口
	PopupWindow window;
	RadioButton rb_all, rb_care, rb_man, rb_woman;
	RadioGroup rg_want_user, rg_area;
	RadioButton rb_all_area, rb_comment_city;
	// 选择
	View select_view;
	// 筛选选中的数据
	String Selected_See_Type = "0", Selected_Area_Type = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TAG is the key for this activity in ActivityStack; onDestroy removes the entry under the
		// same key, so it must not change in between.
		TAG = "SquareActivity";
		sysmanager = ActivityStack.getInstance(this);
		sysmanager.addActivity(TAG, this);
		setContentView(R.layout.square_activity);
		mContext = this;
		// A null parent casts to null without error, but a parent of any other type throws
		// ClassCastException here.
		mainTab = (MainActivity) getParent();
		// 标题栏
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_title.setOnClickListener(new SquareTitleClickListener());
		btn_camera = (Button) findViewById(R.id.btn_camera);
		iv_more = (ImageView) findViewById(R.id.iv_more1);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.square));
		iv_search = (ImageView) findViewById(R.id.iv_search);
		// This whole area opens SearchActivity without checking Square_Title_can_click, unlike
		// gosearch.
		findViewById(R.id.relativelayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								SearchActivity.class);
						mContext.startActivity(intent);
					}
				});
		// Turning the flag on here lets morePressed, PublishPressed and gosearch respond.
		MyApp.getInstance().Square_Title_can_click = true;
		findViewById(R.id.view1).setVisibility(View.GONE);
		mPager = (MyViewPager) findViewById(R.id.sort_vPager);
		radioGroup = (RadioGroup) findViewById(R.id.navigation);
		initNeckView(this, 1);
		necktitle_one.setText(R.string.square);
		// Only one fragment is added, so the pager has exactly one page, at index 0, which
		// setNeckSelect(0) selects.
		pagerItemList.add(SquareAllFragment.newInstance());
		// 适配器
		mAdapter = new MyFpAdapter(getSupportFragmentManager());
		mAdapter.setPagerItemList(pagerItemList);
		mPager.setAdapter(mAdapter);
		// 设置导航栏标题区分
		mPager.setOnPageChangeListener(this);
		mPager.setOffscreenPageLimit(1);
		setNeckSelect(0);
		// popupwindow
		LayoutInflater inflaterDl = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// 解析布局
		select_view = inflaterDl.inflate(R.layout.square_select_layout, null);
		// Must run before PopWindow can be used, because it sets the radio defaults and the
		// confirm button listener on select_view.
		initSelectDialog(select_view);
	}

	/**
	 * Returns "0" to "3" depending on the checked button in the see-type group, or "0" before any
	 * change.
	 */
	public String getSee_Type() {
		return Selected_See_Type;
	}

	/**
	 * Returns "0", or the user's stored address when the local-city button was checked and an
	 * address existed at that moment.
	 */
	public String getArea_Type() {
		return Selected_Area_Type;
	}

	public RelativeLayout getRl_title() {
		return rl_title;
	}

	public Button getButton() {
		return btn_camera;
	}

	public ImageView getImageView_More() {
		return iv_more;
	}

	public TextView getTextView_Name() {
		return title_name;
	}

	public ImageView getImageView_Search() {
		return iv_search;
	}

	/**
	 * Hides the title visually without changing visibility: the text becomes fully transparent
	 * through argb(0, 0, 0, 0), and four backgrounds get alpha 0. Each of those views needs a
	 * background drawable, because getBackground() is used without a null check.
	 */
	public void setTitleGone() {
		MyApp.handler.post(new Runnable() {
			@Override
			public void run() {
				title_name.setTextColor(Color.argb(0, 0, 0, 0));
				btn_camera.setTextColor(Color.argb(0, 0, 0, 0));
				iv_more.getBackground().setAlpha(0);
				btn_camera.getBackground().setAlpha(0);
				rl_title.getBackground().setAlpha(0);
				iv_search.getBackground().setAlpha(0);
			}
		});

	}

	/**
	 * Only clicks on rl_title do anything; any other view id falls through to default.
	 */
	public class SquareTitleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.rl_title:
				// 返回top
				SquareActivity.SectionToTop();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Any exception thrown while reaching the fragment is caught and ignored, so a failed
	 * scroll-to-top has no visible effect.
	 */
	public static void SectionToTop() {
		try {
			if (SquareAllFragment.newInstance() != null)
				SquareAllFragment.newInstance().SectionToTop();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.mSystemBarTintManager.setStatusBarTintResource(R.color.black);
	}

	@Override
	protected void onDestroy() {
		sysmanager.removeActivity(TAG);
		super.onDestroy();
	}

	@Override
	public void morePressed(View v) {
		// Both checks must pass: the more icon must exist and title clicks must be enabled.
		if (iv_more != null && MyApp.getInstance().Square_Title_can_click)
			PopWindow();
	}

	@Override
	public void PopWindow() {

		Resources resources = MyApp.getInstance().getResources();
		// getDimension returns pixels as a float, and the int cast truncates, for example 180.6
		// becomes 180.
		float value = resources.getDimension(R.dimen.square_select_dialog);
		// A new PopupWindow is built on every call around the same select_view, so radio choices
		// carry over from one opening to the next.
		window = new PopupWindow(select_view, (int) value,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// 初始化透明度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window stays fully opaque: nothing sets it back when the popup closes.
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
		//
		window.setFocusable(true);

		// 点击外部时关闭popwindow
		window.setOutsideTouchable(true);
		window.setTouchable(true);
		window.update();
		// Setting a background drawable is what lets outside touches dismiss the popup on older
		// Android releases.
		window.setBackgroundDrawable(new BitmapDrawable());
		// Anchors the popup below iv_more, shifted 2 px right and 2 px down.
		window.showAsDropDown(iv_more, 2, 2);

	}

	public void initSelectDialog(View dialogView) {

		rg_want_user = (RadioGroup) dialogView.findViewById(R.id.rg_want_user);
		rb_all = (RadioButton) dialogView.findViewById(R.id.rb_all);
		rb_care = (RadioButton) dialogView.findViewById(R.id.rb_care);
		rb_man = (RadioButton) dialogView.findViewById(R.id.rb_man);
		rb_woman = (RadioButton) dialogView.findViewById(R.id.rb_woman);
		rg_area = (RadioGroup) dialogView.findViewById(R.id.rg_area);
		rb_all_area = (RadioButton) dialogView.findViewById(R.id.rb_all_area);
		rb_comment_city = (RadioButton) dialogView
				.findViewById(R.id.rb_comment_city);

		btn_sure_dialog = (Button) dialogView.findViewById(R.id.btn_sure_dialog);

		// These defaults are checked before the listeners are attached, so no callback fires; the
		// fields keep their initial "0", which matches these buttons.
		rb_all.setChecked(true);
		rb_all_area.setChecked(true);

		rg_want_user.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_all) {
					Selected_See_Type = "0";
				} else if (checkedId == R.id.rb_care) {
					Selected_See_Type = "1";
				} else if (checkedId == R.id.rb_man) {
					Selected_See_Type = "2";
				} else if (checkedId == R.id.rb_woman) {
					Selected_See_Type = "3";
				} else {
					// Any other id, including -1 when the group is cleared, falls back to "0".
					Selected_See_Type = "0";
				}
			}
		});

		rg_area.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_all_area) {
					Selected_Area_Type = "0";
				} else if (checkedId == R.id.rb_comment_city) {
					// 按照个人地址来定
					Person p = Person.getPersonData(mContext);
					// The address is read once, at the moment the button is checked. A null or
					// empty address gives "0", the same value as the all-area choice.
					if (p.getUserAddress() != null
							&& !"".equals(p.getUserAddress())) {
						Selected_Area_Type = p.getUserAddress();
					} else {
						Selected_Area_Type = "0";
					}
				} else {
					// 默认值
					Selected_Area_Type = "0";
				}
			}
		});

		btn_sure_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SquareAllFragment.newInstance() != null) {
					SquareAllFragment.newInstance().initFragment_select();
				}
				// window holds the popup from the latest PopWindow call, which is the one showing
				// this button.
				window.dismiss();
			}
		});
	}

	/**
	 * Unlike PublishPressed, this opens the publish screen without checking the title-click flag.
	 */
	public void Head_PublishPressed(View v) {
		showPublishDialog();
	}

	@Override
	public void PublishPressed(View v) {
		if (btn_camera != null && MyApp.getInstance().Square_Title_can_click) {
			showPublishDialog();
		}
	}

	/**
	 * These four methods have empty bodies, so calling them does nothing.
	 */
	public void ShowPublish_Animal() {
	}

	public void HidePublish_Animal() {
	}

	public void ShowPublish_Animal_Back_up() {
	}

	public void HidePublish_Animal_Back_up() {
	}

	@Override
	public void gosearch(View v) {
		if (iv_search != null && MyApp.getInstance().Square_Title_can_click) {
			Intent intent = new Intent(mContext, SearchActivity.class);
			mContext.startActivity(intent);
		}
	}

	public void showPublishDialog() {
		Intent publish = new Intent(this, SelectPublishActivity.class);
		startActivity(publish);
	}
}
