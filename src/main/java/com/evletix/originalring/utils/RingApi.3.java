package com.evletix.originalring.utils;

import android.content.Context;
import android.text.TextUtils;
import com.evletix.originalring.application.exception.UserException;
import com.evletix.originalring.model.Gift;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.PersonData;
import com.evletix.originalring.model.RingSummary;
import com.evletix.originalring.model.RoomItem;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingApi {
    public static final String rootDir = externalStoragePath
            + "/sampleco.originalring/";
    public static final String filesDir = rootDir + "files/";
    public static final String userInfoDir = rootDir + "userinfo/";
    public static final String effectsDir = rootDir + "effects/";
    public static final String publishAlbumPath = imagesPath
            + "publish_album_url.png";

    public static int pageSize = 26;

    public static final String appUpdateDir = rootDir + "appupdate/";

    /**
     * 获取粉丝或关注列表
     */
    public static List<PersonData> fetchFansOrFollowList(Context context,
                                                         String otherpid, String type, String pageindex) throws Exception {
        try {
            List<PersonData> list = null;
            JSONObject params = buildBaseParams(context, "getFansOrGZList");
            params.put("pageindex", pageindex);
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
                            temp = applyUserStats(temp, myjson);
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
                            if (!ring.isNull("sortID")
                                    && !"".equals(ring.getString("sortID"))) {
                                String type = ring.getString("sortID");
                                temp.setSortId(type);
                            }
                            if (!ring.isNull("sortName")
                                    && !"".equals(ring.getString("sortName"))) {
                                String zone = ring.getString("sortName");
                                temp.setSortName(zone);
                            }
                            if (!ring.isNull("roomList")) {
                                JSONArray jroomList = ring
                                        .getJSONArray("roomList");
                                List<RoomItem> roomList = new ArrayList<RoomItem>();
                                for (int j = 0; j < jroomList.length(); j++) {
                                    JSONObject jobj = jroomList.getJSONObject(j);
                                    RoomItem room = parseRoomItem(jobj);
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
                    String retcode = myjson.getString("retcode");
                    if ("-1".equals(retcode)) {
                        throw new UserException("MD5校验失败!");
                    } else if ("-2".equals(retcode)) {
                        throw new UserException("获取失败!");
                    } else if ("1".equals(retcode)) {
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
            String size = json.getString("roommemo");
            item.setRoomMemo(size);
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
            JSONObject params = buildBaseParams(context, "updateUserInfo");
            params.put("pid", user.getUserPid());
            params.put("userheadurl", user.getUserImageUrl());
            params.put("username", user.getUserName());
            params.put("oldname", oldName);
            params.put("userlocation", user.getUserAddress());
            params.put("usersex", user.getUserSex());
            params.put("ismaster", user.getUserIsmaster());
            params.put("signature", user.getUserSignature());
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
            if (PrefsManager.getInstance(context).isWeChatLogin()) {
                params.put("unionid", Person.getPersonData(context)
                        .getWX_UnionId());
            }
            String dataStr = postRequest(context,
                    "http://api.ringservice.example:6000/ringUnionOriginal/ringUnion",
                    "rewardGift", params);
            JSONObject logParams = new JSONObject(params.toString());
            logParams.remove("pwd");
            Logger.log("datamode", "rewardGift:---params" + logParams);
            Logger.log("datamode", "rewardGift:---dataStr" + dataStr);
            JsonResponse json = new JsonResponse(dataStr);
            if (!json.isEmpty()) {
                JSONObject myjson = json.getJsonObject();
                if (!myjson.isNull("retcode")) {
                    String retcode = myjson.getString("retcode");
                    if ("1".equals(retcode)) {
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

}
