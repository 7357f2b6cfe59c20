package zallavo.IDTE.generale2010;

/**
 * Funzioni di servizio sulle stringhe.
 */
public class Util {
	public static final char SINISTRA = 'S', DESTRA = 'D';

	// valore allineato a sinistra o a destra su len caratteri, troncato se più lungo
	public static String formStr(int len, String value, char align) {
		if (value.length() >= len) return value.substring(0, len);
		String spazi = " ".repeat(len - value.length());
		return align == DESTRA ? spazi + value : value + spazi;
	}

	public static String replaceString(String s, String from, String to) {
		return s.replace(from, to);
	}
}
