package com.evletix.originalring.activity;

import com.evletix.originalring.R;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;

import java.util.List;

/**
 * The "dynamic" of the mine tab (extras "name", "pid"): the rings that the people the user follows
 * published, newest first, two per row.
 */
public class PersonalAttentionListActivity extends PersonalRingListActivity {

	@Override
	protected CharSequence title() {
		return getString(R.string.mine_dynamic);
	}

	@Override
	protected boolean ownRings() {
		return false;
	}

	@Override
	protected List getListData(int page) {
		try {
			return RingApi.loadSquareList(this, page, "", "", "1", "", false, "");
		} catch (Exception e) {
			Logger.log("XRF", "loadSquareList:" + e.getMessage());
			return null;
		}
	}
}
