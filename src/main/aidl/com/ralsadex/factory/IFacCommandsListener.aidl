package com.ralsadex.factory;

interface IFacCommandsListener {
	boolean onEvent(int msg, int p1, int p2);
}
