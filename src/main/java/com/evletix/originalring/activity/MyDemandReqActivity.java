package com.evletix.originalring.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evletix.originalring.R;
import com.evletix.originalring.fragment.MyDemandReqFragment;
import com.evletix.originalring.model.LabelItem;
import com.evletix.originalring.model.SeekRingItem;

/**
 * One demand with the rings that answered it (MyDemandReqFragment).
 */
public class MyDemandReqActivity extends FragmentActivity {

	public static final String SEEKITEM = "seekitem";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydemandreq_activity);
		findViewById(R.id.mydemandreq_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (savedInstanceState == null) {
			SeekRingItem item = (SeekRingItem) getIntent().getSerializableExtra(SEEKITEM);
			// The fragment reads the demand id back through LabelItem.getId().
			LabelItem label = new LabelItem(Integer.parseInt(item.getSeekId()),
					getString(R.string.seekring_detail));
			label.setSeekRingItem(item);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.mydemandreq_content, MyDemandReqFragment.newInstance(label)).commit();
		}
	}
}
