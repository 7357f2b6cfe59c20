/*
 * Holds the open document: the model, created lazily as Assistenza; the Dichiarazione with the
 * section fields; and record B with the personal data. It also tracks the current tree, tab and
 * node. Toolbar commands arrive in actionPerformed as action commands. A double-click on a tree
 * node either opens the node's form or, through processOperation, runs a public method of this
 * class named by the node. conferma writes the form back and elimina clears a section's data; both
 * mark the document as modified. opStampaDichiarazione builds a PDF from page templates and
 * coordinate scripts.
 */
package zallavo.IDAC.struct;

import zallavo.IDAC.gui.ConstColor;
import zallavo.IDAC.gui.MainWin;
import zallavo.IDAC.gui.NodeObject;
import zallavo.IDAC.print.QuadriStampa;
import zallavo.IDAC.resources.LoadGenericResources;
import zallavo.IDTE.generale2010.Assistenza;
import zallavo.IDTE.generale2010.Campo;
import zallavo.IDTE.generale2010.Dichiarazione;
import zallavo.IDTE.generale2010.Modello;
import zallavo.IDTE.resources.RecordParser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * Gestisce il documento aperto: modello, dati, albero e nodo correnti, i comandi della
 * barra dei nodi e del form, e le operazioni di stampa e di creazione del file telematico.
 */
public class Controller implements ActionListener, MouseListener {
	/**
	 * Index of the current model, used to pick a slot from the per-model arrays here and in App.
	 */
	public static int selectedModello = 0;
	// indici nel record B della denominazione e del cognome, per modello
	public static int[] DENOM_INDEX = {10};
	public static int[] COGNOME_INDEX = {8};

	private Modello modello;
	/**
	 * Replaced with a fresh instance by closingDich.
	 */
	private Dichiarazione dich = new Dichiarazione();
	/**
	 * Null until changeModello or setRecordB provides one.
	 */
	private RecordParser recordB;
	private int currentTab;
	private JTree currentTree;
	private NodeObject currentNode;

	public static void processOperation(Object target, String name) {
		processOperation(target, name, new Object[0]);
	}

	// esegue in un thread proprio il metodo pubblico indicato, con la finestra in attesa
	public static void processOperation(final Object target, final String name, final Object[] args) {
		new Thread(name) {
			public void run() {
				// Waiting is switched on before the call and switched off in finally, so it ends
				// even when the method throws.
				App.getWindow().setWaiting(true);
				try {
					// Invokes the first public method, inherited ones included, whose name and
					// argument count match; argument types are not compared. If none matches,
					// nothing runs and no message appears.
					for (Method m : target.getClass().getMethods())
						if (m.getName().equals(name) && m.getParameterCount() == args.length) {
							m.invoke(target, args);
							break;
						}
				}
				catch (Exception e) {
					e.printStackTrace();
					// invoke wraps the method's own exception, so getCause shows the real error.
					MainWin.showMsgDialog("Errore durante l'operazione " + name + ":\n" + e.getCause(), "Errore", JOptionPane.ERROR_MESSAGE);
				}
				finally {
					App.getWindow().setWaiting(false);
				}
			}
		}.start();
	}

	public Modello getModInstance() {
		// Created on first use, so every caller of this method gets a non-null model.
		if (modello == null) modello = new Assistenza();
		return modello;
	}
	public Modello getModello() { return getModInstance(); }

	public void changeModello(int index) { changeModello(index, false); }

	// con mantieniDati il record B corrente resta, altrimenti si prende quello del documento
	public void changeModello(int index, boolean mantieniDati) {
		selectedModello = index;
		// changeModello(index) reloads the saved document's record B, while
		// initializeSelectedModello passes true to keep the record it has just set.
		if (!mantieniDati) recordB = App.getWindow().savedData.recordB;
		// A blank record keeps the model from ever receiving a null record here.
		if (recordB == null) recordB = new RecordParser(prepareEmptyRecB());
		updateIdentifyValue();
	}

	public void initializeSelectedModello(int index, boolean modUnico, RecordParser recB) {
		recordB = recB;
		changeModello(index, true);
	}

	// il modello lavora sui dati del documento aperto
	public void updateIdentifyValue() {
		getModInstance().setRecordB(recordB);
		// modello is used directly because getModInstance on the previous line has already created
		// it.
		modello.setDichiarazione(dich);
	}

	/**
	 * Builds a blank record: "B" followed by spaces up to RecordParser.LUNGHEZZA characters.
	 */
	public String prepareEmptyRecB() { return "B" + " ".repeat(RecordParser.LUNGHEZZA - 1); }

