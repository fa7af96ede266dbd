/*
 * Receives one factory command as a message code and two integer arguments.
 */
package com.ralsadex.factory.listener;

public interface IFacCmdsListener {
	boolean onEvent(int msg, int p1, int p2);
}
