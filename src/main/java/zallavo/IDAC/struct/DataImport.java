/*
 * Imports a declaration in two calls. preload reads the whole file, cuts it into fixed-length
 * records and checks the header and supply code, returning a reason or "". load then installs
 * record B in the controller and collects the fields of the C records by module and code, joining
 * continuations. It writes those fields into the controller's Dichiarazione and runs the model's
 * pre-calculations. Because preload appends to the record list, it must run once per instance,
 * before load. initializeImportedTrees then marks the filled nodes as available.
 */
package zallavo.IDAC.struct;

import zallavo.IDAC.gui.NodeObject;
import zallavo.IDTE.generale2010.Campo;
import zallavo.IDTE.generale2010.DataImporter;
import zallavo.IDTE.generale2010.Diagnostici;
import zallavo.IDTE.generale2010.Modello;
import zallavo.IDTE.resources.RecordParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

/**
 * Importa una dichiarazione da un file telematico scritto come lo scrive Tracciato:
 * record di 1900 caratteri, B per i Dati anagrafici, C per i quadri.
 */
public class DataImport extends DataImporter {
	/**
	 * Reset by preload; load checks it before each record and stops the import when it is set.
	 */
	public static boolean cancelled = false;
	private final String fileName;
	private final Modello modello;
	private final Vector<String> record = new Vector<String>();

	public DataImport(String fileName, Modello modello) {
		this.fileName = fileName;
		this.modello = modello;
	}

	// "" se il file si può importare, altrimenti il motivo per cui è rifiutato
	public String preload(boolean isNew) {
		cancelled = false;
		byte[] dati;
		try {
			dati = Files.readAllBytes(new File(fileName).toPath());
		}
		catch (Exception e) {
			return "Impossibile leggere il file " + fileName;
		}
		// A 3800-byte file gives two records, while 3801 bytes or an empty file is rejected.
		if (dati.length == 0 || dati.length % RecordParser.LUNGHEZZA != 0)
			return "Il file " + fileName + " non è un file telematico: la sua lunghezza non è un multiplo di 1900 caratteri.";
		for (int i = 0; i < dati.length; i += RecordParser.LUNGHEZZA)
			record.add(new String(dati, i, RecordParser.LUNGHEZZA));
		if (record.get(0).charAt(0) != 'A') return "Il file non inizia con il record di testa (A).";
		// Characters 1 to 5 of the header hold the supply code, which is compared after trimming.
		String fornitura = record.get(0).substring(1, 6).trim();
		if (!fornitura.equals(App.CODICE + App.ANNO))
			return "Il file contiene la fornitura '" + fornitura + "' e non " + App.CODICE + App.ANNO + ".";
		return "";
	}

	/**
	 * Il record B diventa il record B del documento; ogni record C porta un modulo in caselle
	 * di 24 caratteri (codice di 8 e valore di 16): un valore che inizia con '+' continua il campo.
	 */
	public String load(boolean isNew) {
		// Registers this importer with Diagnostici before the checks run further down.
		Diagnostici.dataImporter = this;
		Controller ctrl = App.getController();
		Map<String, String> campi = new LinkedHashMap<String, String>();
		// A later B record replaces an earlier one; a file without any B record is rejected after
		// the loop.
		boolean recordB = false;
		for (int n = 0; n < record.size(); n++) {
			if (cancelled) {
				log("Importazione annullata.");
				return "";
			}
			// Progress is reported as a 1-based record count.
			avanza(n + 1);
			String r = record.get(n);
			if (r.charAt(0) == 'B') {
				ctrl.setRecordB(new RecordParser(r));
				recordB = true;
				log("Dati anagrafici di " + ctrl.getCurrentDichName());
			}
			else if (r.charAt(0) == 'C') {
				// Characters 17 to 24 hold the module number as eight digits.
				String modulo = r.substring(17, 25);
				// The loop reads 75 slots of 24 characters: the first starts at 89 and the last at
				// 1865, ending at 1889.
				for (int p = 89; p + 24 <= 1889; p += 24) {
					String codice = r.substring(p, p + 8), valore = r.substring(p + 8, p + 24);
					String chiave = modulo + codice;
					if (codice.trim().isEmpty()) continue;
					// A "+" value is appended, without its "+", to the earlier value of the same
					// module and code. A "+" value with no earlier entry is stored as it is, "+"
					// included. LinkedHashMap keeps the order in which fields first appear.
					if (valore.startsWith("+") && campi.containsKey(chiave)) campi.put(chiave, campi.get(chiave) + valore.substring(1));
					else campi.put(chiave, valore);
				}
				// parseInt drops the padding, so "00000002" is logged as 2. A non-numeric module
				// throws from here.
				log("Modulo " + Integer.parseInt(modulo) + " letto");
			}
		}
		if (!recordB) return "Il file non contiene il record B dei Dati anagrafici.";
		for (Map.Entry<String, String> e : campi.entrySet()) {
			String k = e.getKey();
			// Each key is the 8-character module followed by the 8-character code. The code is
			// split 2+3+3 at offsets 8, 10 and 13, and the value is trimmed.
			ctrl.getDichiarazione().impostaCampo(new Campo(k.substring(8, 10), k.substring(10, 13), k.substring(13, 16),
					e.getValue().trim(), k.substring(0, 8)));
		}
		log("Importati " + campi.size() + " campi. Controllo dei dati:");
		// The fixed record-B calculation runs before the general one.
		modello.preliquidaFissaB();
		modello.preliquida();
		log("Importazione completata.");
		return "";
	}

	public String getDichFileName() {
		return App.getController().getCurrentDichName();
	}

	// i quadri importati diventano disponibili negli alberi
	public void initializeImportedTrees() {
		for (JTree tree : App.getWindow().savedData.jtrees) {
			for (Enumeration<TreeNode> e = TreeFactory.nodi(tree); e.hasMoreElements();) {
				NodeObject n = (NodeObject) e.nextElement();
				// Filled nodes get a plain State, and any quadro not already listed is added to
				// availableQuadro with a trailing space. contains matches substrings.
				if (n.getQuadro() != null && TreeFactory.isCompilato(n)) {
					n.getDataObject().setState(new State());
					if (!TreeFactory.availableQuadro.contains(n.getQuadro().getValue()))
						TreeFactory.availableQuadro += n.getQuadro().getValue() + " ";
				}
			}
			tree.repaint();
		}
	}
}
