package embl.ebi.trace;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

/**
**
** Applet giving access to trace data that is served by a remote corba server.
** 
** At initialization, the remote naming service is bound and a list of the available TraceStore servers is shown.
** When a TraceRequestEvent is passed to us (see TraceRequestEvent),
** we fetch the required trace from the named server, parse it, and display it
** as a Chromatogram.
**/

public class CorbaChromatogramApplet extends Applet {



/**
 * Stays null when the naming service cannot be reached or narrowed; it is still passed on to the
 * wrapper.
 */
NamingContext rootContext = null;

CorbaChromatogramWrapper viewerCore = null;

/**
 * get a corba object from an IOR in a URL.
 * <p>
 * should I worry that this blocks
 * <p>
 */
public static org.omg.CORBA.Object IOR2Object(ORB orb, String IORurl) {

	// Stays null on any failure, so callers get null rather than an exception for a bad URL or a
	// failed read.
	org.omg.CORBA.Object theObject = null;
	URL url = null;
	BufferedReader  d = null;
	// Only the first line of the resource is used as the stringified IOR; anything after it is
	// ignored.
	try {
		//	create URL from string URL
		url = new URL(IORurl);
		// open a reader on the URL stream
		d = new BufferedReader(new InputStreamReader(url.openStream()) );

		//and finally the CORBA Object
		theObject = orb.string_to_object( d.readLine() );

	} catch (MalformedURLException mue) {
	 	// On these failures null is returned after the warning below.
	 	UserComms.warn("The URL did not work: "+mue.getMessage());
	} catch (IOException e) {
		UserComms.warn("Connection failed: "+e.getMessage());
	} finally {
		// closes the input, whether reading and the ORB succeeded or failed
		if (d != null) try { d.close(); } catch (IOException e) {}
	}

	// Also reached when the URL opened but its first line was empty or held no usable reference.
	if (theObject==null) UserComms.warn("Error getting object reference from: "+IORurl);

	return theObject;
}




public String getAppletInfo() {
	return "DNA sequence trace viewer developed by Pat Sample (pat.sample@mail.example) and Lee Example (lee@mail.example)";
}


/**
**  update the parameters info.
**/

public String[][] getParameterInfo() {

    String[][] thisInfo = {
	{"DefaultTraceStore", "String", "Name of the databank that holds a DNA sequence trace"},
	{"DefaultTrace", "String", "Accession number of the particular DNA trace of interest"},
	{"naming.ior", "String", "Name of the file containing the server's naming service IOR"}          
    };
	
    return(thisInfo);
}



/**
 * Applet initialization routine.
 * <P>
 * set the layout to BorderLayout and the centre component to the viewer.
 * create a reference to the name service and bind the list to the local trace servers.
 * <p>
 * COMPLEXITY: linear with number of servers(length of list).
 * <p>
 */
public void init() {

	super.init();

	// expose the viewer applet
	UserComms.applet = this;

	try { 

		UserComms.inform("Binding to the ORB");
		// Initialised from the applet itself, so ORB settings come from the applet parameters
		// rather than system properties.
		ORB orb = ORB.init(this, null);

		UserComms.inform("Binding to the remote Name Service Object");
		try {
			// naming.ior is appended to the code base URL, so it must be a path relative to where
			// the applet was loaded from.
			rootContext = NamingContextHelper.narrow(
				IOR2Object(orb, getCodeBase()+getParameter("naming.ior")));
		} catch (COMM_FAILURE e) {
			// The applet keeps going with a null root context; the wrapper then warns and returns
			// without exiting, since UserComms.applet is set.
			showStatus("Communication failed. Is the server running ? "+e.getMessage());
		}

        } catch (SystemException e) { showStatus("Applet Exception: "+e); System.err.println("Applet Exception: "+e); }


 
	// Layout is set before the wrapper is added so that "Center" has a BorderLayout to go into.
	setLayout(new BorderLayout());

	// The server choices and trace
	viewerCore = new CorbaChromatogramWrapper();

	// Initialise viewerCore with the trace server names
	viewerCore.setRootContext(rootContext);

	// show the list  in center of a BorderLayout
	add("Center", viewerCore);

	// request and load a default trace
	String traceStore = getParameter("DefaultTraceStore");
	String traceAccession = getParameter("DefaultTrace");
	// A default trace is requested only when both parameters are given; one alone is ignored.
	if (traceStore != null && traceAccession != null) {
		TraceRequestEvent tre = new TraceRequestEvent(this,traceStore,traceAccession); 	
        	viewerCore.traceRequested(tre);
	} 


} 


/**
 * Application initialization routine.
 *
 */
public static void main(String args[]) {

	Frame f = new Frame("DNA Sequence Chromatogram Viewer");
	ORB orb = null;
	NamingContext rootContext = null;
	String traceStore = null;
	String traceAccession = null;


        // The first argument is the URL of the naming service IOR; store and trace names are
        // optional.
        if (args.length<1) {
                System.err.println("Usage: java CorbaChromatogramApplet URL(of remote naming service IOR) [store_name trace_name]");
                System.exit(1);
        }

	// create root context from first argument if possible
	String IORurl = args[0];
		
	// if we have 3 arguments, we have a default trace to display
        if (args.length==3) {
		// The default trace is taken only when exactly three arguments are given; two or four
		// arguments leave it unset.
		traceStore = args[1];
		traceAccession = args[2];
        }

 
	try { 
	 

		UserComms.inform("Binding to the ORB");
		// The same argument array is passed to the ORB, so ORB options could also be read from it.
		orb = ORB.init(args, new Properties());

		UserComms.inform("Binding to the remote Name Service Object");
		rootContext = NamingContextHelper.narrow(
			IOR2Object(orb, IORurl));

	} catch (COMM_FAILURE e) {
		UserComms.warn("Communication failed. Is the server running ? "+e.getMessage());
	} catch (Exception e) { 
		UserComms.warn("Problem connecting to naming service "+e.getMessage());
	}



	// Unlike the applet, the application cannot go on without a naming context, so it exits here.
	if (rootContext == null) {
		UserComms.warn("Error narrowing Naming Service reference");
		System.exit(-1);
	}

	f.addWindowListener(new WindowAdapter() {
		// Closing the main frame ends the whole program, including any server summary frame still
		// open.
		public void windowClosing(WindowEvent e) {System.exit(0);}
	});

	// The server choices and trace

	CorbaChromatogramWrapper viewerCore = new CorbaChromatogramWrapper();
	// Initialise viewerCore with the trace server Directory context
	viewerCore.setRootContext(rootContext);
	// show the list  in center of a BorderLayout
	f.add(viewerCore);
	// request and load a default trace
	if (traceAccession != null) {
		// traceStore is non-null whenever traceAccession is, because both are set together from
		// three arguments.
		TraceRequestEvent tre = new TraceRequestEvent(f,traceStore,traceAccession); 	
        	viewerCore.traceRequested(tre);
	} 
	f.pack();
	f.setVisible(true);

} // end of main

}
