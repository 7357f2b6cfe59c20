/*
 * Keeps static application state: configuration fields filled by reflection from XML attributes,
 * and the main window through which the controller and the current node are reached.
 * initProperties takes a model index that endElement advances on each closing modello tag. A
 * parser that feeds that index back in therefore writes one value per model into the array fields.
 * copyTreeAs copies a file into a folder and reports failures in a dialog.
 */
package zallavo.IDAC.struct;

import zallavo.IDAC.gui.MainWin;
import zallavo.IDAC.gui.NodeObject;

import java.awt.Font;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JOptionPane;

import org.xml.sax.Attributes;

/**
 * Stato dell'applicazione: proprietà lette dal file di configurazione XML
 * (una per modello negli array) e riferimenti alla finestra principale.
 */
public class App {
	public static String TITLE, VERSIONE, DATE, VER_DATE, CODICE, ANNO;
	public static String DIR, DIR_FILE, PATH, PATH_FILE, ARC_DIR, separator;
	public static String ABSOLUTE_PATH = "";
	public static String WEB_RESOURCES, INDIRIZZO_IP_SCARICO;
	/**
	 * Sized for one model. initProperties writes slot modIndex, so an index of 1 or more throws
	 * and ends up in its catch block.
	 */
	public static String[] DICH_DIR = new String[1], SCRIPT_DIR = new String[1],
			HELP_DIR = new String[1], SUBTITLE = new String[1], TIPO_DOCUMENTO = new String[1];
	public static boolean[] isModUnico = new boolean[1];
	public static boolean importEnabled, profiloEnabled;

	public static Font formFont = AppConstants.formFont2;
	public static boolean proxy;
	public static String proxyServer, portServer, userServer, pswServer;

	/**
	 * Must be set through setWindow before getController or getCurrentNode are called, since both
	 * dereference it.
	 */
	private static MainWin window;

	public static MainWin getWindow() { return window; }
	public static void setWindow(MainWin w) { window = w; }
	public static Controller getController() { return window.controller; }
	public static NodeObject getCurrentNode() { return getController().getCurrentNode(); }

	// copia ogni attributo dell'elemento nel campo omonimo; gli array hanno un valore per modello
	public static void initProperties(String localName, Attributes attributes, int modIndex) {
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = attributes.getLocalName(i), value = attributes.getValue(i);
			try {
				// getField finds only public fields, so an attribute must match a public field
				// name exactly. Any other name ends up in the catch block.
				Field f = App.class.getField(name);
				Class<?> t = f.getType();
				// The target is null because the fields are static. Fields of types other than the
				// four handled here are left unchanged.
				if (t == String.class) f.set(null, value);
				else if (t == boolean.class) f.setBoolean(null, Boolean.parseBoolean(value));
				else if (t == String[].class) ((String[]) f.get(null))[modIndex] = value;
				else if (t == boolean[].class) ((boolean[]) f.get(null))[modIndex] = Boolean.parseBoolean(value);
			}
			catch (Exception e) {
				System.out.println("Proprietà sconosciuta in <" + localName + ">: " + name);
			}
		}
	}

	// alla chiusura di ogni modello si passa all'indice successivo
	public static int endElement(String localName, int modIndex) {
		// With modIndex 0, a closing modello tag returns 1, while any other tag keeps 0.
		return localName.equals("modello") ? modIndex + 1 : modIndex;
	}

	public static void copyTreeAs(String name, File srcFile, String destDir) {
		try {
			// Creates any missing parent folders; an existing folder is fine.
			new File(destDir).mkdirs();
			// A file of the same name in the destination is overwritten.
			Files.copy(srcFile.toPath(), new File(destDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (Exception e) {
			e.printStackTrace();
			MainWin.showMsgDialog("Errore nella copia del file " + name + "\n" + e, "Errore", JOptionPane.ERROR_MESSAGE);
		}
	}
}
