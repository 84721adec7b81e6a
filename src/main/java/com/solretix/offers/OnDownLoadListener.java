package com.solretix.offers;

/**
 * OffersActivity reads the first string as appId and the second as packageName.
 */
public abstract interface OnDownLoadListener
{
  public abstract void onDownLoadFinished();

  public abstract void onDownLoadCompleted(String paramString1, String paramString2);
}
