/*
 * Panel that shows an editable form for the quadro of a tree node: a bold title, the fields in a
 * FormLayout panel inside a scroll pane, and Conferma/Annulla buttons whose listener the owner
 * supplies. apri asks the current SwingSet manager to build the fields into formPane and collect
 * them in campi. It then fills each field from the controller by its name and module index and
 * records the loaded texts in caricati. isEditing compares the present texts with those records,
 * so campi and caricati must stay index-aligned; apri keeps them aligned by clearing and refilling
 * both together.
 */
package zallavo.IDAC.gui;

import zallavo.IDAC.struct.App;
import zallavo.IDAC.struct.Controller;
import zallavo.IDAC.struct.Quadro;
import zallavo.IDAC.swingset.SwingSet;
import zallavo.IDTE.generale2010.Assistenza;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Mostra il form del quadro del nodo aperto, con i bottoni Conferma e Annulla.
 */
public class FormViewer extends JPanel {
	private static final long serialVersionUID = 1L;
	private final JLabel titolo = new JLabel();
	private final JPanel formPane = new JPanel(new FormLayout());
	private final JButton conferma = new JButton("Conferma"), annulla = new JButton("Annulla");
	private final Vector<JTextField> campi = new Vector<JTextField>();
	/**
	 * Texts as loaded by apri, one for each entry of campi and in the same order.
	 */
	private final Vector<String> caricati = new Vector<String>();

	public FormViewer() {
		super(new BorderLayout());
		titolo.setFont(titolo.getFont().deriveFont(Font.BOLD, 14f));
		titolo.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
		formPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// Action commands let the one listener given to setButtonsListener tell the two buttons
		// apart.
		conferma.setActionCommand("Conferma");
		annulla.setActionCommand("Annulla");
		bottoni.add(conferma);
		bottoni.add(annulla);
		JPanel alto = new JPanel(new BorderLayout());
		// Placed at NORTH so the form keeps its preferred height at the top instead of stretching
		// over the scroll area.
		alto.add(formPane, BorderLayout.NORTH);
		alto.setBackground(formPane.getBackground());
		add(titolo, BorderLayout.NORTH);
		add(new JScrollPane(alto), BorderLayout.CENTER);
		add(bottoni, BorderLayout.SOUTH);
	}

	public void setButtonsListener(ActionListener l) {
		conferma.addActionListener(l);
		annulla.addActionListener(l);
	}

	public JPanel getFormPane() { return formPane; }
	public Vector<JTextField> getCampi() { return campi; }

	// costruisce il form del quadro del nodo e lo riempie con i valori del documento
	public void apri(NodeObject nodo) {
		Quadro q = nodo.getQuadro();
		Controller ctrl = App.getController();
		formPane.removeAll();
		campi.clear();
		caricati.clear();
		SwingSet.getCurrentSetManager().costruisciForm(formPane, q.getValue(), campi);
		// The module number is added to the title only for nodes with several modules.
		titolo.setText(Assistenza.descrizioneQuadro(q.getValue()) + (nodo.isMultiModulo() ? " - Modulo " + q.evaluateIndex() : ""));
		for (JTextField f : campi) {
			// The module index used for reading values is at least 1, so an index of 0 reads
			// module 1.
			f.setText(ctrl.valoreCampo(f.getName(), Math.max(1, q.evaluateIndex())));
			caricati.add(f.getText());
		}
		formPane.revalidate();
		formPane.repaint();
		// Focus is requested later, after pending events, so the newly built fields are in place
		// first.
		if (!campi.isEmpty()) SwingUtilities.invokeLater(() -> campi.get(0).requestFocusInWindow());
	}

	public void resetForm() {
		// Read-only fields keep their values; after clearing, isEditing reports true for any field
		// that had text.
		for (JTextField f : campi) if (f.isEditable()) f.setText("");
	}

	// vero quando un campo è stato cambiato e non ancora confermato
	public boolean isEditing() {
		for (int i = 0; i < campi.size(); i++) if (!campi.get(i).getText().equals(caricati.get(i))) return true;
		return false;
	}

	// nei campi del form Invio passa al campo successivo
	public FocusManager createFormFocusManager() {
		return new FocusManager() {
			public boolean dispatchKeyEvent(KeyEvent e) {
				Component c = e.getComponent();
				// Only Enter pressed in a text field inside formPane is intercepted; every other
				// event goes through normal dispatch.
				if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER
						&& c instanceof JTextField && SwingUtilities.isDescendingFrom(c, formPane)) {
					c.transferFocus();
					// Returning true consumes the event, so the field's own Enter handling does
					// not run.
					return true;
				}
				return super.dispatchKeyEvent(e);
			}
		};
	}
}
