package com.evletix.originalring.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.VersionUpdateDialogActivity;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.LabelItem2;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.RoomItem;
import com.evletix.originalring.model.VersionItem;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingApi {
    /** 应用根目录 */
    public static final String appRootPath = RingApi.externalStoragePath + "/evletix.originalring/";
    public static final String filesPath = RingApi.appRootPath + "files/";
    public static final String userInfoPath = RingApi.appRootPath + "userinfo/";
    public static final String effectsPath = RingApi.appRootPath + "effects/";
    public static final String publishAlbumImagePath = RingApi.imagesPath + "publish_album_url.png";
    /** 分页大小 */
    public static int pageSize = 26;
    /** 升级包目录 */
    public static final String appUpdatePath = RingApi.appRootPath + "appupdate/";
    /** 为 true 时中止升级包下载 */
    public static boolean appUpdateChecking = false;

    public VersionUpdateDialogActivity dialogActivity;

    /***
     * 获取推荐房间列表
     *
     * @return
     * @throws Exception
     */
    public static ArrayList<RoomItem> getRoomList(Context context,
            String typeId, String otherPid) throws Exception {
        ArrayList<RoomItem> RoomItems = new ArrayList<RoomItem>();

        try {
            String api = "getRoomListInfo";
            JSONObject form = buildBaseParams(context, api);
            if (!TextUtils.isEmpty(typeId) || !TextUtils.isEmpty(otherPid)) {
                if (TextUtils.isEmpty(typeId)) {
                    form.put("otherpid", otherPid);
                } else {
                    form.put("typeid", typeId);
                }
            }
            StringBuilder sb = new StringBuilder("getRoomListInfo&");
            sb.append("typeid=" + typeId);
            String api2 = "ringUserOriginal/ringUser";
            String data = requestCached(context, "http://ring-api.example:6001/" + api2, api, sb, form);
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
        SparseArray<String> hotWsList = new SparseArray<String>();

        try {
            String api = "getHotSearchList";
            JSONObject form = buildBaseParams(context, api);

            StringBuilder sb = new StringBuilder(api + "&");
            String api2 = "ringUnionOriginal/ringUnion";
            String data = requestCached(context, "http://ring-api.example:6000/" + api2, api, sb, form);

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
        try {
            String api = "downReport";
            JSONObject form = buildBaseParams(context, api);
            form.put("downid", downId);
            form.put("ringtype", ringtype);
            form.put("downtype", downtype);
            String api2 = "ringCount/do";
            String data = postRequest(context, "http://ring-api.example:5090/" + api2, api, form);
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
            String api2 = "ringUserOriginal/ringUser";
            String data = requestCached(context, "http://ring-api.example:6001/" + api2, api, sb, form);
            Logger.info("datamode", "BgMusicCombineList:" + data);
            if (data == null || data.equals("null")) {
                return null;
            }

            JsonResponse json = new JsonResponse(data);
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
                    if (!content.isNull("tagname") && !content.isNull("tagList")) {
                        json = new JsonResponse(content.getString("tagList"));
                        if (json.isArray()) {
                            JSONArray array_ListBean = json.getJsonArray();
                            dubList.add(content.getString("tagname"));
                            for (int n = 0; n < array_ListBean.length(); n++) {
                                RingItem ringItem = parseRingItem(array_ListBean
                                        .getJSONObject(n));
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
        try {
            String api = "upFlow";
            JSONObject form = buildBaseParams(context, api);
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
        this.dialogActivity = dialog;
    }

    /**
     * 本地已有更新包时，用缓存的升级信息弹出升级提示
     */
    public void cacheUpdateInfo() {
        String apkpath = RingUtils.getUsableStoreApkPath();
        if (apkpath != null && !"apkpath".equals(apkpath)) {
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
        String newVersionCode = PrefsManager.getInstance(MyApp.getInstance())
                .getString("updatenewversioncode");
        String versionCode = DeviceInfo.getCachedInstance().getAppVersionCode();
        Logger.info("GBUPDATE", "newversion_:" + newVersionCode
                + " versioncode_:" + versionCode);

        if (!"".equals(newVersionCode)) {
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
                    if ("WIFI".equals(NetworkUtil2.getNetworkType2())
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
            if ("WIFI".equals(NetworkUtil2.getNetworkType2())) {// 当前网络是wifi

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
        new Thread() {

            public void run() {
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
                    return;
                }
                /** 限制重复下载该apk包*/
                MyApp.Version_Downloading = true;
                PrefsManager.getInstance(MyApp.getInstance()).putString(
                        "versioncheck_status", "1");

                String apkPath;
                apkPath = PrefsManager.getInstance(MyApp.getInstance())
                        .getString("updateapkurl");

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

                    if (savePath == null)
                        savePath = RingUtils.chooseStoragePath(filesize);

                    URL url = new URL(apkPath);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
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

                    conn.connect();

                    int retcode = conn.getResponseCode();
                    // 本次下载结果 206:断点续传 200：完整下载
                    if (retcode != 200 && retcode != 206) {
                        PrefsManager.getInstance(MyApp.getInstance())
                                .putString("versioncheck_status", "3");
                        showProgress(3, MyApp.getInstance().getResources().getString(R.string.downloadfail), 0);
                        return;// 返回
                    }
                    // 本次http下载连接httplength大小
                    int httplength = conn.getContentLength();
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
                        PrefsManager.getInstance(MyApp.getInstance())
                                .putString("appstore_version", item.getVersion());
                        byte[] buf = new byte[1024];// 缓冲区
                        RandomAccessFile output;
                        output = new RandomAccessFile(savePath
                                + "zmappstore.apk", "rwd");
                        // 开启文件的读写权限
                        RingUtils.grantFullPermission(file.getAbsolutePath());
                        // 定位到最近一次读取的位置
                        output.seek(downed);
                        InputStream is = conn.getInputStream();
                        int numread = 0;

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
                            showProgress(1, "",
                                    (int) (((float) (downed) / filesize) * 100));
                        }

                        output.close();
                        is.close();// 关闭流

                        // 判断下载是否完成
                        if (RingUtils.isApkValid(savePath + "zmappstore.apk")) {
                            PrefsManager.getInstance(MyApp.getInstance())
                                    .putString("versioncheck_status", "2");
                            showProgress(2, "", 100);

                            if (silent)// 后台静默下载
                            {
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
                                RingUtils.installApk(
                                        MyApp.getInstance(), savePath
                                                + "zmappstore.apk");
                            }
                        } else {
                            // 更新包不正确，下载失败
                            PrefsManager.getInstance(MyApp.getInstance())
                                    .putString("versioncheck_status", "3");
                            if (!appUpdateChecking)
                                showProgress(3, MyApp.getInstance()
                                        .getResources().getString(R.string.downloadfail), (int) (downed / filesize));
                            return;
                        }

                    } else {
                        PrefsManager.getInstance(MyApp.getInstance())
                                .putString("versioncheck_status", "3");
                        showProgress(3, MyApp.getInstance().getResources().getString(R.string.downloadfail), 0);
                        return;
                    }

                } catch (Exception e) {
                    PrefsManager.getInstance(MyApp.getInstance()).putString(
                            "versioncheck_status", "3");
                    // 静默下载失败时不提示
                    if (!silent) {
                        showProgress(3, MyApp.getInstance().getResources().getString(R.string.downloadfail), 0);
                    }
                } finally {
                    appUpdateChecking = false;
                }
            }
        }.start();
    }

}
