/*
 * Wraps the app's JSON-RPC calls to its backend services as static methods. Each one builds a
 * common parameter object, posts it, and turns the reply into model objects, booleans or maps.
 * Every request starts with buildBaseParams, which collects device and user fields plus an MD5
 * sign from buildSign; postRequest sends the object through HttpUtil, and requestCached adds a
 * preference-backed fallback keyed by a string the caller builds. Replies are wrapped in
 * JsonResponse and dispatched on a text retcode: UserException carries messages meant for the
 * user, and other failures become a generic Exception. checkVersion stores the device id, page
 * size and update details that later requests and checkUpdate read, so those values take effect
 * only after it has run.
 */
package com.evletix.originalring.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.MainActivity;
import com.evletix.originalring.activity.VersionUpdateDialogActivity;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.application.exception.UserException;
import com.evletix.originalring.model.MentionInfo;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.PersonData;
import com.evletix.originalring.view.umeng.UmengImManager;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.evletix.originalring.model.CommentItem;
import com.evletix.originalring.model.RoomItem;
import android.text.TextUtils;
import com.evletix.originalring.model.Gift;
import com.evletix.originalring.model.RingSummary;
import com.evletix.originalring.model.RechargeItem;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.SeekRingItem;
import java.util.Map;
import com.evletix.originalring.download.DownloadManager2;
import com.evletix.originalring.model.FrameItem;
import com.evletix.originalring.model.VersionItem;
import java.io.File;
import android.support.v4.util.ArrayMap;
import com.evletix.originalring.model.CloumnItem;
import com.evletix.originalring.model.ClassicRingList;
import com.evletix.originalring.model.LabelItem2;
import com.evletix.originalring.model.SortItem;
import com.evletix.originalring.model.AdItem;
import com.evletix.originalring.model.RingDetail;
import com.evletix.originalring.model.RingResponse;
import android.util.SparseArray;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import com.evletix.originalring.model.FileInfo;

/**
 * Nearly everything is static. The instance from getInstance is needed only by loadClassicList,
 * reportDownload, payForRing, recordStatEvent and the update-download methods, and those share the
 * dialogActivity field through it.
 */
public class RingApi {

	/**
	 * Evaluated once when the class loads, so every path below is fixed to the external storage
	 * directory as it was at that moment.
	 */
	public static final String externalStoragePath = Environment
			.getExternalStorageDirectory().getPath();
	/**
	 * Root of every folder the app writes. Each directory constant below is built by appending to
	 * it, and the trailing slash lets callers append file names directly.
	 */
	public static final String rootDir = externalStoragePath
			+ "/demo.originalring/";
	/**
	 * The image, file, system, user info and effects folders all end in a slash. mvFramesPath
	 * nests inside effectsDir.
	 */
	public static final String imagesPath = rootDir + "images/";
	public static final String filesDir = rootDir + "files/";
	public static final String systemPath = rootDir + "system/";
	/**
	 * Unlike its siblings this path has no trailing slash, which is why the record file constants
	 * below add their own "/" before the file name.
	 */
	public static final String recordPath = rootDir + "record";
	public static final String userInfoDir = rootDir + "userinfo/";
	public static final String effectsDir = rootDir + "effects/";
	public static final String mvFramesPath = effectsDir + "mvframes/";
	/**
	 * 开机图片路径
	 */
	public static final String startupImagePath = imagesPath + "/startup.png";
	public static final String publishAlbumPath = imagesPath
			+ "publish_album_url.png";
	// 录音文件
	public static final String recordAudioCombinePath = recordPath
			+ "/record_audio_combine.mp3";
	public static final String seperateVideoPath = filesDir
			+ "sperate_video.h264";
	/**
	 * Built from the app_name string resource during class initialisation. MyApp.getInstance()
	 * must already return an instance before anything touches RingApi, or loading the class fails.
	 */
	public static final String appAacPath = filesDir
			+ MyApp.getInstance().getResources().getString(R.string.app_name)
			+ ".aac";
	public static final String bgMusicCutPath = recordPath
			+ "/bg_music_cut.mp3";

	/**
	 * Sent as pagesize by every paged call and written into their cache keys. checkVersion can
	 * overwrite it from the server, and cached entries saved under the old size are then no longer
	 * found, because their keys hold the old number.
	 */
	public static int pageSize = 26;
	public static int firstPageIndex = 1;
	public static final String appUpdateDir = rootDir + "appupdate/";
	/**
	 * Shared stop flag for update downloads. downloadApk clears it when a run starts and again in
	 * its finally block, and the copy loop ends as soon as it reads true.
	 */
	public static boolean appUpdateChecking = false;
	public VersionUpdateDialogActivity versionUpdateDialog;
	/**
	 * The dialog that showProgress reports to. It is set through setDialogActivity; while it is
	 * null, progress updates are dropped.
	 */
	public VersionUpdateDialogActivity dialogActivity;
	public static final String videoPath = rootDir + "video";
	public static final String picPath = rootDir + "pictures/";
	public static final String videoDir = rootDir + "video";

	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static RingApi instance;
	Context appContext;

	/**
	 * The context argument is ignored. The single instance always wraps MyApp.getInstance(), so
	 * every caller gets the same object however it is called.
	 */
	public static synchronized RingApi getInstance(Context context) {
		if (instance == null) {
			// Runs under the class lock, so concurrent first calls still create only one instance.
			instance = new RingApi(MyApp.getInstance());
		}
		return instance;
	}

	public RingApi(Context context) {
		appContext = context;
	}

	/**
	 * Posts jsonRoot and mirrors the reply into preferences under sb.toString(), so a later failed
	 * or offline call with the same key gets the last good reply. Example: a first call stores its
	 * reply under "billboard&pagesize=26&pageindex=1"; a later offline call with that key shows
	 * the no-network toast and returns the stored text. Domain and method are not part of the key,
	 * so callers must put every distinguishing parameter into sb.
	 */
	public static String requestCached(Context context, String domain,
			String method, StringBuilder sb, JSONObject jsonRoot)
			throws Exception {
		String cacheKey = sb.toString();
		// Preferences are read only on the fallback paths and written only after a post returned a
		// body.
		PrefsManager prefs = PrefsManager.getInstance(context);
		String response = null;
		if (NetworkUtil2.isNetworkAvailable(MyApp.getInstance())) {
			// postRequest returns null both when its own network check fails and when HttpUtil
			// yields null, and either case falls back to the cached text.
			response = postRequest(context, domain, method, jsonRoot);
			if (response == null) {
				// 请求失败时使用缓存
				response = prefs.getString(cacheKey);
			} else {
				// Any non-null body is stored, including one whose retcode reports an error, so
				// such a reply can later be served from the cache.
				prefs.putString(cacheKey, response);
			}
		} else {
			RingUtils.showToast(MyApp.getAppContext(), context.getResources()
					.getString(R.string.no_net_tip));
			// The cached value is returned as stored; nothing here checks whether an entry exists
			// for this key.
			response = prefs.getString(cacheKey);
		}
		return response;
	}

	/**
	 * Only delegates to requestCached. Both names are called by the list methods and behave the
	 * same.
	 */
	public static String postCachedRequest(Context context, String domain,
			String method, StringBuilder sb, JSONObject jsonRoot)
			throws Exception {
		return requestCached(context, domain, method, sb, jsonRoot);
	}

	/**
	 * Returns null without logging when the device is offline; otherwise it returns whatever
	 * HttpUtil.postJsonRpc gives for this endpoint, method and params.
	 */
	public static String postRequest(Context context, String domain,
			String method, JSONObject jsonRoot) {

		if (!NetworkUtil2.isNetworkAvailable(MyApp.getInstance()))
			return null;

		// Only the endpoint is logged here; each caller logs its own params and reply.
		Logger.info("datamode", "url " + domain);
		return HttpUtil.postJsonRpc(domain, method, jsonRoot);
	}

	/**
	 * 构建请求的公共参数，包括设备信息和签名
	 */
	public static JSONObject buildBaseParams(Context context, String method)
			throws JSONException {
		// Fills the fields every endpoint expects. Callers then add their own keys with put, which
		// overwrites on a clash, as getDbUrl does with pid and sign.
		JSONObject jsonRoot = new JSONObject();
		try {
			DeviceInfo.getCachedInstance();
			DeviceInfo deviceInfo=DeviceInfo.getInstance(context);
			jsonRoot.put("systemver", deviceInfo.getOsVersion());
			jsonRoot.put("appstorever", deviceInfo.getAppVersionName());
			jsonRoot.put("versioncode", deviceInfo.getAppVersionCode());
			jsonRoot.put("iccid", deviceInfo.getSimSerialNumber());
			jsonRoot.put("model", deviceInfo.getModel());
			jsonRoot.put("imsi", deviceInfo.getSubscriberId());
			jsonRoot.put("imei", deviceInfo.getDeviceId());
			jsonRoot.put("scrw", deviceInfo.getScreenWidth());
			jsonRoot.put("scrh", deviceInfo.getScreenHeight());
			jsonRoot.put("scrdensity", deviceInfo.getScreenDensity());
			jsonRoot.put("scrdensitydpi", deviceInfo.getScreenDensityDpi());
			jsonRoot.put("mac", deviceInfo.getMacAddress());
			// Reads the id that checkVersion stores under DEVICEID, so requests sent before the
			// first version check carry whatever that preference held then.
			jsonRoot.put("deviceid", PrefsManager.getInstance(context)
					.getString("DEVICEID"));
			jsonRoot.put("nettype", NetworkUtil2.getNetworkType());
			jsonRoot.put("channelid", deviceInfo.getMarketChannel());
			// 传market id到后台
			jsonRoot.put("marketid", deviceInfo.getMarketId());
			// The pid comes from the stored Person, which login, weChatLogin, registerUser and
			// checkVersion update before later requests read it.
			jsonRoot.put("pid", Person.getPersonData(context).getUserPid());
			// The sign covers only the method name, device ids, channel and pid, not the request
			// body, so other keys can change without changing the sign.
			jsonRoot.put("sign", buildSign(context, method));
		} catch (JSONException e) {
			// The original message is replaced, so callers only see the generic text.
			throw new JSONException("json input error");
		}
		return jsonRoot;
	}

	/**
	 * Joins the parts in a fixed order and returns the MD5 hex of the result. Example: for method
	 * "userLogin", subscriber id S, device id D, channel C and pid P, the hashed text is
	 * "userLoginZM" + S + D + "RING" + C + P. The server must rebuild the same text for the sign
	 * to match.
	 */
	public static String buildSign(Context context, String method) {
		DeviceInfo deviceInfo=DeviceInfo.getCachedInstance();
		// Falls back to DeviceInfo.getInstance when nothing is cached yet.
		deviceInfo=deviceInfo==null?DeviceInfo.getInstance(context):deviceInfo;
		String sign_str = method + "ZM" + deviceInfo.getSubscriberId()
        	+ deviceInfo.getDeviceId() + "RING"
        	+ DeviceInfo.getCachedInstance().getMarketChannel()
					+ Person.getPersonData(context).getUserPid();

		Logger.debug("test", "sign " + sign_str);
		// The full unhashed text is logged before hashing.
		return md5(sign_str);
	}

	/**
	 * With unLogin false this is exactly buildSign. With unLogin true the pid is appended only
	 * when PrefsManager reports a logged-in user, so a logged-out device signs with an empty pid
	 * part.
	 */
	public static String getSign(Context context, String method, boolean unLogin) {
		String sign_str;
		if(!unLogin){
			sign_str=buildSign(context, method);
		}else{
			DeviceInfo deviceInfo=DeviceInfo.getCachedInstance();
			deviceInfo=deviceInfo==null?DeviceInfo.getInstance(context):deviceInfo;
			sign_str=method + "ZM" + deviceInfo.getSubscriberId() + deviceInfo.getDeviceId() + "RING" + DeviceInfo.getCachedInstance().getMarketChannel()+(PrefsManager.getInstance(context).isLoggedIn()?Person.getPersonData(context).getUserPid():"");
			Logger.debug("test","sign "+sign_str);
			sign_str = md5(sign_str);
		}
		return sign_str;
	}

