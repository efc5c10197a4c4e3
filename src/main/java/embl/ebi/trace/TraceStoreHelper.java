package embl.ebi.trace;

import org.omg.CORBA.portable.ObjectImpl;

public final class TraceStoreHelper {

  /**
   * Return a TraceStore stub that talks to the same remote object; null for null.
   */
  public static TraceStore narrow (org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    // A local TraceStore is returned as it is.
    if (obj instanceof TraceStore)
      return (TraceStore) obj;
    StubForTraceStore stub = new StubForTraceStore ();
    // The stub shares obj's delegate, so it talks to the same remote object. obj must be an
    // ObjectImpl.
    stub._set_delegate (((ObjectImpl) obj)._get_delegate ());
    return stub;
  }
}
