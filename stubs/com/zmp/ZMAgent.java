// Stand-in for the maker's phone-assistant agent (com.zmp.ZMAgent): a plain stand-in.
package com.zmp;

import android.content.Context;

public class ZMAgent {
	public static void initApp(Context context) {
	}
}
