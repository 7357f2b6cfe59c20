/*
 * Shared logging and progress reporting for importers. Both outputs are optional and do nothing
 * until their setters are called.
 */
package zallavo.IDTE.generale2010;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Base delle importazioni: registro delle operazioni e barra di avanzamento.
 */
public class DataImporter {
	protected JTextArea logArea;
	protected JProgressBar progressDisplay;

	public void setLogArea(JTextArea logArea) { this.logArea = logArea; }
	public void setProgressDisplay(JProgressBar progress) { this.progressDisplay = progress; }

	public void log(String messaggio) {
		System.out.println("Importazione: " + messaggio);
		// The append is posted with invokeLater so the text area is touched only on the event
		// thread, whichever thread calls log. The console line is printed either way.
		if (logArea != null) SwingUtilities.invokeLater(() -> logArea.append(messaggio + "\n"));
	}

	protected void avanza(int valore) {
		if (progressDisplay != null) SwingUtilities.invokeLater(() -> progressDisplay.setValue(valore));
	}
}
