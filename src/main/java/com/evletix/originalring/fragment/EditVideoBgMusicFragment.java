/*
 * Background-music panel for EditVideoActivity, showing the music name and a checkbox. onCreate
 * reads the "isMV" and "ringname" arguments, builds the view and passes its TextView and CheckBox
 * to the activity so the activity can update them. In MV mode the box is unchecked and cannot be
 * clicked; otherwise, changing it calls the activity's OpenVolume or CloseVolume, and changes are
 * undone while the activity reports no background music.
 */
package com.evletix.originalring.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.EditVideoActivity;
import com.evletix.originalring.utils.Logger;

public class EditVideoBgMusicFragment extends BaseFragment implements
		View.OnClickListener {
	String TAG = "EditVideoBgMusicFragment";
	View rootview;
	boolean isMV = false;
	Context mContext;
	EditVideoActivity parentActivity;
	CheckBox cb_video_music;
	TextView tv_bg_music_name;
    String ringname = "";

	public static EditVideoBgMusicFragment newInstance() {
		return new EditVideoBgMusicFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return rootview;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootview = View.inflate(mContext, R.layout.fragment_edit_video_bg_music,
				null);
		parentActivity = (EditVideoActivity) getActivity();
		// The arguments Bundle must be set; a missing "isMV" reads as false, and a missing
		// "ringname" leaves the name text unchanged.
		isMV = getArguments().getBoolean("isMV");
        ringname = getArguments().getString("ringname");
		Logger.log("XRF", "isMV:" + isMV);
		initView();
		initFragment();
	}

	public void initView() {
		cb_video_music = (CheckBox) rootview.findViewById(R.id.cb_video_music);
		tv_bg_music_name = (TextView) rootview.findViewById(R.id.tv_bg_music_name);
		// In MV mode no listener is attached, and the box stays unchecked and cannot be clicked or
		// focused.
		if (isMV) {
            if(!TextUtils.isEmpty(ringname)){
                tv_bg_music_name.setText(ringname);
            }

			cb_video_music.setChecked(false);
			cb_video_music.setClickable(false);
			cb_video_music.setFocusable(false);
		} else {
			cb_video_music.setOnCheckedChangeListener(new OnCheckListener());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * Hands the name view and checkbox to the parent activity; it runs after initView, so both
	 * fields are already set.
	 */
	public void initFragment() {
		if (mContext == null)
			mContext = getActivity();
		if (mContext != null) {
			if (rootview == null) {
				rootview = View.inflate(mContext,
						R.layout.fragment_edit_video_bg_music, null);
				initView();
			}
			parentActivity.SetBgMusicNameTexView(tv_bg_music_name);
			parentActivity.SetBgMusicCheckBox(cb_video_music);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public CheckBox getCb_video_music() {
		return cb_video_music;
	}

	public TextView getTv_bg_music_name() {
		return tv_bg_music_name;
	}
	
	class OnCheckListener implements
	android.widget.CompoundButton.OnCheckedChangeListener {

@Override
public void onCheckedChanged(CompoundButton buttonView,
		boolean isChecked) {
		// Without background music, any change snaps the box back to checked: unchecking calls
		// setChecked(true), which runs this listener once more, and that second call sets checked
		// again with no further change.
		if(parentActivity.haveBgMusic())
		if (cb_video_music.isChecked())
			parentActivity.OpenVolume();
		else
			 parentActivity.CloseVolume();
		else
		 cb_video_music.setChecked(true);
	}

}
}
