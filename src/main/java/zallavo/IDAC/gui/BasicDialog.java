package zallavo.IDAC.gui;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/** Base delle finestre di dialogo dell'applicazione. */
public class BasicDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public BasicDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	// centra la finestra su owner, o sullo schermo se owner è null
	public static void center(Window dlg, Window owner) {
		dlg.setLocationRelativeTo(owner);
	}

	protected JButton aggiungiBottone(JPanel p, String testo, ActionListener azione) {
		JButton b = new JButton(testo);
		b.addActionListener(azione);
		p.add(b);
		return b;
	}
}
