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

public class RingApi {

	public static final String externalStoragePath = Environment
			.getExternalStorageDirectory().getPath();
	public static final String rootDir = externalStoragePath
			+ "/demo.originalring/";
	public static final String imagesPath = rootDir + "images/";
	public static final String filesDir = rootDir + "files/";
	public static final String systemPath = rootDir + "system/";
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
	public static final String appAacPath = filesDir
			+ MyApp.getInstance().getResources().getString(R.string.app_name)
			+ ".aac";
	public static final String bgMusicCutPath = recordPath
			+ "/bg_music_cut.mp3";

	public static int pageSize = 26;
	public static int firstPageIndex = 1;
	public static final String appUpdateDir = rootDir + "appupdate/";
	public static boolean appUpdateChecking = false;
	public VersionUpdateDialogActivity versionUpdateDialog;

	private static RingApi instance;
	Context appContext;

	public static synchronized RingApi getInstance(Context context) {
		if (instance == null) {
			instance = new RingApi(MyApp.getInstance());
		}
		return instance;
	}

	public RingApi(Context context) {
		appContext = context;
	}

	public static String requestCached(Context context, String domain,
			String method, StringBuilder sb, JSONObject jsonRoot)
			throws Exception {
		String cacheKey = sb.toString();
		PrefsManager prefs = PrefsManager.getInstance(context);
		String response = null;
		if (NetworkUtil2.isNetworkAvailable(MyApp.getInstance())) {
			response = postRequest(context, domain, method, jsonRoot);
			if (response == null) {
				// 请求失败时使用缓存
				response = prefs.getString(cacheKey);
			} else {
				prefs.putString(cacheKey, response);
			}
		} else {
			RingUtils.showToast(MyApp.getAppContext(), context.getResources()
					.getString(R.string.no_net_tip));
			response = prefs.getString(cacheKey);
		}
		return response;
	}

	public static String postRequest(Context context, String domain,
			String method, JSONObject jsonRoot) {

		if (!NetworkUtil2.isNetworkAvailable(MyApp.getInstance()))
			return null;

		Logger.info("datamode", "url " + domain);
		String dataStr = HttpUtil.postJsonRpc(domain, method, jsonRoot);
		return dataStr;
	}

	/**
	 * 构建请求的公共参数，包括设备信息和签名
	 */
	public static JSONObject buildBaseParams(Context context, String method)
			throws JSONException {
		JSONObject jsonRoot = new JSONObject();
		try {
			DeviceInfo.getCachedInstance();
			DeviceInfo deviceInfo=DeviceInfo.getInstance(context);
			jsonRoot.put("systemver", deviceInfo.getOsVersion());
			jsonRoot.put("appstorever", deviceInfo.getAppVersionName());
			jsonRoot.put("versioncode", deviceInfo.getAppVersionCode());
			jsonRoot.put("iccid", deviceInfo.getSimSerialNumber2());
			jsonRoot.put("model", deviceInfo.getModel());
			jsonRoot.put("imsi", deviceInfo.getSubscriberId2());
			jsonRoot.put("imei", deviceInfo.getDeviceId2());
			jsonRoot.put("scrw", deviceInfo.getScreenWidth());
			jsonRoot.put("scrh", deviceInfo.getScreenHeight());
			jsonRoot.put("scrdensity", deviceInfo.getScreenDensity());
			jsonRoot.put("scrdensitydpi", deviceInfo.getScreenDensityDpi());
			jsonRoot.put("mac", deviceInfo.getMacAddress2());
			jsonRoot.put("deviceid", PrefsManager.getInstance(context)
					.getString("DEVICEID"));
			jsonRoot.put("nettype", NetworkUtil2.getNetworkType2());
			jsonRoot.put("channelid", deviceInfo.getMarketChannel());
			// 传market id到后台
			jsonRoot.put("marketid", deviceInfo.getMarketId());
			jsonRoot.put("pid", Person.getPersonData(context).getUserPid());
			jsonRoot.put("sign", buildSign(context, method));
		} catch (JSONException e) {
			throw new JSONException("json input error");
		}
		return jsonRoot;
	}

	public static String buildSign(Context context, String method) {
		DeviceInfo deviceInfo=DeviceInfo.getCachedInstance();
		deviceInfo=deviceInfo==null?DeviceInfo.getInstance(context):deviceInfo;
		String sign_str = method + "ZM" + deviceInfo.getSubscriberId2()
        	+ deviceInfo.getDeviceId2() + "RING"
        	+ DeviceInfo.getCachedInstance().getMarketChannel()
					+ Person.getPersonData(context).getUserPid();

		Logger.debug("test", "sign " + sign_str);
		return md5(sign_str);
	}

