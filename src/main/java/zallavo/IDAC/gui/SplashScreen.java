package zallavo.IDAC.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import zallavo.IDAC.struct.App;

/** Finestra di presentazione con immagine, titolo e versione; usata anche per le informazioni. */
public class SplashScreen extends Window implements ActionListener {
	private Image immagine;

	public SplashScreen(Frame owner, String imageName) {
		super(owner);
		setSize(400, 340);
		Dimension schermo = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((schermo.width - 400) / 2, (schermo.height - 340) / 2);
		immagine = MainWin.prepareNormalImage(imageName, this);
	}

	// immagine di sfondo e, sopra, titolo e versione (solo se già noti)
	public void paint(Graphics g) {
		if (immagine != null) g.drawImage(immagine, 0, 0, getWidth(), getHeight(), this);
		g.setColor(new Color(0, 0, 102));
		if (App.TITLE != null) {
			g.setFont(new Font("SansSerif", Font.BOLD, 18));
			g.drawString(App.TITLE, 20, 200);
		}
		if (App.VERSIONE != null && App.DATE != null) {
			g.setFont(new Font("SansSerif", Font.PLAIN, 12));
			g.drawString("ver. " + App.VERSIONE + " del " + App.DATE, 20, 230);
		}
		super.paint(g);
	}

	// "Note di Versione..." apre le note; in ogni caso la finestra si chiude
	public void actionPerformed(ActionEvent e) {
		if (e != null && "Note di Versione...".equals(e.getActionCommand()))
			App.getWindow().executeCommandWeb(App.HELP_DIR[0] + "NoteVersione.pdf");
		setVisible(false);
		dispose();
	}
}
