package com.evletix.originalring.utils;

import android.content.Context;
import com.evletix.originalring.application.exception.UserException;
import com.evletix.originalring.model.Gift;
import com.evletix.originalring.model.PersonData;
import com.evletix.originalring.model.RechargeItem;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.SeekRingItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用铃声API
 */
public class RingApi {

	public static final String rootDir = RingApi.externalStoragePath + "/evletix.originalring/";
	public static final String filesDir = RingApi.rootDir + "files/";
	public static final String userInfoDir = RingApi.rootDir + "userinfo/";
	public static final String effectsDir = RingApi.rootDir + "effects/";
	public static final String startupImagePath = RingApi.imagesPath + "/startup.png";
	public static final String publishAlbumImagePath = RingApi.imagesPath + "publish_album_url.png";
	public static final String separateVideoPath = RingApi.filesDir + "sperate_video.h264";
	/**
	 * Mutable and shared by every paged call. It is sent as pagesize and is also part of the cache
	 * keys built in getUserGifts and getBillboard, so changing it changes which cached pages are
	 * found.
	 */
	public static int pageSize = 26;
	public static final String appUpdateDir = RingApi.rootDir + "appupdate/";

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

			Logger.log("datamode", "getUserGiftList  " + dataStr);
			JsonResponse r = new JsonResponse(dataStr);
			if (!r.hasError()) {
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
							List<PersonData> giftList = new ArrayList<PersonData>();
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
									giftList.add(item);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// "billlist" is present only when billList parsed as an array. Entries
							// that fail to parse are left out.
							map.put("billlist", giftList);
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
}
