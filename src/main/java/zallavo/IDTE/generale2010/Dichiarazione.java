package zallavo.IDTE.generale2010;

import java.util.Comparator;
import java.util.Vector;

/**
 * I campi compilati di una dichiarazione.
 */
public class Dichiarazione {
	private final Vector<Campo> campi;

	public Dichiarazione() {
		campi = new Vector<Campo>();
	}

	public Dichiarazione(Vector<Campo> data) {
		campi = new Vector<Campo>(data);
	}

	// copia dei campi, salvata insieme al documento
	public Vector<Campo> shareData() {
		return new Vector<Campo>(campi);
	}

	/**
	 * I campi che corrispondono ai valori indicati (null corrisponde a tutti),
	 * ordinati per modulo, quadro, rigo e colonna se richiesto.
	 */
	public Vector<Campo> ricavaCampi(String quadro, String riga, String colonna, String modulo, boolean ordinati) {
		Vector<Campo> trovati = new Vector<Campo>();
		for (Campo c : campi) {
			if ((quadro == null || quadro.equals(c.getQuadro())) && (riga == null || riga.equals(c.getRiga()))
					&& (colonna == null || colonna.equals(c.getColonna()))
					&& (modulo == null || modulo.equals(c.getNumModello())))
				trovati.add(c);
		}
		if (ordinati)
			trovati.sort(Comparator.comparing((Campo c) -> c.getNumModello() + c.getCodice()));
		return trovati;
	}

	public boolean esisteModulo(String modulo) {
		return !ricavaCampi(null, null, null, modulo, false).isEmpty();
	}

	// sostituisce il campo con lo stesso codice e modulo; un valore vuoto lo rimuove
	public void impostaCampo(Campo campo) {
		campi.removeAll(ricavaCampi(campo.getQuadro(), campo.getRiga(), campo.getColonna(), campo.getNumModello(), false));
		if (campo.getValore().trim().length() > 0) campi.add(campo);
	}

	// rimuove i campi del quadro, del solo modulo indicato o di tutti se null
	public void rimuoviCampi(String quadro, String modulo) {
		campi.removeAll(ricavaCampi(quadro, null, null, modulo, false));
	}
}
