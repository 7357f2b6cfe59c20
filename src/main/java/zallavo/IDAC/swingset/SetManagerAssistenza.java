/*
 * Builds the form for one quadro from Assistenza's field table, in table order. Each definition of
 * that quadro adds one label and one text field to the panel, and the same field is appended to
 * the caller's vector.
 */
package zallavo.IDAC.swingset;

import zallavo.IDAC.struct.App;
import zallavo.IDTE.generale2010.Assistenza;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Form dei quadri del modello Assistenza, dalla tabella dei suoi campi.
 */
public class SetManagerAssistenza extends SwingSet {
	public void costruisciForm(JPanel pannello, String quadro, Vector<JTextField> campi) {
		for (String[] def : Assistenza.campiQuadro(quadro)) {
			// Dati anagrafici labels leave out rigo and column, because there the rigo is a record
			// B index.
			JLabel etichetta = new JLabel(def[Assistenza.DESCRIZIONE] + (quadro.equals("AN") ? ""
					: "  (rigo " + def[Assistenza.RIGA] + " col. " + def[Assistenza.COLONNA] + ")"));
			// Visible width is the field length capped at 30 columns, so the 60-character
			// Denominazione shows 30.
			JTextField campo = new JTextField(Math.min(Integer.parseInt(def[Assistenza.LUNGHEZZA]), 30));
			// The name is quadro, rigo and column joined, such as "RA004001".
			campo.setName(def[Assistenza.QUADRO] + def[Assistenza.RIGA] + def[Assistenza.COLONNA]);
			// i totali sono calcolati, gli importi allineati a destra
			campo.setEditable(!def[Assistenza.TIPO].equals("T"));
			if ("NT".contains(def[Assistenza.TIPO])) campo.setHorizontalAlignment(JTextField.RIGHT);
			etichetta.setFont(App.formFont);
			campo.setFont(App.formFont);
			pannello.add(etichetta);
			pannello.add(campo);
			campi.add(campo);
		}
	}
}
