package embl.ebi.trace;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;

/**
 *  <B>ABIChromatogram.java</B>
 *
 *  <P><B>Description:</B>
 *  A chromatogram read from, and written to, an ABI (ABIF) trace file.
 *  The header's root entry points at a directory of 28-byte entries, each naming a data item
 *  by tag and number; an item of 4 bytes or less is held in the entry's offset field itself.
 *  The analysed traces are DATA 9 to 12, in the channel order given by FWO_ 1, the base calls
 *  PBAS 2, their trace positions PLOC 2, their qualities PCON 2 and the comment CMNT 1.
 *
 *  @see embl.ebi.trace.Chromatogram
 **/

public class ABIChromatogram extends Chromatogram
{
	static final int MAGIC = 0x41424946; // "ABIF"
	static final int HEADER_SIZE = 128;
	static final int ENTRY_SIZE = 28;
	static final String CHANNELS = "ACGT";

	// ABIF element types used here
	static final int CHAR = 2, SHORT = 4, PSTRING = 18, DIRECTORY = 1023;

	public ABIChromatogram (InputStream is) throws IOException
	{
		read (is);
	}

	public int getBaseNumber () {
		return base.length;
	}

	public String getComments () {
		return comments;
	}

	public int getTraceLength () {
		return A.length;
	}

	/**
	 *  The stream is read whole, since the directory and its data are reached by offsets.
	 **/

	public void read (InputStream is) throws IOException
	{
		ByteBuffer in = ByteBuffer.wrap (is.readAllBytes ());
		try {
			if (in.getInt (0) != MAGIC) throw new IOException ("Not an ABI file");
			String order = new String (data (in, "FWO_", 1, true), StandardCharsets.US_ASCII);
			int [][] traces = new int [4][];
			// DATA 9+k holds the channel named by the k-th letter of FWO_. With the sample's
			// "GATC", DATA 9 becomes the G trace.
			for (int k = 0; k < 4; k++) traces[CHANNELS.indexOf (order.charAt (k))] = shorts (in, "DATA", 9 + k);
			A = traces[0]; C = traces[1]; G = traces[2]; T = traces[3];

			base = new String (data (in, "PBAS", 2, true), StandardCharsets.ISO_8859_1).toCharArray ();
			basePosition = shorts (in, "PLOC", 2);
			// shorts sign-extends, but positions are unsigned, so a stored 0xFFFF becomes 65535,
			// not -1.
			for (int i = 0; i < basePosition.length; i++) basePosition[i] &= 0xffff;
			quality = data (in, "PCON", 2, false);
			// With no PCON 2, every base gets quality 0.
			if (quality == null) quality = new byte [base.length];
			byte [] comment = data (in, "CMNT", 1, false);
			// A Pascal string: the first byte is the length, so bytes 3, 'a', 'b', 'c' give "abc".
			comments = (comment == null) ? "" : new String (comment, 1, comment[0] & 0xff, StandardCharsets.ISO_8859_1);
		} catch (IndexOutOfBoundsException e) {
			// Any read past the end of the buffer, a too-short comment included, is reported as
			// truncation.
			throw new IOException ("Truncated ABI file");
		}
	}

	/**
	 *  Return the data of a directory entry, or null when an optional entry is absent.
	 **/

	private static byte [] data (ByteBuffer in, String name, int number, boolean required) throws IOException
	{
		// the root entry starts at byte 6: its element count, then the directory's offset
		int entries = in.getInt (18);
		// These are the root entry's fields at 6 + 12 and 6 + 20, the same places write() puts
		// them.
		int directoryOffset = in.getInt (26);
		// The four name letters as one big-endian int, the way getInt reads an entry's tag.
		int tag = ByteBuffer.wrap (name.getBytes (StandardCharsets.US_ASCII)).getInt ();
		for (int i = 0; i < entries; i++) {
			int entry = directoryOffset + i * ENTRY_SIZE;
			if (in.getInt (entry) == tag && in.getInt (entry + 4) == number) {
				// An entry's fields: tag 0, number 4, type 8, element size 10, count 12, byte size
				// 16, offset 20, handle 24.
				int size = in.getInt (entry + 16);
				byte [] value = new byte [size];
				// The first matching entry wins. An item of 4 bytes or less is read from the
				// offset field itself.
				in.get ((size <= 4) ? entry + 20 : in.getInt (entry + 20), value);
				return value;
			}
		}
		if (required) throw new IOException ("No " + name + " " + number + " in ABI file");
		return null;
	}

