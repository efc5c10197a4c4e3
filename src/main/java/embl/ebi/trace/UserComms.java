package embl.ebi.trace;

import java.applet.Applet;

/**
**
** Reports progress and problems to the user: on the console, and on the status line of the
** applet while one is running.
**
**/

public class UserComms {

	/**
	 * The running applet, set by CorbaChromatogramApplet.init; null when running as an application.
	 */
	public static Applet applet = null;

	/**
	 * Report progress.
	 */
	public static void inform(String message) {
		System.out.println(message);
		// The status line holds one message, so each report replaces the last one there, while the
		// console keeps them all.
		if (applet != null) applet.showStatus(message);
	}

	/**
	 * Report a problem.
	 */
	public static void warn(String message) {
		System.err.println(message);
		if (applet != null) applet.showStatus(message);
	}
}
