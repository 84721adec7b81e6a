package com.solretix.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.solretix.offers.AdInfo;
import com.solretix.offers.AdManager;
import com.solretix.offers.AdRequest;
import com.solretix.offers.AdUtils;
import com.solretix.offers.OffersActivity;

/**
 * Push-ad service: fetches an ad, shows it as a notification, and fetches again after the
 * push/nextadtime seconds that the server's answer sets.
 */
public class MyService extends Service {

    final Handler handler = new Handler(Looper.getMainLooper());

    final Runnable fetchRunnable = new Runnable() {
        public void run() {
            fetchAd();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        fetchAd();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(fetchRunnable);
        super.onDestroy();
    }

    void fetchAd() {
        new Thread() {
            @Override
            public void run() {
                AdInfo adInfo = AdRequest.fetchAd(MyService.this, AdManager.isTestMode(MyService.this),
                        "http://www.adnet.example/adreq/ad.action", "1");
                if (adInfo != null)
                    showNotification(adInfo);
                int nextAdTime = AdUtils.getPrefInt(MyService.this, "push", "nextadtime");
                if (nextAdTime > 0)
                    handler.postDelayed(fetchRunnable, nextAdTime * 1000L);
            }
        }.start();
    }

    void showNotification(AdInfo adInfo) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(adInfo.packageName);
        if (intent == null)
            intent = new Intent(this, OffersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(adInfo.title)
                .setContentText(adInfo.styleText)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
    }
}
