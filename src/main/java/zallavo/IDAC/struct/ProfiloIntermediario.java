package zallavo.IDAC.struct;

import java.io.Serializable;

/**
 * Profilo dell'utente: il fornitore che invia i file telematici.
 */
public class ProfiloIntermediario implements Serializable {
	private static final long serialVersionUID = 1L;
	// tipi di fornitore proposti nel profilo (vedi DatiIntermediarioDialog.intestazioniTipoIntermediario)
	public static int[] listaIntermediari = {1, 10, 13};
	// indice del codice fiscale dell'intermediario nel record B
	public static int cf_intermediario_index = 14;

	public String tipoFornitore = "01";
	public String cf = "";
	public String ncaf = "";
	public String campoPrivacyCF = "";
}
