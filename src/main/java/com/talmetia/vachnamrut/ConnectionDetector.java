package com.talmetia.vachnamrut;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Tells whether an active network is available and connected.
 */
public class ConnectionDetector {

	private Context _context;

	public ConnectionDetector(Context context) {
		this._context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null with no active network, so that test comes first.
		return connectivity.getActiveNetworkInfo() != null
				&& connectivity.getActiveNetworkInfo().isAvailable()
				&& connectivity.getActiveNetworkInfo().isConnected();
	}
}
