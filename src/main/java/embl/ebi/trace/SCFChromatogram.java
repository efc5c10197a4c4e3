package embl.ebi.trace;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 *  <B>SCFChromatogram.java</B>
 *
 *  <P><B>Description:</B>
 *  A chromatogram read from, and written to, Staden's SCF trace file format.
 *  Both sample layouts are read: before version 3.00 the four channels are interleaved per
 *  sample point and each base is a 12-byte record; from 3.00 each channel is stored whole as
 *  second differences, and the bases as separate arrays. Files are written as version 3.00.
 *
 *  @see embl.ebi.trace.Chromatogram
 **/

public class SCFChromatogram extends Chromatogram
{
	static final int MAGIC = 0x2e736366; // ".scf"
	static final int HEADER_SIZE = 128;
	static final String CHANNELS = "ACGT";

	public SCFChromatogram (InputStream is) throws IOException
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

	public void read (InputStream is) throws IOException
	{
		byte [] bytes = is.readAllBytes ();
		ByteBuffer in = ByteBuffer.wrap (bytes);
		try {
			if (in.getInt (0) != MAGIC) throw new IOException ("Not an SCF file");
			// Header fields in 4-byte steps: samples, their offset, bases, two clip points, bases
			// offset, comment size and offset, version, sample size.
			int samples = in.getInt (4);
			int samplesOffset = in.getInt (8);
			int bases = in.getInt (12);
			int basesOffset = in.getInt (24);
			int commentsSize = in.getInt (28);
			int commentsOffset = in.getInt (32);
			// String order works for "d.dd" versions: "2.10" sorts before "3.00", and "3.10" after
			// it.
			boolean version3 = new String (bytes, 36, 4, StandardCharsets.US_ASCII).compareTo ("3.00") >= 0;
			int sampleSize = in.getInt (40);

			int [][] traces = new int [4][samples];
			for (int c = 0; c < 4; c++) {
				for (int i = 0; i < samples; i++) {
					// version 3 stores the channels one after another, earlier versions per point
					int point = version3 ? c * samples + i : i * 4 + c;
					int pos = samplesOffset + point * sampleSize;
					// Samples are unsigned and 1 or 2 bytes wide.
					traces[c][i] = (sampleSize == 1) ? in.get (pos) & 0xff : in.getShort (pos) & 0xffff;
				}
				if (version3) {
					// undo the second differences: two running sums, in the sample's own width
					int mask = (sampleSize == 1) ? 0xff : 0xffff;
					// Stored 5, 0xFFFD, 0xFFFF give 5, 2, 1 after the first pass and 5, 7, 8 after
					// the second.
					for (int pass = 0; pass < 2; pass++) {
						int sum = 0;
						for (int i = 0; i < samples; i++) traces[c][i] = sum = (sum + traces[c][i]) & mask;
					}
				}
			}
			A = traces[0]; C = traces[1]; G = traces[2]; T = traces[3];

			base = new char [bases];
			basePosition = new int [bases];
			quality = new byte [bases];
			for (int i = 0; i < bases; i++) {
				// Version 3 has all positions, then the A, C, G and T probability arrays, then the
				// bases, each array `bases` long. Earlier versions use 12-byte records of
				// position, four probabilities, base and three spare bytes.
				int record = basesOffset + (version3 ? 0 : 12 * i);
				base[i] = (char) (in.get (version3 ? record + 8 * bases + i : record + 8) & 0xff);
				basePosition[i] = in.getInt (version3 ? record + 4 * i : record);
				// the probability given for the called base is its quality
				int channel = CHANNELS.indexOf (Character.toUpperCase (base[i]));
				// Any other call, such as N, keeps quality 0.
				if (channel >= 0)
					quality[i] = in.get (version3 ? record + (4 + channel) * bases + i : record + 4 + channel);
			}

			byte [] text = new byte [commentsSize];
			in.get (commentsOffset, text);
			// Trailing NULs are dropped, the one the writer adds included.
			comments = new String (text, StandardCharsets.ISO_8859_1).replaceAll ("\0+$", "");
		} catch (IndexOutOfBoundsException e) {
			throw new IOException ("Truncated SCF file");
		}
	}

	/**
	 *  Writes the chromatogram as it is now as an SCF version 3.00 file with 2-byte samples.
	 **/

	public void write (OutputStream os)
	{
		int samples = getTraceLength ();
		int bases = getBaseNumber ();
		byte [] text = comments.getBytes (StandardCharsets.ISO_8859_1);
		// Four channels of 2-byte samples follow the header.
		int basesOffset = HEADER_SIZE + 8 * samples;
		// 12 bytes per base: position, four probabilities, the base and three spare bytes.
		int commentsOffset = basesOffset + 12 * bases;
		try {
			DataOutputStream out = new DataOutputStream (os);
			out.writeInt (MAGIC);
			out.writeInt (samples);
			out.writeInt (HEADER_SIZE);
			out.writeInt (bases);
			out.writeInt (0); // no left clip
			out.writeInt (0); // no right clip
			out.writeInt (basesOffset);
			// The size counts the terminating NUL written last.
			out.writeInt (text.length + 1);
			out.writeInt (commentsOffset);
			out.writeBytes ("3.00");
			out.writeInt (2); // sample size
			out.writeInt (0); // code set
			out.writeInt (0); // no private data
			// No private data, so its offset is placed at the end of the comments.
			out.writeInt (commentsOffset + text.length + 1);
			out.write (new byte [18 * 4]); // spare

			for (int [] trace : new int [][] { A, C, G, T }) {
				// second differences of the samples
				int previous = 0, beforePrevious = 0;
				for (int i = 0; i < samples; i++) {
					// writeShort keeps the low 16 bits, so a negative difference is stored wrapped
					// and the reader's mask undoes it. Samples 5, 7, 8 are stored as 5, -3, -1.
					out.writeShort (trace[i] - 2 * previous + beforePrevious);
					beforePrevious = previous;
					previous = trace[i];
				}
			}
			for (int i = 0; i < bases; i++) out.writeInt (basePosition[i]);
			for (int c = 0; c < 4; c++)
				for (int i = 0; i < bases; i++)
					out.writeByte (CHANNELS.indexOf (Character.toUpperCase (base[i])) == c ? quality[i] : 0);
			for (int i = 0; i < bases; i++) out.writeByte (base[i]);
			out.write (new byte [3 * bases]); // spare
			out.write (text);
			out.writeByte (0);
			out.flush ();
		} catch (IOException e) {
			UserComms.warn ("Could not write the SCF file: " + e.getMessage ());
		}
	}
}
