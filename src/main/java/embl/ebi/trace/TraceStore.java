package embl.ebi.trace;

/**
 * The remote interface of a store of DNA sequence traces.
 */

public interface TraceStore
	extends embl.ebi.basicServer.SimpleStatus
{
	public String description ();

	public boolean exists (String dbname);

	public byte[] getQualities (String accession) throws embl.ebi.trace.InvalidID;

	public String getBases (String accession) throws embl.ebi.trace.InvalidID;

	/**
	 * TraceStoreServer returns the stored gzip file from getGZIPFile and the same file
	 * uncompressed from getFile.
	 */
	public byte[] getGZIPFile (String accession) throws embl.ebi.trace.InvalidID;

	public byte[] getFile (String accession) throws embl.ebi.trace.InvalidID;
}
