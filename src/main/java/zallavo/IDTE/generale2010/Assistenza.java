package zallavo.IDTE.generale2010;

import zallavo.IDTE.resources.RecordParser;

import java.util.Vector;

/**
 * Il modello di questo programma: i Dati anagrafici nel record B e i quadri RA (redditi)
 * e RB (versamenti, su più moduli) nei record C, con i loro controlli e totali.
 */
public class Assistenza extends Modello {
	// tipi di campo: CF codice fiscale, AN testo, PR sigla, N importo o numero, T totale calcolato
	public static final int QUADRO = 0, RIGA = 1, COLONNA = 2, DESCRIZIONE = 3, TIPO = 4, LUNGHEZZA = 5;
	// per i Dati anagrafici il rigo è l'indice del campo nel record B
	public static final String[][] CAMPI = {
		{"AN", "002", "", "Codice fiscale", "CF", "16"},
		{"AN", "008", "", "Cognome", "AN", "24"},
		{"AN", "009", "", "Nome", "AN", "20"},
		{"AN", "010", "", "Denominazione", "AN", "60"},
		{"AN", "011", "", "Comune del domicilio fiscale", "AN", "40"},
		{"AN", "012", "", "Provincia (sigla)", "PR", "2"},
		{"RA", "001", "001", "Redditi di lavoro dipendente", "N", "11"},
		{"RA", "002", "001", "Redditi di pensione", "N", "11"},
		{"RA", "003", "001", "Altri redditi", "N", "11"},
		{"RA", "004", "001", "Totale redditi", "T", "11"},
		{"RB", "001", "001", "Codice tributo", "N", "4"},
		{"RB", "001", "002", "Importo versato", "N", "11"},
		{"RB", "001", "003", "Descrizione del versamento", "AN", "60"},
	};
	public static final String[][] QUADRI = {
		{"AN", "Dati anagrafici"}, {"RA", "Quadro RA - Redditi"}, {"RB", "Quadro RB - Versamenti"}};
	private static final String MODULO_1 = "00000001";

	public static Vector<String[]> campiQuadro(String quadro) {
		Vector<String[]> v = new Vector<String[]>();
		for (String[] c : CAMPI) if (c[QUADRO].equals(quadro)) v.add(c);
		return v;
	}

	public static String descrizioneQuadro(String quadro) {
		for (String[] q : QUADRI) if (q[0].equals(quadro)) return q[1];
		return quadro;
	}

	// gruppi di quadri stampati insieme, una volta per modulo
	public String[][] getGruppiStampa() {
		return new String[][] {{"RA", "RB"}};
	}

	// scrive il profilo: tipo fornitore, CF, n. CAF, impegno, data impegno, CF privacy
	public void resetSezioneIntermediario(RecordParser rec, String[] datiInterm) {
		for (int i = 0; i < 6; i++) rec.impostaValore(datiInterm[i], 13 + i);
	}

	// codice fiscale di persona fisica (16 caratteri) o numerico (11 cifre) con il suo carattere di controllo
	public static boolean controllaCF(String cf) {
		if (cf.matches("[0-9]{11}")) {
			int somma = 0;
			for (int i = 0; i < 10; i++) {
				int d = cf.charAt(i) - '0';
				if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
				somma += d;
			}
			return (10 - somma % 10) % 10 == cf.charAt(10) - '0';
		}
		if (!cf.matches("[A-Z0-9]{15}[A-Z]")) return false;
		int[] dispari = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23};
		int somma = 0;
		for (int i = 0; i < 15; i++) {
			char c = cf.charAt(i);
			int v = Character.isDigit(c) ? c - '0' : c - 'A';
			somma += i % 2 == 0 ? dispari[v] : v;
		}
		return cf.charAt(15) == 'A' + somma % 26;
	}

	public int preliquidaFissaB() {
		int g = 0;
		String cf = BS(2);
		if (cf.length() == 0) g = Math.max(g, Diagnostici.segnala(Diagnostici.ERRORE, "Codice fiscale non indicato"));
		else if (!controllaCF(cf)) g = Math.max(g, Diagnostici.segnala(Diagnostici.ERRORE, "Codice fiscale " + cf + " non valido"));
		if ((BS(8).length() == 0 || BS(9).length() == 0) && BS(10).length() == 0)
			g = Math.max(g, Diagnostici.segnala(Diagnostici.ERRORE, "Indicare cognome e nome oppure la denominazione"));
		if (BS(11).length() > 0) {
			String provincia = ComuniProvincia.provincia(BS(11));
			if (provincia == null)
				g = Math.max(g, Diagnostici.segnala(Diagnostici.AVVISO, "Il comune " + BS(11) + " non è nell'elenco dei comuni"));
			else if (!provincia.equalsIgnoreCase(BS(12)))
				g = Math.max(g, Diagnostici.segnala(Diagnostici.ERRORE, "La provincia del comune " + BS(11) + " è " + provincia));
		}
		return g;
	}

	public int preliquida() {
		return controllaQuadro(null);
	}

	// controlla i campi del quadro (di tutti i quadri se null) secondo la loro definizione
	public int controllaQuadro(String quadro) {
		int g = 0;
		for (Campo c : dich.ricavaCampi(quadro, null, null, null, true)) {
			String[] def = definizione(c);
			String v = c.getValore().trim();
			String nome = "Quadro " + c.getQuadro() + " rigo " + c.getRiga() + " colonna " + c.getColonna()
					+ " (modulo " + Integer.parseInt(c.getNumModello()) + ")";
			if (def == null)
				g = Math.max(g, Diagnostici.segnala(Diagnostici.ERRORE, nome + ": campo non previsto"));
			else if (v.length() > Integer.parseInt(def[LUNGHEZZA]))
				g = Math.max(g, Diagnostici.segnala(Diagnostici.ERRORE, nome + ": oltre " + def[LUNGHEZZA] + " caratteri"));
			else if ("NT".contains(def[TIPO]) && !v.matches("[0-9]+"))
				g = Math.max(g, Diagnostici.segnala(Diagnostici.ERRORE, nome + ": indicare un numero intero"));
			else if (c.getCodice().equals("RB001002")
					&& dich.ricavaCampi("RB", "001", "001", c.getNumModello(), false).isEmpty())
				g = Math.max(g, Diagnostici.segnala(Diagnostici.ERRORE, nome + ": manca il codice tributo del versamento"));
		}
		return g;
	}

	// calcola il totale del quadro RA e i totali del modello
	public int liquida() {
		try {
			globali.totaleRedditi = somma("RA", "001", null) + somma("RA", "002", null) + somma("RA", "003", null);
			globali.totaleVersato = somma("RB", "001", "002");
		}
		catch (NumberFormatException e) {
			return Diagnostici.segnala(Diagnostici.ERRORE, "Importi non numerici: totali non calcolati");
		}
		dich.impostaCampo(new Campo("RA", "004", "001", globali.totaleRedditi == 0 ? "" : "" + globali.totaleRedditi, MODULO_1));
		return 0;
	}

	private long somma(String quadro, String riga, String colonna) {
		long s = 0;
		for (Campo c : dich.ricavaCampi(quadro, riga, colonna, null, false)) s += Long.parseLong(c.getValore().trim());
		return s;
	}

	private static String[] definizione(Campo c) {
		for (String[] d : CAMPI)
			if (d[QUADRO].equals(c.getQuadro()) && d[RIGA].equals(c.getRiga()) && d[COLONNA].equals(c.getColonna())) return d;
		return null;
	}
}
