/*
 * Carries one image request: the URL, a weak reference to the target view so that a pending load
 * does not keep a discarded view alive, and the loaded drawable, which starts as null.
 */
package com.solretix.offers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

public class ImageHolder {

    public final String imageUrl;
    public final WeakReference<View> viewRef;
    public Drawable icon;

    public int loadCount = 0;
    public boolean visible;
    public Context context;

    public ImageHolder(String url, View v, Context context,boolean visible) {
        imageUrl = url;
        viewRef = new WeakReference<View>(v);
        this.icon = null;
        this.context = context;
        this.visible = visible;
    }

}
