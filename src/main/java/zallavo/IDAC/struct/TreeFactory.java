package zallavo.IDAC.struct;

import zallavo.IDAC.gui.MainWin;
import zallavo.IDAC.gui.NodeObject;
import zallavo.IDTE.generale2010.Assistenza;
import zallavo.IDTE.generale2010.Campo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Costruisce gli alberi di navigazione (0 frontespizio, 1 quadri del record C) e collega
 * o stacca i loro ascoltatori attorno al salvataggio.
 */
public class TreeFactory {
	public static boolean onceFilled = false;
	// codici dei quadri scelti nella compilazione assistita (vale quando onceFilled)
	public static String availableQuadro = "";
	public static final String OP_TELEMATICO = "opCreaFileTelematico";

	public static JTree buildTree(int type) {
		NodeObject root;
		if (type == 0) {
			root = nodo("Frontespizio", null, 0, 0, null, false);
			root.add(nodo(Assistenza.descrizioneQuadro("AN"), new Quadro("AN", 1), 0, 1, "AN", false));
			root.add(nodo("Creazione file telematico", null, 0, 2, OP_TELEMATICO, false));
		}
		else {
			root = nodo("Quadri", null, 0, 0, null, false);
			root.add(nodo(Assistenza.descrizioneQuadro("RA"), new Quadro("RA", 1), 1, 1, "RA", false));
			NodeObject rb = nodo(Assistenza.descrizioneQuadro("RB"), new Quadro("RB", 0), 1, 0, null, false);
			// due moduli, o quanti ne contiene la dichiarazione
			int moduli = 2;
			for (Campo c : App.getController().getDichiarazione().ricavaCampi("RB", null, null, null, false))
				moduli = Math.max(moduli, Integer.parseInt(c.getNumModello()));
			for (int i = 1; i <= moduli; i++) rb.add(nodo("", new Quadro("RB", i), 1, 1, "RB", true));
			root.add(rb);
		}
		return new Albero(root);
	}

	private static NodeObject nodo(String text, Quadro q, int allowDelete, int task, Object taskObject, boolean multiModulo) {
		boolean escluso = q != null && onceFilled && !availableQuadro.contains(q.getValue());
		return new NodeObject(text, new DataObject(escluso ? new UnavailableState() : new State(), allowDelete),
				q, task, taskObject, multiModulo);
	}

	public static NodeObject getTreeRoot(JTree tree) {
		return (NodeObject) tree.getModel().getRoot();
	}

	public static JScrollPane createTreePane(JTree tree) {
		return new JScrollPane(tree);
	}

	public static void completeSavedTree(JTree tree) {
		MainWin win = App.getWindow();
		tree.addTreeSelectionListener(win);
		tree.addTreeWillExpandListener(win);
		tree.addMouseListener(win);
		ToolTipManager.sharedInstance().registerComponent(tree);
	}

	// la finestra non va serializzata con l'albero
	public static void prepareTreeToSave(JTree tree) {
		MainWin win = App.getWindow();
		tree.removeTreeSelectionListener(win);
		tree.removeTreeWillExpandListener(win);
		tree.removeMouseListener(win);
		ToolTipManager.sharedInstance().unregisterComponent(tree);
	}

	public static void readdSavedTree(JTree tree, int treeType) {
		completeSavedTree(tree);
	}

	// il nodo di un quadro è compilato quando il quadro (o il suo modulo) ha dei dati
	static boolean isCompilato(NodeObject n) {
		Quadro q = n.getQuadro();
		Controller c = App.getController();
		if (q == null || c.getRecordB() == null) return false;
		if (q.getValue().equals("AN")) return c.isAnagraficaFilled();
		return !c.getDichiarazione().ricavaCampi(q.getValue(), null, null, modulo(n), false).isEmpty();
	}

	// il modulo del nodo, null quando il nodo vale per tutto il quadro
	static String modulo(NodeObject n) {
		return n.isMultiModulo() ? String.format("%08d", n.getQuadro().evaluateIndex()) : null;
	}

	/** Albero con il suggerimento per i nodi coperti e il disegno degli stati. */
	static class Albero extends JTree {
		private static final long serialVersionUID = 1L;

		Albero(NodeObject root) {
			super(new DefaultTreeModel(root));
			setCellRenderer(new Disegno());
		}

		public String getToolTipText(MouseEvent e) {
			return App.getWindow().tooltipForCoveredNodes(e);
		}
	}

	/** Grassetto per i quadri compilati, grigio per quelli scartati o non disponibili. */
	static class Disegno extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			NodeObject n = (NodeObject) value;
			State s = n.getDataObject().getState();
			setFont(tree.getFont().deriveFont(isCompilato(n) ? Font.BOLD : Font.PLAIN));
			if (s instanceof GhostState || s instanceof GhostFolderState) {
				setForeground(Color.GRAY);
				setFont(getFont().deriveFont(Font.ITALIC));
			}
			else if (s instanceof UnavailableState) setForeground(Color.LIGHT_GRAY);
			return this;
		}
	}

	// tutti i nodi dell'albero
	static Enumeration<TreeNode> nodi(JTree tree) {
		return getTreeRoot(tree).depthFirstEnumeration();
	}
}
