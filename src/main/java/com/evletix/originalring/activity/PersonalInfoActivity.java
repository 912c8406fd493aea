package com.evletix.originalring.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.adapter.MinePersonListAdapter;
import com.evletix.originalring.adapter.PersonalRingListAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.PersonData;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Another user's page (extras "userpid", "userimageurl"): avatar, name, signature and counts, follow or
 * un-follow, report and blacklist, and the user's rings two per row.
 */
public class PersonalInfoActivity extends BaseSoftActivity implements View.OnClickListener {
	private final List<RingItem> rings = new ArrayList<RingItem>();
	private PersonalRingListAdapter ringAdapter;
	private PersonData person;
	private String pid;
	private Button follow;

	public static void open(Context context, String pid, String imageUrl) {
		Intent i = new Intent(context, PersonalInfoActivity.class);
		i.putExtra("userpid", pid);
		i.putExtra("userimageurl", imageUrl);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.personal_info_activity);
		pid = getIntent().getStringExtra("userpid");
		loadImage(getIntent().getStringExtra("userimageurl"), R.mipmap.ic_photo,
				(ImageView) findViewById(R.id.personal_info_photo));
		follow = (Button) findViewById(R.id.personal_info_follow);
		boolean me = TextUtils.equals(pid, Person.getPersonData(this).getUserPid());
		for (int id : new int[] { R.id.personal_info_follow, R.id.personal_info_report, R.id.personal_info_black }) {
			findViewById(id).setOnClickListener(this);
			findViewById(id).setVisibility(me ? View.GONE : View.VISIBLE);
		}
		ringAdapter = new PersonalRingListAdapter(this, rings);
		((ListView) findViewById(R.id.list)).setAdapter(ringAdapter);
		MyApp.getInstance().coreThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final PersonData p = RingApi.getUserInfo(mContext, pid);
					final List<RingItem> l = RingApi.getMyRingList(mContext, "0", pid);
					MyApp.handler.post(new Runnable() {
						@Override
						public void run() {
							show(p, l);
						}
					});
				} catch (Exception e) {
					RingUtils.showToast(mContext, e.getMessage());
				}
			}
		});
	}

	private void show(PersonData p, List<RingItem> l) {
		person = p;
		if (p != null) {
			loadImage(p.getUserImageUrl(), R.mipmap.ic_photo, (ImageView) findViewById(R.id.personal_info_photo));
			((TextView) findViewById(R.id.personal_info_name)).setText(p.getUserName());
			((TextView) findViewById(R.id.personal_info_detail)).setText((TextUtils.isEmpty(p.getUserSignature()) ? ""
					: p.getUserSignature() + "\n") + getString(R.string.personal_info_counts, p.getUserRingCount(),
					p.getUserAttentionCount(), p.getUserFansCount()));
			follow.setText("1".equals(p.getIsFriend()) ? R.string.delfork : R.string.addfork);
		}
		if (l != null) {
			rings.addAll(l);
			ringAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (!PrefsManager.getInstance(this).isLogin()) {
			RingUtils.showLoginDialog(this);
			return;
		}
		switch (v.getId()) {
		case R.id.personal_info_follow:
			if (person != null) {
				MinePersonListAdapter.follow(this, person, new Runnable() {
					@Override
					public void run() {
						follow.setText("1".equals(person.getIsFriend()) ? R.string.delfork : R.string.addfork);
					}
				});
			}
			break;
		case R.id.personal_info_report:
			final String[] reasons = getResources().getStringArray(R.array.report_reasons);
			new AlertDialog.Builder(this).setTitle(R.string.personal_report)
					.setItems(reasons, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, final int which) {
							submit(new Callable<Boolean>() {
								public Boolean call() throws Exception {
									return RingApi.addReport(mContext, pid, String.valueOf(which + 1), reasons[which]);
								}
							}, R.string.report_done);
						}
					}).show();
			break;
		case R.id.personal_info_black:
			submit(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return RingApi.addToBlacklist(mContext, pid, "1");
				}
			}, R.string.black_done);
			break;
		}
	}

	/** Runs the request off the main thread and tells its outcome: done, failed, or the server's reason. */
	private void submit(final Callable<Boolean> request, final int done) {
		MyApp.getInstance().coreThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String msg;
				try {
					msg = getString(request.call() ? done : R.string.operate_fail);
				} catch (Exception e) {
					msg = e.getMessage();
				}
				RingUtils.showToast(mContext, msg);
			}
		});
	}
}
