/*
 * Starts an in-process CORBA naming service and two trace stores, then checks them three ways:
 * directly through the TraceStore interface, through the wrapper and its viewer, and through the
 * applet with a browser played by the test. The static port and rootContext are set once in class
 * setup and shared by every test, so each test relies on both stores being reachable by name. A
 * store is found by resolving the trace-directory path under the root context, then its name with
 * kind EST_Traces. Applet tests write a naming.ior file into a fresh temporary code base and
 * record status messages through a proxy AppletContext.
 */
package embl.ebi.trace;

import static embl.ebi.trace.ChromatogramViewerTest.*;
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;

/**
 * The naming service, two trace stores over the sample traces, and the viewer and applet that
 * reach them, all in this JVM on a free port. Needs a display (Xvfb).
 */
public class TraceStoreServerTest {

	/**
	 * Chosen in setup; the naming service listens here and the applet test builds its corbaloc
	 * address from it.
	 */
	static int port;
	/**
	 * Root context of the in-process naming service, used for store lookups and given to each
	 * wrapper.
	 */
	static NamingContext rootContext;

	@BeforeClass
	public static void startNamingServiceAndStores() throws Exception {
		port = freePort();
		// as TransientNameServer does, so that the naming service answers at corbaloc::localhost:port
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBServerId", "1000000");
		props.put("com.sun.corba.ee.POA.ORBPersistentServerPort", "" + port);
		ORB orb = ORB.init(new String[] { "-ORBInitialPort", "" + port }, props);
		// Kept for its side effect of setting up the naming service on this ORB; the next line
		// depends on it to resolve NameService.
		new TransientNameService((com.sun.corba.ee.spi.orb.ORB) orb);
		rootContext = NamingContextHelper.narrow(orb.resolve_initial_references("NameService"));
		// Both stores read the same data directory and differ only in the name they are registered
		// under.
		TraceStoreServer.serve(orb, rootContext, ChromatogramTest.DATA, "WUGSC");
		TraceStoreServer.serve(orb, rootContext, ChromatogramTest.DATA, "SANGER");
	}

	/**
	 * Binding port 0 lets the system pick an unused port; the socket is closed before returning,
	 * and the last test uses such a port as one nothing listens on.
	 */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Two-step lookup: the trace-directory context at NAME_PATH, then the given name with kind
	 * EST_Traces inside it; narrow throws if the bound object is not a TraceStore.
	 */
	static TraceStore store(String name) throws Exception {
		NamingContext traceDirContext = NamingContextHelper.narrow(rootContext.resolve(TraceServerNaming.NAME_PATH));
		return TraceStoreHelper.narrow(traceDirContext.resolve(new NameComponent[] { new NameComponent(name, "EST_Traces") }));
	}

	@Test
	public void viewerListsTheStoresAndShowsARequestedTrace() throws Exception {
		CorbaChromatogramWrapper wrapper = new CorbaChromatogramWrapper();
		wrapper.setRootContext(rootContext);
		try {
			// The first AWT List in the summary frame holds the store names; comparing as sets
			// ignores their order.
			java.awt.List stores = find(wrapper.serverSummaryFrame, java.awt.List.class).get(0);
			assertEquals(new HashSet<>(Arrays.asList("WUGSC", "SANGER")), new HashSet<>(Arrays.asList(stores.getItems())));

			wrapper.traceRequested(new TraceRequestEvent(this, "WUGSC", "SCFTEST.01"));
			ChromatogramViewer viewer = find(wrapper, ChromatogramViewer.class).get(0);
			chooseView(viewer, ChromatogramViewer.SEQUENCE_VIEW);
			assertEquals(ChromatogramTest.read("SCFTEST.01").getSequence(), shownSequence(viewer));
		} finally {
			// Disposing in finally keeps a failed assertion from leaving the window open.
			wrapper.serverSummaryFrame.dispose();
		}
	}

	@Test
	public void storeAndAccessionTypedWithEnterLoadThatTrace() throws Exception {
		CorbaChromatogramWrapper wrapper = new CorbaChromatogramWrapper();
		wrapper.setRootContext(rootContext);
		try {
			ChromatogramViewer viewer = find(wrapper, ChromatogramViewer.class).get(0);
			typeAndPressEnter(viewer, "SANGER", "ABITEST.01", 1);
			chooseView(viewer, ChromatogramViewer.SEQUENCE_VIEW);
			assertEquals(ChromatogramTest.read("ABITEST.01").getSequence(), shownSequence(viewer));
		} finally {
			wrapper.serverSummaryFrame.dispose();
		}
	}

	@Test
	public void storeAnswersEachOperation() throws Exception {
		TraceStore store = store("WUGSC");
		assertTrue(store.up());
		assertTrue(store.description().contains("WUGSC"));
		assertTrue(store.statusMessage().contains(ChromatogramTest.DATA));
		int calls = store.methodCallCount();
		// The second read is exactly one higher, so the first methodCallCount call was itself
		// counted.
		assertEquals(calls + 1, store.methodCallCount());
		assertTrue(store.exists("SCFTEST.01"));
		assertFalse(store.exists("NOTHERE.01"));

		// getGZIPFile must return the stored file unchanged, and getFile the same bytes
		// decompressed.
		byte[] gzipped = Files.readAllBytes(FindEST.name2TraceFile(ChromatogramTest.DATA, "ABITEST.01").toPath());
		assertArrayEquals(gzipped, store.getGZIPFile("ABITEST.01"));
		assertArrayEquals(TraceUtils.gzipStream2bytes(new ByteArrayInputStream(gzipped)), store.getFile("ABITEST.01"));
		assertEquals(ChromatogramTest.read("ABITEST.01").getSequence(), store.getBases("ABITEST.01"));

		byte[] qualities = store.getQualities("SCFTEST.01");
		// Length and spot checks at the first, a middle and the last index.
		assertEquals(125, qualities.length);
		assertEquals(41, qualities[0]);
		assertEquals(32, qualities[18]);
		assertEquals(47, qualities[124]);
	}

