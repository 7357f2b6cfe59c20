/*
 * Downloads an update archive and shows its progress in a window. The file name is built from the
 * first two arguments, the archive is fetched from the address in the third, and it is saved into
 * the folder in the fifth. main shows the frame and then starts a background thread that runs
 * scarica, so the event thread stays free to repaint. Every change to the bar, the label and the
 * button is posted back through SwingUtilities.invokeLater. When the download ends or fails, the
 * label shows the outcome and the hidden Chiudi button appears.
 */
package zallavo.IDAC.gui;

import java.awt.BorderLayout;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import zallavo.IDAC.struct.AutoUpgrade;

/** Finestra che scarica il pacchetto di aggiornamento mostrando l'avanzamento. */
public class UpdateFrame extends JFrame {
	/**
	 * The range 0 to 100 matches the percentages that scarica computes.
	 */
	private JProgressBar barra = new JProgressBar(0, 100);
	private JLabel messaggio = new JLabel("Scaricamento dell'aggiornamento in corso...");
	private JButton chiudi = new JButton("Chiudi");

	private UpdateFrame() {
		super("Aggiornamento applicazione");
		// Closing the window ends the whole process, including a download still running.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		JPanel p = new JPanel(new BorderLayout(8, 8));
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		p.add(messaggio, BorderLayout.NORTH);
		p.add(barra, BorderLayout.CENTER);
		// Stays hidden until scarica posts the outcome, so the user cannot leave through this
		// button mid-download.
		chiudi.setVisible(false);
		chiudi.addActionListener(e -> System.exit(0));
		JPanel sud = new JPanel();
		sud.add(chiudi);
		p.add(sud, BorderLayout.SOUTH);
		setContentPane(p);
		setSize(460, 150);
		setLocationRelativeTo(null);
	}

	// args: codice, anno, indirizzo di scarico, versione/data, cartella del programma
	public static void main(String[] args) {
		// For arguments "AS" and "10" the name is AS10.zip. It is appended to both the address and
		// the folder, so each of those must already end with its separator.
		String nome = args[0] + args[1] + ".zip";
		String url = args[2] + nome, dest = args[4] + nome;
		UpdateFrame f = new UpdateFrame();
		f.setVisible(true);
		// The download runs off the event thread, so the window keeps repainting while bytes
		// arrive.
		new Thread(() -> f.scarica(url, dest)).start();
	}

	// scarica il file aggiornando la barra; alla fine mostra l'esito e il tasto Chiudi
	private void scarica(String url, String dest) {
		String esito;
		try {
			URLConnection c = AutoUpgrade.apri(url);
			// getContentLengthLong returns -1 when the server sends no length.
			long totale = c.getContentLengthLong(), letti = 0;
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1; ) {
					out.write(buf, 0, n);
					letti += n;
					// With an unknown length the bar does not move until the final 100.
					if (totale > 0) {
						// Multiplying before dividing keeps the integer result from truncating to
						// 0: 4096 of 8192 bytes gives 409600 / 8192 = 50. The long type keeps
						// large files from overflowing.
						int perc = (int) (letti * 100 / totale);
						SwingUtilities.invokeLater(() -> barra.setValue(perc));
					}
				}
			}
			// Also runs when the length was unknown, so a finished download always shows a full
			// bar.
			SwingUtilities.invokeLater(() -> barra.setValue(100));
			esito = "Aggiornamento scaricato in " + dest + ". Riavviare l'applicazione.";
		}
		catch (Exception e) {
			esito = "Errore nello scaricamento dell'aggiornamento: " + e.getMessage();
		}
		// esito is assigned in two branches and so is not effectively final; the lambda needs this
		// final copy.
		String testo = esito;
		SwingUtilities.invokeLater(() -> {
			messaggio.setText(testo);
			chiudi.setVisible(true);
			// Resizes the window to fit the outcome message, which can be longer than the starting
			// text, and then centres it again.
			pack();
			setLocationRelativeTo(null);
		});
	}
}
