/*
 * Posts the device-profile JSON to the upinfo endpoint on its own thread, using the context held
 * by AdManager; errors are printed and dropped.
 */
package com.solretix.offers;

class UploadInfoThread extends Thread {
    
    @Override
    public void run() {
        final String jsonBody = AdRequest.buildDeviceJson(AdManager.context);
        try {
            AdSubmitter.postSync(AdManager.context, "http://www.adnet.example/adreq/upinfo.action", jsonBody);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        

    }
}
