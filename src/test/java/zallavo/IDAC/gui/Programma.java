package zallavo.IDAC.gui;

import zallavo.IDAC.guiAS.MainWinAS;
import zallavo.IDAC.struct.App;
import zallavo.IDAC.struct.ProfiloIntermediario;
import zallavo.IDAC.struct.ZipObject;

import java.awt.Container;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Per i test: avvia il programma come MainWinAS.main in una cartella utente temporanea,
 * invia i comandi come li inviano menu e bottoni e risponde ai dialoghi.
 */
public class Programma {
	public static File home;
	public static final String CF = "RSSMRA80A01H501U";

	// con profilo scrive prima i dati persistenti, così l'avvio non mostra il benvenuto
	public static MainWin avvia(boolean profilo, String... args) throws Exception {
		home = Files.createTempDirectory("as10").toFile();
		System.setProperty("user.home", home.getPath());
		if (profilo) {
			File dir = new File(home, "UnicoOnLine");
			dir.mkdirs();
			ProfiloIntermediario pi = new ProfiloIntermediario();
			pi.tipoFornitore = "10";
			pi.cf = "01234567897";
			Vector<Object> dati = new Vector<Object>();
			dati.add(new Hashtable[3]);
			dati.add(pi);
			dati.add(1);
			new ZipObject().save(dati, new File(dir, "persistentData.ser"));
		}
		new Thread(() -> MainWinAS.main(args)).start();
		aspetta(() -> App.getWindow() != null && App.getWindow().isVisible());
		return App.getWindow();
	}

	public static void aspetta(BooleanSupplier condizione) throws InterruptedException {
		long fine = System.currentTimeMillis() + 20000;
		while (!condizione.getAsBoolean()) {
			if (System.currentTimeMillis() > fine) throw new AssertionError("condizione non raggiunta");
			Thread.sleep(50);
		}
		Thread.sleep(100);
	}

	// preme il bottone con quel testo nel dialogo che lo mostra; restituisce i testi del dialogo
	public static String premi(String testo) throws Exception {
		return premi(testo, true);
	}

	public static String premi(String testo, boolean siChiude) throws Exception {
		Object[] trovato = new Object[3];
		aspetta(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Dialog && (trovato[0] = bottone(w, testo)) != null) {
					trovato[1] = testi(w);
					trovato[2] = w;
					return true;
				}
			return false;
		});
		SwingUtilities.invokeLater(((AbstractButton) trovato[0])::doClick);
		// il dialogo si chiude, salvo che il bottone sia una casella da spuntare
		if (siChiude && !(trovato[0] instanceof JToggleButton)) aspetta(() -> !((Window) trovato[2]).isShowing());
		return (String) trovato[1];
	}

	// scrive nel campo di testo del dialogo che ne mostra uno
	public static void scrivi(String testo) throws Exception {
		JTextField[] campo = new JTextField[1];
		aspetta(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Dialog && (campo[0] = campo(w)) != null) return true;
			return false;
		});
		suEdt(() -> campo[0].setText(testo));
	}

	static JTextField campo(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JTextField) return (JTextField) k;
			if (k instanceof Container && campo((Container) k) != null) return campo((Container) k);
		}
		return null;
	}

	static AbstractButton bottone(Container c, String testo) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && k.isEnabled() && testo.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
			if (k instanceof Container && bottone((Container) k, testo) != null) return bottone((Container) k, testo);
		}
		return null;
	}

	static String testi(Container c) {
		StringBuilder s = new StringBuilder();
		for (Component k : c.getComponents()) {
			if (k instanceof JTextComponent) s.append(((JTextComponent) k).getText()).append('\n');
			else if (k instanceof JLabel) s.append(((JLabel) k).getText()).append('\n');
			else if (k instanceof Container) s.append(testi((Container) k));
		}
		return s.toString();
	}

	// un comando del menu della finestra, o della barra dei nodi e del form al Controller
	public static void comando(String cmd) {
		SwingUtilities.invokeLater(() -> App.getWindow().actionPerformed(new ActionEvent(App.getWindow(), 0, cmd)));
	}
	public static void controller(String cmd) {
		SwingUtilities.invokeLater(() -> App.getController().actionPerformed(new ActionEvent(App.getWindow(), 0, cmd)));
	}

	public static void suEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
