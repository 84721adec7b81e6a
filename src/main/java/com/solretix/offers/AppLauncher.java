/*
 * Starts another installed app through its launch intent; a package that is absent or has no
 * launcher activity gives a null intent, and the call then does nothing.
 */
package com.solretix.offers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppLauncher {

    public static void launchApp(Context context, String launchPackage){

        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(launchPackage);
        if (intent != null) {
            context.startActivity(intent);
        }

    }
}
