package com.evletix.originalring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabActivity starts no tab content (its LocalActivityManager path fails on SDK 35):
 * this starts a tab's activity as a child of the tab host, as LocalActivityManager does on a phone.
 */
public final class Tabs {

	public static Activity open(TabActivity main, int index) throws Exception {
		main.getTabHost().setCurrentTab(index);
		ShadowTabHost host = Shadow.extract(main.getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getCurrentTabSpec());
		Intent intent = spec.getContentAsIntent();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		shadowOf(c.get()).setParent(main);
		return c.setup().get();
	}
}
