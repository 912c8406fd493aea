package com.evletix.originalring.utils;

import android.content.Context;
import android.util.Log;
import com.evletix.originalring.activity.MainActivity;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.application.exception.UserException;
import com.evletix.originalring.download.DownloadManager2;
import com.evletix.originalring.model.FrameItem;
import com.evletix.originalring.model.Gift;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RechargeItem;
import com.evletix.originalring.model.VersionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingApi {

	public static final String rootDir = externalStoragePath
			+ "/evletix.originalring/";

	public static final String userInfoDir = rootDir + "userinfo/";
	public static final String effectsDir = rootDir + "effects/";
	public static final String startupImagePath = imagesPath
			+ "/startup.png";

	public static int pageSize = 26;

	public static List<FrameItem> getFrameList(Context context, String type)
			throws Exception {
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
		FrameItem frameItem = new FrameItem();
		if (hasKey(jsonObject, "downurl")) {
			frameItem.setDownUrl(jsonObject.getString("downurl"));
		}
		if (hasKey(jsonObject, "iconurl")) {
			frameItem.setDownUrl(jsonObject.getString("iconurl"));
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
			frameItem.setTitle(jsonObject.getString("videourl"));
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
			JSONObject params = buildBaseParams(context, "getCaptcha");
			params.put("phone", phone);
			String url = "http://ring-api.example:6003/ringSmsOriginal/ringSms";
			String dataStr = postRequest(context, url, "getCaptcha", params);
			Logger.debug("datamode", "getCaptCha:---params" + params);
			Logger.debug("datamode", "getCaptCha:---dataStr" + dataStr);
			JsonResponse jsonResponse = new JsonResponse(dataStr);
			if (!jsonResponse.isEmpty()) {
				JSONObject jso = jsonResponse.getJsonObject();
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

		VersionItem item = null;
		try {
			JSONObject params = buildBaseParams(context, "versionCheck");
			params.put("type", type);
			String url = "http://ring-api.example:6000/ringUnionOriginal/ringUnion";
			String dataStr = postRequest(context, url, "versionCheck", params);
			Logger.info("datamode", "versionCheck:" + dataStr);
			JsonResponse jsonResponse = new JsonResponse(dataStr);
			if (!jsonResponse.isEmpty()) {
				JSONObject jso = jsonResponse.getJsonObject();
				Person oldPerson = Person.getPersonData(context);
				if (!jso.isNull("deviceid")
						&& !"".equals(jso.getString("deviceid"))) {
					PrefsManager.getInstance(context).putString(
							"DEVICEID",
							jso.getString("deviceid"));
				}
				if (!jso.isNull("pagesize")
						&& !"".equals(jso.getString("pagesize"))) {
					pageSize = Integer.parseInt(jso
							.getString("pagesize"));
				}

				if (!jso.isNull("sign")) {
					MyApp.reqsign = jso.getString("sign");
				}
				if (!jso.isNull("isreward")
						&& "1".equals(jso.get("isreward"))) {
					MainActivity.hasReward = true;
				}
				if (!jso.isNull("words")) {
					MainActivity.logintext = jso.getString("words");
				}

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
					String startupUrl = nullToEmpty(jso
							.getString("startupurl"));
					if (!"".equals(startupUrl)) {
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
				if (!jso.isNull("sysreward")
						&& "1".equals(jso.getString("sysreward"))) {
					if (!jso.isNull("words")) {
						MainActivity.hasReward = true;
					}
				}
				if (!jso.isNull("time")) {
						MyApp.getInstance().ossService
								.setCustomStandardTimeWithEpochSec(Long
										.parseLong(jso
												.getString("time")));
					Logger.debug("oss","osstime "+ jso.getString("time"));
				}
				if (!jso.isNull("update")) {
					JSONObject jsonObject = jso.getJSONObject("update");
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
}
