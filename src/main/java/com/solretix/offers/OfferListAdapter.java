package com.solretix.offers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the offer wall. Each row's button reads and acts by the offer's status.
 */
class OfferListAdapter extends BaseAdapter {

	final Context context;
	final List offers;
	OnDownLoadListener downloadListener;
	// key是位置，value是该行的holder
	private HashMap holders = new HashMap();

	OfferListAdapter(Context context, List offers) {
		this.context = context;
		this.offers = offers;
	}

	void setDownloadListener(OnDownLoadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	AdInfo getOffer(int position) {
		return (AdInfo) offers.get(position);
	}

	OfferViewHolder findHolder(int position) {
		return (OfferViewHolder) holders.get(position);
	}

	public int getCount() {
		return offers.size();
	}

	public Object getItem(int position) {
		return offers.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		OfferViewHolder holder;
		if (convertView == null) {
			String packageName = context.getPackageName();
			convertView = LayoutInflater.from(context).inflate(context.getResources()
					.getIdentifier("solretix_offers_list_item", "layout", packageName), null);
			holder = new OfferViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (OfferViewHolder) convertView.getTag();
			holders.remove(holder.position);
		}
		AdInfo offer = getOffer(position);
		holder.offer = offer;
		holder.position = position;
		holders.put(position, holder);
		holder.title.setText(offer.title);
		holder.text.setText(offer.styleText);
		if ("DOWNLOADED".equalsIgnoreCase(offer.adStatus)) {
			holder.button.setText("安装");
			holder.button.setOnClickListener(new InstallClickListener(this, offer));
		} else if ("INSTALLED".equalsIgnoreCase(offer.adStatus)) {
			holder.button.setText("打开");
			holder.button.setOnClickListener(new OpenClickListener(this, offer));
		} else {
			holder.button.setText("免费安装");
			holder.button.setOnClickListener(new DownloadClickListener(this, offer));
		}
		loadImage(offer.stylePicUrl, holder.icon, false, context);
		return convertView;
	}

	/**
	 * Loads the image off the UI thread and sets it on the UI thread.
	 */
	static void loadImage(String url, ImageView imageView, final boolean isRefresh, Context context) {
		final ImageHolder imageHolder = new ImageHolder(url, imageView, context, true);
		new Thread() {
			@Override
			public void run() {
				byte[] bytes = AdUtils.loadImageBytes(imageHolder.context, imageHolder.imageUrl, isRefresh);
				if (bytes == null)
					return;
				imageHolder.icon = new BitmapDrawable(imageHolder.context.getResources(),
						BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						ImageView view = (ImageView) imageHolder.viewRef.get();
						if (view != null)
							view.setImageDrawable(imageHolder.icon);
					}
				});
			}
		}.start();
	}
}