	interface StoreCall {
		void run() throws InvalidID;
	}

	/**
	 * Passes only if the call throws InvalidID whose reason starts with the given text; the full
	 * reason becomes the assertion message, and a call that returns normally fails naming the
	 * expected reason.
	 */
	static void assertInvalidID(String reason, StoreCall call) {
		try {
			call.run();
			fail("no InvalidID: " + reason);
		} catch (InvalidID id) {
			assertTrue(id.reason, id.reason.startsWith(reason));
		}
	}

	@Test
	public void badAccessionsAndFilesGiveInvalidIDWithItsReason() throws Exception {
		TraceStore store = store("WUGSC");
		// SCFTEST has seven characters and fails on its count, while SCFTEST_01 has ten but '_' as
		// its eighth character.
		assertInvalidID("Incorrect number of characters", () -> store.getGZIPFile("SCFTEST"));
		assertInvalidID("The eigth character is not", () -> store.getFile("SCFTEST_01"));
		assertInvalidID("Only unusable old format found", () -> store.getBases("OLDTEST.01"));
		assertInvalidID("Unknown read", () -> store.getGZIPFile("NOTHERE.01"));
		assertInvalidID("Unavailable read", () -> store.getQualities("OLDTEST.01"));
		assertInvalidID("Unreadable trace", () -> store.getBases("BADTEST.01"));
		assertInvalidID("Unreadable quality file", () -> store.getQualities("BADTEST.01"));
	}

	/** Does a browser's part: the applet's parameters and code base, and a status line that is recorded. */
	static CorbaChromatogramApplet startApplet(String namingService, Map<String, String> parameters, List<String> statuses) throws Exception {
		// The temporary directory serves as both document base and code base, and its naming.ior
		// holds the naming address.
		Path codeBase = Files.createTempDirectory("applet");
		Files.writeString(codeBase.resolve("naming.ior"), namingService + "\n");
		URL codeBaseURL = codeBase.toUri().toURL();
		// Only showStatus is recorded; every other AppletContext call returns null.
		AppletContext context = (AppletContext) Proxy.newProxyInstance(AppletContext.class.getClassLoader(),
			new Class<?>[] { AppletContext.class }, (proxy, method, args) -> {
				if (method.getName().equals("showStatus")) statuses.add((String) args[0]);
				return null;
			});
		CorbaChromatogramApplet applet = new CorbaChromatogramApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return codeBaseURL; }
			public URL getCodeBase() { return codeBaseURL; }
			// Parameters come straight from the map, so a name not in it gives null.
			public String getParameter(String name) { return parameters.get(name); }
			public AppletContext getAppletContext() { return context; }
			public void appletResize(int width, int height) { }
		});
		applet.init();
		return applet;
	}

	@Test
	public void appletShowsTheDefaultTrace() throws Exception {
		List<String> statuses = new ArrayList<>();
		CorbaChromatogramApplet applet = startApplet("corbaloc::localhost:" + port + "/NameService",
			Map.of("naming.ior", "naming.ior", "DefaultTraceStore", "WUGSC", "DefaultTrace", "ABITEST.01"), statuses);
		CorbaChromatogramWrapper wrapper = find(applet, CorbaChromatogramWrapper.class).get(0);
		// Disposed at once, since this test inspects only the viewer.
		wrapper.serverSummaryFrame.dispose();
		ChromatogramViewer viewer = find(wrapper, ChromatogramViewer.class).get(0);
		// The first two text fields show the store and accession given by DefaultTraceStore and
		// DefaultTrace.
		List<java.awt.TextField> fields = find(viewer, java.awt.TextField.class);
		assertEquals("WUGSC", fields.get(0).getText());
		assertEquals("ABITEST.01", fields.get(1).getText());
		chooseView(viewer, ChromatogramViewer.SEQUENCE_VIEW);
		assertEquals(ChromatogramTest.read("ABITEST.01").getSequence(), shownSequence(viewer));
		// The status line reports the request as store:accession.
		assertTrue(statuses.contains("Requested WUGSC:ABITEST.01"));
	}

	@Test
	public void appletWithoutNamingServiceStaysUpAndReportsOnItsStatusLine() throws Exception {
		List<String> statuses = new ArrayList<>();
		// nothing listens on this port; the ORB is told to give up connecting within a second
		CorbaChromatogramApplet applet = startApplet("corbaloc::localhost:" + freePort() + "/NameService",
			Map.of("naming.ior", "naming.ior", "DefaultTraceStore", "WUGSC", "DefaultTrace", "ABITEST.01",
				"com.sun.corba.ee.transport.ORBTCPConnectTimeouts", "10:500:20"), statuses);
		// The applet still holds exactly one viewer although the naming service could not be
		// reached.
		assertEquals(1, find(applet, ChromatogramViewer.class).size());
		// The whole status list is the failure message, showing what was reported instead.
		assertTrue(statuses.toString(), statuses.stream().anyMatch(status -> status.startsWith("Communication failed")));
		assertTrue(statuses.toString(), statuses.contains("Could not get to the trace server names"));
	}
}
