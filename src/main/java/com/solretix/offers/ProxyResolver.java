package com.solretix.offers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

public class ProxyResolver {

    /**
     * On a WAP APN (cmwap, uniwap, 3gwap): the url with its host replaced by the WAP gateway, and the
     * original host for the X-Online-Host header. Null on any other network.
     */
    public static String[] resolve(Context context, String url) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null || info.getExtraInfo() == null)
            return null;
        String apn = info.getExtraInfo().toLowerCase();
        if (!"cmwap".equals(apn) && !"uniwap".equals(apn) && !"3gwap".equals(apn))
            return null;
        try {
            String host = new URL(url).getAuthority();
            return new String[] { url.replaceFirst(Pattern.quote(host), "10.0.0.172"), host };
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
