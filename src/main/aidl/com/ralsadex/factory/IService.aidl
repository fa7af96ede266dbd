package com.ralsadex.factory;

import com.ralsadex.factory.EnTCLUSBUpdate;
import com.ralsadex.factory.IFacCommandsListener;

interface IService {
	int doGetAttribute(int fac_item);
	boolean doSetAttribute(int fac_item, int value);
	boolean doResetUserSettings();
	boolean doCloneUSB2TV(int fac_item);
	boolean doCloneTV2USB(int fac_item);
	boolean doSetPatternRGB(int red, int green, int blue);
	boolean doCleanChannelList();
	int doPalPreSetChannel(int index, String sound, int frequency, int favorite, int skip);
	void doOpenSerialPort();
	void doCloseSerialPort();
	void doOutSerialData(in byte[] buffer);
	int doGetCurve(int fac_item, int p2);
	void doSetCurve(int fac_item, int p2, int value);
	void doShellExecute(String cmd);
	int[] doGetPanelPixel(int x, int y, int color);
	String doGetBootCodeVersion();
	boolean doSetAutoADCColor();
	String doGetMacAddress();
	String doGetUserID();
	String doGetRegisterCode();
	String doGetDeviceID();
	String doGetOperatorName();
	void doSetOperator(boolean set);
	boolean doSetWatchDog(boolean enable);
	boolean doGetWatchDog();
	boolean doGetHDCPStatus(int path);
	boolean doUSBUpdate(in EnTCLUSBUpdate usbUpdate);
	String doGetSnCode();
	boolean doSetBluetooth3dWorkStatus(int status);
	boolean doSetBluetooth3dSyncStatus(int status);
	String doGetProjectName();
	String doGetStbcCodeVersion();
	String doGetFrcCodeVersion();
	boolean doSetSupportChildMode(boolean enabled);
	boolean doGetSupportChildMode();
	boolean doMacAddrUpgradeByUSB();
	boolean doGetUartStatus();
	boolean addListener(IFacCommandsListener listener);
	boolean removeListener(IFacCommandsListener listener);
	void facCmdsConfirm(int cmd, int param1, int param2);
}
