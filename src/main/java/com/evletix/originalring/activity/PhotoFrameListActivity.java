package com.evletix.originalring.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.adapter.PhotoFrameAdapter;
import com.evletix.originalring.model.FrameItem;
import com.evletix.originalring.utils.RingApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The MV photo frames the service offers, opened from the MV editor's "more" tile; a frame's
 * cover opens its preview.
 */
public class PhotoFrameListActivity extends BaseSoftActivity {
	/** The kind of frames this list asks the service for: the MV editor's. */
	private static final String FRAME_TYPE = "1";
	private String reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.layout_title_list);
		((TextView) findViewById(R.id.title_name)).setText(R.string.photo_frame_title);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<FrameItem> frames = new ArrayList<FrameItem>();
		PhotoFrameAdapter frameAdapter = new PhotoFrameAdapter(this, frames);
		frameAdapter.setDataList(frames);
		((ListView) findViewById(R.id.list)).setAdapter(frameAdapter);
		loadFirstPage(frameAdapter, (TextView) findViewById(R.id.list_head));
	}

	@Override
	protected CharSequence emptyText() {
		return reason == null ? super.emptyText() : reason;
	}

	@Override
	protected List getListData(int page) {
		try {
			return RingApi.getFrameList(this, FRAME_TYPE);
		} catch (Exception e) {
			reason = e.getMessage();
			return null;
		}
	}
}