	public Dichiarazione getDichiarazione() { return dich; }
	public void setDichiarazione(Dichiarazione d) {
		dich = d;
		getModInstance().setDichiarazione(d);
	}
	public RecordParser getRecordB() { return recordB; }
	public void setRecordB(RecordParser r) {
		recordB = r;
		getModInstance().setRecordB(r);
	}

	public JTree getCurrentTree() { return currentTree; }
	public void setCurrentTree(JTree tree) { currentTree = tree; }
	public void setCurrentTab(int tab) { currentTab = tab; }
	public NodeObject getCurrentNode() { return currentNode; }
	public void setCurrentNode(NodeObject node) {
		currentNode = node;
		// Every node change refreshes the toolbar and menus. closingDich sets the field directly
		// and so skips this refresh.
		App.getWindow().updateToolbarAndMenuItems();
		App.getWindow().updateMenuItems();
	}

	// cognome e nome, o la denominazione; "" se i Dati anagrafici non sono compilati
	public String getCurrentDichName() {
		if (recordB == null) return "";
		// Joins the surname with field 9 using a space, and trim drops that space when either part
		// is blank. Surname "ROSSI" with a blank field 9 gives "ROSSI". When both are blank the
		// denomination is returned, and it can be blank too.
		String nome = (recordB.prendiValore(COGNOME_INDEX[selectedModello]) + " " + recordB.prendiValore(9)).trim();
		return nome.length() > 0 ? nome : recordB.prendiValore(DENOM_INDEX[selectedModello]);
	}
	public boolean isAnagraficaFilled() { return getCurrentDichName().length() > 0; }

	public String getTelemFileName() {
		// The path is ABSOLUTE_PATH, then ARC_DIR, then field 2 of record B, then a dot and CODICE
		// plus ANNO. recordB must already be set.
		return App.ABSOLUTE_PATH + App.ARC_DIR + recordB.prendiValore(2) + "." + App.CODICE + App.ANNO;
	}

	public String getUnavailableNodeMessage(NodeObject node) {
		return "Il quadro '" + App.getWindow().getNodeText(node) + "' non è stato scelto nella compilazione assistita\n"
				+ "e non è disponibile in questo documento.";
	}
	public String getBlockedNodeMessage(NodeObject node) {
		return "Il quadro '" + App.getWindow().getNodeText(node) + "' è bloccato e non può essere ripristinato.";
	}

	public void changeCardColors(String schema) {
		App.getWindow().getContainer().getFormPane().setBackground(
				schema.equals("system") ? ConstColor.sfondoDefault : ConstColor.modUnico2001);
	}

	// un quadro riepilogativo ha solo campi calcolati
	public boolean isQuadroRiepilogativo() {
		// No node, or a node without a quadro, does not count as summary.
		if (currentNode == null || currentNode.getQuadro() == null) return false;
		for (String[] c : Assistenza.campiQuadro(currentNode.getQuadro().getValue()))
			if (!c[Assistenza.TIPO].equals("T")) return false;
		return true;
	}
	public boolean isTopNode() { return currentNode == null || currentNode.isRoot(); }

	public void closingDich() {
		currentNode = null;
		currentTree = null;
		setDichiarazione(new Dichiarazione());
		setRecordB(null);
		App.getWindow().dichModified = false;
	}

	public void selectEditedNode() {
		// currentNode must be non-null whenever a tree is set, since getPath is called on it.
		if (currentTree != null) currentTree.setSelectionPath(new TreePath(currentNode.getPath()));
	}

	public void moveToSelection() {
		App.getWindow().getContainer().apri(currentNode);
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		MainWin win = App.getWindow();
		// Each command acts on currentNode, which must be set. Unknown commands are ignored.
		if (cmd.equals("Apri")) apri(currentNode);
		else if (cmd.equals("Elimina")) elimina(currentNode);
		else if (cmd.equals("Ripristina")) {
			// Only the node state is reset here; fields removed by elimina stay removed from the
			// Dichiarazione.
			currentNode.getDataObject().setState(new State());
			aggiornaNodi();
		}
		else if (cmd.equals("Conferma")) conferma();
		else if (cmd.equals("Annulla")) win.showContainer(false);
	}

