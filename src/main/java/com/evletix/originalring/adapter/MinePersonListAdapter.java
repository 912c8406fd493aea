package com.evletix.originalring.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.PersonalInfoActivity;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.PersonData;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.util.List;

/**
 * Rows of users (follows, fans, found and recommended users): avatar, name, signature and a follow
 * button; a tap opens the user's page.
 */
public class MinePersonListAdapter extends MyBaseAdapter {

	public MinePersonListAdapter(Context context, List<PersonData> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = View.inflate(mContext, R.layout.list_item_person, null);
		}
		final PersonData p = (PersonData) data.get(position);
		loadImage(p.getUserImageUrl(), R.mipmap.ic_photo, (ImageView) v.findViewById(R.id.person_photo));
		((TextView) v.findViewById(R.id.person_name)).setText(p.getUserName());
		((TextView) v.findViewById(R.id.person_sign)).setText(p.getUserSignature());
		Button follow = (Button) v.findViewById(R.id.person_follow);
		follow.setVisibility(TextUtils.equals(p.getUserPid(), Person.getPersonData(mContext).getUserPid()) ? View.GONE
				: View.VISIBLE);
		follow.setText("1".equals(p.getIsFriend()) ? R.string.delfork : R.string.addfork);
		follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				follow(mContext, p, new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PersonalInfoActivity.open(mContext, p.getUserPid(), p.getUserImageUrl());
			}
		});
		return v;
	}

	/**
	 * Follows the user, or un-follows one already followed, then runs done on the main thread; a
	 * logged-out user is asked to log in first.
	 */
	public static void follow(final Context context, final PersonData p, final Runnable done) {
		if (!PrefsManager.getInstance(context).isLogin()) {
			RingUtils.showLoginDialog(context);
			return;
		}
		final boolean following = "1".equals(p.getIsFriend());
		MyApp.getInstance().coreThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					ok = RingApi.addOrDeleteAttention(context, p.getUserPid(), following ? "2" : "1");
				} catch (Exception e) {
					Logger.log("XRF", "addOrDeleteAttention:" + e.getMessage());
				}
				if (!ok) {
					RingUtils.showToast(context, context.getString(R.string.operate_fail));
					return;
				}
				MyApp.handler.post(new Runnable() {
					@Override
					public void run() {
						p.setIsFriend(following ? "0" : "1");
						done.run();
					}
				});
			}
		});
	}
}
