package com.solretix.offers;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one offer row and the offer it shows.
 */
class OfferViewHolder {

	final ImageView icon;
	final TextView title;
	final TextView text;
	final Button button;
	AdInfo offer;
	int position;

	OfferViewHolder(View row) {
		String packageName = row.getContext().getPackageName();
		Resources res = row.getResources();
		icon = (ImageView) row.findViewById(res.getIdentifier("solretix_item_icon", "id", packageName));
		title = (TextView) row.findViewById(res.getIdentifier("solretix_item_title", "id", packageName));
		text = (TextView) row.findViewById(res.getIdentifier("solretix_item_text", "id", packageName));
		button = (Button) row.findViewById(res.getIdentifier("solretix_item_btn", "id", packageName));
	}
}
