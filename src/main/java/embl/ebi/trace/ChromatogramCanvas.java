package embl.ebi.trace;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

/** 
 *  <B>ChromatogramCanvas.java</B>
 * 
 *  <P><B>Description:</B> 
 *  Draws the four traces of a chromatogram together with the base calls.
 *
 *  @see Chromatogram 
 *  @see ChromatogramViewer
 **/

public class ChromatogramCanvas extends Canvas
{
	private Chromatogram			chromData;
	private int[]					A,C,G,T;
	private int						maxValue;
	private int						offset = 0;

	private Image offScreenImage;
	private Graphics offScreenGC;

	private Color colorA = Color.green;
	private Color colorC = Color.blue;
	private Color colorG = Color.black;
	private Color colorT = Color.red;
	private Color colorU = Color.red;
	private Color colorUnknown = Color.gray;
	
	private int canvasHeight = 100;
	private int canvasWidth = 100;
	private float scale = 100; //scaled relative to maxValue not max. canvas
	private float externalScale = 1;
	
	
	public ChromatogramCanvas() {
		super();
		setBackground(Color.white);
		emptyTrace(); //reset and adjust
	}
	
	public void emptyTrace() {
		chromData = null;
		T = G = C = A = null;
		repaint();
	}

	void fillYPoints(int[] points, int[]trace, int start) {
		// assume canvasHeight and scale are valid
		int l = points.length;
		for (int i = 0; i < l; i++) {
			// y = canvasHeight - height*externalScale/scale, so larger values are drawn higher.
			// Example: height 120, font 20, maxValue 1000 gives scale 10. A value of 500 at
			// magnifier 1 then lands at y = 70. Reads trace[start .. start+points.length-1], so
			// offset plus width must not pass the trace end.
			points[i] = canvasHeight - (int) (trace[i + start] * externalScale/scale);
		}
	}
	
	public float getMagnifier() {return externalScale;}

	public int getOffset() {return offset;}
	
	public void loadTrace(Chromatogram trace) {
		chromData = trace;
		A = chromData.getATrace();
		C = chromData.getCTrace();
		G = chromData.getGTrace();
		T = chromData.getTTrace();
		maxValue = 0;
		// Assumes all four traces are at least getTraceLength() long. maxValue starts at 0, so the
		// tallest peak across all channels sets the scale.
		for (int i=0; i< chromData.getTraceLength(); i++) {
			if (A[i] > maxValue) maxValue = A[i];
			if (C[i] > maxValue) maxValue = C[i];
			if (G[i] > maxValue) maxValue = G[i];
			if (T[i] > maxValue) maxValue = T[i];
		}
		repaint(); //redraw plot
	}

	public void paint(Graphics g) {	
		FontMetrics fm;
		int i, baseWidth;
		int fontHeight;
		
		if (chromData == null) return; //no chromatogram so nothing to plot

		//test font dimension and repaint
		fm = getFontMetrics(g.getFont());
		fontHeight = fm.getMaxDescent() + fm.getMaxAscent();

		// assume size may have changed
		canvasHeight = getSize().height;
		canvasWidth = getSize().width;
		// recalc view scale (allow a little space at top)
		scale = (float) maxValue / (canvasHeight - fontHeight);

		// scan over true bases and print letters at top of canvas
		i = 0;
		// Skips base calls left of the visible window. Base positions must ascend for this scan to
		// work.
		while ((i<chromData.getBaseNumber()) &&
			(chromData.getBasePosition(i)<offset)) i++;
		int limit = offset + canvasWidth;
		while ((i<chromData.getBaseNumber()) &&
			(chromData.getBasePosition(i)<limit)) {
			switch (chromData.getBase(i)) {
			case 'A' : g.setColor(colorA); break;
			case 'C' : g.setColor(colorC); break;
			case 'G' : g.setColor(colorG); break;
			case 'T' :	g.setColor(colorT); break;
			case 'U' :	g.setColor(colorU); break;
			default : g.setColor(colorUnknown);
			}
			// Half the glyph width, so the letter is centred on its trace position.
			baseWidth = fm.charWidth(chromData.getBase(i))/2;
			g.drawString(
				String.valueOf(chromData.getBase(i)),
				chromData.getBasePosition(i)-offset-baseWidth, 15);
			// Every tenth base gets its 1-based count drawn on a second row at y = 25.
			if (((i+1) % 10) == 0) {
				g.setColor(Color.black);
				baseWidth = fm.stringWidth(String.valueOf(i+1))/2;
				g.drawString(
					String.valueOf(i+1),
					chromData.getBasePosition(i)-offset-baseWidth, 25);
			}
			++i;
		}
		
		//fill sample values for the view
		//increment x axis by 1: create table in advance
		int[] points = new int[Math.min(canvasWidth, chromData.getTraceLength() - offset)];
		int[] vPoints = new int[points.length];
		// One x per pixel column, so each column shows one sample starting at offset, up to the
		// trace end.
		for (i=0; i<points.length; i++) points[i] = i;
		//view trace A
		fillYPoints(vPoints, A, offset);
		g.setColor(colorA);
		g.drawPolyline(points, vPoints, points.length);
		//view trace C
		fillYPoints(vPoints, C, offset);
		g.setColor(colorC);
		g.drawPolyline(points, vPoints, points.length);
		//view trace G
		fillYPoints(vPoints, G, offset);
		g.setColor(colorG);
		g.drawPolyline(points, vPoints, points.length);
		//view trace T
		fillYPoints(vPoints, T, offset);
		g.setColor(colorT);
		g.drawPolyline(points, vPoints, points.length);
	}
	
	public void setMagnifier(float magnifier) {externalScale = magnifier;}
	
	public void setOffset(int sampPoint) {offset = sampPoint;}

	/**
	 * Drawn off screen and then copied, so the canvas is not cleared on screen first. The buffer
	 * is recreated whenever the size changes.
	 */
	public void update(Graphics g) {
	  if ((offScreenImage==null) || // no image created yet
		    ((offScreenImage.getWidth(this)!=getSize().width) || // or changed
		     (offScreenImage.getHeight(this)!=getSize().height))) {
		  offScreenImage = createImage(getSize().width, getSize().height);
		  offScreenGC = offScreenImage.getGraphics();
	  } 
	  offScreenGC.setColor(getBackground());
	  offScreenGC.fillRect(0, 0, getSize().width, getSize().height);
	  paint(offScreenGC);
	  g.drawImage(offScreenImage, 0, 0, this);
  }
}
