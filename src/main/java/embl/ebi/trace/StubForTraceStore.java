/*
 * Implements the client side of TraceStore by building a dynamic invocation Request for each call.
 * Each method names the remote operation, adds any string argument, declares the return TypeCode,
 * invokes, and then checks the request's environment for an error. Attribute reads use operation
 * names prefixed with _get_. Operations that may raise InvalidID register its TypeCode first, so
 * the ORB delivers it as an UnknownUserException, which is rebuilt and thrown as a typed
 * InvalidID.
 */
package embl.ebi.trace;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.Request;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.UnknownUserException;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * Client stub for the TraceStore interface, using dynamic invocation requests.
 */


public class StubForTraceStore extends ObjectImpl
                      implements embl.ebi.trace.TraceStore
{


  /**
   * _ids reports both repository ids, so a reference of this class answers as a TraceStore and as
   * a SimpleStatus.
   */
  static final String[] _ob_ids_ = {
    "IDL:embl/ebi/trace/TraceStore:1.0",
    "IDL:embl/ebi/basicServer/SimpleStatus:1.0"};

  public String[] _ids () { return _ob_ids_; }

  public String description ()
  {
    // CORBA reads an attribute through the operation named _get_ followed by the attribute name,
    // with no arguments.
    Request _req = _request ("_get_description");
    _req.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
    _req.invoke ();
    // These calls declare no user exceptions, so any recorded error is rethrown as a
    // SystemException.
    Exception _ex = _req.env ().exception ();
    if (_ex != null)
      throw (SystemException)_ex;
    return _req.return_value ().extract_string ();
  } // description

  public boolean up ()
  {
    Request _req = _request ("_get_up");
    _req.set_return_type (_orb ().get_primitive_tc (TCKind.tk_boolean));
    _req.invoke ();
    Exception _ex = _req.env ().exception ();
    if (_ex != null)
      throw (SystemException)_ex;
    return _req.return_value ().extract_boolean ();
  } // up

  public int methodCallCount ()
  {
    Request _req = _request ("_get_methodCallCount");
    // An IDL long is 32 bits, so it is extracted straight into a Java int.
    _req.set_return_type (_orb ().get_primitive_tc (TCKind.tk_long));
    _req.invoke ();
    Exception _ex = _req.env ().exception ();
    if (_ex != null)
      throw (SystemException)_ex;
    return _req.return_value ().extract_long ();
  } // methodCallCount

  public String statusMessage ()
  {
    Request _req = _request ("_get_statusMessage");
    _req.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
    _req.invoke ();
    Exception _ex = _req.env ().exception ();
    if (_ex != null)
      throw (SystemException)_ex;
    return _req.return_value ().extract_string ();
  } // statusMessage

  public boolean exists (String dbname)
  {
    Request _req = _request ("exists");
    _req.add_in_arg ().insert_string (dbname);
    _req.set_return_type (_orb ().get_primitive_tc (TCKind.tk_boolean));
    _req.invoke ();
    Exception _ex = _req.env ().exception ();
    if (_ex != null)
      throw (SystemException)_ex;
    return _req.return_value ().extract_boolean ();
  } // exists

  public byte[] getQualities (String accession) throws embl.ebi.trace.InvalidID
  {
    Request _req = _request ("getQualities");
    // Registering InvalidID's TypeCode lets the ORB recognise that exception in the reply instead
    // of reporting it as unknown.
    _req.exceptions ().add (InvalidIDHelper.type ());
    _req.add_in_arg ().insert_string (accession);
    _req.set_return_type (qualitiesHelper.type ());
    _req.invoke ();
    Exception _ex = _req.env ().exception ();
    if (_ex != null)
    {
      // A user exception arrives as an UnknownUserException that wraps an Any; anything else is a
      // system exception and is rethrown unchanged.
      UnknownUserException _uex;
      try {
        _uex = (UnknownUserException)_ex;
      } catch (ClassCastException _cce) {
        throw (SystemException)_ex;
      }
      try {
        // The Any is unpacked and the InvalidID is thrown; if it holds some other exception type,
        // extract throws BAD_OPERATION, and the caller receives UNKNOWN instead.
        throw InvalidIDHelper.extract (_uex.except);
      } catch (BAD_OPERATION _bo) {
        throw new UNKNOWN ();
      }
    }
    return qualitiesHelper.extract (_req.return_value ());
  } // getQualities

  public String getBases (String accession) throws embl.ebi.trace.InvalidID
  {
    Request _req = _request ("getBases");
    _req.exceptions ().add (InvalidIDHelper.type ());
    _req.add_in_arg ().insert_string (accession);
    _req.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
    _req.invoke ();
    Exception _ex = _req.env ().exception ();
    if (_ex != null)
    {
      UnknownUserException _uex;
      try {
        _uex = (UnknownUserException)_ex;
      } catch (ClassCastException _cce) {
        throw (SystemException)_ex;
      }
      try {
        throw InvalidIDHelper.extract (_uex.except);
      } catch (BAD_OPERATION _bo) {
        throw new UNKNOWN ();
      }
    }
    return _req.return_value ().extract_string ();
  } // getBases

  public byte[] getGZIPFile (String accession) throws embl.ebi.trace.InvalidID
  {
    Request _req = _request ("getGZIPFile");
    _req.exceptions ().add (InvalidIDHelper.type ());
    _req.add_in_arg ().insert_string (accession);
    // The reply is declared as fileFlow and unpacked into bytes; CorbaChromatogramWrapper gunzips
    // these bytes before parsing them.
    _req.set_return_type (fileFlowHelper.type ());
    _req.invoke ();
    Exception _ex = _req.env ().exception ();
    if (_ex != null)
    {
      UnknownUserException _uex;
      try {
        _uex = (UnknownUserException)_ex;
      } catch (ClassCastException _cce) {
        throw (SystemException)_ex;
      }
      try {
        throw InvalidIDHelper.extract (_uex.except);
      } catch (BAD_OPERATION _bo) {
        throw new UNKNOWN ();
      }
    }
    return fileFlowHelper.extract (_req.return_value ());
  } // getGZIPFile

  public byte[] getFile (String accession) throws embl.ebi.trace.InvalidID
  {
    // Identical to getGZIPFile apart from the operation name, including the error handling and the
    // fileFlow return type.
    Request _req = _request ("getFile");
    _req.exceptions ().add (InvalidIDHelper.type ());
    _req.add_in_arg ().insert_string (accession);
    _req.set_return_type (fileFlowHelper.type ());
    _req.invoke ();
    Exception _ex = _req.env ().exception ();
    if (_ex != null)
    {
      UnknownUserException _uex;
      try {
        _uex = (UnknownUserException)_ex;
      } catch (ClassCastException _cce) {
        throw (SystemException)_ex;
      }
      try {
        throw InvalidIDHelper.extract (_uex.except);
      } catch (BAD_OPERATION _bo) {
        throw new UNKNOWN ();
      }
    }
    return fileFlowHelper.extract (_req.return_value ());
  } // getFile

} // class StubForTraceStore
