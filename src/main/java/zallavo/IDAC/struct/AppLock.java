package zallavo.IDAC.struct;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Segnala l'istanza in esecuzione rispondendo sulla porta che un secondo avvio prova (79).
 */
public class AppLock extends Thread {
	public static final int PORTA = 79;

	public AppLock() {
		super("AppLock");
		setDaemon(true);
	}

	public void run() {
		try (ServerSocket server = new ServerSocket(PORTA, 5, InetAddress.getByName("localhost"))) {
			while (true) server.accept().close();
		}
		catch (Exception e) {
			System.out.println("Impossibile segnalare l'istanza in esecuzione sulla porta " + PORTA + ": " + e);
		}
	}
}
