/*
 * Dialog for an import from a telematic archive, with a description, a path field with a browse
 * button, a log area, a progress bar and Importa/Annulla buttons. It only builds and exposes these
 * parts. The code that uses it attaches listeners to the buttons and tells them apart by the
 * Browse, Import and Cancel action commands. That code also writes to the log and progress bar and
 * calls setImporting, setCancelOrExit and setWaiting as the work goes on. The Importa button is
 * enabled only while the path field holds non-blank text. The close box does nothing while
 * importing is true.
 */
package zallavo.IDAC.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import zallavo.IDAC.struct.App;

/** Finestra dell'importazione da archivio telematico: file, avanzamento e registro. */
public class ImportDialog extends BasicDialog {
	private static final long serialVersionUID = 1L;
	private JTextField pathField = new JTextField(30);
	private JButton butBrowse = new JButton("Sfoglia..."), butImport = new JButton("Importa"),
			butCancel = new JButton("Annulla");
	private JProgressBar progressBar = new JProgressBar();
	private JTextArea logArea = new JTextArea(10, 50);
	/**
	 * While true the close box is ignored; only the user of the dialog sets it, through
	 * setImporting.
	 */
	private boolean importing;

	// i listener dei bottoni li aggiunge chi usa la finestra
	public ImportDialog(boolean modal, String description, int descriptionRows) {
		super(App.getWindow(), "Importa", modal);
		// Closing is left to the listener below so it can be refused during an import.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (!importing) closeDialog();
			}
		});

		// descriptionRows sets the height of the description; its 50 columns match the width of
		// the log area.
		JTextArea desc = new JTextArea(description, descriptionRows, 50);
		desc.setEditable(false);
		desc.setLineWrap(true);
		desc.setWrapStyleWord(true);
		desc.setOpaque(false);
		desc.setFocusable(false);
		JScrollPane descPane = new JScrollPane(desc);
		descPane.setBorder(null);

		butBrowse.setActionCommand("Browse");
		butImport.setActionCommand("Import");
		butCancel.setActionCommand("Cancel");
		// Starts disabled because the path field starts empty.
		butImport.setEnabled(false);
		// il bottone Importa si attiva quando c'è un percorso
		pathField.getDocument().addDocumentListener(new DocumentListener() {
			// Every kind of document change rechecks the field, so typing, deleting and setText
			// all update the button.
			public void insertUpdate(DocumentEvent e) { aggiorna(); }
			public void removeUpdate(DocumentEvent e) { aggiorna(); }
			public void changedUpdate(DocumentEvent e) { aggiorna(); }
		});

		JPanel percorso = new JPanel(new BorderLayout(6, 0));
		percorso.add(new JLabel("File:"), BorderLayout.WEST);
		percorso.add(pathField, BorderLayout.CENTER);
		percorso.add(butBrowse, BorderLayout.EAST);

		logArea.setEditable(false);
		JPanel centro = new JPanel(new BorderLayout(0, 6));
		centro.add(percorso, BorderLayout.NORTH);
		centro.add(new JScrollPane(logArea), BorderLayout.CENTER);
		centro.add(progressBar, BorderLayout.SOUTH);

		JPanel pannello = new JPanel(new BorderLayout(0, 8));
		pannello.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		pannello.add(descPane, BorderLayout.NORTH);
		pannello.add(centro, BorderLayout.CENTER);

		JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bottoni.add(butImport);
		bottoni.add(butCancel);
		getContentPane().add(pannello, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		pack();
		center(this, getOwner());
	}

	private void aggiorna() {
		// Text made only of spaces counts as empty.
		butImport.setEnabled(pathField.getText().trim().length() > 0);
	}

	public JTextField getPathField() { return pathField; }
	public JButton getButBrowse() { return butBrowse; }
	public JButton getButImport() { return butImport; }
	public JButton getButCancel() { return butCancel; }
	public JProgressBar getProgressBar() { return progressBar; }
	public JTextArea getLogArea() { return logArea; }

	public boolean isImporting() { return importing; }

	// durante l'importazione la finestra non si può chiudere
	public void setImporting(boolean importing) { this.importing = importing; }

	public void setCancelOrExit(boolean cancel) {
		// One button aborts during work and closes afterwards; only its label changes, and its
		// action command stays Cancel.
		butCancel.setText(cancel ? "Annulla" : "Chiudi");
	}

	public void setWaiting(boolean wait) {
		// The cursor changes on this dialog only, not on the main window.
		setCursor(Cursor.getPredefinedCursor(wait ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	public void closeDialog() {
		// Unlike the close box, this disposes the dialog whatever the value of importing.
		dispose();
	}
}
