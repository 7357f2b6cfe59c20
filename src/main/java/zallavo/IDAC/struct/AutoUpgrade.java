/*
 * Checks for an update by reading the first line of versione.txt at the update address and
 * comparing it, trimmed, with the version date in use. apri opens any URL with the proxy settings
 * held in App, and UpdateFrame uses the same method for the download itself.
 */
package zallavo.IDAC.struct;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Controlla se all'indirizzo di aggiornamento è pubblicata una versione diversa da quella in uso. */
public class AutoUpgrade {
	/**
	 * ver stays null until check has read the published value; getVer returns it as it stands.
	 */
	private String address, verDate, ver;

	public AutoUpgrade(String codice, String anno, String address, String verDate) {
		this.address = address;
		this.verDate = verDate;
	}

	// legge la versione pubblicata: true se diversa da quella in uso
	public boolean check() throws IOException {
		URLConnection c = apri(address + "versione.txt");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
			String riga = r.readLine();
			// A missing first line becomes "", which reports an update unless the value in use is
			// also blank after trimming.
			ver = riga == null ? "" : riga.trim();
		}
		// Any difference counts, whether the published value is older or newer.
		return !ver.equals(verDate.trim());
	}

	public String getVer() {
		return ver;
	}

	// apre la connessione passando dal proxy quando richiesto; risposta diversa da 200 = errore
	public static URLConnection apri(String url) throws IOException {
		URLConnection c;
		if (App.proxy) {
			Proxy p;
			try {
				// A null or non-numeric port makes the constructor or parseInt throw a
				// RuntimeException. It is wrapped in an IOException so callers handle a single
				// exception type.
				p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(App.proxyServer, Integer.parseInt(App.portServer.trim())));
			}
			catch (RuntimeException e) {
				throw new IOException("Parametri del server proxy non validi", e);
			}
			c = new URL(url).openConnection(p);
			// The Basic authorization header is sent only when a user name is set; a null password
			// becomes an empty one.
			if (App.userServer != null && !App.userServer.isEmpty()) {
				String cred = App.userServer + ":" + (App.pswServer == null ? "" : App.pswServer);
				c.setRequestProperty("Proxy-Authorization",
						"Basic " + Base64.getEncoder().encodeToString(cred.getBytes(StandardCharsets.UTF_8)));
			}
		}
		else c = new URL(url).openConnection();
		// The timeouts are set before getResponseCode, which is what actually opens the
		// connection.
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		// Only HTTP connections are checked. A 404, for example, becomes an IOException with the
		// message "Risposta 404 da" followed by the URL.
		if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() != 200)
			throw new IOException("Risposta " + ((HttpURLConnection) c).getResponseCode() + " da " + url);
		return c;
	}
}
