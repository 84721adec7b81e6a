package com.solretix.offers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The publisher's entry point: publisher id, start, the offer wall and the user's points.
 */
public class AdManager {

    static Context context;

    static String publisherId;

    public static void setPublisherId(String id) {
        publisherId = id;
    }

    /**
     * The id set with setPublisherId, else the <application> meta-data PUBLISHER_ID, else null.
     */
    public static String getPublisherId(Context context) {
        if (publisherId != null)
            return publisherId;
        return getMetaData(context, "PUBLISHER_ID");
    }

    public static boolean isTestMode(Context context) {
        return "true".equalsIgnoreCase(getMetaData(context, "TEST_MODE"));
    }

    public static String getPointUnit(Context context) {
        String unit = getMetaData(context, "POINT_UNIT");
        return unit == null ? "积分" : unit;
    }

    private static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(key) != null)
                return metaData.get(key).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    public static int getPoints(Context context) {
        String score = AdUtils.getPrefString(context, "AdScore", "score");
        return "".equals(score) ? 0 : Integer.parseInt(score);
    }

    /**
     * The server's answer to a points query (type 1) or change (type 2), or -1 when it is no number.
     */
    static int parseUserScore(String result, int type) {
        try {
            return Integer.parseInt(result.trim());
        } catch (NumberFormatException e) {
            AdLog.logError("solreTix", "score answer of type " + type + " is " + result);
            return -1;
        }
    }

    static void reportError(String message) {
        Log.e("solreTix", message);
    }

    public static void init(Activity activity) {
        context = activity;
        new UploadInfoThread().start();
        new InstalledPackagesThread(activity).start();
        new PushServiceStarter().start();
        AdSubmitter.submitInstalledApps(activity);
        queryPoints(activity);
    }

    public static void showOffers(Context context) {
        Intent intent = new Intent(context, OffersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void queryPoints(Context context) {
        new ScoreUploadThread(1, context, 0).start();
    }

    public static void changePoints(Context context, int score) {
        new ScoreUploadThread(2, context, score).start();
    }
}
