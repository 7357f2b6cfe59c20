package zallavo.IDTE.generale2010;

import java.io.Serializable;

/**
 * Un campo compilato della dichiarazione: quadro, rigo, colonna, valore e numero di modulo.
 */
public class Campo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String quadro, riga, colonna, valore, numModello;

	public Campo(String quadro, String riga, String colonna, String valore, String numModello) {
		this.quadro = quadro;
		this.riga = riga;
		this.colonna = colonna;
		this.valore = valore;
		this.numModello = numModello;
	}

	public String getQuadro() { return quadro; }
	public String getRiga() { return riga; }
	public String getColonna() { return colonna; }
	public String getValore() { return valore; }
	public String getNumModello() { return numModello; }

	// codice del campo nel file telematico: quadro, rigo e colonna
	public String getCodice() { return quadro + riga + colonna; }
}
