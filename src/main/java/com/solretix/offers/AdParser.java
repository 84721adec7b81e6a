/*
 * Turns server JSON replies into AdInfo objects and plain values. Every reply nests its data under
 * an "ad" object holding a "head" and a "body". parseAppId and parseAdBody read those two parts,
 * and parseAdInfo builds on both. parseAdList reads body as an array for the offer wall and marks
 * each entry from OfferStore.installedApps, so that set should be filled before a page is parsed.
 */
package com.solretix.offers;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdParser {

    /**
     * Returns head.appid, or an empty string for null or empty input and for any JSON error, so
     * callers compare the text instead of null-checking; parseAdInfo treats the value "error" as
     * an error reply.
     */
    protected static String parseAppId(String jsonObjStr) {

        String result = "";
        if(null == jsonObjStr || jsonObjStr.length() == 0) return result;
        try {
            JSONObject jsonObject = new JSONObject(jsonObjStr);
            JSONObject ad = jsonObject.getJSONObject("ad");
            JSONObject head = ad.getJSONObject("head");
            result = head.getString("appid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the body object, or null for empty input or when ad/body is missing or is not an
     * object (for example the array form that parseAdList reads).
     */
    protected static JSONObject parseAdBody(String jsonObjStr) {

        if(null == jsonObjStr || jsonObjStr.length() == 0) return null;
        JSONObject jsonObject = null;
        try {
            JSONObject root = new JSONObject(jsonObjStr);
            JSONObject ad = root.getJSONObject("ad");
            jsonObject = ad.getJSONObject("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    protected static int parseRemarks(String jsonObjStr) {

        // Any exception, such as a missing field or a remark that is not an integer, yields -2, so
        // -2 means no usable remark.
        try {
            JSONObject jsonObject = new JSONObject(jsonObjStr);
            return Integer.parseInt(jsonObject.getJSONObject("ad").getJSONObject("head").getString("remarks"));
        } catch (Exception e) {
            return -2;
        }
    }

    /**
     * Reads one page of the offer wall; null when the answer is no wall page.
     */
    protected static ArrayList parseAdList(String jsonObjStr) {

        if(null == jsonObjStr || jsonObjStr.length() == 0) return null;
        ArrayList adInfos = new ArrayList();
        try {
            JSONObject jsonObject = new JSONObject(jsonObjStr);
            // One entry lacking any of the nine fields throws, and the whole page becomes null
            // rather than a shorter list; an empty array gives an empty list.
            JSONArray body = jsonObject.getJSONObject("ad").getJSONArray("body");
            for (int i = 0; i < body.length(); i++) {
                JSONObject jsonObj = body.getJSONObject(i);
                AdInfo adInfo = new AdInfo();
                adInfo.setId(jsonObj.getString("id"));
                adInfo.setTitle(jsonObj.getString("styleTitle"));
                adInfo.setAppName(jsonObj.getString("clickeffectTypePic"));
                adInfo.setStyleText(jsonObj.getString("styleText"));
                adInfo.setStylePicUrl(jsonObj.getString("stylePicUrl"));
                adInfo.setPackageName(jsonObj.getString("clickeffectContent"));
                adInfo.setRandomCode(jsonObj.getString("randomCode"));
                adInfo.setDescription(jsonObj.getString("desc"));
                adInfo.setDownloadUrl(jsonObj.getString("downloadUrl"));
                // Parsing only ever assigns INSTALLED or NOT_INSTALLED; the click listeners move
                // entries into other states later.
                adInfo.setAdStatus(OfferStore.installedApps.contains(adInfo.packageName) ? "INSTALLED" : "NOT_INSTALLED");
                adInfos.add(adInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return adInfos;
    }

    protected static AdInfo parseAdInfo(Context context, String jsonObjStr) {

        if(null == jsonObjStr || jsonObjStr.length() == 0) return null;
        AdInfo adInfo = new AdInfo();
        try {
            // The reply is parsed twice, here and in parseAdBody; an empty appid from a bad head
            // is stored as the status rather than rejected.
            String status = parseAppId(jsonObjStr);
            if("error".equalsIgnoreCase(status)) {
                JSONObject jsonObj = parseAdBody(jsonObjStr);
                if(null == jsonObj) return null;
                AdLog.logError("xhc", jsonObj.getString("command"));
                // On an error reply the body's value field still sets push/nextadtime, e.g. "3600"
                // stores 3600; a non-numeric value throws NumberFormatException and also ends in
                // null.
                AdUtils.savePrefInt(context, "push", "nextadtime", Integer.parseInt(jsonObj.getString("value")));
                return null;
            }
            adInfo.setAdStatus(status);
            JSONObject jsonObj = parseAdBody(jsonObjStr);
            if(null == jsonObj) return null;
            adInfo.setId(jsonObj.getString("id"));
            adInfo.setStyleTypeId(jsonObj.getString("styleTypeId"));
            adInfo.setTitle(jsonObj.getString("styleTitle"));
            adInfo.setAppName(jsonObj.getString("clickeffectTypePic"));
            adInfo.setStyleText(jsonObj.getString("styleText"));
            adInfo.setStylePicUrl(jsonObj.getString("stylePicUrl"));
            adInfo.setClickEffectTypeId(jsonObj.getString("clickeffectTypeId"));
            adInfo.setPackageName(jsonObj.getString("clickeffectContent"));
            adInfo.setRandomCode(jsonObj.getString("randomCode"));
            adInfo.setDescription(jsonObj.getString("desc"));
            adInfo.setCommand(jsonObj.getString("command"));
            adInfo.setVersion(jsonObj.getString("version"));
            String autoSendTime = jsonObj.getString("auto_send_time");
            adInfo.setAutoSendTime(autoSendTime);
            // The delay is saved before the last field is read, so a reply missing
            // auto_send_detail_show returns null yet has already updated nextadtime.
            AdUtils.savePrefInt(context, "push", "nextadtime", Integer.parseInt(autoSendTime));
            adInfo.setAutoSendDetailShow(jsonObj.getString("auto_send_detail_show"));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        return adInfo;
    }
}
