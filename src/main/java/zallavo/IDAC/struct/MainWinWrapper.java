package zallavo.IDAC.struct;

/**
 * Nome della risorsa di configurazione dell'applicazione.
 */
public class MainWinWrapper {
	public static String getInitFileName() { return "AS10.xml"; }
}
