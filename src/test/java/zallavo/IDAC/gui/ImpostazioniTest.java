/*
 * Tests the options, font, profile, help, about, connection and update commands against a local
 * HTTP server on port 8079. The server serves files from stubs/www and records each request line.
 * The methods run in name order on one window. d_ stops the server and starts it again so that e_
 * can reach it, and e_ checks that the update goes through the proxy it configures just before.
 */
package zallavo.IDAC.gui;

import static org.junit.Assert.*;
import static zallavo.IDAC.gui.Programma.*;

import zallavo.IDAC.struct.App;
import zallavo.IDAC.struct.AppConstants;
import zallavo.IDAC.struct.ProfiloIntermediario;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImpostazioniTest {
	static MainWin win;
	static HttpServer server;
	/**
	 * Copy-on-write because the server handler adds entries from the server's thread while the
	 * test thread reads them.
	 */
	static List<String> richieste = new CopyOnWriteArrayList<>();
	static String versione; // se impostata, è la risposta a versione.txt

	// il sito del produttore: i file di stubs/www; registra le righe di richiesta
	static void avviaServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8079), 0);
		server.createContext("/", s -> {
			richieste.add(s.getRequestMethod() + " " + s.getRequestURI());
			// The file is looked up by the URI path alone, so a proxy-style request carrying the
			// full URL still maps to the same file.
			File f = new File("stubs/www" + s.getRequestURI().getPath());
			// A set versione overrides the content of versione.txt. A missing file gets a 404 with
			// no body, signalled by the length -1.
			byte[] b = versione != null && f.getName().equals("versione.txt") ? versione.getBytes()
					: f.isFile() ? Files.readAllBytes(f.toPath()) : null;
			s.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
			if (b != null) s.getResponseBody().write(b);
			s.close();
		});
		server.start();
	}

	@BeforeClass
	public static void avvio() throws Exception {
		avviaServer();
		win = avvia(true);
	}

	@AfterClass
	public static void fine() {
		server.stop(0);
	}

	@Test
	public void a_opzioniECaratteri() throws Exception {
		for (int i = 0; i < 3; i++) {
			// Option i maps to bit 1 << i of the integer at persistentData index 2; for i = 2 that
			// is 4. Each option is clicked twice, so it ends as it started.
			int bit = 1 << i, voce = i;
			boolean prima = win.getOptionItems()[i].isSelected();
			assertEquals(prima, ((Integer) win.persistentData.get(2) & bit) != 0);
			suEdt(() -> win.getOptionItems()[voce].doClick());
			assertEquals(!prima, ((Integer) win.persistentData.get(2) & bit) != 0);
			suEdt(() -> win.getOptionItems()[voce].doClick());
			assertEquals(prima, ((Integer) win.persistentData.get(2) & bit) != 0);
		}
		comando("DimChar4");
		aspetta(() -> App.formFont.equals(AppConstants.formFont4));
		// Font choice 4 also gives the shared message box a 15-point font.
		assertEquals(15, DialogBox.getModel().getMsgBox().getFont().getSize());
	}

	@Test
	public void b_profiloUtente() throws Exception {
		Object profilo = win.persistentData.get(1);
		comando("ProfUtente");
		aspetta(() -> trova(JComboBox.class) != null);
		assertEquals("10 - Intermediario", trova(JComboBox.class).getSelectedItem());
		premi("Annulla");
		// An empty event-thread task, which returns only once the events queued before it have
		// run.
		suEdt(() -> { });
		// Annulla must keep the very same profile object.
		assertSame(profilo, win.persistentData.get(1));
		assertTrue(win.getTitle(), win.getTitle().contains("(Intermediario )"));

		comando("ProfUtente");
		aspetta(() -> trova(JComboBox.class) != null);
		suEdt(() -> trova(JComboBox.class).setSelectedItem("13 - Ufficio"));
		premi("Conferma");
		aspetta(() -> win.getTitle().contains("(Ufficio )"));
		// The stored supplier type is the code before the dash of the chosen entry.
		assertEquals("13", ((ProfiloIntermediario) win.persistentData.get(1)).tipoFornitore);
	}

	@Test
	public void c_indiceIstruzioniEInformazioni() throws Exception {
		comando("OpenHelp");
		aspetta(() -> trova(JList.class) != null);
		JList<?> lista = trova(JList.class);
		assertEquals(5, lista.getModel().getSize());
		assertEquals("Quadro RA - Redditi", lista.getModel().getElementAt(2));
		premi("Apri");
		suEdt(() -> { });
		// trova matches any showing window other than the main one that is or contains a Dialog.
		// So this asserts that opening the entry raised none.
		assertNull("un messaggio di errore", trova(Dialog.class));

		comando("Informazioni");
		aspetta(() -> trova(SplashScreen.class) != null);
		SplashScreen splash = trova(SplashScreen.class);
		// The splash uses AWT Buttons, which premi cannot press, so the OK listener is called
		// directly.
		Button ok = (Button) splash.getComponent(0);
		assertEquals("OK", ok.getLabel());
		assertEquals("Note di Versione...", ((Button) splash.getComponent(1)).getLabel());
		suEdt(() -> ok.getActionListeners()[0].actionPerformed(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK")));
		assertFalse(splash.isShowing());
	}

	@Test
	public void d_giaAggiornataERetAssente() throws Exception {
		// Serving the running version makes the check report that no update is needed.
		versione = App.VER_DATE;
		comando("UpGrade");
		assertTrue(premi("OK").contains("L'applicazione è aggiornata all'ultima versione disponibile."));
		versione = null;
		// With the server stopped, the check cannot connect. The server is started again for e_.
		server.stop(0);
		comando("UpGrade");
		assertTrue(premi("OK").contains("Impossibile accedere alla rete"));
		avviaServer();
	}

	@Test
	public void e_connessioneEAggiornamento() throws Exception {
		win.userOptions.server = "127.0.0.1";
		win.userOptions.port = "8079";
		comando("Connessione");
		// The proxy checkbox is a toggle, so premi returns without waiting for the dialog to
		// close. The text it returns shows the fields prefilled from userOptions.
		String campi = premi("Utilizza server proxy");
		assertTrue(campi, campi.contains("Server:\n127.0.0.1\nPorta:\n8079\n"));
		premi("Annulla");
		suEdt(() -> { });
		// Annulla must leave the proxy off in both userOptions and App.
		assertFalse(win.userOptions.proxy || App.proxy);
		comando("Connessione");
		premi("Utilizza server proxy");
		premi("OK");
		suEdt(() -> { });
		assertTrue(win.userOptions.proxy && App.proxy);
		assertEquals("127.0.0.1:8079", App.proxyServer + ":" + App.portServer);

		// il controllo e lo scarico passano dal proxy: la riga di richiesta porta l'URL intero
		richieste.clear();
		comando("UpGrade");
		String msg = premi("OK");
		assertTrue(msg, msg.contains("1.1-20270115"));
		File zip = new File(App.ABSOLUTE_PATH + "AS10.zip");
		long lung = new File("stubs/www/AS10/AS10.zip").length();
		// Waits until the download matches the served archive's size and the main window has been
		// hidden.
		aspetta(() -> zip.length() == lung && !win.isVisible());
		assertEquals("[GET http://127.0.0.1:8079/AS10/versione.txt, GET http://127.0.0.1:8079/AS10/AS10.zip]",
				richieste.toString());
	}
}
