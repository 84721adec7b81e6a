package com.solretix.offers;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
