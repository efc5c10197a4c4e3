package embl.ebi.trace;

import java.io.File;

/**
**
** The utility class for finding the path of the data file given an accession number,
** with alevel of indirection introduced by the assumption that the data is stored in the filesystem
** in subdirectories according to the prefix of the accession.
**
** e.g. a north american data set would be split into north_America/AA/AAAG/AAAGAAB/{accession}
**
**
**/


public class FindEST {


/**
 * Public and not final, so other code may change these values at run time.
 */
static public String THIS_TRACE_SET_NAME = "WUGSC";
static public String QUAL_EXTENSION = ".qual";

static public String GZIP_EXTENSION = ".gz";
static public String COMPRESS_EXTENSION = ".Z";


/**
 * return the quality File for an accession if it exists and can be read.
 */
static final File name2QualFile(String dataDirectory, String dbRelativeName) throws InvalidID{
	// get path and check the name format
	File theFile = new File(name2path(dataDirectory, dbRelativeName, QUAL_EXTENSION));
	if ( theFile.exists()  &&  theFile.canRead() ) {
		return theFile;
	} else {
		System.err.println("Unavailable read: " + dbRelativeName);
		throw new InvalidID("Unavailable read: " + dbRelativeName);
	}
}


/**
 *
 * return a trace File by checking if trace files exist in the old (ending in .Z), or the new (ending in .gz) format, or not at all.
 * if the first query fails, then a second query to see if the readout exists in old format will be tried before giving up on the trace.
 *
 * <p>
 * COMPLEXITY: Very quick, as metadata from the tree structure is used instead of an expensive stringSearch
 * <p>
 *
 *
 */
static final File name2TraceFile(String dataDirectory, String dbRelativeName) throws InvalidID{
	// get path and check the name format
	File theFile = new File(name2path(dataDirectory, dbRelativeName, GZIP_EXTENSION));


	if ( theFile.exists() ) {
		
		if (theFile.canRead())
			return theFile;
		else {
			System.out.println("Unavailable read: " + dbRelativeName);
			throw new InvalidID("Unavailable read: " + dbRelativeName);
		}
	} else { 
		// is is the old Z format, or something dumb ? 
		theFile = new File(name2path(dataDirectory, dbRelativeName, COMPRESS_EXTENSION));


		if ( theFile.exists() ) {
			System.err.println("Only unusable old format found: " + dbRelativeName);
			throw new InvalidID("Only unusable old format found: " + dbRelativeName);
		} else {
			// what ARE you after - don't even have the damn thing !
			System.err.println("Unknown read: " + dbRelativeName);
			throw new InvalidID("Unknown read: " + dbRelativeName);
		}

	} 
}


/**
 * build the path of a data file from the prefix directories of the accession.
 */
static String name2path(String dataDirectory, String dbRelativeName, String extension) throws InvalidID {
	// check that the name is likely to be valid
	nameCheck(dbRelativeName);

	// construct the path
	StringBuffer path = new StringBuffer(dataDirectory);
	// Adds a separator only when one is missing, so a trailing separator does not produce a double
	// one.
	if (!dataDirectory.endsWith(File.separator))
		path.append(File.separatorChar);
	// For "ABCDEFG.HI" under "/data" the path is /data/AB/ABCD/ABCDEFG/ABCDEFG.HI plus the
	// extension; nameCheck guarantees the substrings are in range.
	path.append(dbRelativeName.substring(0,2));
	path.append(File.separatorChar);
	path.append(dbRelativeName.substring(0,4));
	path.append(File.separatorChar);
	path.append(dbRelativeName.substring(0,7));
	path.append(File.separatorChar);
	path.append(dbRelativeName);
	path.append(extension);

	// return the path
	return path.toString();
}


/**
 * check that an accession has 10 characters with a '.' as the eighth.
 */
static void nameCheck(String dbRelativeName) throws InvalidID {
	// Requires exactly 10 characters, with the dot at index 7, which is the eighth character.
	if ( dbRelativeName.length() != 10 ) {
		System.err.println("Incorrect number of characters: " + dbRelativeName);
		throw new InvalidID("Incorrect number of characters: " + dbRelativeName);
	}
	if ( dbRelativeName.charAt(7) != '.' ) {
		System.err.println("The eigth character is not a \'.\': " + dbRelativeName);
		throw new InvalidID("The eigth character is not a \'.\': " + dbRelativeName);
	}
}

}
