// Stand-in for the Qupai SDK's session intents (com.duanqu.qupai.engine.session.SessionIntents):
// puts the session settings and the session client's class into the recorder's intent.
package com.duanqu.qupai.engine.session;

import android.content.Intent;

public class SessionIntents {
	public static final String EXTRA_SESSION = "qupai.session.create_info";
	public static final String EXTRA_CLIENT = "qupai.session.client";

	public static Intent apply(Intent intent, Class<?> client, VideoSessionCreateInfo info) {
		intent.putExtra(EXTRA_SESSION, info);
		intent.putExtra(EXTRA_CLIENT, client.getName());
		return intent;
	}
}
