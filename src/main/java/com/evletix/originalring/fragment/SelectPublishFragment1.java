/*
 * Renders six publish-type choices, each a TextView with an 85dp icon above its text, and makes
 * clickable only those allowed by the "needshow" code in the arguments. Every choice has an active
 * and an inactive icon. onCreateView loads and sizes all twelve icons and collects the six views
 * in a fixed order. It then lets enableBtn set which views are clickable and setBg pick which icon
 * each view shows. Both helpers index into tvs, so they work only after that list is filled.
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
import com.evletix.originalring.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SelectPublishFragment1 extends Fragment{
	/**
	 * The activity captured in onCreateView, used only for the dp-to-pixel conversions.
	 */
	private Context mContext;
	/**
	 * Active icons, declared in the same order as the views in tvs: index 0 gets videoDrawable,
	 * and so on through index 5, which gets wordDrawable.
	 */
	private Drawable videoDrawable;
	private Drawable ringDrawable;
	private Drawable mvDrawable;
	private Drawable selfDrawable;
	private Drawable picDrawable;
	private Drawable wordDrawable;
	/**
	 * Inactive counterparts of the icons above, in the same order; for every code, setBg gives
	 * these exactly to the views that enableBtn leaves unclickable.
	 */
	private Drawable novideoDrawable;
	private Drawable noringDrawable;
	private Drawable nomvDrawable;
	private Drawable noselfDrawable;
	private Drawable nopicDrawable;
	private Drawable nowordDrawable;
	/**
	 * The six choice views in layout order, textView through textView5; index i pairs with the
	 * i-th active and inactive icon.
	 */
	private List<TextView> tvs;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext=getActivity();
		View v=inflater.inflate(R.layout.layout_selectpublish_fragment1, null);
		videoDrawable=getActivity().getResources().getDrawable(R.mipmap.video);
		ringDrawable=getActivity().getResources().getDrawable(R.mipmap.ring);
		mvDrawable=getActivity().getResources().getDrawable(R.mipmap.mv);
		selfDrawable=getActivity().getResources().getDrawable(R.mipmap.beauti);
		picDrawable=getActivity().getResources().getDrawable(R.mipmap.picword);
		wordDrawable=getActivity().getResources().getDrawable(R.mipmap.cut);
		
		novideoDrawable=getActivity().getResources().getDrawable(R.mipmap.video_no);
		noringDrawable=getActivity().getResources().getDrawable(R.mipmap.ring_no);
		nomvDrawable=getActivity().getResources().getDrawable(R.mipmap.mv_no);
		noselfDrawable=getActivity().getResources().getDrawable(R.mipmap.beauti_no);
		nopicDrawable=getActivity().getResources().getDrawable(R.mipmap.picword_no);
		nowordDrawable=getActivity().getResources().getDrawable(R.mipmap.cut_no);
		
		// setCompoundDrawables draws with the bounds a drawable already has, so each icon gets an
		// explicit 85dp square here; with its default empty bounds it would not appear.
		videoDrawable.setBounds(0, 0, DensityUtils.dip2px(mContext, 85), DensityUtils.dip2px(mContext, 85));
		ringDrawable.setBounds(0, 0, DensityUtils.dip2px(mContext, 85), DensityUtils.dip2px(mContext, 85));
		mvDrawable.setBounds(0, 0, DensityUtils.dip2px(mContext, 85), DensityUtils.dip2px(mContext, 85));
		selfDrawable.setBounds(0, 0, DensityUtils.dip2px(mContext, 85), DensityUtils.dip2px(mContext, 85));
		picDrawable.setBounds(0, 0, DensityUtils.dip2px(mContext, 85), DensityUtils.dip2px(mContext, 85));
		wordDrawable.setBounds(0, 0, DensityUtils.dip2px(mContext, 85), DensityUtils.dip2px(mContext, 85));
		
		novideoDrawable.setBounds(0, 0, DensityUtils.dip2px(mContext, 85), DensityUtils.dip2px(mContext, 85));
		noringDrawable.setBounds(0, 0, DensityUtils.dip2px(mContext, 85), DensityUtils.dip2px(mContext, 85));
		nomvDrawable.setBounds(0, 0, DensityUtils.dip2px(mContext, 85), DensityUtils.dip2px(mContext, 85));
		noselfDrawable.setBounds(0, 0, DensityUtils.dip2px(mContext, 85), DensityUtils.dip2px(mContext, 85));
		nopicDrawable.setBounds(0, 0, DensityUtils.dip2px(mContext, 85), DensityUtils.dip2px(mContext, 85));
		nowordDrawable.setBounds(0, 0, DensityUtils.dip2px(mContext, 85), DensityUtils.dip2px(mContext, 85));
		
		// Bundle.getInt gives 0 when the key is missing, which selects the show-all case; a null
		// arguments bundle throws here instead.
		int needShow=getArguments().getInt("needshow");

		Logger.log("JDO", "select type:"+needShow);
		tvs=new ArrayList<TextView>();
		TextView tv1=(TextView) v.findViewById(R.id.textView);
		TextView tv2=(TextView) v.findViewById(R.id.textView1);
		TextView tv3=(TextView) v.findViewById(R.id.textView2);
		TextView tv4=(TextView) v.findViewById(R.id.textView3);
		TextView tv5=(TextView) v.findViewById(R.id.textView4);
		TextView tv6=(TextView) v.findViewById(R.id.textView5);
		
		tvs.add(tv1);tvs.add(tv2);tvs.add(tv3);tvs.add(tv4);tvs.add(tv5);tvs.add(tv6);
		// Each code sends matching indices to enableBtn and setBg. For example, 2 enables indices
		// 0, 2 and 3 and gives 1, 4 and 5 their inactive icons. Code 8 behaves exactly like 1, and
		// unknown codes fall back to the show-all layout of 0.
		switch (needShow) {
		case 1://video&ring&mv&self
			enableBtn(0,1,2,3);
			setBg(1);
			break;
		case 2://video&mv&self
			enableBtn(0,2,3);
			setBg(2);
			break;
		case 3://ring
			enableBtn(1);
			setBg(3);
			break;
		case 4://mv
			enableBtn(2);
			setBg(4);
			break;
		case 5://self
			enableBtn(3);
			setBg(5);
			break;
		case 6://pic
			enableBtn(4);
			setBg(6);
			break;
		case 7://word
			enableBtn(5);
			setBg(7);
			break;
		case 0://all
			enableBtn(0,1,2,3,4,5);
			setBg(0);
			break;
		case 8://video&ring&mv&self
			enableBtn(0,1,2,3);
			setBg(8);
			break;
		default:
			enableBtn(0,1,2,3,4,5);
			setBg(0);
			break;
		}
		return v;
	}
	/**
	 * Clears clickability on all six views first, so only the listed indices end up clickable; an
	 * index above 5 throws IndexOutOfBoundsException from tvs.get.
	 */
	private void enableBtn(int...pos){
		for(TextView tv:tvs){
			tv.setClickable(false);
		}
		for (int i : pos) {
			tvs.get(i).setClickable(true);
		}
	}
	/**
	 * Each code sets all six icons, so if several codes were passed the last one would decide
	 * every view; every call in this class passes just one.
	 */
	private void setBg(int ...pos){
		int len=pos.length;
		for(int i=0;i<len;i++){
			switch (pos[i]) {
			case 0:
				setTopDrawable(tvs.get(0), videoDrawable);
				setTopDrawable(tvs.get(1), ringDrawable);
				setTopDrawable(tvs.get(2), mvDrawable);
				setTopDrawable(tvs.get(3), selfDrawable);
				setTopDrawable(tvs.get(4), picDrawable);
				setTopDrawable(tvs.get(5), wordDrawable);
				
				break;
			case 1:
				setTopDrawable(tvs.get(0), videoDrawable);
				setTopDrawable(tvs.get(1), ringDrawable);
				setTopDrawable(tvs.get(2), mvDrawable);
				setTopDrawable(tvs.get(3), selfDrawable);
				setTopDrawable(tvs.get(4), nopicDrawable);
				setTopDrawable(tvs.get(5), nowordDrawable);
				
				break;
			case 2:
				setTopDrawable(tvs.get(0), videoDrawable);
				setTopDrawable(tvs.get(1), noringDrawable);
				setTopDrawable(tvs.get(2), mvDrawable);
				setTopDrawable(tvs.get(3), selfDrawable);
				setTopDrawable(tvs.get(4), nopicDrawable);
				setTopDrawable(tvs.get(5), nowordDrawable);
				
				break;
			case 3:
				setTopDrawable(tvs.get(0), novideoDrawable);
				setTopDrawable(tvs.get(1), ringDrawable);
				setTopDrawable(tvs.get(2), nomvDrawable);
				setTopDrawable(tvs.get(3), noselfDrawable);
				setTopDrawable(tvs.get(4), nopicDrawable);
				setTopDrawable(tvs.get(5), nowordDrawable);
				
				break;
			case 4:
				setTopDrawable(tvs.get(0), novideoDrawable);
				setTopDrawable(tvs.get(1), noringDrawable);
				setTopDrawable(tvs.get(2), mvDrawable);
				setTopDrawable(tvs.get(3), noselfDrawable);
				setTopDrawable(tvs.get(4), nopicDrawable);
				setTopDrawable(tvs.get(5), nowordDrawable);
				
				break;
			case 5:
				setTopDrawable(tvs.get(0), novideoDrawable);
				setTopDrawable(tvs.get(1), noringDrawable);
				setTopDrawable(tvs.get(2), nomvDrawable);
				setTopDrawable(tvs.get(3), selfDrawable);
				setTopDrawable(tvs.get(4), nopicDrawable);
				setTopDrawable(tvs.get(5), nowordDrawable);
				
				break;
			case 6:
				setTopDrawable(tvs.get(0), novideoDrawable);
				setTopDrawable(tvs.get(1), noringDrawable);
				setTopDrawable(tvs.get(2), nomvDrawable);
				setTopDrawable(tvs.get(3), noselfDrawable);
				setTopDrawable(tvs.get(4), picDrawable);
				setTopDrawable(tvs.get(5), nowordDrawable);
				
				break;
			case 7:
				setTopDrawable(tvs.get(0), novideoDrawable);
				setTopDrawable(tvs.get(1), noringDrawable);
				setTopDrawable(tvs.get(2), nomvDrawable);
				setTopDrawable(tvs.get(3), noselfDrawable);
				setTopDrawable(tvs.get(4), nopicDrawable);
				setTopDrawable(tvs.get(5), wordDrawable);
				
				break;
			case 8:
				setTopDrawable(tvs.get(0), videoDrawable);
				setTopDrawable(tvs.get(1), ringDrawable);
				setTopDrawable(tvs.get(2), mvDrawable);
				setTopDrawable(tvs.get(3), selfDrawable);
				setTopDrawable(tvs.get(4), nopicDrawable);
				setTopDrawable(tvs.get(5), nowordDrawable);
				
				break;
			// Same icons as case 0, reached only for codes outside 0 to 8, which onCreateView
			// never passes.
			default:
				setTopDrawable(tvs.get(0), videoDrawable);
				setTopDrawable(tvs.get(1), ringDrawable);
				setTopDrawable(tvs.get(2), mvDrawable);
				setTopDrawable(tvs.get(3), selfDrawable);
				setTopDrawable(tvs.get(4), picDrawable);
				setTopDrawable(tvs.get(5), wordDrawable);
				break;
			}
		}
	}
	/**
	 * Passing null for the other three positions removes any left, right or bottom drawable the
	 * view had, leaving only the top icon.
	 */
	private void setTopDrawable(TextView v,Drawable drawable){
		v.setCompoundDrawables(null, drawable, null, null);
	}
}
