package zallavo.IDAC.gui;

import zallavo.IDAC.struct.App;
import zallavo.IDAC.struct.DataObject;
import zallavo.IDAC.struct.Quadro;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Nodo degli alberi di navigazione: testo, stato, quadro e compito
 * (1 apre il form del quadro, 2 esegue l'operazione indicata dall'oggetto del compito).
 */
public class NodeObject extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;
	private final String text;
	private final DataObject dataObject;
	private final Quadro quadro;
	private final int task;
	private final Object taskObject;
	private final boolean multiModulo;

	public NodeObject(String text, DataObject dataObject, Quadro quadro, int task, Object taskObject, boolean multiModulo) {
		this.text = text;
		this.dataObject = dataObject;
		this.quadro = quadro;
		this.task = task;
		this.taskObject = taskObject;
		this.multiModulo = multiModulo;
	}

	public String getText() { return text; }
	public DataObject getDataObject() { return dataObject; }
	public Quadro getQuadro() { return quadro; }
	public int getTask() { return task; }
	public Object getTaskObject() { return taskObject; }
	public boolean isMultiModulo() { return multiModulo; }
	// nessun quadro di questo modello si compila per righi separati
	public boolean isMultiRigo() { return false; }

	public String toString() { return App.getWindow().getNodeText(this); }
}
