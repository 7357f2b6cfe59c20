/*
 * Runs a whole application lifecycle in one test: a first start in a fresh home directory, and a
 * second JVM that must detect the running instance. It then exits after changing the window, the
 * font and an option, and restarts, expecting all three restored from the saved persistent data.
 * The steps share the window and the home directory, so they only work in this order.
 */
package zallavo.IDAC.gui;

import static org.junit.Assert.*;
import static zallavo.IDAC.gui.Programma.*;

import zallavo.IDAC.guiAS.MainWinAS;
import zallavo.IDAC.struct.App;
import zallavo.IDAC.struct.AppConstants;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

public class AvvioTest {

	@Test
	public void primoAvvioSecondoAvvioChiusuraERipristino() throws Exception {
		// primo avvio: benvenuto, poi il profilo
		Thread risposte = new Thread(() -> {
			try {
				// The welcome and profile dialogs are answered from a separate thread because
				// avvia(false) does not answer them. The profile is confirmed as shown, which
				// gives the Contribuente title checked below.
				premi("Avanti");
				premi("Conferma");
			}
			catch (Exception e) { }
		});
		risposte.start();
		MainWin win = avvia(false);
		assertEquals("AS", App.CODICE);
		assertTrue(win.getTitle(), win.getTitle().contains("(Contribuente )"));

		// un secondo avvio trova l'istanza in esecuzione
		Process secondo = new ProcessBuilder("java", "-cp", "target/classes", "-Duser.home=" + home,
				MainWinAS.class.getName()).redirectErrorStream(true).start();
		// Reads the merged output until a line mentions Already running or the stream ends. riga
		// stays null only when the stream ends, and the assertion below treats that as failure.
		BufferedReader out = new BufferedReader(new InputStreamReader(secondo.getInputStream()));
		String riga;
		while ((riga = out.readLine()) != null && !riga.contains("Already running")) ;
		secondo.destroyForcibly();
		assertNotNull("il secondo avvio non si è accorto del primo", riga);

		// finestra, carattere e opzione cambiati, poi Esci
		suEdt(() -> {
			win.setBounds(10, 20, 700, 500);
			win.getOptionItems()[MainWin.OPT_ITEM_MOVE_SPLIT].doClick();
		});
		comando("DimChar4");
		// Closing writes persistentData.ser under App.ABSOLUTE_PATH, which the restart reads back.
		suEdt(() -> win.closeApplication(false));
		assertTrue(new File(App.ABSOLUTE_PATH + "persistentData.ser").exists());

		// il nuovo avvio ripristina tutto senza benvenuto
		App.setWindow(new MainWinAS());
		// A fresh MainWinAS is registered before startApp, which runs off the test thread; the
		// wait ends once that window is visible.
		new Thread(() -> MainWin.startApp(new String[0])).start();
		aspetta(() -> App.getWindow().isVisible());
		MainWin nuova = App.getWindow();
		assertEquals(new Rectangle(10, 20, 700, 500), nuova.getBounds());
		assertEquals(AppConstants.formFont4, App.formFont);
		assertTrue(nuova.isOptionSelected(MainWin.OPT_ITEM_MOVE_SPLIT));
		// This option is never clicked here, so this checks that an untouched option also comes
		// back as it was.
		assertTrue(nuova.isOptionSelected(MainWin.OPT_ITEM_DEL_ASK));
	}
}