	void apri(NodeObject n) {
		State s = n.getDataObject().getState();
		// An unavailable node only shows a message. A task-1 node that is not a ghost opens its
		// form; other tasks do nothing here.
		if (s instanceof UnavailableState) MainWin.showMsgDialog(getUnavailableNodeMessage(n), "Attenzione");
		else if (n.getTask() == 1 && !(s instanceof GhostState)) {
			// currentNode is set before the form opens, so conferma later writes to this node's
			// quadro.
			currentNode = n;
			App.getWindow().getContainer().apri(n);
			App.getWindow().showContainer(true);
		}
	}

	// cancella i dati del quadro (o del solo modulo) e scarta il nodo
	void elimina(NodeObject n) {
		MainWin win = App.getWindow();
		// The question is asked only when the option is on, and any answer other than 0, the first
		// button, cancels the deletion.
		if (win.isOptionSelected(MainWin.OPT_ITEM_DEL_ASK) && MainWin.showConfirmDialog(
				"I dati di '" + win.getNodeText(n) + "' saranno cancellati.\nConfermare l'eliminazione?", "Elimina") != 0)
			return;
		dich.rimuoviCampi(n.getQuadro().getValue(), TreeFactory.modulo(n));
		// A node with children is collapsed and gets a ghost-folder state; a leaf gets a plain
		// ghost state. currentTree must be set.
		if (n.getChildCount() > 0) {
			currentTree.collapsePath(new TreePath(n.getPath()));
			n.getDataObject().setState(new GhostFolderState());
		}
		else n.getDataObject().setState(new GhostState());
		aggiornaNodi();
	}

	private void aggiornaNodi() {
		App.getWindow().dichModified = true;
		currentTree.repaint();
		App.getWindow().updateToolbarAndMenuItems();
	}

	// memorizza i valori del form nel record B o nella dichiarazione, controlla e chiude
	void conferma() {
		MainWin win = App.getWindow();
		Quadro q = currentNode.getQuadro();
		// Pads the module to eight digits with a minimum of 1: index 3 gives "00000003", and 0 or
		// a negative index gives "00000001". This matches the eight-character module used by
		// valoreCampo and by DataImport.
		String modulo = String.format("%08d", Math.max(1, q.evaluateIndex()));
		for (JTextField f : win.getContainer().getCampi()) {
			// Read-only fields are skipped, so their values never reach the data.
			if (!f.isEditable()) continue;
			String cod = f.getName(), v = f.getText().trim();
			// For AN the field name is "AN" plus a field number in record B, and the value is
			// upper-cased. Other names are split 2+3+3 into quadro, row and column codes.
			if (q.getValue().equals("AN")) recordB.impostaValore(v.toUpperCase(), Integer.parseInt(cod.substring(2)));
			else dich.impostaCampo(new Campo(cod.substring(0, 2), cod.substring(2, 5), cod.substring(5, 8), v, modulo));
		}
		win.dichModified = true;
		// Validation runs after the data has been written, so it sees the new values.
		q.validate(true);
		win.showContainer(false);
	}

	public void opCreaFileTelematico() {
		if (!isAnagraficaFilled()) {
			MainWin.showMsgDialog("Compilare i Dati anagrafici prima di creare il file telematico.", "Attenzione");
			return;
		}
		// Tracciato writes the file; the record and the Dichiarazione are then attached to the
		// model again.
		new Tracciato(dich, recordB, new SpecificheTracciato()).scrivi();
		updateIdentifyValue();
		App.getWindow().repaint();
	}

