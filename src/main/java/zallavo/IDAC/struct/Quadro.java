package zallavo.IDAC.struct;

import zallavo.IDAC.gui.MainWin;
import zallavo.IDTE.generale2010.Assistenza;
import zallavo.IDTE.generale2010.Diagnostici;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Il quadro di un nodo: codice e numero di modulo (o di rigo).
 */
public class Quadro implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String codice;
	private final int indice;

	public Quadro(String codice, int indice) {
		this.codice = codice;
		this.indice = indice;
	}

	public String getValue() { return codice; }
	public int evaluateIndex() { return indice; }

	/**
	 * Controlla i dati del quadro e calcola i totali; mostra gli errori, e anche gli avvisi
	 * se l'opzione "Mostra sempre elenco segnalazioni" è attiva. Restituisce la gravità peggiore.
	 */
	public int validate(boolean showMessages) {
		Controller ctrl = App.getController();
		ctrl.updateIdentifyValue();
		Assistenza mod = (Assistenza) ctrl.getModello();
		Diagnostici.svuota();
		int g = codice.equals("AN") ? mod.preliquidaFissaB() : Math.max(mod.controllaQuadro(codice), mod.liquida());
		Vector<String> msg = Diagnostici.svuota();
		if (showMessages && !msg.isEmpty() && (g >= 14 || App.getWindow().isOptionSelected(MainWin.OPT_ITEM_CONFIRMED_ASK)))
			MainWin.showMsgDialog("Segnalazioni " + Assistenza.descrizioneQuadro(codice) + ":\n" + String.join("\n", msg),
					"Controllo dati", g >= 14 ? JOptionPane.ERROR_MESSAGE : JOptionPane.WARNING_MESSAGE);
		return g;
	}
}
