package com.evletix.originalring.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * 应用的设置和缓存, 存在一个 SharedPreferences 里.
 * 同一个开关有几种叫法的, 都读写同一个键.
 */
public class PrefsManager {
	private static final String FILE = "originalring_prefs";
	private static final String LOGIN = "LOGIN";
	private static final String WX_LOGIN = "WX_LOGIN";
	private static final String AUTO_PLAY = "AUTO_PLAY";
	private static final String FLOW_CONTENT = "FLOW_CONTENT";
	private static PrefsManager instance;
	private final Context context;
	private final SharedPreferences sp;

	private PrefsManager(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static synchronized PrefsManager getInstance(Context context) {
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new PrefsManager(app);
		}
		return instance;
	}

	/** 没有时为 "" */
	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}

	private boolean getBoolean(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	private void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/** 清除接口数据缓存 (缓存键都带 "&") 和缓存目录 */
	public void clearCache() {
		SharedPreferences.Editor editor = sp.edit();
		for (String key : sp.getAll().keySet()) {
			if (key.contains("&")) {
				editor.remove(key);
			}
		}
		editor.commit();
		File[] files = context.getCacheDir().listFiles();
		if (files != null) {
			for (File f : files) {
				RingUtils.deleteRecursively(f.getAbsolutePath());
			}
		}
	}

	public boolean isLoggedIn() { return getBoolean(LOGIN, false); }
	public boolean isLogin() { return isLoggedIn(); }
	public void setLoggedIn(boolean login) { putBoolean(LOGIN, login); }
	public void setLoginFlag(boolean login) { setLoggedIn(login); }
	public void setLogin(boolean login) { setLoggedIn(login); }
	public void setAutoLogin(boolean auto) { putBoolean("AUTO_LOGIN", auto); }

	public boolean isWeChatLogin() { return getBoolean(WX_LOGIN, false); }
	public boolean isWeixinLogin() { return isWeChatLogin(); }
	public void setWxLogin(boolean wx) { putBoolean(WX_LOGIN, wx); }
	public void setWeixinLogin(boolean wx) { setWxLogin(wx); }

	public boolean isAutoPlay() { return getBoolean(AUTO_PLAY, true); }
	/** 自动播放只在 WIFI 下进行 */
	public boolean isAutoPlayOnWifi() { return isAutoPlay(); }
	public void setAutoPlay(boolean auto) { putBoolean(AUTO_PLAY, auto); }
	public boolean isAutoDownload() { return getBoolean("AUTO_DOWNLOAD", false); }
	public void setAutoDownload(boolean auto) { putBoolean("AUTO_DOWNLOAD", auto); }
	public boolean isAutoUpdate() { return getBoolean("AUTO_UPDATE", true); }
	public boolean isFirstDownload() { return getBoolean("FIRST_DOWNLOAD", true); }
	public void setFirstDownload(boolean first) { putBoolean("FIRST_DOWNLOAD", first); }
	public boolean isShowGuide() { return getBoolean("SHOW_GUIDE", true); }
	public void setShowGuide(boolean show) { putBoolean("SHOW_GUIDE", show); }
	public boolean isNeedRingSuccHint() { return getBoolean("RING_SUCC_HINT", true); }
	public void setNeedRingSuccHint(boolean need) { putBoolean("RING_SUCC_HINT", need); }
	public boolean isVideoRingEnabled() { return getBoolean("VIDEO_RING", true); }
	public void setVideoRingEnabled(boolean on) { putBoolean("VIDEO_RING", on); }
	public boolean isQuietMode() { return getBoolean("QUIET_MODE", false); }
	public void setQuietMode(boolean on) { putBoolean("QUIET_MODE", on); }
	public boolean isSoundOn() { return getBoolean("SOUND_ON", true); }
	public void setSoundOn(boolean on) { putBoolean("SOUND_ON", on); }
	public boolean isVibrateOn() { return getBoolean("VIBRATE_ON", true); }
	public void setVibrateOn(boolean on) { putBoolean("VIBRATE_ON", on); }

	/** 设为来电铃声的铃声 */
	public void saveRingTitle(String title) { putString("DEFAULT_RING_TITLE", title); }
	public String getDefaultRingTitle() { return getString("DEFAULT_RING_TITLE"); }
	public void saveRingId(String id) { putString("DEFAULT_RING_ID", id); }
	public void saveRingType(String type) { putString("DEFAULT_RING_TYPE", type); }
	public String getDefaultRingType() { return getString("DEFAULT_RING_TYPE"); }

	public String getStartUpUrl() { return getString("STARTUPURL"); }
	public void setStartUpUrl(String url) { putString("STARTUPURL", url); }
	public void setCompany(String company) { putString("COMPANY", company); }

	public void setServer(String host, String port) {
		sp.edit().putString("SERVER_HOST", host).putString("SERVER_PORT", port).commit();
	}

	/** 待上报的统计事件 */
	public String getFlowContent() { return getString(FLOW_CONTENT); }
	public void appendFlowContent(String event) { putString(FLOW_CONTENT, getFlowContent() + event); }
	public void clearFlowContent() { remove(FLOW_CONTENT); }
}
