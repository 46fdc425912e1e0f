/*
 * Renders page content onto an AWT canvas through two Graphics contexts. Paths are flattened to
 * integer device polygons for stroking, filling and rectangular clipping; glyphs are drawn as
 * characters of a device-sized AWT font; images and masks are decoded into ARGB pixels, optionally
 * flipped or transposed, then scaled and drawn. preparePage has to run first on each page, since
 * it creates both contexts, clears the page and resets the font and the stack that saveState and
 * restoreState push and pop. Glyphs appear only after updateFont produces a font. Image drawing
 * can block the calling thread until the AWT image pipeline reports completion through
 * imageUpdate.
 */
package jpdf.viewer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

//---------------------------------------------------------------------------
// Render target drawing onto an AWT page canvas.
//---------------------------------------------------------------------------
 
class ViewTransform extends PdfRenderTarget implements ImageObserver {

    /**
     * Stroke-side context: stroked paths, link borders and glyphs in odd render modes draw here,
     * and setStrokeColor sets its color.
     */
    private Graphics graphics;
    /**
     * Fill-side context, created as a copy of graphics in preparePage and copied again by
     * saveState; fills, images, masks and glyphs in even render modes draw here, with the color
     * from setFillColor.
     */
    private Graphics shadowGraphics;
    private PdfFont2 font;
    private PageCanvas canvas;
    /**
     * Top of a linked stack of pushed contexts; null when nothing is pushed.
     */
    private SavedState savedState;

    /**
     * Cleared before each image is drawn and set by imageUpdate; read and set under this object's
     * monitor in imageUpdate and waitForImage.
     */
    private boolean imageReady;

    private static final int MAX_DEPTH = 6;

    ViewTransform (PageCanvas canvas) {
	this.canvas = canvas;
    }

    //-------------------------------------------------------------------
    // High-level methods.
    //-------------------------------------------------------------------
 
    void showText (GraphicsState state, String text) {}

    /**
     * Applies the page's current path as a clip, so a rectangular page box limits all later
     * drawing on both contexts.
     */
    void beginPage (GraphicsState state) {
	clip (state);
    }

    //-------------------------------------------------------------------
    // Internal methods for building subpaths.
    //-------------------------------------------------------------------
 
    private PathBuilder[] buildSubpaths (GraphicsState state, boolean fill) {
	// Returns one device-space polygon per subpath; with fill set, each polygon is closed and
	// subpaths whose bounding boxes overlap are merged, leaving null in the merged-away slots, so
	// callers must skip nulls.
	int i, j;
	boolean face_changed;

	// Flatten all the subpaths and compute bounding boxes
	// for each.
	jpdf.viewer.PathBuilder path = state.getPath ();
	int nsubpaths = path.subpathCount ();
	PathBuilder[] builders = new PathBuilder[nsubpaths];
	Rectangle[] rects;
	if (fill)
	    rects = new Rectangle[nsubpaths];
	else
	    rects = null;
	for (i = 0; i < nsubpaths; i += 1) {
	    builders[i] = flattenSubpath (state, path.subpath (i), fill);
	    if (fill) {
		// Grows the box from a zero-size box at the first point. For points (10,5), (4,8), (12,2):
		// x becomes 4 with width 6 and height 3, then width 8, then y becomes 2 with height 6,
		// giving (4,2,8,6).
		rects[i] = new Rectangle (builders[i].xs[0],
					  builders[i].ys[0], 0, 0);
		for (j = 1; j < builders[i].count; j += 1) {
		    if (builders[i].xs[j] < rects[i].x) {
			rects[i].width += rects[i].x - builders[i].xs[j];
			rects[i].x = builders[i].xs[j];
		    } else if (builders[i].xs[j] - rects[i].x > rects[i].width)
			rects[i].width = builders[i].xs[j] - rects[i].x;
		    if (builders[i].ys[j] < rects[i].y) {
			rects[i].height += rects[i].y - builders[i].ys[j];
			rects[i].y = builders[i].ys[j];
		    } else if (builders[i].ys[j] - rects[i].y > rects[i].height)
			rects[i].height = builders[i].ys[j] - rects[i].y;
		}
	    }

	    // Close polygon for fill.
	    if (fill &&
		(builders[i].xs[builders[i].count - 1] != builders[i].xs[0] ||
		 builders[i].ys[builders[i].count - 1] != builders[i].ys[0]))
		builders[i].addPoint (builders[i].xs[0], builders[i].ys[0]);
	}

	// Merge subpaths whose bounding boxes intersect.
	if (fill && nsubpaths > 1)
	    for (i = 0; i < nsubpaths; i += 1) {
		// The scan restarts after each merge, because the grown box may now reach a subpath it
		// missed before. After each appended contour a point back at the first vertex is added, so
		// the connecting edges are traversed twice and cancel under the even-odd rule of
		// fillPolygon, while a contour nested inside another cuts a hole. Rectangle.intersects
		// treats touching edges and zero-size boxes as not intersecting.
		do {
		    face_changed = false;
		    for (j = i + 1; j < nsubpaths; j += 1)
			if (builders[j] != null && rects[j].intersects (rects[i])) {
			    builders[i].append (builders[j]);
			    builders[i].addPoint (builders[i].xs[0],
						  builders[i].ys[0]);
			    builders[j] = null;
			    rects[i] = rects[i].union (rects[j]);
			    face_changed = true;
			    break;
			}
		} while (face_changed);
	    }

	return builders;
    }

    //-------------------------------------------------------------------
    // Convert a subpath from user space to device space, converting each
    // curve with variable brackets.
    //-------------------------------------------------------------------
 
