package zallavo.IDAC.struct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.SwingUtilities;

/**
 * Serializza un oggetto in un file compresso e lo rilegge.
 */
public class ZipObject {
	public void save(Object obj, File file) {
		// gli alberi del documento sono componenti Swing: si serializzano nel thread degli eventi
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(() -> save(obj, file));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
			out.writeObject(obj);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("Errore nel salvataggio di " + file);
		}
	}

	// null quando il file non si può leggere o non contiene un oggetto compatibile
	public Object load(File file) {
		try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file)))) {
			return in.readObject();
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
