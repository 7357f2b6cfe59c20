/*
 * Prints the declaration filled by TelematicoTest.avvio to a PDF and checks its page count and
 * text. It then builds a StampaFactory by hand to show that the quadri of a group share one print
 * entry per module.
 */
package zallavo.IDAC.gui;

import static org.junit.Assert.*;
import static zallavo.IDAC.gui.DichiarazioneTest.win;
import static zallavo.IDAC.gui.Programma.*;

import zallavo.IDAC.print.QuadriStampa;
import zallavo.IDAC.struct.App;
import zallavo.IDAC.struct.StampaFactory;

import java.io.File;
import java.util.Arrays;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

public class StampaTest {

	@Test
	public void stampaLaDichiarazioneEGruppiPerModulo() throws Exception {
		TelematicoTest.avvio();
		File pdf = new File(App.ABSOLUTE_PATH + "stampe/ROSSI MARIO.pdf");
		comando("StampaDich");
		// Printing is finished once the PDF exists and the glass layer over the window is hidden
		// again.
		aspetta(() -> pdf.exists() && !win.glassLayer.isVisible());
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			// Dati anagrafici su una pagina, RA e RB su due pagine per ciascuno dei due moduli
			assertEquals(5, doc.getNumberOfPages());
			String testo = new PDFTextStripper().getText(doc);
			// 1500 is the RA total computed from the 1000 and 500 typed into it.
			for (String v : new String[] {Programma.CF, "ROSSI", "1500", TelematicoTest.DESCRIZIONE, "1002"})
				assertTrue(v, testo.contains(v));
		}

		// i quadri di un gruppo si stampano una volta per modulo, gli altri a ogni richiesta
		StampaFactory sf = new StampaFactory();
		sf.setGruppi(new String[][] {{"RA", "RB"}});
		sf.addQuadriStampa("AN", "AN", 1);
		sf.addQuadriStampa("RA", "RA", 1);
		sf.addQuadriStampa("RB", "RB", 1);
		sf.addQuadriStampa("RB", "RB", 2);
		sf.addQuadriStampa("AN", "AN", 1);
		// Five calls make four entries. RA of module 1 opens the group entry and RB of module 1
		// joins it. RB of module 2 opens a second entry, and AN, outside any group, is added both
		// times.
		assertEquals(4, sf.quadri.size());
		QuadriStampa m1 = sf.quadri.get(1), m2 = sf.quadri.get(2);
		assertEquals("[RA1, RA2] [RA, RB] 1", Arrays.toString(m1.pdfs) + " " + Arrays.toString(m1.txts) + " " + m1.nMod);
		assertEquals("[RB1, RB2] [RA, RB] 2", Arrays.toString(m2.pdfs) + " " + Arrays.toString(m2.txts) + " " + m2.nMod);
	}
}
