package embl.ebi.trace;

import org.omg.CORBA.UserException;

/**
**   
** Exception when ID is not recognised
**  
*/

public final class InvalidID extends UserException {
	public InvalidID () {
	}
	public InvalidID (String value) {
		this.reason = value;
	}
	/**
	 * Holds the message sent over the wire; it is null when the no-argument constructor is used.
	 */
	public String reason;
}
