/*
 * Serves trace files over CORBA. _invoke decodes each operation the stub names, calls the matching
 * method, and writes either its result or an InvalidID exception reply. Files are found under
 * dataDirectory through FindEST. getFile gunzips what getGZIPFile reads, and getBases parses that
 * through Chromatogram. serve activates the root POA, makes a reference to a new servant and binds
 * it in the naming service; after that, main's orb.run dispatches requests to it.
 */
package embl.ebi.trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
**
** The server side of a TraceStore: serves the trace files of a data directory, found there by
** FindEST, and answers the operations that StubForTraceStore sends.
**
** see also FindEST.java
**
**/

public class TraceStoreServer extends Servant implements InvokeHandler {

/**
 * Directory handed to FindEST for every lookup; it is set once, by the constructor.
 */
String dataDirectory;

/**
 * Name under which serve binds the store, with kind EST_Traces; description and statusMessage also
 * show it.
 */
String storeName;

/**
 * Counts every _invoke, including unknown operations and the _get_methodCallCount query itself, so
 * a query made as the very first call answers 1.
 */
int methodCallCount = 0;

public TraceStoreServer(String dataDirectory, String storeName) {
	this.dataDirectory = dataDirectory;
	this.storeName = storeName;
}

/**
 * The repository ids come from the stub, so client and servant name the same interface.
 */
public String[] _all_interfaces(POA poa, byte[] objectId) {
	return StubForTraceStore._ob_ids_;
}

/**
 * answer one operation, as the stub names it.
 */
public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {

	methodCallCount++;
	OutputStream out;
	try {
		switch (method) {
		case "_get_description":
			out = handler.createReply();
			out.write_string(description());
			break;
		case "_get_up":
			out = handler.createReply();
			out.write_boolean(true);
			break;
		case "_get_methodCallCount":
			out = handler.createReply();
			out.write_long(methodCallCount);
			break;
		case "_get_statusMessage":
			out = handler.createReply();
			out.write_string(statusMessage());
			break;
		// The argument is read and the method run before createReply. An InvalidID thrown by the
		// method therefore finds no normal reply begun, and the catch below creates the exception
		// reply instead.
		case "exists": {
			boolean found = exists(in.read_string());
			out = handler.createReply();
			out.write_boolean(found);
			break;
		}
		case "getQualities": {
			byte[] qualities = getQualities(in.read_string());
			out = handler.createReply();
			qualitiesHelper.write(out, qualities);
			break;
		}
		case "getBases": {
			String bases = getBases(in.read_string());
			out = handler.createReply();
			out.write_string(bases);
			break;
		}
		case "getGZIPFile": {
			byte[] file = getGZIPFile(in.read_string());
			out = handler.createReply();
			fileFlowHelper.write(out, file);
			break;
		}
		case "getFile": {
			byte[] file = getFile(in.read_string());
			out = handler.createReply();
			fileFlowHelper.write(out, file);
			break;
		}
		// BAD_OPERATION is an unchecked CORBA system exception; it is not caught here and goes
		// back to the ORB.
		default:
			throw new BAD_OPERATION(method);
		}
	} catch (InvalidID id) {
		out = handler.createExceptionReply();
		InvalidIDHelper.write(out, id);
	}
	return out;
}

public String description() {
	return "Trace store " + storeName;
}

public String statusMessage() {
	return storeName + " serving traces from " + dataDirectory;
}

/**
 * whether a readable trace exists for the accession.
 */
public boolean exists(String dbname) {
	// Returns true exactly when FindEST.name2TraceFile resolves the name; its InvalidID becomes
	// false, so a missing trace is not an error here.
	try {
		FindEST.name2TraceFile(dataDirectory, dbname);
		return true;
	} catch (InvalidID id) {
		return false;
	}
}

/**
 * the quality file: a '>' header line, then whitespace-separated numbers, one byte each.
 */
public byte[] getQualities(String accession) throws InvalidID {
	File qualFile = FindEST.name2QualFile(dataDirectory, accession);
	// A missing first line (NoSuchElementException), a token that is not a number, or a read error
	// all end as InvalidID, and the scanner is closed in each case.
	try (Scanner values = new Scanner(qualFile)) {
		if (!values.nextLine().startsWith(">"))
			throw new InvalidID("Not a quality file: " + accession);
		// ByteArrayOutputStream.write keeps the low eight bits of each number, so a quality of 41
		// becomes byte 41.
		ByteArrayOutputStream qualities = new ByteArrayOutputStream();
		while (values.hasNext()) qualities.write(Integer.parseInt(values.next()));
		return qualities.toByteArray();
	} catch (IOException | NoSuchElementException | NumberFormatException e) {
		throw new InvalidID("Unreadable quality file: " + accession);
	}
}

public String getBases(String accession) throws InvalidID {
	try {
		// getFile gunzips the trace, createChromatogramSubType builds it, and getSequence gives
		// the calls; a parse failure becomes InvalidID carrying the reader's message.
		return Chromatogram.createChromatogramSubType(new ByteArrayInputStream(getFile(accession))).getSequence();
	} catch (IOException e) {
		throw new InvalidID("Unreadable trace: " + accession + ": " + e.getMessage());
	}
}

/**
 * the trace file as it is stored, gzip-compressed.
 */
public byte[] getGZIPFile(String accession) throws InvalidID {
	try {
		// The bytes are returned as stored, with no gzip check; a stream that is not gzip fails
		// only in getFile.
		return Files.readAllBytes(FindEST.name2TraceFile(dataDirectory, accession).toPath());
	} catch (IOException e) {
		throw new InvalidID("Unreadable trace: " + accession);
	}
}

public byte[] getFile(String accession) throws InvalidID {
	try {
		// Inflates in memory the bytes getGZIPFile read; an IOException from a bad stream is
		// reported as InvalidID.
		return TraceUtils.gzipStream2bytes(new ByteArrayInputStream(getGZIPFile(accession)));
	} catch (IOException e) {
		throw new InvalidID("Unreadable trace: " + accession);
	}
}

/**
 * activate a store over a data directory and bind it in the naming service, as (store name,
 * "EST_Traces") in the context at TraceServerNaming.NAME_PATH, which is created if need be.
 */
static void serve(ORB orb, NamingContext rootContext, String dataDirectory, String storeName) throws Exception {
	POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
	// The POA dispatches no requests to the servant until its manager is active.
	rootPOA.the_POAManager().activate();
	org.omg.CORBA.Object store = rootPOA.servant_to_reference(new TraceStoreServer(dataDirectory, storeName));

	try {
		// AlreadyBound means the context exists already, so the existing one is resolved and used
		// below.
		rootContext.bind_new_context(TraceServerNaming.NAME_PATH);
	} catch (AlreadyBound ab) {
		// made by an earlier store
	}
	NamingContext traceDirContext = NamingContextHelper.narrow(rootContext.resolve(TraceServerNaming.NAME_PATH));
	NameComponent name[] = { new NameComponent(storeName, "EST_Traces") };
	// rebind replaces any earlier binding of the same name and kind, so a store restarted under
	// one name takes over that entry.
	traceDirContext.rebind(name, store);
}

public static void main(String args[]) {

	if (args.length < 2) {
		System.err.println("Usage: java TraceStoreServer URL(of naming service IOR) data_directory [store_name]");
		System.exit(1);
	}
	// With no third argument, FindEST.THIS_TRACE_SET_NAME names the store.
	String storeName = (args.length > 2) ? args[2] : FindEST.THIS_TRACE_SET_NAME;

	ORB orb = ORB.init(args, null);
	try {
		// args[0] becomes the root naming context through IOR2Object; narrow gives null for a null
		// reference, which is checked next.
		NamingContext rootContext = NamingContextHelper.narrow(CorbaChromatogramApplet.IOR2Object(orb, args[0]));
		if (rootContext == null) {
			UserComms.warn("Error narrowing Naming Service reference");
			System.exit(1);
		}
		serve(orb, rootContext, args[1], storeName);
	} catch (Exception e) {
		UserComms.warn("Could not register the trace store: " + e);
		System.exit(1);
	}
	UserComms.inform("Trace store " + storeName + " serving " + args[1] + " is ready");
	// Blocks here, serving requests until the ORB shuts down.
	orb.run();
}

}
