/*
 * Builds a palette of ten SWT colors running from blue through white to yellow, plus black, and
 * hands them out by slot index or by a score between 0.0 and 1.0. The color fields are static, so
 * each construction replaces the colors every instance returns, and a constructor must run before
 * any getter is used.
 */
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class OurColormap {
	
	private static Color colors[];

	private static Color black;
	
	public OurColormap(Display mDisplay) {
		
		// Black
		black = new Color(mDisplay, 0, 0, 0);
		
		// R,G,B

		// Blue (0,0,255)
		colors = new Color[10];
		colors[0] = new Color(mDisplay, 0, 0, 255);
		// (106,106,255)
		colors[1] = new Color(mDisplay, 106, 106, 255);
		// (142,142,255)
		colors[2] = new Color(mDisplay, 142, 142, 255);
		// (177,177,255)
		colors[3] = new Color(mDisplay, 177, 177, 255);
		// (209,209,255)
		colors[4] = new Color(mDisplay, 209, 209, 255);
		// (236,236,255)
		colors[5] = new Color(mDisplay, 236, 236, 255);
		// (255,255,255) - White
		colors[6] = new Color(mDisplay,  255, 255, 255);
		// (255,255,209)
		colors[7] = new Color(mDisplay, 255, 255, 209);
		// (255,255,142)
		colors[8] = new Color(mDisplay, 255, 255, 142);
		// (255,255,0) - Yellow
		colors[9] = new Color(mDisplay, 255, 255, 0);	
		
	}
	
	public Color getWhite() {
		// Slot 6 is the (255,255,255) entry of the palette.
		return colors[6];
	}
	
	public Color getBlack() {		
		return black;
	}
	
	
	/**
	 * Each branch tests a half-open range (a, b], so 0.85 falls in (0.79, 0.89] and gives
	 * colors[1]; a score of exactly 0.0, or above 1.0, matches no range and takes the last branch,
	 * colors[0].
	 */
	public Color getColor(double score) {
		
		// 0.0 - 1.0
		if(checkRange(0.89, 1.00, score))
			return colors[0];
		else if(checkRange(0.79, 0.89, score))
			return colors[1];
		else if(checkRange(0.69, 0.79, score))
			return colors[2];
		else if(checkRange(0.59, 0.69, score))
			return colors[3];
		else if(checkRange(0.49, 0.59, score))
			return colors[4];
		else if(checkRange(0.39, 0.49, score))
			return colors[5];
		else if(checkRange(0.29, 0.39, score))
			return colors[6];
		else if(checkRange(0.19, 0.29, score))
			return colors[7];
		else if(checkRange(0.09, 0.19, score))
			return colors[8];
		else if(checkRange(0.0, 0.09, score))
			return colors[9];
		else
			return colors[0];
		
	}

	public static boolean checkRange(double a, double b, double score) {
		if(a<score&&score<=b)
			return true;
		return false;
	}

	/**
	 * Negative indices fall back to colors[0]; 0 to 9 pick that slot directly, and 10 or more lies
	 * past the array.
	 */
	public Color getColorbyIndex(int j) {
		if(j<0)
			return colors[0];
		return colors[j];
	}		
	
}
