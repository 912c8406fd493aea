package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.adapter.MyBaseAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.RingActionHelper;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏:收藏的铃声,每行可取消收藏、设为铃声、分享;中国移动彩铃(类型7)还可购买和赠送
 */
public class MineCollectActivity extends Activity {
	public static final int UPDATE_WHAT = 0x301;
	private ListView listView;
	private View emptyView;
	private CollectAdapter adapter = new CollectAdapter();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_WHAT)
				loadData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_collect);
		listView = (ListView) findViewById(R.id.collect_list);
		emptyView = findViewById(R.id.collect_empty);
		listView.setAdapter(adapter);
		loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		RingActionHelper.handleResult(this, requestCode, resultCode, data);
	}

	private void loadData() {
		new Thread() {
			public void run() {
				List<RingItem> list = null;
				try {
					list = RingApi.getCollectList(MineCollectActivity.this, "0");
				} catch (Exception e) {
					RingUtils.showToast(MineCollectActivity.this, e.getMessage());
				}
				final List<RingItem> rings = list == null ? new ArrayList<RingItem>() : list;
				MyApp.handler.post(new Runnable() {
					public void run() {
						adapter.setDataList(rings);
						adapter.notifyDataSetChanged();
						emptyView.setVisibility(rings.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
			}
		}.start();
	}

	class CollectAdapter extends MyBaseAdapter {
		CollectAdapter() {
			mContext = MineCollectActivity.this;
			data = new ArrayList<RingItem>();
		}

		public int getCount() { return data.size(); }

		public View getView(int position, View v, ViewGroup parent) {
			if (v == null)
				v = View.inflate(mContext, R.layout.list_item_collect_ring, null);
			RingItem ring = (RingItem) data.get(position);
			((TextView) v.findViewById(R.id.collect_ring_name)).setText(ring.getRingName());
			((TextView) v.findViewById(R.id.collect_ring_user)).setText(ring.getRingUserName());
			TextView collectText = (TextView) v.findViewById(R.id.collect_ring_text);
			ImageView collectIcon = (ImageView) v.findViewById(R.id.collect_ring_icon);
			collectText.setText("1".equals(ring.getIsCollect()) ? R.string.cancel_collect : R.string.collect);
			collectIcon.setImageResource("1".equals(ring.getIsCollect()) ? R.mipmap.ic_is_collect : R.mipmap.ic_collect);
			RingActionHelper helper = new RingActionHelper(mContext, ring, 0, null, position, ring.getRingType(),
					collectText, collectIcon, this, data);
			helper.setCallbackHandler(handler);
			int cmcc = "7".equals(ring.getRingType()) ? View.VISIBLE : View.GONE;
			for (int id : new int[] { R.id.ll_collect, R.id.ll_set_ring, R.id.ll_share, R.id.btn_set_col, R.id.ll_send }) {
				View action = v.findViewById(id);
				action.setOnClickListener(helper);
				if (id == R.id.btn_set_col || id == R.id.ll_send)
					action.setVisibility(cmcc);
			}
			return v;
		}
	}
}
