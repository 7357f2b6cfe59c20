package zallavo.IDAC.struct;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32;

/**
 * Codice di controllo di un file: il CRC32 dei suoi byte (0 se il file non si legge).
 */
public class ResourceChecker {
	private final String file;

	public ResourceChecker(String file) { this.file = file; }

	public long getCod() {
		CRC32 crc = new CRC32();
		try {
			crc.update(Files.readAllBytes(Paths.get(file)));
			return crc.getValue();
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
