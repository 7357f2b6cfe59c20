package zallavo.IDAC.struct;

import java.awt.Font;

/**
 * Costanti comuni: sistema operativo e i quattro caratteri dei form.
 */
public interface AppConstants {
	boolean isMac = System.getProperty("os.name").startsWith("Mac");
	Font formFont1 = new Font("Dialog", Font.PLAIN, 11);
	Font formFont2 = new Font("Dialog", Font.PLAIN, 12);
	Font formFont3 = new Font("Dialog", Font.BOLD, 12);
	Font formFont4 = new Font("Dialog", Font.PLAIN, 14);
}
