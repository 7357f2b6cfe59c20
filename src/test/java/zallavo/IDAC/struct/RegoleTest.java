/*
 * Checks without a window the pieces the GUI tests rely on. These are the AS10.xml configuration
 * read into App's static fields, the ZipObject save and load round trip, the fixed-width
 * RecordParser, codice fiscale validation, and how a Dichiarazione stores, replaces and removes
 * Campo values.
 */
package zallavo.IDAC.struct;

import static org.junit.Assert.*;

import zallavo.IDAC.gui.MainWin;
import zallavo.IDTE.generale2010.Assistenza;
import zallavo.IDTE.generale2010.Campo;
import zallavo.IDTE.generale2010.Dichiarazione;
import zallavo.IDTE.resources.RecordParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/** Regole su cui poggiano i lavori del programma, senza finestra. */
public class RegoleTest {

	@Test
	public void configurazioneLettaInApp() throws Exception {
		XMLReader parser = XMLReaderFactory.createXMLReader();
		// The handler writes what it reads straight into App's static fields, which the assertions
		// below then inspect.
		parser.setContentHandler(new MainWin.AppHandler());
		parser.parse(new InputSource(getClass().getResourceAsStream("/AS10.xml")));
		assertEquals("AS10/", App.DIR);
		assertEquals("arc/", App.ARC_DIR);
		assertEquals("dic/", App.DICH_DIR[0]);
		assertEquals("Dichiarazione", App.TIPO_DOCUMENTO[0]);
		assertFalse(App.isModUnico[0]);
		assertTrue(App.importEnabled);
		assertEquals(1, App.endElement("modello", 0));
		assertEquals(1, App.endElement("applicazione", 1));
	}

	@Test
	public void zipObjectRileggeEDaNullSuUnFileIlleggibile() throws Exception {
		File f = Files.createTempFile("zip", ".ser").toFile();
		Vector<Object> v = new Vector<Object>();
		v.add("valore");
		new ZipObject().save(v, f);
		assertEquals(v, new ZipObject().load(f));
		Files.write(f.toPath(), "non compresso".getBytes());
		// Content that is not in the compressed form, or a missing file, makes load return null
		// instead of throwing.
		assertNull(new ZipObject().load(f));
		assertNull(new ZipObject().load(new File(f.getPath() + ".manca")));
	}

	@Test
	public void recordBPerCampi() {
		RecordParser r = new RecordParser("B");
		assertEquals(1900, r.toString().length());
		// Field 2 is 16 characters wide at offset 1, so the 20-character input is cut to "
		// RSSMRA80A01H501". prendiValore returns it without the leading space.
		r.impostaValore(" RSSMRA80A01H501UXYZ", 2);
		assertEquals("RSSMRA80A01H501", r.prendiValore(2));
		assertEquals(" RSSMRA80A01H501", r.toString().substring(1, 17));
		r.impostaValore("Rossi", 8);
		RecordParser copia = (RecordParser) r.clone();
		// The clone keeps its own copy of the record, so clearing the field in r leaves "Rossi" in
		// copia.
		r.impostaValore("", 8);
		assertEquals("", r.prendiValore(8));
		assertEquals("Rossi", copia.prendiValore(8));
		// Field 8 starts at 89 and is 24 characters wide, padded on the right with spaces.
		assertEquals("Rossi                   ", copia.toString().substring(89, 113));
	}

	@Test
	public void codiceFiscale() {
		assertTrue(Assistenza.controllaCF("RSSMRA80A01H501U"));
		// The last two checks differ only in the final character, which must match the computed
		// check value; lowercase letters are also rejected.
		assertFalse(Assistenza.controllaCF("RSSMRA80A01H501X"));
		assertFalse(Assistenza.controllaCF("rssmra80a01h501u"));
		assertTrue(Assistenza.controllaCF("01234567897"));
		assertFalse(Assistenza.controllaCF("01234567890"));
	}

	@Test
	public void campiImpostatiERimossi() {
		Dichiarazione d = new Dichiarazione();
		d.impostaCampo(new Campo("RB", "001", "002", "100", "00000002"));
		d.impostaCampo(new Campo("RB", "001", "001", "1001", "00000002"));
		d.impostaCampo(new Campo("RB", "001", "002", "50", "00000001"));
		d.impostaCampo(new Campo("RA", "001", "001", "7", "00000001"));
		// Setting the same quadro, row, column and module again replaces the value, so module 2's
		// RB001002 ends at 200 and only four fields remain.
		d.impostaCampo(new Campo("RB", "001", "002", "200", "00000002"));
		Vector<Campo> tutti = d.ricavaCampi(null, null, null, null, true);
		assertEquals("RA001001 RB001002 RB001001 RB001002", codici(tutti));
		assertEquals("200", d.ricavaCampi("RB", "001", "002", "00000002", false).get(0).getValore());
		// A blank value removes the field instead of storing it.
		d.impostaCampo(new Campo("RA", "001", "001", " ", "00000001"));
		assertTrue(d.ricavaCampi("RA", null, null, null, false).isEmpty());
		// Removing RB for module 2 leaves module 2 with no fields. Module 1 still has its RB
		// field, while its RA field has just been removed.
		d.rimuoviCampi("RB", "00000002");
		assertFalse(d.esisteModulo("00000002"));
		assertTrue(d.esisteModulo("00000001"));
		d.rimuoviCampi("RB", null);
		assertTrue(d.ricavaCampi(null, null, null, null, false).isEmpty());
	}

	private static String codici(Vector<Campo> v) {
		StringBuilder s = new StringBuilder();
		for (Campo c : v) s.append(s.length() > 0 ? " " : "").append(c.getCodice());
		return s.toString();
	}
}
