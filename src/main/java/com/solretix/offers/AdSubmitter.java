/*
 * Sends ad events and device reports to the ad server. Click, download and shown-ad reports first
 * check connectivity, build their body through AdRequest and post it on a new thread via
 * postAsync; with no network nothing is sent. postSync performs the POST itself and updates the
 * shared serverFlag from the reply.
 */
package com.solretix.offers;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdSubmitter {

    /**
     * Passed as the batch-size field of every user-agent record built here.
     */
    protected static int batchSize = 5;

    /**
     * Starts true and is replaced after each postSync whose reply contains a comma past its first
     * character.
     */
    protected static boolean serverFlag = true;

    static void submitClickDownload(Context context, String adId, String randomCode) {
        if (AdUtils.isNetworkConnected(context)) {
            // Status 1 marks a click in the user-agent record; submitShownAds uses 0.
            int adform = 1;
            final String uri = "http://www.adnet.example/adreq/up.action";
            String body = AdRequest.buildUserAgent(context, adId, randomCode, adform, batchSize);
            postAsync(context, uri, body);
            AdLog.logDebug("adSubmit", "submitClickDownloadAd and randomCode = " + adId
                    + " , adId = " + randomCode);
        }
    }

    /**
     * Reports a completed download of packageName as a JSON body to the ue endpoint, without
     * waiting for the reply.
     */
    public static void submitDownloaded(Context context, String packageName, String adId, String randomCode, int adForm) {
        if (AdUtils.isNetworkConnected(context)) {
            final String uri = "http://www.adnet.example/adreq/ue.action";
            String json = AdRequest.buildJsonBody(context, adId, randomCode, packageName, adForm);
            postAsync(context, uri, json);
            AdLog.logDebug("adSubmit", "submitDownloadedAd and packageName = "
                    + packageName + " , adId = " + adId);
        }
    }

    static void submitShownAds(Context context, List ids) {
        if (AdUtils.isNetworkConnected(context)) {
            StringBuffer adid = new StringBuffer();
            StringBuffer randomCode = new StringBuffer();
            // Ids and random codes are joined in the same order, each followed by a comma: two ads
            // give 'a1,a2,' and 'r1,r2,', so position i in one list matches position i in the
            // other.
            for (int i = 0, len = ids.size(); i < len; i++) {
                AdInfo info = (AdInfo) (ids.get(i));
                adid.append(info.adId).append(",");
                randomCode.append(info.randomCode).append(",");
            }
            final String uri = "http://www.adnet.example/adreq/up.action";
            int adForm = 0;
            String body = AdRequest.buildUserAgent(context, adid.toString(), randomCode.toString(), adForm, batchSize);
            postAsync(context, uri, body);
            AdLog.logDebug("adSubmit", "submitShowAd and body = " + body);
        }
    }

    static void submitInstalledApps(Context context) {
        if (AdUtils.isNetworkConnected(context)) {
            // Collecting and sending happen on the started thread, so this returns at once.
            new InstalledListSubmitter(context).start();
        }
    }

    /**
     * Returns as soon as the ServerSubmitter thread is started, so the caller never sees a
     * failure.
     */
    private static void postAsync(Context context, String uri, String jsonBody) {
        ServerSubmitter thread = new ServerSubmitter(context, uri, jsonBody);
        thread.start();
    }


    /**
     * Runs on the calling thread: network errors propagate as IOException, while any status code
     * is only logged and the body is still read.
     */
    static void postSync(Context context, String serverUrl, String jsonBody) throws IOException {
        String result;
        HttpClient client = new DefaultHttpClient();
        client.getParams().setIntParameter("http.socket.timeout", AdRequest.timeoutMillis);
        HttpPost post;
        HttpResponse response;
        StringEntity entity;

        // Same proxy handling as AdRequest.fetchHtml: post to element 0 and send element 1 as
        // X-Online-Host.
        String[] wapUrl = ProxyResolver.resolve(context, serverUrl);
        AdLog.logDebug("solreTix", "wapUrl is "+wapUrl);
        if(wapUrl !=null){
            post = new HttpPost(wapUrl[0]);
        }else{
            post = new HttpPost(serverUrl);
        }
        entity = new StringEntity(jsonBody, "UTF-8");
        if(wapUrl !=null){
            post.addHeader("X-Online-Host", wapUrl[1]);
        }
        // The Content-Type header is text/html for every body, JSON or not.
        post.addHeader("Content-Type", "text/html");
        post.setEntity(entity);
        StringBuilder builder = new StringBuilder();
        try {
            response = client.execute(post);
            if(response.getStatusLine().getStatusCode()==200){
                Log.d("solreTix","you get server is sucess");

            }else{
                Log.d("solreTix","you get server is fail");

            }
            InputStream inputStream = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            String responseText = builder.toString();
            AdLog.logDebug("adSubmit", "submitInfo and response = " + responseText);
            reader.close();
            inputStream.close();
        } finally {
            // Shutting down the connection manager frees the client's connections whether or not
            // execute or reading threw.
            client.getConnectionManager().shutdown();
        }


        result = builder.toString();
        // Only a reply with a comma after position 0 updates the flag, to whether its second field
        // is exactly '1': 'ok,1' sets true, 'ok,0' sets false, and 'ok' or ',1' leaves it
        // unchanged.
        if(result.indexOf(",")>0){
            serverFlag = "1".equals(result.split(",")[1]);
        }


    }


}
