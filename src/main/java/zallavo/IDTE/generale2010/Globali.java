package zallavo.IDTE.generale2010;

/**
 * Totali del modello calcolati dalla liquidazione.
 */
public class Globali {
	public long totaleRedditi = 0;
	public long totaleVersato = 0;
}
