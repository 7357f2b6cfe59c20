/*
 * Lays out a container as a two-column form. Visible children are paired in order into label and
 * field rows. A child flagged with the LINE_MARKER client property, as added by insertLineMarker,
 * takes a whole row alone. righe rebuilds the rows on every call, and larghezze and altezza
 * measure them from preferred sizes. Both preferredLayoutSize and layoutContainer work from these
 * same rows, so measured size and placement agree.
 */
package zallavo.IDAC.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 * Layout a due colonne per i form: i componenti vanno a coppie (etichetta, campo) riga per riga;
 * un componente con la client property "lineMarker" occupa da solo l'intera riga.
 */
public class FormLayout implements LayoutManager {
	public static final String LINE_MARKER = "lineMarker";
	/**
	 * Horizontal gap between the two columns and vertical gap between rows, in pixels.
	 */
	private int hgap = 8, vgap = 6;

	public void insertLineMarker(Container c) {
		JSeparator sep = new JSeparator();
		sep.putClientProperty(LINE_MARKER, Boolean.TRUE);
		c.add(sep);
	}

	/**
	 * Nothing is recorded on add or remove because the rows are recomputed from the container's
	 * children on each call.
	 */
	public void addLayoutComponent(String name, Component comp) { }
	public void removeLayoutComponent(Component comp) { }

	// righe: {sinistra, destra} oppure {riga intera, null}; sinistra e destra possono mancare
	private List<Component[]> righe(Container parent) {
		// Each row is a three-slot array holding left, right and full-width; for children label A,
		// field A, marker, label B the rows are {A, fieldA}, {marker} and {B, empty}.
		List<Component[]> righe = new ArrayList<>();
		Component sinistra = null;
		for (Component c : parent.getComponents()) {
			// Hidden components take no slot, so hiding one label shifts the pairing of every
			// later component.
			if (!c.isVisible()) continue;
			if (isMarker(c)) {
				// A marker closes a half-filled row: a waiting left component gets a row of its
				// own with an empty right cell.
				if (sinistra != null) righe.add(new Component[] {sinistra, null, null});
				righe.add(new Component[] {null, null, c});
				sinistra = null;
			}
			else if (sinistra == null) sinistra = c;
			else {
				righe.add(new Component[] {sinistra, c, null});
				sinistra = null;
			}
		}
		if (sinistra != null) righe.add(new Component[] {sinistra, null, null});
		return righe;
	}

	private boolean isMarker(Component c) {
		return c instanceof JComponent && ((JComponent) c).getClientProperty(LINE_MARKER) != null;
	}

	// larghezze preferite: colonna sinistra, colonna destra, righe intere
	private int[] larghezze(List<Component[]> righe) {
		int[] w = new int[3];
		for (Component[] r : righe)
			for (int i = 0; i < 3; i++)
				if (r[i] != null) w[i] = Math.max(w[i], r[i].getPreferredSize().width);
		return w;
	}

	private int altezza(Component[] r) {
		int h = 0;
		for (Component c : r)
			if (c != null) h = Math.max(h, c.getPreferredSize().height);
		return h;
	}

	public Dimension preferredLayoutSize(Container parent) {
		List<Component[]> righe = righe(parent);
		int[] w = larghezze(righe);
		int h = 0;
		for (Component[] r : righe) h += altezza(r);
		// Gaps go only between rows: three rows of 20 px give 60 + 2 × 6 = 72.
		h += Math.max(0, righe.size() - 1) * vgap;
		Insets in = parent.getInsets();
		// Width is the larger of left column plus gap plus right column and the widest full row;
		// for example columns of 100 and 150 give 258 unless a full row is wider.
		return new Dimension(Math.max(w[0] + hgap + w[1], w[2]) + in.left + in.right, h + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		List<Component[]> righe = righe(parent);
		// Only the left column width is taken from preferred sizes; the right column stretches
		// over whatever width remains.
		int sx = larghezze(righe)[0];
		Insets in = parent.getInsets();
		int larghezza = parent.getWidth() - in.left - in.right;
		int y = in.top;
		for (Component[] r : righe) {
			int h = altezza(r);
			if (r[2] != null) r[2].setBounds(in.left, y, larghezza, h);
			if (r[0] != null) r[0].setBounds(in.left, y, sx, h);
			if (r[1] != null) r[1].setBounds(in.left + sx + hgap, y, larghezza - sx - hgap, h);
			// Each row is as tall as its tallest member.
			y += h + vgap;
		}
	}
}
