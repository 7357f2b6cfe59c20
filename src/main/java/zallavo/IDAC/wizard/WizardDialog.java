package zallavo.IDAC.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Finestra della compilazione assistita: il passo del flusso con Annulla e Fine.
 */
public class WizardDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public WizardDialog(Frame owner, String title, final WizardFlow flow) {
		super(owner, title, true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton annulla = new JButton("Annulla"), fine = new JButton("Fine");
		annulla.addActionListener(e -> dispose());
		fine.addActionListener(e -> {
			dispose();
			flow.fine();
		});
		bottoni.add(annulla);
		bottoni.add(fine);
		getContentPane().add(flow.getPasso(), BorderLayout.NORTH);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(fine);
	}
}
