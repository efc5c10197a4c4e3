package embl.ebi.trace;

import org.omg.CosNaming.NameComponent;

/**
**
** Where the trace stores are bound in the naming service.
**
**/

public class TraceServerNaming {

	/**
	 * The path, under the root naming context, of the context holding the trace stores.
	 */
	public static final NameComponent[] NAME_PATH = { new NameComponent("TraceStores", "") };
}
