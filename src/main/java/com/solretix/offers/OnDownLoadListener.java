/*
 * Callbacks for download progress events on an offer.
 */
package com.solretix.offers;

public interface OnDownLoadListener
{
  void onDownLoadFinished();

  void onDownLoadCompleted(String appId, String packageName);
}
