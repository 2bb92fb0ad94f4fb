/*
 * Listener that Session notifies on the main thread when it opens or closes.
 */
package com.evmevik.smemoFree.session;

public interface SessionCallback {

	void onSessionOpened();

	void onSessionOpening();

	void onSessionClosed(final SMemoException exception);
}
