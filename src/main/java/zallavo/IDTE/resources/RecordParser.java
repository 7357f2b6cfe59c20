package zallavo.IDTE.resources;

import zallavo.IDTE.generale2010.Util;

import java.io.Serializable;

/**
 * Record a lunghezza fissa di 1900 caratteri del file telematico, letto e scritto per campi.
 * Il tracciato dei campi (indice -> posizione, lunghezza) è quello del record B.
 */
public class RecordParser implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	public static final int LUNGHEZZA = 1900;

	// {inizio, lunghezza} per indice di campo (l'indice 0 non è usato)
	private static final int[][] CAMPI_B = {
		{0, 0},
		{0, 1},     // 1 tipo record
		{1, 16},    // 2 codice fiscale del dichiarante
		{17, 8},    // 3 progressivo modulo
		{25, 3},    // 4 spazio a disposizione dell'utente
		{28, 25},   // 5 filler
		{53, 20},   // 6 identificativo dell'utente
		{73, 16},   // 7 codice fiscale del produttore del software
		{89, 24},   // 8 cognome
		{113, 20},  // 9 nome
		{133, 60},  // 10 denominazione
		{193, 40},  // 11 comune
		{233, 2},   // 12 provincia
		{235, 2},   // 13 tipo fornitore
		{237, 16},  // 14 codice fiscale dell'intermediario
		{253, 5},   // 15 numero di iscrizione all'albo del CAF
		{258, 1},   // 16 impegno a presentare in via telematica
		{259, 8},   // 17 data dell'impegno
		{267, 16},  // 18 codice fiscale per la privacy
		{283, 8},   // 19 data di presentazione
		{291, 6},   // 20 numero telematico
	};

	private final StringBuilder record;

	public RecordParser(String valore) {
		record = new StringBuilder(Util.formStr(LUNGHEZZA, valore, Util.SINISTRA));
	}

	public String prendiValore(int indice) {
		int[] c = CAMPI_B[indice];
		return record.substring(c[0], c[0] + c[1]).trim();
	}

	// il valore è completato con spazi o troncato alla lunghezza del campo
	public void impostaValore(String valore, int indice) {
		int[] c = CAMPI_B[indice];
		record.replace(c[0], c[0] + c[1], Util.formStr(c[1], valore == null ? "" : valore, Util.SINISTRA));
	}

	public Object clone() {
		return new RecordParser(record.toString());
	}

	public String toString() {
		return record.toString();
	}
}
