package com.evletix.originalring.utils;

import android.content.Context;
import android.util.Log;
import com.evletix.originalring.activity.MainActivity;
import com.evletix.originalring.application.exception.UserException;
import com.evletix.originalring.model.CommentItem;
import com.evletix.originalring.model.MentionInfo;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.PersonData;
import com.evletix.originalring.model.RoomItem;
import org.json.JSONException;
import org.json.JSONObject;

public class RingApi {

	// 应用根目录
	public static final String rootDir = RingApi.externalStoragePath + "/evletix.originalring/";
	public static final String filesDir = RingApi.rootDir + "files/";
	public static final String effectsDir = RingApi.rootDir + "effects/";
	public static final String publishAlbumPath = RingApi.imagesPath + "publish_album_url.png";

	// 应用更新文件夹
	public static final String appUpdateDir = RingApi.rootDir + "appupdate/";


	/**
	 * 解析 PersonData
	 */
	private static PersonData parsePersonData(JSONObject object) throws JSONException {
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

	private static MentionInfo parseRingItem2(JSONObject o) throws JSONException {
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

	private static Person parsePerson(Context mActivity, JSONObject o) throws JSONException {
		Person p_person = Person.getPersonData(mActivity);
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
		boolean registerStatus = true;
		try {
			JSONObject p = buildBaseParams(app, "userRegister");
			p.put("phone", phone); // 手机号
			p.put("password", md5(pwd));
			p.put("citycode", Person.getPersonData(app).getUserAddress());
			String data_url = "http://server.example:6001/ringUserService/ringUser";
			String datamethod = "userRegister";
			String dataStr = postRequest(app, data_url, datamethod, p);
			// 日志中不输出密码
			JSONObject loggedParams = new JSONObject(p.toString());
			loggedParams.put("password", "***");
			Logger.log("datamode", "userRegister:---params" + loggedParams);
			Logger.log("datamode", "userRegister:---dataStr" + dataStr);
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

				if ("1".equals(retcode)) {// 注册成功
					if (!dataJSONObject.isNull("pid")) {
						if(!dataJSONObject.isNull("isreward") && "1".equals(dataJSONObject.get("isreward"))){
							MainActivity.hasReward = true;
						}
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
}
