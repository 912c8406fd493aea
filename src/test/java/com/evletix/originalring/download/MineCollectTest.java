package com.evletix.originalring.download;

import static com.evletix.originalring.download.DlSupport.app;
import static com.evletix.originalring.download.DlSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.MineCollectActivity;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.RingApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My collection: the collected rings, each with the ring actions; un-collecting one reloads the list without it. */
@RunWith(RobolectricTestRunner.class)
public class MineCollectTest {

	@Test
	public void collectedRingListedAndUncollected() throws Exception {
		DlSupport.reset();
		DlSupport.login();
		RingItem ring = DlSupport.publish("2", "2024/05/03/collect.mp3", DlSupport.bytes(100));
		RingApi.requestCollect(app(), ring.getRingId(), "7", "1");

		Activity a = Robolectric.buildActivity(MineCollectActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.collect_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(ring.getRingName(), ((TextView) row.findViewById(R.id.collect_ring_name)).getText().toString());
		assertEquals(app().getString(R.string.cancel_collect), ((TextView) row.findViewById(R.id.collect_ring_text)).getText().toString());

		row.findViewById(R.id.ll_collect).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0 && a.findViewById(R.id.collect_empty).getVisibility() == View.VISIBLE);
	}
}
