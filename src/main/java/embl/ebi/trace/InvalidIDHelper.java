/*
 * Converts InvalidID exceptions to and from CORBA data. write and read move the repository id and
 * then the reason string through portable streams. insert and extract wrap that stream form in an
 * Any tagged with the TypeCode that type builds, and extract checks that tag first.
 */
package embl.ebi.trace;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;


public final class InvalidIDHelper {
  private static org.omg.CORBA.TypeCode _type = null;
  public static void insert (org.omg.CORBA.Any any, embl.ebi.trace.InvalidID s) {
    org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
    embl.ebi.trace.InvalidIDHelper.write (out, s);
    // The value is written to a scratch stream and then read back into the Any together with its
    // TypeCode, so the Any holds both the data and its type.
    any.read_value (out.create_input_stream (), embl.ebi.trace.InvalidIDHelper.type ());
  }

  public static embl.ebi.trace.InvalidID extract (org.omg.CORBA.Any any) {
    // An Any carrying any other type is refused with BAD_OPERATION; the stub turns that into
    // UNKNOWN.
    if (!any.type().equal(embl.ebi.trace.InvalidIDHelper.type ()))
      throw new org.omg.CORBA.BAD_OPERATION();
    return embl.ebi.trace.InvalidIDHelper.read (any.create_input_stream ());
  }

  public static org.omg.CORBA.TypeCode type () {
    // Built on first use and then cached: an exception TypeCode with the repository id, the name
    // InvalidID and one string member, reason.
    if (_type == null) {
	      ORB orb = org.omg.CORBA.ORB.init();
      org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [1];
      org.omg.CORBA.TypeCode _tcOf_members0 = orb.get_primitive_tc (TCKind.tk_string);
        _members0 [0] = new org.omg.CORBA.StructMember (
                "reason",
                _tcOf_members0,
                null);
      _type = orb.create_exception_tc (embl.ebi.trace.InvalidIDHelper.id (), "InvalidID", _members0);
    }
    return _type;
  }

  public static java.lang.String id () {
    return "IDL:embl/ebi/trace/InvalidID:1.0";
  }

  public static embl.ebi.trace.InvalidID read (org.omg.CORBA.portable.InputStream istream) {
    embl.ebi.trace.InvalidID value = new embl.ebi.trace.InvalidID ();
    // The stream must start with this type's repository id, in the same order that write uses; any
    // other leading string fails with MARSHAL before reason is read.
    if (!istream.read_string().equals(id())) throw new org.omg.CORBA.MARSHAL();
    value.reason = istream.read_string ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, embl.ebi.trace.InvalidID value) {
    ostream.write_string(id());
    ostream.write_string (value.reason);
  }

}
