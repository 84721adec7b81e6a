package com.solretix.offers;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AdParser {

    protected static String parseAppId(String jsonObjStr) {

        String result = "";
        if(null == jsonObjStr || jsonObjStr.length() == 0) return result;
        try {
            JSONObject jsonObject = new JSONObject(jsonObjStr.toString());
            JSONObject jsonObject1 = jsonObject.getJSONObject("ad");
            JSONObject jsonObject2 = jsonObject1.getJSONObject("head");
            result = jsonObject2.getString("appid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected static JSONObject parseAdBody(String jsonObjStr) {

        if(null == jsonObjStr || jsonObjStr.length() == 0) return null;
        JSONObject jsonObject = null;
        try {
            JSONObject jsonObject1 = new JSONObject(jsonObjStr.toString());
            JSONObject jsonObject2 = jsonObject1.getJSONObject("ad");
            jsonObject = jsonObject2.getJSONObject("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    protected static AdInfo parseAdInfo(Context context, String jsonObjStr) {

        if(null == jsonObjStr || jsonObjStr.length() == 0) return null;
        AdInfo adInfo = new AdInfo();
        try {
            String status = parseAppId(jsonObjStr);
            if("error".equalsIgnoreCase(status)) {
                JSONObject jsonObj = parseAdBody(jsonObjStr);
                AdLog.logError("xhc", jsonObj.getString("command"));
                AdUtils.savePrefInt(context, "push", "nextadtime", Integer.parseInt(jsonObj.getString("value")));
                return null;
            }
            adInfo.setAdStatus(status);
            JSONObject jsonObj = parseAdBody(jsonObjStr);
            adInfo.setId(jsonObj.getString("id"));
            adInfo.setStyleTypeId(jsonObj.getString("styleTypeId"));
            adInfo.setTitle(jsonObj.getString("styleTitle"));
            adInfo.setAppName(jsonObj.getString("clickeffectTypePic"));
            adInfo.setStyleText(jsonObj.getString("styleText"));
            adInfo.setStylePicUrl(jsonObj.getString("stylePicUrl"));
            adInfo.setClickEffectTypeId(jsonObj.getString("clickeffectTypeId"));
            adInfo.setLaunchPackage(jsonObj.getString("clickeffectContent"));
            adInfo.setRandomCode(jsonObj.getString("randomCode"));
            adInfo.setDescription(jsonObj.getString("desc"));
            adInfo.setCommand(jsonObj.getString("command"));
            adInfo.setVersion(jsonObj.getString("version"));
            String autoSendTime = jsonObj.getString("auto_send_time");
            adInfo.setAutoSendTime(autoSendTime);
            AdUtils.savePrefInt(context, "push", "nextadtime", Integer.parseInt(autoSendTime));
            adInfo.setAutoSendDetailShow(jsonObj.getString("auto_send_detail_show"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return adInfo;
    }
}
