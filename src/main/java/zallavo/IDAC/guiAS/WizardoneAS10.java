/*
 * Provides a single assisted step that shows one checkbox per entry of Assistenza.QUADRI except
 * AN, all ticked at first. fine turns the ticked boxes into TreeFactory.availableQuadro and sets
 * onceFilled. It then rebuilds the trees and the data model, selects the first tab, shows the
 * navigation pane and clears the current node.
 */
package zallavo.IDAC.guiAS;

import zallavo.IDAC.gui.MainWin;
import zallavo.IDAC.struct.App;
import zallavo.IDAC.struct.TreeFactory;
import zallavo.IDAC.wizard.WizardFlow;
import zallavo.IDTE.generale2010.Assistenza;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Compilazione assistita del modello AS10: un passo per scegliere i quadri da compilare.
 */
public class WizardoneAS10 extends WizardFlow {
	private final JPanel passo = new JPanel(new GridLayout(0, 1, 4, 4));
	private final Vector<JCheckBox> scelte = new Vector<JCheckBox>();

	public void initializeFlow() {
		passo.setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
		passo.add(new JLabel("Scegliere i quadri da compilare (i Dati anagrafici sono sempre presenti):"));
		for (String[] q : Assistenza.QUADRI) {
			// AN gets no checkbox because fine always puts it in the list.
			if (q[0].equals("AN")) continue;
			JCheckBox cb = new JCheckBox(q[1], true);
			// The quadro code is stored as the component name so fine can read it back.
			cb.setName(q[0]);
			scelte.add(cb);
			passo.add(cb);
		}
	}

	public JComponent getPasso() { return passo; }

	// i quadri non scelti restano non disponibili; gli alberi si aprono come senza compilazione assistita
	public void fine() {
		// Builds a list in which each code is followed by a space. AN always starts the list, even
		// when nothing is ticked.
		TreeFactory.availableQuadro = "AN ";
		for (JCheckBox cb : scelte) if (cb.isSelected()) TreeFactory.availableQuadro += cb.getName() + " ";
		TreeFactory.onceFilled = true;
		MainWin win = App.getWindow();
		// The flags above are set before the trees and data model are rebuilt.
		win.savedData.initializeTreesAndDataModel();
		win.initializeTabbedWithTrees();
		App.getController().setCurrentTab(0);
		win.showNavPane(true);
		// Going through setCurrentNode also refreshes the toolbar and menus for the empty
		// selection.
		App.getController().setCurrentNode(null);
	}
}
