/*
 * Hands each native factory event to every registered listener in registration order, using one
 * static list shared by the whole process.
 */
package com.ralsadex.factory.listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FacEventNotify {
	private static final List<IFacCmdsListener> listeners = new CopyOnWriteArrayList<IFacCmdsListener>();

	public static void addFacCmdsListener(IFacCmdsListener listener) {
		listeners.add(listener);
	}

	// Called by the TV's JNI library with each factory command; the result goes back to the TV.
	public static boolean postEventFromNative(int msg, int p1, int p2) {
		boolean ret = false;
		for (IFacCmdsListener listener : listeners) {
			// Each result overwrites the one before, so only the last listener's answer is
			// returned, and with no listeners the result is false.
			ret = listener.onEvent(msg, p1, p2);
		}
		return ret;
	}
}
