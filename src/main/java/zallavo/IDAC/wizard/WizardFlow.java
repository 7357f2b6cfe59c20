package zallavo.IDAC.wizard;

import javax.swing.JComponent;

/**
 * Svolgimento di una compilazione assistita: i suoi passi e l'esito alla conferma.
 */
public abstract class WizardFlow {
	protected WizardDialog dialog;

	public abstract void initializeFlow();
	public void setDialog(WizardDialog dialog) { this.dialog = dialog; }
	// il pannello del passo corrente
	public abstract JComponent getPasso();
	// eseguito alla pressione di Fine
	public abstract void fine();
}
