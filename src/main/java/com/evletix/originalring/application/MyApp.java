/*
 * Sets up the application process: crash handling, a time-tick receiver, the IM, object-storage,
 * analytics and video-auth SDKs, and MultiDex loading on pre-Lollipop devices. Both
 * attachBaseContext and onCreate return early in a process whose name contains ":mini". onCreate
 * also stops after registering the receiver when running in the TCMS service process. Before
 * MultiDex.install, a digest of classes2.dex read from the APK manifest is compared with one saved
 * per version name. While they differ, LoadResActivity is launched and the process polls until
 * installFinish saves the matching digest or a timeout passes.
 */
package com.evletix.originalring.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.alibaba.wxlib.util.SysUtil;
import com.duanqu.qupai.upload.QupaiAuthListener;
import com.duanqu.qupai.upload.a;
import com.evletix.originalring.activity.LoadResActivity;
import com.evletix.originalring.application.FlowWindow.STimeTickReceiver;
import com.evletix.originalring.utils.AppConstants;
import com.evletix.originalring.utils.CrashHandler2;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.VersionInfo;
import com.evletix.originalring.view.umeng.UmengImInitializer;
import com.zmp.ZMAgent;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class MyApp extends Application
{
	public Intent musicPlayerService;
	/**
	 * Set in onCreate only after the ":mini" check, so getInstance returns null in that process
	 * and before onCreate runs.
	 */
	private static MyApp instance = null;
	public static MyApp getInstance() {
		return instance;
	}
	private static Context mAppContext;
	private static IYWTribeService tribeService;
	private static YWIMKit mIMKit;
	public static boolean Version_Downloading=false;//是否正在加载更新
	public static String reqsign = null;
	public static boolean HaveScanSDCard_finish_in=false;//加载内部sd卡铃声完毕
	public static boolean HaveScanSDCard_finish_out=false;//加载外部sd卡铃声完毕
	public static boolean FromOtherActivityToMainActivity=false;//从其他界面返回到主界面
	public static boolean main_ring=false;
	public static boolean main_square=false;


	private STimeTickReceiver sttReceiver;
	@Override
	public void onCreate()
	{
		super.onCreate();
		if(quickStart()){
			return;
		}
		Logger.debug("GBAPP","crash init");
		CrashHandler2 crashHandler = CrashHandler2.getInstance();
		crashHandler.init(this);
		// First the application itself; replaced by getApplicationContext in processes that get
		// past the TCMS check.
		mAppContext=this;
		instance = this;
		IntentFilter intentFilter = new IntentFilter(
	    Intent.ACTION_TIME_TICK);
		sttReceiver = new STimeTickReceiver();
		// TIME_TICK is delivered only to receivers registered in code, which is why it is
		// registered here at startup.
		this.registerReceiver(sttReceiver, intentFilter);

		long start = System.currentTimeMillis();
		SysUtil.setApplication(this);
		// The TCMS service process keeps the crash handler and tick receiver but skips the SDK
		// setup below.
		if (SysUtil.isTCMSServiceProcess(this)) {
			return;
		}
		// Each timing log prints milliseconds since start, so the numbered steps show cumulative
		// setup cost.
		Logger.debug("GBAN",
				System.currentTimeMillis()-start+" 1");
		mAppContext = getApplicationContext();
		UmengImInitializer.initialize(this);
		Logger.debug("GBAN",
				System.currentTimeMillis()-start+" 2");
		initAliSDK();
		Logger.debug("GBAN",
				System.currentTimeMillis()-start+" 3");

		//初始化手机助手
		ZMAgent.initApp(this);
		Logger.debug("GBAN",
				System.currentTimeMillis()-start+" 4");
		initAuth(this,"YOUR_QUPAI_APP_KEY","YOUR_QUPAI_APP_SECRET","YOUR_QUPAI_SPACE");
		Logger.debug("GBAN",
				System.currentTimeMillis()-start+" 5");
	}


	public static Context getAppContext()
	{
		return mAppContext;
	}
	/**
	 * Cached pool: threads are created on demand and idle ones are reused.
	 */
	public ExecutorService coreThreadPool = Executors.newCachedThreadPool();

	/**
	 * Created when the class is initialized, so it binds to the looper of the thread that first
	 * loads MyApp.
	 */
	public static Handler handler = new  Handler();
	public boolean Square_Title_can_click=false;

	public static Date StartDate;

	public static String Official_RingPlay_ActivityName;//官方铃声播放界面要跳转到的Activity名称
	public static String RingBangCollect;
	public OSSService ossService;
	String accessKey;
	String secretKey;
	/**
	 * Configures the shared OSS service for access-key signing; it reads mAppContext, which
	 * onCreate sets before calling this.
	 */
	public void initAliSDK() {
		ossService = OSSServiceProvider.getService();
		ossService.setApplicationContext(mAppContext);
		ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
		ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
				accessKey = "YOUR_OSS_ACCESS_KEY";
				secretKey = "YOUR_OSS_SECRET_KEY";
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
			@Override
			public String generateToken(String httpMethod, String md5,
					String type, String date, String ossHeaders,
					String resource) {
				// In the string to sign, method, MD5, content type and date each end in a newline,
				// while headers and resource are joined directly.
				String content = httpMethod + "\n" + md5 + "\n" + type + "\n"
						+ date + "\n" + ossHeaders + resource;
				return OSSToolKit.generateToken(accessKey, secretKey, content);
			}
		});
		ClientConfiguration conf = new ClientConfiguration();
		// 15 * 1000 gives 15000 ms for both the connect and socket timeouts.
		conf.setConnectTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConnections(50); // 最大连接数
		conf.setMaxConcurrentTaskNum(10);
		ossService.setClientConfiguration(conf);
		OSSLog.enableLog();
	}
	public static final String KEY_DEX2_SHA1 = "dex2-SHA1-Digest";
	@Override
	protected void attachBaseContext(Context base) {
		// Runs before onCreate, so MultiDex must be installed here before any class from the
		// second dex is loaded.
		super.attachBaseContext(base);
		Log.e("loadDex", "App attachBaseContext ");
		if(quickStart()){
			return;
		}
		// Lollipop and later load multiple dex files natively, so the wait and MultiDex.install
		// are needed only below API 21.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (needWait(base)) {
				waitForDexopt(base);
			}
			// Runs after the wait whether it ended in a digest match or a timeout.
			MultiDex.install(this);
		}
	}
	public boolean quickStart(){
		boolean isMini = false;
		String processName = getCurProcessName(this);
		// contains rather than equals matches any process name holding ":mini", such as
		// "com.evletix.originalring:mini".
		if(processName.contains(":mini")){
			Log.e("loadDex", ":mini start!");
			isMini = true;
		}
		return isMini;
	}
	private boolean needWait(Context context) {
		String flag = get2thDexSHA1(context);
		Log.e("loadDex", "dex2-sha1 " + flag);
		// Preferences are keyed by versionName, so each new version starts with no saved digest.
		// MODE_MULTI_PROCESS makes a read see values written by another process.
		SharedPreferences sp = context.getSharedPreferences(
				VersionInfo.getInstance(context).versionName, MODE_MULTI_PROCESS);
		String saveValue = sp.getString(KEY_DEX2_SHA1, "");
		// An APK without a second dex, or one whose manifest cannot be read, has nothing to wait for.
		return flag != null && !flag.equals(saveValue);
	}
	private String get2thDexSHA1(Context context) {
		ApplicationInfo ai = context.getApplicationInfo();
		String source = ai.sourceDir;
		JarFile jar = null;
		String dexSHA1 = null;
		try {
			jar = new JarFile(source);
			Manifest mf = jar.getManifest();
			Map<String, Attributes> map = mf.getEntries();
			// The APK's JAR manifest holds a per-entry SHA1-Digest. With no classes2.dex entry,
			// attributes is null, the exception is caught and the result stays null.
			Attributes attributes = map.get("classes2.dex");
			dexSHA1 = attributes.getValue("SHA1-Digest");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dexSHA1;
	}
	/**
	 * Finds this process's name by matching its pid in the running-process list; returns null if
	 * no entry matches or the lookup throws.
	 */
	public static String getCurProcessName(Context context) {
		try {
			int pid = android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
					.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * Stores the current classes2.dex digest under this version's preferences, which makes
	 * needWait false and ends waitForDexopt's loop.
	 */
	public void installFinish(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				VersionInfo.getInstance(context).versionName, MODE_MULTI_PROCESS);
		sp.edit()
		.putString(KEY_DEX2_SHA1, get2thDexSHA1(context))
		.commit();
	}
	public void waitForDexopt(Context base) {
		Intent intent = new Intent();
		// The component names this package and LoadResActivity explicitly; NEW_TASK is required
		// because base is not an activity.
		ComponentName componentName = new ComponentName(
				"com.evletix.originalring", LoadResActivity.class.getName());
		intent.setComponent(componentName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		base.startActivity(intent);
		long startWait = System.currentTimeMillis();
		long waitTime = 10 * 1000;
		// Devices older than HONEYCOMB_MR1 get 20 s instead of 10 s.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			waitTime = 20 * 1000;
		}
		// Polls every 200 ms, so a 10 s limit allows about 50 checks; an interrupt only cuts one
		// sleep short and the loop continues.
		while (needWait(base)) {
			try {
				long nowWait = System.currentTimeMillis() - startWait;
				Log.e("loadDex", "wait ms :" + nowWait);
				// On timeout the method returns with the digest still unsaved, and startup
				// continues anyway.
				if (nowWait >= waitTime) {
					return;
				}
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The listener is registered before startAuth so the result of this auth call reaches it.
	 */
	private void initAuth(Context context, String ak, String as, String tag) {
		a authManager = a.getInstance();
		authManager.setQupaiAuthListener(new QupaiAuthListener() {
			@Override
			public void onAuthError(int i, String s) {
				Log.e("GB", "ErrorCode"+i+" message"+s);
			}

			@Override
			public void onAuthComplte(int i, String s) {
				// The string passed to the completion callback is stored in a static field of
				// AppConstants.
				AppConstants.x = s;
				 Logger.debug("GB","onAuthComplte");
			}
		});
		authManager.startAuth(context, ak, as, tag);
	}
}
