/*
 * Fills a declaration through the GUI, creates the fixed-width telematic file with a double click
 * and checks its records field by field. creaFile splits the file into 1900-character records.
 * Methods run in name order because b_ counts on the files already written by a_ for the same
 * codice fiscale. StampaTest reuses avvio to get the same filled declaration.
 */
package zallavo.IDAC.gui;

import static org.junit.Assert.*;
import static zallavo.IDAC.gui.DichiarazioneTest.*;
import static zallavo.IDAC.gui.Programma.*;

import zallavo.IDAC.struct.App;
import zallavo.IDAC.struct.SpecificheTracciato;
import zallavo.IDAC.struct.Tracciato;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TelematicoTest {
	static final String DESCRIZIONE = "Versamento del saldo per l'anno 2010";

	// compila una dichiarazione con i Dati anagrafici, il quadro RA e due moduli del quadro RB
	static void compilaDichiarazione(String cf) throws Exception {
		nuova(false);
		seleziona(0, nodo(0, 0));
		controller("Apri");
		compila(cf, "Rossi", "Mario", "", "Roma", "RM");
		controller("Conferma");
		// A codice fiscale other than CF raises a message that must be dismissed before the
		// container can close.
		if (!cf.equals(CF)) premi("OK");
		aspetta(() -> !win.containerShown);
		// Each pair is a node and the values typed into it; nodes (1, 1, 0) and (1, 1, 1) become
		// the two RB modules checked in the file.
		Object[][] quadri = {{nodo(1, 0), new String[] {"1000", "500", ""}},
				{nodo(1, 1, 0), new String[] {"1001", "300", DESCRIZIONE}}, {nodo(1, 1, 1), new String[] {"1002", "100"}}};
		for (Object[] q : quadri) {
			seleziona(1, (NodeObject) q[0]);
			controller("Apri");
			compila((String[]) q[1]);
			controller("Conferma");
			aspetta(() -> !win.containerShown);
		}
	}

	// crea il file con il doppio clic sull'ultimo nodo del frontespizio; restituisce i suoi record
	static String[] creaFile(String messaggio) throws Exception {
		doppioClic(0, nodo(0, 1));
		String testo = premi("OK");
		assertTrue(testo, testo.contains(messaggio));
		byte[] dati = Files.readAllBytes(new File(App.getController().getTelemFileName()).toPath());
		// The length must be an exact multiple of 1900, otherwise a record would be cut short or
		// an extra record invented.
		assertEquals(0, dati.length % 1900);
		String[] record = new String[dati.length / 1900];
		for (int i = 0; i < record.length; i++) record[i] = new String(dati, i * 1900, 1900);
		return record;
	}

	@BeforeClass
	public static void avvio() throws Exception {
		DichiarazioneTest.avvio();
		compilaDichiarazione(CF);
	}

	@Test
	public void a_fileTelematico() throws Exception {
		String[] r = creaFile("Il file telematico è stato creato");
		assertEquals(App.ABSOLUTE_PATH + "arc/" + CF + ".AS10", App.getController().getTelemFileName());
		assertEquals("ABCCZ", "" + r[0].charAt(0) + r[1].charAt(0) + r[2].charAt(0) + r[3].charAt(0) + r[4].charAt(0));
		for (String x : r) assertTrue(x.endsWith("A\r\n"));
		assertTrue(r[0].startsWith("AAS10 1001234567897"));
		assertTrue(r[0].substring(1649, 1680).trim().matches("[0-9]+"));
		assertEquals("B" + CF + "00000001", r[1].substring(0, 25));
		assertEquals(new SimpleDateFormat("ddMMyyyy").format(new Date()) + "000001", r[1].substring(283, 297));
		// modulo 1: RA con il totale calcolato, RB con la descrizione continuata da '+'
		assertEquals("C" + CF + "00000001", r[2].substring(0, 25));
		// From offset 89 the record holds 24-character slots, each an 8-character code and a
		// 16-character value, so the third slot spans 48 to 72.
		String slot = r[2].substring(89);
		assertEquals("RA001001" + pad("1000"), slot.substring(0, 24));
		assertEquals("RA004001" + pad("1500"), slot.substring(48, 72));
		// The 36-character description is split across slots: 16 characters, then '+' with the
		// next 15, then '+' with the last 5, padded to 16.
		assertEquals("RB001003" + DESCRIZIONE.substring(0, 16), slot.substring(120, 144));
		assertEquals("RB001003+" + DESCRIZIONE.substring(16, 31), slot.substring(144, 168));
		assertEquals("RB001003" + pad("+" + DESCRIZIONE.substring(31)), slot.substring(168, 192));
		assertEquals("C" + CF + "00000002", r[3].substring(0, 25));
		assertEquals("RB001001" + pad("1002"), r[3].substring(89, 113));
		// Z: un record B e due record C
		assertEquals("Z" + " ".repeat(14) + "000000001000000002", r[4].substring(0, 33));

		// un record Z che non conta i record scritti fa scartare il file
		SpecificheTracciato contaSbagliata = new SpecificheTracciato() {
			public void fissaZ(StringBuffer buf, int[] iniziRiga) {
				super.fissaZ(buf, new int[] {iniziRiga[0] + 1});
			}
		};
		// The write runs on its own thread so the test thread is free to answer the error message.
		new Thread(() -> new Tracciato(ctrl.getDichiarazione(), ctrl.getRecordB(), contaSbagliata).scrivi()).start();
		assertTrue(premi("OK").contains("Errore nella creazione del file"));
		assertFalse(new File(App.getController().getTelemFileName()).exists());
	}

	@Test
	public void b_numeroTelematicoCresceECodiceErrato() throws Exception {
		// After the two writes in a_, including the discarded one, the counter for this codice
		// fiscale reads 3.
		assertEquals("000003", creaFile("Il file telematico è stato creato")[1].substring(291, 297));
		assertEquals(3, win.getProgressivoForCF());

		compilaDichiarazione("RSSMRA80A01H501X");
		// RegoleTest shows this code fails the check, yet the file is still written and still ends
		// with a Z record.
		String[] r = creaFile("Il File è stato creato ma risultano incongruenze");
		assertEquals('Z', r[r.length - 1].charAt(0));
	}

	/**
	 * Left-aligns a value in the 16-character value part of a slot, so "1000" becomes 1000
	 * followed by 12 spaces.
	 */
	static String pad(String s) {
		return String.format("%-16s", s);
	}
}
