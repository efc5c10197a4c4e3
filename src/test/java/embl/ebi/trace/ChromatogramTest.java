/*
 * Checks the SCF and ABI readers against fixed values from sample traces, and a write-then-read
 * round trip after complement(). It also checks format detection on an unmarkable stream and on
 * unknown bytes. A further test checks that complement() reverses and complements the sequence,
 * traces, positions and qualities, and that doing it twice restores them. Samples are gzip files
 * located by FindEST and gunzipped whole, as a store's getFile sends them.
 */
package embl.ebi.trace;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

/**
 * The SCF and ABI readers and writers, and complement(), on the sample traces.
 */
public class ChromatogramTest {

	/**
	 * Directory that FindEST.name2TraceFile searches for the sample traces.
	 */
	static final String DATA = "src/test/resources/traces";

	/** A sample trace, read as the viewer reads what a store sends. */
	static Chromatogram read(String accession) throws Exception {
		// The stored file is gzipped; it is gunzipped into a byte array before
		// createChromatogramSubType chooses the subtype.
		byte[] file = TraceUtils.gzipStream2bytes(new FileInputStream(FindEST.name2TraceFile(DATA, accession)));
		return Chromatogram.createChromatogramSubType(new ByteArrayInputStream(file));
	}

	/**
	 * Gathers the base positions through getBasePosition so that whole arrays can be compared.
	 */
	static int[] positions(Chromatogram c) {
		int[] positions = new int[c.getBaseNumber()];
		for (int i = 0; i < positions.length; i++) positions[i] = c.getBasePosition(i);
		return positions;
	}

	@Test
	public void readsSCFVersion3() throws Exception {
		Chromatogram c = read("SCFTEST.01");
		assertTrue(c instanceof SCFChromatogram);
		assertEquals(125, c.getBaseNumber());
		assertEquals(1500, c.getTraceLength());
		assertTrue(c.getSequence().startsWith("AAACCTAGCATGTGCGGTNATC"));
		assertEquals(8, c.getBasePosition(0));
		assertEquals(1487, c.getBasePosition(124));
		// These are the probabilities the SCF reader takes for each called base: 41 for the first,
		// 12 for the second.
		assertEquals(41, c.getQuality()[0]);
		assertEquals(12, c.getQuality()[1]);
		assertEquals(343, c.getCTrace(100));
		assertEquals(2, c.getTTrace(1499));
		assertEquals("NAME=SCFTEST.01\nMACH=synthetic\n", c.getComments());
	}

	/** Version 2 interleaves the samples and keeps 12-byte base records; this file was written by makeSCF -2. */
	@Test
	public void readsSCFVersion2() throws Exception {
		Chromatogram c = read("SCFVTWO.01");
		assertEquals(123, c.getBaseNumber());
		assertEquals(1500, c.getTraceLength());
		assertTrue(c.getSequence().startsWith("TAGAGGGGAAGCACAGTTGG"));
		assertEquals(22, c.getBasePosition(1));
		assertEquals(1488, c.getBasePosition(122));
		assertEquals(28, c.getQuality()[1]);
		assertEquals(364, c.getGTrace(100));
		assertEquals(3, c.getTTrace(1499));
		assertTrue(c.getComments().startsWith("NAME=SCFVTWO.01\nCONV=makeSCF"));
	}

	/** The sample ABI file stores its channels in the order GATC. */
	@Test
	public void readsABIWithChannelsInFWOOrder() throws Exception {
		Chromatogram c = read("ABITEST.01");
		assertTrue(c instanceof ABIChromatogram);
		assertEquals(124, c.getBaseNumber());
		assertEquals(1500, c.getTraceLength());
		assertTrue(c.getSequence().startsWith("TTTCGNAGTAGTTATTTGGC"));
		assertEquals(1486, c.getBasePosition(123));
		assertEquals(58, c.getQuality()[1]);
		assertEquals(3, c.getATrace(101));
		assertEquals(2, c.getCTrace(100));
		assertEquals(459, c.getTTrace(100));
		assertEquals("synthetic ABI trace", c.getComments());
	}

