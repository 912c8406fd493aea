package com.evletix.originalring.activity;

import android.app.Activity;

/**
 * 图文发布 (最小版本: 由发布部分写完整)
 */
public class PublishPicActivity extends Activity {
}
