/*
 * Shows a modal profile dialog that lets the user pick a supplier type from the given list of
 * codes and enter the intermediary's tax code, CAF registration number and privacy tax code. The
 * fields start from the ProfiloIntermediario stored at index 1 of the main window's persistent
 * data, when one is there. The dialog is built and shown inside the constructor, and setVisible
 * blocks until it closes. So the caller reads isAnnullato, and then getProfiloIntermediario, after
 * construction returns.
 */
package zallavo.IDAC.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import zallavo.IDAC.struct.App;
import zallavo.IDAC.struct.ProfiloIntermediario;

/** Profilo utente: tipo di fornitore e codici dell'intermediario. Il costruttore mostra la finestra. */
public class DatiIntermediarioDialog extends BasicDialog {
	private static final long serialVersionUID = 1L;
	// intestazioni indicizzate dal tipo fornitore
	public static String[] intestazioniTipoIntermediario = {
		"", "Contribuente", "", "", "", "", "", "", "", "", "Intermediario", "", "", "Ufficio"};

	/**
	 * Becomes false only when Conferma is pressed; Annulla, Esci or the close box leave it true.
	 */
	public boolean isAnnullato = true;
	private int[] lista;
	private JComboBox<String> tipo = new JComboBox<>();
	private JTextField cf = new JTextField(16), ncaf = new JTextField(8), cfPrivacy = new JTextField(16);

	public DatiIntermediarioDialog(int[] lista) {
		this(lista, false);
	}

	// wiz: primo avvio, il tasto di annullamento diventa "Esci"
	public DatiIntermediarioDialog(int[] lista, boolean wiz) {
		super(App.getWindow(), "Profilo Utente", true);
		this.lista = lista;
		for (int t : lista) tipo.addItem(codice(t) + " - " + intestazioniTipoIntermediario[t]);

		ProfiloIntermediario pi = (ProfiloIntermediario) App.getWindow().persistentData.elementAt(1);
		if (pi != null) {
			for (int i = 0; i < lista.length; i++)
				if (codice(lista[i]).equals(pi.tipoFornitore)) tipo.setSelectedIndex(i);
			cf.setText(pi.cf);
			ncaf.setText(pi.ncaf);
			cfPrivacy.setText(pi.campoPrivacyCF);
		}

		JPanel campi = new JPanel(new FormLayout());
		campi.setBorder(BorderFactory.createEmptyBorder(12, 12, 8, 12));
		campi.add(new JLabel("Tipo fornitore:"));
		campi.add(tipo);
		campi.add(new JLabel("Codice fiscale:"));
		campi.add(cf);
		campi.add(new JLabel("N. iscrizione CAF:"));
		campi.add(ncaf);
		campi.add(new JLabel("Codice fiscale per la privacy:"));
		campi.add(cfPrivacy);

		JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton conferma = aggiungiBottone(bottoni, "Conferma", e -> { isAnnullato = false; dispose(); });
		aggiungiBottone(bottoni, wiz ? "Esci" : "Annulla", e -> dispose());
		getRootPane().setDefaultButton(conferma);
		getContentPane().add(campi, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		pack();
		center(this, getOwner());
		// Modal, so the constructor waits here until a button or the close box disposes the
		// dialog.
		setVisible(true);
		// chi mostra il profilo mette la finestra in attesa: alla chiusura torna utilizzabile
		App.getWindow().setWaiting(false);
	}

	private static String codice(int t) {
		// Zero-pads to two digits: 1 becomes "01", 10 stays "10".
		return String.format("%02d", t);
	}

	public ProfiloIntermediario getProfiloIntermediario() {
		ProfiloIntermediario pi = new ProfiloIntermediario();
		// Maps the combo position back to the type code through lista, so lista must not be empty.
		pi.tipoFornitore = codice(lista[tipo.getSelectedIndex()]);
		// Both tax codes are trimmed and upper-cased; the CAF number is only trimmed.
		pi.cf = cf.getText().trim().toUpperCase();
		pi.ncaf = ncaf.getText().trim();
		pi.campoPrivacyCF = cfPrivacy.getText().trim().toUpperCase();
		return pi;
	}
}
