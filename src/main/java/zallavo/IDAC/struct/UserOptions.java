/*
 * Holds the user's window position, form font, proxy connection settings and a provider flag as
 * public serializable fields with defaults.
 */
package zallavo.IDAC.struct;

import java.awt.Font;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Preferenze dell'utente salvate in userOptions.ser.
 */
public class UserOptions implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Default window is 860 by 620 pixels, 40 pixels from the top-left corner.
	 */
	public Rectangle windowBounds = new Rectangle(40, 40, 860, 620);
	public Font formFont = AppConstants.formFont2;
	public boolean proxy = false;
	public String server = "", port = "", user = "", psw = "";
	public boolean flagFornitoreUfficio = false;
}
