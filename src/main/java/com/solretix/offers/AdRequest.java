/*
 * Builds the query strings, user-agent record and JSON bodies that carry device, location and
 * publisher data to the ad server, and performs the GET that fetches an ad. fetchAd builds the
 * query with buildQueryParams, reads the reply with fetchHtml and hands the text to AdParser; the
 * other builders return strings that callers such as AdSubmitter send. The builders read the
 * publisher id, device and subscriber ids and, in most, the location afresh on each call, and
 * several sign their fields with an MD5 checksum. Static fields hold shared settings such as the
 * timeout and the os_name and ad_type values.
 */
package com.solretix.offers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AdRequest {
    /**
     * Holds the string from the most recent buildUserAgent call; each call overwrites it.
     */
    private static String userAgent;
    /**
     * Captured once when the class is initialized, not per request.
     */
    static long startTime = System.currentTimeMillis();
    /**
     * Thirty seconds, used as both connect and read timeout in fetchHtml and as the socket timeout
     * in AdSubmitter.postSync.
     */
    static int timeoutMillis = 30000;
    /**
     * Sent only as ad_type in buildDeviceJson.
     */
    static int adType = 5;
    /**
     * Sent as os_name by most builders here; the two score builders leave it out.
     */
    static int osName = 1;

    /**
     * Makes the actual ad request to the remote servers.
     */
    public static AdInfo fetchAd(Context context, Boolean isTest, String baseUrl, String auto) {

        String html = null;
        // With no network the request is skipped and html stays null, which is then passed to the
        // parser just like a failed request.
        if (AdUtils.isNetworkConnected(context)) {
            html = fetchHtml(context, baseUrl, buildQueryParams(context, isTest.booleanValue(), auto));
        }
        AdLog.logDebug("adTrace", "html is" + html);
        // A null result from the parser makes fetchAd log and return null; otherwise the parsed ad
        // is returned unchanged.
        AdInfo adInfo = AdParser.parseAdInfo(context, html);

        if (adInfo == null) {
            AdLog.logDebug("solreTix", "you request result_message of ad is error");
            return null;
        }
        return adInfo;
    }

    /**
     * Create a URL to query the ad server for a new ad.
     */
    private static String buildQueryParams(Context context, boolean isTest, String auto) {
        String inparam = "";
        String IMEI = AdUtils.getDeviceId(context);
        String package_name = context.getPackageName();
        // p_id is the MD5 of publisher id, raw device id and package name, so it stays the same
        // for one app on one device; unlike buildUserAgent, the device id is not replaced first
        // here.
        String p_id = Md5Util.md5(AdManager.getPublisherId(context) + IMEI + package_name);

        // The location string is read as 'loc#lat,lon'; only the part after '#' is used in this
        // query.
        String location = LocationProvider.getLocation(context);
        String position = "";
        if (!"".equals(location)) {
            String[] str = location.split("#");
            if (str.length > 1) {
                position = str[1];
                String[] l = position.split(",");
                // Each coordinate is cut to its first two characters: for 'x#12.345,67.89'
                // position becomes '12,67', then '12%2C67' after URL encoding. A location without
                // '#' leaves position empty.
                position = l[0].substring(0, 2) + "," + l[1].substring(0, 2);
            }
            try {
                position = URLEncoder.encode(position, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        // The screen density scale factor, sent as pz.
        float pz = context.getResources().getDisplayMetrics().density;

        String appId = AdManager.getPublisherId(context);
        // Without a publisher id no query is built; the exception propagates out of fetchAd to its
        // caller.
        if (appId == null) {
            throw new IllegalStateException("Publisher ID is not set!  To serve ads you must set your publisher ID assigned from www.adnet.example.  Either add it to AndroidManifest.xml under the <application> tag or call AdManager.setPublisherId().");
        }
        // type is 1 in test mode and 0 otherwise, spaces are stripped from the model name, and
        // ad_form is fixed at 3 for this request.
        inparam = "?" + "type=" + (isTest ? 1 : 0) + "&" + "version=" + "7.11.11.11" + "&" + "moblieType=" + Build.MODEL.replaceAll(" ", "")
                + "&" + "imei=" + IMEI + "&" + "appId=" + appId + "&" +
                "p_id=" + p_id + "&" +
                "os_name=" + osName + "&" + "imsi=" + AdUtils.getSubscriberId(context) +
                "&position=" + position + "&pn=" + package_name + "&auto=" + auto + "&pz=" + pz + "&ad_form=3";
        return inparam;
    }

    /**
     * Actually does the HTTP request to the ad servers and returns the resulting
     * HTML, or null if the request failed.
     */
    static String fetchHtml(Context context, String baseUrl, String inparam) {
        // Missing INTERNET permission is reported, but execution continues to the request below.
        if (context.checkCallingOrSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_DENIED) {
            AdManager.reportError("Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />");
        }
        StringBuilder html = new StringBuilder();
        String result = null;
        HttpURLConnection connection = null;

        try {
            BufferedReader in = null;
            try {
                // When the resolver returns a pair, the request goes to element 0 and element 1 is
                // sent as the X-Online-Host header; null means a direct connection to baseUrl plus
                // the query.
                String[] wapUrl = ProxyResolver.resolve(context, baseUrl + inparam);
                AdLog.logDebug("solreTix", "wapUrl is " + wapUrl);
                URL url = null;
                if (wapUrl != null) {
                    url = new URL(wapUrl[0]);
                } else {
                    url = new URL(baseUrl + inparam);
                }
                AdLog.logDebug("solreTix", "The required address  of ad  is " + baseUrl + inparam);
                connection = (HttpURLConnection) url.openConnection();
                if (wapUrl != null) {
                    connection.setRequestProperty("X-Online-Host", wapUrl[1]);
                }

                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
                InputStream inputStream = connection.getInputStream();
                in = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // readLine drops line breaks, so a multi-line reply is joined into one line.
                while ((line = in.readLine()) != null) {
                    html.append(line);
                }
                // result is set only after the whole body was read; any exception on the way
                // leaves it null.
                result = html.toString();
            } finally {
                if (in != null)
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                if (connection != null)
                    connection.disconnect();
            }

        } catch (Exception e) {
            Log.w("solreTix", "Could not get ad from AdNet servers.", e);
        }

        return result;
    }

    /**
     * Create a URL to query the ad wall.
     */
    static String buildWallParams(Context context, int start, String ad_form) {
        String inparam = "";
        // Unlike buildQueryParams, the part before '#' is sent as location, and a location without
        // '#' is sent whole; position is shortened the same way to two characters per coordinate.
        String location = LocationProvider.getLocation(context);
        String loc = "";
        String position = "";
        float pz = context.getResources().getDisplayMetrics().density;
        if (!"".equals(location)) {
            String[] str = location.split("#");
            if (str.length > 1) {
                loc = str[0];
                position = str[1];
                String[] l = position.split(",");
                position = l[0].substring(0, 2) + "," + l[1].substring(0, 2);
            } else {
                loc = location;
            }
            try {
                position = URLEncoder.encode(position, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

        }
        String appId = AdManager.getPublisherId(context);
        if (appId == null) {
            throw new IllegalStateException("Publisher ID is not set!  To serve ads you must set your publisher ID assigned from www.adnet.example.  Either add it to AndroidManifest.xml under the <application> tag or call AdManager.setPublisherId().");
        }
        String IMEI = AdUtils.getDeviceId(context);

        String package_name = context.getPackageName();
        // p_id hashes the same three values as in buildQueryParams, using the raw device id.
        String p_id = Md5Util.md5(appId + IMEI + package_name);
        // type follows the stored test-mode setting rather than a parameter; start and the
        // caller's ad_form, sent as wall_type, pass through unchanged, while showType is 8 and
        // ad_form is fixed at 1.
        inparam = "?" + "type=" + (AdManager.isTestMode(context) ? 1 : 0) + "&" + "version=" + "7.11.11.11"
                + "&" + "moblieType=" + Build.MODEL.replaceAll(" ", "") + "&" + "imei=" + IMEI + "&"
                + "appId=" + appId + "&" + "location=" + loc + "&" + "p_id=" + p_id + "&" + "os_name=" + osName + "&"
                + "position=" + position + "&pn=" + package_name + "&start=" + start + "&wall_type=" + ad_form + "&imsi="
                + AdUtils.getSubscriberId(context) + "&showType=8" + "&pz=" + pz + "&ad_form=1";
        return inparam;
    }

    /**
     * Create a URL to query the ad server for a scores.
     */
    static String buildScoreParams(Context context, int score) {
        // The score is reported with score_type 0; a null publisher id stops the call before
        // anything is built.
        String appInfo = AdManager.getPublisherId(context);
        if (appInfo == null) {
            throw new IllegalStateException("Publisher ID is not set!  To serve ads you must set your publisher ID assigned from www.adnet.example.  Either add it to AndroidManifest.xml under the <application> tag or call AdManager.setPublisherId().");
        }
        StringBuffer strbuf = new StringBuffer();
        strbuf.append("?version=").append("7.11.11.11").append("&").append("appId=").append(appInfo).append("&").append("imei=")
                .append(AdUtils.getDeviceId(context)).append("&").append("imsi=").append(AdUtils.getSubscriberId(context)).append("&")
                .append("score=").append(score).append("&").append("score_type=").append(0);
        return strbuf.toString();
    }

    /**
     * Create a URL to query the ad server for a score type.
     */
    static String buildScoreTypeParams(Context context, String stype) {
        // Same prefix as buildScoreParams, but score_type is the caller's string and no score is
        // sent.
        String appInfo = AdManager.getPublisherId(context);
        if (appInfo == null) {
            throw new IllegalStateException("Publisher ID is not set!  To serve ads you must set your publisher ID assigned from www.adnet.example.  Either add it to AndroidManifest.xml under the <application> tag or call AdManager.setPublisherId().");
        }
        StringBuffer strbuf = new StringBuffer();
        strbuf.append("?version=").append("7.11.11.11").append("&").append("appId=").append(appInfo).append("&").append("imei=")
                .append(AdUtils.getDeviceId(context)).append("&").append("imsi=").append(AdUtils.getSubscriberId(context)).append("&")
                .append("score_type=").append(stype);
        return strbuf.toString();
    }

    /**
     * Builds a brace-wrapped, semicolon-separated record of ad id, publisher id, random code,
     * status, device and network details, with an MD5 checksum as the last field. AdSubmitter
     * posts it as a request body, with adstatus 1 for a click and 0 for shown ads.
     */
    public static String buildUserAgent(Context context, String adId, String randomCode, int adstatus, int batchSize) {
        StringBuffer sbusre = new StringBuffer();
        int isTest = AdManager.isTestMode(context) ? 1 : 0;
        String location = LocationProvider.getLocation(context);
        String loc = "";
        String position = "";
        // Location is split as in the other builders, but position keeps its full precision here
        // and is only URL-encoded.
        if (!"".equals(location)) {
            String[] str = location.split("#");
            if (str.length > 1) {
                loc = str[0];
                position = str[1];
            } else {
                loc = location;
            }
            try {
                position = URLEncoder.encode(position, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        sbusre.append("{");
        sbusre.append(adId);
        sbusre.append(";");
        // This field reads the publisher id field directly, while p_id and the checksum below use
        // getPublisherId.
        sbusre.append(AdManager.publisherId);
        sbusre.append(";");
        sbusre.append(randomCode);
        sbusre.append(";");
        sbusre.append(adstatus);
        String MOBILETYPE = Build.MODEL;
        String IMEI = AdUtils.getDeviceId(context);
        // A device id of fifteen zeros, or a model named 'sdk', is sent as the six-character
        // '000000'; the replaced value also feeds p_id and the checksum.
        if ("000000000000000".equals(IMEI) || "sdk".equalsIgnoreCase(MOBILETYPE)) {
            IMEI = "000000";
        }
        sbusre.append(";");
        sbusre.append(IMEI);
        sbusre.append(";");
        String IMSI = AdUtils.getSubscriberId(context);
        sbusre.append(IMSI);
        sbusre.append(";");
        sbusre.append(MOBILETYPE);
        String osVersion = AdUtils.getAndroidVersionCode(context);
        sbusre.append(";");
        sbusre.append(osVersion);
        sbusre.append(";");
        sbusre.append(osName);
        String APLANG = AdUtils.getLocaleCode();
        sbusre.append(";");
        sbusre.append(APLANG);
        sbusre.append(";");
        sbusre.append(loc);
        String resolution = AdUtils.getScreenType(context);
        sbusre.append(";");
        sbusre.append(resolution);
        String netType = AdUtils.getNetworkType(context);
        sbusre.append(";");
        sbusre.append(netType);
        // The GPS field is always empty but keeps its slot, so the positions of the later fields
        // stay fixed.
        String LLGPS = "";
        sbusre.append(";");
        sbusre.append(LLGPS);
        sbusre.append(";");
        sbusre.append(isTest);
        String package_name = context.getPackageName();
        // Because IMEI may have been replaced above, this p_id can differ from the one
        // buildQueryParams sends for the same device.
        String p_id = Md5Util.md5(AdManager.getPublisherId(context) + IMEI + package_name);
        sbusre.append(";");
        sbusre.append(p_id);
        sbusre.append(";");
        String version = "7.11.11.11";
        sbusre.append(version);
        sbusre.append(";");
        sbusre.append(position);
        sbusre.append(";");
        sbusre.append(batchSize);
        // This separator makes the checksum the final field, e.g. '{...;5;<md5>}' for batch size
        // 5.
        sbusre.append(";");
        StringBuilder buf = new StringBuilder();

        // The checksum covers everything except the ad id, position and batch size
        buf.append(AdManager.getPublisherId(context)).append(randomCode).append(adstatus).append(IMEI).append(IMSI).
                append(MOBILETYPE).append(osVersion).append(osName).append(APLANG).append(loc).append(resolution).append(netType).
                append(LLGPS).append(isTest).append(p_id).append(version);
        // The checksum is taken over the plain concatenation with no separators, so a receiver
        // must rebuild it in the same field order.
        sbusre.append(Md5Util.md5(buf.toString()));
        sbusre.append("}");
        // Stored in the static field as well as returned.
        userAgent = sbusre.toString();
        if (AdLog.isLoggable("solreTix", Log.DEBUG)) {
            AdLog.logDebug("solreTix", "Phone's user-agent is:  " + userAgent);
        }
        return userAgent;
    }

    /**
     * Builds the short query for reporting installed apps: device id, p_id and os_name, with the
     * same device id replacement as buildUserAgent, so p_id matches the one in its records.
     */
    public static String buildInstalledQuery(Context context) {
        StringBuffer stringBuffer = new StringBuffer();
        String IMEI = AdUtils.getDeviceId(context);
        String MOBILETYPE = Build.MODEL;
        if ("000000000000000".equals(IMEI) || "sdk".equalsIgnoreCase(MOBILETYPE)) {
            IMEI = "000000";
        }
        String package_name = context.getPackageName();
        String p_id = Md5Util.md5(AdManager.getPublisherId(context) + IMEI + package_name);
        stringBuffer.append("?imei=").append(IMEI).append("&").append("p_id=").append(p_id).append("&").append("os_name=").
                append(osName);
        AdLog.logDebug("solreTix", "already install is:  " + stringBuffer.toString());
        return stringBuffer.toString();
    }

    /**
     * Builds the JSON body for a download report by string concatenation, with checkcode as an MD5
     * over selected fields.
     */
    static String buildJsonBody(Context context, String adId, String randomCode, String packageName, int adForm) {
        String appId = AdManager.getPublisherId(context);
        String MOBILETYPE = Build.MODEL;
        String IMEI = AdUtils.getDeviceId(context);
        if ("000000000000000".equals(IMEI) || "sdk".equalsIgnoreCase(MOBILETYPE)) {
            IMEI = "000000";
        }
        String Imsi = AdUtils.getSubscriberId(context);
        String osVersion = AdUtils.getAndroidVersionCode(context);
        String os_language = AdUtils.getLocaleCode();
        String location = LocationProvider.getLocation(context);
        String loc = "";
        String position = "";
        if (!"".equals(location)) {
            String[] str = location.split("#");
            if (str.length > 1) {
                loc = str[0];
                position = str[1];
            } else {
                loc = location;
            }
            try {
                position = URLEncoder.encode(position, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        String resolution = AdUtils.getScreenType(context);
        String netType = AdUtils.getNetworkType(context);


        String p_version = "7.11.11.11";
        StringBuffer checkBuf = new StringBuffer();
        // Order matters, since reordering these appends changes checkcode; the package name here
        // is the one passed in, not this app's own package.
        checkBuf.append(appId).append(adId).append(randomCode).append(IMEI).append(Imsi).append(p_version).append(packageName);
        AdLog.logDebug("adTrace", checkBuf.toString());
        String checkcode = Md5Util.md5(checkBuf.toString());
        StringBuilder builder = new StringBuilder();
        // The random code goes under the key 'type' and adForm under 'ad_type'; every value,
        // numbers included, is written as a JSON string.
        builder.append("{\"app_id\":\"").append(appId)
                .append("\",\"aid\":\"").append(adId).append("\",\"type\":\"")
                .append(randomCode).append("\",\"imei\":\"").append(IMEI).append("\",\"imsi\":\"")
                .append(Imsi).append("\",\"machine_type\":\"")
                .append(MOBILETYPE).append("\",\"os_vision\":\"")
                .append(osVersion).append("\",\"os_name\":\"")
                .append(osName).append("\",\"os_language\":\"")
                .append(os_language).append("\",\"longi_lati\":\"")
                .append(loc).append("\",\"resolution\":\"")
                .append(resolution).append("\",\"net_type\":\"")
                .append(netType).append("\",\"ad_type\":\"")
                .append(adForm).append("\",\"p_version\":\"")
                .append(p_version).append("\",\"package_name\":\"")
                .append(packageName).append("\",\"position\":\"")
                .append(position).append("\",\"checkcode\":\"")
                .append(checkcode).append("\"}");
        return builder.toString();
    }

    /**
     * Builds the device-profile JSON posted by UploadInfoThread; it has no checksum and uses
     * adType for ad_type and this app's own package name.
     */
    protected static String buildDeviceJson(Context context) {
        StringBuffer strbuf = new StringBuffer();
        final String p_version = "7.11.11.11";
        String location = LocationProvider.getLocation(context);
        String loc = "";
        String position = "";
        if (!"".equals(location)) {
            String[] str = location.split("#");
            if (str.length > 1) {
                loc = str[0];
                position = str[1];
            } else {
                loc = location;
            }
            try {
                position = URLEncoder.encode(position, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        String machineType = Build.MODEL;
        String imei = AdUtils.getDeviceId(context);
        // Same device id replacement as in the other builders.
        if ("000000000000000".equals(imei) || "sdk".equalsIgnoreCase(machineType)) {
            imei = "000000";
        }
        String resolution = AdUtils.getScreenType(context);
        String netType = AdUtils.getNetworkType(context);
        String imsi = AdUtils.getSubscriberId(context);
        String osVersion = AdUtils.getAndroidVersionCode(context);
        strbuf.append("{\"machine_type\":\"").append(machineType).append("\",\"longi_lati\":\"")
                .append(loc).append("\",\"net_type\":\"").append(netType)
                .append("\",\"position\":\"").append(position).append("\",\"imei\":\"")
                .append(imei).append("\",\"imsi\":\"").append(imsi)
                .append("\",\"resolution\":\"").append(resolution)
                .append("\",\"package_name\":\"").append(context.getPackageName())
                .append("\",\"os_version\":\"").append(osVersion)
                .append("\",\"p_version\":\"").append(p_version)
                .append("\",\"os_name\":\"").append(osName)
                .append("\",\"appId\":\"").append(AdManager.getPublisherId(context))
                .append("\",\"ad_type\":\"").append(adType).append("\"}");
        return strbuf.toString();
    }
}
