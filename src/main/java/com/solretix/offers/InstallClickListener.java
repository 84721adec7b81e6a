/*
 * Handles the install button of a downloaded offer: it rebuilds the cache path from the download
 * URL and hands the file to the system package installer.
 */
package com.solretix.offers;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.io.File;

class InstallClickListener implements View.OnClickListener {
	
	final OfferListAdapter adapter;
	final AdInfo appInfo;
	
	InstallClickListener(OfferListAdapter adapter, AdInfo appInfo) {
		this.adapter = adapter;
		this.appInfo = appInfo;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String url = appInfo.downloadUrl;
		// The file name is the URL's whole last segment with its extension, unlike the image cache
		// key built in AdUtils.
		String fileName = url.substring(url.lastIndexOf('/')+1, url.length());
		File file = AdUtils.getCacheFile(fileName);//绝对路径
		intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),"application/vnd.android.package-archive");
		// A null result means the file is missing or cannot be read as a package; the file is then
		// deleted, the offer goes back to NOT_INSTALLED and the list redraws.
		PackageInfo packageInfo = adapter.context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
		if(packageInfo != null) {
			//启动安装Activity
			adapter.context.startActivity(intent);
		}else {//apk包错误或不完整
			if(file.exists())
				file.delete();
			appInfo.adStatus = "NOT_INSTALLED";
			adapter.notifyDataSetChanged();
			Toast.makeText(adapter.context, appInfo.appName+"安装失败,请您从新下载！", Toast.LENGTH_LONG).show();
			AdLog.logError("wwr", "parser package failure and change appInfo.adStaus = NOT_INSTALLED");
		}
	}
}
