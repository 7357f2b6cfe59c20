package zallavo.IDTE.generale2010;

import java.util.Vector;

/**
 * Raccoglie le segnalazioni dei controlli: per l'utente nell'uso normale,
 * nel registro dell'importazione mentre dataImporter è impostato.
 */
public class Diagnostici {
	public static final int AVVISO = 4, ERRORE = 16;
	public static DataImporter dataImporter = null;
	private static final Vector<String> messaggi = new Vector<String>();

	// registra la segnalazione e ne restituisce la gravità (da 14 in su è un errore)
	public static int segnala(int gravita, String messaggio) {
		String m = (gravita >= 14 ? "Errore: " : "Avviso: ") + messaggio;
		if (dataImporter != null) dataImporter.log(m);
		else messaggi.add(m);
		return gravita;
	}

	// restituisce le segnalazioni raccolte e svuota l'elenco
	public static synchronized Vector<String> svuota() {
		Vector<String> v = new Vector<String>(messaggi);
		messaggi.clear();
		return v;
	}
}
