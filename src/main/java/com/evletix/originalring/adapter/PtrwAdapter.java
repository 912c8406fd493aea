/*
 * Fills a list in which each LabelItem2 row is either a ring post (type "0") or an ad card (any
 * other type). getView caches the row's views in a holder, and initData resets visibility and then
 * fills the row by type. Tapping the large image goes through open, which picks the destination
 * screen from the same type string. addData either replaces or appends rows and refreshes the list
 * only when it reports a change.
 */
package com.evletix.originalring.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.PersonalInfoActivity;
import com.evletix.originalring.activity.RingBangActivity;
import com.evletix.originalring.activity.RingDetailActivity;
import com.evletix.originalring.activity.WebviewToShowActivity;
import com.evletix.originalring.fragment.PtrwBaseFragment;
import com.evletix.originalring.model.LabelItem2;
import com.evletix.originalring.model.SortItem;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.view.CircleImageView;
import com.evletix.originalring.view.umeng.UmengImManager;

import java.util.ArrayList;
import java.util.List;

public class PtrwAdapter extends MyBaseAdapter {
	private static String TAG = "GB" + PtrwAdapter.class.getSimpleName();
	
	/**
	 * Passed as the first argument to every loadImage call in this adapter.
	 */
	private Fragment mFragment = null;
	
