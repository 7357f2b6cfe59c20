package zallavo.IDTE.generale2010;

import zallavo.IDAC.gui.MainWin;
import zallavo.IDAC.struct.App;
import zallavo.IDAC.struct.Controller;
import zallavo.IDTE.resources.RecordParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Modello di dichiarazione: i dati (Dichiarazione e record B), i totali e i controlli.
 * Ogni controllo restituisce la gravità peggiore trovata: da 14 in su è un errore.
 */
public abstract class Modello {
	protected Dichiarazione dich = new Dichiarazione();
	protected RecordParser recordB;
	protected Globali globali = new Globali();

	public String BS(int indice) { return recordB.prendiValore(indice); }
	public void setVarGlob(Globali globali) { this.globali = globali; }
	public void setDichiarazione(Dichiarazione dich) { this.dich = dich; }
	public void setRecordB(RecordParser recordB) { this.recordB = recordB; }
	public RecordParser getRecordB() { return recordB; }

	/**
	 * Imposta la data di presentazione e il numero telematico successivo per il codice fiscale
	 * della dichiarazione aperta, conservato nei dati persistenti.
	 */
	public RecordParser initNumberAndDate(RecordParser rec) {
		rec.impostaValore(new SimpleDateFormat("ddMMyyyy").format(new Date()), 19);
		MainWin win = App.getWindow();
		Hashtable<String, Integer>[] progressivi = win.getProgressivi();
		if (progressivi[Controller.selectedModello] == null)
			progressivi[Controller.selectedModello] = new Hashtable<String, Integer>();
		int numero = win.getProgressivoForCF() + 1;
		win.setProgressivo(numero);
		rec.impostaValore(String.format("%06d", numero), 20);
		return rec;
	}

	public abstract int preliquidaFissaB();
	public abstract int preliquida();
	public abstract int liquida();
}
