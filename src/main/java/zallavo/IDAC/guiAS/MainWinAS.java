/*
 * Starts the program for the AS10 model. The main window is registered with App first, then a
 * second instance is blocked on AppLock.PORTA, and the app starts with the command-line arguments.
 */
package zallavo.IDAC.guiAS;

import zallavo.IDAC.gui.MainWin;
import zallavo.IDAC.struct.App;
import zallavo.IDAC.struct.AppLock;
import zallavo.IDAC.struct.Controller;

/**
 * Avvio del programma: la finestra principale del modello AS10.
 */
public class MainWinAS extends MainWin {
	private static final long serialVersionUID = 1L;

	protected void initializeController() {
		controller = new Controller();
	}

	public static void main(String[] args) {
		App.setWindow(new MainWinAS());
		blockMultipleExecution(AppLock.PORTA);
		startApp(args);
	}
}
