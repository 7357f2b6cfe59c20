/*
 * Shows the flow's current step panel above right-aligned Annulla and Fine buttons. Annulla only
 * disposes of the dialog, while Fine disposes of it first and then runs the flow's completion.
 */
package zallavo.IDAC.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;

import zallavo.IDAC.gui.BasicDialog;

/**
 * Finestra della compilazione assistita: il passo del flusso con Annulla e Fine.
 */
public class WizardDialog extends BasicDialog {
	private static final long serialVersionUID = 1L;

	public WizardDialog(Frame owner, String title, final WizardFlow flow) {
		super(owner, title, true);
		JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		aggiungiBottone(bottoni, "Annulla", e -> dispose());
		JButton fine = aggiungiBottone(bottoni, "Fine", e -> {
			dispose();
			flow.fine();
		});
		getContentPane().add(flow.getPasso(), BorderLayout.NORTH);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		// Pressing Enter triggers Fine, so the keyboard confirms the wizard.
		getRootPane().setDefaultButton(fine);
	}
}
