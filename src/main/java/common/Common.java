/*
 * Supplies screen-size defaults, key codes and static helpers inside an otherwise empty MIDlet.
 * generateRandom feeds two probability tests, Resizer scales an image by bilinear sampling of its
 * ARGB pixels, and Text_Row_Conversion splits text into rows that fit a pixel width. The only
 * shared state is the two mutable screen dimensions.
 */
package common;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Common extends MIDlet{
	/**
	 * Not final. EnemyMover and Keypad copy these into fields when they are built, so a new size
	 * must be set before those objects exist.
	 */
	public static int SCREEN_WIDTH = 240;
	public static int SCREEN_HEIGHT = 320;
	public static final int UP_KEY=-1; 
	public static final int DOWN_KEY=-2;
	public static final int RIGHT_KEY=-4;
	public static final int LEFT_KEY =-3;
	public static final int OK_KEY =-5;
	public static final int RIGHT_SOFT_KEY =-7;
	public static final int LEFT_SOFT_KEY =-6;
	public static final int ZERO_KEY =48;
	public static final int ONE_KEY =49;
	public static final int TWO_KEY =50;
	public static final int THREE_KEY =51;
	public static final int FOUR_KEY =52;
	public static final int FIVE_KEY =53;
	public static final int SIX_KEY =54;
	public static final int SEVEN_KEY =55;
	public static final int EIGHT_KEY =56;
	public static final int NINE_KEY =57;
	public static final int ASTERIC_KEY =42;
	public static final int HASH_KEY =35;
	//QWERTY keys
	public static final int Q_ZERO_KEY =109;
	public static final int Q_ONE_KEY =114;
	public static final int Q_TWO_KEY =116;
	public static final int Q_THREE_KEY =121;
	public static final int Q_FOUR_KEY =102;
	public static final int Q_FIVE_KEY =103;
	public static final int Q_SIX_KEY =104;
	public static final int Q_SEVEN_KEY =118;
	public static final int Q_EIGHT_KEY =98;
	public static final int Q_NINE_KEY =110;
	public static final int CLEAR_KEY =-8;
	public static final String OUR_LINK = "www.games.example";
	
	public void startApp() {
		
	}

	public void pauseApp() {
		
	}

	public void destroyApp(boolean unconditional) {
		
	}
	
	/**
	 * Returns 1 to 99: abs(nextInt()) % 99 lies in 0..98, then 1 is added. A new Random is made on
	 * each call.
	 */
	public static int generateRandom()
	{
		Random generator = new Random();		
		return 1+Math.abs(generator.nextInt())%99;
	}

	/**
	 * True for draws 21 through 59, which is 39 of 99 values; each draw is printed to standard
	 * output.
	 */
	public static boolean toDo_others()
	{
		boolean presentResult =false;
		
		int presentNumber= generateRandom();
		System.out.println("to DO :"+presentNumber);
		
		if( (presentNumber>20) && (presentNumber<60) )
		{
			presentResult=true;
		}
		
		return presentResult;
	}
	
	/**
	 * A narrower window: true for draws 21 through 49, which is 29 of 99 values.
	 */
	public static boolean toDo_OVI()
	{
		boolean presentResult =false;
		
		int presentNumber= generateRandom();
		System.out.println("to DO :"+presentNumber);
		
		if( (presentNumber>20) && (presentNumber<50) )
		{
			presentResult=true;
		}
		
		return presentResult;
	}
	/**
	 *	Function Resizer takes the Image to be resized, int width to resize the Image to,int height to resize the Image to when called
	 *	It resizes the image with bilinear interpolation 
	 */
	
	public static Image Resizer(Image src_i,int size_w,int size_h)
	{
		/* Holding informations about the original image  */
		int w = src_i.getWidth();
		int h = src_i.getHeight();
		int[] rgb = new int[w*h];
		src_i.getRGB(rgb, 0, w, 0, 0, w, h);
		
		/* creates a new array to store the rgb value of the resized image */
		int[] rgb_n = new int[size_w*size_h];
		
		/* Source sample positions in 1/16 pixel steps */
		int src_w = src_i.getWidth();
		int[] xrIntArray = new int[size_w];
		int src_w1 = src_w - 1;
		int a_w = src_w1 << 4;
		
		for (int i = 0; i < size_w; i++) {
			// Maps each target column's centre to a source position in sixteenths of a pixel,
			// clamped to 0..16*(src_w-1). For src_w=10 and size_w=20, i=0 gives 80/20-8 = -4,
			// clamped to 0, and i=1 gives 240/20-8 = 4, which is pixel 0 with a quarter weight
			// toward pixel 1.
			xrIntArray[i] = (((((i << 1) + 1) * src_w) << 3) / size_w)	- 8;
			if (xrIntArray[i] < 0) {
				xrIntArray[i] = 0;
			} else if (xrIntArray[i] > a_w) 
			{
				xrIntArray[i] = a_w;
			}
		}

		int src_h = src_i.getHeight();
		int []yr_pos  = new int[size_h];
		int src_h1 = src_h - 1;
		int a_h = src_h1 << 4;
		for (int j = 0; j < size_h; j++) {
			yr_pos[j] = (((((j << 1) + 1) * src_h) << 3) / size_h)	- 8;
			if (yr_pos[j] < 0) {
				yr_pos[j] = 0;
			} else if (yr_pos[j] > a_h) {
				yr_pos[j] = a_h;
			}
		}
		
		final int []c_pos = new int[2];			/* Pixel position of the original image */
		final int []r_pos = new int[2];			/* Pixel position of the original image */
		final int []c_wgt = new int[2];			/* Pixel weight of the original image*/
		final int []r_wgt = new int[2];			/* Pixel weight of the original image*/
		
		for (int i = 0; i < size_h; i += 1) {
			// The high bits pick the row and the low four bits give the fraction, and the two
			// weights sum to 16. With no fraction, both rows are the same one and the second gets
			// weight 0, so the clamped edge never reads past the image.
			r_pos[0] = yr_pos[i] >>> 4;
			r_wgt[1] = yr_pos[i] & 0xF;
			r_wgt[0] = 16 - r_wgt[1];
			r_pos[1] = (r_wgt[1] == 0) ? r_pos[0] : r_pos[0] + 1;
			for (int j = 0; j < size_w; j += 1) {
				c_pos[0] = xrIntArray[j] >>> 4;
				c_wgt[1] = xrIntArray[j] & 0xF;
				c_wgt[0] = 16 - c_wgt[1];
				c_pos[1] = (c_wgt[1] == 0) ? c_pos[0] : c_pos[0] + 1;

				int r = 0, g = 0, b = 0;
				int a = 0, sa = 0, basc = 0;
				for (int p = 0; p < 2; p++) {
					for (int o = 0; o < 2; o++) {
						if (r_wgt[p] == 0 || c_wgt[o] == 0) {
							continue;
						}
						// basc always ends at 256, because the products expand to (16)*(16).
						// Transparent samples still count here, which lowers the output alpha.
						final int wgt = c_wgt[o] * r_wgt[p];
						basc += wgt;

						final int argb = rgb[c_pos[o] + r_pos[p]*src_i.getWidth()];
						a = (argb >>> 24);
						if (a == 0) {
							continue;
						}
						// Colour is weighted by alpha times position weight and later divided by
						// sa, so opaque neighbours dominate. The largest sum, 255*256*255, fits in
						// an int.
						a *= wgt;
						sa += a;
						r += a * ((argb >>> 16) & 0xFF);
						g += a * ((argb >>> 8) & 0xFF);
						b += a * (argb & 0xFF);
					}
				}
				// If every sample is transparent, sa is 0 and a, r, g and b stay 0, which gives a
				// transparent black pixel.
				if (sa > 0) {
					a = sa / basc;
					r /= sa;
					g /= sa;
					b /= sa;
				}

				rgb_n[j + i * size_w] = (a << 24) | (r << 16) | (g << 8) | b;
			}
		}

		return Image.createRGBImage(rgb_n, size_w, size_h, true);
	}
	
	
	/**
	 * Greedily fills rows word by word using font widths. A word wider than rowWidth gets a row of
	 * its own. A "!" right after a word's trailing space ends the row after that word and is left
	 * out of the output.
	 */
	public static String [] Text_Row_Conversion(String txtString, Font f, int rowWidth)
	{
	  	String popped="";
	  	String next_symbol="";
	  	Vector result = new Vector();
	  	StringBuffer row = new StringBuffer();
	  	int row_width = 0;
	  	int start = 0;
	  	
	  	// An empty string becomes one empty word that is never added, so the result is an empty
	  	// array.
	  	int end = txtString.indexOf(' ');
  		if (end == -1) {
  			end = txtString.length();
  		}
	  	int word_width = 0;
	  	int space_width = f.stringWidth(" ");

	  	while (end != -1) {
	  		popped = txtString.substring(start, end);
	  		// The lookahead runs only when more than three characters follow end. For "ab !",
	  		// end=2 is not below 1, so that "!" stays an ordinary word.
	  		if(end < (txtString.length()-3))
	  		{
	  			next_symbol=txtString.substring(end+1, end+2);
	  		}
	  		else
	  		{
	  			next_symbol="";
	  		}
	  		next_symbol.trim();
	  	  	
    		word_width = f.stringWidth(popped);
	  		row_width += word_width;

	  		if (row.length() > 0) {
	  			row_width += space_width;
	  		}
	  		
	  		// a "!" right after a space forces a line break
	  		if (
	  				(row.length() > 0 && row_width > rowWidth)||
				    next_symbol.equalsIgnoreCase("!") 							
				) 
	  		{
	  			
	  			// On a forced break the word joins the row before the row is emitted. On an
	  			// overflow the row is emitted first and the word starts the next row with its own
	  			// width.
	  			if (next_symbol.equalsIgnoreCase("!")) {		
	  				if (row.length() > 0) {
	  					row.append(' ');
	  				}
	  				row.append(popped);
			     }
	  			
	  			result.addElement(row.toString());
		  		row.setLength(0);
		  		
		  		if (!next_symbol.equalsIgnoreCase("!")) {		
		  			row.append(popped);
		  		}
		  		// after a forced break the next row starts empty
		  		row_width = next_symbol.equalsIgnoreCase("!") ? 0 : word_width;
	  		} 
	  		else {
	  			if (row.length() > 0) {
	  				row.append(' ');
	  			}
	  			row.append(popped);
	  		}
	  		
	  		if (end == txtString.length()) {
	  			break;
	  		}
	  		
	  		if (next_symbol.equalsIgnoreCase("!")) {
		  		start = end + 2;
	  		}
	  		else
	  		{
	  			start = end + 1;
	  		}
	  		end = txtString.indexOf(' ', start);
	  		if (end == -1) {
	  			end = txtString.length();
	  		}
	  	}

	  	if (row.length() > 0) {
	  		result.addElement(row.toString());
	  	}

	  	String arrout[] = new String[result.size()];

	  	result.copyInto(arrout);

	  	return arrout;
	}

}
