package com.evletix.ptrwf.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.ptrwf.lib.ui.PullToRefreshBase;
import com.evletix.ptrwf.lib.ui.PullToRefreshListView;
import com.evletix.ptrwf.lib.ui.PullToRefreshMultiColumnListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private int refreshes;

	private PullToRefreshBase show(PullToRefreshBase ptr, int items) {
		String[] rows = new String[items];
		for (int i = 0; i < items; i++) {
			rows[i] = "row " + i;
		}
		ptr.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		activity.setContentView(ptr, new ViewGroup.LayoutParams(480, 800));
		relayout(ptr);
		return ptr;
	}

	private void relayout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	private void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullAtTopRefreshesOnceUntilComplete() {
		PullToRefreshBase ptr = show(new PullToRefreshListView(activity), 30);
		drag(ptr, 50, 60);
		assertEquals("a short pull only springs back", 0, refreshes);
		drag(ptr, 50, 700);
		assertEquals(1, refreshes);
		assertTrue(ptr.isRefreshing());
		drag(ptr, 50, 700);
		assertEquals("no second refresh while one runs", 1, refreshes);
		ptr.onRefreshComplete();
		assertFalse(ptr.isRefreshing());

		ptr.getRefreshableView().setSelection(20);
		relayout(ptr);
		drag(ptr, 50, 700);
		assertEquals("a pull away from the top scrolls the list instead", 1, refreshes);

		ptr.getRefreshableView().setSelection(0);
		relayout(ptr);
		ptr.setRefreshEnabled(false);
		drag(ptr, 50, 700);
		assertEquals(1, refreshes);
	}

	@Test
	public void multiColumnListPutsItemsSideBySide() {
		PullToRefreshMultiColumnListView ptr = new PullToRefreshMultiColumnListView(activity);
		show(ptr, 5);
		ListView list = ptr.getRefreshableView();
		assertEquals("5 items in 2 columns make 3 rows", 3, list.getCount());
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		assertEquals("row 0", ((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals("row 1", ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getText().toString());
		ViewGroup last = (ViewGroup) list.getChildAt(2);
		assertEquals("row 4", ((TextView) ((ViewGroup) last.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals(View.INVISIBLE, last.getChildAt(1).getVisibility());
	}
}
