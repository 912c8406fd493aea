/*
 * Gathers the app's static helpers for storage checks, bitmap decoding, installed-package lookups,
 * DES byte encryption, emoji rendering, dialogs, toasts and formatting. Most methods reach the app
 * through the MyApp singleton. UI work is posted to MyApp.handler, so toasts and the wait dialog
 * can be requested from any thread and run in the order they were posted. The toast, the wait
 * dialog and the login message handler are static fields shared by every caller, so each keeps
 * only the latest one. Store-apk lookups check RingApi.appUpdateDir first and then the app's data
 * directory, and compare the archive's versionCode with the installed one.
 */
package com.evletix.originalring.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.LoginActivity;
import com.evletix.originalring.activity.MineActivity;
import com.evletix.originalring.activity.RegisterActivity;
import com.evletix.originalring.activity.RingBangActivity;
import com.evletix.originalring.activity.RingDetailActivity;
import com.evletix.originalring.activity.VersionUpdateDialogActivity;
import com.evletix.originalring.activity.WebviewToShowActivity;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.download.DownloadStatusCache;
import com.evletix.originalring.model.CloumnItem;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.SoftItem;
import com.evletix.originalring.model.VersionItem;
import com.evletix.originalring.view.CustomDialog;
import com.evletix.originalring.wxapi.ShareHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the static toast, wait-dialog and handler fields; every member is static
 * and the class is never instantiated here.
 */
public class RingUtils {

	/**
	 * Shared by encryptDes and decryptDes, so data can only be decrypted with the same value it
	 * was encrypted with. DESKeySpec reads the first 8 bytes of its platform-default encoding and
	 * throws InvalidKeyException when there are fewer.
	 */
	private static String desKey = "CHANGEME";
	/**
	 * One Toast reused for every message, so a new message replaces the text of the one on screen
	 * instead of queueing behind it. It keeps the context of the first call.
	 */
	private static Toast toast = null;

	/**
	 * Can be called from any thread, because the work is posted to MyApp.handler and the Toast is
	 * touched only inside that Runnable.
	 */
	public static void showToast(final Context context, final String msg){
		MyApp.handler.post(new Runnable() {
			@Override
			public void run() {
				// Lazy creation means only the first caller's context is ever used for the toast;
				// later calls only change its text.
				if(toast == null) {
					toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
				} else {
					toast.setText(msg);
				}
				toast.show();
			}
		});
	}
	
	/**内部空间是否足够安装文件，至少剩余20M */
	public static boolean hasInternalSpace() {
		// 20*1024*1024 = 20,971,520 bytes of free internal data space are required; exactly that
		// amount still counts as enough.
		return StorageUtil.getDataAvailableBytes() >= 20*1024*1024;
	}
	
	/**
	 * 安装APK
	 *
	 * @param apkPath apk存放路径
	 */
	public static void installApk(Context context, String apkPath) {
		// The apk may sit in the app's private data directory, which the package installer runs
		// outside of. The directory and the file are chmodded 755 so they can be read there.
		grantFullPermission( "/data/data/evletix.originalring/");
		grantFullPermission( apkPath);
		Intent it = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the context may be the application rather than an Activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String type = "application/vnd.android.package-archive";
		it.setDataAndType(Uri.fromFile(new File(apkPath)),type);
		context.startActivity(it);
	}
	
	/**
	 * A new SimpleDateFormat is built on each call because that class is not thread-safe; the
	 * output looks like 2015-03-07 14:05 in the default time zone.
	 */
	public static String formatDate(Date date){
    	return  new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }
	
