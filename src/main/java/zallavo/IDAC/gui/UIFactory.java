package zallavo.IDAC.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.border.Border;
import javax.swing.plaf.MenuItemUI;
import javax.swing.plaf.basic.BasicMenuUI;

/** Bordi, icone dei nodi e piccoli elementi grafici comuni. */
public class UIFactory {
	public static boolean isWinLF;

	private static final int EDIT = 0, DELETE = 1, RESTORE = 2, ADD = 3;

	public static Border createSplitBorder(Color c) {
		return BorderFactory.createLineBorder(c.darker());
	}

	// con margine: linea grigia chiara con un po' di spazio interno
	public static Border createLightGrayBorder(boolean conMargine) {
		Border linea = BorderFactory.createLineBorder(Color.lightGray);
		return conMargine ? BorderFactory.createCompoundBorder(linea, BorderFactory.createEmptyBorder(2, 2, 2, 2)) : linea;
	}

	public static Icon createEditNodeIcon() { return new NodeIcon(EDIT, true); }
	public static Icon createEditNodeIcon(boolean enabled) { return new NodeIcon(EDIT, enabled); }
	public static Icon createDeleteNodeIcon() { return new NodeIcon(DELETE, true); }
	public static Icon createDeleteNodeIcon(boolean enabled) { return new NodeIcon(DELETE, enabled); }
	public static Icon createRestoreNodeIcon() { return new NodeIcon(RESTORE, true); }
	public static Icon createRestoreNodeIcon(boolean enabled) { return new NodeIcon(RESTORE, enabled); }
	public static Icon createAddNewModuloIcon() { return new NodeIcon(ADD, true); }
	public static Icon createAddNewModuloIcon(boolean enabled) { return new NodeIcon(ADD, enabled); }

	public static JSeparator getMenuSeparator() {
		return new JPopupMenu.Separator();
	}

	public static MenuItemUI createMenuUI() {
		return new BasicMenuUI();
	}

	// bordo sottile del popup (per un JMenu quello del suo popup); stile 1 = popup delle azioni
	public static void addPopupMenuBorder(JComponent c, int stile) {
		if (c instanceof JMenu) c = ((JMenu) c).getPopupMenu();
		c.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(stile == 1 ? Color.darkGray : Color.gray),
				BorderFactory.createEmptyBorder(1, 1, 1, 1)));
	}

	/**
	 * Banda sfumata alta size.height a partire da x,y: dal colore base (lato interno) a una
	 * tonalità più chiara o più scura (lato esterno: in alto per stile 1, in basso per stile 2).
	 * verticale: sfumatura dall'alto in basso (altrimenti da sinistra a destra);
	 * lineaEsterna: traccia una linea più scura sul lato esterno.
	 */
	public static void paintFadeBorder(Graphics g, Color base, boolean chiaro, int x, int y,
			Dimension size, boolean verticale, int stile, boolean lineaEsterna) {
		Graphics2D g2 = (Graphics2D) g.create();
		Color esterno = chiaro ? mescola(base, Color.white) : base.darker();
		boolean sopra = stile == 1;
		int w = size.width, h = size.height;
		int x2 = verticale ? x : x + w, y2 = verticale ? y + h : y;
		g2.setPaint(new GradientPaint(x, y, sopra ? esterno : base, x2, y2, sopra ? base : esterno));
		g2.fillRect(x, y, w, h);
		if (lineaEsterna) {
			g2.setColor(base.darker());
			if (sopra) g2.drawLine(x, y, x + w - 1, y);
			else g2.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
		}
		g2.dispose();
	}

	private static Color mescola(Color a, Color b) {
		return new Color((a.getRed() + b.getRed()) / 2, (a.getGreen() + b.getGreen()) / 2, (a.getBlue() + b.getBlue()) / 2);
	}

	/** Icona 16x16 disegnata: foglio e matita, X rossa, freccia verde, più. */
	private static class NodeIcon implements Icon {
		private int tipo;
		private boolean attiva;

		NodeIcon(int tipo, boolean attiva) {
			this.tipo = tipo;
			this.attiva = attiva;
		}

		public int getIconWidth() { return 16; }
		public int getIconHeight() { return 16; }

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.translate(x, y);
			Color grigio = Color.gray;
			switch (tipo) {
			case EDIT:
				// foglio
				g2.setColor(attiva ? Color.white : Color.lightGray);
				g2.fillRect(2, 1, 10, 13);
				g2.setColor(attiva ? Color.darkGray : grigio);
				g2.drawRect(2, 1, 10, 13);
				// matita
				g2.setStroke(new BasicStroke(2.5f));
				g2.setColor(attiva ? new Color(230, 160, 20) : grigio);
				g2.drawLine(7, 11, 14, 4);
				g2.setColor(attiva ? Color.black : grigio);
				g2.setStroke(new BasicStroke(1.5f));
				g2.drawLine(6, 12, 7, 11);
				break;
			case DELETE:
				g2.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				g2.setColor(attiva ? new Color(200, 30, 30) : grigio);
				g2.drawLine(4, 4, 12, 12);
				g2.drawLine(12, 4, 4, 12);
				break;
			case RESTORE:
				g2.setStroke(new BasicStroke(2.5f));
				g2.setColor(attiva ? new Color(30, 150, 40) : grigio);
				g2.drawArc(3, 3, 10, 10, 90, 270);
				// punta della freccia
				g2.fillPolygon(new int[] {7, 12, 7}, new int[] {0, 3, 6}, 3);
				break;
			default:
				g2.setStroke(new BasicStroke(3f));
				g2.setColor(attiva ? new Color(30, 90, 190) : grigio);
				g2.drawLine(8, 3, 8, 13);
				g2.drawLine(3, 8, 13, 8);
			}
			g2.dispose();
		}
	}
}
