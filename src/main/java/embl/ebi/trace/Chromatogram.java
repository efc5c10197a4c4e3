package embl.ebi.trace;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  <B>Chromatogram.java</B>
 *
 *  <P><B>Description:</B>
 *  A high-level access object to Chromatogram data.
 *  This is an abstract class for which the instantiable subclasses are SCFChromatogram and ABIChromatogram.
 *  <br>
 *  A chromatogram records the four-channel trace of bases from an automatically
 *  sequenced strand of DNA.
 *  Includes base sequence, height of each trace at each sample point, basecalling
 *  quality, and base trace position.
 *
 *  @see embl.ebi.trace.ABIChromatogram
 *  @see embl.ebi.trace.SCFChromatogram
 *  @see embl.ebi.trace.ChromatogramViewer
 **/

public abstract class Chromatogram
{

	public static final int MAX_ASCII = 0x7f;

	/**
	 * Indexed directly by the char, so only codes 0 to 0x7f are valid. A higher code throws
	 * ArrayIndexOutOfBoundsException rather than giving 'N'.
	 */
	private static char complementChars [] = new char [MAX_ASCII +1];
	static {
		// Every entry starts as 'N', so digits, gaps and ambiguity codes all complement to 'N'.
		for (int i=0;i<=MAX_ASCII;i++) complementChars[i] = 'N';
		complementChars['a'] = 't'; complementChars['A'] = 'T';
		complementChars['t'] = 'a'; complementChars['T'] = 'A';
		// 'u'/'U' map to 'a'/'A', but 'a' maps back to 't', so complementing RNA twice gives T,
		// not U.
		complementChars['u'] = 'a'; complementChars['U'] = 'A';
		complementChars['c'] = 'g'; complementChars['C'] = 'G';
		complementChars['g'] = 'c'; complementChars['G'] = 'C';
	};

	// chromatogram data:
	int [] A, C, G, T; // four traces from chromatogram
	byte [] quality; // quality of sequencer at each reading
	int [] basePosition; // position in trace matching each basecall
	char [] base; // the basecalls
	String comments; // optional comments (found in ABI chromatograms)
	String databaseName; // the database this was retrieved from
	String accession; // the accession id of this chromatogram in database
	boolean originalOrientation; // true if chromatogram is in forward orientation

	/**
	 *  Creates a chromatogram in its original orientation.
	 **/

	public Chromatogram ()
	{
		originalOrientation = true;
	}

	/**
	 *  Return the complement of the base character given in the argument.
	 *  Unknown ASCII characters are complemented to 'N'.
	 *
	 *  @param c  A char containing an ASCII representation of the base to be complemented.
	 *  @return   ASCII code of the complemented base.
	 **/

	public final static char complement (char c)
	{
		return complementChars[c];
	}

	/**
	 *  Turns the trace round so that it can be seen from the opposite strand.
	 *  The traces for each of the four bases are effectively swapped over, and the trace
	 *  locations are remapped, so the chromatogram looks correct from the other end.
	 **/

	public void complement ()
	{
		reverse_byteArray (quality);
		reverse_intArray (A);
		reverse_intArray (C);
		reverse_intArray (G);
		reverse_intArray (T);
		int exch[];
		// After reversal the channels are swapped A<->T and C<->G, because the opposite strand
		// reads the paired base at each sample.
		exch = A; A = T; T = exch;
		exch = C; C = G; G = exch;
		// Reversing first keeps the positions ascending once they are mirrored below.
		reverse_intArray (basePosition);
		// Mirrors each sample index about the trace. With trace length 1000, position 10 becomes
		// 989 and 989 becomes 10.
		int len = getTraceLength()-1;
		for (int i=0;i<basePosition.length; i++) basePosition[i] = len - basePosition[i];
		reverse_charArray (base);
		// Reversed before complementing, so base i still lines up with basePosition i and quality
		// i.
		for (int i=0;i<base.length; i++) base[i] = complement (base[i]);
		// Toggled rather than set, so two complements restore true.
		originalOrientation = !originalOrientation;
	}

	/**
	 *  Factory method for creating subtypes of Chromatogram data.
	 *  Reads the magic number from the InputStream argument to determine the subtype of the data,
	 *  resets the stream, and then instantiates the appropriate subtype from it.
	 *
	 *  @param is the stream containing raw data to be read into a Chromatogram structure.
	 *  @return a reference to the newly created Chromatogram subtype.
	 *  @exception IOException if the stream could not be parsed.
	 **/

	public static Chromatogram createChromatogramSubType (InputStream is) throws IOException {
		Chromatogram ch = null;
		if (!is.markSupported()) is = new BufferedInputStream(is);
		is.mark(4);
		DataInputStream dataStream = new DataInputStream(is);
		// readInt reads the first four bytes big-endian. reset rewinds the stream to the mark so the
		// subtype constructor parses from the magic number again.
		int magic = dataStream.readInt ();
		dataStream.reset ();
		switch (magic) {
		case SCFChromatogram.MAGIC:
			ch = new SCFChromatogram (is); break;
		case ABIChromatogram.MAGIC:
			ch = new ABIChromatogram (is); break;
		default:
			throw new IOException("Unknown file type");
		}
		return ch;
	}

