package zallavo.IDAC.struct;

/**
 * Stato di un quadro escluso nella compilazione assistita: non si può aprire.
 */
public class UnavailableState extends State {
	private static final long serialVersionUID = 1L;
}
