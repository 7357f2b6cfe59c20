package zallavo.IDAC.struct;

import java.io.Serializable;

/**
 * Stato di un nodo dell'albero: disponibile per la compilazione.
 */
public class State implements Serializable {
	private static final long serialVersionUID = 1L;
}
