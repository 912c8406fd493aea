package com.evletix.originalring.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;

/**
 * Shown in the ":mini" process while the secondary dex is installed on first start below API 21.
 * It stores the dex hash through MyApp.installFinish, which ends MyApp.waitForDexopt, then closes.
 */
public class LoadResActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_load);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				MultiDex.install(getApplication());
				((MyApp) getApplication()).installFinish(getApplication());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				finish();
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
	}
}