    private PathBuilder flattenSubpath (GraphicsState state, Path path,
					boolean pad) {
	PathBuilder builder = new PathBuilder ();
	int i;
	int count = path.pointCount ();
	// Index 0 and every non-control point are added as rounded device pixels. A control point at i
	// starts a curve whose start is point i-1 (already added), with control i+1 and end i+2, and
	// the flattened curve replaces all three. Rounding adds 0.5 and truncates, so 3.5 becomes 4
	// but -1.7 becomes -1.
	for (i = 0; i < count; ) {
	    if (i < 1 || !path.isControlPoint (i)) {
		Point2D pt = state.userToDevicePoint (path.pointAt (i));
		builder.addPoint ((int)(pt.x + 0.5), (int)(pt.y + 0.5));
		i += 1;
	    } else {
		Point2D p0 = state.userToDevicePoint (path.pointAt (i - 1));
		Point2D p1 = state.userToDevicePoint (path.pointAt (i));
		Point2D p2 = state.userToDevicePoint (path.pointAt (i + 1));
		Point2D p3 = state.userToDevicePoint (path.pointAt (i + 2));
		// subdivideCurve appends only points after p0, ending at p3, so the next point of the
		// subpath follows the curve end.
		subdivideCurve (builder, state.getFlatness (),
				p0.x, p0.y, p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
		i += 3;
	    }
	}
	return builder;
    }

    //-------------------------------------------------------------------
    // Internal method to subdivide a curve into bracketed pieces, for
    // better curve rendering.
    //-------------------------------------------------------------------

    private void subdivideCurve (PathBuilder builder, int flat,
				 double x0, double y0, double x1, double y1,
				 double x2, double y2,
				 double x3, double y3) {
	double tmpx1, tmpy1, tmpx2, tmpy2, midx, midy;
	double dx1, dy1, dx2, dy2;
	double c1, c2, fx, fy, flat_sq;
	int start, end, mid;

	// Subdivide the curve until each piece can be approximated by
	// a straight line.  Each slot holds the start point and control
	// points of a piece; next[] links a piece to the slot of its
	// end point.
	start = 0;
	// Slots 0 to 64 form a fixed grid: a piece spanning slots s to e splits at (s+e)/2, so a piece
	// can be halved at most six times (64 = 2^6) and at most 64 segments result. Slot 64 only ever
	// holds an end point, which is why the stacks have 65 rows but next has 64.
	end = 64;
	double[][] xstack = new double[65][3];
	double[][] ystack = new double[65][3];
	int[] next = new int[64];
	// flat is an int, so the square is computed in int and then widened; a flatness of 0 forces
	// splitting down to single-slot pieces.
	flat_sq = flat * flat;
	xstack[start][0] = x0;
	ystack[start][0] = y0;
	xstack[start][1] = x1;
	ystack[start][1] = y1;
	xstack[start][2] = x2;
	ystack[start][2] = y2;
	xstack[end][0] = x3;
	ystack[end][0] = y3;
	next[start] = end;
	// Pieces are handled left to right: start always names the leftmost unfinished piece, and
	// emitting its end point moves start to the next piece, stopping once slot 64 is reached.
	while (start < 64) {
	    // Check whether the control points are close enough to the
	    // midpoint of the chord.
	    x0 = xstack[start][0];
	    y0 = ystack[start][0];
	    x1 = xstack[start][1];
	    y1 = ystack[start][1];
	    x2 = xstack[start][2];
	    y2 = ystack[start][2];
	    end = next[start];
	    x3 = xstack[end][0];
	    y3 = ystack[end][0];
	    midx = (x0 + x3) * 0.5;
	    midy = (y0 + y3) * 0.5;
	    dx1 = x1 - midx;
	    dy1 = y1 - midy;
	    c1 = dx1 * dx1 + dy1 * dy1;
	    dx2 = x2 - midx;
	    dy2 = y2 - midy;
	    c2 = dx2 * dx2 + dy2 * dy2;
	    // A piece becomes a line when it can no longer be split or when both control points lie
	    // within flat of its chord midpoint. For (0,0),(0,0),(10,0),(10,0) with flat 1, the first
	    // control point is 5 from the midpoint (5,0), squared 25 > 1, so the piece is split.
	    if (end - start > 1 && !(c1 <= flat_sq && c2 <= flat_sq)) {
		// Subdivide the segment.
		tmpx1 = (x0 + x1) * 0.5;
		tmpy1 = (y0 + y1) * 0.5;
		midx = (x1 + x2) * 0.5;
		midy = (y1 + y2) * 0.5;
		tmpx2 = (tmpx1 + midx) * 0.5;
		tmpy2 = (tmpy1 + midy) * 0.5;
		x2 = (x2 + x3) * 0.5;
		y2 = (y2 + y3) * 0.5;
		midx = (midx + x2) * 0.5;
		midy = (midy + y2) * 0.5;
		x3 = (tmpx2 + midx) * 0.5;
		y3 = (tmpy2 + midy) * 0.5;

		// Store the two halves.
		mid = (start + end) / 2;
		xstack[start][1] = tmpx1;
		ystack[start][1] = tmpy1;
		xstack[start][2] = tmpx2;
		ystack[start][2] = tmpy2;
		next[start] = mid;
		xstack[mid][0] = x3;
		ystack[mid][0] = y3;
		xstack[mid][1] = midx;
		ystack[mid][1] = midy;
		xstack[mid][2] = x2;
		ystack[mid][2] = y2;
		next[mid] = end;
	    } else {
		// Output the end point to the subpath.
		fx = x3 + 0.5;
		fy = y3 + 0.5;
		builder.addPoint ((int)fx, (int)fy);
		start = end;
	    }
	}
    }

    //-------------------------------------------------------------------
    // Draw a character.
    //-------------------------------------------------------------------
 
    private void drawChar (char ch, GraphicsState state, Point2D pos) {
	// Odd render modes draw with graphics and even ones with shadowGraphics, using that context's
	// current color and font; the position is rounded to the nearest pixel.
	char[] chars = new char[1];
	chars[0] = ch;
	if ((state.getRenderMode () & 1) == 1)
	    graphics.drawChars (chars, 0, 1, (int)(pos.x + 0.5),
				(int)(pos.y + 0.5));
	else
	    shadowGraphics.drawChars (chars, 0, 1, (int)(pos.x + 0.5),
				      (int)(pos.y + 0.5));
    }

    private void drawSpacedString (String str, double width, GraphicsState state,
				   Point2D pos) {
	// Spreads the characters so the last one ends near width: the spacing is width minus the last
	// character's width, divided by the number of gaps. For "fi" with width 10 and an 'i' 3 pixels
	// wide, f goes at x and i at x + 7. Callers pass strings of two or three characters, so there
	// is always a gap to divide by.
	int i;
	double spacing, xpos;
	char[] chars = new char[1];

	FontMetrics metrics = graphics.getFontMetrics ();
	spacing = (width - metrics.charWidth (str.charAt (str.length () - 1))) /
                   (str.length () - 1);
	// A width narrower than the last character would make the step negative; clamping stacks the
	// characters at one x instead of running backwards.
	if (spacing < 0)
	    spacing = 0;
	xpos = pos.x;
	for (i = 0; i < str.length (); i += 1) {
	    chars[0] = str.charAt (i);
	    if ((state.getRenderMode () & 1) == 1)
		graphics.drawChars (chars, 0, 1, (int)(xpos + 0.5),
				    (int)(pos.y + 0.5));
	    else {
		shadowGraphics.drawChars (chars, 0, 1, (int)(xpos + 0.5),
					  (int)(pos.y + 0.5));
	    }
	    xpos += spacing;
	}
    }

    //-------------------------------------------------------------------
    // Overridden drawing methods.
    //-------------------------------------------------------------------
 
    void drawGlyph (GraphicsState state, Point2D p0, Point2D p1, int code) {
	// Draws the glyph for code at p0, reading the transformed p1.x as the glyph's device advance
	// width. Characters below 256 and any unlisted code are drawn as they are; the listed code
	// points are drawn as single ASCII characters, as a small square, or as character pairs spread
	// over the advance.
	char ch;

	if (font == null)
	    return;

	// The test holds for render modes 3 and 7, which PDF defines as invisible text, so those draw
	// nothing.
	if ((state.getRenderMode () & 3) == 3)
	    return;

	// p0 is a position and gets the full transform; p1 goes through userToDevice, the same call
	// drawImage uses for its direction vectors, and is read as a width.
	p0 = state.userToDevicePoint (p0);
	p1 = state.userToDevice (p1);

	ch = font.charForCode (code);
	if (ch < 256)
	    drawChar (ch, state, p0);
	else if (ch == 0x2014)
	    drawChar ('-', state, p0);
	else if (ch == 0x2044)
	    drawChar ('/', state, p0);
	else if (ch == 0x2022) {
	    FontMetrics metrics = graphics.getFontMetrics ();
	    int ascent = metrics.getAscent ();
	    // The bullet is a filled square half the advance wide, lifted by half the ascent: an
	    // advance of 12 gives a 6-pixel square.
	    int bullet_width = (int)(0.5 * p1.x + 0.5);
	    if ((state.getRenderMode () & 1) == 1)
		graphics.fillRect ((int)(p0.x + 0.5),
				   (int)(p0.y - 0.5 * ascent + 0.5),
				   bullet_width, bullet_width);
	    else
		shadowGraphics.fillRect ((int)(p0.x + 0.5),
				         (int)(p0.y - 0.5 * ascent + 0.5),
				         bullet_width, bullet_width);
        } else if (ch == 0x2122) {
	    FontMetrics metrics = graphics.getFontMetrics ();
	    int ascent = metrics.getAscent ();
	    // The pair is spread over 1.5 advances and raised by a third of the ascent.
	    drawSpacedString ("TM", 1.5 * p1.x, state,
			      new Point2D (p0.x, p0.y - 0.33 * ascent));
	} else if (ch == 0xFB01)
	    drawSpacedString ("fi", p1.x, state, p0);
	else if (ch == 0xFB02)
	    drawSpacedString ("fl", p1.x, state, p0);
	else if (ch == 0x152)
	    drawSpacedString ("OE", p1.x, state, p0);
	else if (ch == 0x153)
	    drawSpacedString ("oe", p1.x, state, p0);
	else if (ch == 0x2026)
	    drawSpacedString ("...", p1.x, state, p0);
	else if (ch == 0x2018)
	    drawChar ('`', state, p0);
	else if (ch == 0x2019)
	    drawChar ('\'', state, p0);
	else if (ch == 0x201C)
	    drawSpacedString ("``", p1.x, state, p0);
	else if (ch == 0x201D)
	    drawSpacedString ("''", p1.x, state, p0);
	else
	    drawChar (ch, state, p0);
    }

    void drawImage (GraphicsState state, ByteSource data, int width,
		    int height, ImageColorSpec color_space, boolean mask) {
	// Maps the image's unit square to device space: org is where image (0,0) lands, and xdir and
	// ydir are the device images of the unit vectors, from which the pixel box x, y, imgw, imgh
	// and the flip flags are derived.
	Point2D org = state.userToDevicePoint (new Point2D (0.0, 0.0));
	Point2D xdir = state.userToDevice (new Point2D (1.0, 0.0));
	Point2D ydir = state.userToDevice (new Point2D (0.0, 1.0));

	int x, y, imgw, imgh;

	boolean transposed, reversedX, reversedY;
	// When the image x axis runs mostly vertically and its y axis mostly horizontally, the image
	// is turned by about 90 degrees and must be transposed; its device width then comes from ydir
	// and its height from xdir.
	if (Math.abs (xdir.y) > Math.abs (xdir.x) &&
	    Math.abs (ydir.x) > Math.abs (ydir.y)) {
	    transposed = true;
	    if (ydir.x > 0) {
		reversedX = true;
		x = (int)(org.x + 0.5);
		imgw = (int)(ydir.x + 0.5);
	    } else {
		reversedX = false;
		x = (int)(org.x + ydir.x + 0.5);
		imgw = (int)(-ydir.x + 0.5);
	    }
	    if (xdir.y > 0) {
		reversedY = true;
		y = (int)(org.y + 0.5);
		imgh = (int)(xdir.y + 0.5);
	    } else {
		reversedY = false;
		y = (int)(org.y + xdir.y + 0.5);
		imgh = (int)(-xdir.y + 0.5);
	    }
	} else {
	    transposed = false;
	    // A positive extent starts the box at org; a negative one starts it at org plus the extent
	    // and uses the absolute size. For org.x = 100 and xdir.x = -40, x = 60 and imgw = 40, with
	    // reversedX set.
	    if (xdir.x > 0) {
		reversedX = false;
		x = (int)(org.x + 0.5);
		imgw = (int)(xdir.x + 0.5);
	    } else {
		reversedX = true;
		x = (int)(org.x + xdir.x + 0.5);
		imgw = (int)(-xdir.x + 0.5);
	    }
	    if (ydir.y > 0) {
		reversedY = true;
		y = (int)(org.y + 0.5);
		imgh = (int)(ydir.y + 0.5);
	    } else {
		reversedY = false;
		y = (int)(org.y + ydir.y + 0.5);
		imgh = (int)(-ydir.y + 0.5);
	    }
	}

	// If the image is too small to be visible, skip its data.
	if (imgw == 0 || imgh == 0) {
	    data.open ();
	    // Rows are byte-aligned, so each holds (width × components × bits + 7) / 8 bytes: 10
	    // pixels of three 8-bit components take 30 bytes, 10 one-bit pixels take 2. For components
	    // of 8 bits or fewer this matches what BitmapProducer reads for the same image.
	    int row_pad = (width * color_space.getComponentCount () *
			   color_space.getBitsPerComponent () + 7) / 8;
	    int bytes = height * row_pad;
	    for (int i = 0; i < bytes; i += 1)
		data.read ();
	    data.close ();
	} else {
	    // The chain is BitmapProducer, then the optional ImageFlipFilter, then
	    // AreaAveragingScaleFilter to the device box size. The flip filter sits directly after
	    // BitmapProducer because its setHints rejects any stream lacking the four hints
	    // BitmapProducer sets.
	    ImageProducer producer = new BitmapProducer (data, width, height,
						    color_space);
	    if (transposed || reversedX || reversedY) {
		ImageFlipFilter flipper = new ImageFlipFilter (transposed, reversedX,
							       reversedY);
		producer = new FilteredImageSource (producer, flipper);
	    }
	    // Cleared before drawImage so a completion flag left over from an earlier image cannot end
	    // the wait early.
	    imageReady = false;
	    int dest_wid = imgw;
	    int dest_ht = imgh;
	    ImageFilter scaler = new AreaAveragingScaleFilter (dest_wid,
							       dest_ht);
	    Image img = canvas.createImage (new FilteredImageSource
					    (producer, scaler));
	    // An image that is drawn at once brings no update to wait for.
	    if (!shadowGraphics.drawImage (img, x, y, this))
		waitForImage ();

	    // Releases the image's reconstructable pixel data once it has been drawn.
	    img.flush ();
	}
    }

    void drawMask (GraphicsState state, ByteSource data, int width,
		   int height, boolean normally_mask, boolean invert_mask) {
	// Placement follows drawImage exactly; mask data is one bit per pixel with byte-aligned rows,
	// so a skipped mask 10 pixels wide takes 2 bytes per row.
	Point2D org = state.userToDevicePoint (new Point2D (0.0, 0.0));
	Point2D xdir = state.userToDevice (new Point2D (1.0, 0.0));
	Point2D ydir = state.userToDevice (new Point2D (0.0, 1.0));
	int x, y, imgw, imgh;
	boolean transposed, reversedX, reversedY;
	if (Math.abs (xdir.y) > Math.abs (xdir.x) &&
	    Math.abs (ydir.x) > Math.abs (ydir.y)) {
	    transposed = true;
	    if (ydir.x > 0) {
		reversedX = true;
		x = (int)(org.x + 0.5);
		imgw = (int)(ydir.x + 0.5);
	    } else {
		reversedX = false;
		x = (int)(org.x + ydir.x + 0.5);
		imgw = (int)(-ydir.x + 0.5);
	    }
	    if (xdir.y > 0) {
		reversedY = true;
		y = (int)(org.y + 0.5);
		imgh = (int)(xdir.y + 0.5);
	    } else {
		reversedY = false;
		y = (int)(org.y + xdir.y + 0.5);
		imgh = (int)(-xdir.y + 0.5);
	    }
	} else {
	    transposed = false;
	    if (xdir.x > 0) {
		reversedX = false;
		x = (int)(org.x + 0.5);
		imgw = (int)(xdir.x + 0.5);
	    } else {
		reversedX = true;
		x = (int)(org.x + xdir.x + 0.5);
		imgw = (int)(-xdir.x + 0.5);
	    }
	    if (ydir.y > 0) {
		reversedY = true;
		y = (int)(org.y + 0.5);
		imgh = (int)(ydir.y + 0.5);
	    } else {
		reversedY = false;
		y = (int)(org.y + ydir.y + 0.5);
		imgh = (int)(-ydir.y + 0.5);
	    }
	}

	// If the image is too small to be visible, skip its data.
	if (imgw == 0 || imgh == 0) {
	    data.open ();
	    int row_pad = (width + 7) / 8;
	    int bytes = height * row_pad;
	    for (int i = 0; i < bytes; i += 1)
		data.read ();
	    data.close ();
	} else {
	    CmykColor fill_color = state.getFillColor ();
	    // Packs the fill color as opaque ARGB: -16777216 supplies alpha 255 in the top byte, and
	    // each channel is scaled to 0..255 and masked to 8 bits. Red 1.0, green 0.5, blue 0 gives
	    // 0xFFFF7F00.
	    int rgb_fill = -16777216 +
			   (((int)(fill_color.getRed () * 255.0) & 255) <<
			    16) +
			   (((int)(fill_color.getGreen () * 255.0) & 255) <<
			    8) +
			   ((int)(fill_color.getBlue () * 255.0) & 255);
	    // normally_mask is handed to BitmapProducer as its invert flag.
	    ImageProducer producer = new BitmapProducer (data, width, height,
						    normally_mask,
						    rgb_fill);
	    if (transposed || reversedX || reversedY) {
		ImageFlipFilter flipper = new ImageFlipFilter (transposed, reversedX,
							       reversedY);
		producer = new FilteredImageSource (producer, flipper);
	    }
	    imageReady = false;
	    int dest_wid = imgw;
	    int dest_ht = imgh;
	    ImageFilter scaler = new AreaAveragingScaleFilter (dest_wid,
							       dest_ht);
	    Image img = canvas.createImage (new FilteredImageSource
					    (producer, scaler));
	    // An image that is drawn at once brings no update to wait for.
	    if (!shadowGraphics.drawImage (img, x, y, this))
		waitForImage ();
	    img.flush ();
	}
    }
 
    void drawLinkBorder (Point2D org, Point2D size, double xrad) {
	// Draws a blue quadrilateral through org, (size.x, org.y), size and (org.x, size.y), so size
	// is read as the corner opposite org. The blue stays on graphics until setStrokeColor or
	// restoreState replaces it.
	int[] xpts = new int[4];
	int[] ypts = new int[4];
	IntPair pt = toDevice (org);
	xpts[0] = pt.first;
	ypts[0] = pt.second;
	pt = toDevice (new Point2D (size.x, org.y));
	xpts[1] = pt.first;
	ypts[1] = pt.second;
	pt = toDevice (size);
	xpts[2] = pt.first;
	ypts[2] = pt.second;
	pt = toDevice (new Point2D (org.x, size.y));
	xpts[3] = pt.first;
	ypts[3] = pt.second;
	graphics.setColor (Color.blue);
	graphics.drawPolygon (xpts, ypts, 4);
    }

    void flushImage () {
	canvas.flush ();
    }

    void finish () {}

    //-------------------------------------------------------------------
    // Clip and fill methods; a rectangular clip path clips the page canvas.
    //-------------------------------------------------------------------

    void endPage (GraphicsState state) {}

    void clip (GraphicsState state) {
	// Only a single rectangle takes effect: buildSubpaths must leave exactly one polygon of five
	// points (four corners plus the closing point) with axis-aligned edges in either winding; any
	// other path returns without clipping.
	PathBuilder[] subpaths = buildSubpaths (state, true);
	if (subpaths.length == 1 && subpaths[0] != null &&
	    subpaths[0].count == 5) {
	    // Clip only if the single subpath is an axis-aligned rectangle.
	    int x0, y0, x1, y1, x, y, wid, ht;
	    // Corners (10,20), (50,20), (50,80), (10,80) pass this test and give clipRect(10, 20, 41,
	    // 61); the +1 keeps both edge columns and rows inside.
	    if (subpaths[0].xs[0] == subpaths[0].xs[3] &&
		subpaths[0].xs[1] == subpaths[0].xs[2] &&
		subpaths[0].ys[0] == subpaths[0].ys[1] &&
		subpaths[0].ys[2] == subpaths[0].ys[3]) {
		x0 = subpaths[0].xs[0];
		y0 = subpaths[0].ys[0];
		x1 = subpaths[0].xs[1];
		y1 = subpaths[0].ys[2];
	    } else if (subpaths[0].xs[0] == subpaths[0].xs[1] &&
		       subpaths[0].xs[2] == subpaths[0].xs[3] &&
		       subpaths[0].ys[0] == subpaths[0].ys[3] &&
		       subpaths[0].ys[1] == subpaths[0].ys[2]) {
		// The other winding goes down the first edge, for example (10,20), (10,80), (50,80),
		// (50,20).
		x0 = subpaths[0].xs[0];
		y0 = subpaths[0].ys[0];
		x1 = subpaths[0].xs[2];
		y1 = subpaths[0].ys[1];
	    } else
		return;
	    if (x0 < x1) {
		x = x0;
		wid = x1 - x0 + 1;
	    } else {
		x = x1;
		wid = x0 - x1 + 1;
	    }
	    if (y0 < y1) {
		y = y0;
		ht = y1 - y0 + 1;
	    } else {
		y = y1;
		ht = y0 - y1 + 1;
	    }
	    // clipRect intersects with the current clip, so clips only narrow; restoreState is the way
	    // to widen again.
	    graphics.clipRect (x, y, wid, ht);
	    shadowGraphics.clipRect (x, y, wid, ht);
	}
    }

    void fill (GraphicsState state) {
	int i;
	// Each merged polygon is filled on shadowGraphics under the even-odd rule of fillPolygon.
	PathBuilder[] builders = buildSubpaths (state, true);
	for (i = 0; i < builders.length; i += 1) {
	    if (builders[i] == null)
		continue;
	    shadowGraphics.fillPolygon (builders[i].xs, builders[i].ys,
				        builders[i].count);
	    // With exactly one subpath, the outline is also drawn in the fill color so the edge pixels
	    // are painted; with several, the outline would also draw the connecting edges added by
	    // merging.
	    if (state.getPath ().subpathCount () == 1)
		shadowGraphics.drawPolyline (builders[i].xs, builders[i].ys,
					     builders[i].count);
	}
    }

    void beginLayer (GraphicsState state) {
	fill (state);
    }

    public synchronized boolean imageUpdate (Image img, int flags, int x, int y,
					     int wid, int ht) {
	// ALLBITS or ABORT ends loading: the flag is set, the thread in waitForImage is woken, and
	// returning false asks AWT for no further updates; any other update returns true to keep
	// receiving them.
	if ((flags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) != 0) {
	    imageReady = true;
	    notify ();
	    return false;
	}
	return true;
    }

    void restoreState (GraphicsState state) {
	// Pops one level, putting back the contexts and font current at the matching saveState; the
	// working copies, with any clip, color or font set on them, are dropped. With an empty stack
	// nothing changes.
	if (savedState != null) {
	    graphics = savedState.graphics;
	    shadowGraphics = savedState.textGraphics;
	    font = savedState.font;
	    savedState = savedState.previous;
	}
    }

    void saveState (GraphicsState state) {
	// Pushes both contexts and the font, then works on copies. Clips set later are dropped when
	// restoreState pops the stack.
	SavedState save = new SavedState ();
	save.graphics = graphics;
	save.textGraphics = shadowGraphics;
	save.font = font;
	save.previous = savedState;
	savedState = save;
	graphics = graphics.create ();
	shadowGraphics = shadowGraphics.create ();
    }

    void preparePage (int dir, GraphicsState state) {
	// Creates graphics for the page's pixel size, clears the canvas area with its background and
	// flushes it before any page content is drawn.
	graphics = canvas.graphicsFor (state.getWidthPx (),
				       state.getHeightPx ());
	graphics.setColor (canvas.getBackground ());
	graphics.fillRect (0, 0, canvas.getSize ().width,
			   canvas.getSize ().height);
	canvas.flush ();
	CmykColor color = state.getStrokeColor ();
	graphics.setColor (new Color ((float)color.getRed (),
				(float)color.getGreen (),
				(float)color.getBlue ()));
	// shadowGraphics starts as a copy of graphics at this point, inheriting its clip, font and the
	// color just set; afterwards each context's color changes independently.
	shadowGraphics = graphics.create ();
	color = state.getFillColor ();
	graphics.setColor (new Color ((float)color.getRed (),
				      (float)color.getGreen (),
				      (float)color.getBlue ()));
	font = null;
	// A new page drops any pushed states and disables text until updateFont creates a font.
	savedState = null;
    }

    void stroke (GraphicsState state) {
	// Without fill, subpaths are neither closed nor merged, so every slot is non-null and each is
	// drawn as an open polyline on graphics.
	PathBuilder[] builders = buildSubpaths (state, false);
	for (int i = 0; i < builders.length; i += 1) {
	    if (builders[i] == null)
		break;
	    graphics.drawPolyline (builders[i].xs, builders[i].ys,
				   builders[i].count);
	}
    }

    void drawAll (GraphicsState state) {
	// setColor, setFont, strokeLine, setDash and setWidth have empty bodies in this class, so the
	// work here comes from strokePath and then the fill, stroke and font updates, in that order.
	setColor (state);
	strokePath (state);
	setFont (state);
	strokeLine (state);
	setDash (state);
	setWidth (state);
	setFillColor (state);
	setStrokeColor (state);
	updateFont (state);
    }

    void drawRect (GraphicsState state, double x, double y, double wid,
		   double ht, double xrad, double yrad) {
	setColor (state);
	setWidth (state);
    }

    void setFillColor (GraphicsState state) {
	// Fill color goes to shadowGraphics, which fill and even render-mode text draw with.
	CmykColor color = state.getFillColor ();
	shadowGraphics.setColor (new Color ((float)color.getRed (),
				      (float)color.getGreen (),
				      (float)color.getBlue ()));
    }

    void updateFont (GraphicsState state) {
	PdfFont font = state.getFont ();
	if (font == null) {
	    this.font = null;
	    return;
	}
	Matrix m = state.getDeviceTextMatrix ();
	double hscale = state.getHorizontalScale ();
	// The horizontal scale applies only to the x-related matrix terms. A null font makes
	// drawGlyph return without drawing.
	this.font = PdfFont2.create (font, m.scaleX * hscale, m.skewY,
				         m.skewX * hscale, m.scaleY);
	// Both contexts get the same AWT font, which drawSpacedString relies on when it measures with
	// graphics but may draw with shadowGraphics.
	if (this.font != null) {
	    graphics.setFont (this.font.toAwtFont ());
	    shadowGraphics.setFont (this.font.toAwtFont ());
	}
    }

    void strokeLine (GraphicsState state) {}

    void setColor (GraphicsState state) {}

    void setFont (GraphicsState state) {}

    void setWidth (GraphicsState state) {}

    void setDash (GraphicsState state) {}

    void setStrokeColor (GraphicsState state) {
	// Stroke color goes to graphics, which stroke and odd render-mode text draw with.
	CmykColor color = state.getStrokeColor ();
	graphics.setColor (new Color ((float)color.getRed (),
				      (float)color.getGreen (),
				      (float)color.getBlue ()));
    }

    //-------------------------------------------------------------------
    // Miscellaneous utilities.
    //-------------------------------------------------------------------

    boolean canStroke () {
	return true;
    }

    boolean canFill () {
	return true;
    }

    private synchronized void waitForImage () {
	// Waits on this object's monitor until imageUpdate sets imageReady; an interrupt is swallowed
	// and the loop waits again, so only ALLBITS or ABORT ends the wait.
	while (!imageReady) {
	    try {
		wait ();
	    } catch (InterruptedException e) {}
	}
    }

    //-------------------------------------------------------------------
    // Converts a stream of bytes to an image.
    //-------------------------------------------------------------------
 
    private static class BitmapProducer implements ImageProducer {
	/**
	 * Opened and read through once for each startProduction.
	 */
	private ByteSource source;
	private int width, height;
	/**
	 * Null selects one-bit mask mode; otherwise each pixel's components are decoded through it.
	 */
	private ImageColorSpec colorSpec;
	/**
	 * In mask mode, every data bit is flipped before it is tested.
	 */
	private boolean inverted;
	/**
	 * Opaque ARGB color painted for clear mask bits; set bits become 0, a fully transparent pixel.
	 */
	private int fill_color;

	BitmapProducer (ByteSource source, int width, int height,
			ImageColorSpec colorSpec) {
	    this.source = source;
	    this.width = width;
	    this.height = height;
	    this.colorSpec = colorSpec;
	    inverted = false;
	    fill_color = 0;
	}

	BitmapProducer (ByteSource source, int width, int height, boolean invert,
			int rgb) {
	    this.source = source;
	    this.width = width;
	    this.height = height;
	    colorSpec = null;
	    inverted = invert;
	    fill_color = rgb;
	}

	/**
	 * Production runs synchronously in the caller and no consumer is recorded, which is why
	 * isConsumer answers false and removeConsumer does nothing.
	 */
	public void addConsumer (ImageConsumer ic) {
	    startProduction (ic);
	}

	public boolean isConsumer (ImageConsumer ic) {
	    return false;
	}

	public void removeConsumer (ImageConsumer ic) {}

	/**
	 * Data already arrives top-down in complete rows, so a resend request is treated as an
	 * internal error.
	 */
	public void requestTopDownLeftRightResend (ImageConsumer ic) {
	    throw new InternalPdfError ("tried to call " +
					"AWTOutputImage." +
					"requestTopDownLeftRightResend()");
	}

	public void startProduction (ImageConsumer ic) {
	    int i;
	    ColorModel model;
	    ic.setDimensions (width, height);
	    ic.setColorModel (model = ColorModel.getRGBdefault ());
	    ic.setHints (ImageConsumer.TOPDOWNLEFTRIGHT |
			 ImageConsumer.COMPLETESCANLINES |
			 ImageConsumer.SINGLEFRAME |
			 ImageConsumer.SINGLEPASS);
	    // Rounded up to a multiple of 8 so the mask loop can write all eight pixels of a row's
	    // last byte; width 10 gives 16 slots, and only the first 10 are passed to setPixels.
	    int[] pixel_array = new int[(width + 7) & ~7];
	    source.open ();
	    if (colorSpec == null) {
		for (int y = 0; y < height; y += 1) {
		    for (int x = 0; x < width; x += 8) {
			i = source.read ();
			if (inverted)
			    i ^= 255;
			// A clear bit paints fill_color and a set bit leaves the pixel transparent; with
			// inverted the roles swap.
			pixel_array[x] = ((i & 0x80) == 0) ? fill_color : 0;
			pixel_array[x + 1] = ((i & 0x40) == 0) ? fill_color : 0;
			pixel_array[x + 2] = ((i & 0x20) == 0) ? fill_color : 0;
			pixel_array[x + 3] = ((i & 0x10) == 0) ? fill_color : 0;
			pixel_array[x + 4] = ((i & 0x08) == 0) ? fill_color : 0;
			pixel_array[x + 5] = ((i & 0x04) == 0) ? fill_color : 0;
			pixel_array[x + 6] = ((i & 0x02) == 0) ? fill_color : 0;
			pixel_array[x + 7] = ((i & 0x01) == 0) ? fill_color : 0;
		    }
		    // One complete scanline per call, as the hints promise.
		    ic.setPixels (0, y, width, 1, model, pixel_array, 0, width);
		}
	    } else {
		int componentCount = colorSpec.getComponentCount ();
		int bpc = colorSpec.getBitsPerComponent ();
		// Components narrower than 8 bits come from a bit buffer: shift accumulates bytes, counter
		// counts the unread bits in it, and each component takes the top bpc of those bits.
		int mask = (1 << bpc) - 1;
		int counter, shift;
		CmykColor color = new CmykColor ();
		byte[] components = new byte[componentCount];
		for (int y = 0; y < height; y += 1) {
		    // Resetting per row starts every row on a byte boundary.
		    shift = 0;
		    counter = 0;
		    for (int x = 0; x < width; x += 1) {
			for (int j = 0; j < componentCount; j += 1) {
			    if (bpc == 8) {
				components[j] =
					(byte)source.read ();
			    } else {
				if (counter < bpc) {
				    // For bpc 4 and byte 0xAB: shift is 0xAB and counter 8; the first component is
				    // (0xAB >>> 4) & 0xF = 0xA, counter 4; the second is 0xB, counter 0.
				    shift = (shift << 8) |
					    (source.read () & 0xff);
				    counter += 8;
				}
				components[j] =
					(byte)((shift >>> (counter -
						bpc)) & mask);
				counter -= bpc;
			    }
			}
			// decode turns the raw components into color, whose RGB is then packed as opaque ARGB
			// in the same way as drawMask's fill color.
			this.colorSpec.decode (components, color);
			pixel_array[x] =
			   -16777216 + ((((int)(color.getRed () * 255.0)) &
					 255) << 16) +
				       ((((int)(color.getGreen () * 255.0)) &
					  255) << 8) +
				       (((int)(color.getBlue () * 255.0)) &
					255);
		    }
		    ic.setPixels (0, y, width, 1, model, pixel_array, 0, width);
		}
	    }
	    source.close ();
	    // STATICIMAGEDONE comes only after every row has been sent; it is what triggers the flip
	    // filter's buffered output.
	    ic.imageComplete (ImageConsumer.STATICIMAGEDONE);
	}
    }

    //-------------------------------------------------------------------
    // A filter to flip a bitmap horizontally and/or vertically, and optionally
    // transpose rows/columns.
    //-------------------------------------------------------------------

    private static class ImageFlipFilter extends ImageFilter {
	private boolean transposed;
	private boolean reversed;
	/**
	 * With transposed, chooses which way source columns map to destination rows; without it, turns
	 * the image upside down.
	 */
	private boolean flipVertical;
	/**
	 * Transposing or flipping vertically moves pixels between rows, so the whole destination is
	 * buffered; mirroring alone works row by row.
	 */
	private boolean needsBuffer;
	private ColorModel colorModel;
	private int srcWidth, srcHeight;
	private int dstWidth, dstHeight;
	private int[] buffer;

	ImageFlipFilter (boolean transposed, boolean reversed,
			 boolean flip_vertical) {
	    this.transposed = transposed;
	    this.reversed = reversed;
	    this.flipVertical = flip_vertical;
	    this.needsBuffer = transposed || flip_vertical;
	}

	/**
	 * Buffered output is sent as a single block of the whole destination image before completion
	 * is passed on.
	 */
	public void imageComplete (int status) {
	    if (needsBuffer) {
		consumer.setPixels (0, 0, dstWidth, dstHeight, colorModel, buffer,
				    0, dstWidth);
	    }
	    consumer.imageComplete (status);
	}

	/**
	 * Kept for the buffered block rather than forwarded; rows passed straight through carry the
	 * model given with them.
	 */
	public void setColorModel (ColorModel model) {
	    colorModel = model;
	}

	public void setDimensions (int width, int height) {
	    srcWidth = width;
	    srcHeight = height;
	    // Transposing swaps the dimensions: a 30 by 10 source becomes 10 by 30.
	    dstWidth = transposed ? srcHeight : srcWidth;
	    dstHeight = transposed ? srcWidth : srcHeight;
	    if (needsBuffer) {
		buffer = new int[dstWidth * dstHeight];
	    }
	    consumer.setDimensions (dstWidth, dstHeight);
	}

	public void setHints (int hints) {
	    // The filter depends on whole, single-pass, top-down scanlines, so any stream without all
	    // four hints is rejected.
	    if ((hints & ImageConsumer.COMPLETESCANLINES) == 0 ||
		(hints & ImageConsumer.SINGLEPASS) == 0 ||
		(hints & ImageConsumer.SINGLEFRAME) == 0 ||
		(hints & ImageConsumer.TOPDOWNLEFTRIGHT) == 0)
		throw new InternalPdfError ("FlipFilter got weird image");
	    consumer.setHints (hints);
	}
	public void setPixels (int x, int y, int w, int h,
			       ColorModel model, int[] pixels,
			       int off, int scansize) {
	    if (needsBuffer) {
		int m_index = off;
		for (int m_y = 0; m_y < h; m_y += 1) {
		    int t_index = m_index;
		    for (int m_x = 0; m_x < w; m_x += 1) {
                        int t_x, t_y;
			// Transposed: source row r becomes destination column r (srcHeight-1-r when reversed),
			// and source column c becomes destination row c with flipVertical, else srcWidth-1-c.
			// For a 3 by 2 source with neither flag, pixel (0,0) lands at column 0, row 2.
			if (transposed) {
                            t_x = reversed ? srcHeight - 1 - (y + m_y) :
                                             y + m_y;
			    t_y = flipVertical ? x + m_x :
                                                   srcWidth - 1 - (x + m_x);
			} else {
			    // The buffer is used without transposing only when flipVertical is set, so every
			    // row is turned upside down here, and mirrored as well when reversed.
			    t_x = reversed ? srcWidth - 1 - (x + m_x) :
                                             x + m_x;
			    t_y = srcHeight - 1 - (y + m_y);
			}
			buffer[t_y * dstWidth + t_x] = pixels[t_index++];
		    }
		    m_index += scansize;
		}
	    } else if (reversed) {
		// Mirror only: each row is reversed into acc and sent on its own.
		int[] acc = new int[w];
		for (int m_y = 0; m_y < h; m_y += 1) {
		    for (int m_x = 0; m_x < w; m_x += 1)
			acc[m_x] = pixels[off + m_y * scansize +
					  w - 1 - m_x];
		    consumer.setPixels (x, y + m_y, w, 1, model, acc,
				        0, scansize);
		}
	    } else {
		// No flag set: rows pass through unchanged.
		for (int m_y = 0; m_y < h; m_y += 1)
		    consumer.setPixels (x, y + m_y, w, 1, model, pixels,
				        off + m_y * scansize, scansize);
	    }
	}
    }

    //-------------------------------------------------------------------
    // A class of private data items to hold saved state information.
    //-------------------------------------------------------------------
 
    private static class SavedState {
	Graphics graphics;
	/**
	 * Holds the shadowGraphics that was current when the state was pushed.
	 */
	Graphics textGraphics;
	PdfFont2 font;
	/**
	 * Next older entry; null at the bottom of the stack.
	 */
	SavedState previous;
    }

    //-------------------------------------------------------------------
    // A handy utility class for building subpaths.
    //-------------------------------------------------------------------
 
    private static class PathBuilder {
	/**
	 * Parallel coordinate arrays; only the first count entries are valid, and the arrays may be
	 * longer.
	 */
	int[] xs, ys;
	int count;

	PathBuilder () {
	    xs = new int[16];
	    ys = new int[16];
	    count = 0;
	}

	void addPoint (int x, int y) {
	    // Capacity starts at 16 and doubles when full, so adding n points takes amortized constant
	    // time per point.
	    if (count >= xs.length) {
		int[] xs1 = new int[2 * xs.length];
		System.arraycopy (xs, 0, xs1, 0, count);
		xs = xs1;
		int[] ys1 = new int[2 * ys.length];
		System.arraycopy (ys, 0, ys1, 0, count);
		ys = ys1;
	    }
	    xs[count] = x;
	    ys[count] = y;
	    count += 1;
	}

	void append (PathBuilder builder) {
	    // Grows to exactly the combined size plus one; the >= test also guarantees that one spare
	    // slot, which buildSubpaths fills with the closing point right after appending.
	    if (count + builder.count >= xs.length) {
		int[] xs1 = new int[count + builder.count + 1];
		System.arraycopy (xs, 0, xs1, 0, count);
		xs = xs1;
		int[] ys1 = new int[count + builder.count + 1];
		System.arraycopy (ys, 0, ys1, 0, count);
		ys = ys1;
	    }
	    System.arraycopy (builder.xs, 0, xs, count, builder.count);
	    System.arraycopy (builder.ys, 0, ys, count, builder.count);
	    count += builder.count;
	}
    }
}
