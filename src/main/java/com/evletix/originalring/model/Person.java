/*
 * Keeps one process-wide user profile in memory. It is loaded lazily from an encrypted JSON file,
 * useraccount.cfg, in RingApi.userInfoDir, or created with default values when that file cannot be
 * read. getUserInfo decrypts the file with RingUtils.decryptDes and maps its JSON keys onto
 * fields. saveToSDCard writes the same keys plus the password, encrypts the result with
 * encryptDes, replaces the file and makes the saved object the shared instance. The password is
 * never copied into memory on load; it is read back separately through getUserPasswordFromSD,
 * which is why the setters that save first reload it from the file. A parcel carries only the pid
 * and the user name.
 */
package com.evletix.originalring.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.utils.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Person implements Parcelable, Serializable {
    // 维护一个可供全局读写的用户资料, sd卡如果已经存在用户资料就读取, 否则新建一个
    private static final int DATA_MIN_SPACE = 2 * 1024 * 1024;
    /**
     * The shared instance returned by getPersonData. It is null until the first call, reset by
     * setPersonDataNull, and replaced by saveToSDCard and clearUserData. Only getPersonData and
     * saveToSDCard are synchronized, so other reads and writes of it take no lock.
     */
    private static Person pData = null;
    /**
     * Reads the pid and then the name, the same order writeToParcel writes them. Any field added
     * to the parcel must be added to both methods in the same order. Every other field keeps its
     * default on the receiving side.
     */
    public static final Parcelable.Creator<Person> CREATOR
            = new Parcelable.Creator() {
        @Override
        public Person createFromParcel(Parcel in) {
            Person data = new Person();
            data.setUserPid(in.readString());
            data.setUserName(in.readString());
            return data;
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
    /**
     * Holds the context from the most recent getPersonData call; each call overwrites it.
     */
    private static Context mContext;
    private String userName = "";//用户名
    private String userPwd = "";//密码
    /**
     * The defaults "2" for sex and "0" for area are also the fallbacks getUserInfo uses when the
     * file lacks the usersex or area key.
     */
    private String userSex = "2";//用户性别
    private String userAddress = "0";//地区
    private String userPhone = "";//手机号
    private String userFansCount = "";
    private String userAttentionCount = "";
    private String userRingCount = "";
    private String userPid = "";
    private String userSignature = "";
    private String userImageUrl = "";
    private String userIsmaster = "";
    private String userWealthvalue = "";
    private String userCharmvalue = "";
    private String userRoomcount = "";
    private String userRosecount = "";
    private String userGiftCount = "";
    private String userDynamicCount = ""; //动态数量
    private String userDiamondCount = "";//钻石数
    private String isFriend = ""; // 是否好友

    private String videoPath = "";
    private String beforeLoginDate = "";
    /**
     * "1" is also the fallback getUserInfo uses when the isopenvideocall key is absent from the
     * file.
     */
    private String isopenvideocall = "1";
    private String WX_UnionId = "";
    private String WX_Token = "";
    private String WX_OpenId = "";

    //登陆账号
    private String loginAccount;
    /**
     * Private, so instances come only from the loading path, CREATOR, getUserInfo and
     * clearUserData.
     */
    private Person() {
    }

    /**
     * After this, the next getPersonData call reloads the profile from the file.
     */
    public static void setPersonDataNull(){
        pData = null;
    }
    // 初始化用户资料,如果sd卡上已经存在用户资料文件,就从文件中读取用户资料...否则新建一个用户资料
    private static Person initPersonDataFromSD() {
        // getUserInfo returns null when the file is missing, decryption yields null, or parsing
        // fails; a fresh profile with default values is used in all of those cases.
        pData = getUserInfo();
        if (pData == null) {
            pData = new Person();
        }
        return pData;
    }

    /**
     * 操作个人资料
     */
    public static synchronized Person getPersonData(Context context) {
        // The check runs under the class lock, so concurrent first callers load the file only
        // once.
        if (pData == null) {
            pData = initPersonDataFromSD();
        }
        // The context is replaced even when the instance already existed.
        mContext = context;
        return pData;
    }

    public String getWX_UnionId() {
        return WX_UnionId;
    }

    public void setWX_UnionId(String WX_UnionId) {
        this.WX_UnionId = WX_UnionId;
    }

    public String getWX_Token() {
        return WX_Token;
    }

    public void setWX_Token(String WX_Token) {
        this.WX_Token = WX_Token;
    }

    public String getWX_OpenId() {
        return WX_OpenId;
    }

    public void setWX_OpenId(String WX_OpenId) {
        this.WX_OpenId = WX_OpenId;
    }

    public String getUserDiamondCount() {
        return userDiamondCount;
    }

    public void setUserDiamondCount(String userDiamondCount) {
        this.userDiamondCount = userDiamondCount;
    }

    public String getUserDynamicCount() {
        return userDynamicCount;
    }

    public void setUserDynamicCount(String userDynamicCount) {
        this.userDynamicCount = userDynamicCount;
    }

    public String getIsopenvideocall() {
        return isopenvideocall;
    }

    public void setIsopenvideocall(String isopenvideocall) {
        this.isopenvideocall = isopenvideocall;
    }

    public String getUserGiftCount() {
        return userGiftCount;
    }

    public void setUserGiftCount(String userGiftCount) {
        this.userGiftCount = userGiftCount;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * 从sd卡文件读取视频路径
     */
    public String getVideoPathFromFile() {
        // This local variable hides the static pData. The value is read fresh from the file, so it
        // can differ from the in-memory videoPath. It is null when the file is missing or cannot
        // be read.
        Person pData = getUserInfo();
        if (pData != null) {
            return pData.getVideoPath();
        } else {
            return null;
        }
    }

    public void setVideoPath(String videoPath) {
        // The path is set on this object, but the object logged and saved is the static pData. The
        // two are the same object only when this method is called on the instance from
        // getPersonData, and pData must be non-null here.
        this.videoPath = videoPath;
        Logger.info("XRF", "setVideoPath..." + pData.toString());
        //获取本地保存的密码，重新保存入sd卡
        pData.setUserPwd(getUserPwd(true));
        saveToSDCard(pData);
    }

    /**
     * 是否接受视频邀请
     */
    public String getisopenvideocallFromFile() {
        Person pData = getUserInfo();
        if (pData != null) {
            return pData.getIsopenvideocall();
        } else {
            return null;
        }
    }

    /**
     * Same pattern as setVideoPath: the flag is set on this object, but the shared pData is saved,
     * with its password first restored from the file.
     */
    public void setisopenvideocalltoFile(String triger) {
        this.isopenvideocall = triger;
        //获取本地保存的密码，重新保存入sd卡
        pData.setUserPwd(getUserPwd(true));
        saveToSDCard(pData);
    }

    /**
     * Used by getUserInfo so that loading a path does not trigger the save that setVideoPath
     * performs while the file is being read.
     */
    private void setVideoPathNotSave(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getBeforeLoginDate() {
        return beforeLoginDate;
    }

    public void setBeforeLoginDate(String beforeLoginDate) {
        this.beforeLoginDate = beforeLoginDate;
    }

    public String getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }

    public String getUserRosecount() {
        return userRosecount;
    }

    public void setUserRosecount(String userRosecount) {
        this.userRosecount = userRosecount;
    }

    public String getUserRoomcount() {
        return userRoomcount;
    }

    public void setUserRoomcount(String userRoomcount) {
        this.userRoomcount = userRoomcount;
    }

    public String getUserPid() {
        return userPid;
    }

    public void setUserPid(String userPid) {
        this.userPid = userPid;
    }

    public String getUserSignature() {
        return userSignature;
    }

    public void setUserSignature(String userSignature) {
        this.userSignature = userSignature;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getUserIsmaster() {
        return userIsmaster;
    }

    public void setUserIsmaster(String userIsmaster) {
        this.userIsmaster = userIsmaster;
    }

    public String getUserWealthvalue() {
        return userWealthvalue;
    }

    public void setUserWealthvalue(String userWealthvalue) {
        this.userWealthvalue = userWealthvalue;
    }

    public String getUserCharmvalue() {
        return userCharmvalue;
    }

    public void setUserCharmvalue(String userCharmvalue) {
        this.userCharmvalue = userCharmvalue;
    }

    public String getUserFansCount() {
        return userFansCount;
    }

    public void setUserFansCount(String userFansCount) {
        this.userFansCount = userFansCount;
    }

    public String getUserAttentionCount() {
        return userAttentionCount;
    }

    public void setUserAttentionCount(String userAttentionCount) {
        this.userAttentionCount = userAttentionCount;
    }

    public String getUserRingCount() {
        return userRingCount;
    }

    public void setUserRingCount(String userRingCount) {
        this.userRingCount = userRingCount;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * true reads the password from the file on every call: null if the file is missing, "" if it
     * cannot be decrypted or parsed. false returns the in-memory value, which stays "" on a loaded
     * profile until setUserPwd is called.
     */
    public String getUserPwd(boolean noEncrypt) {
        if (noEncrypt) {
            return getUserPasswordFromSD();
        } else {
            return this.userPwd;
        }
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    /**
     * An overload taking PersonData, not an override of Object.equals. It returns true when pd is
     * null or the pids differ, and false only when the pids match.
     */
    public boolean equals(PersonData pd) {
        if (pd == null) {
            return true;
        } else {
            if (!this.userPid.equals(pd.getUserPid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies only name, sex, address, pid, signature and image URL; all other PersonData fields
     * keep their defaults.
     */
    public static PersonData exchange(Person p) {
        PersonData pd = new PersonData();
        pd.setUserName(p.getUserName());
        pd.setUserSex(p.getUserSex());
        pd.setUserAddress(p.getUserAddress());
        pd.setUserPid(p.getUserPid());
        pd.setUserSignature(p.getUserSignature());
        pd.setUserImageUrl(p.getUserImageUrl());
        return pd;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userPid);
        dest.writeString(this.userName);
    }

    /**
     * Compares against the shared instance, so getPersonData must have run first. A null mid gives
     * false.
     */
    public static boolean isMine(String mid) {
        if (pData.getUserPid().equals(mid)) {
            return true;
        }
        return false;
    }

    public static boolean isUserCongifFileExists(){
        // Uses the same path that getUserInfo, getUserPasswordFromSD, saveToSDCard and
        // deleteUserInfo build.
        File infoFile = new File(RingApi.userInfoDir + "useraccount.cfg");
        return infoFile.exists();
    }
    /***
     * @Description: 从sd卡中获取用户信息
     */
    private static Person getUserInfo() {

        Person person = null;
        String cfg = "useraccount.cfg";
        String accountFile = RingApi.userInfoDir + cfg;
        File f = new File(accountFile);
        if (!f.exists()) {
            return person;
        }
        FileInputStream fis = null;
        try {
            if (!f.exists()) {
                return person;
            }
            fis = new FileInputStream(accountFile);
            // The buffer is sized from available() and filled with a single read; the whole of it
            // is passed to decryption.
            byte[] data = new byte[fis.available()];
            fis.read(data);

            //解密内容
            byte[] decryptBuffer = RingUtils.decryptDes(data);
            String json;
            // A null decryption result leaves person null and logs an empty string.
            if (decryptBuffer != null) {
                json = new String(decryptBuffer, "UTF-8");
                JSONObject obj = new JSONObject(json);
                person = new Person();
                person.setUserPid(obj.optString("pid"));
                person.setUserName(obj.optString("username"));
                // Keys given a fallback keep the constructor defaults when absent; every other
                // missing key becomes "" through optString.
                person.setUserSex(obj.optString("usersex", person.getUserSex()));
                person.setUserSignature(obj.optString("signature"));
                person.setUserImageUrl(obj.optString("imageurl"));
                person.setUserPhone(obj.optString("phone"));
                person.setUserAddress(obj.optString("area", person.getUserAddress()));
                person.setVideoPathNotSave(obj.optString("videopath"));
                person.setUserIsmaster(obj.optString("ismaster"));
                person.setUserFansCount(obj.optString("fanscount"));
                person.setUserAttentionCount(obj.optString("attentioncount"));
                person.setUserRingCount(obj.optString("ringcount"));
                person.setUserWealthvalue(obj.optString("wealthvalue"));
                person.setUserCharmvalue(obj.optString("charmvalue"));
                person.setUserRoomcount(obj.optString("roomcount"));
                person.setUserRosecount(obj.optString("rosecount"));
                person.setBeforeLoginDate(obj.optString("beforelogindate"));
                person.setIsopenvideocall(obj.optString("isopenvideocall", person.getIsopenvideocall()));
                person.setUserDynamicCount(obj.optString("dynamiccount"));
                person.setUserDiamondCount(obj.optString("diamondcount"));
                person.setWX_OpenId(obj.optString("wx_openid"));
                person.setWX_Token(obj.optString("wx_token"));
                // The key is spelled wx_uniondid here and in saveToSDCard; changing it on only one
                // side loses the stored union id.
                person.setWX_UnionId(obj.optString("wx_uniondid"));
                // 日志中不输出密码
                obj.remove("password");
                json = obj.toString();
            } else {
                json = "";
            }
            Logger.info("XRF", "getUserInfoFromSDCard:" + json);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return person;
    }

    /**
     * 保存用户资料到sd卡
     */
    public static synchronized boolean saveToSDCard(Person pData) {
        // This directory is created even when the later storage check fails and nothing is
        // written.
        File mSDPath = new File(RingApi.externalStoragePath);
        if (!mSDPath.exists()) {
            mSDPath.mkdirs();
        }

        boolean successfully = false;
        //存入json串
        JSONObject params = new JSONObject();
        try {
            params.put("pid", pData.getUserPid());
            params.put("username", pData.getUserName());
            params.put("usersex", pData.getUserSex());
            params.put("signature", pData.getUserSignature());
            params.put("imageurl", pData.getUserImageUrl());
            params.put("phone", pData.getUserPhone());
            params.put("area", pData.getUserAddress());
            params.put("videopath", pData.getVideoPath());
            params.put("isopenvideocall", pData.getIsopenvideocall());
            params.put("ismaster", pData.getUserIsmaster());
            params.put("fanscount", pData.getUserFansCount());
            params.put("attentioncount", pData.getUserAttentionCount());
            params.put("ringcount", pData.getUserRingCount());
            params.put("wealthvalue", pData.getUserWealthvalue());
            params.put("charmvalue", pData.getUserCharmvalue());
            params.put("roomcount", pData.getUserRoomcount());
            params.put("rosecount", pData.getUserRosecount());
            params.put("beforelogindate", pData.getBeforeLoginDate());
            params.put("dynamiccount", pData.getUserDynamicCount());
            params.put("diamondcount", pData.getUserDiamondCount());
            params.put("wx_openid", pData.getWX_OpenId());
            params.put("wx_token", pData.getWX_Token());
            params.put("wx_uniondid", pData.getWX_UnionId());

            // This is the in-memory password, so callers that loaded the profile from the file
            // must set it first, as setVideoPath and setisopenvideocalltoFile do.
            params.put("password", pData.getUserPwd(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON string is captured before the password is removed, so the file keeps the
        // password while the log line does not.
        String json = params.toString();
        // 日志中不输出密码
        params.remove("password");
        Logger.info("XRF", "saveToSDCard:" + params.toString());
        // When either check fails, nothing is written, pData is left unchanged and false is
        // returned.
        if (RingUtils.isExternalStorageMounted() && StorageUtil.getExternalAvailableBytes() >= DATA_MIN_SPACE) {
            //sd卡有足够空间
            //Write the file to the sd card, 文件名为useraccount.cfg
            String mPath = RingApi.userInfoDir;
            File userAccountFile = new File(mPath + "useraccount.cfg");
            // The old file is removed before the new one is opened, so a failure while writing
            // leaves no profile file behind.
            if (userAccountFile.exists()) {
                userAccountFile.delete();
            }
            File directory = new File(mPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File cfg = new File(mPath + "useraccount.cfg");//新建文件
            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(cfg);
                // getBytes uses the platform default charset, which is UTF-8 on Android and
                // matches the UTF-8 decoding in the readers.
                byte[] buffer = json.getBytes();
                //执行加密
                buffer = RingUtils.encryptDes(buffer);
                outStream.write(buffer);
                outStream.close();
            } catch (FileNotFoundException e) {
                Logger.error("****用户信息文件创建失败*****");
                e.printStackTrace();
            } catch (IOException e) {
                Logger.error("用户信息写入文件失败");
                e.printStackTrace();
            }

            Logger.info("XRF", "登录信息保存成功!");
            // The saved object becomes the shared instance, so later getPersonData calls return
            // it.
            Person.pData = pData;
            successfully = true;
        }
        return successfully;
    }

    //取用户密码
    private String getUserPasswordFromSD() {
        // The result is null when the file is missing, "" when decryption fails or the password
        // key is absent (getString throws), and otherwise the stored password.
        String pwd = null;
        String cfg = "useraccount.cfg";
        String accountFile = RingApi.userInfoDir + cfg;
        File f = new File(accountFile);
        if (!f.exists()) {
            return pwd;
        }
        pwd = "";
        FileInputStream fis = null;
        try {
            if (!f.exists()) {
                return pwd;
            }
            fis = new FileInputStream(accountFile);
            byte[] data = new byte[fis.available()];
            fis.read(data);

            //解密内容
            byte[] decryptBuffer = RingUtils.decryptDes(data);
            if (decryptBuffer == null) {
                return pwd;
            }
            String json = new String(decryptBuffer, "UTF-8");
            JSONObject obj = new JSONObject(json);
            pwd = obj.getString("password");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return pwd;
    }

    /**
     * 删除本地用户信息文件
     */
    public static void deleteUserInfo() {
        // Only the file is removed; the shared instance keeps its fields until setPersonDataNull
        // or another save replaces it.
        File userAccountFile = new File(RingApi.userInfoDir + "useraccount.cfg");
        if(userAccountFile.exists())
            userAccountFile.delete();
        Logger.info("XRF", "删除登录文件成功!");
    }

    public static void clearUserData() {
        // pData must be non-null here.
        String pid = pData.getUserPid();
        // The path is taken from the file, not from memory.
        String videoPath = pData.getVideoPathFromFile();

        //清空对象，只保留pid、videopath
        pData = new Person();
        pData.setUserPid(pid);
        // setVideoPath saves immediately and copies the password from the still-existing file into
        // the new object. So pid, video path and password all survive, and the following
        // saveToSDCard writes the same content again.
        pData.setVideoPath(videoPath);

        saveToSDCard(pData);
    }

    @Override
    public String toString() {
        // The password is printed as *** so the string can be logged, as setVideoPath does.
        return "Person{" +
                ", userName='" + userName + '\'' +
                ", userPwd='***'" +
                ", userSex='" + userSex + '\'' +
                ", userAddress='" + userAddress + '\'' +
                ", userPhone='" + userPhone + '\'' +
                ", loginAccount='" + loginAccount + '\'' +
                ", userFansCount='" + userFansCount + '\'' +
                ", userAttentionCount='" + userAttentionCount + '\'' +
                ", userRingCount='" + userRingCount + '\'' +
                ", userPid='" + userPid + '\'' +
                ", userSignature='" + userSignature + '\'' +
                ", userImageUrl='" + userImageUrl + '\'' +
                ", userIsmaster='" + userIsmaster + '\'' +
                ", userWealthvalue='" + userWealthvalue + '\'' +
                ", userCharmvalue='" + userCharmvalue + '\'' +
                ", userRoomcount='" + userRoomcount + '\'' +
                ", userRosecount='" + userRosecount + '\'' +
                ", isFriend='" + isFriend + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", isopenvideocall='" + isopenvideocall + '\'' +
                ", beforeLoginDate='" + beforeLoginDate + '\'' +
                ", userDynamicCount='" + userDynamicCount + '\'' +
                ", userDiamondCount='" + userDiamondCount + '\'' +
                ", WX_OpenId='" + WX_OpenId + '\'' +
                ", WX_Token='" + WX_Token + '\'' +
                ", WX_UnionId='" + WX_UnionId + '\'' +
                '}';
    }
}
