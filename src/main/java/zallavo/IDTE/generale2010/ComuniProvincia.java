package zallavo.IDTE.generale2010;

import zallavo.IDAC.resources.LoadGenericResources;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Elenco dei comuni con la loro provincia (risorsa comuni.txt, righe "COMUNE;PR").
 */
public class ComuniProvincia {
	private static volatile Hashtable<String, String> comuni = new Hashtable<String, String>();

	public static void load() {
		Hashtable<String, String> elenco = new Hashtable<String, String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				new LoadGenericResources().load("comuni.txt"), StandardCharsets.UTF_8))) {
			String riga;
			while ((riga = in.readLine()) != null) {
				String[] parti = riga.split(";");
				if (parti.length == 2) elenco.put(parti[0].trim().toUpperCase(), parti[1].trim().toUpperCase());
			}
		}
		catch (Exception e) {
			System.out.println("Elenco dei comuni non disponibile: " + e);
		}
		comuni = elenco;
	}

	// sigla della provincia del comune, null se il comune non è nell'elenco
	public static String provincia(String comune) {
		return comuni.get(comune.trim().toUpperCase());
	}
}
