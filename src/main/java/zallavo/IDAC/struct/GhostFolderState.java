package zallavo.IDAC.struct;

/**
 * Stato di un nodo con figli scartato con Elimina: non si può espandere.
 */
public class GhostFolderState extends State {
	private static final long serialVersionUID = 1L;
}
