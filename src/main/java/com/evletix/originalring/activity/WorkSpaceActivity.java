package com.evletix.originalring.activity;

import android.app.Activity;

/**
 * 作品库 (最小版本: 由发布部分写完整)
 */
public class WorkSpaceActivity extends Activity {
	public static final int UPDATE_DATA = 1;
}
