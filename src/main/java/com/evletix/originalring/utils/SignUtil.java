/*
 * Builds a signed query for the ring_original search index. The parameter string holding the query
 * and filter is returned as the URL part and is also signed with HMAC-SHA1. Signing runs a fixed
 * chain: percent-encode the whole parameter string, prefix it with GET and the encoded path,
 * compute the HMAC, Base64 it and percent-encode the result. The encoders must therefore produce
 * the same bytes every time.
 */
package com.evletix.originalring.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtil {

    /**
     * 数组的第一个元素是url部分，第二个元素是Signature
     * */
    public static String[] buildSignedParams(String query, String filter, String fetch_filed) {
        String[] result = new String[2];
        Random rand = new Random();
        // nextInt(9999) gives 0..9998, and the modulo by 9000 plus 1000 maps that into 1000..9999,
        // e.g. 9500 becomes 1500. This number, appended to the millisecond timestamp, forms the
        // nonce.
        int rannum = rand.nextInt(9999) % (9999 - 1000 + 1) + 1000;
        String timestamp = System.currentTimeMillis() + "";
        String signatureNonce = timestamp + rannum;

        // Keys are written in ASCII order, with capitalized names before lowercase ones. The
        // returned URL part and the signed text both come from this one string, so any edit
        // changes both together.
        String paramter = "AccessKeyId=YOUR_ACCESS_KEY_ID&SignatureMethod=HMAC-SHA1&SignatureNonce=" + signatureNonce + "&" +
                "SignatureVersion=1.0&Timestamp=" + urlEncode(getIsoTimestamp()) + "&Version=v2&fetch_fields=" + "&format=json&" +
                "index_name=ring_original&query="+ urlEncode("config=format:json," + fetch_filed + "&&query=default:'" + query + "'&&filter=state=\"1\"" + filter);
        Logger.d("GB", "请求参数_:" + paramter);
        result[0] = paramter;

        String signString = "GET&%2F&" + urlEncode(paramter);
        // The trailing & is part of the HMAC key.
        String key = "YOUR_ACCESS_KEY_SECRET&";
        try {
            String rawHmac = urlEncode(hmacSha1Base64(signString.getBytes("UTF-8"), key.getBytes("UTF-8")));
            result[1] = rawHmac;
        } catch (Exception e) {
            e.printStackTrace();
            // A signing failure makes the whole result null, not just the signature.
            return null;
        }

        return result;
    }

    private static String urlEncode(String value) {
        try {
            Logger.e("GB", "编码之前_:" + value);
            String encoded = URLEncoder.encode(value, "UTF-8");
            Logger.e("GB", "urlencoder_:" + encoded);
            // These replacements turn URLEncoder's form encoding into RFC 3986 style: space
            // becomes %20, * becomes %2A and ~ stays literal. Dropping %0A removes the line break
            // that Base64.DEFAULT appends to the signature.
            value = encoded.replace("+", "%20");
            value = value.replace("*", "%2A");
            value = value.replace("%7E", "~");
            value = value.replace("%0A", "");

            Logger.e("GB", "编码之后_:" + value);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    private static String hmacSha1Base64(byte[] value, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
        Mac mac;
        byte[] rawHmac = null;
        mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        rawHmac = mac.doFinal(value);

        return Base64.encodeToString(rawHmac, Base64.DEFAULT);
    }

    private static String getIsoTimestamp() {
        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        // Subtracting the zone and daylight offsets shifts local time to UTC; for example,
        // 16:05:09 at UTC+8 becomes 08:05:09 and is written as 08:05:09Z.
        cal.add(Calendar.MILLISECOND, -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)));
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1; //月份从0开始计算的
        int date = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        // Values below 10 get a leading zero, so March 7 prints as 03-07.
        sb.append(year).append("-").append(month > 9 ? month : "0" + month).append("-").append(date > 9 ? date : "0" + date);
        sb.append("T").append(hour > 9 ? hour : "0" + hour).append(":").append(minute > 9 ? minute : "0" + minute).append(":").append(second > 9 ? second : "0" + second).append("Z");

        return sb.toString();
    }
}
