/*
 * Writes a telematic file, closes the declaration without saving, and imports the file back. It
 * checks that the record B fields, the saved field values and the RB description all return. It
 * then feeds the importer's preload check with broken files and reads the refusal messages.
 */
package zallavo.IDAC.gui;

import static org.junit.Assert.*;
import static zallavo.IDAC.gui.DichiarazioneTest.*;
import static zallavo.IDAC.gui.Programma.*;
import static zallavo.IDAC.gui.SalvataggioTest.campi;

import zallavo.IDAC.struct.App;
import zallavo.IDAC.struct.DataImport;
import zallavo.IDAC.struct.TreeFactory;
import zallavo.IDTE.resources.RecordParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ImportazioneTest {

	// il motivo per cui il file con quel contenuto è rifiutato
	static String rifiuto(String contenuto) throws Exception {
		// Writes contenuto to a temporary .AS10 file and returns the preload message; an empty
		// message means the file was accepted.
		File f = File.createTempFile("imp", ".AS10");
		Files.write(f.toPath(), contenuto.getBytes());
		return new DataImport(f.getPath(), App.getController().getModInstance()).preload(true);
	}

	@Test
	public void importaIlFileScrittoEMotiviDiRifiuto() throws Exception {
		TelematicoTest.avvio();
		TelematicoTest.creaFile("Il file telematico è stato creato");
		String file = App.getController().getTelemFileName();
		RecordParser recordB = App.getController().getRecordB();
		String salvati = campi();
		comando("Chiudi");
		premi("No");
		aspetta(() -> !win.isDichOpen());

		comando("ImportaDich1");
		scrivi(file);
		// With false, premi does not wait for the import dialog to close. The text it returns must
		// hold the function's description.
		String testi = premi("Importa", false);
		assertTrue(testi.contains("Questa funzione consente di creare una nuova dichiarazione"));
		aspetta(win::isDichOpen);
		assertTrue(win.dichModified);
		assertTrue(win.getTitle().contains("ROSSI MARIO"));
		// Compares the identity, location and intermediary fields. Fields 19 and 20, the
		// presentation date and the telematic number, are left out.
		for (int i : new int[] {2, 8, 9, 10, 11, 12, 13, 14, 15, 18})
			assertEquals(recordB.prendiValore(i), App.getController().getRecordB().prendiValore(i));
		assertEquals(salvati, campi());
		assertEquals(TelematicoTest.DESCRIZIONE, App.getController().getDichiarazione()
				.ricavaCampi("RB", "001", "003", "00000001", false).get(0).getValore());
		assertTrue(TreeFactory.availableQuadro.contains("RB"));
		assertTrue(premi("Chiudi").contains("Importazione completata."));

		// i motivi per cui un file è rifiutato
		assertTrue(new DataImport("/manca", App.getController().getModInstance()).preload(true).startsWith("Impossibile leggere"));
		// Seven characters cannot be a multiple of 1900, so the length check rejects this.
		assertTrue(rifiuto("A corto").contains("multiplo di 1900"));
		// This is the first 1900-character record of the written file. Every variant below keeps
		// exactly that length, so only content checks can reject it.
		String a = new String(Files.readAllBytes(new File(file).toPath())).substring(0, 1900);
		// Replacing the leading A breaks the header-record check.
		assertTrue(rifiuto("B" + a.substring(1)).contains("record di testa"));
		assertTrue(rifiuto("AXX99" + a.substring(5)).contains("'XX99'"));
		assertEquals("", rifiuto(a));
	}
}
