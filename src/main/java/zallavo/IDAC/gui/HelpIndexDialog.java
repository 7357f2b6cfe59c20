/*
 * Lets the user pick a help document from an index read over the web, then opens it.
 * showAndGetFileName reads indice.txt from helpDir under App.WEB_RESOURCES into the parallel
 * vectors file and titoli. It then builds the list and buttons and shows the modal dialog. After
 * the dialog closes, a chosen file is opened through the main window and its path is returned.
 */
package zallavo.IDAC.gui;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import zallavo.IDAC.struct.App;
import zallavo.IDAC.struct.AutoUpgrade;

/** Elenco dei documenti di istruzioni pubblicati sul sito, da cui aprire quello scelto. */
public class HelpIndexDialog extends BasicDialog {
	private static final long serialVersionUID = 1L;
	private MainWin win;
	private String helpDir, scelto;
	/**
	 * file and titoli are parallel: entry i of titoli is shown in the list and entry i of file is
	 * opened.
	 */
	private Vector<String> file = new Vector<>(), titoli = new Vector<>();
	/**
	 * The list reads its rows from titoli, which is still empty here and is filled later by
	 * leggiIndice.
	 */
	private JList<String> lista = new JList<>(titoli);

	// type: tipo di elenco (uno solo per ora)
	public HelpIndexDialog(MainWin win, int type, String helpDir) {
		super(win, "Indice istruzioni", true);
		this.win = win;
		this.helpDir = helpDir;
	}

	// mostra l'indice, apre il documento scelto e ne restituisce il percorso (null se annullato)
	public String showAndGetFileName() {
		try {
			leggiIndice();
		}
		catch (Exception e) {
			// Any failure to fetch or read the index shows a warning and returns null without
			// showing the dialog.
			MainWin.showMsgDialog("Impossibile leggere l'indice delle istruzioni.", "Attenzione");
			return null;
		}
		costruisci();
		setVisible(true);
		// Null when the dialog was cancelled or closed without choosing.
		if (scelto == null) return null;
		win.executeCommandWeb(helpDir + scelto);
		return helpDir + scelto;
	}

	// righe dell'indice: "file.pdf;Titolo del documento"
	private void leggiIndice() throws Exception {
		String url = App.WEB_RESOURCES + helpDir + "indice.txt";
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				AutoUpgrade.apri(url).getInputStream(), StandardCharsets.UTF_8))) {
			for (String riga; (riga = r.readLine()) != null; ) {
				int p = riga.indexOf(';');
				// Lines without a semicolon are skipped; the text after the first semicolon is the
				// title, so "guida.pdf;Guida" gives file guida.pdf and title Guida.
				if (p < 0) continue;
				file.add(riga.substring(0, p).trim());
				titoli.add(riga.substring(p + 1).trim());
			}
		}
	}

	private void costruisci() {
		lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// On an empty index no row gets selected, so Apri then finds no selection and returns.
		lista.setSelectedIndex(0);
		lista.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) apri();
			}
		});
		JPanel bottoni = new JPanel();
		JButton apri = aggiungiBottone(bottoni, "Apri", e -> apri());
		// Annulla only hides the dialog, which ends the modal wait with scelto still null.
		aggiungiBottone(bottoni, "Annulla", e -> setVisible(false));
		JScrollPane sp = new JScrollPane(lista);
		sp.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		getContentPane().add(sp, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(apri);
		setSize(380, 280);
		setLocationRelativeTo(win);
	}

	// ricorda il documento selezionato e chiude
	private void apri() {
		int i = lista.getSelectedIndex();
		if (i < 0) return;
		scelto = file.get(i);
		setVisible(false);
	}
}
