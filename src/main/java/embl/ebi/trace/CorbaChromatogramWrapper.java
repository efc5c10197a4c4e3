package embl.ebi.trace;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.omg.CORBA.SystemException;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

/**
**
** The dynamic wrapper for the chromatogram viewer - shows a list of remote trace servers and loads requested traces.
**
** see also CorbaChromatogramApplet.java
**
**/


public class CorbaChromatogramWrapper extends Panel implements TraceRequestListener {


private ChromatogramViewer myView;

public Frame serverSummaryFrame = null;

private TraceStore currentServer = null;

/**
 * Maps a store name to its narrowed TraceStore, so each store is resolved only once; it is filled
 * by the listing and by lookups.
 */
private Hashtable knownServers = new Hashtable();

private NamingContext rootContext = null;

private NamingContext traceDirContext = null;


/**
 * create a List of Trace servers name from a TraceStore directory context.
 * <P>
 * Maximum number of servers to list is given by maxTraces 
 * <p>
 * COMLEXITY: Linear with numbers of DNA databasets found under the directory context
 */
List createKnownList() {

// Asks the naming context for at most this many bindings in one call; any others stay behind the
// iterator.
final int maxTraces = 100;

	// create a list for the trace databases
	List knownTraces = new List(10);

   	try {
         	BindingListHolder bl = new BindingListHolder();
         	BindingIteratorHolder bi = new BindingIteratorHolder();

         	// traceDirContext must already be resolved; if it is null the resulting exception is
         	// caught below and an empty list is returned.
         	traceDirContext.list(maxTraces, bl, bi);

         	Binding[] b_list = bl.value;
		int listLength = b_list.length;

		// Reaching the limit means there may be more entries, so the iterator is destroyed and
		// those entries are never listed.
		if (listLength >= maxTraces) {
			UserComms.warn("Ignoring trace servers after first "+maxTraces);
			// The iterator value is null when no further bindings are left.
			if (bi.value != null) bi.value.destroy();
		}

		// create a Hashtable of database names
         	for (int i = 0; i < listLength; i++) {

			// Subcontexts are skipped; only object bindings are treated as trace servers.
			if (b_list[i].binding_type == BindingType.nobject) {

				NameComponent[] r_name = b_list[i].binding_name;
				 
				try {
					org.omg.CORBA.Object obj = traceDirContext.resolve(r_name);
					// The key is the first name component's id only, which is the same key
					// reloadTrace looks up by store name.
					knownServers.put(r_name[0].id,TraceStoreHelper.narrow(obj));
					// add to list
					knownTraces.add(r_name[0].id);
				} catch (Exception e) {
					// One unreachable store is warned about and skipped, and the rest are still
					// listed.
					UserComms.warn("The database "+r_name[0].id+" is not available. : "+e);
				}
			}
		}
	} catch (SystemException se) { UserComms.warn("CORBA problem: "+se);
	} catch (Exception e1) { UserComms.warn("Unknown problem : "+e1);
	}


	return knownTraces;
}


/**
 * get a Hashtable of know servers
 */
public Hashtable getKnownServers() {

 	return knownServers;
}

/**
 * returns the given naming context.
 */

public NamingContext getRootContext(NamingContext fromParentSys) {

	// Returns its argument unchanged; the wrapper's own rootContext field is not used.
	return fromParentSys;
}



/**
 * find new trace and load it into viewer.
 *<p>
 * complexity - linear time in size of readout file.
 *
 */
void reloadTrace( String store, String accession) {   

	byte[] datastream=null;

        UserComms.inform("Requested "+store+":"+accession);


        // Cached servers are reused without checking that they are still reachable.
        if (knownServers.containsKey(store)) {
		currentServer = (TraceStore) knownServers.get(store);
        } else {
		// forget the previous server so a failed lookup is noticed below
		currentServer = null;
		try {
			NameComponent nc[] = new NameComponent[1];
			// Lookups outside the listing use the kind "EST_Traces"; names found by the listing
			// are cached with whatever kind they were bound with.
			nc[0] = new NameComponent(store,"EST_Traces");
			org.omg.CORBA.Object obj = traceDirContext.resolve(nc); 
			currentServer = TraceStoreHelper.narrow(obj);	
		} catch (SystemException se) { 	
			UserComms.warn("CORBA problem: "+se);
		} catch (Exception e) { 	
			UserComms.warn("The database "+store+" is not available. : "+e);
		} 

		// Failed lookups are not cached, so the next request for the same store tries again.
		if (currentServer ==null) return;	

		knownServers.put(store,currentServer);		

	} 


	try {
		// On an unknown accession or a remote failure, datastream stays null and no trace is
		// loaded.
		datastream = currentServer.getGZIPFile(accession);
	} catch (InvalidID id) {
		UserComms.warn("Unknown name problem: "+id);
	} catch (SystemException se) { 	
		UserComms.warn("CORBA problem: "+se);
	} 



	Chromatogram chromatogram = null;

        // The same message is shown again here, after the fetch has finished.
        UserComms.inform("Requested "+store+":"+accession);


	try {
		if(datastream != null) {
			// The server sends gzip-compressed bytes, which are expanded in memory before parsing.
			byte[] unzipped = TraceUtils.gzipStream2bytes(new ByteArrayInputStream(datastream));
			ByteArrayInputStream unzippedStream = new ByteArrayInputStream(unzipped);
			chromatogram = Chromatogram.createChromatogramSubType(unzippedStream);

			// close streams
			unzippedStream.close();
		}
	} catch (IOException ioe) { 
		System.err.println("IO ERROR: "+ioe);
	}
	 

	// load into the Chromatogram Viewer
	if (chromatogram != null) {
		chromatogram.setDatabaseName(store);
		chromatogram.setAccession(accession);
		myView.loadTrace(chromatogram);	

	}
			

	return;
}  



/**
 * set the root context to the configuration-specific NamingContext for the trace servers.
 *
 */

public  void setRootContext(NamingContext root) {

	// create view
	myView = new ChromatogramViewer();
	// lay out
	setLayout(new BorderLayout());
	// add viewer
	add("Center", myView);


	try { 
		// The trace directory is found at a fixed path under the root; a null root fails here as
		// an exception.
		traceDirContext =
		NamingContextHelper.narrow(root.resolve(TraceServerNaming.NAME_PATH));
        } catch (Exception e) { 
		UserComms.warn("Could not get to the trace server names");
		// Only a stand-alone application exits on this failure; an applet stays up with no server
		// list.
		if (UserComms.applet==null ) {
			System.exit(-1);
		}
		return;
	}

	
	// Replaces the summary window from any earlier call instead of leaving two open.
	if (serverSummaryFrame !=null) serverSummaryFrame.dispose();
	serverSummaryFrame = new Frame("DB Servers Available from Here");

	serverSummaryFrame.add("North",new Label("DB name"));
	serverSummaryFrame.add("Center",createKnownList());
	serverSummaryFrame.pack();
	serverSummaryFrame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			// Only the summary window is disposed; the main viewer is left running.
			serverSummaryFrame.dispose();
		}
	});
	serverSummaryFrame.setVisible(true);

} 



/**
 *
 * receive a trace request event.
 *
 */
public  void traceRequested(TraceRequestEvent tre) {   

	reloadTrace(tre.getStore(), tre.getAccession());

}

}
