package zallavo.IDAC.print;

/**
 * Un blocco di stampa: le pagine (nomi dei pdf), gli script dei quadri, il modulo e il rigo.
 */
public class QuadriStampa {
	public final String[] pdfs, txts;
	public final int nMod, nRig;

	public QuadriStampa(String[] pdfs, String[] txts, int nMod, int nRig) {
		this.pdfs = pdfs;
		this.txts = txts;
		this.nMod = nMod;
		this.nRig = nRig;
	}
}
