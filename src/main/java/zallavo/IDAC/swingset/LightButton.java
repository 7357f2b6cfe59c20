package zallavo.IDAC.swingset;

import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;

/** Bottone piatto della barra strumenti: con un'icona mostra solo quella e il testo fa da suggerimento; il bordo compare solo al passaggio del mouse. */
public class LightButton extends JButton {
	private static final long serialVersionUID = 1L;

	public LightButton(String text, Icon icon) {
		super(icon == null ? text : null, icon);
		imposta(text);
	}

	public LightButton(String text, String tooltip, Icon icon) {
		super(text, icon);
		imposta(tooltip == null ? text : tooltip);
	}

	private void imposta(String tooltip) {
		setToolTipText(tooltip);
		setFocusPainted(false);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setMargin(new Insets(2, 4, 2, 4));
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) { setBorderPainted(isEnabled()); }
			public void mouseExited(MouseEvent e) { setBorderPainted(false); }
		});
	}
}
