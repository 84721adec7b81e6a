/*
 * Handles the download button of an offer: it checks external storage, refuses a second download
 * of the same package, then starts an ApkDownloadTask wired to the adapter's download listener and
 * reports the click through AdSubmitter.
 */
package com.solretix.offers;

import android.view.View;
import android.widget.Toast;

class DownloadClickListener implements View.OnClickListener {

	final OfferListAdapter adapter;
	final AdInfo appInfo;

	DownloadClickListener(OfferListAdapter adapter, AdInfo appInfo) {
		this.adapter = adapter;
		this.appInfo = appInfo;
	}

	@Override
	public void onClick(View v) {
		boolean isMounted = AdUtils.isSdCardMounted();
		if (!isMounted) {
			AdUtils.showDialog(adapter.context, "提示", "请您插入SD卡后，再下载！", false);
			return;
		}
		// Running downloads are matched by package name, so two offers with one package share this
		// guard.
		if (ApkDownloadTask.isDownloading(appInfo.packageName)) {
			Toast.makeText(adapter.context, appInfo.appName + "正在下载中", Toast.LENGTH_LONG).show();
			return;
		}

		// download the apk
		ApkDownloadTask downloadTask = new ApkDownloadTask(adapter.context, appInfo.downloadUrl, appInfo.appName, appInfo.packageName, appInfo.adId);
		downloadTask.setDownloadListener(adapter.downloadListener);
		downloadTask.execute(appInfo.downloadUrl);
		Toast.makeText(adapter.context, "开始下载应用：" + appInfo.appName, Toast.LENGTH_LONG).show();
		AdSubmitter.submitClickDownload(adapter.context, appInfo.randomCode, appInfo.packageName);
	}
}
