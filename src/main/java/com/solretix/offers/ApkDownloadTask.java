package com.solretix.offers;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads an offer's APK to the SD card under the last part of its URL.
 */
class ApkDownloadTask extends AsyncTask<String, Void, Boolean> {

	// 正在下载的包名
	private static Set downloading = Collections.synchronizedSet(new HashSet());

	final Context context;
	final String url;
	final String appName;
	final String packageName;
	final String adId;
	private OnDownLoadListener downloadListener;

	ApkDownloadTask(Context context, String url, String appName, String packageName, String adId) {
		this.context = context;
		this.url = url;
		this.appName = appName;
		this.packageName = packageName;
		this.adId = adId;
	}

	static boolean isDownloading(String packageName) {
		return downloading.contains(packageName);
	}

	void setDownloadListener(OnDownLoadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	@Override
	protected void onPreExecute() {
		downloading.add(packageName);
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		File file = AdUtils.getCacheFile(url.substring(url.lastIndexOf('/') + 1));
		try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[4096];
			int b;
			while ((b = in.read(buf)) > 0) {
				out.write(buf, 0, b);
			}
			return true;
		} catch (IOException e) {
			AdLog.logError("wwr", "download failure: " + e);
			file.delete();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		downloading.remove(packageName);
		if (success) {
			downloadListener.onDownLoadCompleted(adId, packageName);
		} else {
			Toast.makeText(context, appName + "下载失败", Toast.LENGTH_LONG).show();
		}
		downloadListener.onDownLoadFinished();
	}
}
