package com.evletix.originalring.utils;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.CloumnItem;
import com.evletix.originalring.model.ClassicRingList;
import com.evletix.originalring.model.LabelItem2;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.SortItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 彩铃服接口
 * 
 */
public class RingApi {
	
	public static final String rootDir = externalStoragePath + "/evletix.originalring/";
	public static final String filesDir = rootDir + "files/";
	public static final String userInfoDir = rootDir + "userinfo/";
	public static final String effectsDir = rootDir + "effects/";
	public static final String startupImagePath = imagesPath + "/startup.png";
	public static final String publishAlbumPath = imagesPath + "publish_album_url.png";
	public static int pageSize = 26;
	public static final String appUpdateDir = rootDir + "appupdate/";

	/**
	 * 检测是否需要支付
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNeedPay(Context context, String ringid, String ringuid) throws Exception {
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
			String dataStr = postRequest(context, "http://api.example:6001/ringUserOriginal/ringUser", action, para);
			Logger.log("datamode", "UserCheck:---dataStr" + dataStr);
			if (TextUtils.isEmpty(dataStr)) {
				return;
			}
			JsonResponse jsons = new JsonResponse(dataStr);
			if (!jsons.isFailed()) {
				JSONObject jsonObject = jsons.getObject();
				if (!jsonObject.isNull("reclist")){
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
		List<RingItem> squarelist = new ArrayList<RingItem>();
		try {
			String action = "squareList";
			JSONObject para = buildBaseParams(context, action);
			para.put("pagesize", pageSize+"");
			para.put("pageindex", pageindex+"");
			para.put("pagetype", pagetype+"");
			para.put("datadbid", datadbid+"");
			para.put("seetype", seetype+"");
			para.put("citycode", citycode+"");
			para.put("otherpid", otherpid+"");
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
							try {
								RingItem item = parseRingItem(array.getJSONObject(i));
								if (item != null) {
									item.getRingUrl();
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
	 public static ArrayMap<String, String> requestCollect(Context context, String rid, String type, String toa) throws Exception {
	 	ArrayMap<String, String> retdata = new ArrayMap<String, String>(2);
	 	try {
	 		String action;
	 		action = "requestCollect";
	 		JSONObject para = buildBaseParams(context, action);
	 		para.put("ringid", rid);
	 		para.put("type", type);
	 		para.put("tocollect", toa);
	 		String dataStr = postRequest(context, "http://api.example:6000/ringUnionOriginal/ringUnion", action, para);
	 		Logger.print("datamode", "收藏:" + dataStr);
	 		JsonResponse dataJsons = new JsonResponse(dataStr);
	 		if (!dataJsons.isFailed()) {
	 			JSONObject dataJson = dataJsons.getObject();
	 			if (!dataJson.isNull("retcode")) {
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
	 		Logger.logMessage("网络数据有误也有可能是");
	 	}
	 	return retdata;
	 }

	/**
	 * 上传发布
	 */
	public static Map<String, String> publishRing(Context context, String  type,String ringtype, String memo, String price,
			String selling, String freelist, String remindlist, String picurl, String ringurl, String demandid, String otherpid, String time) throws Exception {
		String action = "";
		Map<String, String> retdata = new HashMap<String, String>();
		try {
			action = "publish";
			JSONObject para = buildBaseParams(context, action);
			para.put("publishtype", type);
			para.put("ringtype", ringtype);
			para.put("memo", memo);
			para.put("paynum", price);
			para.put("giftid", selling);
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
		List<SortItem> squarelist = new ArrayList<SortItem>();
		try {
			String action = "ringSort";
			JSONObject para = buildBaseParams(context, action);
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
							SortItem item = parseSortItem2(array.getJSONObject(i));
							if (item != null) {
								squarelist.add(item);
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
		return squarelist;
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
		List<RingItem> squarelist = new ArrayList<RingItem>();
		try {
			String action = "sortList";
			JSONObject para = buildBaseParams(context,action);
			para.put("pagesize", pageSize + "");
			para.put("pageindex", pageindex + "");
			para.put("sortid", sortid + "");
			para.put("sorttype", sorttype + "");
			StringBuilder cache = new StringBuilder(action + "&");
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
								squarelist.add(item);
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
		return squarelist;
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
		List<RingItem> squarelist = new ArrayList<RingItem>();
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

				JSONObject dataStr0 = jsons.getObject();
				if (!dataStr0.isNull("iscollect")) {
					MyApp.getInstance();
					MyApp.RingBangCollect = dataStr0.getString("iscollect");
				}

				JsonResponse ringlistJsons = new JsonResponse(jsons.getValue("ringlist").toString());
				if (ringlistJsons.isArray()) {
					JSONArray array = ringlistJsons.getArray();
					for (int i = 0; i < array.length(); i++) {
						try {
							RingItem item = parseRingItem(array.getJSONObject(i));
							if (item != null) {
								squarelist.add(item);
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
		return squarelist;
	}

	/**
	 * 彩铃精选列表：广告列表+铃声列表
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public ClassicRingList loadClassicList(Context context, int pageindex) throws Exception {
		ClassicRingList classlist = new ClassicRingList();
		try {
			String action = "cliassicList";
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
				String obj = jsons.getValue("adlist") == null ? "" : jsons.getValue("adlist").toString();
				JsonResponse adlistJsons = new JsonResponse(obj);
				if (adlistJsons.isArray()) {
					JSONArray array = adlistJsons.getArray();
					for (int i = 0; i < array.length(); i++) {
						CloumnItem item = parseColumnItem(array.getJSONObject(i));
						if (item != null) {
							classlist.addColumn(item);
						}
					}
				}

				String obj2 = jsons.getValue("ringlist") == null ? "" : jsons.getValue("ringlist").toString();
				JsonResponse ringlistJsons = new JsonResponse(obj2);
				if (ringlistJsons.isArray()) {
					JSONArray array = ringlistJsons.getArray();
					for (int i = 0; i < array.length(); i++) {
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
		ArrayList<LabelItem2> itemlist = new ArrayList<LabelItem2>();
		try {
			String action = "getLabelList";
			JSONObject para = buildBaseParams(context, action);
			para.put("pageindex", pageindex + "");
			para.put("pagesize", pageSize + "");
			para.put("recid", recid);
			StringBuilder cache = new StringBuilder(action + "&");
			cache.append("pagesize=" + pageSize + "&pageindex=" + pageindex);
			cache.append("&lableid=" + recid);
			String datastr_ = postCachedRequest(context,
					"http://api.example:6000/ringUnionOriginal/ringUnion", action, cache, para);
			if (datastr_ == null || datastr_.equals("null")) {
				itemlist = null;
				return itemlist;
			}
			Logger.print("GBLABLE", " /n/r  datastr_:" + datastr_);
			JsonResponse jsons = new JsonResponse(datastr_);
			JSONObject dataStr0;
			if (!jsons.isFailed()) {
				dataStr0 = jsons.getObject();
				if (hasKey(dataStr0, "lablelist")) {
					JsonResponse labelsJS = new JsonResponse(
							dataStr0.getString("lablelist"));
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
		return !jsonobject.isNull(key);
	}
}