	/**
	 * Returns a 32-character lowercase hex digest. It returns "" when the MD5 provider is missing,
	 * or when data is null, empty or "null" in any letter case, so hashing one of those values
	 * sends an empty string rather than a digest.
	 */
	public static String md5(String data) {
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e1) {
			e1.printStackTrace();
			return "";
		}
		String md5;
		if (data != null && !"".equals(data)
				&& !"NULL".equals(data.toUpperCase())) {
			// 每个字符只取低8位
			char[] chars = data.toCharArray();
			// Each char is cast to a byte, which keeps its low 8 bits. ASCII input therefore
			// hashes the same as its encoded bytes, while wider characters lose their high bits.
			byte[] bytes = new byte[chars.length];
			for (int i = 0; i < chars.length; i++) {
				bytes[i] = (byte) chars[i];
			}
			byte[] digesta = messageDigest.digest(bytes);
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < digesta.length; i++) {
				// Masks each byte to 0..255 and pads values below 16, so byte 0x0a becomes "0a"
				// and every byte yields exactly two hex characters.
				int value = digesta[i] & 0xff;
				if (value < 16) {
					hex.append("0");
				}
				hex.append(Integer.toHexString(value));
			}
			md5 = hex.toString();
		} else {
			md5 = "";
		}
		return md5;

	}

	/**
	 * Maps "null" in any letter case to "" and returns every other string unchanged. The argument
	 * must not be null, because toUpperCase is called on it.
	 */
	public static String nullToEmpty(String s) {
		if ("NULL".equals(s.toUpperCase())) {
			s = "";
		}
		return s;
	}

	/**
	 * 用户登录
	 */
	public static boolean login(Context context, String userPhone,
			String userPwd) throws Exception {
		// Builds params with the hashed password, posts them, then acts on retcode. "1" stores the
		// user, "-1" to "-5" throw UserException with fixed messages, and any other code falls
		// through to false.
		try {
			JSONObject jsonRoot = buildBaseParams(context, "userLogin");
			jsonRoot.put("phone", userPhone);
			// Only the MD5 hex of the password is sent, while the plain text is kept on the Person
			// further down.
			jsonRoot.put("password", md5(userPwd));
			String response = RingApi.postRequest(context, "http://ringserver.example:6001/ringUserOriginal/ringUser",
					"userLogin", jsonRoot);
			// 日志中不输出密码
			JSONObject logParams = new JSONObject(jsonRoot.toString());
			logParams.remove("password");
			Logger.info("datamode", "userLogin:---params"
					+ logParams);
			Logger.info("datamode", "userLogin:---dataStr"
					+ response);
			JsonResponse jr = new JsonResponse(response);
			// A reply that JsonResponse flags as an error returns false without throwing.
			if (jr.isError())
				return false;
			JSONObject jsonObject = jr.getJsonObject();
			// retcode must be present. Otherwise getString throws a JSONException, which the first
			// catch turns into the generic input message.
			String resultCode = jsonObject.getString("retcode");
			if ("1".equals(resultCode)) {
				// get returns the raw value, so only a JSON string "1" sets hasReward. The words
				// text is read only inside this isreward check.
				if (!jsonObject.isNull("isreward")) {
					if ("1".equals(jsonObject.get("isreward")))
						MainActivity.hasReward = true;
					if (!jsonObject.isNull("words"))
						MainActivity.logintext = jsonObject.getString("words");
				}
				// Runs before parsePerson, which starts from Person.getPersonData, so the reply
				// fields are written onto the cleared data.
				Person.clearUserData();
				// 登录用户对象
				Person perData = parsePerson(context, jsonObject);
				perData.setUserPhone(userPhone);
				perData.setUserPwd(userPwd);
				// Stores today's date as an eight-digit yyyyMMdd string.
				perData.setBeforeLoginDate(new SimpleDateFormat("yyyyMMdd")
						.format(new Date()).toString());
				// The login flags are set before the person is saved, and WeChat mode is switched
				// off for a phone login.
				PrefsManager.getInstance(context).setLoggedIn(true);
				PrefsManager.getInstance(context).setWxLogin(false);
				Log.e("UserTrace", "userLogin" + perData.toString());
				Person.saveToSDCard(perData);
				/**
				 * umeng登录
				 */
				UmengImManager.relogin();
				// True is returned only after the person is saved and the IM manager's relogin has
				// run.
				return true;
			} else if ("-1".equals(resultCode)) {
				// 校验失败
				throw new UserException("\u6821\u9a8c\u5931\u8d25!");

			} else if ("-2".equals(resultCode)) {
				throw new UserException("\u767b\u5f55\u5931\u8d25!");

			} else if ("-3".equals(resultCode)) {
				throw new UserException("\u7528\u6237\u540d\u5bc6\u7801\u4e0d\u5339\u914d");
			} else if ("-4".equals(resultCode)) {
				throw new UserException("\u7528\u6237\u4e0d\u5b58\u5728");
			} else if ("-5".equals(resultCode)) {
				throw new UserException("\u65e0\u6548\u7528\u6237");

			}

		} catch (JSONException e) {
			Logger.error("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
			e.printStackTrace();
			throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		} catch (UserException ue) {
			// Rethrown as a new UserException with the same message. Without this catch the
			// user-facing text would be replaced by the generic network message in the catch
			// below.
			throw new UserException(ue.getMessage());
		} catch (Exception e) {
			Logger.error("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
			e.printStackTrace();
			// Any other failure is logged and replaced by a generic Exception, so callers cannot
			// see the original cause.
			throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
		}
		// Reached only when retcode is none of the handled values.
		return false;
	}
	
	/**
	 * 微信登录
	 */
	public static boolean weChatLogin(Context context,Person newPerson)
			throws Exception {
		// Same retcode handling as login, but the reply is merged into the Person passed in, and
		// that object is what gets saved.
		try {
			JSONObject jsonRoot=buildBaseParams(context, "weChat");
			jsonRoot.put("unionid", newPerson.getWX_UnionId());
			jsonRoot.put("sex",newPerson.getUserSex());
			jsonRoot.put("nickname", newPerson.getUserName());
			jsonRoot.put("uimageurl", newPerson.getUserImageUrl());
			String response=RingApi.postRequest(context,"http://ringserver.example:6001/ringUserOriginal/ringUser", "weChat", jsonRoot);

			Logger.info("datamode", "weChat:---params" + jsonRoot);
			Logger.info("datamode", "weChat:---dataStr" + response);
			JsonResponse jr=new JsonResponse(response);
			if(jr.isError())return false;
			JSONObject jsonObject=jr.getJsonObject();
			String resultCode=jsonObject.getString("retcode");
			if("1".equals(resultCode)){
				if (!jsonObject.isNull("isreward")) {
					if ("1".equals(jsonObject.get("isreward")))
						MainActivity.hasReward = true;
				}
				// fillPerson writes onto newPerson, so the caller's object ends up holding the
				// server's pid and profile fields.
				Person  perData = fillPerson(context, jsonObject, newPerson);
				perData.setBeforeLoginDate(new SimpleDateFormat("yyyyMMdd")
        		.format(new Date()).toString());
				// The union id is stored in the password slot of this user.
				perData.setUserPwd(perData.getWX_UnionId());
				PrefsManager.getInstance(context).setLoggedIn(true);
				PrefsManager.getInstance(context).setWxLogin(true);
				Logger.info("UserTrace", "weChat" + perData.toString());
				Person.saveToSDCard(perData);
				// After the local save, the same person is also passed to HttpUtil.updateUser.
				HttpUtil.updateUser(perData);
				/**
				 * umeng登录
				 */
				UmengImManager.relogin();
				return true;
			}else if("-1".equals(resultCode)){
				//校验失败
				throw new UserException("\u6821\u9a8c\u5931\u8d25!");
				
			}else if("-2".equals(resultCode)){
				throw new UserException("\u767b\u5f55\u5931\u8d25!");
				
			}else if("-3".equals(resultCode)){
				throw new UserException("\u7528\u6237\u540d\u5bc6\u7801\u4e0d\u5339\u914d");
			}else if("-4".equals(resultCode)){
				throw new UserException("\u7528\u6237\u4e0d\u5b58\u5728");
			}else if("-5".equals(resultCode)){
				throw new UserException("\u65e0\u6548\u7528\u6237");
				
			}
			
		}catch(JSONException e){
			Logger.error("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
			e.printStackTrace();
			throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		}catch(UserException ue){
			throw new UserException(ue.getMessage());
		}
		catch (Exception e) {
			Logger.error("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
			e.printStackTrace();
			throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
		}
		return  false;
	}
	/**
	 * 刷新用户属性
	 */
	public static boolean refreshUserAttribute(Context context)throws Exception{
		// Refreshes counters on the stored person. Only retcode "1" saves and returns true, "-1"
		// throws, and other codes return false.
		try{
			JSONObject jsonRoot=buildBaseParams(context, "getUserAttribute");
			String response=RingApi.postRequest(context,"http://ringserver.example:6001/ringUserOriginal/ringUser", "getUserAttribute", jsonRoot);

			Logger.info("datamode", "getUserAttribute:---params" + jsonRoot);
			Logger.info("datamode", "getUserAttribute:---dataStr" + response);
			JsonResponse jr=new JsonResponse(response);
			if(jr.isError())return false;
			JSONObject jsonObject=jr.getJsonObject();
			String resultCode=jsonObject.getString("retcode");
			if("1".equals(resultCode)){
				// The stored person is changed in place and saved back once the counters are
				// applied.
				Person perData=Person.getPersonData(context);
				//刷新属性到perData中
				perData = applyPersonStats(perData,jsonObject);
				// The value from getUserPwd(true) is written back before saving, the same step
				// registerUser and updateUser take before saveToSDCard.
				perData.setUserPwd(perData.getUserPwd(true));
				Log.e("UserTrace", "getUserAttribute" + perData.toString());
				Person.saveToSDCard(perData);
				return true;
			}else if("-1".equals(resultCode)){
				//校验失败
				throw new UserException("\u6821\u9a8c\u5931\u8d25!");
				
			}
			
		}catch(JSONException e){
			Logger.error("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
			e.printStackTrace();
			throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		}catch(UserException ue){
			throw new UserException(ue.getMessage());
		}
		catch (Exception e) {
			Logger.error("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
			e.printStackTrace();
			throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
		}
		return  false;
	}
	/**
	 * 获取我被@的新状态
	 */
	public static HashMap<String, String> getMentionedStatus(Context context)throws Exception{
		// Returns a map of notice values under the keys atme, comt, gift and gzme, leaving out any
		// the reply lacks. It returns null when the reply has no ringlist or JsonResponse flags an
		// error.
		try{
			JSONObject jsonRoot=buildBaseParams(context, "checkMentioned");
			String response=RingApi.postRequest(context, "http://ringserver.example:6001/ringUserOriginal/ringUser", "checkMentioned", jsonRoot);
			Logger.info("datamode", "checkMentioned:---params" + jsonRoot);
			Logger.info("datamode", "checkMentioned:---dataStr" + response);
			JsonResponse jr=new JsonResponse(response);
			if(jr.isError())return null;
			JSONObject jsonObject=jr.getJsonObject();
			String resultCode=jsonObject.getString("retcode");
			if("1".equals(resultCode)){
				// 有更新
				if (hasKey(jsonObject, "ringlist")) {
					String mentionStr = jsonObject.getString("ringlist");
					// ringlist is read as text and parsed again, so it may arrive as a nested
					// object or as a JSON string.
					JsonResponse jp = new JsonResponse(mentionStr);
					JSONObject json = jp.getJsonObject();
					HashMap<String, String> map = new HashMap<String, String>();
					if(hasKey(json, "atme")){
						map.put("atme",json.getString("atme"));
					}
					if(hasKey(json, "comt")){
						map.put("comt",json.getString("comt"));
					}
					if(hasKey(json, "gift")){
						map.put("gift",json.getString("gift"));
					}
					if(hasKey(json, "gzme")){
						map.put("gzme",json.getString("gzme"));
					}
					return map;
				}
				return null;
			}
			else if("-1".equals(resultCode)){
				//校验失败
				throw new Exception("\u6821\u9a8c\u5931\u8d25!");
				
			}
			else if("-2".equals(resultCode)){
				//没有更新
				throw new Exception("\u6ca1\u6709\u66f4\u65b0!");
				
			}
			else if("-3".equals(resultCode)){
				//参数错误
				throw new Exception("\u53c2\u6570\u9519\u8bef!");
				
			}
			// The negative codes above throw plain Exceptions, and the generic catch below turns
			// each into the network message, so callers get the same exception for every
			// non-success code.
			return null;
			
		}catch(JSONException e){
			Logger.error("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
			e.printStackTrace();
			throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		}
		catch (Exception e) {
			Logger.error("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
			e.printStackTrace();
			throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
		}
	}
	
	/**
	 * 获取我的提醒信息
	 */
	public static List<MentionInfo> getMentionInfo(Context context, String pageindex, String type, String msgid) throws Exception{
		// msgid is sent under the key count, and the type argument is copied onto every parsed
		// item.
		try{
			JSONObject jsonRoot=buildBaseParams(context, "getMentionInfo");
			jsonRoot.put("type", type);
			jsonRoot.put("count", msgid);
			jsonRoot.put("pageindex", pageindex);
			jsonRoot.put("pagesize", pageSize+"");
			String response=RingApi.postRequest(context, "http://ringserver.example:6001/ringUserOriginal/ringUser", "getMentionInfo", jsonRoot);
			Logger.info("datamode", "getMentionInfo:---params" + jsonRoot);
			Logger.info("datamode", "getMentionInfo:---dataStr" + response);
			JsonResponse jr=new JsonResponse(response);
			if(jr.isError())return null;
			JSONObject jsonObject=jr.getJsonObject();
			String resultCode=jsonObject.getString("retcode");
			if("1".equals(resultCode)){
				// Null is returned when mentionList is missing or is not an array; an empty array
				// gives an empty list.
				if (hasKey(jsonObject, "mentionList")) {
					String dataStr = jsonObject.getString("mentionList");
					JsonResponse rp = new JsonResponse(dataStr);
					if (rp.isArray()) {
						JSONArray jsonArray = rp.getJsonArray();
						List<MentionInfo> retList = new ArrayList<MentionInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							MentionInfo item = parseMentionInfo(obj);
							item.setType(type);
							retList.add(item);
						}
						return retList;
					}
				}
			}
			else if("-1".equals(resultCode)){
				//校验失败
				throw new Exception("\u6821\u9a8c\u5931\u8d25!");
				
			}
			else if("-2".equals(resultCode)){
				//没有更新
				throw new Exception("\u6ca1\u6709\u66f4\u65b0!");
				
			}
			else if("-3".equals(resultCode)){
				//参数错误
				throw new Exception("\u53c2\u6570\u9519\u8bef!");
				
			}
		}catch(JSONException e){
			Logger.error("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
			e.printStackTrace();
			throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		}
		catch (Exception e) {
			Logger.error("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
			e.printStackTrace();
			throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
		}
		return null;
	}
	
	/**
	 * 获取用户信息
	 */
	public static PersonData getUserInfo(Context context, String otherpid) throws Exception{
		
		// The user object is read twice: parsePersonData takes the plain keys, then applyUserStats
		// overwrites counters from the underscore keys when they are present.
		PersonData perData=null;
		try{
			JSONObject jsonRoot=buildBaseParams(context, "getUserInfo");
			jsonRoot.put("otherpid", otherpid);
			String response=RingApi.postRequest(context, "http://ringserver.example:6001/ringUserOriginal/ringUser", "getUserInfo", jsonRoot);
			Logger.info("datamode", "getUserInfo:---params" + jsonRoot);
			Logger.info("datamode", "getUserInfo:---dataStr" + response);
			JsonResponse jr=new JsonResponse(response);
			if(jr.isError())return null;
			JSONObject jsonObject=jr.getJsonObject();
			// A reply without user throws UserException, which the matching catch passes through
			// with its message.
			if(jsonObject.isNull("user")){
				throw new UserException("\u6ca1\u6709\u8be5\u7528\u6237");
			}
			JSONObject userJson=jsonObject.getJSONObject("user");
			perData=parsePersonData(userJson);
			perData = applyUserStats(perData,userJson);

			// A top-level isattention replaces any value read from inside the user object.
			if(hasKey(jsonObject,"isattention")){
				perData.setIsFriend(jsonObject.getString("isattention"));
			}
			return perData;
			
		}catch(JSONException e){
			Logger.error("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
			e.printStackTrace();
			throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		}
		catch(UserException e){
			throw new UserException(e.getMessage());
		}
		catch (Exception e) {
			Logger.error("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
			e.printStackTrace();
			throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
		}
		
	}


	/**
	 * api获取user后，对user的属性进行刷新
	 */
	private static PersonData applyUserStats(PersonData perData,JSONObject jsonObject) throws JSONException {
		// Each field is set only when its key is present and not JSON null, so counters the reply
		// omits keep their earlier values.
		if(hasKey(jsonObject,"fans_count")){
			 perData.setUserFansCount(jsonObject.getString("fans_count"));
		}
		if(hasKey(jsonObject,"concern_count")){
			 perData.setUserAttentionCount(jsonObject.getString("concern_count"));
		}
		if(hasKey(jsonObject,"ring_count")){
			 perData.setUserRingCount(jsonObject.getString("ring_count"));
		}
		if(hasKey(jsonObject,"wealth_lv")){
			 perData.setUserWealthvalue(jsonObject.getString("wealth_lv"));
		}
		if(hasKey(jsonObject,"charm_lv")){
			 perData.setUserCharmvalue(jsonObject.getString("charm_lv"));
		}
		if(hasKey(jsonObject,"room_count")){
			 perData.setUserRoomcount(jsonObject.getString("room_count"));
		}
		if(hasKey(jsonObject,"flower_count")){
			 perData.setUserRosecount(jsonObject.getString("flower_count"));
		}
		return perData;
	}
	/**
	 * api获取user后，对user的属性进行刷新
	 */
	private static Person applyPersonStats(Person perData,JSONObject jsonObject) throws JSONException {
		// Same mapping as applyUserStats, applied to a Person and extended with dynamic_num and
		// diamond_num.
		if(hasKey(jsonObject,"fans_count")){
			 perData.setUserFansCount(jsonObject.getString("fans_count"));
		}
		if(hasKey(jsonObject,"concern_count")){
			 perData.setUserAttentionCount(jsonObject.getString("concern_count"));
		}
		if(hasKey(jsonObject,"ring_count")){
			 perData.setUserRingCount(jsonObject.getString("ring_count"));
		}
		if(hasKey(jsonObject,"wealth_lv")){
			 perData.setUserWealthvalue(jsonObject.getString("wealth_lv"));
		}
		if(hasKey(jsonObject,"charm_lv")){
			 perData.setUserCharmvalue(jsonObject.getString("charm_lv"));
		}
		if(hasKey(jsonObject,"room_count")){
			 perData.setUserRoomcount(jsonObject.getString("room_count"));
		}
		if(hasKey(jsonObject,"flower_count")){
			 perData.setUserRosecount(jsonObject.getString("flower_count"));
		}
		if(hasKey(jsonObject,"dynamic_num")){
			 perData.setUserDynamicCount(jsonObject.getString("dynamic_num"));
		}
		if(hasKey(jsonObject,"diamond_num")){
			 perData.setUserDiamondCount(jsonObject.getString("diamond_num"));
		}
		return perData;
	}



	/**
	 * 解析 PersonData
	 */
	private static PersonData parsePersonData(JSONObject object) throws JSONException {
		// Always returns a new object, and missing keys leave its defaults. The counter keys here
		// have no underscores, unlike the ones applyUserStats reads.
		PersonData p_person = new PersonData();
		if (hasKey(object, "pid")) {
			p_person.setUserPid(object.getString("pid"));
		}
		if (hasKey(object, "uname")) {
			p_person.setUserName(object.getString("uname"));
		}
		if (hasKey(object, "usex")) {
			p_person.setUserSex(object.getString("usex"));
		}
		if (hasKey(object, "signature")) {
			p_person.setUserSignature(object.getString("signature"));
		}
		if (hasKey(object, "imageurl")) {
			p_person.setUserImageUrl(object.getString("imageurl"));
		}
		if (hasKey(object, "phone")) {
			p_person.setUserPhone(object.getString("phone"));
		}
		if (hasKey(object, "area")) {
			p_person.setUserAddress(object.getString("area"));
		}
		if (hasKey(object, "ismaster")) {
			p_person.setUserIsmaster(object.getString("ismaster"));
		}
		if (hasKey(object, "fanscount")) {
			p_person.setUserFansCount(object.getString("fanscount"));
		}
		if (hasKey(object, "attentioncount")) {
			p_person.setUserAttentionCount(object.getString("attentioncount"));
		}
		if (hasKey(object, "ringcount")) {
			p_person.setUserRingCount(object.getString("ringcount"));
		}
		if (hasKey(object, "wealthval")) {
			p_person.setUserWealthvalue(object.getString("wealthval"));
		}
		if (hasKey(object, "charmval")) {
			p_person.setUserCharmvalue(object.getString("charmval"));
		}
		if (hasKey(object, "roomcount")) {
			p_person.setUserRoomcount(object.getString("roomcount"));
		}
		if (hasKey(object, "rosecount")) {
			p_person.setUserRosecount(object.getString("rosecount"));
		}
		if (hasKey(object, "isattention")) {
			p_person.setIsFriend(object.getString("isattention"));
		}
		return p_person;
	}

	private static MentionInfo parseMentionInfo(JSONObject o) throws JSONException {
		// Copies the four ring fields, then parses the same object again as a comment. The comment
		// is null when any of its fields fails to read.
		MentionInfo data = new MentionInfo();
		if(hasKey(o, "rid")) {
			data.setRid(o.getString("rid"));
		}
		if(hasKey(o, "ruid")) {
			data.setRuid(o.getString("ruid"));
		}
		if(hasKey(o, "rtype")) {
			data.setRtype(o.getString("rtype"));
		}
		if(hasKey(o, "rcontent")) {
			data.setRcontent(o.getString("rcontent"));
		}
		CommentItem comment = parseCommentItem(o);
		data.setComment(comment);
		return data;
	}

	private static Person parsePerson(Context context, JSONObject o) throws JSONException {
		// Writes onto the stored person rather than a new object, so fields the reply omits keep
		// their stored values.
		Person p_person = Person.getPersonData(context);
		if (hasKey(o, "pid")) {
			p_person.setUserPid(o.getString("pid"));
		}
		if (hasKey(o, "uname")) {
			p_person.setUserName(o.getString("uname"));
		}
		if (hasKey(o, "usex")) {
			p_person.setUserSex(o.getString("usex"));
		}
		if (hasKey(o, "signature")) {
			p_person.setUserSignature(o.getString("signature"));
		}
		if (hasKey(o, "imageurl")) {
			p_person.setUserImageUrl(o.getString("imageurl"));
		}
		if (hasKey(o, "phone")) {
			p_person.setUserPhone(o.getString("phone"));
		}
		if (hasKey(o, "area")) {
			p_person.setUserAddress(o.getString("area"));
		}
		if (hasKey(o, "ismaster")) {
			p_person.setUserIsmaster(o.getString("ismaster"));
		}
		if (hasKey(o, "fanscount")) {
			p_person.setUserFansCount(o.getString("fanscount"));
		}
		if (hasKey(o, "attentioncount")) {
			p_person.setUserAttentionCount(o.getString("attentioncount"));
		}
		if (hasKey(o, "ringcount")) {
			p_person.setUserRingCount(o.getString("ringcount"));
		}
		if (hasKey(o, "wealthval")) {
			p_person.setUserWealthvalue(o.getString("wealthval"));
		}
		if (hasKey(o, "charmval")) {
			p_person.setUserCharmvalue(o.getString("charmval"));
		}
		if (hasKey(o, "roomcount")) {
			p_person.setUserRoomcount(o.getString("roomcount"));
		}
		if (hasKey(o, "rosecount")) {
			p_person.setUserRosecount(o.getString("rosecount"));
		}
		if (hasKey(o, "isattention")) {
			p_person.setIsFriend(o.getString("isattention"));
		}
		return p_person;
	}


	private static Person fillPerson(Context context, JSONObject o, Person p_person) throws JSONException {
		// Same field mapping as parsePerson, applied to the person the caller passed in; the
		// context is not used.
		if (hasKey(o, "pid")) {
			p_person.setUserPid(o.getString("pid"));
		}
		if (hasKey(o, "uname")) {
			p_person.setUserName(o.getString("uname"));
		}
		if (hasKey(o, "usex")) {
			p_person.setUserSex(o.getString("usex"));
		}
		if (hasKey(o, "signature")) {
			p_person.setUserSignature(o.getString("signature"));
		}
		if (hasKey(o, "imageurl")) {
			p_person.setUserImageUrl(o.getString("imageurl"));
		}
		if (hasKey(o, "phone")) {
			p_person.setUserPhone(o.getString("phone"));
		}
		if (hasKey(o, "area")) {
			p_person.setUserAddress(o.getString("area"));
		}
		if (hasKey(o, "ismaster")) {
			p_person.setUserIsmaster(o.getString("ismaster"));
		}
		if (hasKey(o, "fanscount")) {
			p_person.setUserFansCount(o.getString("fanscount"));
		}
		if (hasKey(o, "attentioncount")) {
			p_person.setUserAttentionCount(o.getString("attentioncount"));
		}
		if (hasKey(o, "ringcount")) {
			p_person.setUserRingCount(o.getString("ringcount"));
		}
		if (hasKey(o, "wealthval")) {
			p_person.setUserWealthvalue(o.getString("wealthval"));
		}
		if (hasKey(o, "charmval")) {
			p_person.setUserCharmvalue(o.getString("charmval"));
		}
		if (hasKey(o, "roomcount")) {
			p_person.setUserRoomcount(o.getString("roomcount"));
		}
		if (hasKey(o, "rosecount")) {
			p_person.setUserRosecount(o.getString("rosecount"));
		}
		if (hasKey(o, "isattention")) {
			p_person.setIsFriend(o.getString("isattention"));
		}
		return p_person;
	}

	/**
	 * 注册用户
	 */
	public static boolean registerUser(Context app, String phone, String pwd) throws Exception {
		// Starts as true, so a retcode "1" without pid still reports success even though nothing
		// is saved.
		boolean registerStatus = true;
		try {
			JSONObject p = buildBaseParams(app, "userRegister");
			p.put("phone", phone); // 手机号
			p.put("password", md5(pwd));
			p.put("citycode", Person.getPersonData(app).getUserAddress());
			String data_url = "http://server.example:6001/ringUserService/ringUser";
			String datamethod = "userRegister";
			// Posts to the ringUserService path rather than the ringUserOriginal path that login
			// uses.
			String dataStr = postRequest(app, data_url, datamethod, p);
			// 日志中不输出密码
			JSONObject loggedParams = new JSONObject(p.toString());
			// The log copy masks the password with *** instead of removing the key.
			loggedParams.put("password", "***");
			Logger.log("datamode", "userRegister:---params" + loggedParams);
			Logger.log("datamode", "userRegister:---dataStr" + dataStr);
			JsonResponse jsonResponse = new JsonResponse(dataStr);

			if (jsonResponse.hasError()) {
				return false;
			} else {
				JSONObject dataJSONObject = jsonResponse.getData();
				// A missing or empty retcode returns false before any code is compared.
				if (dataJSONObject.isNull("retcode")
						|| "".equals(dataJSONObject.getString("retcode"))) {
					return false;
				}
				String retcode = dataJSONObject.getString("retcode");

				if ("1".equals(retcode)) {// 注册成功
					if (!dataJSONObject.isNull("pid")) {
						// The reward flag is checked only when the reply also carries a pid.
						if(!dataJSONObject.isNull("isreward") && "1".equals(dataJSONObject.get("isreward"))){
							MainActivity.hasReward = true;
						}
						// Only the pid is taken from the reply; every other stored person field
						// stays as it was.
						Person person = Person.getPersonData(app);
						person.setUserPid(dataJSONObject.getString("pid"));// 用户ID
						person.setUserPwd(person.getUserPwd(true));
						Log.e("XRF", "userRegister"+person.toString());
						Person.saveToSDCard(person);
					}
				} else if ("-2".equals(retcode)) {
					return false;
				} else if ("-3".equals(retcode)) {
					throw new UserException("手机号码已经注册，快去登录吧!");
				} else {
					throw new UserException("非法请求,注册失败!");
				}
			}

		} catch (JSONException e) {
			Logger.logError("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		}catch (UserException e) {
				throw new UserException(e.getMessage());
		} catch (Exception e) {
			Logger.logError("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}
		return registerStatus;
	}

	/**
	 * 检测手机号码是否存在
	 */
	public static boolean checkPhoneRegistered(Context app, String phone) throws Exception {
		// Returns true only for retcode "1". "-2" and "-3" return false without a message, and any
		// other code throws UserException.
		boolean checkRegStatus = false;
		try {
			JSONObject p = buildBaseParams(app, "checkPhoneRegister");
			p.put("phone", phone); // 手机号码

			String data_url = "http://server.example:6001/ringUserService/ringUser";
			String datamethod = "checkPhoneRegister";

			String dataStr = postRequest(app, data_url, datamethod, p);
			Logger.log("datamode","checkPhontRegister:---params" + p);
			Logger.log("datamode","checkPhontRegister:---dataStr" + dataStr);
			JsonResponse jsonResponse = new JsonResponse(dataStr);

			if (jsonResponse.hasError()) {
				return false;
			} else {
				JSONObject dataJSONObject = jsonResponse.getData();
				if (dataJSONObject.isNull("retcode")
						|| "".equals(dataJSONObject.getString("retcode"))) {
					return false;
				}
				String retcode = dataJSONObject.getString("retcode");

				if ("1".equals(retcode)) {// 手机号码已经注册
					checkRegStatus = true;
				} else if ("-2".equals(retcode)) {
				} else if ("-3".equals(retcode)) {
				} else {
					throw new UserException("号码未注册!");
				}
			}

		} catch (JSONException e) {
			Logger.logError("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		}catch (UserException e) {
			throw new UserException(e.getMessage());
		} catch (Exception e) {
			Logger.logError("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}
		return checkRegStatus;
	}

	/**
	 * 创建一个房间
	 */
	public static boolean createRoom(Context app, RoomItem room)
			throws Exception {
		boolean createRoomStatus = false;
		// A null room returns false without sending a request.
		if (room != null) {
			try {
				JSONObject p = buildBaseParams(app, "createRoom");
				p.put("roomcode", room.getRoomCode());
				p.put("title", room.getTitle()); // 房间主题
				p.put("memo", room.getMemo());
				p.put("iconurl", room.getIconUrl()); // 背景图icon
				p.put("videourl", room.getVideoUrl()); // 背景视频
				p.put("type", room.getType());

				String data_url = "http://server.example:6000/ringUnionService/ringUnion";
				String dataStr = postRequest(app, data_url, "createRoom", p);
				Logger.log("datamode", "createRoom:---params" + p);
				Logger.log("datamode", "createRoom:---dataStr" + dataStr);

				JsonResponse jsonResponse = new JsonResponse(dataStr);

				if (jsonResponse.hasError()) {
					return false;
				} else {
					JSONObject dataJSONObject = jsonResponse.getData();
					if (dataJSONObject.isNull("retcode")
							|| "".equals(dataJSONObject.getString("retcode"))) {
						return false;
					}
					String retcode = dataJSONObject.getString("retcode");

					if ("1".equals(retcode)) {// 房间创建成功
						createRoomStatus = true;
					} else if ("-1".equals(retcode)) {
						// Codes -1 and -4 throw plain Exceptions, which the generic catch replaces
						// with the network message. Codes -2, -3 and -5 throw UserException, which
						// reaches the caller with its own text. Unlisted codes return false.
						throw new Exception("验证失败!");
					} else if ("-2".equals(retcode)) {
						throw new UserException("更新失败!");
					} else if ("-3".equals(retcode)) {
						throw new UserException("创建达到最大值!");
					} else if ("-4".equals(retcode)) {
						throw new Exception("失败");
					} else if ("-5".equals(retcode)) {
						throw new UserException("信息不完整!");
					}
				}

			} catch (JSONException e) {
				Logger.logError("JSON输入参数有误");
				e.printStackTrace();
				throw new Exception("JSON输入参数有误");
			}catch (UserException e) {
				throw new UserException(e.getMessage());
			} catch (Exception e) {
				Logger.logError("网络数据有误");
				e.printStackTrace();
				throw new Exception("网络数据有误");
			}
		}
		return createRoomStatus;
	}

	/**
	 * 判断用户是否可以建立房间
	 */
	public static boolean canCreateRoom(Context app) throws Exception {
		// Every refusal is reported through a toast rather than an exception, so the caller only
		// gets true or false.
		boolean canCreateRoomStatus = false;
		try {
			JSONObject p = buildBaseParams(app, "canCreateRoom");

			String data_url = "http://server.example:6000/ringUnionService/ringUnion";

			String dataStr = postRequest(app, data_url, "canCreateRoom", p);
			Logger.log("datamode", "canCreateRoom:---params" + p);
			Logger.log("datamode", "canCreateRoom:---dataStr" + dataStr);

			JsonResponse jsonResponse = new JsonResponse(dataStr);

			if (jsonResponse.hasError()) {
				return false;
			} else {
				JSONObject dataJSONObject = jsonResponse.getData();
				if (dataJSONObject.isNull("retcode")
						|| "".equals(dataJSONObject.getString("retcode"))) {
					return false;
				}
				String retcode = dataJSONObject.getString("retcode");

				if ("1".equals(retcode)) {// 判断成功,可以建立房间
					canCreateRoomStatus = true;
				} else if ("-1".equals(retcode)) {
					RingUtils.showToast(app, "验证失败!");
				} else if ("-2".equals(retcode)) {
					RingUtils.showToast(app,
							"等级达到4颗星星的时候，就能解锁创建房间的功能了哦!");
				} else if ("-3".equals(retcode)) {
					RingUtils.showToast(app,"创建房间达到上限!");
				}else {
					RingUtils.showToast(app, "无法创建!");
				}
			}

		} catch (JSONException e) {
			Logger.logError("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.logError("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}
		return canCreateRoomStatus;
	}


	/**
	 * 删除指定rid的铃声
	 */
	public static boolean deleteRing(Context app, String rid, String rtype) throws Exception {
		// -1 throws a plain Exception that ends up as the generic network message, while -2 throws
		// a UserException with its own text. Other codes return false.
		boolean deleteRingStatus = false;
		try {
			JSONObject p = buildBaseParams(app, "userDelRing");
			p.put("rid", rid);
			p.put("rtype", rtype);
			String data_url = "http://server.example:6001/ringUserService/ringUser";
			String dataStr = postRequest(app, data_url, "userDelRing", p);
			Logger.log("datamode", "userDelRing:---params" + p);
			Logger.log("datamode", "userDelRing:---dataStr" + dataStr);

			JsonResponse jsonResponse = new JsonResponse(dataStr);

			if (jsonResponse.hasError()) {
				return false;
			} else {
				JSONObject dataJSONObject = jsonResponse.getData();
				if (dataJSONObject.isNull("retcode")
						|| "".equals(dataJSONObject.getString("retcode"))) {
					return false;
				}
				String retcode = dataJSONObject.getString("retcode");

				if ("1".equals(retcode)) {//删除成功
					deleteRingStatus = true;
				} else if ("-1".equals(retcode)) {
					throw new Exception("验证失败!");
				} else if ("-2".equals(retcode)) {
					throw new UserException("删除失败!");
				}
			}

		} catch (JSONException e) {
			Logger.logError("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		}catch (UserException e) {
				throw new UserException(e.getMessage());
		} catch (Exception e) {
			Logger.logError("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}
		return deleteRingStatus;
	}


	/**
	 * 删除建立的房间
	 * @param roomid 房间id
	 */
	public static boolean deleteRoom(Context app, String roomid) throws Exception {
		// -1 and -4 surface as the generic network message, -2 and -3 reach the caller as
		// UserException, and other codes return false.
		boolean deleteRoomStatus = false;
		try {
			JSONObject p = buildBaseParams(app, "delRoom");
			p.put("roomid", roomid);
			String data_url = "http://server.example:6000/ringUnionService/ringUnion";
			String dataStr = postRequest(app, data_url, "delRoom", p);
			Logger.log("datamode", "delRoom:---params" + p);
			Logger.log("datamode", "delRoom:---dataStr" + dataStr);

			JsonResponse jsonResponse = new JsonResponse(dataStr);

			if (jsonResponse.hasError()) {
				return false;
			} else {
				JSONObject dataJSONObject = jsonResponse.getData();
				if (dataJSONObject.isNull("retcode")
						|| "".equals(dataJSONObject.getString("retcode"))) {
					return false;
				}
				String retcode = dataJSONObject.getString("retcode");

				if ("1".equals(retcode)) {//删除成功
					deleteRoomStatus = true;
				} else if ("-1".equals(retcode)) {// MD5验证错误
					throw new Exception("MD5校验失败");
				} else if ("-2".equals(retcode)) {
					throw new UserException("这个是一个推荐房间,暂时不能删除!请联系客服!");
				} else if ("-3".equals(retcode)) {
					throw new UserException("房间不存在!");
				} else if ("-4".equals(retcode)) {
					throw new Exception("失败");
				}
			}

		} catch (JSONException e) {
			Logger.logError("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		}catch (UserException e) {
				throw new UserException(e.getMessage());
		} catch (Exception e) {
			Logger.logError("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}
		return deleteRoomStatus;
	}


    /**
     * 获取粉丝或关注列表
     */
    public static List<PersonData> fetchFansOrFollowList(Context context,
                                                         String otherpid, String type, String pageindex) throws Exception {
        // Returns null when the reply is empty or lacks retcode or list, or when list is not an
        // array. Otherwise it returns a list, which may be empty.
        try {
            List<PersonData> list = null;
            JSONObject params = buildBaseParams(context, "getFansOrGZList");
            params.put("pageindex", pageindex);
            // pagesize is the current static pageSize as text.
            params.put("pagesize", String.valueOf(pageSize));
            params.put("otherpid", otherpid);
            params.put("type", type);
            String dataStr = postRequest(
                    context,
                    "http://api.ringservice.example:6001/ringUserOriginal/ringUser",
                    "getFansOrGZList", params);
            Logger.log("datamode", "getFansOrGZList:---params" + params);
            Logger.log("datamode", "getFansOrGZList:---dataStr" + dataStr);
            JsonResponse json = new JsonResponse(dataStr);
            if (!json.isEmpty()) {
                JSONObject myjson = json.getJsonObject();
                if (!myjson.isNull("retcode")) {
                    String retcode = myjson.getString("retcode");
                    if ("1".equals(retcode)) {
                        if (!myjson.isNull("list")) {
                            // list is read as text and parsed again, so it may arrive nested or as
                            // a string.
                            json = new JsonResponse(myjson.getString("list"));
                            if (json.isArray()) {
                                JSONArray jsonArray = json.getJsonArray();
                                list = new ArrayList<PersonData>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    PersonData temp = parsePersonData(obj);
                                    temp = applyUserStats(temp, obj);
                                    // type "1" lists the people the user follows
                                    if ("1".equals(type)) {
                                        temp.setIsFriend("1");
                                    } else {
                                        // For other types the friend flag comes only from
                                        // isattention and stays unset when that key is absent.
                                        if (hasKey(obj, "isattention")) {
                                            temp.setIsFriend(obj.getString("isattention"));
                                        }
                                    }
                                    list.add(temp);
                                }
                            }
                        }
                    } else if ("-1".equals(retcode)) {
                        throw new UserException("校验失败!");
                    } else if ("-2".equals(retcode)) {
                        // -2 becomes an end-of-list message. pageindex "0" gets the nothing-at-all
                        // text and later pages the no-more text, chosen separately for follows
                        // (type "1") and for fans.
                        String str = null;
                        if (type.equals("1")) {
                            if ("0".equals(pageindex)) {
                                str = "没有关注的人!";
                            } else {
                                str = "没有更多的关注的人!";
                            }
                        } else {
                            if ("0".equals(pageindex)) {
                                str = "还没有粉丝!";
                            } else {
                                str = "没有更多的粉丝!";
                            }
                        }
                        throw new UserException(str);
                    }
                }
            }
            return list;
        } catch (JSONException e) {
            Logger.error("JSON输入参数有误");
            e.printStackTrace();
            throw new Exception("JSON输入参数有误");
        } catch (UserException e) {
            throw new UserException(e.getMessage());
        } catch (Exception e) {
            Logger.error("网络数据有误");
            e.printStackTrace();
            throw new Exception("网络数据有误");
        }
    }

    /**
     * 获取推荐列表
     */
    public static List<PersonData> fetchRecommendLovers(Context context,
                                                        String listid) throws Exception {
        // No retcode is checked: any reply with a loverlist array is parsed. The result is null
        // when loverlist is missing or is not an array.
        try {
            List<PersonData> list = null;
            JSONObject params = buildBaseParams(context,
                    "getRecommendLoverList");
            params.put("listid", listid);
            String dataStr = postRequest(context,
                    "http://api.ringservice.example:6000/ringUnionOriginal/ringUnion",
                    "getRecommendLoverList", params);
            Logger.log("datamode", "getRecommendLoverList:---params" + params);
            Logger.log("datamode", "getRecommendLoverList:---dataStr" + dataStr);
            JsonResponse json = new JsonResponse(dataStr);
            if (!json.isEmpty()) {
                JSONObject myjson = json.getJsonObject();
                if (!myjson.isNull("loverlist")) {
                    json = new JsonResponse(myjson.getString("loverlist"));
                    if (json.isArray()) {
                        JSONArray jsonArray = json.getJsonArray();
                        list = new ArrayList<PersonData>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PersonData temp = parsePersonData(jsonArray
                                    .getJSONObject(i));
                            // Each entry is read twice from the same object, plain keys first and
                            // then underscore counters.
                            temp = applyUserStats(temp, jsonArray.getJSONObject(i));
                            list.add(temp);
                        }
                    }
                }
            }
            return list;
        } catch (JSONException e) {
            Logger.error("JSON输入参数有误");
            e.printStackTrace();
            throw new Exception("JSON输入参数有误");
        } catch (Exception e) {
            Logger.error("网络数据有误");
            e.printStackTrace();
            throw new Exception("网络数据有误");
        }
    }

    /**
     * 获取房间列表
     */
    public static List<RingSummary> fetchRoomList(Context context)
            throws Exception {
        // Builds one RingSummary per sort group, each with its rooms parsed by parseRoomItem. The
        // list is created as soon as sortList is present, so a sortList that is not an array gives
        // an empty list rather than null.
        try {
            List<RingSummary> list = null;
            JSONObject params = buildBaseParams(context, "getRoomList");
            String dataStr = postRequest(context,
                    "http://api.ringservice.example:6000/ringUnionOriginal/ringUnion",
                    "getRoomList", params);
            Logger.log("datamode", "getRoomList:---params" + params);
            Logger.log("datamode", "getRoomList:---dataStr" + dataStr);
            JsonResponse json = new JsonResponse(dataStr);
            if (!json.isEmpty()) {
                JSONObject myjson = json.getJsonObject();
                if (!myjson.isNull("sortList")) {
                    list = new ArrayList<RingSummary>();
                    json = new JsonResponse(myjson.getString("sortList"));
                    if (json.isArray()) {
                        JSONArray jsonArray = json.getJsonArray();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RingSummary temp = new RingSummary();
                            JSONObject ring = jsonArray.getJSONObject(i);
                            // Empty sortID or sortName values are skipped, leaving the summary's
                            // defaults.
                            if (!ring.isNull("sortID")
                                    && !"".equals(ring.getString("sortID"))) {
                                String sortId = ring.getString("sortID");
                                temp.setSortId(sortId);
                            }
                            if (!ring.isNull("sortName")
                                    && !"".equals(ring.getString("sortName"))) {
                                String sortName = ring.getString("sortName");
                                temp.setSortName(sortName);
                            }
                            if (!ring.isNull("roomList")) {
                                JSONArray jroomList = ring
                                        .getJSONArray("roomList");
                                List<RoomItem> roomList = new ArrayList<RoomItem>();
                                for (int j = 0; j < jroomList.length(); j++) {
                                    JSONObject jobj = jroomList.getJSONObject(j);
                                    RoomItem room = parseRoomItem(jobj);
                                    // Each room is tagged with its group's sort name, which is the
                                    // summary's default when the group had none.
                                    room.setSortName(temp.getSortName());
                                    roomList.add(room);
                                }
                                temp.setRoomList(roomList);
                            }
                            list.add(temp);
                        }
                    }
                }
            }
            return list;
        } catch (JSONException e) {
            Logger.error("JSON输入参数有误");
            e.printStackTrace();
            throw new Exception("JSON输入参数有误");
        } catch (Exception e) {
            Logger.error("网络数据有误");
            e.printStackTrace();
            throw new Exception("网络数据有误");
        }
    }

    /**
     * 获取房间信息，有房间id时按id查询，否则按房间号查询
     */
    public static RoomItem fetchRoomInfo(Context context, String roomid,
                                         String roomcode) throws Exception {
        try {
            RoomItem item = null;
            JSONObject params = buildBaseParams(context, "getRoomInfo");
            // A non-empty roomid wins; only otherwise is roomcode sent, so exactly one of the two
            // keys goes out.
            if (!TextUtils.isEmpty(roomid)) {
                params.put("roomid", roomid);

            } else {
                params.put("roomcode", roomcode);
            }

            String dataStr = postRequest(context,
                    "http://api.ringservice.example:6000/ringUnionOriginal/ringUnion",
                    "getRoomInfo", params);
            Logger.log("datamode", "getRoomInfo:---params" + params);
            Logger.log("datamode", "getRoomInfo:---dataStr" + dataStr);
            JsonResponse json = new JsonResponse(dataStr);
            if (!json.isEmpty()) {
                JSONObject myjson = json.getJsonObject();
                if (!myjson.isNull("retcode")) {
                    // -1 and -2 throw UserException, which reaches the caller. A missing or
                    // unlisted retcode leaves the result null.
                    String retcode = myjson.getString("retcode");
                    if ("-1".equals(retcode)) {
                        throw new UserException("MD5校验失败!");
                    } else if ("-2".equals(retcode)) {
                        throw new UserException("获取失败!");
                    } else if ("1".equals(retcode)) {
                        // The room fields are read from the top level of the reply, not from a
                        // nested object.
                        item = parseRoomItem(myjson);
                    }
                }
            }
            return item;
        } catch (JSONException e) {
            Logger.error("JSON输入参数有误");
            e.printStackTrace();
            throw new Exception("JSON输入参数有误");
        } catch (UserException e) {
            throw new UserException(e.getMessage());
        } catch (Exception e) {
            Logger.error("网络数据有误");
            e.printStackTrace();
            throw new Exception("网络数据有误");
        }

    }

    /**
     * 解析房间信息
     */
    private static RoomItem parseRoomItem(JSONObject json) throws JSONException {
        // Only present, non-null keys are copied. The title is read from the key roomtitile as
        // spelled here, and upid, uname and uimageurl fill the uploader fields.
        RoomItem item = new RoomItem();

        if (hasKey(json, "roomid")) {
            String roomid = json.getString("roomid");
            item.setRoomId(roomid);
        }

        if (hasKey(json, "roomcode")) {
            String roomcode = json.getString("roomcode");
            item.setRoomCode(roomcode);
        }

        if (hasKey(json, "roommemo")) {
            String memo = json.getString("roommemo");
            item.setRoomMemo(memo);
        }

        if (hasKey(json, "roomtitile")) {
            String title = json.getString("roomtitile");
            item.setRoomTitle(title);
        }

        if (hasKey(json, "iconurl")) {
            String iconurl = json.getString("iconurl");
            item.setIconUrl(iconurl);
        }

        if (hasKey(json, "videourl")) {
            String videourl = json.getString("videourl");
            item.setVideoUrl(videourl);
        }

        if (hasKey(json, "upid")) {
            String upid = json.getString("upid");
            item.setUploaderId(upid);
        }

        if (hasKey(json, "uname")) {
            String uname = json.getString("uname");
            item.setUploaderName(uname);
        }

        if (hasKey(json, "uimageurl")) {
            String uimageurl = json.getString("uimageurl");
            item.setUploaderImageUrl(uimageurl);
        }

        if (hasKey(json, "type")) {
            String type = json.getString("type");
            item.setType(type);
        }

        return item;
    }

    /**
     * 搜索用户
     */
    public static List<PersonData> searchUsers(Context context,
                                               String inputvalue, String PageIndex) throws Exception {
        try {
            // Null when personlist is missing or is not an array; no retcode is checked.
            List<PersonData> searchCacheDatas = null;
            JSONObject params = buildBaseParams(context, "getSearchUserList");
            params.put("pageindex", PageIndex);
            params.put("pagesize", "" + pageSize);
            params.put("inputvalue", inputvalue);
            String dataStr = postRequest(context,
                    "http://api.ringservice.example:6001/ringUserOriginal/ringUser",
                    "getSearchUserList", params);
            Logger.log("datamode", "getSearchUserList:---params" + params);
            Logger.log("datamode", "getSearchUserList:---dataStr" + dataStr);
            JsonResponse json = new JsonResponse(dataStr);
            if (!json.isEmpty()) {
                JSONObject myjson = json.getJsonObject();
                if (!myjson.isNull("personlist")) {
                    String personlist = myjson.getString("personlist");
                    json = new JsonResponse(personlist);
                    if (json.isArray()) {
                        JSONArray jsonArray = json.getJsonArray();
                        searchCacheDatas = new ArrayList<PersonData>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            PersonData person = parsePersonData(obj);
                            person = applyUserStats(person, obj);
                            searchCacheDatas.add(person);
                        }
                    }
                }
            }
            return searchCacheDatas;
        } catch (JSONException e) {
            Logger.error("JSON输入参数有误");
            e.printStackTrace();
            throw new Exception("JSON输入参数有误");
        } catch (Exception e) {
            Logger.error("网络数据有误");
            e.printStackTrace();
            throw new Exception("网络数据有误");
        }
    }

    /**
     * 修改个人信息
     */
    public static boolean updateUser(Context context, Person user,
                                     String oldName) throws Exception {
        try {
            // Sends the whole profile along with the hashed password; unionid is added only for
            // WeChat logins.
            JSONObject params = buildBaseParams(context, "updateUserInfo");
            params.put("pid", user.getUserPid());
            params.put("userheadurl", user.getUserImageUrl());
            params.put("username", user.getUserName());
            params.put("oldname", oldName);
            params.put("userlocation", user.getUserAddress());
            params.put("usersex", user.getUserSex());
            params.put("ismaster", user.getUserIsmaster());
            params.put("signature", user.getUserSignature());
            // The password field carries the MD5 hex of getUserPwd(true).
            params.put("password", md5(user.getUserPwd(true)));
            params.put("phone", user.getUserPhone());
            if (PrefsManager.getInstance(context).isWeChatLogin()) {
                params.put("unionid", user.getWX_UnionId());
            }
            String dataStr = postRequest(context,
                    "http://api.ringservice.example:6001/ringUserOriginal/ringUser", "updateUserInfo",
                    params);
            JSONObject logParams = new JSONObject(params.toString());
            logParams.remove("password");
            Logger.log("datamode", "updateUserInfo:---params" + logParams);
            Logger.log("datamode", "updateUserInfo:---dataStr" + dataStr);
            JsonResponse json = new JsonResponse(dataStr);
            if (!json.isEmpty()) {
                JSONObject myjson = json.getJsonObject();
                // Only retcode "1" saves the person and returns true; any other reply returns
                // false without an exception.
                if (!myjson.isNull("retcode")
                        && !"".equals(myjson.getString("retcode"))) {
                    if ("1".equals(myjson.getString("retcode"))) {
                        user.setUserPwd(user.getUserPwd(true));
                        Person.saveToSDCard(user);
                        Logger.log("DEV", "updateUserInfo" + user.toString());
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error("JSON输入参数有误");
            e.printStackTrace();
            throw new Exception("JSON输入参数有误");
        } catch (Exception e) {
            Logger.error("网络数据有误");
            e.printStackTrace();
            throw new Exception("网络数据有误");
        }
        return false;
    }

    /**
     * 赠送礼物
     */
    public static boolean sendGift(Context context, Gift gift)
            throws Exception {
        try {
            JSONObject params = buildBaseParams(context, "rewardGift");
            params.put("giftcount", gift.getCount());
            params.put("giftid", gift.getGiftId());
            params.put("sourcetype", gift.getSourceType());
            params.put("ringid", gift.getRingId());
            params.put("ringuid", gift.getRingUserId());
            params.put("ringuname", gift.getRingUserName());
            params.put("myuname", gift.getMyUserName());
            // The sender's current charm value is sent along with the gift.
            params.put("mycharmval", Person.getPersonData(context)
                    .getUserCharmvalue());

            // users without a bound phone send the stored password as is
            if (TextUtils.isEmpty(Person.getPersonData(context).getUserPhone())) {
                params.put("pwd",
                        Person.getPersonData(context).getUserPwd(true));
            } else {
                params.put("pwd",
                        md5(Person.getPersonData(context).getUserPwd(true)));
            }
            // unionid is added only when the user logged in through WeChat.
            if (PrefsManager.getInstance(context).isWeChatLogin()) {
                params.put("unionid", Person.getPersonData(context)
                        .getWX_UnionId());
            }
            String dataStr = postRequest(context,
                    "http://api.ringservice.example:6000/ringUnionOriginal/ringUnion",
                    "rewardGift", params);
            JSONObject logParams = new JSONObject(params.toString());
            // The log copy drops the pwd key, so neither the plain nor the hashed value is logged.
            logParams.remove("pwd");
            Logger.log("datamode", "rewardGift:---params" + logParams);
            Logger.log("datamode", "rewardGift:---dataStr" + dataStr);
            JsonResponse json = new JsonResponse(dataStr);
            if (!json.isEmpty()) {
                JSONObject myjson = json.getJsonObject();
                if (!myjson.isNull("retcode")) {
                    // Only -2 and -4 throw. -1, -3 and unlisted codes fall through to false.
                    String retcode = myjson.getString("retcode");
                    if ("1".equals(retcode)) {
                        // The user's counters are reloaded with refreshUserAttribute before true
                        // is returned. An exception from that call is caught below and rethrown as
                        // the network message.
                        refreshUserAttribute(context);
                        return true;
                    } else if ("-1".equals(retcode)) {
                    } else if ("-2".equals(retcode)) {
                        throw new UserException("余额不足!");
                    } else if ("-3".equals(retcode)) {
                    } else if ("-4".equals(retcode)) {
                        throw new UserException("赠送失败!");
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException is only logged, so the method returns false instead of throwing.
            Logger.error("JSON输入参数有误");
            e.printStackTrace();
        } catch (UserException e) {
            throw new UserException(e.getMessage());
        } catch (Exception e) {
            Logger.error("网络数据有误");
            e.printStackTrace();
            throw new Exception("网络数据有误");
        }

        return false;
    }

    /**
     * 兑换鲜花
     */
    public static boolean exchangeFlowers(Context context, String num)
            throws Exception {
        try {
            JSONObject params = buildBaseParams(context, "exchangeFlower");
            // The pid is sent again as loginid, next to the pid from the base params.
            params.put("loginid", Person.getPersonData(context).getUserPid());
            params.put("giftnum", num);

            if (TextUtils.isEmpty(Person.getPersonData(context).getUserPhone())) {
                params.put("pwd",
                        Person.getPersonData(context).getUserPwd(true));
            } else {
                params.put("pwd",
                        md5(Person.getPersonData(context).getUserPwd(true)));
            }
            if (PrefsManager.getInstance(context).isWeChatLogin()) {
                params.put("unionid", Person.getPersonData(context)
                        .getWX_UnionId());
            }
            String dataStr = postRequest(context,
                    "http://api.ringservice.example:6001/ringUserOriginal/ringUser", "exchangeFlower", params);
            JSONObject logParams = new JSONObject(params.toString());
            logParams.remove("pwd");
            Logger.log("datamode", "exchangeFlower:---params" + logParams);
            Logger.log("datamode", "exchangeFlower:---dataStr" + dataStr);
            JsonResponse json = new JsonResponse(dataStr);
            if (!json.isEmpty()) {
                JSONObject myjson = json.getJsonObject();
                if (!myjson.isNull("retcode")) {
                    String retcode = myjson.getString("retcode");
                    // Only -4 throws; every other non-success code returns false.
                    if ("1".equals(retcode)) {
                        refreshUserAttribute(context);
                        return true;
                    } else if ("-1".equals(retcode)) {
                    } else if ("-2".equals(retcode)) {
                    } else if ("-3".equals(retcode)) {
                    } else if ("-4".equals(retcode)) {
                        throw new UserException("余额不足!");
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error("JSON输入参数有误");
            e.printStackTrace();
        } catch (UserException e) {
            throw new UserException(e.getMessage());
        } catch (Exception e) {
            Logger.error("网络数据有误");
            e.printStackTrace();
            throw new Exception("网络数据有误");
        }

        return false;
    }

    /**
     * 赠送用户礼物
     */
    public static boolean sendUserGift(Context context, String type, String ringtype,
                                       String ringid) throws Exception {
        try {
            JSONObject params = buildBaseParams(context, "rewardUserGift");
            params.put("type", type);
            params.put("ringtype", ringtype);
            params.put("ringid", ringid);

            String dataStr = postRequest(context,
                    "http://api.ringservice.example:6000/ringUnionOriginal/ringUnion",
                    "rewardUserGift", params);
            Logger.log("datamode", "rewardUserGift:---params" + params);
            Logger.log("datamode", "rewardUserGift:---dataStr" + dataStr);
            JsonResponse json = new JsonResponse(dataStr);
            if (!json.isEmpty()) {
                JSONObject myjson = json.getJsonObject();
                if (!myjson.isNull("retcode")) {
                    String retcode = myjson.getString("retcode");
                    if ("1".equals(retcode)) {
                        if (!myjson.isNull("words")) {
                            // On success the server's words text, if any, is shown as a toast
                            // before true is returned.
                            RingUtils.showToast(context, myjson.getString("words"));
                        }
                        return true;
                    } else if ("-1".equals(retcode)) {
                    } else if ("-2".equals(retcode)) {
                        throw new UserException("鲜花余额不足!");
                    } else if ("-3".equals(retcode)) {
                    } else if ("-4".equals(retcode)) {
                        throw new UserException("赠送失败!");
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error("JSON输入参数有误");
            e.printStackTrace();
        } catch (UserException e) {
            throw new UserException(e.getMessage());
        } catch (Exception e) {
            Logger.error("网络数据有误");
            e.printStackTrace();
            throw new Exception("网络数据有误");
        }
        return false;
    }



	/**
	 * 查询活动，返回服务器给出的 num
	 */
	public static String getActivityNum(Context context, String type)
			throws Exception {
		try {
			JSONObject p = RingApi.buildBaseParams(context, "activity");
			p.put("type", type);
			String dataStr = postRequest(context, "http://server.example:6001/ringUserOriginal/ringUser",
					"activity", p);
			Logger.log("datamode", "activity:---" + "params" + p);
			Logger.log("datamode", "activity:---" + "dataStr"
					+ dataStr);
			JsonResponse r = new JsonResponse(dataStr);
			if (!r.hasError()) {
				JSONObject data = r.getJsonObject();
				if (!data.isNull("retcode")) {
					String retcode = data.getString("retcode");
					if ("1".equals(retcode)) { // 返回成功
						// num is returned as text, and a success reply without num yields "0".
						return !data.isNull("num") ? data.getString("num") : "0";
					} else if ("-1".equals(retcode)) {
						throw new UserException("校验失败!请稍后重试");
					} else if ("-2".equals(retcode)) {
						throw new UserException("您已领取过奖励了!");
					}
				}
			}
		} catch (JSONException e) {
			Logger.log("JSON输入参数有误");
			e.printStackTrace();
		} catch (UserException e) {
			throw new UserException(e.getMessage());
		} catch (Exception e) {
			Logger.log("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}

		// Reached on an error reply, a missing retcode, an unknown retcode or a swallowed
		// JSONException.
		return "0";
	}

	/**
	 * 检查是否可以回复这个求铃
	 * 
	 * @param context
	 * @param demandid
	 * @return true:可以回复 false:不可以回复
	 */
	public static boolean canReplyToDemand(Context context, String demandid) {
		// Starts as true so that a failed request, an error reply or a missing retcode all still
		// allow replying. Only a retcode other than "1" gives false.
		boolean result = true;
		try {
			JSONObject p = RingApi.buildBaseParams(context, "checkDemandBe");
			p.put("ringid", demandid);
			String dataStr = postRequest(context, "http://server.example:6001/ringUserOriginal/ringUser",
					"checkDemandBe", p);
			Logger.log("datamode", "checkDemandBe:---" + "params" + p);
			Logger.log("datamode", "checkDemandBe:---" + "dataStr"
					+ dataStr);
			JsonResponse r = new JsonResponse(dataStr);
			if (!r.hasError()) {
				JSONObject data = r.getJsonObject();
				if (!data.isNull("retcode")) {
					String retcode = data.getString("retcode");
					if ("1".equals(retcode)) { // 返回成功
						result = true;
					} else {
						result = false;
					}
				}
			}
		} catch (Exception e) {
			Logger.log("校验时出错 默认可以回复");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获得用户的礼物列表
	 */
	public static List<Gift> getUserGifts(Context context, String start,
			String num) throws Exception {
		// The list is created up front, so an error reply or a giftlist that is not an array
		// returns an empty list.
		List<Gift> giftList = new ArrayList<Gift>();
		try {
			JSONObject p = RingApi.buildBaseParams(context, "getUserGiftList");
			p.put("pageindex", start);
			p.put("pagesize", "" + pageSize);
			p.put("count", num);

			// The cache key holds the method name, pagesize and pageindex but not count. With
			// pageSize 26 and start "2" it reads "getUserGiftList&pagesize=26&pageindex=2".
			StringBuilder mname = new StringBuilder();
			mname.append("getUserGiftList").append("&");
			mname.append("pagesize=" + pageSize + "&pageindex=" + start);

			String dataStr = requestCached(context, "http://server.example:6001/ringUserOriginal/ringUser",
					"getUserGiftList", mname, p);

			// Only the reply is logged here, not the params.
			Logger.log("datamode", "getUserGiftList  " + dataStr);
			JsonResponse r = new JsonResponse(dataStr);
			if (!r.hasError()) {
				// The giftlist value is turned into text and parsed again, so the list can arrive
				// nested or as a string.
				JsonResponse jresponse = new JsonResponse(r.getValue("giftlist")
						.toString());
				if (jresponse.isArray()) {
					JSONArray array = jresponse.getArray();
					for (int i = 0; i < array.length(); i++) {
						// Each gift is parsed on its own, so one bad entry is skipped without
						// failing the page. Null results are dropped.
						try {
							Gift item = parseGift(array.getJSONObject(i));
							if (item != null) {
								giftList.add(item);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.log("JSON输入参数有误");
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.log("网络数据有误:" + e);
			throw new Exception("网络数据有误");
		}
		return giftList;
	}

	/**
	 * Returns null unless retcode is "1". On success it returns a map with optional rank and
	 * trend, plus billlist when billList parses as an array.
	 */
	public static Map<String, Object> getBillboard(Context context, String start)
			throws Exception {
		Map<String, Object> map = null;
		try {
			JSONObject p = RingApi.buildBaseParams(context, "billboard");
			p.put("pageindex", start);
			p.put("pagesize", "" + pageSize);

			StringBuilder mname = new StringBuilder();
			mname.append("billboard").append("&");
			mname.append("pagesize=" + pageSize + "&pageindex=" + start);

			String dataStr = requestCached(context, "http://server.example:6001/ringUserOriginal/ringUser",
					"billboard", mname, p);

			Logger.log("datamode", "billboard  " + dataStr);
			JsonResponse r = new JsonResponse(dataStr);
			// retcode is read before hasError is checked, so a reply with retcode "1" still yields
			// a map with rank and trend even when the list part is skipped.
			JSONObject data = r.getJsonObject();
			if (!data.isNull("retcode")) {
				String retcode = data.getString("retcode");
				if ("1".equals(retcode)) { // 返回成功
					map = new HashMap<String, Object>();

					if (!data.isNull("myrank")) {
						map.put("rank", data.getString("myrank"));
					}
					if (!data.isNull("mytrend")) {
						map.put("trend", data.getString("mytrend"));
					}

					if (!r.hasError()) {
						JsonResponse jresponse = new JsonResponse(r.getValue(
								"billList").toString());
						if (jresponse.isArray()) {
							JSONArray array = jresponse.getArray();
							List<PersonData> billList = new ArrayList<PersonData>();
							for (int i = 0; i < array.length(); i++) {
								try {
									JSONObject j = array.getJSONObject(i);
									PersonData item = new PersonData();

									if (!j.isNull("upid")) {
										item.setUserPid(j.getString("upid"));
									}
									if (!j.isNull("uname")) {
										item.setUserName(j.getString("uname"));
									}
									if (!j.isNull("uimageurl")) {
										item.setUserImageUrl(j
												.getString("uimageurl"));
									}
									if (!j.isNull("flowernum")) {
										item.setUserRosecount(j
												.getString("flowernum"));
									}
									// Each entry's trend is stored through setRank, while the
									// caller's own mytrend goes into the map under "trend".
									if (!j.isNull("trend")) {
										item.setRank(j.getString("trend"));
									}
									billList.add(item);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// "billlist" is present only when billList parsed as an array. Entries
							// that fail to parse are left out.
							map.put("billlist", billList);
						}
					}

				} else {
					// Any retcode other than "1" returns null. A missing retcode also ends with
					// null.
					return map;
				}
			}

		} catch (JSONException e) {
			Logger.log("JSON输入参数有误");
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.log("网络数据有误:" + e);
			throw new Exception("网络数据有误");
		}
		return map;
	}

	public static boolean addReport(Context context, String bid, String type,
			String memo) throws Exception {
		boolean result = false; 
		try {
			JSONObject p = RingApi.buildBaseParams(context, "addReport");
			p.put("bid", bid);
			p.put("type", type);
			p.put("memo", memo);

			String dataStr = postRequest(context, "http://server.example:6001/ringUserOriginal/ringUser",
					"addReport", p);

			Logger.log("datamode", "addReport:---" + "params" + p);
			Logger.log("datamode", "addReport:---" + "dataStr"
					+ dataStr);
			JsonResponse r = new JsonResponse(dataStr);
			if (!r.hasError()) {
				JSONObject data = r.getJsonObject();
				if (!data.isNull("retcode")) {
					String retcode = data.getString("retcode");
					// Retcode -1 and any unknown retcode return false with no message. Only -2
					// reaches the user as an exception.
					if ("1".equals(retcode)) { // 返回成功
						result = true;
					} else if ("-1".equals(retcode)) { // 校验失败
					} else if ("-2".equals(retcode)) {
						throw new UserException("我们已经在快马加鞭处理呢,不要那么心急哦!");
					}
				}
			}

		} catch (JSONException e) {
			Logger.log("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		} catch (UserException e) {
			throw new UserException(e.getMessage());
		} catch (Exception e) {
			Logger.log("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}

		return result;
	}
	
	/**
	 * 提交意见反馈
	 */
	public static boolean submitFeedback (Context context, String phone,String contact,String memo) throws Exception {
		boolean result = false; 
		try {
			JSONObject p = RingApi.buildBaseParams(context, "userFeedback");
			p.put("phone", phone);
			// The contact value is sent under the key "type".
			p.put("type", contact);
			p.put("memo", memo);

			String dataStr = postRequest(context, "http://server.example:6001/ringUserOriginal/ringUser",
					"userFeedback", p);

			Logger.log("datamode", "userFeedback:---" + "params" + p);
			Logger.log("datamode", "userFeedback:---" + "dataStr"
					+ dataStr);
			JsonResponse r = new JsonResponse(dataStr);
			if (!r.hasError()) {
				JSONObject data = r.getJsonObject();
				if (!data.isNull("retcode")) {
					String retcode = data.getString("retcode");
					// Only retcode "1" counts as success. -1, -2 and any other value return false.
					if ("1".equals(retcode)) { // 返回成功
						result = true;
					} else if ("-1".equals(retcode)) { // 校验失败
					} else if ("-2".equals(retcode)) {
					}
				}
			}

		} catch (JSONException e) {
			Logger.log("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.log("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}

		return result;
	}

	public static boolean addToBlacklist(Context context, String bid, String type)
			throws Exception {
		boolean result = false;
		try {
			JSONObject p = RingApi.buildBaseParams(context, "addBlack");
			p.put("bid", bid);
			p.put("type", type);

			String dataStr = postRequest(context, "http://server.example:6001/ringUserOriginal/ringUser",
					"addBlack", p);

			// Logs use the addOrRemoveBlack tag although the request is addBlack.
			Logger.log("datamode", "addOrRemoveBlack:---" + "params" + p);
			Logger.log("datamode", "addOrRemoveBlack:---" + "dataStr"
					+ dataStr);
			JsonResponse r = new JsonResponse(dataStr);
			if (!r.hasError()) {
				JSONObject data = r.getJsonObject();
				if (!data.isNull("retcode")) {
					String retcode = data.getString("retcode");
					// Only -2 raises a message for the user. -1 and other codes return false.
					if ("1".equals(retcode)) { // 返回成功
						result = true;
					} else if ("-1".equals(retcode)) { 
					} else if ("-2".equals(retcode)) {
						throw new UserException("提交失败!");
					}
				}
			}

		} catch (JSONException e) {
			Logger.log("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		} catch (UserException e) {
			throw new UserException(e.getMessage());
		} catch (Exception e) {
			Logger.log("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}

		return result;
	}

	public static List<RingItem> getCollectList(Context context, String start)
			throws Exception {
		try {
			// Each returned entry is either a ring or a sort item, both held as RingItem.
			JSONObject p = RingApi.buildBaseParams(context, "collectList");
			p.put("pageindex", start);
			p.put("pagesize", "" + pageSize);

			String dataStr = postRequest(context, "http://server.example:6001/ringUserOriginal/ringUser",
					"collectList", p);
			Logger.log("datamode", "collectList:---" + "params" + p);
			Logger.log("datamode", "collectList:---" + "dataStr"
					+ dataStr);

			JsonResponse r = new JsonResponse(dataStr);
			if (!r.hasError()) {
				JSONObject data = r.getJsonObject();

				if (!data.isNull("list")) {
					JsonResponse jresponse = new JsonResponse(data.getString("list"));
					if (jresponse.isArray()) {
						List<RingItem> ringList = new ArrayList<RingItem>();
						JSONArray array = jresponse.getArray();
						RingItem item = null;
						for (int i = 0; i < array.length(); i++) {
							item = null;
							JSONObject json = array.getJSONObject(i);
							// rtype takes precedence over sorttype. An entry with neither is
							// dropped.
							if(!json.isNull("rtype")){
								item = parseRingItem(json);
							}else if(!json.isNull("sorttype")){
								item = parseSortItem(json);
							}
							if (item != null)
								ringList.add(item);
						}
						// Returns null, not an empty list, when the reply has an error, lacks
						// "list", or "list" is not an array.
						return ringList;
					}
				}
			}
		} catch (JSONException e) {
			Logger.log("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.log("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}
		return null;
	}

	public static RingItem parseSortItem(JSONObject j)
			throws JSONException {
		// Returns null when sortid is missing or JSON null, so callers must check for null.
		RingItem item = null;
		// first set the ringid
		if (!j.isNull("sortid")) {
			// sortid must be a JSON string, since any other type makes this cast throw
			// ClassCastException. An empty id falls back to a new RingItem instead of getInstance.
			String ringId = (String) j.get("sortid");
			if (ringId != null && !ringId.equals("")) {
				item = RingItem.getInstance(ringId);
			} else {
				item = new RingItem();
			}
			// 设置ringid
			item.setRingId(ringId);
		}

		if (item != null) {
			// 获取铃声图标
			if (!j.isNull("iconurl")) {
				// Each optional field is cast from get, so a present one must be a JSON string.
				item.setRingIcon((String) j.get("iconurl"));
			}
			// 获取铃声备注
			if (!j.isNull("memo")) {
				item.setRingMemo((String) j.get("memo"));
			}
			
			// 获取铃声类型
			if (!j.isNull("sorttype")) {
				item.setRingType((String) j.get("sorttype"));
			}
			// 获取铃声名称
			if (!j.isNull("name")) {
				item.setRingName((String) j.get("name"));
			}
			
			// 获取铃声URL
			if (!j.isNull("imgurl")) {
				// The image URL is stored as the ring URL.
				item.setRingUrl((String) j.get("imgurl"));
			}
		}

		return item;
	}
	
	public static SeekRingItem getDemand(Context context, String hisUserPid)
			throws Exception {
		// Returns null only for an error reply; any other reply gives an item.
		try {
			JSONObject p = RingApi.buildBaseParams(context, "getDemandList");
			p.put("otherpid", hisUserPid);

			String dataStr = postRequest(context, "http://server.example:6001/ringUserOriginal/ringUser",
					"getDemandList", p);
			Logger.log("datamode", "getDemandList:---" + "params" + p);
			Logger.log("datamode", "getDemandList:---" + "dataStr"
					+ dataStr);
			SeekRingItem item = null;
			JsonResponse r = new JsonResponse(dataStr);
			if (!r.hasError()) {
				JSONObject json = r.getJsonObject();
				// Any reply without an error yields an item, even if every field is absent. An
				// error reply yields null.
				item = new SeekRingItem();
				if (!json.isNull("seekringid")) {
					item.setSeekId(json.getString("seekringid"));
				}
				if (!json.isNull("seekdate")) {
					item.setSeekDate(json.getString("seekdate"));
				}
				if (!json.isNull("seekmemo")) {
					item.setSeekMemo(json.getString("seekmemo"));
				}
				if (!json.isNull("seekmoneyreward")) {
					item.setSeekMoneyReward(json.getString("seekmoneyreward"));
				}
				if (!json.isNull("seekgiftid")) {
					// seekgiftid is stored as the money type.
					item.setSeekMoneyType(json.getString("seekgiftid"));
				}
				if (!json.isNull("seekvalidity")) {
					item.setIsvalid(json.getString("seekvalidity"));
				}
			}
			return item;
		} catch (JSONException e) {
			Logger.log("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.log("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}
	}

	public static List<RingItem> getMyRingList(Context context, String start,String otherpid)
			throws Exception {
		try {
			// The other user's pid goes out under otheruid, unlike the otherpid key other calls
			// use.
			JSONObject p = RingApi.buildBaseParams(context, "myRingList");
			p.put("otheruid", otherpid);
			p.put("pageindex", start);
			p.put("pagesize", "" + pageSize);

			String dataStr = postRequest(context, "http://server.example:6001/ringUserOriginal/ringUser",
					"myRingList", p);
			Logger.log("datamode", "myRingList:---" + "params" + p);
			Logger.log("datamode", "myRingList:---" + "dataStr"
					+ dataStr);

			JsonResponse r = new JsonResponse(dataStr);
			if (!r.hasError()) {
				JSONObject data = r.getJsonObject();

				if (!data.isNull("ringlist")) {
					List<RingItem> ringList = new ArrayList<RingItem>();
					JsonResponse jresponse = new JsonResponse(data.getString("ringlist"));
					if (jresponse.isArray()) {
						JSONArray array = jresponse.getArray();
						for (int i = 0; i < array.length(); i++) {
							// Each entry is added as parsed, so a null from parseRingItem, given
							// for an entry without rid or dubid, also goes into the list.
							ringList.add(parseRingItem(array.getJSONObject(i)));
						}
					}
					// An empty list here means ringlist was present but not an array. Null means
					// an error reply or no ringlist.
					return ringList;
				}
			}
		} catch (JSONException e) {
			Logger.log("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.log("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}
		return null;
	}

	public static List<RechargeItem> getRechargeList(Context context, String start)
			throws Exception {
		try {
			JSONObject p = RingApi.buildBaseParams(context, "rechargeList");
			p.put("pageindex", start);
			p.put("pagesize", "" + pageSize);

			// Recharge records come from the ringUnion service on port 6000, not the ringUser
			// service used elsewhere in this class.
			String dataStr = postRequest(context, "http://server.example:6000/ringUnionOriginal/ringUnion",
					"rechargeList", p);
			Logger.log("datamode", "rechargeList:---" + "params" + p);
			Logger.log("datamode", "rechargeList:---" + "dataStr"
					+ dataStr);

			JsonResponse r = new JsonResponse(dataStr);
			if (!r.hasError()) {
				JSONObject data = r.getJsonObject();

				if (!data.isNull("rcList")) {
					List<RechargeItem> rechargeList = null;
					JsonResponse jresponse = new JsonResponse(data.getString("rcList"));
					if (jresponse.isArray()) {
						rechargeList = new ArrayList<RechargeItem>();
						JSONArray array = jresponse.getArray();
						for (int i = 0; i < array.length(); i++) {
							// parseRechargeItem never returns null, so the list is as long as the
							// reply array.
							rechargeList.add(parseRechargeItem(array.getJSONObject(i)));
						}
					}
					
					// Stays null when rcList is not an array, so callers get null in that case as
					// well as on an error reply.
					return rechargeList;
				}
			}
		} catch (JSONException e) {
			Logger.log("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.log("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}
		return null;
	}


	public static List<FrameItem> getFrameList(Context context, String type)
			throws Exception {
		// Null unless the reply has a frameList array; no retcode is checked.
		List<FrameItem> frameList = null;
		try {
			JSONObject params = buildBaseParams(context, "getFrameList");
			params.put("type", type);
			String url = "http://ring-api.example:6001/ringUserOriginal/ringUser";
			String dataStr = postRequest(context, url, "getFrameList", params);
			Logger.debug("datamode", "getFrameList:---params" + params);
			Logger.debug("datamode", "getFrameList:---dataStr" + dataStr);
			JsonResponse jsonResponse = new JsonResponse(dataStr);
			if (!jsonResponse.isEmpty()) {
				JSONObject jso = jsonResponse.getJsonObject();
				if (!jso.isNull("frameList")) {
					jsonResponse = new JsonResponse(
							jso.getString("frameList"));
					if (jsonResponse.isArray()) {
						frameList = new ArrayList<FrameItem>();
						JSONArray jsons = jsonResponse.getJsonArray();
						for (int i = 0; i < jsons.length(); i++) {
							FrameItem frameItem = parseFrameItem(jsons.getJSONObject(i));
							frameList.add(frameItem);
						}
					}
				}
			}

		} catch (JSONException e) {
			Logger.error("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.error("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}
		return frameList;

	}

	private static Gift parseGift(JSONObject jsonObject) throws JSONException {
		// Gift fields come from the g-prefixed keys, and the sender's profile is parsed from the
		// same object by parsePersonData.
		Gift gift = new Gift();
		if (hasKey(jsonObject, "gcount")) {
			gift.setCount(jsonObject.getString("gcount"));
		}
		if (hasKey(jsonObject, "gdata")) {
			gift.setData(jsonObject.getString("gdata"));
		}
		if (hasKey(jsonObject, "giftid")) {
			gift.setGiftId(jsonObject.getString("giftid"));
		}
		gift.setPersonData(parsePersonData(jsonObject));
		return gift;
	}

	private static RechargeItem parseRechargeItem(JSONObject jsonObject)
			throws JSONException {
		// Every recharge field is optional; missing keys leave the RechargeItem defaults.
		RechargeItem rechargeItem = new RechargeItem();
		if (hasKey(jsonObject, "bid")) {
			rechargeItem.setBid(jsonObject.getString("bid"));
		}
		if (hasKey(jsonObject, "brose")) {
			rechargeItem.setRose(jsonObject.getString("brose"));
		}
		if (hasKey(jsonObject, "brmb")) {
			rechargeItem.setRmb(jsonObject.getString("brmb"));
		}
		if (hasKey(jsonObject, "bsrose")) {
			rechargeItem.setSrose(jsonObject
					.getString("bsrose"));
		}
		if (hasKey(jsonObject, "bimg")) {
			rechargeItem.setImg(jsonObject.getString("bimg"));
		}
		if (hasKey(jsonObject, "bmemo")) {
			rechargeItem.setMemo(jsonObject.getString("bmemo"));
		}
		if (hasKey(jsonObject, "btype")) {
			rechargeItem.setType(jsonObject.getString("btype"));
		}
		return rechargeItem;
	}

	private static FrameItem parseFrameItem(JSONObject jsonObject)
			throws JSONException {
		// Every frame field is optional, and missing keys leave the FrameItem defaults.
		FrameItem frameItem = new FrameItem();
		if (hasKey(jsonObject, "downurl")) {
			frameItem.setDownUrl(jsonObject.getString("downurl"));
		}
		if (hasKey(jsonObject, "iconurl")) {
			frameItem.setIconUrl(jsonObject.getString("iconurl"));
		}
		if (hasKey(jsonObject, "price")) {
			frameItem.setPrice(jsonObject.getString("price"));
		}
		if (hasKey(jsonObject, "memo")) {
			frameItem.setMemo(jsonObject.getString("memo"));
		}
		if (hasKey(jsonObject, "title")) {
			frameItem.setTitle(jsonObject.getString("title"));
		}
		if (hasKey(jsonObject, "videourl")) {
			frameItem.setVideoUrl(jsonObject.getString("videourl"));
		}
		return frameItem;
	}

	/**
	 * 获取验证码
	 * @param context
	 * @param phone
	 * @return
	 * @throws Exception
	 */
	public static boolean sendCaptcha(Context context, String phone)
			throws Exception {
		try {
			// Sent to the SMS service on port 6003. It returns true only on "1", throws
			// UserException for "-1" and "-2", and returns false otherwise.
			JSONObject params = buildBaseParams(context, "getCaptcha");
			params.put("phone", phone);
			String url = "http://ring-api.example:6003/ringSmsOriginal/ringSms";
			String dataStr = postRequest(context, url, "getCaptcha", params);
			Logger.debug("datamode", "getCaptCha:---params" + params);
			Logger.debug("datamode", "getCaptCha:---dataStr" + dataStr);
			JsonResponse jsonResponse = new JsonResponse(dataStr);
			if (!jsonResponse.isEmpty()) {
				JSONObject jso = jsonResponse.getJsonObject();
				// An empty or missing retcode returns false without an exception.
				if (!jso.isNull("retcode") && !"".equals(jso.getString("retcode"))) {
					String code = jso.getString("retcode");
					if ("1".equals(code)) {
						return true;
					} else if ("-2".equals(code)) {
						throw new UserException("手机号码无效!");
					} else if ("-1".equals(code)) {
						throw new UserException("校验失败!");
					}
				}
			}

		} catch (JSONException e) {
			Logger.error("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		}  catch (UserException e) {
			throw new UserException(e.getMessage());
		} catch (Exception e) {
			Logger.error("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}
		return false;
	}

	/**
	 * 创建订单
	 * @param context  
	 * @param bid
	 * @param payType
	 * @param bType
	 * @return
	 * @throws Exception
	 */
	public static String createOrder(Context context, String bid,
			String payType, String bType) throws Exception {
		// Starts as "", which is returned when retcode is not "1" or the reply lacks orderid.
		String orderId = "";
		try {
			JSONObject params = buildBaseParams(context, "orderRequest");
			params.put("bid", bid);
			params.put("btype", bType);
			params.put("paytype", payType);
			String url = "http://ring-api.example:6001/ringUserOriginal/ringUser";
			String dataStr = postRequest(context, url, "orderRequest", params);
			Logger.debug("datamode", "orderRequest:---params" + params);
			Logger.debug("datamode", "orderRequest:---dataStr" + dataStr);
			JsonResponse jsonResponse = new JsonResponse(dataStr);
			if (!jsonResponse.isEmpty()) {
				JSONObject jso = jsonResponse.getJsonObject();
				if (!jso.isNull("retcode") && !"".equals(jso.getString("retcode"))) {
					String code = jso.getString("retcode");
					if ("1".equals(code)) {
						// 创建订单成功后
						if (!jso.isNull("orderid")) {
							orderId = jso.getString("orderid");
						}

					} else if ("-1".equals(code)) {
						// These plain Exceptions are caught below and rethrown with the generic
						// network message.
						throw new Exception("MD5校验失败!");
					} else if ("-2".equals(code)) {
						throw new Exception("失败!");
					}
				}
			}

		} catch (JSONException e) {
			Logger.error("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.error("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}
		return orderId;
	}

	/**
	 * 验证验证码
	 * @param context
	 * @param phone
	 * @param Captcha
	 * @return
	 * @throws Exception
	 */
	public static boolean checkCaptcha(Context context, String phone,
			String Captcha) throws Exception {
		try {
			// Posts the phone and code to the SMS service. "-1", "-2" and "-3" throw
			// UserException, and other codes return false.
			JSONObject params = buildBaseParams(context, "checkCaptcha");
			params.put("phone", phone);
			params.put("code", Captcha);
			String url = "http://ring-api.example:6003/ringSmsOriginal/ringSms";
			String dataStr = postRequest(context, url, "checkCaptcha", params);
			Logger.debug("datamode", "checkCaptCha:---params" + params);
			Logger.debug("datamode", "checkCaptCha:---dataStr" + dataStr);
			JsonResponse jsonResponse = new JsonResponse(dataStr);
			if (!jsonResponse.isEmpty()) {
				JSONObject jso = jsonResponse.getJsonObject();
				if (!jso.isNull("retcode") && !"".equals(jso.getString("retcode"))) {
					String code = jso.getString("retcode");
					if ("1".equals(code)) {
						return true;
					} else if ("-1".equals(code)) {
						throw new UserException("MD5校验失败!");
					} else if ("-2".equals(code)) {
						throw new UserException("手机号码与输入的验证码不匹配!");
					} else if ("-3".equals(code)) {
						throw new UserException("验证码已过期!");
					}
				}
			}

		} catch (JSONException e) {
			Logger.error("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		}  catch (UserException e) {
			throw new UserException(e.getMessage());
		} catch (Exception e) {
			Logger.error("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}
		return false;
	}

	/**
	 * 重置密码接口
	 * @param context
	 * @param phone
	 * @param userPwd
	 * @param Captcha
	 * @return
	 * @throws UserException
	 * @throws Exception
	 */
	public static boolean resetPassword(Context context, String phone,
			String userPwd, String Captcha) throws Exception {
		try {
			JSONObject params = buildBaseParams(context, "passwordRest");
			// The new password goes out as MD5 hex under pw, together with the captcha under code.
			params.put("pw", md5(userPwd));
			params.put("phone", phone);
			params.put("code", Captcha);
			String url = "http://ring-api.example:6001/ringUserOriginal/ringUser";
			String dataStr = postRequest(context, url, "passwordRest", params);
			Logger.debug("datamode", "passwordRest:---params" + params);
			Logger.debug("datamode", "passwordRest:---dataStr" + dataStr);
			JsonResponse jsonResponse = new JsonResponse(dataStr);
			if (!jsonResponse.isEmpty()) {
				JSONObject jso = jsonResponse.getJsonObject();
				// Only "1" and "-1" are handled; any other retcode returns false.
				if (!jso.isNull("retcode") && !"".equals(jso.getString("retcode"))) {
					String code = jso.getString("retcode");
					if ("1".equals(code)) {
						return true;
					} else if ("-1".equals(code)) {
						throw new UserException("密码重置失败,请稍后重试!");
					}
				}
			}

		} catch (JSONException e) {
			Logger.error("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		}  catch (UserException e) {
			throw new UserException(e.getMessage());
		} catch (Exception e) {
			Logger.error("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}

		return false;
	}

	public static VersionItem checkVersion(Context context, String type)
			throws Exception {

		// Stays null unless the reply has an update object, which is the only place it is
		// assigned.
		VersionItem item = null;
		try {
			// Besides returning update details, the reply sets shared state used elsewhere in this
			// class: device id, page size, sign, reward flags, person fields, MainActivity fields,
			// the startup image, market id, search sort, server time, update preferences, company,
			// host and port.
			JSONObject params = buildBaseParams(context, "versionCheck");
			params.put("type", type);
			String url = "http://ring-api.example:6000/ringUnionOriginal/ringUnion";
			String dataStr = postRequest(context, url, "versionCheck", params);
			Logger.info("datamode", "versionCheck:" + dataStr);
			JsonResponse jsonResponse = new JsonResponse(dataStr);
			// An empty reply skips all of this and returns null.
			if (!jsonResponse.isEmpty()) {
				JSONObject jso = jsonResponse.getJsonObject();
				// The stored person is loaded once and changed in memory by the fields below.
				Person oldPerson = Person.getPersonData(context);
				if (!jso.isNull("deviceid")
						&& !"".equals(jso.getString("deviceid"))) {
					// buildBaseParams sends this value as deviceid on every later request.
					PrefsManager.getInstance(context).putString(
							"DEVICEID",
							jso.getString("deviceid"));
				}
				if (!jso.isNull("pagesize")
						&& !"".equals(jso.getString("pagesize"))) {
					// Changes the page size for all later paged calls and their cache keys. A
					// non-numeric value throws NumberFormatException, which surfaces as the
					// generic network exception.
					pageSize = Integer.parseInt(jso
							.getString("pagesize"));
				}

				if (!jso.isNull("sign")) {
					// The server's sign is kept in the static MyApp.reqsign.
					MyApp.reqsign = jso.getString("sign");
				}
				// This method only sets hasReward, never clears it; a string "1" is needed because
				// get returns the raw value.
				if (!jso.isNull("isreward")
						&& "1".equals(jso.get("isreward"))) {
					MainActivity.hasReward = true;
				}
				if (!jso.isNull("words")) {
					MainActivity.logintext = jso.getString("words");
				}

				// w, pid and defname change the in-memory person only; it is saved only in the
				// branch further down.
				if (!jso.isNull("w") && oldPerson != null) {
					oldPerson.setUserPwd(jso.getString("w"));
				}
				if (!jso.isNull("pid") && oldPerson != null) {
					oldPerson.setUserPid(jso.getString("pid"));
				}
				if (!jso.isNull("defname") && oldPerson != null) {
					oldPerson.setUserName(jso.getString("defname"));
				}
				if (!jso.isNull("uimage")) {

					if (oldPerson != null) {
						oldPerson.setUserImageUrl(jso
								.getString("uimage"));
					}
					// Runs only when uimage is present, the type argument is "2" and a person
					// exists. Only this branch saves the updated person and clears the login and
					// auto-login flags.
					if (type == "2" && oldPerson != null) {
						Log.e("XRF", "versionCheck..." + oldPerson.toString());
						PrefsManager.getInstance(context).setLoginFlag(false);
						PrefsManager.getInstance(context).setAutoLogin(false);
						Person.saveToSDCard(oldPerson);
					}

				}
				if (!jso.isNull("findurl")) {
					MainActivity.findurl = jso.getString("findurl");
				}
				if (!jso.isNull("findpic")) {
					MainActivity.findpic = jso.getString("findpic");
				}
				// mineurl with minepic, like redpacket with shareid, are set only as a pair.
				if (!jso.isNull("mineurl")
						&& !jso.isNull("minepic")) {
					MainActivity.mineurl = jso.getString("mineurl");
					MainActivity.minepic = jso.getString("minepic");
				}
				if (!jso.isNull("modelurl")) {
					MainActivity.modelurl = jso.getString("modelurl");
				}
				if (!jso.isNull("redpacket")
						&& !jso.isNull("shareid")) {
					MainActivity.redpacket = jso.getString("redpacket");
					MainActivity.shareid = jso.getString("shareid");
				}
				if (!jso.isNull("notifytext")) {
					MainActivity.notifytext = jso
							.getString("notifytext");
				}
				if (!jso.isNull("sharetext")) {
					MainActivity.sharetext = jso.getString("sharetext");
				}
				if (!jso.isNull("startupurl")) {
					// nullToEmpty turns the text "null" into "", which then takes the delete
					// branch.
					String startupUrl = nullToEmpty(jso
							.getString("startupurl"));
					if (!"".equals(startupUrl)) {
						// A new URL starts a download and records the URL; an unchanged URL keeps
						// the current file.
						if (!startupUrl.equals(PrefsManager.getInstance(
								MyApp.getInstance()).getStartUpUrl())) {
							if (item != null) {
								item.setStartUpURL(startupUrl);
							}
							DownloadManager2.getInstance(MyApp.getInstance())
									.startDownload(startupUrl);
							PrefsManager.getInstance(MyApp.getInstance())
									.setStartUpUrl(startupUrl);
						} else {
							// 如果本地文件不存在,依然走下载重新下载
							if (!(new File(startupImagePath).exists())) {
								// Clearing the stored URL makes the next check see the URL as new
								// and download it again.
								PrefsManager.getInstance(MyApp.getInstance())
										.setStartUpUrl("");
							}
						}
					} else {
						// 如何成功返回,但是其中startupurl为空的话,删除其文件
						File file = new File(startupImagePath);
						if (file.exists()) {
							file.delete();
						}
					}
				} else {
					// 如果成功返回,但是没有startupurl字段,删除其文件
					File file = new File(startupImagePath);
					if (file.exists()) {
						file.delete();
					}
				}
				if (!jso.isNull("startuptime")) {
					PrefsManager.getInstance(context).putString(
							"STARTUPURL_TIME",
							jso.getString("startuptime"));
				}
				if (!jso.isNull("marketid")) {
					// The market id from the reply replaces AppConstants.marketId.
					AppConstants.marketId = String.valueOf(jso
							.getString("marketid"));
					Logger.debug("datamode", "MARKED_ID "
							+ AppConstants.marketId);
				}
				if (!jso.isNull("search")) {
					PrefsManager.getInstance(context).putString(
							"SEARCH_SORT",
							jso.getString("search"));
				}
				// sysreward "1" sets hasReward only when words is also present.
				if (!jso.isNull("sysreward")
						&& "1".equals(jso.getString("sysreward"))) {
					if (!jso.isNull("words")) {
						MainActivity.hasReward = true;
					}
				}
				if (!jso.isNull("time")) {
						// The server time, in epoch seconds, is handed to ossService as its
						// standard time. A non-numeric value throws and ends the whole check with
						// the network exception.
						MyApp.getInstance().ossService
								.setCustomStandardTimeWithEpochSec(Long
										.parseLong(jso
												.getString("time")));
					Logger.debug("oss","osstime "+ jso.getString("time"));
				}
				if (!jso.isNull("update")) {
					JSONObject jsonObject = jso.getJSONObject("update");
					// Each update field is set on the item and, for most, also stored in
					// preferences, where cacheUpdateInfo, checkUpdate and downloadApk read them.
					// size, updatetime, apkname and appname are kept only on the item.
					item = new VersionItem();
					if (!jsonObject.isNull("update")) {
						item.setUpdatestatus(nullToEmpty(jsonObject
								.getString("update")));
						PrefsManager.getInstance(context).putString(
								"updatestatus",
								nullToEmpty(jsonObject
										.getString("update")));
					}
					if (!jsonObject.isNull("tip")) {
						item.setTip(nullToEmpty(jsonObject
								.getString("tip")));
						PrefsManager.getInstance(context).putString(
								"updatetip",
								nullToEmpty(jsonObject.getString("tip")));
					}
					if (!jsonObject.isNull("productid")) {
						item.setSoftId(nullToEmpty(jsonObject
								.getString("productid")));
						PrefsManager.getInstance(context).putString(
								"updatesoftID",
								nullToEmpty(jsonObject
										.getString("productid")));
					}
					// version and versionid go to different keys: updatenewversion holds the
					// display version, and updatenewversioncode the number that checkUpdate parses
					// and compares.
					if (!jsonObject.isNull("version")) {
						item.setVersion(nullToEmpty(jsonObject
								.getString("version")));
						PrefsManager.getInstance(MyApp.getInstance()).putString(
								"updatenewversion",
								nullToEmpty(jsonObject
										.getString("version")));
					}
					if (!jsonObject.isNull("versionid")) {
						item.setVersionid(nullToEmpty(jsonObject
								.getString("versionid")));
						PrefsManager.getInstance(MyApp.getInstance()).putString(
								"updatenewversioncode",
								nullToEmpty(jsonObject
										.getString("versionid")));
					}
					if (!jsonObject.isNull("apkurl")) {
						item.setApkurl(nullToEmpty(jsonObject
								.getString("apkurl")));
						PrefsManager.getInstance(MyApp.getInstance()).putString(
								"updateapkurl",
								nullToEmpty(jsonObject.getString("apkurl")));
					}
					if (!jsonObject.isNull("memo")) {
						item.setMemo(nullToEmpty(jsonObject
								.getString("memo")));
						PrefsManager.getInstance(MyApp.getInstance()).putString(
								"updatememo",
								nullToEmpty(jsonObject.getString("memo")));
					}
					if (!jsonObject.isNull("size")) {
						item.setSoftSize(nullToEmpty(jsonObject
								.getString("size")));
					}
					if (!jsonObject.isNull("updatetime")) {
						item.setSoftUpdateTime(nullToEmpty(jsonObject
								.getString("updatetime")));
					}
					if (!jsonObject.isNull("apkname")) {
						item.setApkName(nullToEmpty(jsonObject
								.getString("apkname")));
					}
					if (!jsonObject.isNull("appname")) {
						item.setAppName(nullToEmpty(jsonObject
								.getString("appname")));
					}
				} else {
					// Clearing the stored version code makes checkUpdate skip its comparison until
					// a later check stores one.
					PrefsManager.getInstance(MyApp.getInstance()).putString(
							"updatenewversioncode", "");
				}
				if (!jso.isNull("sysconf")) {
					JSONObject jsonObjectSysConf = jso
							.getJSONObject("sysconf");
					if (!jsonObjectSysConf.isNull("company")) {
						PrefsManager.getInstance(context).setCompany(
								jsonObjectSysConf.getString("company"));
					}
					if (!jsonObjectSysConf.isNull("host")
							&& !jsonObjectSysConf.isNull("port")) {
						// Host and port are stored only as a pair.
						PrefsManager.getInstance(context).setServer(
								jsonObjectSysConf.getString("host"),
								jsonObjectSysConf.getString("port"));
					}

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error("JSON输入参数有误");
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("网络数据有误");
			throw new Exception("网络数据有误");
		}
		return item;

	}

	/**
	 * 修改密码
	 * @param context
	 * @param phone
	 * @param userPwd
	 * @param newpwd
	 * @return
	 * @throws UserException
	 * @throws Exception
	 */
	public static boolean modifyPassword(Context context, String phone,
			String userPwd, String newpwd) throws Exception {
		try {
			// Both the old and the new password are sent as MD5 hex.
			JSONObject params = buildBaseParams(context, "pwdModify");
			params.put("oldpwd", md5(userPwd));
			params.put("phone", phone);
			params.put("newpwd", md5(newpwd));
			String url = "http://ring-api.example:6001/ringUserOriginal/ringUser";
			String dataStr = postRequest(context, url, "pwdModify", params);
			Logger.debug("datamode", "pwdModify:---params" + params);
			Logger.debug("datamode", "pwdModify:---dataStr" + dataStr);
			JsonResponse jsonResponse = new JsonResponse(dataStr);
			if (!jsonResponse.isEmpty()) {
				JSONObject jso = jsonResponse.getJsonObject();
				if (!jso.isNull("retcode") && !"".equals(jso.getString("retcode"))) {
					String code = jso.getString("retcode");
					if ("1".equals(code)) {
						return true;
					} else if ("-1".equals(code)) {
						throw new UserException("验证失败");
					} else if ("-2".equals(code)) {
						// no error raised for -2, the call just returns false
					} else if ("-3".equals(code)) {
						throw new UserException("密码不匹配");
					} else if ("-4".equals(code)) {
						throw new UserException("修改失败");
					}
				}
			}

		} catch (JSONException e) {
			Logger.error("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		} catch (UserException e) {
			throw new UserException(e.getMessage());
		} catch (Exception e) {
			Logger.error("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}

		return false;
	}


	/**
	 * 检测是否需要支付
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNeedPay(Context context, String ringid, String ringuid) throws Exception {
		// Defaults to needing payment. Only retcodes "1" and "2" clear it, so failed replies,
		// missing codes and unlisted codes all return true.
		boolean result = true;
		try {
			String action = "isNeedPay";
			JSONObject para = buildBaseParams(context, action);
			para.put("ringid", ringid);
			para.put("ringuid", ringuid);
			String dataStr = postRequest(context, "http://api.example:6000/ringUnionOriginal/ringUnion", action, para);
			Logger.log("datamode", "isNeedPay:---params" + para);
			Logger.log("datamode", "isNeedPay:---dataStr" + dataStr);
			JsonResponse jsons = new JsonResponse(dataStr);
			if (!jsons.isFailed()) {
				JSONObject object = jsons.getObject();
				if (!object.isNull("retcode") && !"".equals(object.getString("retcode"))) {
					String retcode = object.getString("retcode");
					if ("1".equals(retcode) || "2".equals(retcode)) {
						result = false;
					} else if ("-1".equals(retcode)) {
						result = true;
					} else if ("-2".equals(retcode)) {
						result = true;
					}
				}
			}
		} catch (JSONException e) {
			Logger.logMessage("JSON输入参数有误");
			e.printStackTrace();
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.logMessage("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}
		return result;
	}

	/**
	 * 检测用户
	 * 
	 * @param context
	 */
	public static void checkUser(Context context) throws Exception {
		try {
			String action = "userCheck";
			JSONObject para = buildBaseParams(context, action);
			// Only reclist and the prefix value are read from the reply; the retcode is ignored.
			String dataStr = postRequest(context, "http://api.example:6001/ringUserOriginal/ringUser", action, para);
			Logger.log("datamode", "UserCheck:---dataStr" + dataStr);
			// An empty reply returns without touching the stored labels or the prefix.
			if (TextUtils.isEmpty(dataStr)) {
				return;
			}
			JsonResponse jsons = new JsonResponse(dataStr);
			if (!jsons.isFailed()) {
				JSONObject jsonObject = jsons.getObject();
				if (!jsonObject.isNull("reclist")){
					// reclist is stored as raw text under LABLES.
					PrefsManager.getInstance(context).putString("LABLES", jsonObject.getString("reclist"));
				}
				if (hasKey(jsonObject, "ALICLOUDPRE")) {
					AppConfig.aliCloudPre = jsonObject.getString("ALICLOUDPRE");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.logMessage("JSON输入参数有误");
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			e.printStackTrace();
			// Non-JSON failures are only logged, so the method returns normally after a network
			// error.
			Logger.logMessage("网络数据有误也有可能是");
		}
	}

	/**
	 * 广场列表
	 * 
	 * @param context
	 * @param pageindex 加载的页面
	 * @param pagetype
	 * @param datadbid
	 * @param seetype
	 * @param citycode
	 * @param isOne     只保留铃声类型为1、2、7的项
	 * @return
	 */
	public static List<RingItem> loadSquareList(Context context, int pageindex, String pagetype, String datadbid,
			String seetype, String citycode, boolean isOne, String otherpid) throws Exception {
		// The list is returned even when empty. Null is returned only when both the post and the
		// cache yield empty text.
		List<RingItem> squarelist = new ArrayList<RingItem>();
		try {
			String action = "squareList";
			JSONObject para = buildBaseParams(context, action);
			// Every value is sent as text, and concatenating with "" also turns a null argument
			// into "null".
			para.put("pagesize", pageSize+"");
			para.put("pageindex", pageindex+"");
			para.put("pagetype", pagetype+"");
			para.put("datadbid", datadbid+"");
			para.put("seetype", seetype+"");
			para.put("citycode", citycode+"");
			para.put("otherpid", otherpid+"");
			// The key repeats every request value, so each combination of page and filters has its
			// own cache entry. With pageSize 26, pageindex 1 and the others a, b, c, d, e it reads
			// "squareList&pagesize=26&pageindex=1&pagetype=a&datadbid=b&seetype=c&citycode=d&otherpid=e".
			StringBuilder cache = new StringBuilder(action + "&");
			cache.append("pagesize=" + pageSize + "&pageindex=" + pageindex + "&pagetype=" + pagetype
					+ "&datadbid=" + datadbid + "&seetype=" + seetype + "&citycode=" + citycode
					+ "&otherpid=" + otherpid);

			String dataStr = postCachedRequest(context, "http://api.example:6000/ringUnionOriginal/ringUnion", action, cache, para);
			Logger.log("datamode","广场列表 dataStr "+ dataStr);
			if (TextUtils.isEmpty(dataStr)) {
				return null;
			}
			JsonResponse jsons = new JsonResponse(dataStr);
			if (!jsons.isFailed()) {
				if (!jsons.getObject().isNull("ringlist")) {
					JsonResponse ringlistJsons = new JsonResponse(jsons.getValue("ringlist").toString());
					if (ringlistJsons.isArray()) {
						JSONArray array = ringlistJsons.getArray();
						for (int i = 0; i < array.length(); i++) {
							// Each entry has its own try, so a bad one is logged and skipped while
							// the rest are still added.
							try {
								RingItem item = parseRingItem(array.getJSONObject(i));
								if (item != null) {
									item.getRingUrl();
									// With isOne set, only ring types "1", "2" and "7" are kept
									// and other types are dropped.
									if (isOne) {
										if ("2".equals(item.getRingType()) || "1".equals(item.getRingType())
												|| "7".equals(item.getRingType())) {
											squarelist.add(item);
										}
									} else {
										squarelist.add(item);
									}
								}
							} catch (Exception e) {
								Logger.printMessage("kim"+ e);
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.printMessage("kim"+ e);
			Logger.logMessage("JSON输入参数有误");
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.printMessage("kim"+ e);
			Logger.logMessage("网络数据有误:" + e);
			throw new Exception("网络数据有误");
		}
		return squarelist;
	}

	 /**
	  * 收藏
	  * @param context
	  * @param rid			铃声id
	  * @param type
	  * @return
	  */
	 public static ArrayMap<String, String> requestCollect(Context context, String rid, String type, String toCollect) throws Exception {
	 	// Holds ret and desc when the reply has them. The map comes back empty when the request
	 	// fails or the reply is flagged as failed.
	 	ArrayMap<String, String> retdata = new ArrayMap<String, String>(2);
	 	try {
	 		String action;
	 		action = "requestCollect";
	 		JSONObject para = buildBaseParams(context, action);
	 		para.put("ringid", rid);
	 		para.put("type", type);
	 		para.put("tocollect", toCollect);
	 		String dataStr = postRequest(context, "http://api.example:6000/ringUnionOriginal/ringUnion", action, para);
	 		Logger.print("datamode", "收藏:" + dataStr);
	 		JsonResponse dataJsons = new JsonResponse(dataStr);
	 		if (!dataJsons.isFailed()) {
	 			JSONObject dataJson = dataJsons.getObject();
	 			if (!dataJson.isNull("retcode")) {
	 				// Values are stringified with + "", so numeric and string retcodes both work.
	 				retdata.put("ret", dataJson.get("retcode") + "");
	 			}
	 			if (!dataJson.isNull("retcontent")) {
	 				retdata.put("desc", dataJson.get("retcontent") + "");
	 			}
	 		}
	 	} catch (JSONException e) {
	 		Logger.logMessage("JSON输入参数有误");
	 		throw new Exception("JSON输入参数有误");
	 	} catch (Exception e) {
	 		// Network and other non-JSON failures are only logged, and the map, possibly empty, is
	 		// still returned.
	 		Logger.logMessage("网络数据有误也有可能是");
	 	}
	 	return retdata;
	 }

	/**
	 * 上传发布
	 */
	public static Map<String, String> publishRing(Context context, String  type,String ringtype, String memo, String price,
			String priceType, String freelist, String remindlist, String picurl, String ringurl, String demandid, String otherpid, String time) throws Exception {
		String action = "";
		// The result can hold ret, desc and rid, each only when the reply has it.
		Map<String, String> retdata = new HashMap<String, String>();
		try {
			action = "publish";
			JSONObject para = buildBaseParams(context, action);
			para.put("publishtype", type);
			para.put("ringtype", ringtype);
			para.put("memo", memo);
			para.put("paynum", price);
			// The price type goes out as giftid and the price as paynum.
			para.put("giftid", priceType);
			para.put("freelist", freelist);
			para.put("remindlist",remindlist);
			para.put("picurl",picurl);
			para.put("ringurl",ringurl);
			para.put("demandid",demandid); //需求ID
			para.put("otherpid",otherpid);
			para.put("time",time);
			String dataStr = postRequest(context, "http://api.example:6000/ringUnionOriginal/ringUnion", action, para);
			Logger.print("datamode", "发布:" + dataStr);
			JsonResponse dataJsons = new JsonResponse(dataStr);
			if (!dataJsons.isFailed()) {
				JSONObject dataJson = dataJsons.getObject();
				if (!dataJson.isNull("retcode")) {
					retdata.put("ret", dataJson.get("retcode") + "");
				}
				if (!dataJson.isNull("retcontent")) {
					retdata.put("desc", dataJson.get("retcontent") + "");
				}
				// The reward words are shown only when isreward is the string "1" and words is
				// present.
				if (!dataJson.isNull("isreward") && "1".equals(dataJson.get("isreward")) && !dataJson.isNull("words")){
					RingUtils.showMessage(context, dataJson.getString("words"));
				}
				if (!dataJson.isNull("rid")) {
					retdata.put("rid", dataJson.get("rid")+"");
				}
			}
		} catch (JSONException e) {
			Logger.logMessage("JSON输入参数有误");
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.logMessage("网络数据有误也有可能是");
		}
		return retdata;
	}
	/**
	 * 上报发布 
	 */
	public static Map<String, String> reportPublished(Context context, String type,String ringid, String price,
			String demandId, String otherPid, String remindlist) throws Exception {
		String action = "";
		Map<String, String> retdata = new HashMap<String, String>();
		try {
			// Reports an already published ring by ringid and returns the same keys as
			// publishRing, except rid.
			action = "IsPublished";
			JSONObject para = buildBaseParams(context, action);
			para.put("publishtype", type);
			para.put("ringid", ringid);
			para.put("paynum", price);
			para.put("demandid",demandId); //需求ID
			para.put("otherpid",otherPid);
			para.put("remindlist",remindlist);			
			String dataStr = postRequest(context, "http://api.example:6000/ringUnionOriginal/ringUnion", action, para);
			Logger.print("datamode", "发布报告:" + dataStr);
			JsonResponse dataJsons = new JsonResponse(dataStr);
			if (!dataJsons.isFailed()) {
				JSONObject dataJson = dataJsons.getObject();
				if (!dataJson.isNull("retcode")) {
					retdata.put("ret", dataJson.get("retcode") + "");
				}
				if (!dataJson.isNull("retcontent")) {
					retdata.put("desc", dataJson.get("retcontent") + "");
				}
				if (!dataJson.isNull("isreward") && "1".equals(dataJson.get("isreward")) && !dataJson.isNull("words")){
					RingUtils.showMessage(context, dataJson.getString("words"));
				}
			}
		} catch (JSONException e) {
			Logger.logMessage("JSON输入参数有误");
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.logMessage("网络数据有误也有可能是");
		}
		return retdata;
	}
	/**
	 * 铃声分类一级列表
	 * 
	 * @param context
	 * @return
	 */
	public static List<SortItem> loadRingSorts(Context context) throws Exception {
		List<SortItem> sortList = new ArrayList<SortItem>();
		try {
			String action = "ringSort";
			JSONObject para = buildBaseParams(context, action);
			// The cache key is just the method name and "&", since this request has no paging
			// values.
			StringBuilder cache = new StringBuilder(action + "&");
			String dataStr = postCachedRequest(context, "http://api.example:6000/ringUnionOriginal/ringUnion", action, cache, para);
			Logger.print("datamode", "RingSort  " + dataStr);
			JsonResponse jsons = new JsonResponse(dataStr);
			if (!jsons.isFailed()) {
				JsonResponse sortlistJsons = new JsonResponse(jsons.getValue("sortlist").toString());
				if (sortlistJsons.isArray()) {
					JSONArray array = sortlistJsons.getArray();
					for (int i = 0; i < array.length(); i++) {
						try {
							// parseSortItem2 returns null for entries without sortid, and those
							// are skipped.
							SortItem item = parseSortItem2(array.getJSONObject(i));
							if (item != null) {
								sortList.add(item);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.logMessage("JSON输入参数有误");
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.logMessage("网络数据有误:" + e);
			throw new Exception("网络数据有误");
		}
		return sortList;
	}

	/**
	 * 得到某分类下的铃声列表
	 * @param context
	 * @param sortid
	 * @param pageindex
	 * @param sorttype
	 * @return
	 */
	public static List<RingItem> loadSortRings(Context context, String sortid, int pageindex, String sorttype) throws Exception {
		List<RingItem> ringList = new ArrayList<RingItem>();
		try {
			String action = "sortList";
			JSONObject para = buildBaseParams(context,action);
			para.put("pagesize", pageSize + "");
			para.put("pageindex", pageindex + "");
			para.put("sortid", sortid + "");
			para.put("sorttype", sorttype + "");
			StringBuilder cache = new StringBuilder(action + "&");
			// With pageSize 26, page 2, sort 7 and type 1, the key reads
			// "sortList&pagesize=26&pageindex=2&sortid=7&sorttype=1".
			cache.append("pagesize=" + pageSize + "&pageindex=" + pageindex + "&sortid=" + sortid
					+ "&sorttype=" + sorttype);
			String dataStr = postCachedRequest(context, "http://api.example:6000/ringUnionOriginal/ringUnion", action, cache, para);
			Logger.print("datamode", "铃声分类子列表 " + dataStr);
			JsonResponse jsons = new JsonResponse(dataStr);
			if (!jsons.isFailed()) {
				JsonResponse ringlistJsons = new JsonResponse(jsons.getValue("ringlist").toString());
				if (ringlistJsons.isArray()) {
					JSONArray array = ringlistJsons.getArray();
					for (int i = 0; i < array.length(); i++) {
						try {
							RingItem item = parseRingItem(array.getJSONObject(i));
							if (item != null) {
								ringList.add(item);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.logMessage("JSON输入参数有误");
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.logMessage("网络数据有误:" + e);
			throw new Exception("网络数据有误");
		}
		return ringList;
	}

	/**
	 * 榜单列表
	 * 
	 * @param context
	 * @param bangid
	 * @param bangtype
	 * @return
	 * @throws Exception
	 */
	public static List<RingItem> loadBangRings(Context context, String bangid, String bangtype) throws Exception {
		List<RingItem> ringList = new ArrayList<RingItem>();
		try {
			String action = "bangList";
			JSONObject para = buildBaseParams(context, action);
			para.put("bangid", bangid + "");
			para.put("bangtype", bangtype + "");
			StringBuilder cache = new StringBuilder(action + "&");
			cache.append("bangid=" + bangid + "&bangtype=" + bangtype);
			String dataStr = postCachedRequest(context, "http://api.example:6000/ringUnionOriginal/ringUnion", action, cache, para);
			Logger.print("datamode", "榜单列表 " + dataStr);
			JsonResponse jsons = new JsonResponse(dataStr);
			if (!jsons.isFailed()) {

				JSONObject dataJson = jsons.getObject();
				// The collect flag goes into a static field on MyApp, so the last chart loaded
				// sets its value.
				if (!dataJson.isNull("iscollect")) {
					MyApp.getInstance();
					MyApp.RingBangCollect = dataJson.getString("iscollect");
				}

				JsonResponse ringlistJsons = new JsonResponse(jsons.getValue("ringlist").toString());
				if (ringlistJsons.isArray()) {
					JSONArray array = ringlistJsons.getArray();
					for (int i = 0; i < array.length(); i++) {
						try {
							RingItem item = parseRingItem(array.getJSONObject(i));
							if (item != null) {
								ringList.add(item);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.logMessage("JSON输入参数有误");
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.logMessage("网络数据有误:" + e);
			throw new Exception("网络数据有误");
		}
		return ringList;
	}

	/**
	 * 彩铃精选列表：广告列表+铃声列表
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public ClassicRingList loadClassicList(Context context, int pageindex) throws Exception {
		// Fills one ClassicRingList with column items from adlist and ring items from ringlist. A
		// null or "null" reply returns null instead.
		ClassicRingList classlist = new ClassicRingList();
		try {
			String action = "cliassicList";
			// The method name is spelled cliassicList, and the same text starts the cache key.
			JSONObject para = buildBaseParams(context, action);
			para.put("pageindex", pageindex + "");
			para.put("pagesize", pageSize + "");
			StringBuilder cache = new StringBuilder(action + "&");
			cache.append("pagesize=" + pageSize + "&pageindex=" + pageindex);
			String dataStr = postCachedRequest(context, "http://api.example:6000/ringUnionOriginal/ringUnion", action, cache, para);
			Logger.print("datamode", "铃声精选列表 " + dataStr);
			if(dataStr==null || dataStr.equals("null")){
				classlist = null;
				return classlist;
			}
			JsonResponse jsons = new JsonResponse(dataStr);
			if (!jsons.isFailed()) {
				// A missing adlist becomes "", so JsonResponse gets text rather than null;
				// ringlist is handled the same way.
				String adlistStr = jsons.getValue("adlist") == null ? "" : jsons.getValue("adlist").toString();
				JsonResponse adlistJsons = new JsonResponse(adlistStr);
				if (adlistJsons.isArray()) {
					JSONArray array = adlistJsons.getArray();
					for (int i = 0; i < array.length(); i++) {
						CloumnItem item = parseColumnItem(array.getJSONObject(i));
						if (item != null) {
							classlist.addColumn(item);
						}
					}
				}

				String ringlistStr = jsons.getValue("ringlist") == null ? "" : jsons.getValue("ringlist").toString();
				JsonResponse ringlistJsons = new JsonResponse(ringlistStr);
				if (ringlistJsons.isArray()) {
					JSONArray array = ringlistJsons.getArray();
					for (int i = 0; i < array.length(); i++) {
						// This loop has no per-item try, so a bad ring entry throws and ends the
						// whole call.
						RingItem item = parseRingItem(array.getJSONObject(i));
						if (item != null) {
							classlist.addRing(item);
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.logMessage("JSON输入参数有误");
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.logMessage("网络数据有误:" + e);
			throw new Exception("网络数据有误");
		}
		return classlist;
	}

	/**
	 * 标签列表
	 * 
	 * @return 返回的标签列表，数据为"null"时返回null
	 */

	public static ArrayList<LabelItem2> loadLabels(Context context,
			int pageindex, String recid) throws Exception {
		// Returns null when the reply text is null or "null". Otherwise it returns the parsed
		// labels, empty when lablelist is missing or is not an array.
		ArrayList<LabelItem2> itemlist = new ArrayList<LabelItem2>();
		try {
			String action = "getLabelList";
			JSONObject para = buildBaseParams(context, action);
			para.put("pageindex", pageindex + "");
			para.put("pagesize", pageSize + "");
			para.put("recid", recid);
			StringBuilder cache = new StringBuilder(action + "&");
			cache.append("pagesize=" + pageSize + "&pageindex=" + pageindex);
			// recid goes into the key under lableid, while the request sends it as recid.
			cache.append("&lableid=" + recid);
			String datastr_ = postCachedRequest(context,
					"http://api.example:6000/ringUnionOriginal/ringUnion", action, cache, para);
			if (datastr_ == null || datastr_.equals("null")) {
				itemlist = null;
				return itemlist;
			}
			Logger.print("GBLABLE", " /n/r  datastr_:" + datastr_);
			JsonResponse jsons = new JsonResponse(datastr_);
			JSONObject dataJson;
			if (!jsons.isFailed()) {
				dataJson = jsons.getObject();
				if (hasKey(dataJson, "lablelist")) {
					JsonResponse labelsJS = new JsonResponse(
							dataJson.getString("lablelist"));
					if (labelsJS.isArray())
						itemlist = parseDataList(labelsJS.getArray());
				}
			}
		} catch (JSONException e) {
			Logger.logMessage("JSON输入参数有误");
			throw new Exception("JSON输入参数有误");
		} catch (Exception e) {
			Logger.logMessage("网络数据有误:" + e);
			throw new Exception("网络数据有误");
		}
		return itemlist;
	}

	/**
	 * 判断某个json表示的对象是否包含相应的key
	 * 
	 * @param jsonobject
	 * @param key
	 * @return
	 */
	private static boolean hasKey(JSONObject jsonobject, String key) {
		// True when the key exists and is not JSON null; an explicit null counts as absent.
		return !jsonobject.isNull(key);
	}

	
	/**获取求铃广场列表(getSeekRingSquareList)
	 * 求铃
	 * @param pageIndex //页码
	 * @param dataDbId //数据库ID
	 */
	public static ArrayList<SeekRingItem> getSeekRingSquareList(Context context, int pageIndex,String dataDbId) throws Exception {
		ArrayList<SeekRingItem> volist = new ArrayList<SeekRingItem>();
		try {
			JSONObject inputObj = buildBaseParams(context, "getSeekRingSquareList");
			inputObj.put("pageindex", String.valueOf(pageIndex));//页码
			inputObj.put("pagesize", String.valueOf(pageSize));
			inputObj.put("datadbid", dataDbId);
			// The cache key carries only pagesize and pageindex; two calls that differ only in
			// dataDbId build the same key.
			String dataStr = requestCached(context, "http://service.example:6000/union/api","getSeekRingSquareList", 
					new StringBuilder("getSeekRingSquareList").append(
							"&").append("pagesize=" + String.valueOf(pageSize) + "&pageindex=" + String.valueOf(pageIndex))
					, inputObj);
			// A literal "null" body is handled like no body. Both return null, which callers must
			// tell apart from the empty list returned below.
			if (dataStr == null || dataStr.equals("null")) {
				// 获取数据出错
				return null;
			}
			Logger.log("datamode","getSeekRingLocaleList:"+dataStr);
			JsonResponse jsRet = new JsonResponse(dataStr);
			// An error reply, a missing "datalist", or a "datalist" that is not an array all leave
			// volist empty rather than null.
			if (!jsRet.isError()) {
				JSONObject jsObj = jsRet.getJsonObject();			
				boolean hasdatalist = hasKey(jsObj, "datalist");
				if (hasdatalist) {
					// The list is read back as a string and parsed again, so both an embedded
					// array and an array-shaped string are accepted.
					jsRet = new JsonResponse(jsObj.getString("datalist"));
					if (jsRet.isArray()) {
						JSONArray jsArr = jsRet.getJsonArray();
						volist = parseSeekRingList(jsArr);
					}
			}
		}

		return volist;
		} catch (JSONException je) {
			Logger.logMessage("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
			throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		} catch (Exception e) {
			Logger.logMessage("\u7f51\u7edc\u6570\u636e\u6709\u8bef:"+e);
			throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
		}

	}
	
	
	/**
	 * 获取我的求铃列表(getMyDemandList)
	 */
	public static ArrayList<SeekRingItem> getMyDemandList(Context context, int pageIndex) throws Exception {
		// Same handling as getSeekRingSquareList: null for a null or "null" reply, otherwise a
		// list that is empty when datalist is missing or is not an array.
		ArrayList<SeekRingItem> volist = new ArrayList<SeekRingItem>();
		try {
			JSONObject inputObj = buildBaseParams(context, "getMyDemandList");
			inputObj.put("pageindex", String.valueOf(pageIndex));//页码
			inputObj.put("pagesize", String.valueOf(pageSize));
			String dataStr = requestCached(context, "http://service.example:6000/union/api","getMyDemandList", 
					new StringBuilder("getMyDemandList").append(
							"&").append("pagesize=" + String.valueOf(pageSize) + "&pageindex=" + String.valueOf(pageIndex))
					, inputObj);
			if (dataStr == null || dataStr.equals("null")) {
				// 获取数据出错
				return null;
			}
			Logger.log("GBgetMyDemandList"," /n/r  datastr_:"+dataStr);
			JsonResponse jsRet = new JsonResponse(dataStr);
			if (!jsRet.isError()) {
				JSONObject jsObj = jsRet.getJsonObject();			
				boolean hasdatalist = hasKey(jsObj, "datalist");
				if (hasdatalist) {
					jsRet = new JsonResponse(jsObj.getString("datalist"));
					if (jsRet.isArray()) {
						JSONArray jsArr = jsRet.getJsonArray();
						volist = parseSeekRingList(jsArr);
					}
			}
		}

		return volist;
		} catch (JSONException je) {
			Logger.logMessage("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
			throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		} catch (Exception e) {
			Logger.logMessage("\u7f51\u7edc\u6570\u636e\u6709\u8bef:"+e);
			throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
		}

	}
	
	
	/**获取铃声/求铃详细信息
	 * 
	 * @param ringid 铃声id
	 * @param ringtype //类型
	 * @param ringuser //所属用户
	 * @param gettype //获取类型
	 */
	
	@SuppressWarnings("static-access")
	public static RingDetail getRingDetailInfo(Context context , String ringid, String ringtype,
			String ringuser,String gettype) throws Exception {
		try {
			// The cache key repeats all four arguments, so each ring and request type is cached
			// separately.
			JSONObject inputObj = buildBaseParams(context, "getRingDetailInfo");
			inputObj.put("ringid", ringid);
			inputObj.put("ringtype", ringtype);
			inputObj.put("ringuser", ringuser);
			inputObj.put("gettype", gettype);
			String dataStr = requestCached(context, "http://service.example:6000/union/api","getRingDetailInfo", 
					new StringBuilder("getRingDetailInfo").append(
							"&").append("ringid=" + ringid + "&ringtype=" + ringtype + "&ringuser=" + ringuser + "&gettype=" + gettype)
					, inputObj);
			if (dataStr == null || dataStr.equals("null")) {
				// 获取数据出错
				return null;
			}
			Logger.log("GB"," /n/r  datastr_:"+dataStr);
			JsonResponse jsRet = new JsonResponse(dataStr);
			// Stays null unless retcode is "1" or "-3". A missing retcode is left as "" and also
			// gives null.
			RingDetail ringDetailInfo = null;
			if (!jsRet.isError()) {
				JSONObject jsObj = jsRet.getJsonObject();	
				String retcode ="";
				if (hasKey(jsObj, "retcode")) {
					retcode = jsObj.getString("retcode");
				}
				// retcode is compared as text, so "1" matches but "01" or 1.0 sent as a string
				// does not.
				if ("1".equals(retcode)) {
					ringDetailInfo = new RingDetail();
					ringDetailInfo.setRetcode(retcode);
					if(hasKey(jsObj,"iscollect")){
						ringDetailInfo.setIsCollect(jsObj.getString("iscollect"));
					}
					if (hasKey(jsObj,"isstar")) {
						ringDetailInfo.setIsStar(jsObj.getString("isstar"));
					}
					if (hasKey(jsObj, "getflowernum")) {
						ringDetailInfo.setFlowerNum(jsObj.getString("getflowernum"));
					}
					if (hasKey(jsObj, "getdiamondnum")) {
						ringDetailInfo.setDiamondNum(jsObj.getString("getdiamondnum"));
					}
					if (hasKey(jsObj, "comment_num")) {
						ringDetailInfo.setCommentNum(jsObj.getString("comment_num"));
					}
					if (hasKey(jsObj, "rdowntimes")) {
						ringDetailInfo.setDownloadTimes(jsObj.getString("rdowntimes"));
					}
					if (hasKey(jsObj, "listen_num")) {
						ringDetailInfo.setListenNum(jsObj.getString("listen_num"));
					}
					// gettype 3: the response also carries the ring item itself
					if ("3".equals(gettype)) {
						// parseRingItem reads the top level of the reply, so the ring item is null
						// unless the reply carries rid or dubid.
						RingItem ringItem = parseRingItem(jsObj);
						ringDetailInfo.setRingItem(ringItem);
					}
					
					
					if (hasKey(jsObj, "praiselist")) {
						JsonResponse praiseRet = new JsonResponse(jsObj.getString("praiselist"));
						if(praiseRet.isArray()){
							JSONArray jsArr = praiseRet.getJsonArray();
							for (int i = 0; i < jsArr.length(); i++) {
								// The try is per entry, so one malformed praise item is only
								// printed and skipped, and the remaining items are still added.
								try {
			
									org.json.JSONObject jsonObj = jsArr.getJSONObject(i);
								
									AdItem advo = new AdItem();
									if (hasKey(jsonObj,"uid")) {
										advo.setUid(jsonObj.getString("uid"));
									}
									if (hasKey(jsonObj,"imageurl")) {
										advo.setImageUrl(jsonObj.getString("imageurl"));
									}
									if (hasKey(jsonObj,"giftcount")) {
										advo.setGiftCount(jsonObj.getString("giftcount"));
									}
									if (hasKey(jsonObj,"giftid")) {
										advo.setGiftId(jsonObj.getString("giftid"));
									}
									ringDetailInfo.getPraiseList().add(advo);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}else if("-3".equals(retcode)){
					ringDetailInfo = new RingDetail();
					ringDetailInfo.setRetcode(retcode);
				}
		}
		return ringDetailInfo;
		} catch (JSONException je) {
			Logger.logMessage("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
			throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		} catch (Exception e) {
			Logger.logMessage("\u7f51\u7edc\u6570\u636e\u6709\u8bef:"+e);
			Log.e("XRF", "\u7f51\u7edc\u6570\u636e\u6709\u8bef:"+e);
			throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
		}

	}
	
	/**获取评论列表
	 * 
	 * @param pageindex 页码
	 */
	public static ArrayList getCommentList(Context context, String ringid,String pageindex,String source) throws Exception {
		// Raw list holding CommentItem objects; entries for which parseCommentItem returns null
		// are dropped.
		ArrayList volist = new ArrayList();
		try {
			// The cache key holds ringid, page size and page index, but not source.
			JSONObject inputObj = buildBaseParams(context, "getCommentList");
			inputObj.put("ringid", ringid);
			inputObj.put("pageindex", pageindex);
			inputObj.put("pagesize", String.valueOf(pageSize));
			inputObj.put("source", source);
			String dataStr = requestCached(context, "http://service.example:6000/union/api","getCommentList", 
					new StringBuilder("getCommentList&ringid=" + ringid).append(
							"&").append("pagesize=" + String.valueOf(pageSize) + "&pageindex=" + pageindex)
					, inputObj);
			if (dataStr == null || dataStr.equals("null")) {
				// 获取数据出错
				return null;
			}
			Logger.log("GB"," /n/r  datastr_:"+dataStr);
			JsonResponse jsRet = new JsonResponse(dataStr);
			if (!jsRet.isError()) {
				JSONObject jsObj = jsRet.getJsonObject();	
				
				// The key is spelled "respinselist" here, matching the reply field name.
				if (hasKey(jsObj, "respinselist")) {
					jsRet = new JsonResponse(jsObj.getString("respinselist"));
					if (jsRet.isArray()) {
						JSONArray jsArr = jsRet.getJsonArray();
						for (int i = 0; i < jsArr.length(); i++) {
							// Unlike the praise loop, a bad entry here throws and aborts the whole
							// call through the outer catch.
							org.json.JSONObject jsonObj = jsArr.getJSONObject(i);
							
							CommentItem item = parseCommentItem(jsonObj);
							if (item != null) {
								volist.add(item);
							}
						}
					}
			}
		}

		return volist;
		} catch (JSONException je) {
			Logger.logMessage("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
			throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		} catch (Exception e) {
			Logger.logMessage("\u7f51\u7edc\u6570\u636e\u6709\u8bef:"+e);
			throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
		}

	}
	
	
	/**求铃回应列表
	 */
	public static ArrayList<RingItem> getRespRingList(Context context, String ringid,String pageIndex) throws Exception {
		ArrayList<RingItem> volist = new ArrayList<RingItem>();
		try {
			// Cache key holds ringid and the paging values.
			JSONObject inputObj = buildBaseParams(context, "getRespRingList");
			inputObj.put("ringid", ringid);
			inputObj.put("pageindex", pageIndex);
			inputObj.put("pagesize", String.valueOf(pageSize));
			String dataStr = requestCached(context, "http://service.example:6000/union/api","getRespRingList", 
					new StringBuilder("getRespRingList&ringid=" + ringid).append(
							"&").append("pagesize=" + String.valueOf(pageSize) + "&pageindex=" + pageIndex)
					, inputObj);
			if (dataStr == null || dataStr.equals("null")) {
				// 获取数据出错
				return null;
			}
			Logger.log("GB"," /n/r  datastr_:"+dataStr);
			JsonResponse jsRet = new JsonResponse(dataStr);
			if (!jsRet.isError()) {
				JSONObject jsObj = jsRet.getJsonObject();			
				boolean hasdatalist = hasKey(jsObj, "datalist");
				if (hasdatalist) {
					jsRet = new JsonResponse(jsObj.getString("datalist"));
					if (jsRet.isArray()) {
						JSONArray jsArr = jsRet.getJsonArray();
						for (int i = 0; i < jsArr.length(); i++) {
							org.json.JSONObject jsonOvj = jsArr.getJSONObject(i);
							// Items that parseRingItem returns as null are left out, so the list
							// can be shorter than the reply array.
							RingItem item = parseRingItem(jsonOvj);
							if (item != null) {
								volist.add(item);
							}
						}
					}
			}
		}

		return volist;
		} catch (JSONException je) {
			Logger.logMessage("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
			throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		} catch (Exception e) {
			Logger.logMessage("\u7f51\u7edc\u6570\u636e\u6709\u8bef:"+e);
			throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
		}

	}
	
	/**读取我的回应列表
	 */
	public static ArrayList<RingResponse> getMyResponseList(Context context,String pageIndex) throws Exception {
		ArrayList<RingResponse> volist = new ArrayList<RingResponse>();
		try {
			// No ringid is sent; the list is chosen by the pid in the base params, and the key
			// holds only paging values.
			JSONObject inputObj = buildBaseParams(context, "getMyResponseList");
			inputObj.put("pageindex", pageIndex );
			inputObj.put("pagesize", String.valueOf(pageSize));
			String dataStr = requestCached(context, "http://service.example:6000/union/api","getMyResponseList", 
					new StringBuilder("getMyResponseList").append(
							"&").append("pagesize=" + String.valueOf(pageSize) + "&pageindex=" + pageIndex)
					, inputObj);
			if (dataStr == null || dataStr.equals("null")) {
				// 获取数据出错
				return null;
			}
			Logger.log("GBMYRESPONSE",dataStr);
			JsonResponse jsRet = new JsonResponse(dataStr);
			if (!jsRet.isError()) {
				JSONObject jsObj = jsRet.getJsonObject();			
				// This reply holds pairs under "respinselist". Each pair needs both
				// "response_info" and "request_info", and both must parse to a RingItem. Any other
				// pair is skipped and never added.
				boolean hasdatalist = hasKey(jsObj, "respinselist");
				if (hasdatalist) {
					JsonResponse listRet = new JsonResponse(jsObj.getString("respinselist"));
					if (listRet.isArray()) {
						JSONArray jsArr = listRet.getJsonArray();
						for (int i = 0; i < jsArr.length(); i++) {
							org.json.JSONObject jsonOvj = jsArr.getJSONObject(i);
							RingResponse  response = new RingResponse();
							if(hasKey(jsonOvj, "response_info")){
								JsonResponse responseRet = new JsonResponse(jsonOvj.getString("response_info"));
								if (!jsRet.isError()) {
									JSONObject jsObj2 = responseRet.getJsonObject();
									RingItem item = parseRingItem(jsObj2);
									if (item==null) {
										// continue drops the whole pair, not just the response
										// half.
										continue;
									}
									item.getRingUrl();
									if ("2".equals(item.getRingType())
											||"1".equals(item.getRingType())
											||"7".equals(item.getRingType())) {
										response.setResponseRing(item);
									}else {
										response.setResponseRing(item);
									}
								}
								if (hasKey(jsonOvj, "request_info")) {
									JsonResponse requestRet = new JsonResponse(jsonOvj.getString("request_info"));
									if (!jsRet.isError()) {
										JSONObject jsObj2 = requestRet.getJsonObject();
										RingItem item2 = parseRingItem(jsObj2);
										if (item2==null) {
											continue;
										}
										response.setRequestRing(item2);
									}
									// Added only after request_info has been handled, so pairs
									// without request_info never reach the list.
									volist.add(response);
								}
							}
							
						}
					}
			}
		}

		return volist;
		} catch (JSONException je) {
			Logger.logMessage("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
			throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		} catch (Exception e) {
			Logger.logMessage("\u7f51\u7edc\u6570\u636e\u6709\u8bef:"+e);
			throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
		}

	}
	
	/**增加或者删除关注
	 * 
	 * @param gzpid 添加关注的用户ID
	 * @param type 关注操作类型
	 */
	public static boolean addOrDeleteAttention(Context context, String gzpid,String type) throws Exception {

		try {
			// type selects adding or deleting; its values come from the caller.
			JSONObject inputObj = buildBaseParams(context, "addOrDeleteGZ");
			inputObj.put("gzpid", gzpid );
			inputObj.put("type", type);
			// A write call on the user service (port 6001), sent uncached.
			String dataStr = postRequest(context, "http://service.example:6001/user/api","addOrDeleteGZ", inputObj);
			// A null or "null" reply returns false without throwing.
			if (dataStr == null || dataStr.equals("null")) {
				// 获取数据出错
				return false;
			}
			Logger.log("GBaddOrDeleteGZ"," /n/r  datastr_:"+dataStr);
		JsonResponse jsRet = new JsonResponse(dataStr);
			if (!jsRet.isError()) {
				JSONObject jsObj = jsRet.getJsonObject();	
				if (hasKey(jsObj, "retcode")) {
					// Any retcode above zero counts as success. A non-numeric retcode throws
					// NumberFormatException, which the generic catch rethrows, so the caller gets
					// an exception rather than false.
					int curretcode = Integer.parseInt(jsObj.getString("retcode"));
					if(curretcode>0){
						return true;
					}
				}
			}
		return false;

	} catch (JSONException je) {
		Logger.logMessage("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
	} catch (Exception e) {
		Logger.logMessage("\u7f51\u7edc\u6570\u636e\u6709\u8bef:"+e);
		throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
	}
}
	
	/**删除我的回应  
	 * 
	 * @param requestringid 求铃ID
	 * @param responseringid 回应铃声ID
	 */
	public static boolean deleteMyDemandResponse(Context context, String requestringid,String responseringid) throws Exception {
		try {
			JSONObject inputObj = buildBaseParams(context, "delMyDemandResponse");
			inputObj.put("request_ringid", requestringid );
			inputObj.put("response_ringid", responseringid);
			// Sent uncached to the union service with both ring ids.
			String dataStr = postRequest(context, "http://service.example:6000/union/api","delMyDemandResponse", inputObj);
			if (dataStr == null || dataStr.equals("null")) {
				// 获取数据出错
				return false;
			}
			Logger.log("GB"," /n/r  datastr_:"+dataStr);
			Log.e("datamode","dataStr:"+dataStr);
			JsonResponse jsRet = new JsonResponse(dataStr);
			if (!jsRet.isError()) {
				JSONObject jsObj = jsRet.getJsonObject();	
				if (hasKey(jsObj, "retcode")) {
					// Same rule as the other deletes: retcode greater than zero means success, and
					// a non-numeric value surfaces as an exception.
					int curretcode = Integer.parseInt(jsObj.getString("retcode"));
					if(curretcode>0){
						return true;
					}
				}
			}
			return false;

		}catch (JSONException je) {
			Logger.logMessage("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
			throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		} catch (Exception e) {
			Logger.logMessage("\u7f51\u7edc\u6570\u636e\u6709\u8bef:"+e);
			throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
		}	
	}

	
	/**删除评论(delCommit)
	 */
	public static boolean deleteComment(Context context, String commentid,String ringid) throws Exception {

		try {
			JSONObject inputObj = buildBaseParams(context, "delCommit");
			inputObj.put("commtid", commentid );
			inputObj.put("ringid", ringid);
			// Sent uncached to the union service, with the comment id under the key commtid.
			String dataStr = postRequest(context, "http://service.example:6000/union/api","delCommit", inputObj);
			if (dataStr == null || dataStr.equals("null")) {
				// 获取数据出错
				return false;
			}
			Logger.log("GBdelCommit"," /n/r  datastr_:"+dataStr);
		JsonResponse jsRet = new JsonResponse(dataStr);
			if (!jsRet.isError()) {
				JSONObject jsObj = jsRet.getJsonObject();	
				if (hasKey(jsObj, "retcode")) {
					// Positive retcode means deleted. A missing retcode or an error reply returns
					// false.
					int curretcode = Integer.parseInt(jsObj.getString("retcode"));
					if(curretcode>0){
						return true;
					}
				}
			}
		return false;

	} catch (JSONException je) {
		Logger.logMessage("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
	} catch (Exception e) {
		Logger.logMessage("\u7f51\u7edc\u6570\u636e\u6709\u8bef:"+e);
		throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
	}
}
	
	
	/**添加评论，或者回复(setComment)
	 */
	public static String setComment(Context context, CommentItem commentItem) throws Exception {
		try {
			// Posts the comment text with the ring, its owner and secondid; on success the new
			// comment id is the result.
			JSONObject inputObj = buildBaseParams(context, "setComment");
			inputObj.put("ringid", commentItem.getRingId() );
			inputObj.put("ringuid", commentItem.getRingUid());//被操作的对象的用户ID
			inputObj.put("firstcontent",commentItem.getFirstContent());//发表的评论/回复
			inputObj.put("secondid", commentItem.getSecondId());
			String dataStr = postRequest(context, "http://service.example:6000/union/api","setComment", inputObj);
			if (dataStr == null || dataStr.equals("null")) {
				// 获取数据出错
				return null;
			}
			Logger.log("GBsetComment"," /n/r  datastr_:"+dataStr);
		JsonResponse jsRet = new JsonResponse(dataStr);
			if (!jsRet.isError()) {
				JSONObject jsObj = jsRet.getJsonObject();	
				// Returned only when retcode is "1" and "commtid" is present. A "1" without
				// "commtid" still returns null.
				String commenId=null;
				if (hasKey(jsObj, "retcode")) {
					String curretcode = jsObj.getString("retcode");
					if("1".equals(curretcode)){
						if (hasKey(jsObj, "commtid")) {
							commenId = jsObj.getString("commtid");
						}
					}
				}
				return commenId;
			}
		return null;

	} catch (JSONException je) {
		Logger.logMessage("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
	} catch (Exception e) {
		Logger.logMessage("\u7f51\u7edc\u6570\u636e\u6709\u8bef:"+e);
		throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
	}
}

	
	/**获取数据库url(getDbUrl)
	 */
	public static String getDbUrl(Context context,String redirectPid) throws Exception {
		
		try {
			JSONObject inputObj = buildBaseParams(context, "getDbUrl");
			String sign;
			PrefsManager pm = PrefsManager.getInstance(context);
		
			// When not logged in, "pid" is sent as an empty string; put replaces any pid already
			// in the params.
			if(!pm.isLoggedIn()){
				inputObj.put("pid", "");
			}
			// The sign is added after the base params, so it overwrites any "sign" value they
			// already carried.
			sign = getSign(context, "getDbUrl", true);
			inputObj.put("sign", sign);
			// org.json's put with a null value removes the key, so null or empty becomes "" to
			// keep "redirect" in the request.
			redirectPid = TextUtils.isEmpty(redirectPid)?"":redirectPid;
			inputObj.put("redirect", redirectPid);
			String dataStr = postRequest(context, "http://service.example:6001/user/api", "getDbUrl", inputObj);
			if (dataStr == null || dataStr.equals("null")) {
				// 获取数据出错
				return null;
			}
			Logger.log("GBgetdburl", " /n/r  datastr_:" + dataStr);
			JsonResponse jsRet = new JsonResponse(dataStr);
			if (!jsRet.isError()) {
				JSONObject jsObj = jsRet.getJsonObject();
				String url = null;
				if (hasKey(jsObj, "retcode")) {
					String curretcode = (jsObj.getString("retcode"));
					if ("1".equals(curretcode)) {
						if(hasKey(jsObj,"url")){
							url = jsObj.getString("url");
						}
					}
				}
			// Null unless retcode is "1" and the reply has "url".
			return url;
			}
		return null;

	} catch (JSONException je) {
		Logger.logMessage("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
		throw new Exception("JSON\u8f93\u5165\u53c2\u6570\u6709\u8bef");
	} catch (Exception e) {
		Logger.logMessage("\u7f51\u7edc\u6570\u636e\u6709\u8bef:"+e);
		throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
	}
}
	

	


    /***
     * 获取推荐房间列表
     *
     * @return
     * @throws Exception
     */
    public static ArrayList<RoomItem> getRoomList(Context context,
            String typeId, String otherPid) throws Exception {
        // Returns null for a null or "null" reply. Otherwise it returns a list of rooms, empty
        // when roomList is missing or is not an array.
        ArrayList<RoomItem> RoomItems = new ArrayList<RoomItem>();

        try {
            String api = "getRoomListInfo";
            JSONObject form = buildBaseParams(context, api);
            // typeid is sent when non-empty, otherpid only when typeid is empty, and neither when
            // both are empty.
            if (!TextUtils.isEmpty(typeId) || !TextUtils.isEmpty(otherPid)) {
                if (TextUtils.isEmpty(typeId)) {
                    form.put("otherpid", otherPid);
                } else {
                    form.put("typeid", typeId);
                }
            }
            StringBuilder sb = new StringBuilder("getRoomListInfo&");
            // Null arguments appear in the key as the text "null"; with typeId null and otherPid
            // "42" it reads "getRoomListInfo&typeid=null&otherpid=42".
            sb.append("typeid=" + typeId + "&otherpid=" + otherPid);
            String servicePath = "ringUserOriginal/ringUser";
            // Cached, so an offline call returns the last rooms stored for the same typeid and
            // otherpid.
            String data = requestCached(context, "http://ring-api.example:6001/" + servicePath, api, sb, form);
            Logger.debug("datamode", "推荐房间 " + data);
            if (data == null || data.equals("null")) {
                return null;
            }

            JsonResponse json = new JsonResponse(data);

            if (!json.isError()) {
                JSONObject result = json.getJsonObject();
                if (hasKey(result, "roomList")) {
                    json = new JsonResponse(result.getString("roomList"));
                    if (json.isArray()) {
                        JSONArray roomList = json.getJsonArray();
                        for (int i = 0; i < roomList.length(); i++) {
                            RoomItem room = parseRoomItem(roomList
                                    .getJSONObject(i));
                            if (room != null) {
                                RoomItems.add(room);
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            Logger.error(String.format("JSON输入参数有误"));
            throw new Exception("JSON输入参数有误");
        } catch (Exception e) {
            Logger.error("网络数据有误:" + e);
            throw new Exception("网络数据有误");
        }
        return RoomItems;
    }

    /***
     * 获取热搜词
     *
     * @return
     * @throws Exception
     */
    public static SparseArray<String> getHotSearchWords(Context context)
            throws Exception {
        // An error reply returns the empty SparseArray, while a null or "null" reply returns null.
        SparseArray<String> hotWsList = new SparseArray<String>();

        try {
            String api = "getHotSearchList";
            JSONObject form = buildBaseParams(context, api);

            StringBuilder sb = new StringBuilder(api + "&");
            String servicePath = "ringUnionOriginal/ringUnion";
            String data = requestCached(context, "http://ring-api.example:6000/" + servicePath, api, sb, form);

            if (data == null || data.equals("null")) {
                return null;
            }
            Logger.debug("GBgetHotSearchList", "热搜 " + data);
            JsonResponse json = new JsonResponse(data);
            if (json.isError()) {
                return hotWsList;
            }
            JSONObject result = json.getJsonObject();
            if (hasKey(result, "datalist")) {
                json = new JsonResponse(result.getString("datalist"));
                if (json.isArray()) {
                    JSONArray array = json.getJsonArray();
                    for (int i = 0, count = 0; i < array.length(); i++) {
                        JSONObject content = array.getJSONObject(i);
                        if (hasKey(content, "keyword")) {
                            // count rises only when keyword is present, so keys stay contiguous:
                            // entries [keyword, none, keyword] give keys 0 and 1.
                            hotWsList.put(count++, content.getString("keyword"));
                        }
                    }
                }
            }

        } catch (JSONException e) {
            Logger.error(String.format("JSON输入参数有误"));
            throw new Exception("JSON输入参数有误");
        } catch (Exception e) {
            Logger.error("网络数据有误:" + e);
            throw new Exception("网络数据有误");
        }
        return hotWsList;
    }

    /**
     * 解析铃声列表
     *
     * @param data
     * @return
     */
    public static ArrayList<LabelItem2> parseRingList(String data) {
        // Returns null for empty text. It returns an empty list when result or items is missing,
        // flagged as an error, or not an array.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        ArrayList<LabelItem2> musicItems = new ArrayList<LabelItem2>();
        JsonResponse json = new JsonResponse(data);
        if (json.isError()) {
            return musicItems;
        }
        JSONObject result = json.getJsonObject();
        if (hasKey(result, "result")) {
            try {
                json = new JsonResponse(result.getString("result"));
                if (json.isError()) {
                    return musicItems;
                }
                result = json.getJsonObject();
                if (hasKey(result, "items")) {
                    json = new JsonResponse(result.getString("items"));
                    if (json.isError() || !json.isArray()) {
                        return musicItems;
                    }
                    JSONArray array = json.getJsonArray();
                    for (int i = 0; i < array.length(); i++) {
                        RingItem ringItem = parseRingItem(array
                                .getJSONObject(i));
                        if (ringItem != null) {
                            LabelItem2 item = new LabelItem2();
                            // Relative URLs get AppConfig.resourceBaseUrl prepended. Values
                            // already starting with it are left alone, so running this twice on
                            // the same item does not double the prefix.
                            if (!TextUtils.isEmpty(ringItem.getRingUrl())
                                    && !ringItem.getRingUrl().startsWith(
                                            AppConfig.resourceBaseUrl)) {
                                ringItem.setRingUrl(AppConfig.resourceBaseUrl
                                        + ringItem.getRingUrl());
                            }
                            if (!TextUtils.isEmpty(ringItem.getRingIcon())
                                    && !ringItem.getRingIcon().startsWith(
                                            AppConfig.resourceBaseUrl)) {
                                ringItem.setRingIcon(AppConfig.resourceBaseUrl
                                        + ringItem.getRingIcon());
                            }
                            if (!TextUtils.isEmpty(ringItem.getRingUserPhoto())
                                    && !ringItem.getRingUserPhoto().startsWith(
                                            AppConfig.resourceBaseUrl)) {
                                ringItem.setRingUserPhoto(AppConfig.resourceBaseUrl
                                        + ringItem.getRingUserPhoto());
                            }

                            // rmakedate is read as milliseconds since the epoch and replaced by
                            // formatted text. A value that does not parse is replaced by the
                            // current time.
                            if (!TextUtils.isEmpty(ringItem.getRingMakeData())) {
                                try {
                                    ringItem.setRingMakeData(RingUtils
                                            .formatDate(new Date(Long
                                                    .parseLong(ringItem
                                                            .getRingMakeData()))));
                                } catch (Exception e) {
                                    ringItem.setRingMakeData(RingUtils
                                            .formatDate(new Date(System.currentTimeMillis())));
                                }
                            }

                            item.setRingItem(ringItem);
                            // Every item is labelled type "0" and takes its ring id from getId.
                            item.setType("0");
                            item.setRingId(ringItem.getId());
                            musicItems.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return musicItems;
    }

    /**
     * 下载上报
     */
    public void reportDownload(Context context, String downId, String ringtype,
            String downtype) {
        // The reply is only logged, and every failure is recorded under the downreport tag instead
        // of being thrown.
        try {
            String api = "downReport";
            JSONObject form = buildBaseParams(context, api);
            form.put("downid", downId);
            form.put("ringtype", ringtype);
            form.put("downtype", downtype);
            String servicePath = "ringCount/do";
            String data = postRequest(context, "http://ring-api.example:5090/" + servicePath, api, form);
            Logger.debug("datamode", "downReport:" + data);
        } catch (JSONException e) {
            ErrorLog.record("downreport", e);
            e.printStackTrace();
        } catch (Exception e) {
            ErrorLog.record("downreport", e);
            e.printStackTrace();
        }
    }

    public void payForRing(Context context, String ringId, String money,
            String ringtype, String downtype) {
        try {
            String api = "bellRingPay";
            JSONObject form = buildBaseParams(context, api);
            form.put("ringid", ringId);
            form.put("money", money);
            // downtype goes out as type and ringtype as status; failures are recorded under the
            // same downreport tag.
            form.put("type", downtype);
            form.put("status", ringtype);
            String api2 = "ringCount/do";
            String data = postRequest(context, "http://ring-api.example:5090/" + api2, api, form);
            Logger.debug("datamode", "彩铃购买:" + data);
        } catch (JSONException e) {
            ErrorLog.record("downreport", e);
            e.printStackTrace();
        } catch (Exception e) {
            ErrorLog.record("downreport", e);
            e.printStackTrace();
        }
    }

    /**
     * 获取配音列表
     *
     * @param pageIndex
     * @return
     * @throws Exception
     */
    public static List getDubTagList(Context context, String pageIndex)
            throws Exception {
        // Returns a raw list that mixes tag names (String) with the RingItems under each, in reply
        // order. Example: tag A with two rings and tag B with one give ["A", r1, r2, "B", r3], so
        // callers must check each element's type.
        List dubList = null;
        try {
            String api = "getDubList";
            JSONObject form = buildBaseParams(context, api);
            form.put("pageindex", pageIndex);
            form.put("pagesize", String.valueOf(pageSize));
            String params = "pagesize=" + String.valueOf(pageSize) + "&pageindex="
                    + pageIndex;
            StringBuilder sb = new StringBuilder(api + "&");
            sb.append(params);
            String servicePath = "ringUserOriginal/ringUser";
            String data = requestCached(context, "http://ring-api.example:6001/" + servicePath, api, sb, form);
            Logger.info("datamode", "BgMusicCombineList:" + data);
            if (data == null || data.equals("null")) {
                return null;
            }

            JsonResponse json = new JsonResponse(data);
            // An error reply returns null, since the list is created only when dublist is an
            // array.
            if (json.isError()) {
                return dubList;
            }
            json = new JsonResponse(
                    json.getValue("dublist") == null ? "" : json.getValue(
                            "dublist").toString());
            if (json.isArray()) {
                JSONArray array = json.getJsonArray();
                dubList = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject content = array.getJSONObject(i);
                    // A tag is added only when both tagname and tagList are present and tagList is
                    // an array.
                    if (!content.isNull("tagname") && !content.isNull("tagList")) {
                        json = new JsonResponse(content.getString("tagList"));
                        if (json.isArray()) {
                            JSONArray array_ListBean = json.getJsonArray();
                            dubList.add(content.getString("tagname"));
                            for (int n = 0; n < array_ListBean.length(); n++) {
                                RingItem ringItem = parseRingItem(array_ListBean
                                        .getJSONObject(n));
                                // parseRingItem returns null for entries without rid or dubid, and
                                // that null is added as well, so callers should expect null
                                // elements.
                                dubList.add(ringItem);
                            }
                        }
                    }
                }
                Logger.info("XRF", "list:" + dubList.size());
                Logger.info("XRF", "list:" + dubList);
            }
        } catch (JSONException e) {
            Logger.error(String.format("JSON输入参数有误"));
            throw new Exception("JSON输入参数有误");
        } catch (Exception e) {
            Logger.error("网络数据有误:" + e);
            throw new Exception("网络数据有误");
        }
        return dubList;
    }

    /** 流量统计上传 **/
    public static void uploadFlowStats(Context context) {
        // Uploads every stored flow event. They are cleared only when the reply is not flagged as
        // an error, so a failed upload is retried with the next batch.
        try {
            String api = "upFlow";
            JSONObject form = buildBaseParams(context, api);
            // content is the accumulated event text that recordStatEvent appends.
            form.put("content", PrefsManager.getInstance(MyApp.getInstance())
                    .getFlowContent());
            String response = postRequest(context, "http://ring-api.example:5090/" + "ringCount/do",
                    api, form);
            Logger.info("datamode", "统计 " + response);
            JsonResponse json = new JsonResponse(response);
            if (!json.isError()) {
                PrefsManager.getInstance(MyApp.getInstance())
                        .clearFlowContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 记录流量统计事件，累计内容超过阈值时上传
     *
     * @param pos
     * @param type
     * @param seq
     * @param state
     * @param param
     * @param tag
     */
    public void recordStatEvent(String pos, String type, String seq,
            String state, String param, String tag) {
        // 事件格式：pos:..,type:..,seq:..,state:..,param:..,tag:..
        // 事件之间以分号隔开
        StringBuilder eventKey = new StringBuilder();
        // Empty fields are left out: pos "home", type "", seq "3" and the rest "" give
        // "pos:home,seq:3;". When pos is empty the event starts with a comma.
        if (!"".equals(pos)) {
            eventKey.append("pos:" + pos);
        }

        if (!"".equals(type)) {
            eventKey.append(",type:" + type);
        }

        if (!"".equals(seq)) {
            eventKey.append(",seq:" + seq);
        }

        if (!"".equals(state)) {
            eventKey.append(",state:" + state);
        }

        if (!"".equals(param)) {
            eventKey.append(",param:" + param);
        }

        if (!"".equals(tag)) {
            eventKey.append(",tag:" + tag);
        }
        eventKey.append(";");

        PrefsManager.getInstance(MyApp.getInstance()).appendFlowContent(
                eventKey.toString());
        int length = PrefsManager.getInstance(MyApp.getInstance())
                .getFlowContent().length();
        // Estimates bytes as length*2/8, so upload starts once the stored text reaches 8192
        // characters: 8192*2/8 = 2048 = 2*1024.
        long size = length * 2 / 8;
        if (size >= 2 * 1024) {
            // 流量大于2K 执行上传流量
            uploadFlowStats(MyApp.getInstance());
        }
    }

    /**
     * 设置升级弹出dialog对象
     *
     * @param dialog
     */
    public void setDialogActivity(VersionUpdateDialogActivity dialog) {
        // showProgress forwards to this dialog, and passing null stops the updates.
        this.dialogActivity = dialog;
    }

    /**
     * 本地已有更新包时，用缓存的升级信息弹出升级提示
     */
    public void cacheUpdateInfo() {
        // A null path or the literal "apkpath" both mean no usable package; checkUpdate and
        // downloadUpdateIfWifi use the same test.
        String apkpath = RingUtils.getUsableStoreApkPath();
        if (apkpath != null && !"apkpath".equals(apkpath)) {
            // Rebuilds the update info from the preferences checkVersion stored, without
            // contacting the server.
            VersionItem versionItem = new VersionItem();
            versionItem.setSoftId(PrefsManager.getInstance(
                    MyApp.getInstance()).getString("updatesoftID"));
            versionItem.setTip(PrefsManager.getInstance(
                    MyApp.getInstance()).getString("updatetip"));
            versionItem.setUpdatestatus(PrefsManager.getInstance(
                    MyApp.getInstance()).getString("updatestatus"));
            versionItem.setVersion(PrefsManager.getInstance(
                    MyApp.getInstance()).getString("updatenewversion"));
            versionItem.setMemo(PrefsManager.getInstance(MyApp.getInstance())
                    .getString("updatememo"));
            RingUtils.showVersionUpdateDialog(versionItem);

        }

    }

    /**
     * 检测本版更新
     */
    public void checkUpdate() {
        // Compares the version code stored by checkVersion with the app's own; an empty stored
        // code skips the check. A stored "15" against a current "14" continues, while "14" against
        // "14" does nothing.
        String newVersionCode = PrefsManager.getInstance(MyApp.getInstance())
                .getString("updatenewversioncode");
        String versionCode = DeviceInfo.getCachedInstance().getAppVersionCode();
        Logger.info("GBUPDATE", "newversion_:" + newVersionCode
                + " versioncode_:" + versionCode);

        if (!"".equals(newVersionCode)) {
            // Both codes must be numeric, or parseInt throws out of this method.
            int new_versioncode = Integer.parseInt(newVersionCode);
            int current_VersionCode = Integer.parseInt(versionCode);
            if (new_versioncode > current_VersionCode) {
                VersionItem versionItem = new VersionItem();
                versionItem.setSoftId(PrefsManager.getInstance(
                        MyApp.getInstance()).getString("updatesoftID"));
                versionItem.setTip(PrefsManager.getInstance(
                        MyApp.getInstance()).getString("updatetip"));
                versionItem
                        .setUpdatestatus(PrefsManager.getInstance(
                                MyApp.getInstance()).getString("updatestatus"));
                versionItem
                        .setVersion(PrefsManager.getInstance(MyApp.getInstance())
                                .getString("updatenewversion"));
                versionItem.setMemo(PrefsManager.getInstance(MyApp.getInstance())
                        .getString("updatememo"));
                // 如果没有发现apk更新包,且满足自动更新条件，则下载，否则只进行弹框
                String apkpath = RingUtils.getUsableStoreApkPath();
                Logger.info("GBUPDATE", "apkpath_:" + apkpath);
                if (apkpath == null || "apkpath".equals(apkpath)) {
                    // 检测是否可以自动更新
                    Logger.info("GBUPDATE", "one");
                    // Downloads silently only on WIFI, when updatestatus is not "2" and auto
                    // update is enabled; every other case shows the dialog.
                    if ("WIFI".equals(NetworkUtil2.getNetworkType())
                            && !"2".equals(versionItem.getUpdatestatus())
                            && PrefsManager.getInstance(MyApp.getInstance())
                            .isAutoUpdate()) {

                        downloadApk(versionItem, true, true);
                    } else {
                        Logger.info("GBUPDATE", "two");
                        if ("2".equals(versionItem.getUpdatestatus())) {
                            RingUtils.showVersionUpdateDialog(versionItem);
                        } else {
                            Logger.info("GBUPDATE", "three");
                            RingUtils.showVersionUpdateDialog(versionItem);
                        }

                    }

                } else {
                    // A stored package already exists, so the dialog is shown without downloading.
                    RingUtils.showVersionUpdateDialog(versionItem);
                }

            }

        }

    }

    /***
     * 在wifi状态下，检测更新后，下载更新包
     *
     * @param versionItem
     */
    public void downloadUpdateIfWifi(VersionItem versionItem) {
        String alreadyDownPath = RingUtils.getUsableStoreApkPath();
        if (alreadyDownPath == null || "apkpath".equals(alreadyDownPath)) { // 更新包不存在
            if ("WIFI".equals(NetworkUtil2.getNetworkType())) {// 当前网络是wifi

                // Silent and without autoupdate, so a finished download installs only when
                // Update_btn_state is set and otherwise shows nothing.
                downloadApk(versionItem, true, false);
            }
        }
    }

    /**
     * 下载新版本
     *
     * @param silent 为 true 时后台静默下载
     * @param autoupdate 为 true 时静默下载完成后弹出升级提示
     */

    public void downloadApk(final VersionItem item, final boolean silent,
            final boolean autoupdate) {
        // Runs on a new thread and reports through versioncheck_status and showProgress: "1" while
        // downloading, "2" when the package is valid, "3" on any failure.
        new Thread() {

            public void run() {
                // When the item has no soft id, a fresh checkVersion fills in id, memo, status and
                // version. If that call fails, the item is used as it is.
                if (item == null || item.getSoftId() == null
                        || "".equals(item.getSoftId())) {
                    try {
                        VersionItem new_item = checkVersion(
                                MyApp.getInstance(), "1");
                        item.setSoftId(new_item.getSoftId());
                        item.setMemo(new_item.getMemo());
                        item.setUpdatestatus(new_item.getUpdatestatus());
                        item.setVersion(new_item.getVersion());
                    } catch (Exception e) {
                        // 获取失败时沿用原有版本信息
                    }
                }
                // Resets the stop flag, so a stop requested before this run does not end it.
                appUpdateChecking = false;
                /**
                 * 限制重复下载问题--当主界面下载新版本升级apk包时，这时候打开第二个新版本升级弹框，检查到apk包正在下载中。
                 */
                if (MyApp.Version_Downloading
                        && "1".equals(PrefsManager.getInstance(
                                MyApp.getInstance()).getString(
                                "versioncheck_status"))) {
                    // 正在下载中,显示下载中
                    showProgress(1, MyApp.getInstance()
                            .getResources().getString(R.string.zm_updating_new_version), 0);
                    // Another download is already running, so this run only shows the downloading
                    // state and exits.
                    return;
                }
                /** 限制重复下载该apk包*/
                MyApp.Version_Downloading = true;
                // Marks the download as running; the check above tests this status together with
                // Version_Downloading.
                PrefsManager.getInstance(MyApp.getInstance()).putString(
                        "versioncheck_status", "1");

                String apkPath;
                // The APK address comes from the updateapkurl preference written by checkVersion,
                // not from the item.
                apkPath = PrefsManager.getInstance(MyApp.getInstance())
                        .getString("updateapkurl");

                // A missing or "null" address fails the download with status "3".
                if (apkPath == null || "".equals(RingApi.nullToEmpty(apkPath))) {
                    PrefsManager.getInstance(MyApp.getInstance()).putString(
                            "versioncheck_status", "3");
                    showProgress(3, MyApp.getInstance()
                            .getResources().getString(R.string.downpath_error), 0);
                    return;
                }
                if (!apkPath.contains("http://")) {
                    apkPath = "http://" + apkPath;
                }
                try {
                    if (!NetworkUtil2.isNetworkAvailable(MyApp.getInstance())) {
                        PrefsManager.getInstance(MyApp.getInstance())
                                .putString("versioncheck_status", "3");
                        showProgress(3, MyApp.getInstance()
                                .getResources().getString(R.string.no_net_tip), 0);
                        return;
                    }
                    // 获取下载apk包大小
                    long filesize = fetchContentLength(apkPath);
                    // filesize is the full length from a separate GET, or -1 when unknown, which
                    // later sends the download to the failure branch.
                    String savePath = null;

                    // 在存储空间中查找已下载的商店apk
                    savePath = RingUtils.findStoreApk();
                    long alreadyDown = 0;
                    if (savePath != null) {// 存在
                        // 比较最新商店版本是否与已下载本地商店的版本一致
                        String networkStoreVersion = item.getVersion();

                        String localStoreVersion = PrefsManager.getInstance(
                                MyApp.getInstance()).getString(
                                "appstore_version");

                        // A partial file is reused only when it was saved for the same version,
                        // and its length becomes the resume offset.
                        if (networkStoreVersion.equals(localStoreVersion)) {
                            alreadyDown = new File(savePath + "zmappstore.apk")
                                    .length();
                        } else {
                            // 版本号不一致 删除掉原来已下载的
                            RingUtils.deleteRecursively(savePath
                                    + "zmappstore.apk");
                            savePath = null;
                        }
                    }

                    // With no reusable file, a location is chosen for the full size.
                    if (savePath == null)
                        savePath = RingUtils.chooseStoragePath(filesize);

                    URL url = new URL(apkPath);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    // The connection times out after three seconds; no read timeout is set.
                    conn.setConnectTimeout(3 * 1000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Accept-Language", "zh-CN");
                    conn.setRequestProperty("Referer", url.toString());
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    // 继续从上次下载的大小开始下载
                    conn.setRequestProperty("Range", "bytes=" + alreadyDown
                            + "-");

                    // The Range header asks for the bytes from alreadyDown onward. A server may
                    // still answer 200 with the whole file, which is handled below.
                    conn.connect();

                    // Only 200 and 206 continue; any other status fails the download.
                    int retcode = conn.getResponseCode();
                    // 本次下载结果 206:断点续传 200：完整下载
                    if (retcode != HttpURLConnection.HTTP_OK && retcode != HttpURLConnection.HTTP_PARTIAL) {
                        PrefsManager.getInstance(MyApp.getInstance())
                                .putString("versioncheck_status", "3");
                        showProgress(3, MyApp.getInstance().getResources().getString(R.string.downloadfail), 0);
                        return;// 返回
                    }
                    // 本次http下载连接httplength大小
                    int httplength = conn.getContentLength();
                    // Both lengths must be known. Example: filesize 10,000,000 and alreadyDown
                    // 4,000,000. A 206 with httplength 6,000,000 resumes at offset 4,000,000,
                    // while a 200 with httplength 10,000,000 deletes the partial file and restarts
                    // at 0.
                    if (filesize > 0 && httplength > 0) {
                        long downed = 0;// 已下载大小
                        if (filesize <= httplength && alreadyDown > 0) {
                            // 本次返回的是完整文件，删除已下载部分并重新下载
                            Logger.debug("versioncheck", "fileSize:"
                                    + filesize + "_httplength:" + httplength
                                    + "_alreadydown:" + alreadyDown);
                            RingUtils.deleteRecursively(savePath
                                    + "zmappstore.apk");
                            savePath = RingUtils.chooseStoragePath(filesize);
                        } else {
                            // 断点续传，从本次之前已下大小继续
                            downed = alreadyDown;
                        }
                        // chooseStoragePath may give null or "" when there is no room, which ends
                        // the download as a space error.
                        if (savePath == null || "".equals(savePath)) {
                            PrefsManager.getInstance(MyApp.getInstance())
                                    .putString("versioncheck_status", "3");

                            Logger.debug("versioncheck", MyApp.getInstance()
                                    .getResources()
                                    .getString(R.string.nospace_error));

                            showProgress(3, MyApp.getInstance()
                                    .getResources().getString(R.string.nospace_error), 0);
                            return;
                        }
                        // 存储目录不存在
                        if (!new File(savePath).exists()) {
                            new File(savePath).mkdirs();
                        }
                        File file = new File(savePath + "zmappstore.apk");

                        if (!file.exists()) {// 文件不存在则创建
                            file.createNewFile();
                        }
                        // Records the version being written, so a later run can decide whether
                        // this file can be resumed.
                        PrefsManager.getInstance(MyApp.getInstance())
                                .putString("appstore_version", item.getVersion());
                        byte[] buf = new byte[1024];// 缓冲区
                        RandomAccessFile output;
                        // In rwd mode every write to the file's content goes to the storage device
                        // synchronously.
                        output = new RandomAccessFile(savePath
                                + "zmappstore.apk", "rwd");
                        // 开启文件的读写权限
                        RingUtils.grantFullPermission(file.getAbsolutePath());
                        // 定位到最近一次读取的位置
                        output.seek(downed);
                        // Writing starts at downed after the seek above, so a resumed body is
                        // appended after the saved bytes and a restarted one overwrites from 0.
                        InputStream is = conn.getInputStream();
                        int numread = 0;

                        // Stops at end of stream, when appUpdateChecking turns true, when the
                        // network is lost, or when free space is below the remaining filesize -
                        // downed bytes.
                        while ((numread = is.read(buf, 0, buf.length)) > 0
                                && !appUpdateChecking) {
                            if (!NetworkUtil2
                                    .isNetworkAvailable(MyApp.getInstance())) {
                                PrefsManager.getInstance(MyApp.getInstance())
                                        .putString("versioncheck_status", "3");
                                showProgress(3, MyApp.getInstance()
                                        .getResources().getString(R.string.no_net_tip), 0);
                                break;
                            }
                            if (!RingUtils.hasSpaceFor(savePath, filesize
                                    - downed)) {
                                PrefsManager.getInstance(MyApp.getInstance())
                                        .putString("versioncheck_status", "3");
                                // 空间不足
                                showProgress(3, MyApp.getInstance()
                                        .getResources().getString(R.string.nospace_error), 0);
                                break;
                            }

                            output.write(buf, 0, numread);

                            downed += numread;
                            // The percent is downed over filesize, so 5,000,000 of 10,000,000
                            // gives 50.
                            showProgress(1, "",
                                    (int) (((float) (downed) / filesize) * 100));
                        }

                        output.close();
                        is.close();// 关闭流

                        // 判断下载是否完成
                        if (RingUtils.isApkValid(savePath + "zmappstore.apk")) {
                            // Completion is judged by isApkValid on the file, not by the byte
                            // count, so a loop that stopped early ends in the failure branch.
                            PrefsManager.getInstance(MyApp.getInstance())
                                    .putString("versioncheck_status", "2");
                            showProgress(2, "", 100);

                            if (silent)// 后台静默下载
                            {
                                // In silent mode an install starts only when Update_btn_state is
                                // set. Otherwise, with autoupdate, the dialog opens unless it is
                                // already on the activity stack.
                                if (VersionUpdateDialogActivity.Update_btn_state) {// 升级按钮为安装状态
                                    RingUtils.installApk(
                                            MyApp.getInstance(), savePath
                                                    + "zmappstore.apk");
                                } else {
                                    if (autoupdate && !ActivityStack.getInstance(
                                            MyApp.getInstance()).containsActivity(
                                            "VersionUpdateDialogActivity")) {
                                        RingUtils.showVersionUpdateDialog(item);
                                    }
                                }
                                return;
                            } else {
                                // A non-silent download installs as soon as the file is valid.
                                RingUtils.installApk(
                                        MyApp.getInstance(), savePath
                                                + "zmappstore.apk");
                            }
                        } else {
                            // 更新包不正确，下载失败
                            PrefsManager.getInstance(MyApp.getInstance())
                                    .putString("versioncheck_status", "3");
                            // The message is skipped when the loop was stopped through
                            // appUpdateChecking. The percent passed is the integer ratio downed /
                            // filesize, which is 0 unless the whole size was written.
                            if (!appUpdateChecking)
                                showProgress(3, MyApp.getInstance()
                                        .getResources().getString(R.string.downloadfail), (int) (downed / filesize));
                            return;
                        }

                    } else {
                        // An unknown length, meaning filesize or httplength is not above zero,
                        // fails the download.
                        PrefsManager.getInstance(MyApp.getInstance())
                                .putString("versioncheck_status", "3");
                        showProgress(3, MyApp.getInstance().getResources().getString(R.string.downloadfail), 0);
                        return;
                    }

                } catch (Exception e) {
                    // Any exception marks the download failed, and the message is shown only for
                    // non-silent downloads.
                    PrefsManager.getInstance(MyApp.getInstance()).putString(
                            "versioncheck_status", "3");
                    // 静默下载失败时不提示
                    if (!silent) {
                        showProgress(3, MyApp.getInstance().getResources().getString(R.string.downloadfail), 0);
                    }
                } finally {
                    // Clears the stop flag whenever the thread ends.
                    appUpdateChecking = false;
                }
            }
        }.start();
    }



	/**
	 * Returns -1 for any status other than 200. getContentLength also gives -1 when the server
	 * sends no length.
	 */
	public int fetchContentLength(String httpUrl) throws Exception {
		// Makes its own GET only to read the length; the body is never read.
		URL url = new URL(httpUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(3000);
		// Asks for the body without compression, so the reported length is the byte count of the
		// file itself.
		conn.setRequestProperty("Accept-Encoding", "identity");
		conn.connect();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return conn.getContentLength();
		}
		return -1;
	}

	/**
	 * Does nothing while no dialog is attached.
	 */
	public void showProgress(int state, final String title, int percent) {
		if (dialogActivity != null) {
			dialogActivity.notifyProgressshow(state, title, percent);
		}
	}

	/**
	 * Returns null when "sortid" is absent or JSON null. An empty sortid yields a new SortItem
	 * that is not taken from getInstance.
	 */
	public static SortItem parseSortItem2(JSONObject json)
			throws JSONException {
		SortItem sortItem = null;
		if (!json.isNull("sortid")) {
			String sortid = (String) json.get("sortid");
			if ((sortid != null) && (!sortid.equals(""))) {
				sortItem = SortItem.getInstance(sortid);
			} else {
				sortItem = new SortItem();
			}
			sortItem.setId(sortid);
		}
		if (sortItem != null) {
			// The remaining fields are cast from get, so each present one must be a JSON string.
			if (!json.isNull("name")) {
				sortItem.setName((String) json.get("name"));
			}

			if (!json.isNull("iconurl")) {
				sortItem.setIconUrl((String) json.get("iconurl"));
			}

			if (!json.isNull("imgurl")) {
				sortItem.setImgUrl((String) json.get("imgurl"));
			}
			if (!json.isNull("memo")) {
				sortItem.setMemo((String) json.get("memo"));
			}
			if (!json.isNull("colortype")) {
				sortItem.setColorType((String) json.get("colortype"));
			}
			if (!json.isNull("iscollect")) {
				sortItem.setIsCollect((String) json.get("iscollect"));
			}
			if (!json.isNull("sorttype")) {
				sortItem.setSortType((String) json.get("sorttype"));
			}
		}
		return sortItem;
	}

	/**
	 * Builds a CloumnItem from one server object. Returns null when neither "adid" nor "id" is
	 * present. "id" is checked second, so it replaces the item chosen by "adid". Adtypes "1" to
	 * "4" attach a ring or sort item parsed from this same object.
	 */
	public static CloumnItem parseColumnItem(JSONObject json)
			throws JSONException {
		CloumnItem columnItem = null;
		if (!json.isNull("adid")) {
			String adid = (String) json.get("adid");
			if ((adid != null) && (!adid.equals(""))) {
				columnItem = CloumnItem.getInstance(adid);
			} else {
				columnItem = new CloumnItem();
			}
			columnItem.setId(adid);
		}
		if (!json.isNull("id")) {
			String prodId = (String) json.get("id");
			if ((prodId != null) && (!prodId.equals(""))) {
				columnItem = CloumnItem.getInstance(prodId);
			} else {
				columnItem = new CloumnItem();
			}
			columnItem.setId(prodId);
		}

		if (columnItem != null) {
			if (!json.isNull("iconurl")) {
				columnItem.setIconUrl((String) json.get("iconurl"));
			}

			if (!json.isNull("imgurl")) {
				columnItem.setImgUrl((String) json.get("imgurl"));
			}

			if (!json.isNull("adname")) {
				columnItem.setName((String) json.get("adname"));
			}

			if (!json.isNull("adimgurl")) {
				columnItem.setAdImgUrl((String) json.get("adimgurl"));
			}

			if (!json.isNull("adtype")) {
				columnItem.setType((String) json.get("adtype"));
				// adtype is compared with equals against strings, so these branches match only a
				// string adtype.
				if ((json.get("adtype").equals("1"))
						&& (!json.isNull("rid"))) {
					// A failed nested parse is swallowed, so the column item is still returned,
					// just without the linked ring.
					try {
						// The nested ring is parsed from this same column object, so it needs rid
						// at the top level.
						RingItem ringItem = parseRingItem(json);
						if (ringItem != null) {
							columnItem.setRingItemOriginal(ringItem);
						}
					} catch (Exception exception) {
					}
				}
				if ((json.get("adtype").equals("2"))
						&& (!json.isNull("rid"))) {
					try {
						RingItem ringItem = parseRingItem(json);
						if (ringItem != null) {
							columnItem.setRingItemOfficial(ringItem);
						}
					} catch (Exception exception) {
					}
				}
				if ((json.get("adtype").equals("3"))
						&& (!json.isNull("sortid"))) {
					try {
						SortItem sortItem = parseSortItem2(json);
						if (sortItem != null) {
							columnItem.setSortItemOriginal(sortItem);
						}
					} catch (Exception exception) {
					}
				}
				if ((json.get("adtype").equals("4"))
						&& (!json.isNull("sortid"))) {
					try {
						SortItem sortItem = parseSortItem2(json);
						if (sortItem != null) {
							columnItem.setSortItemOfficial(sortItem);
						}
					} catch (Exception exception) {
					}
				}
				// Adtype "5" carries no nested item, only a param string and a category title.
				if ((json.get("adtype").equals("5"))) {
					if ((!json.isNull("param"))) {
						columnItem.setParam((String) json.get("param"));
					}
					if ((!json.isNull("titlename"))) {
						columnItem.setCateName((String) json.get("titlename"));
					}
				}
			}
		}
		return columnItem;
	}

	/**
	 * Builds or updates a RingItem from one server object. Returns null when neither "rid" nor
	 * "dubid" is present. A non-empty id goes through RingItem.getInstance, while an empty id gets
	 * a fresh RingItem. Fields that are present must be JSON strings, or the cast throws
	 * ClassCastException. "iscollect" is the exception and must be an int.
	 */
	public static RingItem parseRingItem(JSONObject json) throws JSONException {
		RingItem ringItem = null;
		if (!json.isNull("rid")) {
			String prodId = (String) json.get("rid");
			if ((prodId != null) && (!prodId.equals(""))) {
				ringItem = RingItem.getInstance(prodId);
			} else {
				ringItem = new RingItem();
			}
			ringItem.setRingId(prodId);
		}
		// "dubid" is read after "rid", so when both are present the dub id wins and replaces any
		// item chosen by "rid".
		if (!json.isNull("dubid")) {
			String prodId = (String) json.get("dubid");
			if ((prodId != null) && (!prodId.equals(""))) {
				ringItem = RingItem.getInstance(prodId);
			} else {
				ringItem = new RingItem();
			}
			ringItem.setRingId(prodId);
		}

		if (ringItem != null) {
			// Every parse resets the download state to "0", including on an item reused through
			// getInstance.
			ringItem.setDownState("0");
			if (!json.isNull("rname")) {
				ringItem.setRingName((String) json.get("rname"));
			}
			if (!json.isNull("rmemo")) {
				ringItem.setRingMemo((String) json.get("rmemo"));
			}
			if (!json.isNull("rurl")) {
				ringItem.setRingUrl((String) json.get("rurl"));
			}
			if (!json.isNull("ricon")) {
				ringItem.setRingIcon((String) json.get("ricon"));
			}
			if (!json.isNull("rsize")) {
				ringItem.setRingSize((String) json.get("rsize"));
			}
			if (!json.isNull("rdowntimes")) {
				ringItem.setRingDownTimes((String) json.get("rdowntimes"));
			}
			if (!json.isNull("rmakedate")) {
				ringItem.setRingMakeData((String) json.get("rmakedate"));
			}
			if (!json.isNull("iscollect")) {
				// A missing iscollect resets the flag to "0", even on an item reused through
				// getInstance.
				ringItem.setIsCollect(json.getInt("iscollect") + "");
			} else {
				ringItem.setIsCollect("0");
			}
			if (!json.isNull("rtype")) {
				ringItem.setRingType((String) json.get("rtype"));
			}
			// Later keys overwrite earlier ones. The price comes from "rosecount" if present, else
			// "price", else "rprice".
			if (!json.isNull("rprice")) {
				ringItem.setPrice((String) json.get("rprice"));
			}
			if (!json.isNull("price")) {
				ringItem.setPrice((String) json.get("price"));
			}
			if (!json.isNull("rosecount")) {
				ringItem.setPrice((String) json.get("rosecount"));
			}
			if (!json.isNull("rgiftid")) {
				ringItem.setPricetype((String) json.get("rgiftid"));
			}
			if (!json.isNull("rvalidity")) {
				ringItem.setRingValidity((String) json.get("rvalidity"));
			}
			if (!json.isNull("rtalkcount")) {
				ringItem.setRingCommentCount((String) json.get("rtalkcount"));
			}
			if (!json.isNull("rsharecount")) {
				ringItem.setRingShareCount((String) json.get("rsharecount"));
			}
			if (!json.isNull("listencount")) {
				ringItem.setrListenCount((String) json.get("listencount"));
			}
			if (!json.isNull("rgiftcount")) {
				ringItem.setRingGiftCount((String) json.get("rgiftcount"));
			}

			if (!json.isNull("uid")) {
				ringItem.setRingUpid((String) json.get("uid"));
			}

			// "upid" overrides "uid" when both are present.
			if (!json.isNull("upid")) {
				ringItem.setRingUpid((String) json.get("upid"));
			}
			if (!json.isNull("uname")) {
				ringItem.setRingUserName((String) json.get("uname"));
			}
			if (!json.isNull("uimageurl")) {
				ringItem.setRingUserPhoto((String) json.get("uimageurl"));
			}
			if (!json.isNull("usex")) {
				ringItem.setRingUserSex((String) json.get("usex"));
			}
			if (!json.isNull("uismaster")) {
				ringItem.setRingUserIsMaster((String) json.get("uismaster"));
			}
			if (!json.isNull("ringuserwealthvalue")) {
				ringItem.setRingUserWealthValue((String) json
						.get("ringuserwealthvalue"));
			}
			if (!json.isNull("ucharmvalue")) {
				ringItem.setRingUserCharmValue((String) json.get("ucharmvalue"));
			}
			if (!json.isNull("uarea")) {
				ringItem.setRingUserLocation((String) json.get("uarea"));
			}
			if (!json.isNull("mobileid")) {
				ringItem.setRingMobileid((String) json.get("mobileid"));
			}
			// The dub fields run last, so "dubname", "duburl", "dubsize" and "dubtag" replace
			// rname, rurl, rsize and rtype.
			if (!json.isNull("dubname")) {
				ringItem.setRingName((String) json.get("dubname"));
			}
			if (!json.isNull("duburl")) {
				ringItem.setRingUrl((String) json.get("duburl"));
			}
			if (!json.isNull("dubsize")) {
				ringItem.setRingSize((String) json.get("dubsize"));
			}
			if (!json.isNull("dubtag")) {
				ringItem.setRingType((String) json.get("dubtag"));
			}
		}
		return ringItem;
	}

	/**
	 * Each array entry is parsed on its own, and an exception only drops that entry. Entries
	 * without "datatype", and entries of types other than "0" to "4", produce nothing.
	 */
	private static ArrayList<LabelItem2> parseDataList(JSONArray array) {
		ArrayList<LabelItem2> data = new ArrayList<LabelItem2>();
		LabelItem2 labelItem;
		JSONObject item;
		String dataType;
		for (int i = 0; i < array.length(); i++) {
			try {
				item = array.getJSONObject(i);
				if (hasKey(item, "datatype")) {
					dataType = item.getString("datatype");
					labelItem = new LabelItem2();
					labelItem.setDataType(dataType);
					if ("0".equals(dataType)) {
						labelItem.setRingItem(parseRingItem(item));
					} else if ("1".equals(dataType) || "2".equals(dataType)
							|| "3".equals(dataType) || "4".equals(dataType)) {
						// Types 1 to 4 go to parseAdItem, which reads datatype again and picks its
						// own keys.
						labelItem.setAdItem(parseAdItem(item));
					}
					// An entry is kept only if it produced an ad or a ring item. For example, type
					// "0" with ring id "123" and no "datadbid" gets the local id "09123".
					if (labelItem.getAdItem() != null || labelItem.getRingItem() != null) {
						if (hasKey(item, "datadbid")) {
							labelItem.setDataDbId(item.getString("datadbid"));
						} else {
							// 无 datadbid 时由类型和内容 id 拼出本地 id
							labelItem.setDataDbId(dataType
									+ "9"
									+ (labelItem.getAdItem() == null ? "" : labelItem
											.getAdItem().getId())
									+ (labelItem.getRingItem() == null ? ""
											: labelItem.getRingItem().getRingId()));
						}
						data.add(labelItem);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * Any exception drops only that entry. The comment list stays null when "resplist" is absent
	 * and is an empty list when "resplist" has no array.
	 */
	private static ArrayList<SeekRingItem> parseSeekRingList(JSONArray array) {
		ArrayList<SeekRingItem> data = new ArrayList<SeekRingItem>();
		SeekRingItem sri;
		JSONObject item;
		for (int i = 0; i < array.length(); i++) {
			try {
				item = array.getJSONObject(i);
				sri = new SeekRingItem();
				// ringid is stored as the seek id, and the requester's profile comes from the same
				// object through parsePersonData.
				if (hasKey(item, "ringid")) {
					sri.setSeekId(item.getString("ringid"));
				}
				if (hasKey(item, "seekdate")) {
					sri.setSeekDate(item.getString("seekdate"));
				}
				if (hasKey(item, "seekmemo")) {
					sri.setSeekMemo(item.getString("seekmemo"));
				}
				if (hasKey(item, "seekmoneyreward")) {
					sri.setSeekMoneyReward(item.getString("seekmoneyreward"));
				}
				if (hasKey(item, "seekgiftid")) {
					sri.setSeekMoneyType(item.getString("seekgiftid"));
				}
				if (hasKey(item, "seekgiftid")) {
					sri.setSeekMoneyType(item.getString("seekgiftid"));
				}
				if (hasKey(item, "isvalid")) {
					sri.setIsvalid(item.getString("isvalid"));
				}
				if (hasKey(item, "isresp")) {
					sri.setHasResponse(item.getString("isresp"));
				}
				sri.setPersonData(parsePersonData(item));
				ArrayList<RingItem> riList = null;
				if (hasKey(item, "resplist")) {
					// "resplist" is read as a string and parsed again through JsonResponse rather
					// than read as a nested array.
					JsonResponse resp = new JsonResponse(item
							.getString("resplist"));
					riList = new ArrayList<RingItem>();
					// The list is filled only when resplist parses as an array; any other value
					// leaves it empty.
					if (resp.hasArray()) {
						JSONArray respArray = resp.getArray();
						for (int j = 0; j < respArray.length(); j++) {
							RingItem ri = parseRingItem(respArray.getJSONObject(j));
							if (ri != null) {
								riList.add(ri);
							}
						}
					}
				}
				sri.setCommentList(riList);
				data.add(sri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * Returns null instead of a partly filled item when any present field fails to read.
	 */
	private static CommentItem parseCommentItem(JSONObject json) {
		CommentItem commentItem = null;
		try {
			commentItem = new CommentItem();
			if (hasKey(json, "commtid")) {
				commentItem.setCommentId(json.getString("commtid"));
			}
			if (hasKey(json, "rid")) {
				commentItem.setRingId(json.getString("rid"));
			}
			if (hasKey(json, "firstuid")) {
				commentItem.setFirstUid(json.getString("firstuid"));
			}
			if (hasKey(json, "firstcontent")) {
				commentItem.setFirstContent(json.getString("firstcontent"));
			}
			if (hasKey(json, "firstuname")) {
				commentItem.setFirstUname(json.getString("firstuname"));
			}
			if (hasKey(json, "seconduid")) {
				commentItem.setSecondUid(json.getString("seconduid"));
			}
			if (hasKey(json, "seconduname")) {
				commentItem.setSecondUname(json.getString("seconduname"));
			}
			if (hasKey(json, "firstuimageurl")) {
				commentItem.setFirstUimageUrl(json.getString("firstuimageurl"));
			}
			if (hasKey(json, "commentdate")) {
				commentItem.setCommentDate(json.getString("commentdate"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			commentItem = null;
		}
		return commentItem;
	}

	/**
	 * 解析广告实体
	 */
	private static AdItem parseAdItem(JSONObject json) {
		// Returns null when datatype is missing; types other than 1 to 4 give an AdItem with only
		// its type set.
		AdItem adItem = null;
		try {
			if (hasKey(json, "datatype")) {
				adItem = new AdItem();
				String dataType = json.getString("datatype");
				adItem.setType(dataType);
				// Types 1 and 3 read list fields, type 2 a room and type 4 an ad link, each with
				// its own id, image and memo keys.
				if ("1".equals(dataType) || "3".equals(dataType)) {
					if (hasKey(json, "iconurl")) {
						adItem.setImgUrl(json.getString("iconurl"));
					}
					if (hasKey(json, "listid")) {
						adItem.setId(json.getString("listid"));
					}
					if (hasKey(json, "listmemo")) {
						adItem.setMemo(json.getString("listmemo"));
					}
				} else if ("2".equals(dataType)) {
					// 2歌房
					RoomItem roomItem = parseRoomItem(json);
					if (roomItem != null) {
						adItem.setRoomItem(roomItem);
					}
					if (hasKey(json, "addiconurl")) {
						adItem.setImgUrl(json.getString("addiconurl"));
					}
					if (hasKey(json, "roomid")) {
						adItem.setId(json.getString("roomid"));
					}
					if (hasKey(json, "roommemo")) {
						adItem.setMemo(json.getString("roommemo"));
					}
				} else if ("4".equals(dataType)) {
					// 4广告
					if (hasKey(json, "adimgurl")) {
						adItem.setImgUrl(json.getString("adimgurl"));
					}
					if (hasKey(json, "linkurl")) {
						adItem.setLinkUrl(json.getString("linkurl"));
					}
					if (hasKey(json, "adid")) {
						adItem.setId(json.getString("adid"));
					}
					if (hasKey(json, "admemo")) {
						adItem.setMemo(json.getString("admemo"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return adItem;
	}

	/**
	 * Counts only a plain 200 to a HEAD request as reachable. With redirects off, a 3xx answer
	 * returns false.
	 */
	public static boolean isUrlReachable(String URLName) {
		Logger.log("XRF", "URLName:" + URLName);
		boolean ret = false;
		if (!TextUtils.isEmpty(URLName)) {
			try {
				// This is a static HttpURLConnection setting, so it applies to every later
				// connection in the process, not just this one.
				HttpURLConnection.setFollowRedirects(false);
				HttpURLConnection con = (HttpURLConnection) new URL(URLName)
						.openConnection();
				con.setRequestMethod("HEAD");
				ret = con.getResponseCode() == HttpURLConnection.HTTP_OK;

			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
			Logger.log("XRF", "return:" + ret);
		} else {
			Logger.log("XRF", "empty return:" + ret);
		}
		return ret;
	}

	/**
	 * 解析文件信息：文件名称、缩略图的url和帧列表
	 */
	public static FileInfo parseFileInfo(String fileInfoJson) {
		// Returns null for an empty reply. Otherwise it returns a FileInfo whose fields stay unset
		// for missing keys, and the item is kept even if a read fails partway.
		final JsonResponse res = new JsonResponse(fileInfoJson);
		if (res.isEmpty()) {
			return null;
		} else {
			FileInfo fi = new FileInfo();
			JSONObject item = res.getObject();
			try {
				if (hasKey(item, "fname")) {
					fi.name = item.getString("fname");
				}
				if (hasKey(item, "fpic")) {
					fi.pic = item.getString("fpic");
				}
				if (hasKey(item, "framsp")) {
					// framsp is split on "|", so "a.png|b.png" gives two frame names; the
					// backslashes escape "|", which is the regex alternation character.
					fi.frames = item.getString("framsp").split("\\|");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return fi;
		}
	}

	/**
	 * 获取城市编码
	 */
	public static String fetchCityCode() {
		// Three outcomes: "" for an empty or unparsable reply, null when ret is present and not
		// "1", and otherwise citycode, or "" when it is absent.
		String jsonStr = HttpUtil
				.requestGet("http://www.vendor.example/ip.php");
		if (TextUtils.isEmpty(jsonStr)) {
			return "";
		}
		final JsonResponse res = new JsonResponse(jsonStr);
		if (res.isEmpty()) {
			return "";
		} else {
			JSONObject item = res.getObject();
			if (item == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			try {
				// ret is checked only when present, so a reply without ret is treated as success.
				if (hasKey(item, "ret")) {
					if (!"1".equals(item.getString("ret"))) {
						return null;
					}
				}
				if (hasKey(item, "citycode")) {
					sb.append(item.getString("citycode"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return sb.toString();
		}

	}

	/**
	 * 上传城市编码到后台
	 * 
	 * @param context
	 * @param citycode
	 *            城市编码
	 * @throws Exception
	 */
	public static boolean uploadCityCode(Context context, String citycode)
			throws Exception {
		try {
			// Sends the city code through setDeviceInfo. It returns true only for retcode "1", and
			// any failure becomes the generic network exception.
			JSONObject json = buildBaseParams(context, "setDeviceInfo");
			json.put("citycode", citycode);
			String jsonStr = RingApi.postRequest(context,
					"http://original.vendor.example:6001/ringUserOriginal/ringUser",
					"setDeviceInfo", json);
			JsonResponse jr = new JsonResponse(jsonStr);
			if (!jr.isEmpty()) {
				JSONObject jb = jr.getObject();
				if ((!jb.isNull("retcode")) && !("".equals(jb.getString("retcode")))) {
					if ("1".equals(jb.getString("retcode"))) {
						return true;
					}
				}

			}
			return false;
		} catch (Exception e) {
			Logger.log("网络数据有误");
			e.printStackTrace();
			throw new Exception("网络数据有误");
		}
	}
}
