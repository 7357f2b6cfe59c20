/*
 * Shows a modal first-run dialog announcing that the user profile will be requested next.
 * insProfilo records whether the user pressed Avanti, and the caller can read it once the modal
 * dialog returns. Components that callers add to the central panel through getCentralPanel are
 * fitted in, because setVisible packs the dialog again before showing it.
 */
package zallavo.IDAC.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import zallavo.IDAC.struct.App;

/** Finestra di benvenuto del primo avvio: annuncia la richiesta del profilo utente. */
public class WelcomeDialog extends BasicDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays false when the dialog is left with Esci or closed any other way.
	 */
	public boolean insProfilo = false;
	private JPanel centrale = new JPanel(new FormLayout());

	public WelcomeDialog(String title) {
		// Modal, so setVisible(true) blocks the caller until one of the buttons calls dispose.
		super(App.getWindow(), title, true);
		centrale.setBorder(BorderFactory.createEmptyBorder(14, 14, 8, 14));
		centrale.add(new JLabel(UIManager.getIcon("OptionPane.informationIcon")));
		centrale.add(new JLabel("<html><body style='width:320px'><b>Benvenuto!</b><br><br>"
				+ "Questo è il primo avvio del programma.<br>"
				+ "Nella finestra successiva verrà chiesto il profilo utente: il tipo di fornitore "
				+ "e i codici fiscali che saranno riportati nei dati dell'intermediario di ogni dichiarazione. "
				+ "Il profilo si può modificare in seguito dal menu Impostazioni.<br><br>"
				+ "Premere 'Avanti' per proseguire o 'Esci' per chiudere il programma.</body></html>"));

		JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// The flag is set before dispose, so it already holds true when the blocked setVisible
		// call returns.
		JButton avanti = aggiungiBottone(bottoni, "Avanti", e -> { insProfilo = true; dispose(); });
		aggiungiBottone(bottoni, "Esci", e -> dispose());
		// Enter triggers Avanti.
		getRootPane().setDefaultButton(avanti);
		getContentPane().add(centrale, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Lets callers add components to the FormLayout panel before the dialog is shown.
	 */
	public JPanel getCentralPanel() { return centrale; }

	// ridimensiona e centra quando viene mostrata, per includere ciò che è stato aggiunto dopo
	public void setVisible(boolean b) {
		if (b) {
			pack();
			// Centres over the owner after packing, so the new size is used.
			center(this, getOwner());
		}
		super.setVisible(b);
	}
}
