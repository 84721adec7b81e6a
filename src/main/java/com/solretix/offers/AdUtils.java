/*
 * Static helpers for the ad code: device and locale facts reported as short codes, network and
 * storage checks, an image loader with an external-storage cache, SharedPreferences shortcuts and
 * alert dialogs. Several helpers cast the Context to Activity, so they need an Activity rather
 * than an application context. The image cache and getCacheFile share one folder, winAds, at the
 * root of external storage, and the install and open listeners use getCacheFile to find downloaded
 * APKs there by the last segment of their URL.
 */
package com.solretix.offers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

public class AdUtils {

    /**
     * Returns true when the SD card has at least the requested size in MB free.
     */
    public static boolean hasEnoughStorage(int adSize) {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdcardDir = Environment.getExternalStorageDirectory().getPath();
            StatFs sf = new StatFs(sdcardDir);
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getAvailableBlocks();
            // Free blocks times block size, then two integer divisions by 1024, give whole
            // megabytes rounded down: 3.9 MB free becomes 3, so a request for 4 returns false. An
            // unmounted card also returns false.
            long availSize = blockCount * blockSize / 1024 / 1024;
            AdLog.logDebug("xhc", "availableSpare = " + availSize);
            if (adSize <= availSize)
                return true;
            else
                return false;
        } else
            return false;

    }

    /**
     * Reports the display as a numeric code by matching "width|height" in both orientations
     * against a fixed table; an unlisted size keeps "0". Example: 800 wide by 480 high builds
     * "800|480" and returns "10". Every pair is distinct, so at most one branch assigns even
     * though every if is tested.
     */
    protected static String getScreenType(Context context) {

        String result = "0";

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        String screenType = metrics.widthPixels + "|" + metrics.heightPixels;

        if ("320|240".equals(screenType) || "240|320".equals(screenType)) {
            result = "1";
        }
        if ("220|176".equals(screenType) || "176|220".equals(screenType)) {
            result = "2";
        }
        if ("960|640".equals(screenType) || "640|960".equals(screenType)) {
            result = "3";
        }
        if ("480|854".equals(screenType) || "854|480".equals(screenType)) {
            result = "4";
        }
        if ("320|480".equals(screenType) || "480|320".equals(screenType)) {
            result = "5";
        }
        if ("400|800".equals(screenType) || "800|400".equals(screenType)) {
            result = "6";
        }
        if ("1024|640".equals(screenType) || "640|1024".equals(screenType)) {
            result = "7";
        }
        if ("240|400".equals(screenType) || "400|240".equals(screenType)) {
            result = "8";
        }
        if ("720|480".equals(screenType) || "480|720".equals(screenType)) {
            result = "9";
        }
        if ("480|800".equals(screenType) || "800|480".equals(screenType)) {
            result = "10";
        }
        if ("208|176".equals(screenType) || "176|208".equals(screenType)) {
            result = "11";
        }
        if ("1024|480".equals(screenType) || "480|1024".equals(screenType)) {
            result = "12";
        }
        if ("640|360".equals(screenType) || "360|640".equals(screenType)) {
            result = "13";
        }
        if ("160|128".equals(screenType) || "128|160".equals(screenType)) {
            result = "14";
        }
        if ("416|352".equals(screenType) || "352|416".equals(screenType)) {
            result = "15";
        }
        if ("800|352".equals(screenType) || "352|800".equals(screenType)) {
            result = "16";
        }
        if ("432|240".equals(screenType) || "240|432".equals(screenType)) {
            result = "17";
        }
        if ("132|176".equals(screenType) || "176|132".equals(screenType)) {
            result = "18";
        }
        if ("208|208".equals(screenType)) {
            result = "19";
        }
        if ("128|128".equals(screenType)) {
            result = "20";
        }
        if ("1024|600".equals(screenType)||"600|1024".equals(screenType)){
            result = "21";
        }
        return result;

    }

    protected static String getAndroidVersionCode(Context context) {

        String result = "0";
        String release = Build.VERSION.RELEASE;
        // Only the first three characters of the release string count: "2.3.7" becomes "2.3" and
        // yields "6", while any release outside the listed ones, such as "4.4.2", yields "0".
        String version = release.length() > 3 ? release.substring(0, 3) : release;
        if ("1.5".equals(version) || "Cup".equals(version))
            result = "1";
        else if ("1.6".equals(version) || "Don".equals(version))
            result = "2";
        else if ("2.0".equals(version))
            result = "3";
        else if ("2.1".equals(version) || "Ecl".equals(version))
            result = "4";
        else if ("2.2".equals(version) || "Fro".equals(version))
            result = "5";
        else if ("2.3".equals(version) || "Gin".equals(version))
            result = "6";
        return result;
    }

    /**
     * Maps the default locale's country, not its language, to a code. Only the "cn" test ignores
     * case; the others are case-sensitive substring searches. A country matching none is returned
     * as it is, and an empty country gives an empty string.
     */
    protected static String getLocaleCode() {
        String result = "";
        Locale locale = Locale.getDefault();
        if (locale.getLanguage() != null) {
            String localeStr = locale.getCountry();
            if (localeStr != null) {
                if (localeStr.equalsIgnoreCase("cn")) {
                    result = "1";
                } else if (localeStr.indexOf("tw") != -1) {
                    result = "2";
                } else if (localeStr.indexOf("en") != -1) {
                    result = "3";
                } else if (localeStr.indexOf("jajp") != -1) {
                    result = "4";
                } else if (localeStr.indexOf("kokr") != -1) {
                    result = "5";
                } else if (localeStr.indexOf("dede") != -1) {
                    result = "6";
                } else {
                    result = localeStr;
                }
            }
        }
        return result;
    }

    protected static String getDeviceId(Context context) {
        String result = "";
        // A null device id becomes an empty string; reading it needs the phone-state permission.
        String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if (deviceId == null)
            result = "";
        else {
            result = deviceId;
        }
        return result;
    }

    protected static String getSubscriberId(Context context) {
        String result = "";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = manager.getSubscriberId();
        // Null and the literal text "null" both become empty; longer values are cut to their first
        // 15 characters.
        if (imsi == null || "null".equals(imsi))
            result = "";
        else {
            if (imsi.length() > 15) {
                result = imsi.substring(0, 15);
            } else {
                result = imsi;
            }
        }
        return result;
    }

    protected static String getNetworkType(Context context) {
        String result = "unknow";
        try {
            // Any exception, including no active network (null info) or a missing extra info,
            // falls back to "unknow"; Wi-Fi reports "wifi", and other types report their extra
            // info lowercased.
            NetworkInfo info = ((ConnectivityManager) ((Activity) context).getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            String networkType = info.getTypeName().toLowerCase();
            if ("wifi".equals(networkType)) {
                result = networkType;
            } else {
                result = info.getExtraInfo().toLowerCase();
            }
        } catch (Exception e) {
            result = "unknow";
        }
        return result;
    }

    public static String getInstalledPackageList(Context context) {

        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> packageList = pManager.getInstalledPackages(0);
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0, size = packageList.size(); i < size; i++) {
            PackageInfo pInfo = packageList.get(i);
            boolean flag = false;
            // Keeps apps with no system flag and system apps that have received an update; system
            // apps that were never updated are skipped.
            if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                    || (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                flag = true;

            if (flag) {
                // Each name is single-quoted and followed by a comma, the last one included: two
                // apps give "'a.b','c.d',", and none give an empty string.
                sBuffer.append("'").append(pInfo.packageName).append("'");
                sBuffer.append(",");
            }
        }
        return sBuffer.toString();
    }

    public static boolean isNetworkConnected(Context context) {
        boolean flag = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true for any connected active network; the roaming branch gives the same result
        // as the non-roaming one.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            flag = false;
        } else if (activeNetworkInfo.isRoaming()) {
            flag = true;//当前网络是漫游
        } else {
            flag = true;//当前网络不是漫游
        }
        return flag;
    }

    public static byte[] loadImageBytes(Context context, String imgUrl,boolean isRefresh) {

        byte[] imgArray = null;
        InputStream in = null;
        FileOutputStream fileOut = null;
        ByteArrayOutputStream aout = null;
        // The cache key is the URL's last path segment up to its first dot, plus ".solreTix":
        // ".../img/icon.v2.png" gives "icon.solreTix". Two URLs ending in the same name share one
        // cache file.
        String cacheName = imgUrl.substring(imgUrl.lastIndexOf('/') + 1, imgUrl.length());
        int dotIndex = cacheName.indexOf(".");
        if (dotIndex != -1)
            cacheName = cacheName.substring(0, dotIndex);
        cacheName += ".solreTix";
        File temp = getCacheFile(cacheName);
        boolean isMountedSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // A cached file is used only while the card is mounted; a read error leaves the result
        // null and does not fall through to the network.
        if (isMountedSDCard && temp.exists()) {
            aout = new ByteArrayOutputStream();
            try (InputStream inStream = new FileInputStream(temp)) {
                // An oversized file is only logged; reading still goes on.
                if (temp.length() > Integer.MAX_VALUE) {
                    AdLog.logVerbose("TAG", "File is too large.....");
                }
                int b;
                byte[] buf = new byte[1024];
                while ((b = inStream.read(buf)) > 0) {
                    aout.write(buf, 0, b);
                    aout.flush();
                }
                imgArray = aout.toByteArray();
                aout.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else if (imgUrl != null) {
            try {
                final URL url;
                final URLConnection conn;
                // When the resolver returns a pair, the first element is the URL actually opened
                // and the second is sent as X-Online-Host; a null result connects to imgUrl
                // directly.
                String[] wapUrl = ProxyResolver.resolve(context, imgUrl);
                if (wapUrl != null) {
                    url = new URL(wapUrl[0]);
                } else {
                    url = new URL(imgUrl);
                }
                conn = url.openConnection();
                if (wapUrl != null) {
                    conn.setRequestProperty("X-Online-Host", wapUrl[1]);
                }
                conn.setConnectTimeout(50 * 1000);
                conn.setReadTimeout(50 * 1000);
                // A refresh request turns off the connection's cache so that a fresh copy is
                // fetched.
                conn.setUseCaches(!isRefresh);
                conn.connect();
                in = conn.getInputStream();
                aout = new ByteArrayOutputStream();
                int b;
                byte[] buf = new byte[1024];
                // With the card mounted, each chunk goes to both the cache file and memory, so the
                // next call for this URL is served from the file.
                if (isMountedSDCard) {
                    temp = getCacheFile(cacheName);
                    fileOut = new FileOutputStream(temp);
                    while ((b = in.read(buf)) > 0) {
                        fileOut.write(buf, 0, b);
                        fileOut.flush();
                        aout.write(buf, 0, b);
                        aout.flush();
                    }
                } else {
                    while ((b = in.read(buf)) > 0) {
                        aout.write(buf, 0, b);
                        aout.flush();
                    }
                }
                imgArray = aout.toByteArray();
            } catch (Throwable t) {
                Log.w("solreTix", "Problem getting image:  " + imgUrl, t);
                if (fileOut != null)
                    temp.delete();
            } finally {
                // Streams are closed on success and failure alike, and close errors are ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (aout != null) {
                    try {
                        aout.close();
                    } catch (IOException e) {
                    }
                }
                if (fileOut != null) {
                    try {
                        fileOut.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return imgArray;
    }

    /**
     * Creates the winAds folder on first use; the returned File only names the entry, which may
     * not exist yet.
     */
    public static File getCacheFile(String name) {
        String Dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "winAds";
        File f = new File(Dir);
        if (!f.exists())
            f.mkdirs();
        File temp = new File(f, name);
        return temp;
    }

    /**
     * commit writes synchronously and returns whether the write succeeded; every preference helper
     * uses private mode, and the getters return "" or 0 for a missing key.
     */
    public static boolean savePrefString(Context context, String prefsName,
                          String key, String content) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putString(key, content).commit();
    }

    public static String getPrefString(Context context, String prefsName,
                        String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(
                key, "");
    }

    public static boolean savePrefLong(Context context, String prefsName,
                        String key, long code) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putLong(key, code).commit();
    }

    public static boolean savePrefInt(Context context, String prefsName,
                       String key, int code) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putInt(key, code).commit();
    }

    public static long getPrefLong(Context context, String prefsName,
                    String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key,
                0);
    }

    public static int getPrefInt(Context context, String prefsName,
                  String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key,
                0);
    }

    /**
     * The same mounted-state test that hasEnoughStorage and loadImageBytes perform inline.
     */
    public static boolean isSdCardMounted() {
        boolean isMountedSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isMountedSDCard)
            return true;
        else
            return false;
    }

    /**
     * With hasBtn the dialog gets a positive button, labelled with the point unit, that runs
     * GetAdListener, plus a cancel button; without it there is only a dismiss button. Any
     * exception while building or showing the dialog is swallowed and no dialog appears.
     */
    public static void showDialog(Context context, String title, String message, boolean hasBtn) {
        try {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
            if (hasBtn) {
                mBuilder.setTitle(title).setMessage(message)
                        .setPositiveButton("获取"+AdManager.getPointUnit(context), new GetAdListener())
                        .setNegativeButton("取消", new CancelListener()).create().show();
            } else {
                mBuilder.setTitle(title).setMessage(message)
                        .setNegativeButton("确定", new CancelListener()).create().show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike showDialog, exceptions here reach the caller; the positive button is handled by an
     * OpenSettingsListener given the same context.
     */
    static void showNetworkErrorDialog(Context context) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setTitle("提示").setMessage("网络连接错误，请更改设置！")
                .setPositiveButton("设置", new OpenSettingsListener(context))
                .setNegativeButton("取消", new CancelListener()).create()
                .show();
    }
}
