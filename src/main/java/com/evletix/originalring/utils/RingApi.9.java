package com.evletix.originalring.utils;

import android.content.Context;
import android.text.TextUtils;
import com.evletix.originalring.activity.VersionUpdateDialogActivity;
import com.evletix.originalring.model.AdItem;
import com.evletix.originalring.model.CloumnItem;
import com.evletix.originalring.model.CommentItem;
import com.evletix.originalring.model.FileInfo;
import com.evletix.originalring.model.LabelItem2;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.RoomItem;
import com.evletix.originalring.model.SeekRingItem;
import com.evletix.originalring.model.SortItem;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingApi {

	public static final String rootDir = externalStoragePath
			+ "/evletix.originalring/";
	public static final String filesDir = rootDir + "files/";
	public static final String userInfoDir = rootDir + "userinfo/";
	public static final String effectsDir = rootDir + "effects/";
	public static final String publishAlbumPath = imagesPath
			+ "publish_album_url.png";
	public static final String appUpdateDir = rootDir + "appupdate/";
	public static boolean appUpdateChecking = false;
	public VersionUpdateDialogActivity dialogActivity;

	/**
	 * Returns -1 for any status other than 200. getContentLength also gives -1 when the server
	 * sends no length.
	 */
	public int fetchContentLength(String httpUrl) throws Exception {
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
	public void showProgress(int totalReaded, final String title, int total) {
		if (dialogActivity != null) {
			dialogActivity.notifyProgressshow(totalReaded, title, total);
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
				if ((json.get("adtype").equals("1"))
						&& (!json.isNull("rid"))) {
					// A failed nested parse is swallowed, so the column item is still returned,
					// just without the linked ring.
					try {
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
		LabelItem2 data2;
		JSONObject item;
		String dataType;
		for (int i = 0; i < array.length(); i++) {
			try {
				item = array.getJSONObject(i);
				if (hasKey(item, "datatype")) {
					dataType = item.getString("datatype");
					data2 = new LabelItem2();
					data2.setDataType(dataType);
					if ("0".equals(dataType)) {
						data2.setRingItem(parseRingItem(item));
					} else if ("1".equals(dataType) || "2".equals(dataType)
							|| "3".equals(dataType) || "4".equals(dataType)) {
						data2.setAdItem(parseAdItem(item));
					}
					// An entry is kept only if it produced an ad or a ring item. For example, type
					// "0" with ring id "123" and no "datadbid" gets the local id "09123".
					if (data2.getAdItem() != null || data2.getRingItem() != null) {
						if (hasKey(item, "datadbid")) {
							data2.setDataDbId(item.getString("datadbid"));
						} else {
							// 无 datadbid 时由类型和内容 id 拼出本地 id
							data2.setDataDbId(dataType
									+ "9"
									+ (data2.getAdItem() == null ? "" : data2
											.getAdItem().getId())
									+ (data2.getRingItem() == null ? ""
											: data2.getRingItem().getRingId()));
						}
						data.add(data2);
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
					if (resp.hasArray()) {
						JSONArray array2 = resp.getArray();
						for (int j = 0; j < array2.length(); j++) {
							RingItem ri = parseRingItem(array2.getJSONObject(j));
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
		AdItem adItem = null;
		try {
			if (hasKey(json, "datatype")) {
				adItem = new AdItem();
				String dataType = json.getString("datatype");
				adItem.setType(dataType);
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
	public static FileInfo parseFileInfo(String fileInfoUrl) {
		final JsonResponse res = new JsonResponse(fileInfoUrl);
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
