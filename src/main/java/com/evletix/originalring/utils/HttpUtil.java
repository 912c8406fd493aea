/*
 * Performs the app's blocking HTTP calls over one shared OkHttp client. It covers plain GETs,
 * JSON-RPC 2.0 POSTs, user register and update calls to the dispatcher endpoint, a phone-number
 * area lookup, and WeChat OAuth login and profile refresh. Each method runs synchronously on the
 * calling thread, so callers must keep it off the main thread. Errors are caught inside each
 * method and reported through a null or fallback return value, never by throwing. The WeChat
 * methods copy the profile JSON into fields of the stored Person.
 */
package com.evletix.originalring.utils;

import android.text.TextUtils;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.utils.codec.BytesEncoder;
import com.evletix.originalring.wxapi.WXEntryActivity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

    private static final String TAG = "GB" + HttpUtil.class.getSimpleName();
    /**
     * Every method shares this client, so a timeout set on it applies to all later calls.
     */
    private static final OkHttpClient client = new OkHttpClient();

    static {
        // Only the connect timeout is set here; postJsonRpc sets the read timeout later.
        client.setConnectTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * get 请求
     *
     * @param url
     * @return
     */
    public static String requestGet(String url) {
        // A non-2xx status and an I/O failure both return null, so callers cannot tell them apart.
        // A successful empty body yields an empty string.
        String body_ = null;

        Request request = new Request.Builder().url(url).build();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                body_ = response.body().string();
                Logger.d("GBRequestDataUtil", "body_:" + body_);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body_;
    }

    public static String postJsonRpc(String url, String method, JSONObject params) {
        String result = null;
        try {
            JSONObject requestJson = new JSONObject();
            try {
                // The id is a random int taken from the UUID's hash, and the response id is never
                // compared with it.
                requestJson.put("id", UUID.randomUUID().hashCode());
                requestJson.put("method", method);
                requestJson.put("params", params);
                requestJson.put("jsonrpc", "2.0");
                Logger.d("datamode", "doRequest:" + requestJson.toString());
            } catch (JSONException e) {
                throw new Exception("json params error", e);
            }
            // This changes the shared client, so the read timeout also governs requestGet calls
            // made afterwards.
            client.setReadTimeout(30, TimeUnit.SECONDS);

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson.toString());
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = client.newCall(request).execute();

            // response不成功
            if (!response.isSuccessful()) {
                // This is thrown only to reach the catch below, which turns it into a null return.
                throw new IOException("response fail" + response);
            }
            JSONObject jsonResult = new JSONObject(response.body().string().trim());
            if (jsonResult.has("error")) {
                // org.json stores a JSON null as JSONObject.NULL, whose equals(null) is true, so
                // "error": null counts as success and the result is read. Any other error value is
                // thrown and also ends as null.
                if (jsonResult.get("error").equals(null)) {
                    result = jsonResult.getString("result");
                } else {
                    throw new Exception(jsonResult.getString("error"));
                }
            } else {
                // getString throws when "result" is absent, which likewise ends as a null return.
                result = jsonResult.getString("result");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 消费数据，类似于 im 用户注册模块
     *
     * @param person
     * @return
     */
    public static String registerUser(Person person) {
        String u = null;
        try {
            // The parameter text is a JSON object body without its braces. It is URL-encoded as a
            // whole and then wrapped in literal braces in the query, giving e.g.
            // dispatcher?{%22s%22%3A%22consume%22...}.
            String param = "\"s\":\"consume\",\"a\":\"addUser\",\"nick\":\""
                    + BytesEncoder.encode(person.getUserName().getBytes())
                    + "\",\"iconUrl\":\""
                    + person.getUserImageUrl()
                    + "\",\"userid\":\""
                    + person.getUserPid()
                    + "\",\"password\":\"" + person.getUserPwd(true) + "\"";

            String url = "http://api.example:8080/wap/dispatcher?{"
                    + java.net.URLEncoder.encode(param, "UTF-8") + "}";

            // Any exception, such as a null user name, leaves u null.
            u = requestGet(url);
        } catch (Exception e) {
        }
        return u;
    }

    /**
     * 修改用户信息数据
     *
     * @param person
     * @return
     */
    public static String updateUser(Person person) {
        String u = null;
        try {
            String param = "\"s\":\"consume\",\"a\":\"updateUser\",\"nick\":\""
                    + BytesEncoder.encode(person.getUserName().getBytes())
                    + "\",\"iconUrl\":\""
                    + person.getUserImageUrl()
                    + "\",\"userid\":\""
                    + person.getUserPid()
                    + "\",\"password\":\"" + person.getUserPwd(true) + "\"";

            String url = "http://api.example:8080/wap/dispatcher?{"
                    + java.net.URLEncoder.encode(param, "UTF-8") + "}";

            u = requestGet(url);
        } catch (Exception e) {
            Logger.d("XRF", e.getMessage());
        }
        return u;
    }

    /**
     * 根据手机号查询归属地,该接口为"360手机卫士"的归属地查询API
     *
     * @param phoneNo 手机号码
     * @return
     */
    public static String queryPhoneLocation(String phoneNo) {
        // The number is appended unencoded. A failed request leaves u null, which returns the
        // empty string below rather than the unknown-area text.
        String u = requestGet("http://cx.shouji.360.cn/phonearea.php?number="
                + phoneNo);
        String str = "未知地区";
        try {
            if (TextUtils.isEmpty(u)) {
                return "";
            }
            JSONObject jsonObject = new JSONObject(u);
            JSONObject json = jsonObject.getJSONObject("data");
            String s = json.getString("province");
            String property = "";
            String c = json.getString("city");
            // 如果两者相同只保留市
            if (!s.equals(c)) {
                s += c;
            } else {
                s = c;
            }
            s = s.trim();
            property = json.getString("sp");
            str = s;
            str = str + " " + property;
            str = str.trim();
            // This is reached only when the province, city and carrier are all blank after
            // trimming.
            if (TextUtils.isEmpty(str))
                str = "未知地区";
            Logger.d(TAG, "location_:" + str);
        } catch (Exception e) {
            // Parse failures, including a missing data, province, city or sp key, fall back to the
            // unknown-area text.
            str = "未知地区";
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 微信登录，回调，填充微信用户信息
     *
     * @param code
     * @return
     */
    public static Person loginWithWxCode(String code) {
        Person wx_person = null;

        String u = null;
        // This is the first of two requests: it exchanges the authorization code for an access
        // token and openid, and the second request fetches the profile with them.
        u = requestGet("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                + WXEntryActivity.APP_ID
                + "&secret="
                + WXEntryActivity.APP_SECRET
                + "&code="
                + code + "&grant_type=authorization_code");

        try {

            if (!TextUtils.isEmpty(u)) {
                String access_token, openId;
                JSONObject jsonObject = new JSONObject(u);
                // If either value is absent or null, the method returns null without touching
                // stored user data.
                if (!jsonObject.isNull("access_token")
                        && !jsonObject.isNull("openid")) {
                    access_token = jsonObject.getString("access_token");
                    openId = jsonObject.getString("openid");

                    String u1 = requestGet("https://api.weixin.qq.com/sns/userinfo?access_token="
                            + access_token + "&openid=" + openId);
                    // A failed userinfo request gives null here, and parsing it throws before
                    // clearUserData runs, so existing user data is kept in that case.
                    jsonObject = new JSONObject(u1);

                    // Stored user data is cleared before the profile is applied. Profile fields
                    // that are absent or null are simply not set.
                    Person.clearUserData();
                    wx_person = Person.getPersonData(MyApp.getAppContext());
                    wx_person.setWX_Token(access_token);
                    wx_person.setWX_OpenId(openId);


                    // The unionid also becomes the user password, which registerUser and
                    // updateUser later send.
                    if (!jsonObject.isNull("unionid")) {
                        wx_person.setWX_UnionId(jsonObject.getString("unionid"));
                        // 将用户唯一标示提取出来附值给用户登录密码
                        wx_person.setUserPwd(jsonObject.getString("unionid"));
                    }
                    if (!jsonObject.isNull("headimgurl")) {
                        wx_person.setUserImageUrl(jsonObject
                                .getString("headimgurl"));
                    }
                    if (!jsonObject.isNull("sex")) {
                        int sex = jsonObject.getInt("sex");
                        // sex is read as an int and stored as its decimal string, e.g. 1 becomes
                        // "1".
                        wx_person.setUserSex(sex + "");
                    }
                    if (!jsonObject.isNull("nickname")) {
                        wx_person.setUserName(jsonObject
                                .getString("nickname"));
                    }
                }
            }
        } catch (
                Exception e)

        {
            e.printStackTrace();
            // a partly filled person is not returned
            wx_person = null;
        }

        return wx_person;
    }

    /**
     * 获得微信用户信息，并填充
     *
     * @return
     */
    public static Person fetchWxUserInfo() {
        String access_token, openId;
        Person wx_person = null;
        String u1 = null;

        try {
            // Reuses the token and openid saved by an earlier loginWithWxCode. Nothing is cleared
            // here, so fields missing from the response keep their previous values.
            access_token = Person.getPersonData(
                    MyApp.getAppContext()).getWX_Token();
            openId = Person.getPersonData(
                    MyApp.getAppContext()).getWX_OpenId();
            u1 = requestGet("https://api.weixin.qq.com/sns/userinfo?access_token="
                    + access_token + "&openid=" + openId);
            JSONObject jsonObject = new JSONObject(u1);

            wx_person = Person.getPersonData(MyApp.getAppContext());
            wx_person.setWX_Token(access_token);
            wx_person.setWX_OpenId(openId);

            // 微信的该项（字段）不为空时填充
            if (!jsonObject.isNull("unionid")) {
                wx_person.setWX_UnionId(jsonObject.getString("unionid"));
                // 将用户唯一标示提取出来附值给用户登录密码
                wx_person.setUserPwd(jsonObject
                        .getString("unionid"));
            }
            if (!jsonObject.isNull("headimgurl")) {
                wx_person.setUserImageUrl(jsonObject
                        .getString("headimgurl"));
            }
            if (!jsonObject.isNull("sex")) {
                int sex = jsonObject.getInt("sex");
                wx_person.setUserSex(sex + "");
            }
            if (!jsonObject.isNull("nickname")) {
                wx_person.setUserName(jsonObject.getString("nickname"));

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null at once, including a failed request whose null body cannot
            // be parsed.
            return null;
        }

        return wx_person;
    }

}
