package com.solretix.offers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The offers fetched for the wall, kept in AdInfoMore in the order they were saved, 10 a page.
 */
class OfferStore {

    // 已安装应用的包名
    static Set installedApps = new HashSet();

    private static AdDatabaseHelper getHelper(Context context) {
        return new AdDatabaseHelper(context, "solretix_offers.db", null, 1);
    }

    static ArrayList fetchAdInfos(Context context, int page) {
        ArrayList adInfos = new ArrayList();
        SQLiteDatabase db = getHelper(context).getReadableDatabase();
        Cursor cursor = db.query("AdInfoMore", null, null, null, null, null, "rowid",
                ((page - 1) * 10) + ",10");
        while (cursor.moveToNext()) {
            AdInfo adInfo = new AdInfo();
            adInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
            adInfo.setPackageName(cursor.getString(cursor.getColumnIndex("clickeffectContent")));
            adInfo.setTitle(cursor.getString(cursor.getColumnIndex("styleTitle")));
            adInfo.setStyleText(cursor.getString(cursor.getColumnIndex("styleText")));
            adInfo.setStylePicUrl(cursor.getString(cursor.getColumnIndex("stylePicUrl")));
            adInfo.setDescription(cursor.getString(cursor.getColumnIndex("desc")));
            adInfo.setAdStatus(cursor.getString(cursor.getColumnIndex("status")));
            adInfo.setRandomCode(cursor.getString(cursor.getColumnIndex("randomCode")));
            adInfo.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
            adInfo.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
            adInfos.add(adInfo);
        }
        cursor.close();
        db.close();
        return adInfos;
    }

    static int countAdInfos(Context context) {
        SQLiteDatabase db = getHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM AdInfoMore", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    static void saveAdInfos(Context context, List adInfos, int remarks) {
        SQLiteDatabase db = getHelper(context).getWritableDatabase();
        for (int i = 0; i < adInfos.size(); i++) {
            AdInfo adInfo = (AdInfo) adInfos.get(i);
            ContentValues values = new ContentValues();
            values.put("id", adInfo.adId);
            values.put("clickeffectContent", adInfo.packageName);
            values.put("styleTitle", adInfo.title);
            values.put("styleText", adInfo.styleText);
            values.put("stylePicUrl", adInfo.stylePicUrl);
            values.put("desc", adInfo.description);
            values.put("status", adInfo.adStatus);
            values.put("randomCode", adInfo.randomCode);
            values.put("downloadUrl", adInfo.downloadUrl);
            values.put("appName", adInfo.appName);
            values.put("remarks", remarks + "");
            db.replace("AdInfoMore", null, values);
        }
        db.close();
    }

    static int getRemarks(Context context, String adId) {
        SQLiteDatabase db = getHelper(context).getReadableDatabase();
        Cursor cursor = db.query("AdInfoMore", new String[] { "remarks" }, "id = ?", new String[] { adId },
                null, null, null);
        int remarks = cursor.moveToFirst() ? Integer.parseInt(cursor.getString(0)) : -2;
        cursor.close();
        db.close();
        return remarks;
    }

    static void updateAdStatus(Context context, String adId, String status) {
        SQLiteDatabase db = getHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update("AdInfoMore", values, "id = ?", new String[] { adId });
        db.close();
    }
}
