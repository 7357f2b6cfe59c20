package zallavo.IDAC.resources;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Lettura delle risorse: prima dal classpath, poi dal file system. */
public class LoadGenericResources {

	// null se la risorsa non si trova
	public InputStream load(String name) {
		InputStream is = getClass().getResourceAsStream("/" + name);
		if (is != null) return is;
		try {
			return new FileInputStream(name);
		}
		catch (IOException e) {
			return null;
		}
	}

	public ByteArrayOutputStream loadImage(String name) throws IOException {
		InputStream is = load(name);
		if (is == null) throw new IOException("Risorsa non trovata: " + name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (is) {
			is.transferTo(out);
		}
		return out;
	}
}
