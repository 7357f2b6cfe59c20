package zallavo.IDAC.print;

import java.util.Vector;

/**
 * I blocchi di stampa nell'ordine in cui vanno stampati.
 */
public class VectorQuadri extends Vector<QuadriStampa> {
	private static final long serialVersionUID = 1L;
}
