/*
 * Offers a modal choice of a document name. Type 1 asks for a name to save under, and any other
 * type lists the .diz files in the declarations folder for opening. The constructor builds the
 * dialog; showAndGetFileName shows it and returns what conferma stored. That is the typed name
 * when saving, or the folder path plus the chosen base name when opening, and null when cancelled.
 */
package zallavo.IDAC.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import zallavo.IDAC.struct.App;

/**
 * Scelta del documento: tipo 1 chiede il nome con cui salvare, gli altri tipi
 * elencano le dichiarazioni salvate da aprire.
 */
public class FileListDialog extends BasicDialog {
	private static final long serialVersionUID = 1L;
	private String risultato = null;
	private JTextField nome = new JTextField(24);
	private JList<String> elenco;
	/**
	 * Folder that is listed, and also the prefix joined to the selected name in the result.
	 */
	private String dir = App.ABSOLUTE_PATH + App.DIR_FILE + App.DICH_DIR[0];

	public FileListDialog(MainWin win, int type) {
		super(win, type == 1 ? "Salva con nome..." : "Apri Dichiarazione", true);
		JPanel centro = new JPanel(new BorderLayout(0, 6));
		centro.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = aggiungiBottone(bottoni, "OK", e -> conferma());
		aggiungiBottone(bottoni, "Annulla", e -> dispose());
		getRootPane().setDefaultButton(ok);

		if (type == 1) {
			centro.add(new JLabel("Nome:"), BorderLayout.NORTH);
			centro.add(nome, BorderLayout.CENTER);
		}
		else {
			// i documenti salvati, in ordine e senza estensione
			String[] files = new File(dir).list((d, n) -> n.endsWith(".diz"));
			// File.list returns null when the folder is missing or unreadable; that case is
			// treated as an empty folder.
			if (files == null) files = new String[0];
			Arrays.sort(files);
			// Removes the four characters of ".diz", so "rossi.diz" is shown as "rossi".
			for (int i = 0; i < files.length; i++) files[i] = files[i].substring(0, files[i].length() - 4);
			// With nothing to open, a disabled placeholder row is shown and OK is disabled, so the
			// placeholder can never be returned.
			if (files.length == 0) {
				elenco = new JList<>(new String[] {"Nessuna dichiarazione salvata."});
				elenco.setEnabled(false);
				ok.setEnabled(false);
			}
			else {
				elenco = new JList<>(files);
				elenco.setSelectedIndex(0);
				elenco.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						if (e.getClickCount() == 2 && elenco.getSelectedValue() != null) conferma();
					}
				});
			}
			JScrollPane sp = new JScrollPane(elenco);
			sp.setPreferredSize(new Dimension(320, 240));
			centro.add(new JLabel("Dichiarazioni salvate:"), BorderLayout.NORTH);
			centro.add(sp, BorderLayout.CENTER);
		}
		getContentPane().add(centro, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		pack();
		center(this, win);
	}

	private void conferma() {
		// A null elenco means save mode; the typed name is returned trimmed and may be empty.
		if (elenco == null) risultato = nome.getText().trim();
		else if (elenco.getSelectedValue() != null) risultato = dir + elenco.getSelectedValue();
		else return;
		dispose();
	}

	// mostra la finestra e restituisce il nome scelto (null se annullato)
	public String showAndGetFileName() {
		setVisible(true);
		// Runs after the modal dialog closes; the value is still null unless conferma stored one.
		return risultato;
	}

	// indice del modello della cartella del documento scelto: c'è un solo modello
	public int getSelectedModello() {
		return 0;
	}
}
