/*
 * Paints the background image repeatedly, in rows starting at the top-left corner, until the whole
 * panel is covered, and switches the cursor to show when the panel is busy.
 */
package zallavo.IDAC.swingset;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/** Pannello con un'immagine ripetuta a piastrelle sullo sfondo. */
public class TiledPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private Image img;

	public TiledPanel(Image img) {
		this.img = img;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (img == null) return;
		int w = img.getWidth(this), h = img.getHeight(this);
		// Width or height is -1 while the image is still loading; skipping then also stops the
		// loops from never advancing.
		if (w <= 0 || h <= 0) return;
		for (int y = 0; y < getHeight(); y += h)
			for (int x = 0; x < getWidth(); x += w)
				g.drawImage(img, x, y, this);
	}

	public void setWaiting(boolean wait) {
		setCursor(Cursor.getPredefinedCursor(wait ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}
}