	public static String getSign(Context context, String method, boolean unLogin) {
		String sign_str;
		if(!unLogin){
			sign_str=buildSign(context, method);
		}else{
			DeviceInfo deviceInfo=DeviceInfo.getCachedInstance();
			deviceInfo=deviceInfo==null?DeviceInfo.getInstance(context):deviceInfo;
			sign_str=method + "ZM" + deviceInfo.getSubscriberId2() + deviceInfo.getDeviceId2() + "RING" + DeviceInfo.getCachedInstance().getMarketChannel()+(PrefsManager.getInstance(context).isLoggedIn()?Person.getPersonData(context).getUserPid():"");
			Logger.debug("test","sign "+sign_str);
			sign_str = md5(sign_str);
		}
		return sign_str;
	}

	public static String md5(String data) {
		MessageDigest md5temp;
		try {
			md5temp = MessageDigest.getInstance("MD5");
		} catch (Exception e1) {
			e1.printStackTrace();
			return "";
		}
		String md5;
		if (data != null && !"".equals(data)
				&& !"NULL".equals(data.toUpperCase())) {
			// 每个字符只取低8位
			char[] chars = data.toCharArray();
			byte[] bytes = new byte[chars.length];
			for (int i = 0; i < chars.length; i++) {
				bytes[i] = (byte) chars[i];
			}
			byte[] digesta = md5temp.digest(bytes);
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < digesta.length; i++) {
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
		try {
			JSONObject jsonRoot = buildBaseParams(context, "userLogin");
			jsonRoot.put("phone", userPhone);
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
			if (jr.isError())
				return false;
			JSONObject jsonObject = jr.getJsonObject();
			String resultCode = jsonObject.getString("retcode");
			if ("1".equals(resultCode)) {
				if (!jsonObject.isNull("isreward")) {
					if ("1".equals(jsonObject.get("isreward")))
						MainActivity.hasReward = true;
					if (!jsonObject.isNull("words"))
						MainActivity.logintext = jsonObject.getString("words");
				}
				Person.clearUserData();
				// 登录用户对象
				Person perData = parsePerson(context, jsonObject);
				perData.setUserPhone(userPhone);
				perData.setUserPwd(userPwd);
				perData.setBeforeLoginDate(new SimpleDateFormat("yyyyMMdd")
						.format(new Date()).toString());
				PrefsManager.getInstance(context).setLoggedIn(true);
				PrefsManager.getInstance(context).setWxLogin(false);
				Log.e("UserTrace", "userLogin" + perData.toString());
				Person.saveToSDCard(perData);
				/**
				 * umeng登录
				 */
				UmengImManager.relogin();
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
			throw new UserException(ue.getMessage());
		} catch (Exception e) {
			Logger.error("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
			e.printStackTrace();
			throw new Exception("\u7f51\u7edc\u6570\u636e\u6709\u8bef");
		}
		return false;
	}
	
	/**
	 * 微信登录
	 */
	public static boolean weChatLogin(Context context,Person newPerson)
			throws Exception {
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
				Person  perData = fillPerson(context, jsonObject, newPerson);
				perData.setBeforeLoginDate(new SimpleDateFormat("yyyyMMdd")
        		.format(new Date()).toString());
				perData.setUserPwd(perData.getWX_UnionId());
				PrefsManager.getInstance(context).setLoggedIn(true);
				PrefsManager.getInstance(context).setWxLogin(true);
				Logger.info("UserTrace", "weChat" + perData.toString());
				Person.saveToSDCard(perData);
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
				Person perData=Person.getPersonData(context);
				//刷新属性到perData中
				perData = applyPersonStats(perData,jsonObject);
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
				if (hasKey(jsonObject, "mentionList")) {
					String dataStr = jsonObject.getString("mentionList");
					JsonResponse rp = new JsonResponse(dataStr);
					if (rp.isArray()) {
						JSONArray jsonArray = rp.getJsonArray();
						List<MentionInfo> retList = new ArrayList<MentionInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							MentionInfo item = parseRingItem2(obj);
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
			if(jsonObject.isNull("user")){
				throw new UserException("\u6ca1\u6709\u8be5\u7528\u6237");
			}
			JSONObject userJson=jsonObject.getJSONObject("user");
			perData=parsePersonData(userJson);
			perData = applyUserStats(perData,userJson);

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
}
