package embl.ebi.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
**
** Utilities for handling trace data.
**
**/

public class TraceUtils {

	/**
	 * Return the uncompressed bytes of a gzip-compressed stream.
	 */
	public static byte[] gzipStream2bytes(InputStream is) throws IOException {
		// Throws an IOException if the stream has no gzip header. Closing gz also closes is.
		GZIPInputStream gz = new GZIPInputStream(is);
		byte[] unzipped = gz.readAllBytes();
		gz.close();
		return unzipped;
	}
}