	/**判断内存卡是否挂在 */
	public static boolean isExternalStorageMounted () {
		 // Only MEDIA_MOUNTED counts, so storage mounted read-only is reported as not mounted.
		 return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Looks up a cached image for the given name. The name is appended to RingApi.imagesPath when
	 * external storage is mounted, or to the app data directory otherwise. The result is null when
	 * the file is missing or cannot be decoded.
	 */
	public static Bitmap loadBitmap(String URL) {
		String cacheKey = "";
		if (isExternalStorageMounted()) {
			cacheKey = RingApi.imagesPath+URL;
		} else {
			// The fallback directory is created on demand and chmodded 755, so other processes can
			// read files placed in it.
			cacheKey = "/data/data/evletix.originalring/"+URL;
			
			File ringGB = new File("/data/data/evletix.originalring/");
			if(!ringGB.exists()){
				ringGB.mkdirs();
				grantFullPermission(ringGB.getAbsolutePath());
			}
		}

		File checkFile = new File(cacheKey);

		Bitmap bitmap = null;
		// Decoding uses -1/-1, which decodeSampledBitmap turns into its 300x400 default target.
		if (checkFile.exists()) {
			try {
				bitmap = decodeSampledBitmap(cacheKey,-1, -1);
			} catch (Exception e) {
				
			}
		}

		return bitmap;
	}

	 /**
	  * Decodes in two passes: first the image size only, then the pixels at a power of the chosen
	  * sample size. It returns null when the file is missing or the decode runs out of memory.
	  */
	 public static Bitmap decodeSampledBitmap(String pathName,int reqWidth, int reqHeight) {
		Bitmap bm = null;
		if (!new File(pathName).exists())
			return bm;
		 // If either dimension is -1, both are replaced, giving the default 300 wide by 400 high.
		 if(reqWidth==-1 || reqHeight==-1){
			 reqWidth = 300;
			 reqHeight = 400;
		 } 
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds the first decode allocates no pixels; it only fills outWidth and
		// outHeight for calculateInSampleSize.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// inPurgeable and inInputShareable are ignored on newer platforms, where they have no
		// effect.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		try {
			bm = BitmapFactory.decodeFile(pathName, options);
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError is caught so the caller gets null instead of a crash;
			// System.gc() asks for a collection before the next attempt.
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;

	}

	/**
	 * Picks the smaller of the two ceil ratios, so the decoded image stays at least as large as
	 * the target in one dimension. Example: 1000x500 with target 300x400 gives widthRatio
	 * ceil(3.33)=4 and heightRatio ceil(1.25)=2, so the result is 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image already within both target sizes keeps inSampleSize 1, so it is decoded at full
		// size.
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = (int) Math.ceil((float) height
					/ (float) reqHeight);
			final int widthRatio = (int) Math.ceil((float) width
					/ (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		// Guards against a zero or negative result, for instance when the bounds decode failed and
		// outWidth/outHeight are -1.
		if (inSampleSize <= 0) {
			inSampleSize = 1;
		}
		return inSampleSize;
	}
	
	/**
	 * Runs chmod 755 on the path as a separate process. exec returns as soon as the process
	 * starts, and its exit status is never read.
	 */
	public static void grantFullPermission(String path){
		try {
			 String[] command = {"chmod", "755", path};  
			          Runtime runtime = Runtime.getRuntime();  
			          runtime.exec(command);  
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false for a null path, and also when the existence check throws.
	 */
	public static boolean fileExists(String path){
		boolean exists = false;
		try {
			if(path!=null){
				exists = new File(path).exists();
			}
		} catch (Exception e) {}
		return exists;
	}
	
	
	/**
	 * Encrypts with a key built from desKey. It returns null on any listed crypto exception, so
	 * callers must check for null before using the result.
	 */
	public static byte[] encryptDes(byte[] data) {
		// DES算法要求有一个可信任的随机数源
		SecureRandom sr = new SecureRandom();
		// Key creation is repeated on each call and not cached, so a change to desKey is picked up
		// by the next call.
		try {
			// 从原始密匙数据创建一个DESKeySpec对象
			DESKeySpec dks = new DESKeySpec(desKey.getBytes());
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			// Cipher对象实际完成加密操作
			Cipher cipher = Cipher.getInstance("DES");
			// 用密匙初始化Cipher对象
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);
			// 现在，获取数据并加密
			// 正式执行加密操作
			return cipher.doFinal(data);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		// Reached only after an exception was printed; a null return means encryption failed.
		return null;
	}

	// Des 解密
	public static byte[] decryptDes(byte[] src) {
		// DES算法要求有一个可信任的随机数源
		SecureRandom sr = new SecureRandom();
		// Reverses encryptDes with the same desKey-derived key. Besides the listed exceptions, the
		// final catch of Exception also turns bad padding or any other failure into a null result.
		try {
			// 从原始密匙数据创建DESKeySpec对象
			DESKeySpec dks = new DESKeySpec(desKey.getBytes());
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			// Cipher对象实际完成解密操作
			Cipher cipher = Cipher.getInstance("DES");
			// 用密匙初始化Cipher对象
			cipher.init(Cipher.DECRYPT_MODE, key, sr);
			// 现在，获取数据并解密
			// 正式执行解密操作
			return cipher.doFinal(src);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**文件存储空间是否足够容纳按filesize大小的文件。 */
	public static boolean hasSpaceFor(String targetDir, long filesize) {
		// && binds tighter than ||, so the check is true when either the external update directory
		// holds enough room or the internal data directory does. Example: 15 MB free plus a 6 MB
		// file gives 21 MB, which is over the 20 MB limit. Any other directory prefix always
		// yields false.
		return  (targetDir.startsWith(RingApi.appUpdateDir) && StorageUtil.getExternalAvailableBytes()+filesize>20*1024*1024 && (RingUtils.isExternalStorageMounted())
				||
				(targetDir.startsWith("/data/data/evletix.originalring/") && StorageUtil.getDataAvailableBytes()+filesize>20*1024*1024));
	}
	
	/**
	 * Rebuilds DownloadStatusCache.installedItemsByPackage from PackageManager as a map from
	 * package name to SoftItem, leaving out this app's own package.
	 */
	public static void loadInstalledApps(){
		// The map is cleared before it is refilled, so readers on other threads can see it empty
		// or partly filled while this runs.
		DownloadStatusCache.getInstance(MyApp.getInstance()).installedItemsByPackage.clear();
		PackageManager pkm = MyApp.getInstance().getPackageManager();
		List<PackageInfo> pkgInfoList = new ArrayList<PackageInfo>();
		if (pkm != null) {
			if (pkm.getInstalledPackages(0) != null) {
				pkgInfoList = pkm.getInstalledPackages(0);
			}
		}
		// If PackageManager or its list is null, the loop runs over the empty list and the map
		// stays cleared.
		for (int j = 0; j < pkgInfoList.size(); j++) {
			PackageInfo packageInfo = pkgInfoList.get(j);
			SoftItem si = new SoftItem();
			try {
				si.setSoftName(packageInfo.applicationInfo.loadLabel(pkm).toString());
				// continue skips the app's own package before any further field is set; the same
				// package name is checked again before storing.
				if ("com.evletix.originalring".equals(packageInfo.packageName)) continue;
				si.setSoftID(packageInfo.packageName);
				si.setPackageName(packageInfo.packageName);
				si.setVersionCode(packageInfo.versionCode);
				si.setSoftVersion(packageInfo.versionName);
				Logger.debug("icon", "packageInfo.applicationInfo.loadLabel(pkm).toString(): "+packageInfo.applicationInfo.loadLabel(pkm).toString()+"       packageInfo.applicationInfo.icon:"+packageInfo.applicationInfo.icon);
				// Size is in whole KB by integer division: a 5,000,000-byte apk is stored as
				// "4882".
				si.setSoftSize(""+RingUtils.fileSize(packageInfo.applicationInfo.publicSourceDir)/1024);
				si.setDisplay(packageInfo.applicationInfo.publicSourceDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.debug("yumldd", "si.getPackageName():__ "+si.getPackageName());
			
			Logger.debug("gbins", TextUtils.isEmpty(si.getSoftName())?"":si.getSoftName()+" "+(packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM));
			
			// System apps get an empty display value, so the apk path set just above is dropped
			// for them.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				si.setIssystemapp(true);
				si.setDisplay("");
			}
			// Items are stored even when the try block failed partway, so some of their fields may
			// be unset.
			if(!"com.evletix.originalring".equals(si.getPackageName())){
				DownloadStatusCache.getInstance(MyApp.getInstance()).installedItemsByPackage.put(si.getPackageName(), si);
			}
		}
	}

	
	/**
	 * Returns a SoftItem for one installed package with its icon loaded. It returns null when the
	 * package is not installed or is this app itself.
	 */
	public static SoftItem getInstalledSoftItem(String packageName){
		SoftItem result = null;
		SoftItem si = new SoftItem();
		PackageManager pkm = MyApp.getInstance().getPackageManager();
		try {
			PackageInfo packageinfo = pkm.getPackageInfo(packageName, 0);
			si.setSoftName(packageinfo.applicationInfo.loadLabel(pkm).toString());
			if(!"com.evletix.originalring".equals(packageinfo.packageName)){
				si.setPackageName(packageinfo.packageName);
				si.setVersionCode(packageinfo.versionCode);
				si.setSoftVersion(packageinfo.versionName);
				si.setIconDrawable(packageinfo.applicationInfo.loadIcon(pkm));
				Logger.debug("icon", "packageInfo.applicationInfo.loadLabel(pkm).toString(): "+packageinfo.applicationInfo.loadLabel(pkm).toString()+"       packageInfo.applicationInfo.icon:"+packageinfo.applicationInfo.icon);
				si.setSoftSize(""+RingUtils.fileSize(packageinfo.applicationInfo.publicSourceDir)/1024);
				
				if ((packageinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					si.setIssystemapp(true);
				}
				result = si;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * 文件大小，单位B
	 */
	public static long fileSize(String filePath) {
		// Returns 0 for a missing file, so an unreadable apk path shows as size 0, not as an
		// error.
		File file = new File(filePath);
		return file.exists() ? file.length() : 0;
	}

	/**
	 * getPackageArchiveInfo returns null when the file cannot be parsed as a package, which this
	 * reports as invalid.
	 */
	public static boolean isApkValid(String path){
		PackageInfo info = MyApp.getInstance().getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		return (info!=null);
	}
	
	/**
	 * Prefers the external update directory, then the internal data directory, using the same
	 * free-plus-filesize > 20 MB test as hasSpaceFor. It returns null when neither qualifies.
	 */
	public static String chooseStoragePath(long filesize){
		String storagePath = null;
		if(StorageUtil.getExternalAvailableBytes()+filesize>20*1024*1024 && RingUtils.isExternalStorageMounted())//优先内存卡
			storagePath = RingApi.appUpdateDir;
		else if (StorageUtil.getDataAvailableBytes()+filesize>20*1024*1024)//然后测试内部空间是否充足
			storagePath = "/data/data/evletix.originalring/";
		return storagePath;
	}
	
	/**
	 * Returns the directory that holds zmappstore.apk, not the full file path, or null if it is in
	 * neither location.
	 */
	public static String findStoreApk(){
		String apkpath = RingApi.appUpdateDir;
		if(!new File(RingApi.appUpdateDir+ "zmappstore.apk").exists()){
			apkpath = "/data/data/evletix.originalring/";
			if(!new File(apkpath + "zmappstore.apk").exists()){
				apkpath = null;
			}
		}
		return apkpath;
	}
	
		  
	/**
	 * Deletes the entries directly inside a directory and then the directory itself. Entries
	 * inside subdirectories are not visited, and failed deletes are not reported.
	 */
	public static void deleteRecursively(String path) { 
		File file = new File(path);
		if (!file.exists()) return;
		if (file.isDirectory())
		{
			// list() is only called after isDirectory() succeeded.
			for(String name:file.list())
			{
				new File(file,name).delete();
			}
		}
		file.delete();
	}

	/**获取指定包名的应用versionCode ，不存在返回0*/
	public static int getInstalledVersionCode(String packageName) {
		// 0 doubles as the not-installed result, because NameNotFoundException is swallowed.
		int versionCode = 0;
		PackageManager pm = MyApp.getInstance().getPackageManager();
		try {
			versionCode = pm.getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
	/**获取apk内部的应用versionCode*/
	public static int getApkVersionCode(String apkPath) {
		// The chmod makes a file in private storage readable before the archive is parsed. A
		// result of -1 means the archive could not be read.
		grantFullPermission(apkPath);
		PackageInfo pi = MyApp.getInstance().getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		int versionCode = pi!=null ? pi.versionCode : -1;
		return versionCode;
	}
	
	/**获取优先使用的已下载的商店apk路径*/
	public static String getUsableStoreApkPath() {
		// Finds zmappstore.apk externally first, then internally, and returns its full path only
		// while it is newer than the installed app. It deletes copies that are stale.
		String apkpath = null;
		String outerPath = RingApi.appUpdateDir + "zmappstore.apk";
		File outerApk = new File(outerPath);
		if(outerApk.exists()){
			apkpath = outerPath;
		} else {
			outerPath = "/data/data/evletix.originalring/zmappstore.apk";
			outerApk = new File(outerPath);
			if(outerApk.exists()){
				apkpath = outerPath;
			}
		}
		
		// outerApk always refers to the file that was found, so the delete() calls below remove
		// that copy.
		if(apkpath!=null){
			int installedVersionCode = getInstalledVersionCode(MyApp.getInstance().getPackageName());
			int apkVersionCode = getApkVersionCode(apkpath);
			if(-1 == apkVersionCode){
				apkpath = "apkpath";
			} else {
				// An apk whose versionCode is not above the installed one is useless for updating;
				// it is deleted and the path cleared.
				if (installedVersionCode>=apkVersionCode) {
					outerApk.delete();
					apkpath = null;
				}
				// A stored "updatenewversioncode" sets a minimum version. Example: a minimum of 42
				// removes an apk with versionCode 40 even if it is newer than the installed app. A
				// non-numeric value makes parseInt throw, and nothing here catches it.
				String versioncode = PrefsManager.getInstance(MyApp.getInstance()).getString("updatenewversioncode");
				if(versioncode!=null && !"".equals(versioncode)){
					int minversioncode = Integer.parseInt(versioncode);
					if(apkVersionCode < minversioncode){
						outerApk.delete();
						apkpath = null;
					}
				}
			}
		}
		return apkpath;
	}

	/**
	 * Starts VersionUpdateDialogActivity with the VersionItem under "versionitem". It does nothing
	 * if ActivityStack already holds that activity, so repeated update checks do not stack
	 * dialogs.
	 */
	public static void showVersionUpdateDialog(VersionItem mVersionItem){
		boolean namehasAC = ActivityStack.getInstance(MyApp.getInstance()).containsActivity("VersionUpdateDialogActivity");
		if(!namehasAC){
			Intent intent = new Intent(MyApp.getInstance(),VersionUpdateDialogActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("versionitem", mVersionItem);
			intent.putExtras(mBundle);
			// Required because the activity is started from the application context, not from an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApp.getInstance().startActivity(intent);
		}
	}

	/**
	 * Routes a tapped column item by its type string. "1" opens ring details, "2" plays the
	 * official ring through MusicPlayerService, "3" and "4" open the ranking list, and "5" opens a
	 * web page. Missing data shows the datagetfail toast.
	 */
	public static void openColumnItem(Context context,CloumnItem item, int index, String stateID, String stateActivityID) {
			String type = item.getType();
			// The stat event is recorded before dispatch and for every type, including unknown
			// ones. The position is sent one-based: index 0 is sent as "1". A null type throws on
			// the comparisons that follow.
			RingApi.getInstance(MyApp.getInstance()).recordStatEvent("B2AD", "10", (index+1)+"", "", item.getId(), "");	
			 if(type.equals("1")){//铃声
				if(item.getRingItemOriginal()!=null){
					Intent intent = new Intent();
					intent.setClass(context, RingDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(RingDetailActivity.ITEM, item.getRingItemOriginal());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else{
					showToast(MyApp.getInstance(),
							MyApp.getInstance().getResources().getString(R.string.datagetfail));
				}
			} else if(type.equals("2")){//官方
				if(item.getRingItemOfficial()!=null && item.getRingItemOfficial().getRingId()!= null && item.getRingItemOfficial().getRingUrl()!=null){
					// The service intent is kept in MyApp.musicPlayerService, replacing any
					// earlier one, and carries the URL, ring id, calling activity id and ring
					// type.
					MyApp.getInstance().musicPlayerService = new Intent(MyApp.getInstance(),MusicPlayerService.class);
					MyApp.getInstance().musicPlayerService.putExtra("dataSource", item.getRingItemOfficial().getRingUrl());
					MyApp.getInstance().musicPlayerService.putExtra("ringId", item.getRingItemOfficial().getRingId());
					MyApp.getInstance().musicPlayerService.putExtra("activityName", stateActivityID);
					MyApp.getInstance().musicPlayerService.putExtra("ringType", item.getRingItemOfficial().getRingType());
				    MyApp.getInstance().startService(MyApp.getInstance().musicPlayerService);
				}else{
					showToast(MyApp.getInstance(),
							MyApp.getInstance().getResources().getString(R.string.datagetfail));
				}
			} else if(type.equals("3")){//原创榜单
				// Types 3 and 4 differ only in which sort item they pass. The "type" extra lets
				// RingBangActivity tell them apart.
				if(item.getSortItemOriginal()==null){
					showToast(MyApp.getInstance(),
							MyApp.getInstance().getResources().getString(R.string.datagetfail));
				}else{
					Intent intent = new Intent(MyApp.getInstance(),RingBangActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("sortItem", item.getSortItemOriginal());
					bundle.putString("type", type);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			} else if(type.equals("4")){
				if(item.getSortItemOfficial()==null){
					showToast(MyApp.getInstance(),
							MyApp.getInstance().getResources().getString(R.string.datagetfail));
				}else{
					Intent intent = new Intent(MyApp.getInstance(),RingBangActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("sortItem", item.getSortItemOfficial());
					bundle.putString("type", type);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			} else if(type.equals("5")){//网址
				// Both the URL (param) and the title (name) must be present, or only the failure
				// toast is shown.
				if(item.getParam()!=null && item.getName()!=null){
					Intent intent = new Intent(context,WebviewToShowActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("showurl", item.getParam());
					bundle.putString("titlename", item.getName());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else{
					showToast(MyApp.getInstance(),
							MyApp.getInstance().getResources().getString(R.string.datagetfail));
				}
			}
	
	}
	/**
	 * Turns a single emoji tag such as <img src=emoji/f006.png> into an ImageSpan covering the
	 * whole tag and inserts it at the cursor. Any exception, for example input with no tag, is
	 * caught and nothing is inserted.
	 */
	public static void insertEmojiAtCursor(String emojiStr, EditText editText) {
		// 获取图片在文本中的起始和结束位置
		try {
			SpannableString ss = new SpannableString(emojiStr);
			// Only the first tag and the first ">" are used, so a string with several tags gets a
			// span on the first one only.
			int start = emojiStr.indexOf("<img src=", 0);
			int end = emojiStr.indexOf(">", 0);
			// 获取图片路径，如:emoji/f006.png
			String path = emojiStr.substring(start, end + 1);
			// The asset path runs from "emoji" through ".png". For <img src=emoji/f006.png> that
			// is indices 9 to 22, giving emoji/f006.png.
			String png = path.substring(path.indexOf("emoji"),
					path.indexOf(".png") + ".png".length());
			Bitmap mbt = null;
			try {
				mbt = BitmapFactory.decodeStream(MyApp.getInstance().getAssets()
						.open(png));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Drawable drawable = new BitmapDrawable(mbt);
			try {
				if (drawable != null) {
					drawable.setBounds(
							0,
							0,
							(int) MyApp.getInstance().getResources()
									.getDimension(R.dimen.face_width),
							(int) MyApp.getInstance().getResources()
									.getDimension(R.dimen.face_width));
					ImageSpan imageSpan = new ImageSpan(drawable,
							ImageSpan.ALIGN_BASELINE);
					ss.setSpan(imageSpan, start, end + 1,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}catch (SecurityException sc) {
				sc.printStackTrace();
			}
			// A cursor at -1 (no selection) or at the end of the text appends; any other position
			// inserts there.
			int index = editText.getSelectionStart();
			Editable et = editText.getEditableText();
			if (index < 0 || index >= et.length()) {
				et.append(ss);
			} else {
				et.insert(index, ss);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sets the text with every emoji tag drawn as a face_width-square image. Null or empty input
	 * clears the field.
	 */
	public static void setTextWithEmoji(String commentText, EditText content) {
		if (commentText == null || "".equals(commentText)) {
			content.setText("");
		} else {
			try {
				SpannableString ss = new SpannableString(commentText);
				int next = 0;
				int startIndex = 0, endIndex = 0;
				Bitmap mbt = null;
				// Each pass finds the next tag from startIndex/endIndex. Example: "hi<img
				// src=emoji/a.png>yo" (length 25) spans [2,23) and moves next to 23; the following
				// passes find no tag and step next to 25, which ends the loop.
				for (int i = 0; i < commentText.length(); i++) {
					if (commentText.indexOf("<img src=", startIndex) != -1
							&& commentText.indexOf(">", endIndex) != -1) {
						int start = commentText.indexOf("<img src=",
								startIndex);
						int end = commentText.indexOf(">", endIndex);
						// 获取图片路径，如:emoji/f006.png
						String path = commentText.substring(start, end + 1);
						String png = path.substring(path.indexOf("emoji"),
								path.indexOf(".png") + ".png".length());
						try {
							mbt = BitmapFactory.decodeStream(MyApp.getInstance()
									.getAssets().open(png));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						Drawable drawable = new BitmapDrawable(mbt);
						try{
							if (drawable != null) {
								drawable.setBounds(
										0,
										0,
										(int) MyApp.getInstance().getResources()
												.getDimension(R.dimen.face_width),
										(int) MyApp.getInstance().getResources()
												.getDimension(R.dimen.face_width));
								ImageSpan imageSpan = new ImageSpan(drawable,
										ImageSpan.ALIGN_BASELINE);
								ss.setSpan(imageSpan, start, end + 1,
										Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							}
						}catch (SecurityException e) {
							e.printStackTrace();
						}
						// Jumping past the tag's ">" keeps the next search from matching the same
						// tag again.
						next = end + 1;
						startIndex = end + 1;
						endIndex = end + 1;
					} else {
						// With no tag left, the indices only step forward until next reaches the
						// length and the check below breaks out.
						next++;
						startIndex++;
						endIndex++;
					}
					if (next >= commentText.length()) {
						break;
					}
				}
				content.setText(ss);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lists the files in the emoji asset folder as "emoji/<name>" paths, in the order AssetManager
	 * returns them.
	 */
	public static ArrayList<String> listEmojiAssets(){
		ArrayList<String> list_image = new ArrayList<String>();
		String[] assets_emoji = null;
		try {
			assets_emoji = MyApp.getInstance().getAssets().list("emoji");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		for(int i =0; i<assets_emoji.length;i++){
			list_image.add("emoji/"+assets_emoji[i]);
		}
		return list_image;
	}
	
	/**
	 * Like setTextWithEmoji, but first puts mDrawable in front of the text as an inline image and
	 * uses face_top/face_height for the emoji bounds.
	 */
	public static void setTextWithEmojiPrefix(String commentText, TextView content,Drawable mDrawable) {
		if (commentText == null || "".equals(commentText)) {
			content.setText("");
		} else {
			try {
				// The prefix is one placeholder character that the span at [0,1) hides behind
				// mDrawable. Tag positions are searched in the prefixed string, so they line up
				// with the spans.
				commentText = "代"+commentText;
				SpannableString ss = new SpannableString(commentText);
				
				mDrawable.setBounds(
						0,
						0,
						mDrawable.getMinimumWidth() ,
						mDrawable.getMinimumHeight() );
				ImageSpan mImageSpan = new ImageSpan(mDrawable,
						ImageSpan.ALIGN_BASELINE);
				// The prefix drawable keeps its intrinsic minimum size; only the emoji images are
				// sized from dimens.
				ss.setSpan(mImageSpan, 0, 1,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				
				int next = 0;
				int startIndex = 0, endIndex = 0;
				Bitmap mbt = null;
				for (int i = 0; i < commentText.length(); i++) {
					if (commentText.indexOf("<img src=", startIndex) != -1
							&& commentText.indexOf(">", endIndex) != -1) {
						int start = commentText.indexOf("<img src=",
								startIndex);
						int end = commentText.indexOf(">", endIndex);
						// 获取图片路径，如:emoji/f006.png
						String path = commentText.substring(start, end + 1);
						String png = path.substring(path.indexOf("emoji"),
								path.indexOf(".png") + ".png".length());
						try {
							mbt = BitmapFactory.decodeStream(MyApp.getInstance()
									.getAssets().open(png));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						Drawable drawable = new BitmapDrawable(mbt);
						try{
							if (drawable != null) {
								// setBounds takes left, top, right and bottom. The image is
								// face_width wide and spans face_top to face_height, so its height
								// is face_height minus face_top.
								drawable.setBounds(
										0,
										(int) MyApp.getInstance().getResources()
												.getDimension(R.dimen.face_top),
										(int) MyApp.getInstance().getResources()
												.getDimension(R.dimen.face_width),
										(int) MyApp.getInstance().getResources()
												.getDimension(R.dimen.face_height));
								ImageSpan imageSpan = new ImageSpan(drawable,
										ImageSpan.ALIGN_BASELINE);
								ss.setSpan(imageSpan, start, end + 1,
										Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							}
						}catch (SecurityException e) {
							e.printStackTrace();
						}
						next = end + 1;
						startIndex = end + 1;
						endIndex = end + 1;
					} else {
						next++;
						startIndex++;
						endIndex++;
					}
					if (next >= commentText.length()) {
						break;
					}
				}
				content.setText(ss);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns the text with every emoji tag removed, or "" for null or empty input. If an
	 * exception stops the scan, the tags removed so far stay removed.
	 */
	public static String removeEmojiTags(String commentTexts) {
		String commentText="";
		if (commentTexts == null || "".equals(commentTexts)) {
			 commentText="";
		} else {
			 commentText = commentTexts;
			try {
				int next = 0;
				int startIndex = 0, endIndex = 0;
				Bitmap mbt = null;
				// 在原文本中查找表情标签，从结果文本中去掉
				for (int i = 0; i < commentTexts.length(); i++) {
					// Indices come from the unmodified input while removal happens on the copy, so
					// positions still line up after earlier tags are gone.
					if (commentTexts.indexOf("<img src=", startIndex) != -1
							&& commentTexts.indexOf(">", endIndex) != -1) {
						int start = commentTexts.indexOf("<img src=",
								startIndex);
						int end = commentTexts.indexOf(">", endIndex);
						// 获取图片路径，如:emoji/f006.png
						String path = commentTexts.substring(start, end + 1);
						String png = path.substring(path.indexOf("emoji"),
								path.indexOf(".png") + ".png".length());
						try {
							mbt = BitmapFactory.decodeStream(MyApp.getInstance()
									.getAssets().open(png));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						Drawable drawable = new BitmapDrawable(mbt);
						try{
							if (drawable != null) {
								// replace removes every occurrence of this exact tag at once, so
								// later identical tags are already gone when the scan reaches
								// them.
								commentText=commentText.replace(commentTexts.substring(start, end + 1), "");
								Logger.log("XRF", "str:" + commentText);
							}
						}catch (SecurityException e) {
							e.printStackTrace();
						}
						next = end + 1;
						startIndex = end + 1;
						endIndex = end + 1;
					} else {
						next++;
						startIndex++;
						endIndex++;
					}
					if (next >= commentTexts.length()) {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.log("XRF", "str:" + commentText);
		}
		return commentText;
	}

	/**
	 * Same tag scan as setTextWithEmoji, but for a TextView and with face_top/face_height bounds.
	 */
	public static void setEmojiText(String commentText, TextView content) {
		if (commentText == null || "".equals(commentText)) {
			content.setText("");
		} else {
			try {
				
				SpannableString ss = new SpannableString(commentText);
				
				int next = 0;
				int startIndex = 0, endIndex = 0;
				Bitmap mbt = null;
				for (int i = 0; i < commentText.length(); i++) {
					if (commentText.indexOf("<img src=", startIndex) != -1
							&& commentText.indexOf(">", endIndex) != -1) {
						int start = commentText.indexOf("<img src=",
								startIndex);
						int end = commentText.indexOf(">", endIndex);
						// 获取图片路径，如:emoji/f006.png
						String path = commentText.substring(start, end + 1);
						String png = path.substring(path.indexOf("emoji"),
								path.indexOf(".png") + ".png".length());
						try {
							mbt = BitmapFactory.decodeStream(MyApp.getInstance()
									.getAssets().open(png));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						Drawable drawable = new BitmapDrawable(mbt);
						try{
							if (drawable != null) {
								// The vertical bounds match setTextWithEmojiPrefix, so emoji look
								// the same in both kinds of text view.
								drawable.setBounds(
										0,
										(int) MyApp.getInstance().getResources()
												.getDimension(R.dimen.face_top),
										(int) MyApp.getInstance().getResources()
												.getDimension(R.dimen.face_width),
										(int) MyApp.getInstance().getResources()
												.getDimension(R.dimen.face_height));
								ImageSpan imageSpan = new ImageSpan(drawable,
										ImageSpan.ALIGN_BASELINE);
								ss.setSpan(imageSpan, start, end + 1,
										Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							}
						}catch (SecurityException e) {
							e.printStackTrace();
						}
						next = end + 1;
						startIndex = end + 1;
						endIndex = end + 1;
					} else {
						next++;
						startIndex++;
						endIndex++;
					}
					if (next >= commentText.length()) {
						break;
					}
				}
				content.setText(ss);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds emoji ImageSpans to the builder it was given, keeping its existing spans, and returns
	 * that same builder. It returns null only when an exception escapes the scan.
	 */
	public static SpannableStringBuilder applyEmojiSpans(SpannableStringBuilder ss) {
		try {
			String commentText = ss.toString();
			Logger.log("dev", "ss.toString() "+ss.toString());
			int next = 0;
			int startIndex = 0, endIndex = 0;
			Bitmap mbt = null;
			for (int i = 0; i < commentText.length(); i++) {
				if (commentText.indexOf("<img src=", startIndex) != -1
						&& commentText.indexOf(">", endIndex) != -1) {
					int start = commentText.indexOf("<img src=",
							startIndex);
					int end = commentText.indexOf(">", endIndex);
					// 获取图片路径，如:emoji/f006.png
					String path = commentText.substring(start, end + 1);
					String png = path.substring(path.indexOf("emoji"),
							path.indexOf(".png") + ".png".length());
					try {
						mbt = BitmapFactory.decodeStream(MyApp.getInstance()
								.getAssets().open(png));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					Drawable drawable = new BitmapDrawable(mbt);
					try{
						if (drawable != null) {
							drawable.setBounds(
									0,
									(int) MyApp.getInstance().getResources()
											.getDimension(R.dimen.face_top),
									(int) MyApp.getInstance().getResources()
											.getDimension(R.dimen.face_width),
									(int) MyApp.getInstance().getResources()
											.getDimension(R.dimen.face_height));
							ImageSpan imageSpan = new ImageSpan(drawable,
									ImageSpan.ALIGN_BASELINE);
							// Spans are set on the caller's builder itself, so the caller sees the
							// changes even without using the return value.
							ss.setSpan(imageSpan, start, end + 1,
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						}
					}catch (SecurityException e) {
						e.printStackTrace();
					}
					next = end + 1;
					startIndex = end + 1;
					endIndex = end + 1;
				} else {
					next++;
					startIndex++;
					endIndex++;
				}
				if (next >= commentText.length()) {
					break;
				}
			}
			return ss;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null return means the scan failed; the builder may already hold spans added before the
		// failure.
		return null;
	}
	
	/**
	 * Picks a random bg_album asset and copies it as PNG into RingApi.imagesPath if it is not
	 * there yet. It returns that path, or null when the pick or decode fails.
	 */
	public static String pickRandomAlbumImage(){
		ArrayList<String> list_image = new ArrayList<String>();
		String[] assets_bgalbum = null;
		try {
			assets_bgalbum = MyApp.getInstance().getAssets().list("bg_album");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		for(int i =0; i<assets_bgalbum.length;i++){
			list_image.add("bg_album/"+assets_bgalbum[i]);
		}
		// Math.random() is below 1, so the index runs from 0 to size-1. An empty folder gives 0,
		// and get(0) then throws inside the try, leaving the result null.
		int random = (int) (Math.random()*list_image.size());
		String result = null;
		try {
			Bitmap mbt = BitmapFactory.decodeStream(MyApp.getInstance()
					.getAssets().open(list_image.get(random)));
			Logger.log("dev", "list_image[random] "+assets_bgalbum[random]);
			// The same index is used for the asset name because list_image was built in the same
			// order as assets_bgalbum.
			result = RingApi.imagesPath + assets_bgalbum[random];
			File mAlbumFile = new File(result);
			// An existing copy is reused and never re-encoded, so repeated picks of the same image
			// cost only the decode.
			if(!mAlbumFile.exists()){
				FileOutputStream fos = new FileOutputStream(mAlbumFile);
				mbt.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				}
		} catch (Exception e) {
		}
		Logger.log("dev", "FilePath "+result);
		return result;
		
	}
	
	/**
	 * Shows the login chooser dialog: imageView starts wxLogin, imageView1 opens registration and
	 * imageView2 opens the login screen. Each choice dismisses the dialog.
	 */
	public static void showLoginDialog(final Context context){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		View contentView = inflater.inflate(R.layout.login_dialog_layout, null);
		customBuilder.setTheme(R.style.WhiteBg_Dialog).setContentView(contentView)
				.setCancelable(true);
		final CustomDialog mCustomDialog = customBuilder.createDialog("取消登录");
		mCustomDialog.show();
		// The listeners are attached after show(); they take effect because the dialog is already
		// displaying this same contentView.
		contentView.findViewById(R.id.imageView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						wxLogin(context);
						mCustomDialog.dismiss();
					}
				});
		contentView.findViewById(R.id.imageView1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,RegisterActivity.class);
						context.startActivity(intent);
						mCustomDialog.dismiss();
					}
				});
		contentView.findViewById(R.id.imageView2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,LoginActivity.class);
						context.startActivity(intent);
						mCustomDialog.dismiss();
					}
				});
		contentView.setFocusable(true);
	}
	/**
	 * Registers the one Handler that gets MineActivity.UPDATE_UI after a successful wxLogin; a
	 * later call replaces the earlier handler.
	 */
	public static void setMessageHandler(Handler h){
		RingUtils.messageHandler = h;
	}
	/**
	 * Stays null until setMessageHandler is called; wxLogin checks for null before sending.
	 */
	private static Handler messageHandler;
	/**
	 * With a stored token and openid, fetches fresh user info on a worker thread and logs in
	 * through RingApi.weChatLogin. Otherwise it sends a new login request through ShareHelper.
	 */
	public static void wxLogin(final Context context){
		Person pp = Person.getPersonData(context);
		if (!TextUtils.isEmpty(pp.getWX_Token()) && !TextUtils.isEmpty(pp.getWX_OpenId())) {
			showToast(context,"正在拉取最新信息...");
			// The network fetch runs off the calling thread. showToast posts its work itself, so
			// calling it from here is fine.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Person person = HttpUtil.fetchWxUserInfo();
						if (RingApi.weChatLogin(context,person)) {
							RingUtils.showToast(context,context.getResources().getString(R.string.login_succ));
							// Only a successful login notifies the handler. Failures show a toast,
							// and exceptions are swallowed without any message.
							if (messageHandler != null) {
								// 通知登录成功
								messageHandler.sendEmptyMessage(MineActivity.UPDATE_UI);
							}
						} else {
							RingUtils.showToast(context,context.getResources().getString(R.string.login_fail));
						}
					} catch (Exception e) {
					}
				}
			}).start();
		}else {
			showToast(context,"正在打开微信...");
			ShareHelper.sendLoginRequest();
		}
	}
	/**
	 * dialogText, waitDialog and dialogBuilder hold the most recently created wait dialog. A new
	 * dialog overwrites them, so dismissWaitDialog and updateWaitDialogText can then no longer
	 * reach an older one still on screen.
	 */
	private static TextView dialogText = null;
	private static Dialog waitDialog = null;
	private static CustomDialog.Builder dialogBuilder = null;
	
	/**
	 * Wait dialog with no message or title, cancelable both by back key and by touching outside.
	 */
	public static void showWaitDialog(Context context){
		showWaitDialogWithMessage(context,"");
	}
	public static void showWaitDialogWithMessage(Context context,String message){
		postWaitDialog(context,message, "");
	}
	/**
	 * The flag only controls cancel on outside touch; the back key can always cancel this dialog.
	 */
	public static void showWaitDialogCancelable(Context context,boolean cancelable){
		postWaitDialogCancelable(context,"", "", cancelable);
	}
	/**
	 * Building and showing the dialog are posted together. A dismissWaitDialog posted later
	 * therefore runs after the show.
	 */
	public static void postWaitDialog(final Context context,final String message,final String title){
		MyApp.handler.post(new Runnable() {
			@Override
			public void run() {
				createWaitDialog(context,message,title,true,true);
				waitDialog.show();
			}
		});
	}
	public static void postWaitDialogCancelable(final Context context,final String message,final String title,final boolean outsidecacel){
		MyApp.handler.post(new Runnable() {
			@Override
			public void run() {
				createWaitDialog(context,message,title,outsidecacel,true);
				waitDialog.show();
			}
		});
	}
	/**
	 * The only variant that sets outside-touch and back-key cancel separately.
	 */
	public static void postWaitDialogFlags(final Context context,final String message,final String title,final boolean outsideCancel,final boolean cancelable){
		MyApp.handler.post(new Runnable() {
			@Override
			public void run() {
				createWaitDialog(context, message, title, outsideCancel, cancelable);
				waitDialog.show();
			}
		});
	}
	/**
	 * Changes the text only while the dialog is showing and the current text is non-empty and
	 * different. A dialog whose text view is empty is never updated.
	 */
	public static void updateWaitDialogText(final String text){
		MyApp.handler.post(new Runnable() {
			@Override
			public void run() {
				if(waitDialog!=null && waitDialog.isShowing() && dialogText!=null){
					String lastText = dialogText.getText().toString();
					if(!TextUtils.isEmpty(lastText) && !text.equals(lastText)){
						dialogText.setText(text);
					}
				}
			}
		});
	}
	/**
	 * Posted like the show calls, so a show followed by a dismiss runs in that order. A dialog
	 * that is not showing is left as it is.
	 */
	public static void dismissWaitDialog(){
		MyApp.handler.post(new Runnable() {
			@Override
			public void run() {
				if(waitDialog!=null && waitDialog.isShowing()){
					Logger.log("XRF", " waitDialog dismiss");
					waitDialog.dismiss();
				}
			}
		});
	}
	/**
	 * Must run on MyApp.handler's thread; all callers reach it from Runnables posted there.
	 * dialogText is kept for updateWaitDialogText.
	 */
	private static void createWaitDialog(Context context,String message, String title, boolean outsideCancel,boolean cancelable) {
		dialogBuilder = new CustomDialog.Builder(context);
		View contentView = LayoutInflater.from(context).inflate(R.layout.waiting_layout, null);
		dialogText = (TextView) contentView.findViewById(R.id.textView);
		// An empty message leaves whatever text the waiting_layout itself defines.
		if (!TextUtils.isEmpty(message)) {
			((TextView) contentView.findViewById(R.id.textView)).setText(message);
			dialogText.setText(message);
		}
		dialogBuilder.setContentView(contentView);
		waitDialog = dialogBuilder.createDialog(title);
		if(!outsideCancel){
			waitDialog.setCanceledOnTouchOutside(false);
		} else {
			waitDialog.setCanceledOnTouchOutside(true);
		}
		if(cancelable){
			waitDialog.setCancelable(true);
		} else {
			waitDialog.setCancelable(false);
		}
	}
    /**
     * Returns the media length in whole seconds as a string, or null on any failure. Example: a
     * METADATA_KEY_DURATION of "185432" ms becomes "185".
     */
    public static String getMediaDuration(String path) {
        String duration = null; 
    	MediaMetadataRetriever mmr = new MediaMetadataRetriever();  
        try {  
            if (path != null) {  
            	HashMap<String, String> headers = null;  
            	if (headers == null) {  
                    headers = new HashMap<String, String>();  
                    headers.put("User-Agent",  
                            "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");  
                } 
                // The header map is always created, so every data source is set with this
                // User-Agent header.
                mmr.setDataSource(path, headers);  
            }  
              
            // With a null path no data source is set, so this call throws; the catch then leaves
            // duration null.
            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//获取时长  
        } catch (Exception ex) {     
        } finally {  
            try { mmr.release(); } catch (IOException e) { }
        }  
        Logger.log("dev", "duration "+duration);
        // Integer division drops the remainder, so 999 ms gives "0".
        return duration == null ? null : String.valueOf(Integer.valueOf(duration)/1000);  
    }
    
    /**
     * Checks that a file exists, is non-empty and has a decodable image header. Only the bounds
     * are read, so no pixel memory is used.
     */
    public static boolean isValidImage(String pathName) {
		boolean ret = true;

		if (TextUtils.isEmpty(pathName)) {
			ret = false;
			Logger.log("XRF", "文件名为空...");
		} else {

			File checkFile = new File(pathName);

			if (checkFile.exists() && checkFile.length() > 0) {
				BitmapFactory.Options options = null;
				if (options == null) {
					options = new BitmapFactory.Options();
				}
				options.inJustDecodeBounds = true;
				// A failed bounds decode leaves outWidth/outHeight at -1, which the next check
				// treats as a broken image.
				BitmapFactory.decodeFile(pathName, options);
				if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
					Logger.log("XRF", "正常图片:" + pathName);
					ret = true;
				} else {
					ret = false;
					Logger.log("XRF", "损坏图片:" + pathName);
				}
			} else {
				ret = false;
				Logger.log("XRF", "文件名为不存在或大小为0...");
			}

		}

		return ret;

	}

	/**
	 * Replaces targetFile with a byte-for-byte copy of sourceFile, streaming through a 5 KB
	 * buffer. IOExceptions are passed to the caller.
	 */
	public static void copyFile(File sourceFile, File targetFile)
			throws IOException {
		// 新建文件输入流并对它进行缓冲
		if (targetFile.exists()) {
			// Deleting and recreating the target means a shorter source never leaves old bytes at
			// the end.
			targetFile.delete();
		}
		targetFile.createNewFile();
		Logger.log("XRF", "sourceFile:" + sourceFile);
		Logger.log("XRF", "targetFile:" + targetFile);
		Logger.log("XRF", "copyfile start...");
		FileInputStream input = new FileInputStream(sourceFile);
		BufferedInputStream inBuff = new BufferedInputStream(input);

		// 新建文件输出流并对它进行缓冲
		FileOutputStream output = new FileOutputStream(targetFile);
		BufferedOutputStream outBuff = new BufferedOutputStream(output);

		byte[] b = new byte[1024 * 5];
		int len;
		while ((len = inBuff.read(b)) != -1) {
			outBuff.write(b, 0, len);
		}
		// 刷新此缓冲的输出流
		outBuff.flush();
		// 关闭流
		inBuff.close();
		outBuff.close();
		output.close();
		input.close();
		Logger.log("XRF", "copyfile end...");
	}

	/**
	 * True for a readable directory, or for a readable regular file with at least one byte. False
	 * for an empty path.
	 */
	public static boolean isFileReadable(String pathName) {
		boolean ret = false;
		if (!TextUtils.isEmpty(pathName)) {
			File file = new File(pathName);

			if (file != null && file.exists() && file.canRead()) {
				if (file.isDirectory()) {
					ret = true;
				} else if (file.isFile() && file.length() > 0) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns the path of ldspx.png under RingApi.filesDir, copying it from assets on first use or
	 * when the existing copy is empty or unreadable. It returns null if that copy fails.
	 */
	public static String getLdspxImagePath() {
		String ret = RingApi.filesDir+"ldspx.png";
		if(!isFileReadable(ret)){
			try {
				copyLdspxAsset(ret);
			} catch (Exception e) {
				ret = null;
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Streams the ldspx.png asset into path through a 1 KB buffer, flushing after each chunk.
	 * Exceptions are passed to getLdspxImagePath, which turns them into a null path.
	 */
	private static void copyLdspxAsset(String path) throws Exception{
		      
		          InputStream mInputStream = MyApp.getAppContext().getAssets().open("ldspx.png");
		          grantFullPermission(path);
		          File mFile = new File(path);
		          mFile.createNewFile();
		          FileOutputStream mFileOutputStream = new FileOutputStream(mFile);
		  			byte buffer[] = new byte[1024];
		  			int nread = 0;
		  			while ((nread = mInputStream.read(buffer)) != -1) {
		  				mFileOutputStream.write(buffer, 0, nread);
		  				mFileOutputStream.flush();
		  			}
		  			
		  			mInputStream.close();
		  			mFileOutputStream.close();
		 
	}

	/*************************** system infomaion API ****************************/
	public static String getDeviceInfo(){
		// Builds a "Key: value, Key: value" string from android.os.Build fields. TAGS and USER
		// appear twice.
		String info = "";
		
		info = "Product: "+Build.PRODUCT;
		info = info + ", CPU_ABI: "+Build.CPU_ABI;
		info = info + ", CPU_ABI2: "+Build.CPU_ABI2;
		info = info + ", TAGS: "+Build.TAGS;
		info = info + ", VERSION_CODES.BASE: "+Build.VERSION_CODES.BASE;
		info = info + ", MODEL: "+Build.MODEL;
		info = info + ", SDK: "+Build.VERSION.SDK;
		info = info + ", VERSION.RELEASE: "+Build.VERSION.RELEASE;
		info = info + ", DEVICE: "+Build.DEVICE;
		info = info + ", DISPLAY: "+Build.DISPLAY;
		info = info + ", BRAND: "+Build.BRAND;
		info = info + ", BOARD: "+Build.BOARD;
		info = info + ", BOOTLOADER: "+Build.BOOTLOADER;
		info = info + ", RADIO: "+Build.RADIO;
		info = info + ", FINGERPRINT: "+Build.FINGERPRINT;
		info = info + ", SERIAL: "+Build.SERIAL;
		
		info = info + ", UNKNOWN: "+ android.os.Build.UNKNOWN;
		info = info + ", TYPE: "+ android.os.Build.TYPE;
		info = info + ", USER: "+ android.os.Build.USER;
		info = info + ", TAGS: "+ android.os.Build.TAGS;
		info = info + ", ID: "+ android.os.Build.ID;
		info = info + ", MANUFACTURER: "+ android.os.Build.MANUFACTURER;
		info = info + ", USER: "+ android.os.Build.USER;
		
		return info;
	}
	
	/**
	 * True when at least one activity accepts a BROWSABLE VIEW intent for an http URI. A null
	 * query result counts as zero.
	 */
	public static boolean isBrowserAvailable(Context context){
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		Uri uri = Uri.parse("http://");
		intent.setData(uri);
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		int size = list == null?0:list.size();
		return size > 0;
	}
	
	
	/**
	 * Collects device, channel and stored-user identifiers into a JSONObject under the fixed keys
	 * below. Values come from DeviceInfo, PrefsManager's "DEVICEID", NetworkUtil2 and the stored
	 * Person.
	 */
	public static JSONObject buildDeviceInfoJson(Context context) throws JSONException {
		JSONObject deviceInfo = new JSONObject();
		
		try {
			DeviceInfo.getCachedInstance();
			DeviceInfo mDeviceInfo = DeviceInfo.getInstance(context);
			
			deviceInfo.put("systemver", mDeviceInfo.getOsVersion());// 系统版本
			deviceInfo.put("appstorever", mDeviceInfo.getAppVersionName());// 商店版本
			deviceInfo.put("iccid", mDeviceInfo.getSimSerialNumber());// 运营商卡唯一标识
			deviceInfo.put("model", mDeviceInfo.getModel());// 手机机型
			deviceInfo.put("imsi", mDeviceInfo.getSubscriberId());// 运营商集成电路卡唯一标识
			deviceInfo.put("imei",mDeviceInfo.getDeviceId());// 手机唯一标识
			deviceInfo.put("scrw", mDeviceInfo.getScreenWidth());// 分辨率
			deviceInfo.put("scrh", mDeviceInfo.getScreenHeight());// 分辨率
			deviceInfo.put("scrdensity", mDeviceInfo.getScreenDensity());// 分辨率
			deviceInfo.put("scrdensitydpi", mDeviceInfo.getScreenDensityDpi());// 分辨率
			deviceInfo.put("mac", mDeviceInfo.getMacAddress());// MAC地址
			deviceInfo.put("deviceid", PrefsManager.getInstance(context).getString("DEVICEID"));// UDID
			deviceInfo.put("nettype", NetworkUtil2.getNetworkType());
			deviceInfo.put("channelid", mDeviceInfo.getMarketChannel());
			deviceInfo.put("marketid", mDeviceInfo.getMarketId());
			
			deviceInfo.put("pid", Person.getPersonData(context).getUserPid());
			deviceInfo.put("wxcode", Person.getPersonData(context).getWX_UnionId());
			deviceInfo.put("phone", Person.getPersonData(context).getUserPhone());
			
		} catch (JSONException e) {
			// Any put failure is rethrown as a new JSONException with a fixed message; the
			// original message is not carried over.
			throw new JSONException("json input error");
		}
		
		return deviceInfo;
	}
	
	/**
	 * Formats a seconds string as minutes:seconds. Seconds are zero-padded and minutes are padded
	 * only when zero: "125" gives "2:05", "45" gives "00:45" and "700" gives "11:40". Non-numeric
	 * input returns "00:00".
	 */
	public static String formatPlaybackTime(String time){
		String playTime = "00:00";
		try {
			int lastTime = Integer.parseInt(time);
			String playSecond = "";
			// sec <= 9 adds a leading zero, so 5 becomes "05".
			int sec = lastTime % 60;
			if (sec <= 9) {
				playSecond = "0"+sec;
			} else {
				playSecond = String.valueOf(sec);
			}
			
			String playMinute = "";
			// Minutes are not capped at 59, so 3725 seconds gives "62:05".
			int min = lastTime / 60;
			if (min == 0) {
				playMinute = "00";
			} else {
				playMinute = playMinute + min;
			}
			
			playTime = playMinute  + ":" + playSecond;
			
		} catch (Exception e) {}
		return playTime;
	}
	
	/**
	 * Turns a millisecond timestamp string into a Chinese relative age. Months are counted as 30
	 * days and years as 360 days. Example: a gap of 7200 s gives "2小时前" (2 hours ago).
	 */
	public static String formatRelativeTime(String time){
		String result = "刚刚";
		
		// parseLong throws on null or non-numeric input; nothing here catches it.
		long timeTimes = Long.parseLong(time)/1000;
		long currentTimes = System.currentTimeMillis()/1000;
		long times = currentTimes - timeTimes;
		
		// A timestamp in the future gives a negative gap, matches no branch and keeps the default
		// "刚刚" (just now).
		if (times<60 && times>=0) {
			result = "刚刚";
		} else if (times>=60 && times<3600) {
			result = times/60 + "分钟前";// minute
		} else if (times>=3600 && times<86400) {
			result = times/3600 + "小时前";// hour
		} else if (times>=86400 && times<2592000) {
			// 86,400 to 2,591,999 seconds count as days: 90,000 s gives 1 day.
			result = times/3600/24 + "天前";// day;
		} else if (times>=2592000 && times<31104000) {
			result = times/3600/24/30 + "个月前";
		} else if (times>=31104000) {
			result = times/3600/24/30/12 + "年前";
		}
		
		return result;
	}
	
	/**
	 * The int is formatted as epoch milliseconds in the default time zone, so only the minute and
	 * second within the hour appear. 65,000 ms gives "01:05", and 3,665,000 ms also gives "01:05".
	 */
	public static String formatMinuteSecond(int time){
		SimpleDateFormat formatter   = new SimpleDateFormat("mm:ss"); 
		return String.valueOf(formatter.format(time));
	}
	
	/**读取AndroidManifest.xml中的metaData的字符串*/
	public static String readMetaData(String strKey, boolean bInt){
		// Reads a manifest meta-data value of this app. With bInt set, a missing key yields "0"
		// from Bundle.getInt; otherwise a missing key yields null. Any exception, such as a
		// missing meta-data bundle, leaves "".
		String strValue = "";
		try {
			ApplicationInfo appInfo = MyApp.getInstance().getPackageManager().getApplicationInfo(
					MyApp.getInstance().getPackageName(), PackageManager.GET_META_DATA);
			// The caller has to know the stored type: getString on a value stored as an integer
			// does not return its digits.
			if(bInt) 
				strValue = appInfo.metaData.getInt(strKey) + ""; 
			else 
				strValue = appInfo.metaData.getString(strKey);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		Logger.debug("GBMETA", strKey + "_:" + strValue);
		return strValue;
	}

	/**
	 * Same as showToast: same thread hand-off and same single shared Toast.
	 */
	public static void showMessage(Context context, String msg) {
		showToast(context, msg);
	}

	public static boolean isImage(String path) {
		return isValidImage(path);
	}

	public static boolean useExternalBrowser(Context context) {
		return isBrowserAvailable(context);
	}

	public static void showProgressDialog(Context context, String message) {
		showWaitDialogWithMessage(context, message);
	}

	public static void dismissProgressDialog() {
		dismissWaitDialog();
	}

	/** 内部或外部存储至少剩余20M */
	public static boolean hasEnoughSpace() {
		// True if either side has 20 MB free. Unlike hasSpaceFor, the size of the file to be
		// stored is not taken into account.
		return hasInternalSpace() || (isExternalStorageMounted()
				&& StorageUtil.getExternalAvailableBytes() >= 20 * 1024 * 1024);
	}
}
