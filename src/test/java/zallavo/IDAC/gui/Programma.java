package zallavo.IDAC.gui;

import zallavo.IDAC.guiAS.MainWinAS;
import zallavo.IDAC.struct.App;

import java.awt.Container;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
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

	// con profilo risponde al primo avvio come un nuovo utente: benvenuto, poi il profilo da intermediario
	public static MainWin avvia(boolean profilo, String... args) throws Exception {
		home = Files.createTempDirectory("as10").toFile();
		System.setProperty("user.home", home.getPath());
		new Thread(() -> MainWinAS.main(args)).start();
		if (profilo) {
			premi("Avanti");
			aspetta(() -> trova(JComboBox.class) != null);
			suEdt(() -> trova(JComboBox.class).setSelectedItem("10 - Intermediario"));
			scrivi("01234567897");
			premi("Conferma");
		}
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
		aspetta(() -> trova(JTextField.class) != null);
		suEdt(() -> trova(JTextField.class).setText(testo));
	}

	// il primo componente di quella classe in una finestra mostrata, esclusa la principale
	public static <T> T trova(Class<T> k) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w != App.getWindow() && trova(w, k) != null) return k.cast(trova(w, k));
		return null;
	}
	static Component trova(Component c, Class<?> k) {
		if (k.isInstance(c)) return c;
		if (c instanceof Container) for (Component x : ((Container) c).getComponents()) if ((x = trova(x, k)) != null) return x;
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
