/*
 * Lets a user name a database entry, flip the loaded chromatogram to its complement, and switch
 * between three card views: the trace plot with scrollbars, the wrapped base sequence, and the
 * comments. Loading takes two steps: newTrace clears the current data and asks the parent
 * container for the entry, and the parent later hands the result to loadTrace. updateViews is the
 * shared refresh step, run after every action, view change, resize and load. It rebuilds only the
 * card named by visibleView from chromData, then shows that card.
 */
package embl.ebi.trace;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ChromatogramViewer extends Panel implements ActionListener, AdjustmentListener, ItemListener
{
	// data:
	private ChromatogramCanvas		chromArea;

	private Scrollbar hBar = null;
	private	Scrollbar vBar = null;
	private	Chromatogram chromData = null;

	private Panel cardPanel = new Panel (); // the area where the views are shown
	private Panel chromPanel = new Panel (); // panel holds the trace plot and scrollbars
	private Panel controlPanel = new Panel (); // the control region
	private CardLayout myLayout = new CardLayout();

	private TextArea seqBox = new TextArea();
	private TextArea commentBox = new TextArea();
	private String visibleView;

	private Button revButton;
	private String []orientationIndicatorStrings = {
		"Original", "Complement" };
	private Label	orientationIndicator;

	private TextField database;
	private TextField filename;
	private Choice	viewChoice;

	/**
	 * Vertical bar bounds, read by setAmplitude as magnifier (70 - value) / 10, so the default 60
	 * gives 1.0, the minimum 1 gives 6.9 and the maximum 70 gives 0.
	 */
	final static int V_BAR_MAX = 70;
	final static int V_BAR_MIN = 1;
	final static int V_BAR_BLOCK = 10;
	final static int V_BAR_UNIT = 1;
	final static int V_BAR_DEFAULT = 60;
	final static int V_BAR_VISIBLE = 0;

	final static String CHROMATOGRAM_VIEW = "Trace";
	final static String SEQUENCE_VIEW = "Sequence";
	final static String COMMENT_VIEW = "Comments";

public ChromatogramViewer()
{
	super();
	setLayout(new BorderLayout (0,0));
	add("North",controlPanel);
	add("Center",cardPanel);
	createControls();
	createViews();
}

public void actionPerformed(ActionEvent e) {
	Object target = e.getSource();

	// The wait cursor covers the whole action, including the refresh in updateViews, and is put
	// back only afterwards.
	setCursor (new Cursor (Cursor.WAIT_CURSOR));
	if (target == revButton) {
		if (chromData != null) {
			chromData.complement();
			setOrientationIndicator (chromData.getOriginalOrientation());
		}
	}
	// check entered get chromatogram
	if (target == database) {
		newTrace (database.getText(), filename.getText());
	} else if (target == filename) {
		newTrace (database.getText(), filename.getText());
	}

	// Runs for every action, so a complemented trace is redrawn and the sequence and comment views
	// are rebuilt from the reversed data.
	updateViews();
	setCursor (new Cursor (Cursor.DEFAULT_CURSOR));
}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		if (e.getSource() == hBar) {
			// The horizontal value is the trace sample shown at the canvas's left edge.
			chromArea.setOffset(e.getValue());
		}
		if (e.getSource() == vBar) {
			setAmplitude(e.getValue() + V_BAR_VISIBLE);
		}
		chromArea.repaint();
	}

void createControls() {
	controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	controlPanel.add (new Label ("DB:"));
	database = new TextField (10);
	database.addActionListener (this);
	controlPanel.add (database);
	controlPanel.add (new Label ("Acc:"));
	filename = new TextField (10);
	filename.addActionListener (this);
	controlPanel.add (filename);

	revButton = new Button("Complement");
	revButton.addActionListener (this);
	revButton.setForeground(Color.black);
	revButton.setBackground(Color.lightGray);
	controlPanel.add (revButton);

	orientationIndicator = new Label (orientationIndicatorStrings[0]);
	controlPanel.add (orientationIndicator);

	viewChoice = new Choice ();
	viewChoice.addItemListener(this);
	viewChoice.add(CHROMATOGRAM_VIEW);
	viewChoice.add(SEQUENCE_VIEW);
	viewChoice.add (COMMENT_VIEW);
	controlPanel.add(viewChoice);
}

void createViews() {
	cardPanel.setLayout(myLayout);

	// create the Sequence view
	seqBox.setFont(new Font("Monospaced",Font.PLAIN,12));
	cardPanel.add(SEQUENCE_VIEW, seqBox);

	// create the Comment view
	commentBox.setFont(new Font("Monospaced",Font.PLAIN,12));
	cardPanel.add(COMMENT_VIEW, commentBox);

	// create the Chromatogram view
	chromArea = new ChromatogramCanvas();
	chromArea.emptyTrace();
	
	hBar = new Scrollbar (Scrollbar.HORIZONTAL);
	hBar.addAdjustmentListener (this);
	vBar = new Scrollbar (Scrollbar.VERTICAL);
	vBar.addAdjustmentListener (this);
	vBar.setVisibleAmount(V_BAR_VISIBLE);
	vBar.setValue(V_BAR_DEFAULT); // fix to 6/7 max height
	chromPanel.setLayout(new BorderLayout (0,0));
	chromPanel.add("Center",chromArea);
	chromPanel.add("South",hBar);
	chromPanel.add("East",vBar);
	cardPanel.add(CHROMATOGRAM_VIEW, chromPanel);
	myLayout.show(cardPanel, CHROMATOGRAM_VIEW);
	visibleView = CHROMATOGRAM_VIEW;
}

