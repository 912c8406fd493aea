/*
 * Shows a single choice view with the workspace icon drawn above its text, sized to the same 85dp
 * square as the icons on the other publish page.
 */
package com.evletix.originalring.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.utils.DensityUtils;

public class SelectPublishFragment2 extends Fragment{
	private Context mContext;
	private Drawable work_spaceDrawable;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext=getActivity();
		View v=inflater.inflate(R.layout.layout_selectpublish_fragment2, null);
		
		work_spaceDrawable=getActivity().getResources().getDrawable(R.mipmap.work_space);

		// The bounds must be set before setCompoundDrawables, which draws using the drawable's
		// existing bounds rather than its intrinsic size.
		work_spaceDrawable.setBounds(0, 0, DensityUtils.dip2px(mContext, 85), DensityUtils.dip2px(mContext, 85));
		
		TextView tv=(TextView) v.findViewById(R.id.textView6);
		tv.setCompoundDrawables(null, work_spaceDrawable, null, null);

		return v;
	}
}
