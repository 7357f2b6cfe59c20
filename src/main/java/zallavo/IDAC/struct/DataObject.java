package zallavo.IDAC.struct;

import java.io.Serializable;

/**
 * Dati di un nodo dell'albero: lo stato e se si può eliminare (0 mai, 1 sì, 2 bloccato).
 */
public class DataObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private State state;
	private final int allowDelete;

	public DataObject(State state, int allowDelete) {
		this.state = state;
		this.allowDelete = allowDelete;
	}

	public State getState() { return state; }
	public void setState(State state) { this.state = state; }
	public int getAllowDelete() { return allowDelete; }
}
