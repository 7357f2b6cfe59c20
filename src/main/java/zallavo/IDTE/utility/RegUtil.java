/*
 * Reaches the Windows registry by calling static methods of the JDK's
 * java.util.prefs.WindowsPreferences through reflection. Each public method turns its String
 * arguments into NUL-terminated byte arrays and widens its int key handle to long before the call.
 * The open and create methods turn the returned long array back into two ints.
 */
package zallavo.IDTE.utility;

import java.lang.reflect.Method;

/**
 * Accesso al registro di Windows attraverso la classe delle preferenze di Windows del JDK.
 * Usato da MainWin.initRoot solo su Windows.
 */
public class RegUtil {
	/**
	 * Looks up the method by name and exact parameter types, forces access to it and invokes it
	 * with a null receiver, since the methods are static. Any failure, whether lookup, access or
	 * the call itself, surfaces as an IllegalStateException that names the method.
	 */
	private static Object chiama(String nome, Class<?>[] tipi, Object... argomenti) {
		try {
			Method m = Class.forName("java.util.prefs.WindowsPreferences").getDeclaredMethod(nome, tipi);
			m.setAccessible(true);
			return m.invoke(null, argomenti);
		}
		catch (Exception e) {
			throw new IllegalStateException("Registro non accessibile: " + nome, e);
		}
	}

	/**
	 * The NUL terminator is appended first, then the string is encoded with the platform default
	 * charset.
	 */
	private static byte[] conTerminatore(String s) { return (s + "\0").getBytes(); }

	/**
	 * Narrows the first two elements of the long array to int and drops any further elements.
	 */
	private static int[] handle(Object r) {
		long[] l = (long[]) r;
		return new int[] {(int) l[0], (int) l[1]};
	}

	public static int[] RegOpenKey(int hKey, String subKey, int securityMask) {
		return handle(chiama("WindowsRegOpenKey", new Class<?>[] {long.class, byte[].class, int.class}, (long) hKey, conTerminatore(subKey), securityMask));
	}

	public static int[] RegCreateKeyEx(int hKey, String subKey) {
		return handle(chiama("WindowsRegCreateKeyEx", new Class<?>[] {long.class, byte[].class}, (long) hKey, conTerminatore(subKey)));
	}

	public static byte[] RegQueryValueEx(int hKey, String valueName) {
		byte[] v = (byte[]) chiama("WindowsRegQueryValueEx", new Class<?>[] {long.class, byte[].class}, (long) hKey, conTerminatore(valueName));
		// A null result becomes an empty array. Otherwise the bytes are decoded with the default
		// charset, every NUL char is stripped (the terminator included), and the rest is
		// re-encoded.
		return v == null ? new byte[0] : new String(v).replace("\0", "").getBytes();
	}

	public static void RegSetValueEx(int hKey, String valueName, String value) {
		chiama("WindowsRegSetValueEx", new Class<?>[] {long.class, byte[].class, byte[].class}, (long) hKey, conTerminatore(valueName), conTerminatore(value));
	}

	public static void RegCloseKey(int hKey) {
		chiama("WindowsRegCloseKey", new Class<?>[] {long.class}, (long) hKey);
	}
}
