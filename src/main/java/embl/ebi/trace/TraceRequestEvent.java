package embl.ebi.trace;

import java.util.EventObject;

/**
**
** as the name suggests - This is a request to fetch the trace given by the accession {@link #accession} from the databank given by {@link #store} and 
** display the resulting chromatogram.
**
**/

public class TraceRequestEvent extends EventObject {

	/**
	 * Public fields, so the getters do not guard against changes made after construction.
	 */
	public String store;

	public String accession;


	public TraceRequestEvent(Object sender, String aStore, String anAccession) {

		// The sender is the event source, the applet or the frame; EventObject rejects null.
		super(sender);

		store = aStore;

		accession = anAccession; 
	}


	/**
	**
	** Find the accession number this event is seeking. 
	** The database to search in can be found with {@link #getStore()}.
	**
	**/

	public String getAccession() {

		return accession;

	}
 
	/**
	**
	** Find the store to search in.
	** The identity of the accession number to find can be found with {@link #getAccession()}
	**
	**/

	public String getStore() {

		return store;


	}
 
}