/**
 * The horizontal range is the trace length with one view width visible, so the furthest reachable
 * offset is length minus width. A page step of width - 1 keeps one column of overlap, and a width
 * of 500 gives a unit step of 11 samples.
 */
public synchronized void fitScrollBars (int viewWidth) {
	if (chromData!=null) {
		hBar.setMaximum(chromData.getTraceLength());
		hBar.setMinimum(0);
		hBar.setVisibleAmount(viewWidth);
		hBar.setBlockIncrement(viewWidth-1);
		hBar.setUnitIncrement((viewWidth / 50)+1);
		vBar.setMaximum(V_BAR_MAX);
		vBar.setMinimum(V_BAR_MIN);
		// Re-applies the current vertical value, because the new bounds may not match the
		// magnifier the canvas holds.
		setAmplitude(vBar.getValue());

		vBar.setBlockIncrement(V_BAR_BLOCK);
		vBar.setUnitIncrement(V_BAR_UNIT);
	}
}

public Dimension getMinimumSize()	{return new Dimension(100,100);}

public void itemStateChanged(ItemEvent e) {
	visibleView = (String) e.getItem();
	updateViews();
}

/**
 * Called by the parent to deliver the data that newTrace requested; it also resets the
 * magnification to its default.
 */
public void loadTrace (Chromatogram chromData) {
	this.chromData = chromData;
	chromArea.loadTrace(chromData);
	updateViews();
	// V_BAR_DEFAULT resets the magnifier to 1.0.
	vBar.setValue(V_BAR_DEFAULT);
	setAmplitude(V_BAR_DEFAULT);
}

/**
 * Returns without doing anything if either field is empty. The old data is dropped first, so views
 * show the not-loaded text until loadTrace runs. The parent must implement TraceRequestListener
 * for the cast below.
 */
public void newTrace(String dbName, String accession) {
	if ((dbName.equals("")) || (accession.equals(""))) return;
	chromArea.emptyTrace();
	chromData = null;
	chromArea.setOffset(0);
	hBar.setValue(0);

	// request the trace data for this database entry
	TraceRequestEvent traceRequestEvent = new TraceRequestEvent (this,
		dbName, accession);
	// now get the parent of this ChromatogramViewer to ask for it
	((TraceRequestListener) this.getParent()).traceRequested(traceRequestEvent);
}

public void setAmplitude(int value) {chromArea.setMagnifier((V_BAR_MAX-value)/10.0f);}

// redefined methods
public synchronized void setBounds(int x,int y,int width,int height) {
	super.setBounds(x,y,width,height);
	updateViews();
	controlPanel.repaint();
}

public void setOrientationIndicator (boolean orientation)
{
	orientationIndicator.setText (orientation ? orientationIndicatorStrings[0] : orientationIndicatorStrings[1]);
	this.repaint ();
}

void updateViews() {
	Dimension d = getSize();
	
	// Widths below the 100-pixel minimum are raised to it, which keeps the sequence wrap width
	// positive.
	d.width = (d.width <= getMinimumSize().width) ?
		getMinimumSize().width : d.width; 
	//sensible minimal allowed view area width
	if (chromData == null) {
		seqBox.setText("Not loaded a chromatogram yet\n");
	} else {
		database.setText (chromData.getDatabaseName());
		filename.setText (chromData.getAccession());
		if (visibleView.equals(CHROMATOGRAM_VIEW)) {
			// Reloading makes the canvas pick up the current arrays and recompute its peak height,
			// which matters after a complement has swapped the traces.
			chromArea.emptyTrace();
			chromArea.loadTrace(chromData);
			// fix up scrollbars
			fitScrollBars(d.width);
			// reposition the chromatogram accordingly
			int maxOffset = hBar.getMaximum()-hBar.getVisibleAmount();
			if (chromArea.getOffset()>maxOffset)
				chromArea.setOffset(maxOffset);
			chromArea.repaint(); // redraw plot
		} else if (visibleView.equals(SEQUENCE_VIEW)) {
			FontMetrics fm = seqBox.getFontMetrics(seqBox.getFont());
			int stringWidth = fm.stringWidth("A");
			// create a String with wrap:
			int residuesPerLine = (d.width - 40) / stringWidth;
			StringBuffer seqStr = new StringBuffer (chromData.getSequence());
			int lineEnd = residuesPerLine-1;
			try	{
				while (lineEnd<seqStr.length()) {
					seqStr.insert (lineEnd , "\n");
					lineEnd += residuesPerLine;
				}
			} catch (StringIndexOutOfBoundsException e) {
				System.err.println("Sequence string out of bounds!");
			}
			seqBox.setText(seqStr.toString());
		} else if (visibleView.equals(COMMENT_VIEW)) {
			commentBox.setText(chromData.getComments());
		}
	}
	// The chosen card is shown even when no chromatogram is loaded.
	myLayout.show(cardPanel, visibleView);
}
}
