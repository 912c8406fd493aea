package com.evletix.originalring.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.evletix.originalring.R;
import com.evletix.originalring.activity.PersonalInfoActivity;

/** The round photo of a user who sent flowers; a tap opens that user's page. */
public class UserFlowerCountView extends LinearLayout implements View.OnClickListener {
	private final CircleImageView photo;
	private String uid;

	public UserFlowerCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		int size = (int) (36 * getResources().getDisplayMetrics().density);
		photo = new CircleImageView(context);
		photo.setScaleType(CircleImageView.ScaleType.CENTER_CROP);
		addView(photo, new LayoutParams(size, size));
		setOnClickListener(this);
	}

	public void setImageSource(String url) {
		Glide.with(getContext()).load(url).placeholder(R.mipmap.ic_photo).error(R.mipmap.ic_photo).into(photo);
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public void onClick(View v) {
		if (uid != null) {
			Intent intent = new Intent(getContext(), PersonalInfoActivity.class);
			intent.putExtra("userpid", uid);
			getContext().startActivity(intent);
		}
	}
}
