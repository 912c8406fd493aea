package com.evletix.originalring.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.PersonalInfoActivity;
import com.evletix.originalring.fragment.SearchUserResultFragment;
import com.evletix.originalring.model.PersonData;
import com.evletix.originalring.view.CircleImageView;

import java.util.ArrayList;

/**
 * Rows of the user search: avatar, name, signature and sex; a tap opens the user's page.
 */
public class SearchUserAdapter extends MyBaseAdapter {

	private SearchUserResultFragment mFragment;

	public SearchUserAdapter(Context context, ArrayList<Object> data,
			SearchUserResultFragment fragment) {
		this.mContext = context;
		this.data = data;
		this.mFragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_search_user, null);
			holder = new Holder();
			holder.photo = (CircleImageView) convertView.findViewById(R.id.search_user_photo);
			holder.name = (TextView) convertView.findViewById(R.id.search_user_name);
			holder.sign = (TextView) convertView.findViewById(R.id.search_user_sign);
			holder.sex = (ImageView) convertView.findViewById(R.id.search_user_sex);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final PersonData person = (PersonData) data.get(position);
		loadImage(mFragment, person.getUserImageUrl(), holder.photo);
		holder.name.setText(TextUtils.isEmpty(person.getUserName()) ? mContext
				.getString(R.string.app_name) + "用户" : person.getUserName());
		holder.sign.setText(person.getUserSignature());
		holder.sex.setImageResource("1".equals(person.getUserSex()) ? R.mipmap.usex_boy
				: R.mipmap.usex_girl);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, PersonalInfoActivity.class);
				i.putExtra("userpid", person.getUserPid());
				i.putExtra("userimageurl", person.getUserImageUrl());
				mContext.startActivity(i);
			}
		});
		return convertView;
	}

	static class Holder {
		CircleImageView photo;
		TextView name, sign;
		ImageView sex;
	}
}
