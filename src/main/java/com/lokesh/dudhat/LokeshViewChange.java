// Stand-in for a private helper class of the original developer that is not available; the app only creates one.
package com.lokesh.dudhat;

public class LokeshViewChange {

	public LokeshViewChange() {
	}
}
