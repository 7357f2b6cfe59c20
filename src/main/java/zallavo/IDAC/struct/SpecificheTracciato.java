package zallavo.IDAC.struct;

import zallavo.IDAC.gui.DialogBox;
import zallavo.IDAC.gui.MainWin;
import zallavo.IDTE.generale2010.Campo;
import zallavo.IDTE.generale2010.Dichiarazione;
import zallavo.IDTE.generale2010.Modello;
import zallavo.IDTE.generale2010.Util;
import zallavo.IDTE.resources.RecordParser;

import javax.swing.JOptionPane;

/**
 * Specifiche del file telematico del modello: record A, B, di testa dei record variabili e Z.
 * I record fissi sono di 1897 caratteri: Tracciato aggiunge "A\r\n".
 */
public class SpecificheTracciato {
	// tipi di record variabili per modello
	public static char[][] TIPI_RECORD = {{'C'}};
	public static String ANNO = "10";
	private static final int FISSA = 1897;

	public Modello getModello() { return App.getController().getModello(); }

	// 'A', codice fornitura, tipo e codice fiscale del fornitore; a 1649 i 31 spazi del codice di controllo
	public void fissaA(StringBuffer buf) {
		ProfiloIntermediario pi = (ProfiloIntermediario) App.getWindow().persistentData.elementAt(1);
		buf.append('A').append(Util.formStr(5, App.CODICE + App.ANNO, Util.SINISTRA))
				.append(Util.formStr(2, pi.tipoFornitore, Util.SINISTRA)).append(Util.formStr(16, pi.cf, Util.SINISTRA));
		completa(buf);
	}

	public void fissaB(StringBuffer buf, RecordParser recB) {
		buf.append(recB.toString(), 0, FISSA);
	}

	// testa di 89 caratteri: tipo, codice fiscale, numero di modulo, spazi
	public StringBuffer fissaRecVariabili(char tipo, String cf, Dichiarazione dich, int loop) {
		StringBuffer buf = new StringBuffer().append(tipo).append(Util.formStr(16, cf, Util.SINISTRA))
				.append(String.format("%08d", loop));
		return buf.append(" ".repeat(89 - buf.length()));
	}

	// 'Z', 14 spazi, numero di record B e numero di record di ogni tipo variabile
	public void fissaZ(StringBuffer buf, int[] iniziRiga) {
		buf.append('Z').append(" ".repeat(14)).append(String.format("%09d", 1));
		for (int n : iniziRiga) buf.append(String.format("%09d", n));
		completa(buf);
	}

	private void completa(StringBuffer buf) {
		buf.append(" ".repeat(FISSA - buf.length()));
	}

	public char getRecordVariabile(int indice) {
		return TIPI_RECORD[Controller.selectedModello][indice];
	}

	// i quadri del modello vanno nei record C, i Dati anagrafici nel record B
	public char getRecordVariabile(Campo campo) {
		return campo.getQuadro().equals("AN") ? (char) 0 : 'C';
	}

	public int getIndiceRecordVariabile(char tipo) {
		return String.valueOf(TIPI_RECORD[Controller.selectedModello]).indexOf(tipo);
	}

	public char getAllineamento() { return Util.SINISTRA; }

	// nessun programma di controllo e firma è disponibile: si indica dove è il file
	public void autentica(boolean fileOk, String nomeFile) {
		MainWin.showMsgDialog("Il file telematico è stato creato:" + DialogBox.hilight(nomeFile)
				+ "Prima dell'invio va controllato e firmato con il software di controllo.", "Creazione file telematico", JOptionPane.INFORMATION_MESSAGE);
	}
}
