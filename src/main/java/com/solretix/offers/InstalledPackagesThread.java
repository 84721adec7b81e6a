/*
 * Collects the package names of all installed apps into the shared OfferStore.installedApps
 * collection on a background thread.
 */
package com.solretix.offers;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

final class InstalledPackagesThread extends Thread {

    final Context context;


    InstalledPackagesThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Holding the collection's lock for the whole fill keeps readers that synchronize on it
        // from seeing a partial list; names are added to any existing entries.
        synchronized (OfferStore.installedApps) {
            List<PackageInfo> installedPkgsInfo = context.getPackageManager()
                    .getInstalledPackages(0);
            if (installedPkgsInfo!= null) {
                for (PackageInfo packageInfo : installedPkgsInfo) {
                    OfferStore.installedApps.add(packageInfo.packageName);
                }
            }
        }


    }


}
