/*
 * Drives the declaration editor through its trees and forms on one shared window, started with an
 * intermediary profile. The methods build on each other: b_ stores 250 in the second RB module, c_
 * expects it there, and d_ deletes and restores the RB folder. The helpers post work to the Swing
 * event thread and poll with aspetta instead of sleeping a fixed time.
 */
package zallavo.IDAC.gui;

import static org.junit.Assert.*;
import static zallavo.IDAC.gui.Programma.*;

import zallavo.IDAC.struct.App;
import zallavo.IDAC.struct.Controller;
import zallavo.IDAC.struct.GhostFolderState;
import zallavo.IDAC.struct.GhostState;
import zallavo.IDAC.struct.State;
import zallavo.IDAC.struct.TreeFactory;
import zallavo.IDAC.struct.UnavailableState;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order is required because the tests share state, so renaming one can break the ones after
 * it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DichiarazioneTest {
	static MainWin win;
	static Controller ctrl;

	@BeforeClass
	public static void avvio() throws Exception {
		win = avvia(true);
		ctrl = App.getController();
	}

	/**
	 * Closes any open declaration first, answering No so unsaved changes are discarded; each call
	 * therefore starts from a window with nothing open.
	 */
	static void nuova(boolean assistita) throws Exception {
		if (win.isDichOpen()) {
			comando("Chiudi");
			if (win.dichModified) premi("No");
			aspetta(() -> !win.isDichOpen());
		}
		// come in un avvio con nowiz, che non passa mai dalla compilazione assistita
		win.hideWizard = !assistita;
		if (!assistita) TreeFactory.onceFilled = false;
		comando("NuovaDich");
		// When the wizard is shown, the caller has to answer it, so nothing is awaited here.
		if (!assistita) aspetta(() -> win.isDichOpen() && win.getTitle().contains("Nuovo Documento"));
	}

	/**
	 * Walks from the root of tree albero down the given child indexes. For example, nodo(1, 1, 1)
	 * is the second child of the second child of tree 1's root.
	 */
	static NodeObject nodo(int albero, int... figli) {
		NodeObject n = TreeFactory.getTreeRoot(win.savedData.getTreeType(albero));
		for (int f : figli) n = (NodeObject) n.getChildAt(f);
		return n;
	}

	/**
	 * Runs on the event thread and returns only after the selection has been made.
	 */
	static void seleziona(int albero, NodeObject n) throws Exception {
		suEdt(() -> win.savedData.getTreeType(albero).setSelectionPath(new TreePath(n.getPath())));
	}

	/**
	 * Posts a two-click press 20 pixels right and 4 down from the row's top-left corner, then
	 * returns without waiting. Callers wait on the form instead.
	 */
	static void doppioClic(int albero, NodeObject n) throws Exception {
		JTree tree = win.savedData.getTreeType(albero);
		Rectangle r = tree.getPathBounds(new TreePath(n.getPath()));
		SwingUtilities.invokeLater(() -> win.mousePressed(
				new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 20, r.y + 4, 2, false, MouseEvent.BUTTON1)));
	}

	/**
	 * Fills the first valori.length fields of the shown form in order; any later fields keep their
	 * text.
	 */
	static void compila(String... valori) throws Exception {
		aspetta(() -> win.containerShown);
		suEdt(() -> {
			Vector<JTextField> campi = win.getContainer().getCampi();
			for (int i = 0; i < valori.length; i++) campi.get(i).setText(valori[i]);
		});
	}

	@Test
	public void a_compilazioneAssistita() throws Exception {
		// Annulla in the wizard must leave no declaration open.
		nuova(true);
		premi("Annulla");
		aspetta(() -> !win.getTitle().contains("Nuovo Documento"));
		assertFalse(win.isDichOpen());

		nuova(true);
		premi("Quadro RB - Versamenti");
		premi("Fine");
		aspetta(win::isDichOpen);
		// After Fine, RA (tree 1, child 0) has a plain State while RB (child 1) is unavailable.
		// Expanding RB only shows a notice, and its row stays collapsed.
		assertTrue(nodo(1, 0).getDataObject().getState().getClass() == State.class);
		NodeObject rb = nodo(1, 1);
		assertTrue(rb.getDataObject().getState() instanceof UnavailableState);
		SwingUtilities.invokeLater(() -> win.savedData.getTreeType(1).expandPath(new TreePath(rb.getPath())));
		// premi returns the dialog's text, so the notice is checked while its OK is pressed.
		assertTrue(premi("OK").contains("non è stato scelto"));
		assertFalse(win.savedData.getTreeType(1).isExpanded(new TreePath(rb.getPath())));
	}

	@Test
	public void b_alberiEForm() throws Exception {
		nuova(false);
		assertEquals(2, win.tabbed.getTabCount());
		assertEquals("Frontespizio", win.tabbed.getTitleAt(0));
		assertEquals(TreeFactory.OP_TELEMATICO, nodo(0, 1).getTaskObject());
		assertTrue(nodo(1, 1, 1).getDataObject().getState().getClass() == State.class);

		// Dati anagrafici: Apri, Conferma, il codice fiscale errato è segnalato
		seleziona(0, nodo(0, 0));
		// With the personal-data node selected, the view button is enabled but the delete button
		// is not.
		assertTrue(win.toolbar.getComponent(MainWin.TOOLBUT_NODE_VIEW).isEnabled());
		assertFalse(win.toolbar.getComponent(MainWin.TOOLBUT_NODE_DELETE).isEnabled());
		controller("Apri");
		// The fields in form order are tax code, surname, first name, an empty field, municipality
		// and province.
		compila("RSSMRA80A01H501X", "Rossi", "Mario", "", "Roma", "RM");
		controller("Conferma");
		String msg = premi("OK");
		// The bad tax code is reported but the province RM is not. The form still closes, with the
		// name stored in upper case and the municipality stored in record B field 11.
		assertTrue(msg, msg.contains("Codice fiscale RSSMRA80A01H501X non valido"));
		assertFalse(msg, msg.contains("provincia"));
		aspetta(() -> !win.containerShown);
		assertEquals("ROSSI MARIO", ctrl.getCurrentDichName());
		assertEquals("ROMA", ctrl.getRecordB().prendiValore(11));

		// un modulo del quadro RB con il doppio clic; la selezione di un altro modulo lo porta nel form
		seleziona(1, nodo(1, 1));
		// Expanding row 2 opens RB's modules, and the tree then shows 5 rows.
		SwingUtilities.invokeLater(() -> win.savedData.getTreeType(1).expandRow(2));
		aspetta(() -> win.savedData.getTreeType(1).getRowCount() == 5);
		doppioClic(1, nodo(1, 1, 1));
		compila("1001", "250", "Saldo");
		controller("Conferma");
		aspetta(() -> !win.containerShown);
		// The second module (child index 1) is stored as module 00000002. The second value filled
		// in, 250, lands in column 002 of row 001.
		assertEquals("250", ctrl.getDichiarazione().ricavaCampi("RB", "001", "002", "00000002", false).get(0).getValore());
		seleziona(1, nodo(1, 1, 0));
		controller("Apri");
		aspetta(() -> win.containerShown);
		// Selecting another module while the form is open reloads the form with that module's
		// saved values.
		seleziona(1, nodo(1, 1, 1));
		aspetta(() -> win.getContainer().getCampi().get(1).getText().equals("250"));
		controller("Annulla");
		aspetta(() -> !win.containerShown);
	}

	@Test
	public void c_ripulisciDati() throws Exception {
		seleziona(1, nodo(1, 1, 1));
		controller("Apri");
		// This relies on b_ having stored 250 in this module.
		aspetta(() -> win.containerShown && win.getContainer().getCampi().get(1).getText().equals("250"));
		comando("ResetForm");
		assertTrue(premi("Si").contains("saranno cancellati"));
		aspetta(() -> win.getContainer().getCampi().get(1).getText().isEmpty());
		controller("Annulla");
		aspetta(() -> !win.containerShown);
		// ResetForm only empties the form. After Annulla, the three fields saved in b_ are still
		// in the declaration.
		assertEquals(3, ctrl.getDichiarazione().ricavaCampi("RB", null, null, "00000002", false).size());
	}

	@Test
	public void d_eliminaERipristina() throws Exception {
		NodeObject rb = nodo(1, 1);
		seleziona(1, rb);
		controller("Elimina");
		premi("Si");
		// Deleting the folder turns it into a ghost and removes the RB fields of every module, as
		// the null module filter below shows.
		aspetta(() -> rb.getDataObject().getState() instanceof GhostFolderState);
		assertTrue(ctrl.getDichiarazione().ricavaCampi("RB", null, null, null, false).isEmpty());
		assertFalse(win.toolbar.getComponent(MainWin.TOOLBUT_NODE_VIEW).isEnabled());
		SwingUtilities.invokeLater(() -> win.savedData.getTreeType(1).expandPath(new TreePath(rb.getPath())));
		assertTrue(premi("OK").contains("è stato scartato"));

		// il tasto destro propone i comandi attivi
		JTree tree = win.savedData.getTreeType(1);
		Rectangle r = tree.getPathBounds(new TreePath(rb.getPath()));
		// A release with the popup-trigger flag set and button 3 acts as a right click. For a
		// ghost folder the popup must hold Ripristina alone.
		suEdt(() -> win.mouseReleased(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, InputEvent.META_DOWN_MASK,
				r.x + 20, r.y + 4, 1, true, MouseEvent.BUTTON3)));
		Component[] voci = win.actionPopup.getComponents();
		assertEquals(1, voci.length);
		assertEquals("Ripristina", ((JMenuItem) voci[0]).getActionCommand());
		suEdt(() -> win.actionPopup.setVisible(false));

		// Restoring returns RB to a plain State. Deleting the single RA node then gives a
		// GhostState rather than the folder variant.
		controller("Ripristina");
		aspetta(() -> rb.getDataObject().getState().getClass() == State.class);
		NodeObject ra = nodo(1, 0);
		seleziona(1, ra);
		controller("Elimina");
		premi("Si");
		aspetta(() -> ra.getDataObject().getState() instanceof GhostState);
	}
}
