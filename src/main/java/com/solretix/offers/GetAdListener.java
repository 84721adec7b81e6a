package com.solretix.offers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the offer wall from a dialog.
 */
class GetAdListener implements DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
		Context context = ((Dialog) dialog).getContext();
		context.startActivity(new Intent(context, OffersActivity.class));
	}
}
