package zallavo.IDAC.struct;

/**
 * Stato di un nodo scartato con Elimina: i suoi dati sono stati cancellati.
 */
public class GhostState extends State {
	private static final long serialVersionUID = 1L;
}
