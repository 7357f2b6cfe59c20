package zallavo.IDTE.generale2010;

/**
 * Sistema corrente: 0 uso interattivo, 6 durante la scrittura del file telematico (nessun dialogo).
 */
public class BaseTelem {
	public static int currentSystem = 0;
}
