/*
 * Builds and shows modal message dialogs on demand. Each showDialog call creates a fresh JDialog
 * holding a wrapped, read-only text area, an optional option-pane icon and a row of buttons, and
 * returns the index of the pressed button. A lazily created shared model instance holds the
 * message font, and also the panel whose font every button copies, so changing these through
 * getModel affects later dialogs. The call blocks until the dialog closes because the dialog is
 * application-modal.
 */
package zallavo.IDAC.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog.ModalityType;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** Finestra modale dei messaggi, usata in tutta l'applicazione. */
public class DialogBox {
	/**
	 * Default button labels indexed by optionType: 0 gives OK, 1 gives Si/No, 2 gives OK/Annulla
	 * and 3 gives Si/No/Annulla.
	 */
	private static final String[][] ETICHETTE = {
		{"OK"}, {"Si", "No"}, {"OK", "Annulla"}, {"Si", "No", "Annulla"}};
	/**
	 * Indexed by msgType to form UIManager keys such as "OptionPane.warningIcon"; a msgType
	 * outside 0 to 3 gets no icon.
	 */
	private static final String[] ICONE = {"error", "information", "warning", "question"};
	/**
	 * Maximum height in pixels of the visible message area; taller text scrolls.
	 */
	private static final int MAX_ALTEZZA = 320;
	private static DialogBox model;

	// testo e bottoni del modello: ogni nuova finestra ne copia i caratteri
	private JTextArea msgBox = new JTextArea();
	private JPanel optionPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 4));

	/**
	 * Created on first use with a 13-point plain Dialog font, which each new dialog then copies.
	 */
	public static DialogBox getModel() {
		if (model == null) {
			model = new DialogBox();
			model.msgBox.setFont(new Font("Dialog", Font.PLAIN, 13));
		}
		return model;
	}

	public JTextArea getMsgBox() { return msgBox; }

	public static JPanel getOptionPanel() { return getModel().optionPanel; }

	public static String hilight(String s) {
		// Puts two line breaks on each side of the string so it stands apart inside a message.
		return "\n\n" + s + "\n\n";
	}

	public static int showDialog(Component parent, String msg, String title, int optionType, int msgType) {
		return showDialog(parent, msg, title, optionType, msgType, null);
	}

	// restituisce l'indice del bottone premuto, 2 se la finestra viene chiusa
	public static int showDialog(Component parent, String msg, String title, int optionType, int msgType, String[] buttons) {
		// A parent that is not a window is replaced by the window that contains it; a null parent
		// gives an ownerless dialog.
		Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		JDialog dlg = new JDialog(owner, title, ModalityType.APPLICATION_MODAL);
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// An array, so the button lambdas can write the result; it stays 2 when the window is
		// closed without pressing a button.
		int[] scelta = {2};

		DialogBox box = new DialogBox();
		JTextArea ta = box.msgBox;
		ta.setText(msg);
		ta.setFont(getModel().msgBox.getFont());
		ta.setEditable(false);
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setOpaque(false);
		ta.setFocusable(false);
		// larghezza secondo la riga più lunga, entro certi limiti; altezza secondo il testo a capo
		FontMetrics fm = ta.getFontMetrics(ta.getFont());
		int w = 0;
		// Example: if the longest line measures 500 px it gives 510, which is clamped to 460; a
		// 100 px message is widened to 240.
		for (String riga : msg.split("\n")) w = Math.max(w, fm.stringWidth(riga) + 10);
		w = Math.min(Math.max(w, 240), 460);
		// Fixing the width first makes the wrapped text report the height it needs at that width.
		ta.setSize(w, Short.MAX_VALUE);
		int h = ta.getPreferredSize().height;
		JScrollPane sp = new JScrollPane(ta);
		sp.setOpaque(false);
		sp.getViewport().setOpaque(false);
		// The scroll pane border is shown only when the text is too tall and will scroll.
		if (h <= MAX_ALTEZZA) sp.setBorder(null);
		sp.setPreferredSize(new Dimension(w + 20, Math.min(h, MAX_ALTEZZA) + 4));

		JPanel centro = new JPanel(new BorderLayout(12, 0));
		centro.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		if (msgType >= 0 && msgType < ICONE.length)
			centro.add(new JLabel(UIManager.getIcon("OptionPane." + ICONE[msgType] + "Icon")), BorderLayout.WEST);
		centro.add(sp, BorderLayout.CENTER);

		// Custom labels replace the defaults, and optionType is then ignored.
		String[] etichette = buttons != null ? buttons : ETICHETTE[optionType];
		for (int i = 0; i < etichette.length; i++) {
			JButton b = new JButton(etichette[i]);
			b.setFont(getOptionPanel().getFont());
			int indice = i;
			b.addActionListener(e -> { scelta[0] = indice; dlg.dispose(); });
			box.optionPanel.add(b);
			// The first button becomes the default, so Enter presses it.
			if (i == 0) dlg.getRootPane().setDefaultButton(b);
		}
		dlg.getContentPane().add(centro, BorderLayout.CENTER);
		dlg.getContentPane().add(box.optionPanel, BorderLayout.SOUTH);
		dlg.pack();
		dlg.setLocationRelativeTo(owner);
		dlg.setVisible(true);
		return scelta[0];
	}
}
