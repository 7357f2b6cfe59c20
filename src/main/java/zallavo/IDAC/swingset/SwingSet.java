package zallavo.IDAC.swingset;

import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Costruttore dei form dei quadri: quello corrente crea etichette e campi del quadro.
 */
public abstract class SwingSet {
	private static SwingSet currentSetManager;

	public static void setCurrentSetManager(SwingSet manager) { currentSetManager = manager; }
	public static SwingSet getCurrentSetManager() { return currentSetManager; }

	// aggiunge al pannello etichette e campi del quadro; i campi, con il loro codice come nome, vanno in campi
	public abstract void costruisciForm(JPanel pannello, String quadro, Vector<JTextField> campi);
}