	/**
	 * Raggruppa i quadri compilati con StampaFactory e scrive un PDF in stampe/: una pagina per
	 * nome di pdf di ogni gruppo, riempita dagli script (Campo, Testo, NextPage); poi lo apre.
	 */
	public void opStampaDichiarazione() throws Exception {
		StampaFactory sf = new StampaFactory();
		sf.setGruppi(((Assistenza) getModInstance()).getGruppiStampa());
		// AN always opens the print with module 1.
		sf.addQuadriStampa("AN", "AN", 1);
		String ultimo = "";
		// A block is added each time the quadro and module pair differs from the previous field's
		// pair. Three fields in modules 1, 1 and 2 therefore give two blocks.
		for (Campo c : dich.ricavaCampi(null, null, null, null, true)) {
			if (!(c.getQuadro() + c.getNumModello()).equals(ultimo))
				sf.addQuadriStampa(c.getQuadro(), c.getQuadro(), Integer.parseInt(c.getNumModello()));
			ultimo = c.getQuadro() + c.getNumModello();
		}
		String nome = App.getWindow().savedData.dichFileName;
		// The saved file name is used when set, otherwise the declarant's name. The path is
		// resolved against ABSOLUTE_PATH for saving but passed relative to executeCommand.
		String percorso = "stampe/" + (nome != null ? nome : getCurrentDichName()) + ".pdf";
		LoadGenericResources lgr = new LoadGenericResources();
		try (PDDocument doc = new PDDocument()) {
			PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
			for (QuadriStampa qs : sf.quadri) {
				PDPage[] pagine = new PDPage[qs.pdfs.length];
				for (int p = 0; p < pagine.length; p++) {
					InputStream modelloPdf = lgr.load("pdf/" + qs.pdfs[p] + ".pdf");
					// A missing template becomes a blank A4 page, so the script coordinates still
					// have a page; otherwise the template's first page is imported.
					if (modelloPdf == null) doc.addPage(pagine[p] = new PDPage(PDRectangle.A4));
					else pagine[p] = doc.importPage(Loader.loadPDF(modelloPdf.readAllBytes()).getPage(0));
				}
				// The page index restarts for each block but carries across that block's scripts.
				int pagina = 0;
				for (String txt : qs.txts) {
					BufferedReader in = new BufferedReader(new InputStreamReader(
							lgr.load(App.SCRIPT_DIR[selectedModello] + txt + ".txt"), StandardCharsets.UTF_8));
					for (String riga; (riga = in.readLine()) != null;) {
						// Lines without a parenthesised part are skipped. For example, "Campo(100,
						// 700, XX001001)" gives the command "Campo" and three arguments. The split
						// limit of 3 keeps any commas inside the third argument.
						int a = riga.indexOf('('), b = riga.lastIndexOf(')');
						if (a < 0 || b < a) continue;
						String comando = riga.substring(0, a).trim();
						String[] arg = riga.substring(a + 1, b).split(",", 3);
						// Past the last page, NextPage stays on the last one.
						if (comando.equals("NextPage")) pagina = Math.min(pagina + 1, pagine.length - 1);
						else if (comando.equals("Campo") || comando.equals("Testo")) {
							// Testo prints its third argument literally, while Campo looks up the
							// field value in this block's module.
							String testo = comando.equals("Testo") ? arg[2].trim() : valoreCampo(arg[2].trim(), qs.nMod);
							// Append mode adds text on top of the template content; each line
							// opens and closes its own stream.
							try (PDPageContentStream cs = new PDPageContentStream(doc, pagine[pagina], PDPageContentStream.AppendMode.APPEND, true)) {
								cs.beginText();
								cs.setFont(font, 10);
								// Coordinates are PDF points measured from the bottom-left corner
								// of the page.
								cs.newLineAtOffset(Float.parseFloat(arg[0].trim()), Float.parseFloat(arg[1].trim()));
								cs.showText(testo);
								cs.endText();
							}
						}
					}
					in.close();
				}
			}
			doc.save(new File(App.ABSOLUTE_PATH + percorso));
		}
		App.getWindow().executeCommand(percorso);
	}

	// valore di un campo nel modulo indicato: ANnnn è il campo nnn del record B
	public String valoreCampo(String codice, int nMod) {
		// The code is split 2+3+3 and the module is padded as in conferma, so nMod 2 gives
		// "00000002". The first matching field is used, or "" when none matches.
		if (codice.startsWith("AN")) return recordB.prendiValore(Integer.parseInt(codice.substring(2)));
		Vector<Campo> v = dich.ricavaCampi(codice.substring(0, 2), codice.substring(2, 5), codice.substring(5, 8),
				String.format("%08d", nMod), false);
		return v.isEmpty() ? "" : v.get(0).getValore();
	}

	// doppio clic su un nodo: esegue il suo compito; il tasto destro seleziona il nodo
	public void mousePressed(MouseEvent e) {
		// Ignores events that do not come from a tree, and all events while the form container is
		// shown.
		if (!(e.getSource() instanceof JTree) || App.getWindow().containerShown) return;
		JTree tree = (JTree) e.getSource();
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path == null) return;
		NodeObject n = (NodeObject) path.getLastPathComponent();
		// A right click only selects the node. A double click acts on the node's task: 1 opens the
		// form and 2 runs the named method in the background.
		if (SwingUtilities.isRightMouseButton(e)) tree.setSelectionPath(path);
		else if (e.getClickCount() == 2 && n.getTask() == 1) apri(n);
		else if (e.getClickCount() == 2 && n.getTask() == 2) processOperation(this, (String) n.getTaskObject());
	}
	public void mouseReleased(MouseEvent e) { }
	public void mouseClicked(MouseEvent e) { }
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }
}
