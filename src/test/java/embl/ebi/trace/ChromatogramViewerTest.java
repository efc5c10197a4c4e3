/*
 * Drives a ChromatogramViewer on the AWT event thread, placed in a frame inside a RequestRecorder
 * that acts as its parent. Before each test it loads SCFTEST.01 named WUGSC. The tests check that
 * the name fields are filled, that Complement flips the shown sequence and orientation label, and
 * that a wide view draws to the trace's end. They also check that the comment view shows the
 * comments, and that Enter with one field empty sends no request. Components are found by class,
 * so indexes such as the first TextField follow the viewer's component order.
 */
package embl.ebi.trace;

import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The viewer's own jobs, on a trace read from a sample file. Needs a display (Xvfb).
 */
public class ChromatogramViewerTest {

	/** Stands where CorbaChromatogramWrapper does, and records the requests it is given. */
	static class RequestRecorder extends Panel implements TraceRequestListener {
		/**
		 * Every TraceRequestEvent passed to traceRequested, in arrival order.
		 */
		List<TraceRequestEvent> requests = new ArrayList<>();

		public void traceRequested(TraceRequestEvent tre) {
			requests.add(tre);
		}
	}

	RequestRecorder parent = new RequestRecorder();
	ChromatogramViewer viewer;
	Chromatogram trace;
	Frame frame = new Frame();

	/**
	 * Depth-first: a component is listed before its children, so indexes follow the order in which
	 * the viewer added components.
	 */
	static <T extends Component> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(find((Container) c, type));
		}
		return found;
	}

	/** Delivers an event as AWT does, on its event thread. */
	static void fire(Component target, AWTEvent event) throws Exception {
		// invokeAndWait returns only after the event is handled, so the assertions that follow see
		// its effect.
		EventQueue.invokeAndWait(() -> target.dispatchEvent(event));
	}

	/** Types into the DB and Acc fields and presses Enter in one of them, with no layout between. */
	static void typeAndPressEnter(ChromatogramViewer viewer, String database, String accession, int enterIn) throws Exception {
		List<TextField> fields = find(viewer, TextField.class);
		// One event-thread task, so nothing runs between setting both texts and dispatching the
		// ActionEvent.
		EventQueue.invokeAndWait(() -> {
			fields.get(0).setText(database);
			fields.get(1).setText(accession);
			TextField field = fields.get(enterIn);
			field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, field.getText()));
		});
	}

	static void chooseView(ChromatogramViewer viewer, String view) throws Exception {
		Choice choice = find(viewer, Choice.class).get(0);
		choice.select(view);
		// Choice.select raises no ItemEvent, so one is fired as a user's choice would raise it.
		fire(choice, new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, view, ItemEvent.SELECTED));
	}

	/** The Sequence view's text as one line. */
	static String shownSequence(ChromatogramViewer viewer) {
		// Line breaks in the text area are removed before comparing with getSequence.
		return find(viewer, TextArea.class).get(0).getText().replace("\n", "");
	}

	@Before
	public void showTrace() throws Exception {
		trace = ChromatogramTest.read("SCFTEST.01");
		// Set before loadTrace, which copies them into the DB and Acc fields.
		trace.setDatabaseName("WUGSC");
		trace.setAccession("SCFTEST.01");
		EventQueue.invokeAndWait(() -> {
			viewer = new ChromatogramViewer();
			parent.setLayout(new BorderLayout());
			parent.add(viewer);
			frame.add(parent);
			frame.setSize(700, 300);
			frame.setVisible(true);
			// Built and loaded on the event thread, inside the frame that has just been shown.
			viewer.loadTrace(trace);
		});
	}

	@After
	public void close() {
		frame.dispose();
	}

	@Test
	public void loadTraceFillsDatabaseAndAccession() {
		List<TextField> fields = find(viewer, TextField.class);
		assertEquals("WUGSC", fields.get(0).getText());
		assertEquals("SCFTEST.01", fields.get(1).getText());
	}

	@Test
	public void complementButtonShowsTheReverseComplementAndTwiceTheOriginal() throws Exception {
		String original = trace.getSequence();
		chooseView(viewer, ChromatogramViewer.SEQUENCE_VIEW);
		assertEquals(original, shownSequence(viewer));

		Button complement = find(viewer, Button.class).get(0);
		// The third label is the orientation label, which reads Original or Complement.
		Label orientation = find(viewer, Label.class).get(2);
		fire(complement, new ActionEvent(complement, ActionEvent.ACTION_PERFORMED, "Complement"));
		assertEquals("Complement", orientation.getText());
		StringBuilder expected = new StringBuilder();
		// Inserting each complemented base at the front builds the reverse complement.
		for (char base : original.toCharArray()) expected.insert(0, Chromatogram.complement(base));
		assertEquals(expected.toString(), shownSequence(viewer));

		fire(complement, new ActionEvent(complement, ActionEvent.ACTION_PERFORMED, "Complement"));
		assertEquals("Original", orientation.getText());
		assertEquals(original, shownSequence(viewer));
	}

	/** A view wider than the trace draws the trace up to its end. */
	@Test
	public void paintsATraceShorterThanTheView() throws Exception {
		ChromatogramCanvas canvas = find(viewer, ChromatogramCanvas.class).get(0);
		EventQueue.invokeAndWait(() -> {
			// 1700 pixels makes the canvas wider than the 1500-sample trace.
			frame.setSize(1700, 300);
			frame.validate();
		});
		assertTrue(canvas.getWidth() > trace.getTraceLength());
		BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		// update paints into the off-screen image, so its pixels can be read back.
		canvas.update(g);
		boolean drawnNearEnd = false;
		// Any pixel other than opaque white in the trace's last 100 columns counts as drawn.
		for (int x = trace.getTraceLength() - 100; x < trace.getTraceLength(); x++)
			for (int y = 30; y < image.getHeight(); y++) drawnNearEnd |= image.getRGB(x, y) != 0xffffffff;
		assertTrue(drawnNearEnd);
	}

	@Test
	public void commentsViewShowsTheComments() throws Exception {
		chooseView(viewer, ChromatogramViewer.COMMENT_VIEW);
		// The second TextArea belongs to the comment view.
		assertEquals(trace.getComments(), find(viewer, TextArea.class).get(1).getText());
	}

	@Test
	public void enterWithTheOtherFieldEmptyRequestsNothing() throws Exception {
		// Enter in DB while Acc is empty, then Enter in Acc while DB is empty.
		typeAndPressEnter(viewer, "WUGSC", "", 0);
		typeAndPressEnter(viewer, "", "SCFTEST.01", 1);
		// Neither press reached the parent as a TraceRequestEvent.
		assertTrue(parent.requests.isEmpty());
		// the trace is still shown, and its names put back in the fields
		List<TextField> fields = find(viewer, TextField.class);
		assertEquals("WUGSC", fields.get(0).getText());
		assertEquals("SCFTEST.01", fields.get(1).getText());
	}
}