	private static int [] shorts (ByteBuffer in, String name, int number) throws IOException
	{
		// Big-endian shorts, sign-extended into ints; an odd last byte is dropped.
		ShortBuffer values = ByteBuffer.wrap (data (in, name, number, true)).asShortBuffer ();
		int [] result = new int [values.remaining ()];
		for (int i = 0; i < result.length; i++) result[i] = values.get (i);
		return result;
	}

	/**
	 *  Writes the chromatogram as it is now as an ABIF file holding the entries read above and
	 *  PBAS 1 and PLOC 1, the traces in the order ACGT. The comment is a Pascal string, so at most 255 characters.
	 **/

	public void write (OutputStream os)
	{
		try {
			ByteArrayOutputStream items = new ByteArrayOutputStream ();
			ByteArrayOutputStream directory = new ByteArrayOutputStream ();
			DataOutputStream dir = new DataOutputStream (directory);
			// Always written in ACGT order, with FWO_ "ACGT" to match, whatever order the file was
			// read in.
			int [][] traces = { A, C, G, T };
			for (int k = 0; k < 4; k++) entry (dir, items, "DATA", 9 + k, SHORT, 2, shortBytes (traces[k]));
			entry (dir, items, "FWO_", 1, CHAR, 1, CHANNELS.getBytes (StandardCharsets.US_ASCII));
			// numbers 1 (the edited calls, which other programs read) and 2 both hold the calls as they are now
			for (int number = 1; number <= 2; number++) {
				entry (dir, items, "PBAS", number, CHAR, 1, new String (base).getBytes (StandardCharsets.ISO_8859_1));
				entry (dir, items, "PLOC", number, SHORT, 2, shortBytes (basePosition));
			}
			entry (dir, items, "PCON", 2, CHAR, 1, quality);
			byte [] text = comments.getBytes (StandardCharsets.ISO_8859_1);
			// The length must fit in the first byte, so a 300-character comment keeps its first
			// 255.
			int length = Math.min (text.length, 255);
			ByteArrayOutputStream comment = new ByteArrayOutputStream ();
			comment.write (length);
			comment.write (text, 0, length);
			entry (dir, items, "CMNT", 1, PSTRING, 1, comment.toByteArray ());

			// Items follow the 128-byte header directly and the directory comes last, so an item's
			// offset is 128 plus the items before it.
			DataOutputStream out = new DataOutputStream (os);
			out.writeBytes ("ABIF");
			out.writeShort (101); // version
			out.writeBytes ("tdir");
			out.writeInt (1);
			out.writeShort (DIRECTORY);
			out.writeShort (ENTRY_SIZE);
			// Root entry: one DIRECTORY element of 28 bytes per entry, the directory's size, and
			// its offset after all items.
			out.writeInt (directory.size () / ENTRY_SIZE);
			out.writeInt (directory.size ());
			out.writeInt (HEADER_SIZE + items.size ());
			out.writeInt (0); // data handle
			// Pads the 34 bytes written so far out to the 128-byte header.
			out.write (new byte [HEADER_SIZE - 34]); // reserved
			items.writeTo (out);
			directory.writeTo (out);
			out.flush ();
		} catch (IOException e) {
			// Failures are only reported; the caller gets no exception.
			UserComms.warn ("Could not write the ABI file: " + e.getMessage ());
		}
	}

	/**
	 *  Writes one directory entry; data of 4 bytes or less goes in its offset field.
	 **/

	private static void entry (DataOutputStream dir, ByteArrayOutputStream items, String name, int number,
		int type, int elementSize, byte [] value) throws IOException
	{
		dir.writeBytes (name);
		dir.writeInt (number);
		dir.writeShort (type);
		dir.writeShort (elementSize);
		// Element count, then size in bytes.
		dir.writeInt (value.length / elementSize);
		dir.writeInt (value.length);
		if (value.length <= 4) {
			dir.write (value);
			// Padded so that every entry stays 28 bytes.
			dir.write (new byte [4 - value.length]);
		} else {
			// Where this item will land in the file, taken before it is appended.
			dir.writeInt (HEADER_SIZE + items.size ());
			items.write (value);
		}
		dir.writeInt (0); // data handle
	}

	private static byte [] shortBytes (int [] values)
	{
		ByteBuffer buffer = ByteBuffer.allocate (2 * values.length);
		// Keeps the low 16 bits; positions up to 65535 come back through the mask in read.
		for (int v : values) buffer.putShort ((short) v);
		return buffer.array ();
	}
}
