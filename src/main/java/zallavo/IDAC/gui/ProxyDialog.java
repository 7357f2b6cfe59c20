/*
 * Non-modal dialog for proxy settings. A checkbox turns the server, port, user and password fields
 * on or off. setParameters loads stored values, and getParameters returns them as a five-element
 * vector. OK and Annulla both just hide the dialog and store their label in uscita, which the
 * caller reads to learn how the dialog was left.
 */
package zallavo.IDAC.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import zallavo.IDAC.struct.App;

/** Finestra per impostare la connessione tramite server proxy. */
public class ProxyDialog extends BasicDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as Annulla and keeps the label of the last button pressed; closing with the close box
	 * leaves it unchanged.
	 */
	public String uscita = "Annulla";
	private JCheckBox usaProxy = new JCheckBox("Utilizza server proxy");
	private JTextField server = new JTextField(20), porta = new JTextField(6), utente = new JTextField(15);
	private JPasswordField password = new JPasswordField(15);

	public ProxyDialog() {
		super(App.getWindow(), "Connessione", false);
		JPanel campi = new JPanel(new GridLayout(0, 2, 6, 6));
		campi.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		campi.add(usaProxy);
		// The empty label fills the second grid cell so that each following label and field pair
		// sits on its own row.
		campi.add(new JLabel());
		aggiungi(campi, "Server:", server);
		aggiungi(campi, "Porta:", porta);
		aggiungi(campi, "Utente:", utente);
		aggiungi(campi, "Password:", password);
		usaProxy.addActionListener(e -> abilita());

		JPanel bottoni = new JPanel();
		for (String nome : new String[] {"OK", "Annulla"})
			aggiungiBottone(bottoni, nome, e -> { uscita = nome; setVisible(false); });
		getContentPane().add(campi, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		// Run once so the fields start disabled, matching the unchecked box.
		abilita();
		pack();
		setLocationRelativeTo(App.getWindow());
	}

	private void aggiungi(JPanel p, String etichetta, JTextComponent campo) {
		p.add(new JLabel(etichetta));
		p.add(campo);
	}

	// i campi sono attivi solo se si usa il proxy
	private void abilita() {
		boolean on = usaProxy.isSelected();
		server.setEnabled(on);
		porta.setEnabled(on);
		utente.setEnabled(on);
		password.setEnabled(on);
	}

	public void setParameters(boolean proxy, String server, String port, String user, String psw) {
		usaProxy.setSelected(proxy);
		// Null values become empty text.
		this.server.setText(server == null ? "" : server);
		porta.setText(port == null ? "" : port);
		utente.setText(user == null ? "" : user);
		password.setText(psw == null ? "" : psw);
		// Needed because setSelected does not fire the checkbox's action listener, so the fields
		// would otherwise keep their old enabled state.
		abilita();
	}

	// {proxy, server, porta, utente, password}
	public Vector<Object> getParameters() {
		Vector<Object> v = new Vector<>();
		// Values are returned even when the proxy is off; every text value is trimmed.
		v.add(Boolean.valueOf(usaProxy.isSelected()));
		v.add(server.getText().trim());
		v.add(porta.getText().trim());
		v.add(utente.getText().trim());
		// The password is read as a char array and turned into a trimmed String.
		v.add(new String(password.getPassword()).trim());
		return v;
	}
}
