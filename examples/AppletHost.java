/*
 * Example host for CorbaChromatogramApplet: does a browser's part, and no more, now that no
 * browser runs applets. It gives the applet its parameters and code base, prints what the applet
 * shows on its status line, and shows it in a frame.
 *
 * java -cp 'target/classes:target/lib/*' examples/AppletHost.java <code base URL> naming.ior=... DefaultTraceStore=... DefaultTrace=...
 */

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import embl.ebi.trace.CorbaChromatogramApplet;

/**
 * The java.applet API is deprecated for removal; this only silences those warnings.
 */
@SuppressWarnings("removal")
public class AppletHost {

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("Usage: java examples/AppletHost.java <code base URL> [name=value ...]");
			System.exit(1);
		}
		URL codeBase = new URL(args[0]);
		Map<String, String> parameters = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			// Split at the first '=' only, so a value may itself hold '='.
			String[] parameter = args[i].split("=", 2);
			parameters.put(parameter[0], parameter[1]);
		}

		// only showStatus is used by the applet; the context's other calls answer nothing
		AppletContext context = (AppletContext) Proxy.newProxyInstance(AppletContext.class.getClassLoader(),
			new Class<?>[] { AppletContext.class }, (proxy, method, arguments) -> {
				if (method.getName().equals("showStatus")) System.out.println("Status: " + arguments[0]);
				return null;
			});

		CorbaChromatogramApplet applet = new CorbaChromatogramApplet();
		// The stub must be set before init, since the applet reads its parameters and code base
		// through it.
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			// The document base is the code base, as there is no page here.
			public URL getDocumentBase() { return codeBase; }
			public URL getCodeBase() { return codeBase; }
			public String getParameter(String name) { return parameters.get(name); }
			public AppletContext getAppletContext() { return context; }
			// Size requests are ignored; the frame takes its size from pack.
			public void appletResize(int width, int height) { }
		});

		Frame frame = new Frame(applet.getAppletInfo());
		frame.addWindowListener(new WindowAdapter() {
			// Exits without calling the applet's stop or destroy.
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});
		frame.add(applet);
		applet.init();
		applet.start();
		// Packed after init and start, so the frame fits what init built.
		frame.pack();
		frame.setVisible(true);
	}
}
