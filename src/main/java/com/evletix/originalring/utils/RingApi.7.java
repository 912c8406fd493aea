package com.evletix.originalring.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.evletix.originalring.model.AdItem;
import com.evletix.originalring.model.CommentItem;
import com.evletix.originalring.model.RingDetail;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.RingResponse;
import com.evletix.originalring.model.SeekRingItem;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static calls to the ring service. Each builds params from buildBaseParams plus the call name,
 * sends them, and parses the JSON reply. Read calls go through requestCached; writes use
 * postRequest with no cache key. A JSONException, or any other failure, reaches the caller only as
 * a new Exception with a fixed message, and the original cause is not attached.
 */
public class RingApi {
	public static final String rootDir = RingApi.externalStoragePath + "/evletix.originalring/";
	public static final String filesDir = RingApi.rootDir + "files/";
	public static final String effectsDir = RingApi.rootDir + "effects/";
	public static final String startupImagePath = RingApi.imagesPath + "/startup.png";
	public static final String publishAlbumPath = RingApi.imagesPath + "publish_album_url.png";//本地拍照的路径
	//录制的视频文件流媒体文件的临时存储位置
	public static final String seperateVideoPath = RingApi.filesDir + "sperate_video.h264";
	/**
	 * Sent as "pagesize" and also built into every list cache key, so changing it changes the keys
	 * passed to requestCached. With 26 and page 1 the key is
	 * "getSeekRingSquareList&pagesize=26&pageindex=1".
	 */
	public static int pageSize = 26;
	public static int firstPageIndex = 1;
	public static final String appUpdateDir = RingApi.rootDir + "appupdate/";
	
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
			JSONObject inputObj = buildBaseParams(context, "getRingDetailInfo");
			inputObj.put("ringid", ringid);
			inputObj.put("ringtype", ringtype);
			inputObj.put("ringuser", ringuser);
			inputObj.put("gettype", gettype);
			String dataStr = requestCached(context, "http://service.example:6000/union/api","getRingDetailInfo", 
					new StringBuilder("getRingDetailInfo").append(
							"&").append("ringid=" + ringid)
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
						RingItem ringItem = parseRingItem(jsObj);
						ringDetailInfo.setRingItem(ringItem);
					}
					
					
					if (hasKey(jsObj, "praiselist")) {
						JsonResponse jsRet3 = new JsonResponse(jsObj.getString("praiselist"));
						if(jsRet3.isArray()){
							JSONArray jsArr = jsRet3.getJsonArray();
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
			JSONObject inputObj = buildBaseParams(context, "getCommentList");
			inputObj.put("ringid", ringid);
			inputObj.put("pageindex", pageindex);
			inputObj.put("pagesize", String.valueOf(pageSize));
			inputObj.put("source", source);
			String dataStr = requestCached(context, "http://service.example:6000/union/api","getCommentList", 
					new StringBuilder("getSeekRingSquareList").append(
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
			JSONObject inputObj = buildBaseParams(context, "getRespRingList");
			inputObj.put("ringid", ringid);
			inputObj.put("pageindex", pageIndex);
			inputObj.put("pagesize", String.valueOf(pageSize));
			String dataStr = requestCached(context, "http://service.example:6000/union/api","getRespRingList", 
					new StringBuilder("getRespRingList").append(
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
			JSONObject inputObj = buildBaseParams(context, "addOrDeleteGZ");
			inputObj.put("gzpid", gzpid );
			inputObj.put("type", type);
			// A write call on the user service (port 6001), sent uncached.
			String dataStr = postRequest(context, "http://service.example:6001/user/api","addOrDeleteGZ", inputObj);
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
	

	
}
