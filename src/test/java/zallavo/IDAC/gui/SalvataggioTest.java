/*
 * Drives the main window through the life of a saved document: a save refused for missing personal
 * data, a first save that locks the .diz file, closing and reopening with the same fields, record
 * B and node states, Salva con nome with its overwrite prompts, closing a modified document, and
 * opening an older serialized .dic file. Each step works on the document left by the step before,
 * so the steps cannot be reordered.
 */
package zallavo.IDAC.gui;

import static org.junit.Assert.*;
import static zallavo.IDAC.gui.DichiarazioneTest.*;
import static zallavo.IDAC.gui.Programma.*;

import zallavo.IDAC.struct.App;
import zallavo.IDAC.struct.Controller;
import zallavo.IDAC.struct.GhostState;
import zallavo.IDAC.struct.ZipObject;
import zallavo.IDTE.generale2010.Campo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

public class SalvataggioTest {

	/**
	 * Joins every field of the open declaration as module number, code, '=' value and ';', so two
	 * calls can be compared as plain strings to show that saving and reopening lost nothing.
	 */
	static String campi() {
		StringBuilder s = new StringBuilder();
		for (Campo c : App.getController().getDichiarazione().ricavaCampi(null, null, null, null, true))
			s.append(c.getNumModello()).append(c.getCodice()).append('=').append(c.getValore()).append(';');
		return s.toString();
	}

	@Test
	public void salvaRiapriSalvaConNomeEChiudi() throws Exception {
		DichiarazioneTest.avvio();
		nuova(false);
		// senza Dati anagrafici il salvataggio è rifiutato
		comando("SalvaDich");
		assertTrue(premi("OK").contains("Impossibile salvare una Dichiarazione senza aver prima compilato i Dati Anagrafici."));
		// e chiudendo con il salvataggio il documento resta aperto
		win.dichModified = true;
		comando("Chiudi");
		premi("Si");
		assertTrue(premi("OK").contains("Impossibile salvare"));
		// The pause gives a close time to take effect, if one was wrongly started, before checking
		// that the document is still open.
		Thread.sleep(300);
		assertTrue(win.isDichOpen());

		seleziona(0, nodo(0, 0));
		controller("Apri");
		compila(CF, "Rossi", "Mario", "", "Roma", "RM");
		controller("Conferma");
		seleziona(1, nodo(1, 1, 1));
		controller("Apri");
		compila("1001", "80", "Acconto");
		controller("Conferma");
		seleziona(1, nodo(1, 0));
		// With the confirmation option off, Elimina acts without a dialog the test would have to
		// answer. The removed node stays in the tree as a GhostState.
		win.setOptionSelected(MainWin.OPT_ITEM_DEL_ASK, false);
		controller("Elimina");
		aspetta(() -> nodo(1, 0).getDataObject().getState() instanceof GhostState);
		// The snapshot is taken after the deletion, so the reopening must also restore the deleted
		// node's state.
		String salvati = campi();
		String recordB = App.getController().getRecordB().toString();

		comando("SalvaDich");
		File doc = new File(App.ABSOLUTE_PATH + "AS10/dic/ROSSI MARIO.diz");
		// Saving ends asynchronously; it counts as done once the file exists and the modified flag
		// is cleared.
		aspetta(() -> doc.exists() && !win.dichModified);
		assertTrue("il documento aperto resta bloccato", win.isLock(doc));

		comando("Chiudi");
		aspetta(() -> !win.isDichOpen());
		assertFalse(win.isLock(doc));
		assertNull(App.getController().getRecordB());

		// un documento aperto altrove non si apre
		try (FileChannel altrove = FileChannel.open(doc.toPath(), StandardOpenOption.WRITE); FileLock l = altrove.lock()) {
			comando("ApriDich");
			premi("OK");
			assertTrue(premi("OK").contains("risulta già Apert"));
		}

		// riapertura: stessi valori, stati dei nodi e titolo
		comando("ApriDich");
		premi("OK");
		aspetta(win::isDichOpen);
		assertTrue(win.getTitle().contains("ROSSI MARIO"));
		assertEquals(recordB, App.getController().getRecordB().toString());
		assertEquals(salvati, campi());
		assertTrue(nodo(1, 0).getDataObject().getState() instanceof GhostState);
		assertTrue(win.isLock(doc));

		// Salva con nome: un nome esistente chiede se sovrascrivere; No ne chiede un altro, Annulla smette
		comando("SalvaDichNome");
		scrivi("ROSSI MARIO");
		premi("OK");
		assertTrue(premi("No").contains("esiste già"));
		scrivi("Copia");
		premi("OK");
		aspetta(() -> new File(App.ABSOLUTE_PATH + "AS10/dic/Copia.diz").exists());
		// Copia now exists, so the overwrite question comes back; Annulla abandons this save, and
		// the title must still show Copia from the first Salva con nome.
		comando("SalvaDichNome");
		scrivi("Copia");
		premi("OK");
		premi("Annulla");
		aspetta(() -> !win.getTitle().contains("ROSSI MARIO"));
		assertTrue(win.getTitle().contains("Copia"));

		// chiusura di un documento modificato: Annulla lo tiene aperto, No lo chiude senza salvare
		win.dichModified = true;
		// The timestamp is read before closing, so an unchanged value proves that No closed the
		// document without writing it.
		long salvato = new File(App.ABSOLUTE_PATH + "AS10/dic/Copia.diz").lastModified();
		comando("Chiudi");
		assertTrue(premi("Annulla").contains("Desideri salvare la Dichiarazione?"));
		Thread.sleep(300);
		assertTrue(win.isDichOpen());
		comando("Chiudi");
		premi("No");
		aspetta(() -> !win.isDichOpen());
		assertEquals(salvato, new File(App.ABSOLUTE_PATH + "AS10/dic/Copia.diz").lastModified());

		// un documento nel formato serializzato più vecchio, senza file compresso accanto, si apre
		File vecchio = new File(App.ABSOLUTE_PATH + "AS10/dic/Vecchio");
		// The saved .diz content, read back through ZipObject, is written as a plain serialized
		// object to Vecchio.dic, with no .diz beside it.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(vecchio + ".dic"))) {
			out.writeObject(new ZipObject().load(doc));
		}
		// The path has no extension; the open must yield the same fields as the saved document and
		// must not create a .diz.
		Controller.processOperation(win, "opApriDichiarazione", new Object[] {vecchio.getPath()});
		aspetta(win::isDichOpen);
		assertEquals(salvati, campi());
		assertFalse(new File(vecchio + ".diz").exists());
	}
}
