package com.solretix.offers;

import android.content.Context;

final class ServerSubmitter extends Thread {

    final Context context;
    final String uri;
    final String body;

    ServerSubmitter(Context context, String uri, String body) {
        this.context = context;
        this.uri = uri;
        this.body = body;
    }

    @Override
    public void run() {
        try {
            AdSubmitter.postSync(context, uri, body);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