	@Test
	public void writeThenReadKeepsTheChromatogramAsItIsNow() throws Exception {
		for (String accession : new String[] { "SCFTEST.01", "ABITEST.01" }) {
			Chromatogram c = read(accession);
			// Complementing first makes the written data differ from the file read, so the round
			// trip checks the arrays as they are now.
			c.complement();
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			c.write(file);
			Chromatogram back = Chromatogram.createChromatogramSubType(new ByteArrayInputStream(file.toByteArray()));
			// Each subtype writes its own format, so the reread chromatogram must come back as the
			// same class.
			assertEquals(c.getClass(), back.getClass());
			assertArrayEquals(c.getATrace(), back.getATrace());
			assertArrayEquals(c.getCTrace(), back.getCTrace());
			assertArrayEquals(c.getGTrace(), back.getGTrace());
			assertArrayEquals(c.getTTrace(), back.getTTrace());
			assertEquals(c.getSequence(), back.getSequence());
			assertArrayEquals(positions(c), positions(back));
			assertArrayEquals(c.getQuality(), back.getQuality());
			assertEquals(c.getComments(), back.getComments());
		}
	}

	/** A stream that can't be marked, such as a file's, is read as well. */
	@Test
	public void readsFromAStreamThatWasNeverMarked() throws Exception {
		// GZIPInputStream does not support mark, so detection has to work without rewinding.
		Chromatogram c = Chromatogram.createChromatogramSubType(
			new GZIPInputStream(new FileInputStream(FindEST.name2TraceFile(DATA, "ABITEST.01"))));
		assertEquals(124, c.getBaseNumber());
		assertEquals(459, c.getTTrace(100));
	}

	@Test(expected = IOException.class)
	public void unknownMagicNumberIsRefused() throws Exception {
		// These bytes begin with neither the SCF nor the ABIF magic number.
		Chromatogram.createChromatogramSubType(new ByteArrayInputStream("not a trace file".getBytes()));
	}

	@Test
	public void complementReversesAndComplementsAndTwiceRestores() throws Exception {
		Chromatogram c = read("ABITEST.01");
		String sequence = c.getSequence();
		int[] a = c.getATrace().clone(), g = c.getGTrace().clone(), positions = positions(c);
		byte[] quality = c.getQuality().clone();
		int n = c.getBaseNumber(), length = c.getTraceLength();

		c.complement();
		assertFalse(c.getOriginalOrientation());
		StringBuilder expected = new StringBuilder();
		// Reverse order with A and T swapped and C and G swapped, N kept; for example, ACGN
		// becomes NCGT.
		for (int i = n - 1; i >= 0; i--) expected.append("TGCAN".charAt("ACGTN".indexOf(sequence.charAt(i))));
		assertEquals(expected.toString(), c.getSequence());
		for (int i = 0; i < length; i++) {
			// Traces are reversed and swapped: A's sample at length-1-i is T's at i, and G's is
			// C's.
			assertEquals(a[length - 1 - i], c.getTTrace(i));
			assertEquals(g[length - 1 - i], c.getCTrace(i));
		}
		for (int i = 0; i < n; i++) {
			// A position p becomes length-1-p, listed in reverse; with length 1500, a first base
			// at 8 becomes the last, at 1491.
			assertEquals(length - 1 - positions[n - 1 - i], c.getBasePosition(i));
			assertEquals(quality[n - 1 - i], c.getQuality()[i]);
		}

		// A second complement must give back the first orientation and every saved array
		// unchanged.
		c.complement();
		assertTrue(c.getOriginalOrientation());
		assertEquals(sequence, c.getSequence());
		assertArrayEquals(a, c.getATrace());
		assertArrayEquals(positions, positions(c));
		assertArrayEquals(quality, c.getQuality());
	}
}
