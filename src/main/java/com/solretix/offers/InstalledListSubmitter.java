package com.solretix.offers;

import android.content.Context;

final class InstalledListSubmitter extends Thread {

    final Context context;

    InstalledListSubmitter(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            AdSubmitter.postSync(context, "http://www.adnet.example/adreq/ins.action"
                    + AdRequest.buildInstalledQuery(context), AdUtils.getInstalledPackageList(context));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