	/**
	 *  Return the trace for adenine.
	 *
	 *  @return the adenine trace
	 */

	 public int[] getATrace () {
    // Returns the internal array itself, so changes made by the caller alter this chromatogram.
    return A;
  };

  /**
	 *  Return the height of the trace for adenine at a sample point.
	 *
	 *  @param offset an index of the sample point in the trace.
	 *  @return the height of the adenine channel of the data at that location of the trace
	 **/

	public int getATrace (int offset) {
		return A[offset];
  };

  /**
	 *  Return a code uniquely identifying the chromatogram in the particular database.
	 *
	 *  @return a code uniquely identifying the chromatogram in the particular database
	 **/

	public String getAccession () {
    return accession;
  };

  /**
	 *  Return the basecall nucleotide at a specified position in the sequence.
	 *
	 *  @return the basecall nucleotide at a specified position in the sequence
	 **/

	public char getBase (int offset) {
    return base[offset];
  };

  /**
	 *  Return the number of base calls.
	 *
	 *  @return the number of base calls
	 **/

	public abstract int getBaseNumber ();

  /**
	 *  Return the location in the trace to which a base call is mapped.
	 *
	 *  @return the location in the trace to which a base call is mapped.
	 **/

	public int getBasePosition (int offset) {
    return basePosition[offset];
  };

  /**
	 *  Return the trace for cytosine.
	 *
	 *  @return the cytosine trace
	 **/

	public int[] getCTrace () {
    return C;
  };

  /**
	 *  Return the height of the trace for cytosine at a sample point.
	 *
	 *  @param offset an index of the sample point in the trace.
	 *  @return the height of the cytosine channel of the data at that location of the trace.
	 **/

	public int getCTrace (int offset) {
    return C[offset];
  };

  /**
	 *  Returns the annotation comments, if any.
	 *
	 *  @return the annotation comments.
	 **/

	public abstract String getComments ();

  /**
	 *  Return the name of the sequence database that this chromatogram is from.
	 *
	 *  @return the name of the sequence database that this chromatogram is from.
	 **/

	public String getDatabaseName () {
    return databaseName;
  };

  /**
	 *  Return the trace for guanine.
	 *
	 *  @return the guanine trace
	 **/

	public int[] getGTrace () {
    return G;
  };

  /**
	 *  Return the height of the trace for guanine at a sample point.
	 *
	 *  @param offset an index of the sample point in the trace.
	 *  @return the height of the guanine channel of the data at that location of the trace.
	 **/

	public int getGTrace (int offset) {
    return G[offset];
  };

  /**
	 *  Return whether the chromatogram is in its original orientation.
	 *
	 *  @return true if the chromatogram has not been complemented, or complemented an even number of times.
	 **/

	public boolean getOriginalOrientation () {
		return originalOrientation;
	};

	/**
	 *  Return the quality of the readings.
	 *
	 *  @return the quality of the readings.
	 **/

	public byte[] getQuality () {
    return quality;
  };

	/**
	 *  Return the sequence of nucleotides in the chromatogram.
	 *
	 *  @return the sequence of nucleotides in the chromatogram.
	 **/

	public String getSequence () {
    // Builds a new String, so later complement() calls do not change a sequence already returned.
    return new String(base);
  };

  /**
	 *  Return the trace for thymine.
	 *
	 *  @return the thymine trace
	 **/

	public int[] getTTrace () {
    return T;
  };

  /**
	 *  Return the height of the trace for thymine at a sample point.
	 *
	 *  @param offset an index of the sample point in the trace.
	 *  @return the height of the thymine channel of the data at that location of the trace.
	 **/

	public int getTTrace (int offset) {
    return T[offset];
  };

	/**
	 *  Return the number of sample points in each trace.
	 *
	 *  @return the number of sample points in each trace
	 **/

	public abstract int getTraceLength ();

	public abstract void read (InputStream is) throws IOException;

	/**
	 * Reverses in place by swapping ends toward the middle. Empty and one-element arrays are left
	 * unchanged, and an odd middle element stays put.
	 */
	public static final void reverse_byteArray (byte [] b)
	{
		int last=b.length-1;
		int len=b.length/2;
		for(int i=0;i<len;i++) {
			byte t=b[i];
			b[i]=b[last-i];
			b[last-i]=t;
		}
	}

	public static final void reverse_charArray (char [] c)
	{
		int last=c.length-1;
		int len=c.length/2;
		for(int i=0;i<len;i++) {
			char t=c[i];
			c[i]=c[last-i];
			c[last-i]=t;
		}
	}

	public static final void reverse_intArray (int [] c)
	{
		int last=c.length-1;
		int len=c.length/2;
		for(int i=0;i<len;i++) {
			int t=c[i];
			c[i]=c[last-i];
			c[last-i]=t;
		}
	}

	public void setAccession (String accession) {
    this.accession = accession;
  };

	public void setDatabaseName (String databaseName) {
    this.databaseName = databaseName;
  };

	public abstract void write (OutputStream os);
}
