// Stand-in for the Qupai SDK's string resource ids (com.duanqu.qupai.res.ids.StringIds).
package com.duanqu.qupai.res.ids;

public class StringIds {
	public static final int qupai_dlg_button_confirm = android.R.string.ok;
}
