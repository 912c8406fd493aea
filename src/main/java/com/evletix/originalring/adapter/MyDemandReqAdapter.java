package com.evletix.originalring.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.RingDetailActivity;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.fragment.MyDemandReqFragment;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.util.ArrayList;

/**
 * The rings that answered one demand; the user may delete his own answer.
 */
public class MyDemandReqAdapter extends MyBaseAdapter {

	private MyDemandReqFragment mFragment;

	public MyDemandReqAdapter(ArrayList data, Context context, MyDemandReqFragment fragment,
			String lableName) {
		this.data = data;
		this.mContext = context;
		this.mFragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RingItem ring = (RingItem) data.get(position);
		convertView = bindRing(this, mFragment, convertView, ring);
		boolean mine = Person.getPersonData(mContext).getUserPid().equals(ring.getRingUpid());
		View del = convertView.findViewById(R.id.resp_ring_del);
		del.setVisibility(mine ? View.VISIBLE : View.GONE);
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDelete(MyDemandReqAdapter.this, mFragment.getArguments().getString("LABLEID"),
						ring.getRingId(), ring, null);
			}
		});
		return convertView;
	}

	/** Fills a response row with the ring and opens the ring's page on a tap. */
	static View bindRing(MyBaseAdapter adapter, android.support.v4.app.Fragment fragment,
			View convertView, final RingItem ring) {
		final Context ctx = adapter.mContext;
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.list_item_resp_ring, null);
		}
		adapter.loadImage(fragment, ring.getRingIcon(),
				(ImageView) convertView.findViewById(R.id.resp_ring_icon));
		((TextView) convertView.findViewById(R.id.resp_ring_name)).setText(TextUtils
				.isEmpty(ring.getRingName()) ? ring.getRingUserName() : ring.getRingName());
		RingUtils.setEmojiText(TextUtils.isEmpty(ring.getRingMemo()) ? "" : ring.getRingMemo(),
				(TextView) convertView.findViewById(R.id.resp_ring_memo));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ctx, RingDetailActivity.class);
				i.putExtra(RingDetailActivity.ITEM, (Parcelable) ring);
				ctx.startActivity(i);
			}
		});
		return convertView;
	}

	/**
	 * Asks, then deletes the response on the server; on success the row leaves the list and
	 * onEmpty runs when it was the last one.
	 */
	static void confirmDelete(final MyBaseAdapter adapter, final String requestId,
			final String responseId, final Object row, final Runnable onEmpty) {
		final Context ctx = adapter.mContext;
		new AlertDialog.Builder(ctx).setMessage(R.string.seekring_del_tip)
				.setNegativeButton(R.string.dialog_cancel, null)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								boolean ok = false;
								try {
									ok = RingApi.deleteMyDemandResponse(ctx, requestId, responseId);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (!ok) {
									RingUtils.showToast(ctx, ctx.getString(R.string.delete_fail));
									return;
								}
								MyApp.handler.post(new Runnable() {

									@Override
									public void run() {
										adapter.data.remove(row);
										adapter.notifyDataSetChanged();
										if (adapter.data.isEmpty() && onEmpty != null) {
											onEmpty.run();
										}
									}
								});
							}
						}).start();
					}
				}).show();
	}
}
