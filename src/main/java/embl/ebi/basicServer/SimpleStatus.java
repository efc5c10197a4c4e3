package embl.ebi.basicServer;

/** 
 *  <B>SimpleStatus.java</B>
 *
 *  <P><B>Description:</B> 
 *  IDL marshaling definition of the CORBA SimpleStatus interface.
 **/


public interface SimpleStatus
	extends org.omg.CORBA.Object
{
	/**
	 *  Indicates if this object is operational and available to receive method calls.
	 *
	 *  @return  the operational status of the server
	 **/

	public boolean up();

	/**
	 *  Indicates how many times this object's methods have been called.
	 *
	 *  @return  the number of times this Status object's methods have been called
	**/

	public int methodCallCount();


	/**
	 *  Returns an arbitrary status message, to be decided by each implementing class.
	 *
	 *  @return  an arbitrary status message
	**/

	public String statusMessage();
}
