/*
 * Draws a fixed image on an AWT button, offset 10 pixels from the left and 8 from the top, and
 * sizes the button to the image plus 20 by 16 pixels. The constructor waits for the image to load
 * before measuring it, and setBounds ignores any requested size. update caches a copy of the image
 * over a light blue fill on its first complete draw and repaints from that copy afterwards.
 */
package brilavel.serve;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

class ImageButton extends Button {

	private Image image;
	private Image buffer;
	private Graphics bufferGraphics;
	private Dimension size;
	
	ImageButton(Image image) {
		setBackground( new Color(0,100,204) );
		this.image = image;
		// This blocks until the image has loaded, so its width and height are known for the size
		// below.
		waitForImage(this.image);
		size = new Dimension(this.image.getWidth(this)+20 , this.image.getHeight(this)+16);
	}

	public Dimension getMinimumSize() {
		return size;
	}
	
	public Dimension getPreferredSize () {
		return size;
	}
	
	public void paint(Graphics g) {
		update(g);
	}
	
	public void setBounds(int x, int y, int width, int height){
		super.setBounds(x, y, size.width, size.height);
	}
	
	public void update(Graphics g) {
		if( buffer == null ) {
			// drawImage returns false while the image is incomplete; then nothing is cached, and
			// the next paint tries again.
			if( g.drawImage(image, 10, 8, this) ) {
				int iWidth = image.getWidth(this), iHeight = image.getHeight(this);
				buffer = createImage(iWidth, iHeight);
				bufferGraphics = buffer.getGraphics();
				bufferGraphics.setColor( new Color(102,153,204) );
				bufferGraphics.fillRect(0,0, iWidth, iHeight);
				bufferGraphics.drawImage(image, 0, 0, this);
			}
		}
		else g.drawImage(buffer, 10, 8, this);
	}

	private void waitForImage(Image i) {
		try {
			MediaTracker mt = new MediaTracker(this);
			mt.addImage(i, 0);
			mt.waitForID(0);
		}
		catch( Exception e) { e.printStackTrace(); }

	}
}