	public PtrwAdapter(ArrayList<LabelItem2> data, Context context, PtrwBaseFragment mFragment){
		this.data =	data;
		this.mContext = context;
		this.mFragment = mFragment;
	}
	
	
	@Override
	public int getCount() {
		// Null data counts as zero rows; getItem and getView still index data directly.
		return null == data ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PtrwHolder			holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_ptrw, null);
			holder = new PtrwHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (PtrwHolder) convertView.getTag();
		}
		initData(holder, (LabelItem2) data.get(position), position);
		return convertView;
	}
	
	void initView(PtrwHolder	holder, View convertView){
		holder.largeImage = (ImageView) convertView.findViewById(R.id.find_item_largeiv);
		holder.avatar = (CircleImageView) convertView.findViewById(R.id.find_item_photoiv);
		holder.adText = (TextView) convertView.findViewById(R.id.find_item_adtv);
		holder.memoText = (TextView) convertView.findViewById(R.id.find_item_memotv);
		holder.nameText = (TextView) convertView.findViewById(R.id.find_item_nametv);
	}
	
	void initData(PtrwHolder holder, final LabelItem2	item, int position){
		// All optional views are hidden first so a recycled row never keeps the previous row's
		// layout; each type branch then shows what it needs.
		holder.adText.setVisibility(View.GONE);
		holder.avatar.setVisibility(View.GONE);
		holder.memoText.setVisibility(View.GONE);
		holder.nameText.setVisibility(View.GONE);
		// Set for both row kinds, so the large image always leads to open for the current item.
		holder.largeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(item);
			}
		});
		String		type = item.getType();
		if("0".equals(type)){
			holder.adText.setVisibility(View.GONE);
			holder.avatar.setVisibility(View.VISIBLE);
			holder.memoText.setVisibility(View.VISIBLE);
			holder.nameText.setVisibility(View.VISIBLE);
			// Set only for ring rows; on ad rows the avatar is GONE, so a listener left over from
			// recycling cannot be tapped.
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent			i = new Intent(mContext, PersonalInfoActivity.class);
					i.putExtra("userpid", item.getRingItem().getRingUpid());
					i.putExtra("userimageurl", item.getRingItem().getRingUserPhoto());
					mContext.startActivity(i);
				}
			});
			 // When the ring has no icon, its ring id is passed to loadImage instead.
			 loadImage(mFragment, TextUtils.isEmpty(item.getRingItem().getRingIcon()) ? item.getRingItem().getRingId() : item.getRingItem().getRingIcon(), holder.largeImage);
			 loadImage(mFragment, item.getRingItem().getRingUserPhoto(), holder.avatar);
			 holder.nameText.setText(TextUtils.isEmpty(item.getRingItem().getRingUserName()) ? "好铃声" : item.getRingItem().getRingUserName());
			 
			 // Ring type "1" prefixes the memo with the video tag, "2" with the audio tag, and any
			 // other type shows the memo without a prefix; an empty memo is replaced by the same
			 // default line in every case.
			 if("1".equals(item.getRingItem().getRingType())){
				 RingUtils.setTextWithEmojiPrefix(TextUtils.isEmpty(item.getRingItem().getRingMemo()) ? "亲们开来看我的铃声，求赞求赞求赞" : item.getRingItem().getRingMemo(), holder.memoText, mContext.getResources().getDrawable(R.mipmap.tag_video));
			 }else if("2".equals(item.getRingItem().getRingType())){
				 RingUtils.setTextWithEmojiPrefix(TextUtils.isEmpty(item.getRingItem().getRingMemo()) ? "亲们开来看我的铃声，求赞求赞求赞" : item.getRingItem().getRingMemo(), holder.memoText, mContext.getResources().getDrawable(R.mipmap.tag_audio));
			 }
			 else{
				 RingUtils.setEmojiText(TextUtils.isEmpty(item.getRingItem().getRingMemo()) ? "亲们开来看我的铃声，求赞求赞求赞" : item.getRingItem().getRingMemo(), holder.memoText);
			 }
		}else{
			holder.adText.setVisibility(View.VISIBLE);
			holder.avatar.setVisibility(View.GONE);
			holder.memoText.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.GONE);
			loadImage(mFragment, item.getAd().getImageUrl(), holder.largeImage);
			holder.adText.setText(TextUtils.isEmpty(item.getAd().getText()) ? "#快来围观#" : item.getAd().getText());
			// Ad types "1" through "4" each pick a background color; any other type leaves the
			// background as it was.
			if("1".equals(type)){
				holder.adText.setBackgroundColor(mContext.getResources().getColor(R.color.find_item_adblue));
			}else if("2".equals(type)){
				holder.adText.setBackgroundColor(mContext.getResources().getColor(R.color.find_item_adfen));
			}
			else if("3".equals(type)){
				holder.adText.setBackgroundColor(mContext.getResources()
							.getColor(R.color.find_item_adzise));
			}else if("4".equals(type)){
				holder.adText.setBackgroundColor(mContext.getResources()
						.getColor(R.color.find_item_adred));
			}
		}		
	}
	
	
	/** Opens what a row stands for: a ring, a sort's ring list, a room or a link. */
	void open(LabelItem2 item) {
		Intent i;
		String type = item.getType();
		// Type "0" opens the ring itself; "2" joins the ad's room and returns before
		// startActivity; "4" opens the ad's link in a web view; every other type, including "1",
		// "3" and unknown values, opens RingBangActivity with a SortItem built from the ad's id
		// and text plus the raw type.
		if ("0".equals(type)) {
			i = new Intent(mContext, RingDetailActivity.class);
			i.putExtra(RingDetailActivity.ITEM, (Parcelable) item.getRingItem());
		} else if ("2".equals(type)) {
			UmengImManager.enterTribe(mContext, item.getAd().getRoomItem());
			return;
		} else if ("4".equals(type)) {
			i = new Intent(mContext, WebviewToShowActivity.class);
			i.putExtra("showurl", item.getAd().getLinkUrl());
			i.putExtra("titlename", item.getAd().getText());
		} else {
			SortItem sort = new SortItem();
			sort.setId(item.getAd().getId());
			sort.setName(item.getAd().getText());
			i = new Intent(mContext, RingBangActivity.class);
			i.putExtra("sortItem", (Parcelable) sort);
			i.putExtra("type", type);
		}
		mContext.startActivity(i);
	}

	@Override
	public synchronized boolean addData(List d, int type) {
		boolean result;
		if(2 == type){
			data.clear();
			data.addAll((ArrayList<LabelItem2>)d);
			result = true;
		}else{
			result = data.addAll(data.size(), (ArrayList<LabelItem2>)d);
		}
		if(result){
			notifyDataSetChanged();
		}
		return result;
	}
	
	static  class PtrwHolder{
		ImageView			largeImage;
		CircleImageView		avatar;
		TextView			adText;
		TextView			memoText;
		TextView			nameText;
	}

}
