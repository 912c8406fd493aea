package com.evletix.originalring.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.EditVideoActivity;

import java.io.File;

/**
 * 视频裁剪页: 范围条由 EditVideoActivity 放进 ll_cut_range, 起止与时长显示在三个文字上
 */
public class EditVideoCutFragment extends Fragment {
	private View rootView;

	public static EditVideoCutFragment newInstance() {
		return new EditVideoCutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_edit_video_cut, container, false);
			EditVideoActivity parent = (EditVideoActivity) getActivity();
			((TextView) rootView.findViewById(R.id.tv_cut_file)).setText(new File(parent.getFilePath()).getName());
			parent.setTextView((LinearLayout) rootView.findViewById(R.id.ll_cut_range),
					(TextView) rootView.findViewById(R.id.tv_cut_begin),
					(TextView) rootView.findViewById(R.id.tv_cut_end),
					(TextView) rootView.findViewById(R.id.tv_cut_middle));
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}
}
