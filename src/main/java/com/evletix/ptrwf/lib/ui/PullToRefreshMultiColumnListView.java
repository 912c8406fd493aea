package com.evletix.ptrwf.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.evletix.ptrwf.lib.MultiColumnListView;

/** Pull-to-refresh around a MultiColumnListView. */
public class PullToRefreshMultiColumnListView extends PullToRefreshBase {
	public PullToRefreshMultiColumnListView(Context context) {
		super(context);
	}

	public PullToRefreshMultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new MultiColumnListView(context);
	}
}
