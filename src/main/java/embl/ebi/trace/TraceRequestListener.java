package embl.ebi.trace;

import java.util.EventListener;

/**
**
** This interface specifies a method to respond to requests to find a named accession number in a named database.
** 
**
**/

public interface TraceRequestListener extends EventListener {

	/**
	 * Called with the store and accession to load; results appear in the viewer and are not
	 * returned.
	 */
	public void traceRequested(TraceRequestEvent tre);

}
