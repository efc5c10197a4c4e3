/*
 * Does the same work as the fileFlow helper, for the alias qualities: byte arrays go to and from
 * Any values and streams as a ulong count followed by raw octets. extract reads only when the Any
 * carries the TypeCode from type(), which is created on first use and reused afterwards.
 */
package embl.ebi.trace;

import org.omg.CORBA.Any;
import java.io.ByteArrayOutputStream;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class qualitiesHelper
{
  private static TypeCode typeCode_ = null;

  public static void insert(Any any, byte value[])
  {
    OutputStream out = any.create_output_stream();
    write(out, value);
    any.read_value(out.create_input_stream(), type());
  }

  public static byte[] extract(Any any)
  {
    if(any.type().equal(type()))
      return read(any.create_input_stream());
    // An Any holding any other TypeCode is rejected here, before its stream is opened.
    throw new BAD_OPERATION();
  }

  public static TypeCode type()
  {
    if(typeCode_ == null)
      {
	ORB orb = ORB.init();
	typeCode_ = orb.create_alias_tc(id(), "qualities", orb.create_sequence_tc(0, orb.get_primitive_tc(TCKind.tk_octet)));
      }
    return typeCode_;
  }

  public static String id()
  {
    return "IDL:embl/ebi/trace/qualities:1.0";
  }

  public static byte[] read(InputStream input)
  {
    int len = input.read_ulong();
    return readOctets(input, len);
  }

  private static byte[] readOctets(InputStream input, int len)
  {
    // A count above the signed int range wraps negative in read_ulong, and is rejected here.
    if(len < 0)
      throw new MARSHAL();
    byte chunk[] = new byte[Math.min(len, 8192)];
    ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
    int remaining = len;
    while(remaining > 0)
      {
	int n = Math.min(remaining, chunk.length);
	input.read_octet_array(chunk, 0, n);
	buf.write(chunk, 0, n);
	remaining -= n;
      }
    return buf.toByteArray();
  }

  public static void write(OutputStream out, byte value[])
  {
    int len = value.length;
    out.write_ulong(len);
    out.write_octet_array(value, 0, len);
  }
}
