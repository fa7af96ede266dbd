/*
 * Robolectric tests that build FactoryService in-process and call its IService binder. They check
 * that stored values read back and that USB jobs depend on files in the TV_USB_DIR directory.
 * bind() runs before each test, empties that directory and builds a new service, so stick files
 * from one test are gone in the next.
 */
package com.ralsadex.factory.service;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ralsadex.factory.EnTCLUSBUpdate;
import com.ralsadex.factory.IFacCommandsListener;
import com.ralsadex.factory.IService;
import com.ralsadex.factory.listener.FacEventNotify;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FactoryServiceTest {
	/**
	 * The same action resolves the service from the manifest and is also passed to Robolectric
	 * when building and binding it.
	 */
	private static final Intent BIND = new Intent("com.ralsadex.factory.IService");
	/**
	 * TV_USB_DIR must be set, because new File(null) throws NullPointerException before any test
	 * runs.
	 */
	private final File usb = new File(System.getenv("TV_USB_DIR"));
	private IService service;

	@Before
	public void bind() throws Exception {
		// listFiles returns null when the directory doesn't exist yet; only top-level entries are
		// deleted, so a non-empty subdirectory would survive.
		File[] old = usb.listFiles();
		for (int i = 0; old != null && i < old.length; i++) old[i].delete();
		usb.mkdirs();
		FactoryService created = Robolectric.buildService(FactoryService.class, BIND).create().get();
		service = IService.Stub.asInterface(created.onBind(BIND));
	}

	@Test
	public void startsFromManifestAndKeepsAttributes() throws Exception {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(BIND, 0);
		assertEquals(FactoryService.class.getName(), info.serviceInfo.name);
		assertTrue(service.doSetAttribute(7, 42));
		assertEquals(42, service.doGetAttribute(7));
		assertEquals(0, service.doGetAttribute(8));
	}

	@Test
	public void curvesAreKeptPerItemAndPoint() throws Exception {
		service.doSetCurve(1, 2, 30);
		service.doSetCurve(1, 3, 40);
		assertEquals(30, service.doGetCurve(1, 2));
		assertEquals(40, service.doGetCurve(1, 3));
	}

	@Test
	public void resetUserSettingsClearsChannelsAndChildMode() throws Exception {
		service.doPalPreSetChannel(0, "BG", 48250, 0, 0);
		service.doSetSupportChildMode(true);
		assertTrue(service.doResetUserSettings());
		assertFalse(service.doGetSupportChildMode());
		// A later channel at index 5 counting as 1 shows that the reset also dropped the index-0
		// channel.
		assertEquals(1, service.doPalPreSetChannel(5, "DK", 55250, 0, 0));
	}

	@Test
	public void patternShowsOnEveryPixel() throws Exception {
		assertTrue(service.doSetPatternRGB(10, 20, 30));
		// Pixel (100, 200) returns the pattern colour {10, 20, 30}, as any other pixel should.
		assertArrayEquals(new int[] {10, 20, 30}, service.doGetPanelPixel(100, 200, 0));
		assertTrue(service.doSetAutoADCColor());
	}

	@Test
	public void channelListCountsEachIndexOnce() throws Exception {
		assertTrue(service.doCleanChannelList());
		// The return value is the count of distinct indices: index 0 gives 1, index 1 gives 2, and
		// setting index 0 again with another system stays at 2.
		assertEquals(1, service.doPalPreSetChannel(0, "BG", 48250, 1, 0));
		assertEquals(2, service.doPalPreSetChannel(1, "I", 53750, 0, 1));
		assertEquals(2, service.doPalPreSetChannel(0, "DK", 49750, 0, 0));
		assertTrue(service.doCleanChannelList());
		assertEquals(1, service.doPalPreSetChannel(1, "I", 53750, 0, 0));
	}

	@Test
	public void cloneCopiesAttributeThroughStick() throws Exception {
		// bind() emptied the stick, so a restore before any backup fails.
		assertFalse(service.doCloneUSB2TV(3));
		service.doSetAttribute(3, 77);
		assertTrue(service.doCloneTV2USB(3));
		service.doSetAttribute(3, 1);
		assertTrue(service.doCloneUSB2TV(3));
		// The backup held 77, so overwriting the attribute with 1 and then restoring brings 77
		// back.
		assertEquals(77, service.doGetAttribute(3));
	}

	@Test
	public void usbUpdateNeedsItsFileAndBackupWritesIt() throws Exception {
		// Each update needs the file its backup writes, so the NVM and channel-list updates fail
		// at first and pass once backed up.
		assertFalse(service.doUSBUpdate(EnTCLUSBUpdate.EN_TCL_USB_NVM_UPDATE));
		assertTrue(service.doUSBUpdate(EnTCLUSBUpdate.EN_TCL_USB_NVM_BACKUP));
		assertTrue(service.doUSBUpdate(EnTCLUSBUpdate.EN_TCL_USB_NVM_UPDATE));
		assertFalse(service.doUSBUpdate(EnTCLUSBUpdate.EN_TCL_CH_LIST_UPDATE));
		assertTrue(service.doUSBUpdate(EnTCLUSBUpdate.EN_TCL_CH_LIST_BACKUP));
		assertTrue(service.doUSBUpdate(EnTCLUSBUpdate.EN_TCL_CH_LIST_UPDATE));
		// HDCP has no backup job, so the test writes a one-byte hdcp.bin itself, and only after
		// that update does the HDCP status turn true.
		assertFalse(service.doUSBUpdate(EnTCLUSBUpdate.EN_TCL_USB_HDCP_UPDATE));
		assertFalse(service.doGetHDCPStatus(0));
		Files.write(new File(usb, "hdcp.bin").toPath(), new byte[] {1});
		assertTrue(service.doUSBUpdate(EnTCLUSBUpdate.EN_TCL_USB_HDCP_UPDATE));
		assertTrue(service.doGetHDCPStatus(0));
	}

	@Test
	public void macAddressUpgradesFromStick() throws Exception {
		assertFalse(service.doMacAddrUpgradeByUSB());
		// The file ends in a newline, yet the address read back has none.
		Files.write(new File(usb, "mac.txt").toPath(), "00:11:22:33:44:55\n".getBytes());
		assertTrue(service.doMacAddrUpgradeByUSB());
		assertEquals("00:11:22:33:44:55", service.doGetMacAddress());
	}

	@Test
	public void identityComesFromEnvironmentAndOperatorOnlyWhenSet() throws Exception {
		// No setter is called first, so these are the values the service reports on its own.
		assertEquals("RT51", service.doGetProjectName());
		assertEquals("", service.doGetSnCode());
		service.doSetOperator(false);
		assertEquals("", service.doGetOperatorName());
		service.doSetOperator(true);
		assertEquals("Factory", service.doGetOperatorName());
	}

	@Test
	public void switchesReadBack() throws Exception {
		assertTrue(service.doSetWatchDog(true));
		assertTrue(service.doGetWatchDog());
		assertTrue(service.doSetWatchDog(false));
		assertFalse(service.doGetWatchDog());
		assertTrue(service.doSetSupportChildMode(true));
		assertTrue(service.doGetSupportChildMode());
		// Both Bluetooth 3D setters are checked only for their return value, because nothing reads
		// them back.
		assertTrue(service.doSetBluetooth3dWorkStatus(1));
		assertTrue(service.doSetBluetooth3dSyncStatus(2));
	}

	@Test
	public void serialPortOpensAndCloses() throws Exception {
		service.doOpenSerialPort();
		assertTrue(service.doGetUartStatus());
		service.doCloseSerialPort();
		assertFalse(service.doGetUartStatus());
	}

	@Test
	public void shellCommandRuns() throws Exception {
		File made = new File(usb, "made");
		// The command holds the full path, so the file lands in the stick directory that bind()
		// clears.
		service.doShellExecute("touch " + made);
		assertTrue(made.exists());
	}

	@Test
	public void serialCommandsReachClientListenerUntilRemoved() throws Exception {
		final List<int[]> first = new ArrayList<int[]>(), second = new ArrayList<int[]>();
		IFacCommandsListener listener = new Recorder(first), other = new Recorder(second);
		// Registering null still reports success.
		assertTrue(service.addListener(null));
		assertTrue(service.addListener(listener));
		service.doOpenSerialPort();
		// With the port open, the three bytes reach the listener as msg, p1 and p2.
		service.doOutSerialData(new byte[] {5, 6, 7});
		assertArrayEquals(new int[] {5, 6, 7}, first.get(first.size() - 1));
		// A native event posted through FacEventNotify is expected to report true while the
		// Recorder is registered.
		assertTrue(FacEventNotify.postEventFromNative(1, 2, 3));
		assertTrue(service.removeListener(listener));
		int seen = first.size();
		service.addListener(other);
		service.doOutSerialData(new byte[] {8, 9, 10});
		// The removed listener's count must not grow while the second listener receives {8, 9,
		// 10}.
		assertEquals(seen, first.size());
		assertArrayEquals(new int[] {8, 9, 10}, second.get(second.size() - 1));
		service.facCmdsConfirm(8, 9, 10);
		service.removeListener(other);
		service.doCloseSerialPort();
	}

	/**
	 * Records every event as a {msg, p1, p2} array and always answers true, so the test can see
	 * what arrived and in what order.
	 */
	private static class Recorder extends IFacCommandsListener.Stub {
		private final List<int[]> events;

		Recorder(List<int[]> events) {
			this.events = events;
		}

		@Override
		public boolean onEvent(int msg, int p1, int p2) {
			events.add(new int[] {msg, p1, p2});
			return true;
		}
	}
}
