package zallavo.IDAC.gui;

import java.awt.Color;

/** Colori comuni dell'interfaccia. */
public class ConstColor {
	// sfondo tenue del desktop
	public static Color modUnico2001 = new Color(226, 232, 240);
	// impostati da MainWin secondo il look and feel
	public static Color sfondoDefault, titoloDefault;
}
