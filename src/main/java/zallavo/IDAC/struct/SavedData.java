package zallavo.IDAC.struct;

import zallavo.IDTE.generale2010.Campo;
import zallavo.IDTE.generale2010.Dichiarazione;
import zallavo.IDTE.resources.RecordParser;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.JTree;

/**
 * Il documento salvato: nome, campi, record B, alberi di navigazione e record allegati.
 */
public class SavedData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String dichFileName = null;
	public Vector<Campo> dichiarazione;
	public RecordParser recordB;
	public JTree[] jtrees = new JTree[2];
	// record allegati: nessuno per questo modello
	public Vector<Object> data = new Vector<Object>();

	public SavedData(Dichiarazione dich, RecordParser recB) {
		dichiarazione = dich.shareData();
		recordB = recB;
	}

	public JTree getTreeType(int i) { return jtrees[i]; }

	public void initializeTreesAndDataModel() {
		for (int i = 0; i < jtrees.length; i++) jtrees[i] = TreeFactory.buildTree(i);
	}
}
