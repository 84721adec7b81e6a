/*
 * Handles the open button of an installed offer: it launches the app and, when that cannot happen,
 * moves the offer to the state its files support and redraws the list.
 */
package com.solretix.offers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import java.io.File;

class OpenClickListener implements View.OnClickListener {

	final OfferListAdapter adapter;
	final AdInfo appInfo;

	OpenClickListener(OfferListAdapter adapter, AdInfo appInfo) {
		this.adapter = adapter;
		this.appInfo = appInfo;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
	    PackageManager packageManager = adapter.context.getPackageManager();
	    intent = packageManager.getLaunchIntentForPackage(appInfo.packageName);
	    
	    if (intent != null) {
	    	try {
	    		adapter.context.startActivity(intent);
			} catch (Exception e) {
				// A launch that throws, for example because the activity is gone, marks the offer
				// NOT_INSTALLED.
				appInfo.adStatus = "NOT_INSTALLED";
				adapter.notifyDataSetChanged();
				Toast.makeText(adapter.context, appInfo.appName+"打开失败,请您从新下载并安装！", Toast.LENGTH_LONG).show();
				AdLog.logError("wwr", "open Activity failure and change appInfo.adStaus = NOT_INSTALLED");
			}
	    }else {//若未安装或刚下载时，点击打开
	    	// With no launch intent, an APK still in the cache means a reinstall is enough, so the
	    	// state becomes DOWNLOADED; without the file it falls back to NOT_INSTALLED.
	    	String url = appInfo.downloadUrl;
			String fileName = url.substring(url.lastIndexOf('/')+1, url.length());
			File file = AdUtils.getCacheFile(fileName);//绝对路径
			if(file.exists()){
				appInfo.adStatus = "DOWNLOADED";
		    	adapter.notifyDataSetChanged();
		    	Toast.makeText(adapter.context, appInfo.appName+"打开失败,请您从新安装！", Toast.LENGTH_LONG).show();
		    	return;
			}
			appInfo.adStatus = "NOT_INSTALLED";
			adapter.notifyDataSetChanged();
			Toast.makeText(adapter.context, appInfo.appName+"打开失败,请您从新下载并安装！", Toast.LENGTH_LONG).show();
	    }
	}
}
