/*
 * Runs the application's main window from startup to shutdown. startApp shows a splash, parses the
 * init XML through AppHandler, resolves the install folder (initRoot), then builds the window
 * (initWindow). Only after that are proxy settings copied and a user profile asked for.
 * actionPerformed dispatches menu commands by their action-command string to document operations
 * (new, open, import, save, close), which share savedData, dichModified, lock and containerShown
 * with the controller. The persistentData vector has three slots: 0 holds per-model Hashtables of
 * progressives, 1 the ProfiloIntermediario and 2 the Integer option bitmask. closeApplication
 * writes persistentData and userOptions back to disk.
 */
package zallavo.IDAC.gui;

import zallavo.IDAC.resources.LoadGenericResources;
import zallavo.IDAC.struct.App;
import zallavo.IDAC.struct.AppConstants;
import zallavo.IDAC.struct.AppLock;
import zallavo.IDAC.struct.AutoUpgrade;
import zallavo.IDAC.struct.Controller;
import zallavo.IDAC.struct.DataImport;
import zallavo.IDAC.struct.DataObject;
import zallavo.IDAC.struct.GhostFolderState;
import zallavo.IDAC.struct.GhostState;
import zallavo.IDAC.struct.MainWinWrapper;
import zallavo.IDAC.struct.ProfiloIntermediario;
import zallavo.IDAC.struct.Quadro;
import zallavo.IDAC.struct.SavedData;
import zallavo.IDAC.struct.SpecificheTracciato;
import zallavo.IDAC.struct.TreeFactory;
import zallavo.IDAC.struct.UnavailableState;
import zallavo.IDAC.struct.UserOptions;
import zallavo.IDAC.struct.ZipObject;
import zallavo.IDAC.swingset.LightButton;
import zallavo.IDAC.swingset.SetManagerAssistenza;
import zallavo.IDAC.swingset.SwingSet;
import zallavo.IDAC.swingset.TiledPanel;
import zallavo.IDAC.wizard.WizardDialog;
import zallavo.IDAC.wizard.WizardFlow;
import zallavo.IDTE.generale2010.Assistenza;
import zallavo.IDTE.generale2010.BaseTelem;
import zallavo.IDTE.generale2010.ComuniProvincia;
import zallavo.IDTE.generale2010.DataImporter;
import zallavo.IDTE.generale2010.Diagnostici;
import zallavo.IDTE.generale2010.Dichiarazione;
import zallavo.IDTE.generale2010.Modello;
import zallavo.IDTE.generale2010.Util;
import zallavo.IDTE.resources.RecordParser;
import zallavo.IDTE.utility.RegUtil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Finestra principale del programma
 */
public abstract class MainWin extends JFrame implements ActionListener, TreeSelectionListener, TreeWillExpandListener, ChangeListener, MouseListener,AppConstants{

	private static final long serialVersionUID = -7863937547728049556L;
	protected JMenuBar menuBar=null;
	protected JPanel toolbar;
	/**
	 * Rebuilt on each right-button release over a tree by mouseReleased, and hidden and dropped by
	 * updateToolbarAndMenuItems so a stale popup never outlives a selection change.
	 */
	public JPopupMenu actionPopup; // il popupMenu
	/**
	 * True while the right side of the splitter shows the form container instead of the desktop.
	 * It chooses splitter widths, disables the toolbar, picks the menu mask, limits font refreshes
	 * and blocks window closing.
	 */
	public boolean containerShown=false;

	// splitter da tabbedPane a formContainer
	protected JSplitPane splitter;

	// tabbed non nel container, disabilitato in visualizzazione del quadro
	protected JPanel navPane;
	/**
	 * Logo background shown on the right of the splitter whenever no form is being edited.
	 */
	protected TiledPanel desktop;
	protected FormViewer container;
	/**
	 * The frame's glass pane; setWaiting shows it with a wait cursor and the controller as mouse
	 * listener to absorb clicks during long operations.
	 */
	public JPanel glassLayer;

	/**
	 * Slot 0 is an array of Hashtables indexed by Controller.selectedModello, slot 1 the
	 * ProfiloIntermediario (null until a profile is entered), slot 2 an Integer bitmask of the
	 * check-box options.
	 */
	public Vector<Object> persistentData;
	public UserOptions userOptions=null;
	public JTree treeVersam=null;
	/**
	 * Set after an import or a new document and cleared after open or save; Chiudi and closeWindow
	 * ask to save only while it is true.
	 */
	public boolean dichModified=false;

	/**
	 * Data of the document currently open; it is set to null at the start of opApriDichiarazione
	 * and replaced by the loaded or newly created object.
	 */
	public SavedData savedData=null;

	public JTabbedPane tabbed;

	protected String stateMessage=new String();

	public Controller controller;
	
	/**
	 * Set when the first command-line argument equals "jws" in any case; when true the Connessione
	 * and upgrade menu items are not created.
	 */
	public boolean isJWS = false;

	// opzioni utente
	public static final int OPT_ITEM_DEL_ASK     =0;
	/**
	 * Option indexes into optionItems; createOptionItems gives each the mask bit 2^index (1, 2, 4)
	 * stored in persistentData slot 2.
	 */
	public static final int OPT_ITEM_CONFIRMED_ASK=1;
	public static final int OPT_ITEM_MOVE_SPLIT  =2;
	protected JCheckBoxMenuItem[] optionItems;
	/**
	 * Size of optionItems; it must cover the highest OPT_ITEM_ index used in createOptionItems.
	 */
	protected int optItemNumber = 3;

	// ID pulsanti toolbars nodi
	public static final int TOOLBUT_NODE_VIEW       =0;
	/**
	 * Toolbar indices: the buttons are added at these positions in initializeToolbar and read back
	 * with toolbar.getComponent(index) when enabling them.
	 */
	public static final int TOOLBUT_NODE_DELETE     =1;
	public static final int TOOLBUT_NODE_RESTORE    =2;
	public static final int TOOLBUT_NODE_NEWMOD     =3;
	
	/**
	 * Lock on the open document's .diz file, taken by lock() and released by closing its channel
	 * on Chiudi and before each save.
	 */
	protected FileLock lock = null;
	
	/**
	 * Set when the first command-line argument is exactly "nowiz"; opNuovaDichiarazione then
	 * builds the trees directly instead of opening the wizard.
	 */
	protected boolean hideWizard = false;

	// gestione della dimensione dei pannelli del container
	protected int userNavPaneWidth = 200;
	// ottiene la larghezza dei pannelli diversa a seconda
	// della modalità corrente della finestra <code>forForm</code>
	protected Point getSplitWidthsIf(boolean forForm) {
		// Returns x = navigation pane width and y = minimum width of the right component. With
		// auto split on, entering a form saves the current nav width (say 250) in userNavPaneWidth
		// and returns (119, 400). Returning to the desktop later gives (250, 100). With auto split
		// off the form keeps the current width and the desktop uses a fixed 132.
		boolean autoSplit = isOptionSelected(OPT_ITEM_MOVE_SPLIT);
		if(forForm)
			if(autoSplit) {
				// Remember the user's width before shrinking the pane for the form, so it can be
				// restored when the form closes.
				userNavPaneWidth = navPane.getWidth();
				return new Point(119, 400);
			}
			else return new Point(navPane.getWidth(), 400);
		else
			if(autoSplit) return new Point (userNavPaneWidth, 100);
			else return new Point (132, 100);
	}
	// modifica la posizione dello splitter in base alla posizione attuale e al
	// valore dell'opzione di gestione
	protected void checkSplitterPosition() {
		// Keeps the divider inside the splitter's allowed range first. The auto-split option then
		// overrides that position with 119 while a form is shown, or the remembered user width
		// otherwise.
		if(splitter.getDividerLocation() >	splitter.getMaximumDividerLocation())
			splitter.setDividerLocation(splitter.getMaximumDividerLocation());
		else if(splitter.getDividerLocation() < splitter.getMinimumDividerLocation())
			splitter.setDividerLocation(splitter.getMinimumDividerLocation());
		// controlla se mostrare il nuovo valore del divider
		if(isOptionSelected(OPT_ITEM_MOVE_SPLIT)) {
			if(containerShown)
				splitter.setDividerLocation(119);
			else
				splitter.setDividerLocation(userNavPaneWidth);
		}
	}
	/**
	 * valore della maschera per il default delle opzioni utente
	 * default = 1: attiva i messaggi di conferma cancellazione
	 */
	protected int getDefaultOptionMask() { return 1; }

	/**
	 * SAX handler for the init file. modIndex is threaded through App.endElement, which returns
	 * the value to use for the next elements; startElement passes the current value to
	 * App.initProperties along with each element's attributes.
	 */
	public static class AppHandler extends DefaultHandler {
		int modIndex=0;
		public void endElement (String uri, String localName, String qName)
		throws SAXException {
			modIndex = App.endElement(localName,modIndex);
		}
		public void startElement (String uri, String localName,
				String qName, Attributes attributes)
		throws SAXException {
			App.initProperties(localName,attributes,modIndex);
		}
	}

	// impedisce che la finestra diventi più piccola di 534x350 e la riporta dentro lo schermo
	class CompAdap extends ComponentAdapter {
		/**
		 * Enforces a minimum frame size of 534x350 and, when it grows the frame, pulls it back
		 * inside the screen. Example: a frame at x=1500 on a 1920-wide screen grown to width 534
		 * ends at 2034, so winx becomes 1920-534 = 1386. The splitter is re-clamped after every
		 * resize, not only small ones.
		 */
		public void componentResized(ComponentEvent e) {
			if(MainWin.this.getSize().width < 534 || MainWin.this.getSize().height < 350) {
				MainWin.this.setSize(Math.max(534, MainWin.this.getSize().width),
						Math.max(350, MainWin.this.getSize().height));
				int winx = MainWin.this.getLocation().x;
				int winy = MainWin.this.getLocation().y;
				Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
				if(MainWin.this.getLocation().x + MainWin.this.getSize().width > scrSize.width)
					winx = scrSize.width - MainWin.this.getSize().width;
				if(MainWin.this.getLocation().y + MainWin.this.getSize().height > scrSize.height)
					winy = scrSize.height - MainWin.this.getSize().height;
				if(winx != MainWin.this.getLocation().x || winy != MainWin.this.getLocation().y)
					MainWin.this.setLocation(winx, winy);
			}
			MainWin.this.checkSplitterPosition();
		}
	}

	/**
	 * Attached both to the main frame and to the About splash. Because the frame uses
	 * DO_NOTHING_ON_CLOSE, windowClosing routes every close request through closeWindow. When the
	 * splash loses activation, its actionPerformed(null) is invoked.
	 */
	class WinAdap extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			MainWin.this.closeWindow(e);
		}
		public void windowDeactivated(WindowEvent e) {
			if(e.getSource() instanceof SplashScreen)
				((SplashScreen)e.getSource()).actionPerformed(null);
		}
	}

	/**
	 * The title uses App.ABSOLUTE_PATH as it stands before initRoot runs; startApp sets the final
	 * title after parsing the init file.
	 */
	protected MainWin() {
		super(App.TITLE + " - " + App.ABSOLUTE_PATH);
	}
	/**
	 * Startup sequence: splash, a parallel load of ComuniProvincia, the init XML parse,
	 * install-path resolution, argument handling and window construction. Then the splash is
	 * removed, proxy settings are copied, and a profile is requested when none is stored. Any
	 * Throwable during loading shows an error dialog and exits with status 1.
	 */
	protected static void startApp(String[] args) {
		  System.out.println("---");
		  // Invisible owner for the splash and for the error dialog; it is disposed in the finally
		  // block together with the splash.
		  Frame dummyFrame = new Frame();  // frame di servizio
		  SplashScreen splash = new SplashScreen(dummyFrame,"splashBG.jpg");
		  splash.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		  splash.setVisible(true);

		  // ComuniProvincia loads on its own thread while the rest of startup continues.
		  new Thread() {
			  public void run() { ComuniProvincia.load(); }
		  }.start();
		  
		  SwingSet.setCurrentSetManager( new SetManagerAssistenza() );
		   
		  try {
			  XMLReader parser =
				  XMLReaderFactory.createXMLReader();
			  AppHandler handler = new AppHandler();
			  parser.setContentHandler(handler);
			  parser.setErrorHandler(handler);
			  // Parse the file

			  LoadGenericResources lgr = new LoadGenericResources();
			  // The init file name comes from MainWinWrapper; AppHandler feeds each parsed element
			  // into App, whose values (CODICE, ANNO, TITLE, VERSIONE) are read right after the
			  // parse.
			  InputStream is = lgr.load(MainWinWrapper.getInitFileName());
			  InputSource source = new InputSource(is);
			  parser.parse(source);
			  
			  // initRoot must run before initWindow: it sets App.ABSOLUTE_PATH, which initWindow
			  // uses for the error log and the serialized data files.
			  App.getWindow().initRoot(App.CODICE + App.ANNO);
			  App.getWindow().setTitle(App.TITLE + " - " + App.ABSOLUTE_PATH + "  -  ver. " + App.VERSIONE + " del " + App.DATE);
			  
			  // With one or two arguments the first one selects "nowiz" (exact) or "jws" (any
			  // case); a second one replaces App.WEB_RESOURCES. Example: {"jws", base} gives
			  // isJWS=true, hideWizard=false and WEB_RESOURCES=base. These flags must be set
			  // before initWindow, because menu creation reads isJWS.
			  if (args.length==1){
				  App.getWindow().hideWizard = args[0].equals("nowiz");
				  App.getWindow().isJWS = args[0].equalsIgnoreCase("jws");
			  }
			  if (args.length==2){   // args[1] -> WEB_RESOURCES
				  App.getWindow().hideWizard = args[0].equals("nowiz");
				  App.getWindow().isJWS = args[0].equalsIgnoreCase("jws");
				  App.WEB_RESOURCES  = args[1];
			  }
			  
			  App.getWindow().initWindow();

			  is.close();
			  // Keeps the splash on screen for three more seconds after loading finishes.
			  Thread.sleep(3000);

		  } catch(Throwable ex) {
			  ex.printStackTrace();
			  System.out.println("Errore nel caricamento della Finestra Principale!");
			  DialogBox.showDialog(dummyFrame,"Errore nel caricamento dell'applicazione!\nIl programma verrà terminato." ,
					  "Errore", 0, JOptionPane.QUESTION_MESSAGE);
			  System.exit(1);
		  }
		  finally {
			  splash.setVisible(false);
			  splash.dispose();
			  dummyFrame.dispose();
		  }
			  
		  // Copies the stored proxy settings into App's static fields before any network use.
		  App.getWindow().setConnectionVariable();

		  // An empty profile slot means no profile has been stored yet. The welcome dialog may
		  // close the application. With profiles enabled, cancelling the profile dialog
		  // (showProfilo returns true) also closes it. Otherwise a default profile with
		  // tipoFornitore "01" is stored.
		  if (App.getWindow().persistentData.elementAt(1)==null){
			  App.getWindow().showWelcome(App.TITLE + " - " + App.ABSOLUTE_PATH);
			  
			  if(App.profiloEnabled){
				  App.getWindow().setWaiting(true);
				  if (App.getWindow().showProfilo(ProfiloIntermediario.listaIntermediari, true)){
					  App.getWindow().closeApplication();
				  }				  
	  		  }
			  else{
				  ProfiloIntermediario pi  = new ProfiloIntermediario();
				  pi.tipoFornitore  = "01";
				  App.getWindow().persistentData.setElementAt(pi,1);
			  }				  
		  }
		  

		  App.getWindow().setVisible(true);
	}
			  
	// se la porta risponde un'altra istanza è già in esecuzione e si esce,
	// altrimenti si avvia il servizio che segnala l'istanza corrente
    public static void blockMultipleExecution(int socketPort){
        // Single-instance guard. If a socket connection to socketPort on the local machine
        // succeeds, another instance is listening, so a message is shown and the VM exits with 1.
        // Any exception, such as a refused connection, starts an AppLock instead.
        AppLock appLock = null;
        try {
            new Socket("localhost",socketPort);
            System.out.println("*** Already running!");
            showMsgDialog("L'applicazione risulta già avviata!", "Attenzione!");
        	System.exit(1);
        }
        catch(Exception e) {
            appLock= new AppLock();
            appLock.start();
        }
    }

	public static Image prepareNormalImage(String path, Component comp) {
		// Reads the image bytes through LoadGenericResources, decodes them with ImageIO and waits
		// on a MediaTracker until the image is ready. On an IOException the message is logged and
		// img stays null.
		Image img = null;
		MediaTracker mt = new MediaTracker(comp);
		LoadGenericResources lgr = new LoadGenericResources();
		try {
			ByteArrayOutputStream imgData = lgr.loadImage(path);
			byte[] bytes = imgData.toByteArray();
			img = ImageIO.read(new ByteArrayInputStream(bytes));
		}
		catch (IOException e) {
			System.out.println("Errore nel caricamento dell'immagine:" + path);
			e.printStackTrace();
		}
		mt.addImage(img, 0);
		try {
			mt.waitForID(0);
		}
		catch (InterruptedException e) {
			System.out.println("*** Errore nella preparazione dell'immagine");
		}
		return img;
	}

	public static Image prepareResizedImage(Image imgSrc, int iwidth, int iheight, Component comp) {
		// getScaledInstance produces the scaled image asynchronously, so the MediaTracker wait
		// makes sure the pixels are ready before returning.
		Image img = null;
		MediaTracker mt = new MediaTracker(comp);
		img = imgSrc.getScaledInstance(iwidth, iheight, Image.SCALE_SMOOTH);
		mt.addImage(img, 0);
		try {
			mt.waitForID(0);
		}
		catch (InterruptedException e) {
			System.out.println("*** Errore nella preparazione dell'immagine da ridimensionare");
		}
		return img;
	}

	public static Image prepareResizedImage(String path, int iwidth, int iheight, Component comp) {
		// Same as the Image overload, but the source is read from a file path through the default
		// Toolkit.
		Image img = null;
		MediaTracker mt = new MediaTracker(comp);
		img = Toolkit.getDefaultToolkit().getImage(path).getScaledInstance(iwidth, iheight, Image.SCALE_SMOOTH);
		mt.addImage(img, 0);
		try {
			mt.waitForID(0);
		}
		catch (InterruptedException e) {
			System.out.println("*** Errore nella preparazione dell'immagine da ridimensionare");
		}
		return img;
	}

	// crea le cartelle di lavoro dell'applicazione
	protected void  createDirs(String installationPath, String codiceFornitura){
		// mkdirs creates any missing parents and does nothing for folders that already exist.
		// installationPath must end with a separator. Example: "C:\X\" with code "AB2" gives
		// C:\X\arc, C:\X\stampe, C:\X\AB2\dic and C:\X\AB2\localAppRoot. On systems that are
		// neither Windows, Linux nor Mac the path stays empty and the folders are relative to the
		// working directory.
		File f;
		
	    f = new File(installationPath + "arc");
	    f.mkdirs();
	    f = new File(installationPath + "stampe");
	    f.mkdirs();
	    f = new File(installationPath + codiceFornitura + File.separator + "dic");
	    f.mkdirs();
	    f = new File(installationPath + codiceFornitura + File.separator + "localAppRoot");
	    f.mkdirs();
	}
	  
	
	  /**
	   * Resolves the installation root by operating system, creates the working folders and stores
	   * the root, ending in a separator, in App.ABSOLUTE_PATH.
	   */
	  private void initRoot(String codiceFornitura){

		  String os = System.getProperty("os.name");
		  boolean isUffAgenziaEntrate = false;
		  String installationPath = "";
		  String discoInstallazione;
		  int handle  = 0;
		  int handle2 = 0;
		  // On Windows the stored "Path" value is read through RegUtil; any failure is swallowed
		  // and leaves installationPath empty, which triggers the fallback below.
		  if( os.startsWith("Win")) {
			  try{
				  System.out.println("Cerco chiave registro.");
				  handle      = (RegUtil.RegOpenKey (-2147483646, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\FiscOnLine_prodotti", 983103))[0];
				  installationPath =  new String (RegUtil.RegQueryValueEx (handle,"Path")).trim().replace("/", File.separator);
				  System.out.println("1 - Cerco chiave registro." + installationPath );
			  }
			  catch(Exception e){}

			  // Fallback when no path is stored. A marker text in the Winlogon "Welcome" value
			  // selects a folder on drive E:. Otherwise the drive comes from the system property
			  // discoIstallazione, or C: if that is unset. The chosen path is then written to the
			  // registry so later starts read it directly.
			  if (installationPath.length()==0){
				  handle2 = (RegUtil.RegOpenKey (-2147483646, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Winlogon", 983103))[0];
				  String welcome = "";
				  System.out.println("2 - Cerco chiave registro Macchine Ufficio."  + installationPath );
				  try{
					  welcome = (new String (RegUtil.RegQueryValueEx (handle2,"Welcome")).trim()).toUpperCase();
				  }
				  catch(Exception e) {}
				  RegUtil.RegCloseKey(handle2);
				  isUffAgenziaEntrate  = welcome.indexOf("KIT UFFICI DELLE ENTRATE ")>=0;
				  System.out.println("3 - KIT UFFICI DELLE ENTRATE." +  isUffAgenziaEntrate );
				  if (isUffAgenziaEntrate){
					  installationPath = "E:" + File.separator + "UnicoOnLine";
					  System.out.println("3 - KIT UFFICI DELLE ENTRATE." +  isUffAgenziaEntrate );
				  }
				  else{
					  discoInstallazione = System.getProperty("discoIstallazione");
					  System.out.println("4 - discoInstallazione." +  discoInstallazione );
					  if (discoInstallazione == null)
						  installationPath = "C:" + File.separator + "UnicoOnLine";
					  else
						  installationPath = discoInstallazione + File.separator + "UnicoOnLine";
				  }

				  // The key is created and closed, then reopened with the access value used for
				  // reading so that RegSetValueEx can write to it.
				  handle  = (RegUtil.RegCreateKeyEx (-2147483646,"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\FiscOnLine_prodotti"))[0];
				  RegUtil.RegCloseKey(handle);
				  handle = (RegUtil.RegOpenKey (-2147483646, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\FiscOnLine_prodotti", 983103))[0];
				  RegUtil.RegSetValueEx (handle,"Path", installationPath);
			  }
			  // Both the stored and the fallback path get a trailing separator here, as createDirs
			  // and every later path concatenation need.
			  installationPath = installationPath + File.separator;
			  RegUtil.RegCloseKey(handle);
		  }
		  else {
			  // On Linux and Mac the root is a fixed folder under the user's home, created on
			  // first run.
			  if( os.startsWith("Linux")) {
				  installationPath = System.getProperty("user.home")+ File.separator + "UnicoOnLine" + File.separator;
				  File f = new File(installationPath);
				  if (!(f.exists() && f.isDirectory())){
					  f.mkdirs();
				  }
			  }
			  else{
				  if( os.startsWith("Mac")) {
					  installationPath = System.getProperty("user.home")+ File.separator + "UnicoOnLine" + File.separator;
					  File f = new File(installationPath);
					  if (!(f.exists() && f.isDirectory())){
						  f.mkdirs();
					  }
				  }
			  }
		  }
		  createDirs(installationPath,codiceFornitura);
		  App.ABSOLUTE_PATH = installationPath;
		  System.out.println("Path applicazione: " +  installationPath);
	}

	
	/**
	 * Builds the window state in a fixed order. The error stream goes to a log file, persistent
	 * data and user options are loaded or defaulted, and the look and feel and frame settings are
	 * applied. Next come the form container and controller, then the menus and toolbar that depend
	 * on the controller. Finally the navigation pane and splitter are built, with the nav pane
	 * hidden and the desktop showing.
	 */
	protected void initWindow() {

		try  {
			// From here on printStackTrace output lands in logerr.txt under the install root
			// instead of the console.
			System.setErr(new PrintStream(new FileOutputStream(App.ABSOLUTE_PATH +"logerr.txt")));
		}
		catch (java.io.IOException e) {
			System.out.println("Non posso creare il file Logerr.txt");
		}
		System.out.println("*** Avvio " + App.TITLE + " - "+ App.ABSOLUTE_PATH + " versione/data " + App.VER_DATE + " ***");
		System.out.println("Controllo file dati persistenti... ");
		// A missing or unreadable persistentData.ser is replaced by the default three-slot layout.
		// When ZipObject.load returns null, the user is warned, the defaults are used and the file
		// is deleted so the next start does not fail the same way.
		File persistFile = new File(App.ABSOLUTE_PATH + App.PATH_FILE +"persistentData.ser");
		if (!persistFile.exists()) {
			System.out.println("\tNon trovato: imposta dati di default.\n");
			persistentData = new Vector<Object>();
			// Slot 0: three Hashtable references, all null at first, indexed by
			// Controller.selectedModello in getProgressivi.
			persistentData.addElement(new Hashtable[3]);
			persistentData.addElement(null);
			persistentData.addElement(new Integer(getDefaultOptionMask()));
		}
		else {
			System.out.println("\tTrovato: ripristina opzioni della sessione precedente." );
			ZipObject zo = new ZipObject();
			persistentData = (Vector<Object>)zo.load(persistFile);
			if(persistentData==null) {
				System.out.println("\tVersione incompatibile di persistentData: "
						+"reinserire un nuovo Profilo Utente.");
				showMsgDialog("L'applicazione non è stata chiusa correttamente.\n E' necessario reinserire il Profilo Utente.", "Attenzione");
				persistentData = new Vector<Object>();
				persistentData.addElement(new Hashtable[3]);
				persistentData.addElement(null);
				persistentData.addElement(new Integer(getDefaultOptionMask()));
				persistFile.delete();
			}
		}

		// Set look & feel
		try {
			// The Windows look and feel is set only when os.name starts with "win" in any case; on
			// other systems the default stays.
			System.out.println("Operative System: " + System.getProperty("os.name"));
		    System.out.println("User Home: " + System.getProperty("user.home"));
		    
		    System.out.println("Java Temp: " + System.getProperty("java.io.tmpdir"));
		    boolean isWin=System.getProperty("os.name").toLowerCase().startsWith("win");
		
			if (isWin) UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");			
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("Errore durante l'impostazione del Look And Feel");
		}
		// carica le opzioni utente, se esistono

		System.out.println("Controllo file preferenze utente... ");
		// Same pattern as persistentData: a missing file gives default UserOptions, and an
		// unreadable one is deleted and replaced by defaults.
		File optFile = new File(App.ABSOLUTE_PATH + App.PATH_FILE +"userOptions.ser");
		System.out.println("Path assoluta =" + App.ABSOLUTE_PATH);
		if (!optFile.exists()) {
			System.out.println("\tNon trovato: imposta opzioni di default.");
			userOptions = new UserOptions();
		}
		else {
			System.out.println("\tTrovato: ripristina opzioni della sessione precedente.");
			ZipObject zo = new ZipObject();
			userOptions = (UserOptions)zo.load(optFile);
			if(userOptions==null) {
				System.out.println("\tVersione incompatibile di UserOptions: "+
						"reinserire un nuovo Profilo Utente.");
				userOptions = new UserOptions();
				optFile.delete();
			}
		}

		// Needs userOptions loaded, because it reads the saved window bounds and form font.
		defaultWindowSetting();
		// Colour defaults are skipped when isMac is set.
		if(!isMac) defaultWindowSettingsColor(); // IMPOSTA I COLORI

		// The container is created before the focus manager and before initializeController,
		// because both the form focus manager and container.setButtonsListener need it.
		container = createContainer();
		// impostazioni preliminari del form manager
		FocusManager.setCurrentManager(container.createFormFocusManager());
		glassLayer = (JPanel)this.getGlassPane();

		BaseTelem.currentSystem = 0;
		System.out.println(BaseTelem.currentSystem);

		// The subclass must set controller here; the menu bar, toolbar buttons and container
		// buttons all register it as their listener.
		initializeController();
		container.setButtonsListener(controller);
		menuBar = initializeMenuBar();
		setJMenuBar(menuBar);

		tabbed = new JTabbedPane();

		toolbar = initializeToolbar();
		navPane = new JPanel();
		navPane.setLayout(new BorderLayout(0,1));

		navPane.add(tabbed,BorderLayout.CENTER);
		navPane.add(toolbar,BorderLayout.NORTH);

		navPane.setCursor(Cursor.getDefaultCursor());
		desktop = new TiledPanel(prepareNormalImage(App.PATH + "LogoMix.gif",this));
		desktop.setBackground(ConstColor.modUnico2001);
		setBackground(ConstColor.modUnico2001);

		// a sinistra il pannello di navigazione, a destra il desktop o il form
		splitter   = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, navPane, desktop);
		splitter.setBorder(UIFactory.createSplitBorder(
				UIManager.getColor("control")));
		// Starts with only the desktop visible on the right and no navigation pane, so
		// isDichOpen() is false until a document is opened or created.
		fillContentPane();
		showNavPane(false);
		showContainer(false); // non visibile
	}

	/**
	 * DO_NOTHING_ON_CLOSE leaves the decision to WinAdap.windowClosing, so the frame stays open
	 * when the user cancels the save prompt.
	 */
	protected void defaultWindowSetting() {
		setBounds(userOptions.windowBounds);
		updateFont(userOptions.formFont);
		addWindowListener(new WinAdap());
		addComponentListener(new CompAdap());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	protected void defaultWindowSettingsColor() {
		// With the Windows look and feel, panels, menus, tabs, scrollbars, buttons and the split
		// pane all get the system control colour. With any other look and feel only the
		// backgrounds of the three listed keys are aligned, and buttons get a 12-point plain
		// Dialog font. ConstColor defaults are derived from the same colour.
		UIFactory.isWinLF = UIManager.getLookAndFeel().getName().equals("Windows");
		UIDefaults uid = UIManager.getDefaults();
		ConstColor.sfondoDefault = UIFactory.isWinLF ? SystemColor.control : UIManager.getColor("control");
		ConstColor.titoloDefault = ConstColor.sfondoDefault.darker();
		ColorUIResource uiBackground = UIFactory.isWinLF ? new ColorUIResource(SystemColor.control)
				: (ColorUIResource)uid.get("control");
		uid.put("Separator.background", uiBackground);
		uid.put("Panel.background", uiBackground);
		uid.put("ScrollPane.background", uiBackground);
		if(UIFactory.isWinLF) {
			uid.put("control", uiBackground);
			uid.put("controlShadow", new ColorUIResource(SystemColor.controlShadow));
			uid.put("controlLtHighlight", new ColorUIResource(SystemColor.controlLtHighlight));
			uid.put("controlHighlight", new ColorUIResource(SystemColor.controlLtHighlight));
			uid.put("Button.background", uiBackground);
			uid.put("Button.pressed", new ColorUIResource(SystemColor.controlLtHighlight));
			uid.put("ScrollBar.thumb", uiBackground);
			uid.put("ScrollBar.thumbHighlight", new ColorUIResource(SystemColor.controlLtHighlight));
			uid.put("MenuBar.background", uiBackground);
			uid.put("PopupMenu.background", uiBackground);
			uid.put("Menu.background", uiBackground);
			uid.put("MenuItem.background", uiBackground);
			uid.put("CheckBoxMenuItem.background", uiBackground);
			uid.put("ScrollBar.background", uiBackground);
			uid.put("TabbedPane.background", uiBackground);
			uid.put("TabbedPane.tabBackground", uiBackground);
			uid.put("SplitPane.background", uiBackground);
		}
		else {
			FontUIResource uiFont = new FontUIResource("Dialog", Font.PLAIN, 12);
			uid.put("Button.font", uiFont);
		}
		setIconImage(prepareNormalImage(App.PATH + "winico.gif", this));
	}

	/**
	 * Subclasses must assign the controller field here; it is used as a listener immediately after
	 * this call.
	 */
	protected abstract void initializeController();

	// metodi per la creazione di pannelli
	protected JPanel initializeToolbar() {
		// Three node buttons (Apri, Elimina, Ripristina) are added at their TOOLBUT_ indices, all
		// disabled until updateToolbarAndMenuItems enables them. Only Apri also answers F5. The
		// border paints a 5-pixel fade at the top and another at the bottom (y = height-5).
		JPanel tb = new JPanel();
		tb.setLayout(new FlowLayout(FlowLayout.CENTER, 1,1));
		EmptyBorder fadeBorder = new EmptyBorder(1,0,2,0) {
			private static final long serialVersionUID = -3012503670440377361L;

			public void paintBorder(Component c, Graphics g,
					int x, int y, int width, int height) {
				Dimension s = c.getSize();
				int by = s.height - 5;
				s.height = 5;
				UIFactory.paintFadeBorder(g, c.getBackground(), true, 0,0, s, true, 1, true);
				UIFactory.paintFadeBorder(g, c.getBackground(), true, 0,by, s, true, 2, true);
			}
		};
		tb.setBorder(fadeBorder);
		LightButton lbut = new LightButton("Apri    [F5]", UIFactory.createEditNodeIcon());
		lbut.setDisabledIcon(UIFactory.createEditNodeIcon(false));
		lbut.setEnabled(false);
		lbut.setActionCommand("Apri");
		lbut.addActionListener(controller);
		assignShortcutAction(lbut, controller, KeyEvent.VK_F5);
		tb.add(lbut, TOOLBUT_NODE_VIEW);
		lbut = new LightButton("Elimina", UIFactory.createDeleteNodeIcon());
		lbut.setDisabledIcon(UIFactory.createDeleteNodeIcon(false));
		lbut.setEnabled(false);
		lbut.setActionCommand("Elimina");
		lbut.addActionListener(controller);
		tb.add(lbut, TOOLBUT_NODE_DELETE);
		lbut = new LightButton("Ripristina", UIFactory.createRestoreNodeIcon());
		lbut.setDisabledIcon(UIFactory.createRestoreNodeIcon(false));
		lbut.setEnabled(false);
		lbut.setActionCommand("Ripristina");
		lbut.addActionListener(controller);
		tb.add(lbut, TOOLBUT_NODE_RESTORE);

		return tb;
	}
	/**
	 * Variant with a plain light-gray border and a fourth, hidden "Nuovo Modulo" button at
	 * TOOLBUT_NODE_NEWMOD; no keyboard shortcut is assigned.
	 */
	protected JPanel defaultInitializeToolbar() {
		JPanel tb = new JPanel();
		tb.setLayout(new FlowLayout(FlowLayout.CENTER, 1,1));
		tb.setBorder(UIFactory.createLightGrayBorder(true));
		LightButton lbut = new LightButton("Apri", UIFactory.createEditNodeIcon());
		lbut.setDisabledIcon(UIFactory.createEditNodeIcon(false));
		lbut.setEnabled(false);
		lbut.setActionCommand("Apri");
		lbut.addActionListener(controller);
		tb.add(lbut, TOOLBUT_NODE_VIEW);
		lbut = new LightButton("Elimina", UIFactory.createDeleteNodeIcon());
		lbut.setDisabledIcon(UIFactory.createDeleteNodeIcon(false));
		lbut.setEnabled(false);
		lbut.setActionCommand("Elimina");
		lbut.addActionListener(controller);
		tb.add(lbut, TOOLBUT_NODE_DELETE);
		lbut = new LightButton("Ripristina", UIFactory.createRestoreNodeIcon());
		lbut.setDisabledIcon(UIFactory.createRestoreNodeIcon(false));
		lbut.setEnabled(false);
		lbut.setActionCommand("Ripristina");
		lbut.addActionListener(controller);
		tb.add(lbut, TOOLBUT_NODE_RESTORE);
		lbut = new LightButton("Nuovo Modulo", UIFactory.createAddNewModuloIcon());
		lbut.setDisabledIcon(UIFactory.createAddNewModuloIcon(false));
		lbut.setEnabled(false);
		lbut.setActionCommand("Nuovo Modulo");
		lbut.addActionListener(controller);
		lbut.setVisible(false);
		tb.add(lbut, TOOLBUT_NODE_NEWMOD);

		return tb;
	}
	// altri pannelli secondari
	protected JMenuBar initializeMenuBar() {
		// The order fixes positions that other methods rely on: menus 0 File, 1 Impostazioni, 2
		// Aiuto, component 3 the glue and component 4 the reset button read by updateLightButtons.
		createMenuBar();
		menuBar.add(createMenuFile());
		menuBar.add(createMenuImpostazioni());
		menuBar.add(createMenuAiuto());
		menuBar.add(Box.createHorizontalGlue());
		menuBar.add(createResetButton());

		return menuBar;
	}
	/**
	 * Creates the bar and stores it in the menuBar field; initializeMenuBar adds the menus to that
	 * field afterwards.
	 */
	protected void createMenuBar() {
		EmptyBorder separator = new EmptyBorder(0,0,1,0) {
			private static final long serialVersionUID = 7406789130257814898L;

			public void paintBorder(Component c, Graphics g,
					int x, int y, int width, int height) {
				Dimension s = c.getSize();
				int by = s.height - 15;
				s.height = 15;
				UIFactory.paintFadeBorder(g, c.getBackground(), true, 0,0, s, true, 1, true);
				UIFactory.paintFadeBorder(g, c.getBackground(), true, 0,by, s, true, 2, false);
			}
		};
		menuBar = new JMenuBar();
		menuBar.setBorder(separator);
	}
	/**
	 * Item positions here are read by setMenuState, and separators count as items. 0 is Nuovo, 2
	 * Apri, then Importa (only with importEnabled), Salva, Salva con nome, Stampa, Chiudi and Esci
	 * at 3, 4, 6, 8 and 10 plus one when Importa is present. Example: tipoDocumento()[5] = "a
	 * Dichiarazione" makes the first label "Nuova Dichiarazione".
	 */
	protected JMenu createMenuFile() {
		JMenu menu = createMenu("File", 'f');
		addNewMenuItem(menu, "Nuov" + tipoDocumento()[5], "NuovaDich", this, KeyEvent.VK_F2);
		menu.add(UIFactory.getMenuSeparator());
		addNewMenuItem(menu, "Apri " + App.TIPO_DOCUMENTO[Controller.selectedModello], "ApriDich", this, KeyEvent.VK_F3);
		// importa da archivio
		if (App.importEnabled)
			addNewMenuItem(menu, "Importa 20"+SpecificheTracciato.ANNO, "ImportaDich1", this);
		addNewMenuItem(menu, "Salva " + App.TIPO_DOCUMENTO[Controller.selectedModello], "SalvaDich", this, KeyEvent.VK_F4);
		addNewMenuItem(menu, "Salva con nome...", "SalvaDichNome", this);
		menu.add(UIFactory.getMenuSeparator());
		addNewMenuItem(menu, "Stampa " +App.TIPO_DOCUMENTO[Controller.selectedModello], "StampaDich", this);
		menu.add(UIFactory.getMenuSeparator());
		// non ha accelleratori
		addNewMenuItem(menu, "Chiudi " +App.TIPO_DOCUMENTO[Controller.selectedModello], "Chiudi", this);
		menu.add(UIFactory.getMenuSeparator());
		addNewMenuItem(menu, "Esci", "Esci" , this);
		return menu;
	}

	/**
	 * Items 0-2 are the option check boxes and item 3 the font submenu (the target of mask bit
	 * 0x80). Item 4 is a separator, and item 5 is Profilo Utente when profiles are enabled
	 * (getProfiloMenuItem). The saved font is compared with formFont1-4 to tick one of the four
	 * mutually exclusive sizes; an unknown font ticks "Normali".
	 */
	protected JMenu createMenuImpostazioni() {
		JMenu menu = createMenu("Impostazioni", 'i');
		createOptionItems(menu);
		JMenu menu1 = new JMenu("Dimensione Caratteri");
		ButtonGroup grp = new ButtonGroup();
		grp.add(addNewCheckMenuItem(menu1, "Piccoli", "DimChar1", this));
		grp.add(addNewCheckMenuItem(menu1, "Normali", "DimChar2", this));
		grp.add(addNewCheckMenuItem(menu1, "Marcati (dimensioni normali ma in grassetto)", "DimChar3", this));
		grp.add(addNewCheckMenuItem(menu1, "Grandi (per risoluzioni video superiori a 800x600)", "DimChar4", this));
		int selCharSize = 1; // di default
		if(userOptions.formFont.equals(formFont1)) selCharSize = 0;
		else if(userOptions.formFont.equals(formFont2)) selCharSize = 1;
		else if(userOptions.formFont.equals(formFont3)) selCharSize = 2;
		else if(userOptions.formFont.equals(formFont4)) selCharSize = 3;
		((JCheckBoxMenuItem)menu1.getMenuComponent(selCharSize)).setSelected(true);
		UIFactory.addPopupMenuBorder(menu1, 3);
		menu.add(menu1);
		menu.add(UIFactory.getMenuSeparator());

		if(App.profiloEnabled)
			addNewMenuItem(menu, "Profilo Utente...", "ProfUtente", this);

		if (!isJWS)
			addNewMenuItem(menu, "Connessione...", "Connessione", this);

		return menu;
	}
	/**
	 * Each option stores its mask bit as the "maskValue" client property before its selection is
	 * read, since isOptionSelected looks that property up on the item. The command "OptAsk" +
	 * index is parsed back in actionPerformed.
	 */
	protected void createOptionItems(JMenu menu) {
		// crea tutte le varie opzioni: ciascuna avrà come client property
		// la "maschera" corrispondente al numero dell'opzione sulla sua base 2
		optionItems = new JCheckBoxMenuItem[optItemNumber];
		optionItems[OPT_ITEM_DEL_ASK] = addNewCheckMenuItem(menu, "Chiedi sempre conferma cancellazione dati", "OptAsk" + OPT_ITEM_DEL_ASK, this);
		System.out.println("bkgd: "+optionItems[OPT_ITEM_DEL_ASK].getBackground());
		System.out.println("opaque: "+optionItems[OPT_ITEM_DEL_ASK].isOpaque());
		optionItems[OPT_ITEM_DEL_ASK].putClientProperty("maskValue" , new Integer(1));
		optionItems[OPT_ITEM_DEL_ASK].setSelected(isOptionSelected(OPT_ITEM_DEL_ASK));
		optionItems[OPT_ITEM_CONFIRMED_ASK] = addNewCheckMenuItem(menu, "Mostra sempre elenco segnalazioni", "OptAsk"  +OPT_ITEM_CONFIRMED_ASK, this);
		optionItems[OPT_ITEM_CONFIRMED_ASK].putClientProperty("maskValue" , new Integer(2));
		optionItems[OPT_ITEM_CONFIRMED_ASK].setSelected(isOptionSelected(OPT_ITEM_CONFIRMED_ASK));
		optionItems[OPT_ITEM_MOVE_SPLIT] = addNewCheckMenuItem(menu, "Abilita gestione automatica larghezza dei pannelli", "OptAsk"  +OPT_ITEM_MOVE_SPLIT, this);
		optionItems[OPT_ITEM_MOVE_SPLIT].putClientProperty("maskValue" , new Integer(4));
		optionItems[OPT_ITEM_MOVE_SPLIT].setSelected(isOptionSelected(OPT_ITEM_MOVE_SPLIT));
	}
	/**
	 * Item 2 (Istruzioni quadro) and item 1 (Indice) are addressed by position in
	 * updateToolbarAndMenuItems and setMenuState; the upgrade item exists only outside JWS.
	 */
	protected JMenu createMenuAiuto() {
		JMenu menu = createMenu("Aiuto", 'u');
		addNewMenuItem(menu, "Istruzioni applicazione", "OpenIstr",this, KeyEvent.VK_F1);
		addNewMenuItem(menu, "Indice istruzioni", "OpenHelp", this);
		addNewMenuItem(menu, "Istruzioni quadro", "HelpQuadro",this);
		if(!isJWS) addNewMenuItem(menu, "Aggiorna Applicazione...","UpGrade", this);
		menu.add(UIFactory.getMenuSeparator());
		addNewMenuItem(menu, "Informazioni su...", "Informazioni",this);
		return menu;
	}
	/**
	 * Its command "ResetForm" goes to this window, not the controller; updateLightButtons shows it
	 * only while a non-top form is open.
	 */
	protected LightButton createResetButton() {
		LightButton lbut = new LightButton("Ripulisci dati ", null, UIFactory.createDeleteNodeIcon());
		lbut.setDisabledIcon(UIFactory.createDeleteNodeIcon(false));
		lbut.setActionCommand("ResetForm");
		lbut.addActionListener(this);
		return lbut;
	}
	public JMenuItem addNewMenuItem(JMenu menu, String text, String actionCmd, ActionListener l) {
		return addNewMenuItem(menu, text, actionCmd, l, null);
	}

	/**
	 * The shortcut key has no modifier, so for example VK_F2 alone triggers the item.
	 */
	public JMenuItem addNewMenuItem(JMenu menu, String text, String actionCmd, ActionListener l, int shortcutVKey) {
		return addNewMenuItem(menu, text, actionCmd, l, KeyStroke.getKeyStroke(shortcutVKey, 0));
	}
	public JMenuItem addNewMenuItem(JMenu menu, String text, String actionCmd,
			ActionListener l, KeyStroke ks) {
		JMenuItem jmi = new JMenuItem(text);
		jmi.setActionCommand(actionCmd);
		jmi.addActionListener(l);
		if(ks!=null) jmi.setAccelerator(ks);
		menu.add(jmi);
		return jmi;
	}
	public JCheckBoxMenuItem addNewCheckMenuItem(JMenu menu, String text, String actionCmd, ActionListener l) {
		JCheckBoxMenuItem jmi = new JCheckBoxMenuItem(text);
		jmi.setActionCommand(actionCmd);
		jmi.addActionListener(l);
		menu.add(jmi);
		return jmi;
	}
	public void assignShortcutAction(AbstractButton abut, ActionListener l, int vk) {
		assignShortcutAction(abut, l, KeyStroke.getKeyStroke(vk, 0));
	}
	// alla pressione del tasto invia al listener il comando del bottone, se abilitato
	public void assignShortcutAction(final AbstractButton abut, final ActionListener l, KeyStroke ks) {
		// The key binding is registered on the root pane for the whole focused window. The action
		// reports itself enabled only while the button is, so the key does nothing while the
		// button is disabled. The event is rebuilt with the button's own command, so the listener
		// sees "Apri" just as for a click.
		AbstractAction absAction = new AbstractAction() {
			private static final long serialVersionUID = -1346201758781769774L;

			public void actionPerformed(ActionEvent e) {
				e = new ActionEvent(e.getSource(), e.getID(), abut.getActionCommand());
				l.actionPerformed(e);
			}
			public boolean isEnabled() {
				return abut.isEnabled();
			}
		};
		getRootPane().registerKeyboardAction(absAction, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	public JMenu createMenu(String text) {
		return createMenu(text, (char)0);
	}
	/**
	 * A mnemonic of 0 means none; createMenu(text) relies on this.
	 */
	public JMenu createMenu(String text, char mnemonic) {
		JMenu menu = new JMenu(text);
		menu.setUI(UIFactory.createMenuUI());
		if(mnemonic!=0) menu.setMnemonic(mnemonic);
		menu.setFont(new Font("Dialog", Font.BOLD, 12));
		menu.setBorderPainted(false);
		UIFactory.addPopupMenuBorder(menu, 2);
		return menu;
	}

	protected DataImport createDataImport(String nomeFile, Modello mod) {
		return new DataImport(nomeFile, mod);
	}
	protected String getImportDescription(boolean isNewDich) {
		return "Questa funzione consente di creare una nuova dichiarazione a partire dai dati contenuti in un archivio telematico nel formato previsto per il modello";
	}
	protected FormViewer createContainer() {
		return new FormViewer();
	}
	/**
	 * crea la classe che dovrà salvare i dati per il programma
	 */
	protected SavedData createSavedData(Dichiarazione dich,
			RecordParser recB) {
		// Factory for the document data; opNuovaDichiarazione and opImportaDichiarazione create
		// savedData through it, so subclasses can supply their own type.
		return new SavedData(dich, recB);
	}

	/**
	 * Dispatches on the action command string; operations that may be slow are started by method
	 * name through Controller.processOperation. For the three-button save prompt, 2 cancels the
	 * close, 0 saves and stops if saving fails, and any other answer discards the changes. After
	 * closing, the document lock is released by closing its channel.
	 */
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		System.out.println("Operazione: " + action);
		if(action.equals("Esci")) {
			closeApplication();
		}
		else if(action.equals("Chiudi")) {
			// controlla mod e salva
			if(dichModified) {
				int optionRet = showConfirmDialog("Desideri salvare " + tipoDocumento()[0] + "?",
						"Chiusura "+App.TIPO_DOCUMENTO[Controller.selectedModello],
						3);
				if(optionRet==2) return;
				else if(optionRet==0 && !saveDichAction(false)) return;
			}
			showNavPane(false);
			updateMenuItems();
			controller.closingDich();
			setTitle(App.TITLE + " - " + App.ABSOLUTE_PATH + getTitleProfilo() + "  -  ver. " + App.VERSIONE + " del " + App.DATE);
		    try {
				if(lock!=null) lock.channel().close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}					
		}
		else if(action.equals("NuovaDich")) opNuovaDichiarazione();
		else if(action.equals("SalvaDich")) saveDichAction(true);
		// chiede un nome e controlla se esiste già un documento con lo stesso nome
		else if(action.equals("SalvaDichNome")) {
			// Dialog type 1 asks for a name; checkDichNameToSave resolves clashes with existing
			// files and returns null when the user gives up.
			FileListDialog fld = new FileListDialog(this, 1);
			String newName = fld.showAndGetFileName();
			newName = checkDichNameToSave(newName);
			if(newName==null) return;
			Controller.processOperation(this, "opSalvaDichiarazioneConNome", new Object[] {newName});
		}
		else if(action.equals("HelpQuadro")) {
			showContextualHelp();
		}
		else if(action.equals("OpenIstr")) {
			executeCommandWeb(App.PATH + "help" + App.separator + "Istruzioni.pdf");
		}
		else if(action.equals("OpenHelp")) {
			HelpIndexDialog hid = new HelpIndexDialog(this,0,App.HELP_DIR[Controller.selectedModello]);
			hid.showAndGetFileName();
		}
		else if(action.equals("Informazioni")) {
			SplashScreen versionSplash =
				new SplashScreen(this, "splashBG.jpg");
			versionSplash.setLayout(null);
			Button butOK = new Button("OK");
			butOK.setBounds(40, 294, 120, 28);
			butOK.requestFocus();
			butOK.addActionListener(versionSplash);
			Button butNDV = new Button("Note di Versione...");
			butNDV.setBounds(180, 294, 120, 28);
			butNDV.addActionListener(versionSplash);
			versionSplash.addWindowListener(new WinAdap());
			versionSplash.add(butOK);
			versionSplash.add(butNDV);
			versionSplash.setVisible(true);
		}
		// impostazioni
		else if(action.equals("DimChar1")) {
			updateFont(formFont1);
		}
		else if(action.equals("DimChar2")) {
			updateFont(formFont2);
		}
		else if(action.equals("DimChar3")) {
			updateFont(formFont3);
		}
		else if(action.equals("DimChar4")) {
			updateFont(formFont4);
		}
		else if(action.startsWith("OptAsk")) {
			// "OptAsk" is 6 characters, so "OptAsk2" yields index 2 and toggles mask bit 4 to
			// match the check box.
			int pos = Integer.parseInt(action.substring(6));
			setOptionSelected(pos, optionItems[pos].isSelected());
		}
		else if(action.equals("ResetForm")) {
			// With the confirm option on, the data is cleared only when the confirm dialog returns
			// 0; multi-module nodes get an extra line in the message.
			if(isOptionSelected(OPT_ITEM_DEL_ASK)) {
				String multiModMsg =
					App.getCurrentNode().isMultiModulo() ?
							"\nE' possibile rimuovere del tutto il modulo corrente premendo" +
							" il tasto 'Conferma' subito dopo la cancellazione." : "";
						if(showConfirmDialog(
								"I dati di questo modulo saranno cancellati alla conferma dell'operazione." +
								multiModMsg + "\nConfermare la cancellazione dei dati del modulo corrente?",
								"Ripulisci dati")==0)
							container.resetForm();
			}
			else container.resetForm();
		}
		else if(action.equals("ApriDich")) {
			// A null result, a path ending in "null" or an empty string means nothing was chosen.
			// The model chosen in the dialog is stored before the open operation, which reads
			// Controller.selectedModello.
			FileListDialog fld = new FileListDialog(this,getOpenDialogType());
			String dichPathName = fld.showAndGetFileName();
			System.out.println("DichName=" + dichPathName);
			if(dichPathName==null || dichPathName.endsWith("null")) return;
			if(dichPathName.equals("")) return;
			Controller.selectedModello = fld.getSelectedModello();
			Controller.processOperation(this, "opApriDichiarazione", new Object[] {dichPathName});
			dichModified = false;
		}
		else if(action.startsWith("ImportaDich")) {
			// The final character selects the mode: '1' creates a new document, anything else
			// merges data into the open one. The File menu registers only "ImportaDich1".
			boolean isNewDich = action.charAt(action.length()-1)=='1';
			importAction(isNewDich);
		}
		else if(action.equals("StampaDich")) Controller.processOperation(controller, "opStampaDichiarazione");
		// PROFILO
	    else if(action.equals("ProfUtente")){
	    		showProfilo(ProfiloIntermediario.listaIntermediari, false);
	    }
		// PROXY
	    else if(action.equals("Connessione")){
	    		// The dialog returns its values as a Vector in the order proxy flag, server, port,
	    		// user, password; they are stored in userOptions and copied into App at once.
	    		final ProxyDialog pd = new ProxyDialog ();
		    pd.setParameters(userOptions.proxy,userOptions.server,userOptions.port,userOptions.user,userOptions.psw);
		    	pd.setModal (true);
		    	pd.setVisible(true);
		    	if (pd.uscita.equals("OK")){
		    		Vector<?> param = pd.getParameters();
		    		userOptions.proxy=((Boolean)param.elementAt(0)).booleanValue();
	                userOptions.server=(String)param.elementAt(1);
	                userOptions.port=(String)param.elementAt(2);
	                userOptions.user=(String)param.elementAt(3);
	                userOptions.psw=(String)param.elementAt(4);
	                setConnectionVariable();
		    	}
	    }
	    else if(action.equals("UpGrade")) {
	    	// check() asks whether a newer version exists. A confirmed upgrade (answer 0) hands
	    	// over to opUpGrade. Every path clears the wait state, and any IOException shows the
	    	// network message.
	    	AutoUpgrade au = new AutoUpgrade(App.CODICE,App.ANNO,App.INDIRIZZO_IP_SCARICO,App.VER_DATE);
	    	try {
	    		setWaiting(true);
	    		if (au.check()){
	    			setWaiting(false);
	    			int rc = showConfirmDialog("Attenzione l'applicazione verrà chiusa per poter essere aggiornata alla versione "+au.getVer()+". Continuare?",  "Attenzione", 2);
	    			if (rc==0 ){
	    				opUpGrade();
	    			}
	    		}
	    		else{
	    			setWaiting(false);
	    			showConfirmDialog("L'applicazione è aggiornata all'ultima versione disponibile.",  "Attenzione", 0);
	    		}
	    	}
	    	catch (IOException ex) {
	    	setWaiting(false);	
	    	showConfirmDialog("Impossibile accedere alla rete. E' necessario avere il collegamento internet attivo. Controllare tramite la voce di menu Impostazioni-->Connessione... , se l'accesso deve essere effettuato tramite server proxy."  ,  "Attenzione", 0);
	    	au = null;
	    	}
	    }
	}
	  /**
	   * Starts the update frame with the product code, year, download address, version date and
	   * install path, then saves and disposes this window without System.exit, so the VM stays
	   * alive for the updater.
	   */
	  private void opUpGrade(){
		  	String[] args = {App.CODICE,App.ANNO,App.INDIRIZZO_IP_SCARICO,App.VER_DATE,App.ABSOLUTE_PATH};
		  	UpdateFrame.main(args);
			App.getWindow().closeApplication (false);
	  }
	  
	  /**
	   * The proxy settings are read from App's static fields elsewhere; this copies them there
	   * from userOptions.
	   */
	  private void setConnectionVariable(){
	 		App.proxy = userOptions.proxy;
	 		App.proxyServer = userOptions.server;
	 		App.portServer = userOptions.port;
	 		App.userServer = userOptions.user;
	 		App.pswServer = userOptions.psw;
	  }
	  
	  /**
	   * Returns null for a null name, and for an empty one after telling the user the personal
	   * data must be filled in first. While "<name>.diz" exists in the document folder the user
	   * may overwrite (any answer but 1 or 2), pick a new name (1, checked again) or cancel (2).
	   * Example: "ROSSI" exists, the user picks "ROSSI2", which does not exist, so "ROSSI2" is
	   * returned.
	   */
	  protected String checkDichNameToSave(String dichName) {
		if(dichName==null) return null;
		else if (dichName.length()==0){
			showMsgDialog("Impossibile salvare " + tipoDocumento()[1] + " senza aver prima compilato i Dati Anagrafici.", "Attenzione", JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		while(new File(App.ABSOLUTE_PATH + getDicDir() + dichName + ".diz").exists()) {
			int optionRet = showConfirmDialog(tipoDocumento()[3] + " con nome '"+dichName+"' esiste già nella cartella:"+
					DialogBox.hilight(App.ABSOLUTE_PATH + getDicDir())
					+"Si desidera sovrascriverl"+tipoDocumento()[6]+"?\nScegliere 'No' per salvarl"+tipoDocumento()[6]+" con un nome diverso.",
					"Salvataggio " + App.TIPO_DOCUMENTO[Controller.selectedModello],
					3);
			if(optionRet==1) {
				FileListDialog fld = new FileListDialog(this, 1);
				dichName = fld.showAndGetFileName();
				System.out.println("Nuovo nome Dichiarazione=" + dichName);
				if(dichName==null) return null;
			}
			else if(optionRet==2) {
				return null;
			}
			else break;
		}
		return dichName;
	}
	protected String getDicDir() { return App.DIR + App.DICH_DIR[Controller.selectedModello]; }
	/**
	 * The first save of an unnamed document takes its name from the controller, checked for
	 * clashes; false is returned only when naming is abandoned. When the argument is true the save
	 * runs through Controller.processOperation, otherwise in the caller's thread so the caller can
	 * proceed right after.
	 */
	public boolean saveDichAction(boolean inASeparateThread) {
		if(savedData.dichFileName==null) {
			String newName = checkDichNameToSave(controller.getCurrentDichName());
			if(newName==null) return false;
			savedData.dichFileName = newName;
		}
		if(inASeparateThread)
			Controller.processOperation(this, "opSalvaDichiarazione");
		else opSalvaDichiarazione();
		return true;
	}

	/**
	 * Italian article forms for the current document type. Index 0 is the definite article, 1 the
	 * indefinite, 2 "in the", 3 and 4 capitalised indefinite and definite, 5 the ending joined to
	 * "Nuov" plus the type, 6 a pronoun ending. Example: "Istanza" gives art[0]="l' Istanza" and
	 * art[5]="a Istanza". For any other type every element stays null.
	 */
	protected String[] tipoDocumento(){
		String[] art = new String[7];
		
		String tipo = App.TIPO_DOCUMENTO[Controller.selectedModello];
		if(tipo.equals("Istanza") || tipo.equals("Attestazione")){
			art[0]= "l' "+tipo;
			art[1]= "un' "+tipo;
			art[2]= "nell' "+tipo;
			art[3]= "Un' "+tipo;
			art[4]= "L' "+tipo;
			art[5]= "a "+tipo;
			art[6]="a ";
		}
		else if(tipo.equals("Dichiarazione")||tipo.equals("Comunicazione")||tipo.equals("Denuncia")
			||tipo.equals("Domanda")||tipo.equals("Richiesta") ){
			art[0]= "la "+tipo;
			art[1]= "una "+tipo;
			art[2]= "nella "+tipo;
			art[3]= "Una "+tipo;
			art[4]= "La "+tipo;
			art[5]= "a "+tipo;
			art[6]="a ";
		}
		else if (tipo.equals("Documento") || tipo.equals("Formulario")){
			art[0]= "il " + tipo;
			art[1]= "un " + tipo;
			art[2]= "nel "+ tipo;
			art[3]= "Un "+ tipo;
			art[4]= "Il "+tipo;
			art[5]= "o "+tipo;
				   art[6]= "o ";
		}
		return art;
	}
	/**
	 * Returns 2 when every DENOM_INDEX entry is 0. Otherwise it returns 3 when every COGNOME_INDEX
	 * entry is 0, and 0 when both arrays have a non-zero entry. Example: DENOM {0,5} and COGNOME
	 * {0,0} give 3.
	 */
	private int getOpenDialogType() {
		int dialogType=0;  
		boolean emptyDenom=true;
		for(int i=0;i<Controller.DENOM_INDEX.length;i++){
			if (Controller.DENOM_INDEX[i]!=0){
				emptyDenom=false;
				break;
			}
		}
		if (!emptyDenom){
			boolean emptyAnag=true;
			for(int i=0;i<Controller.COGNOME_INDEX.length;i++){
				if (Controller.COGNOME_INDEX[i]!=0){
					emptyAnag=false;
					break;
				}
			}
			if (emptyAnag){
				dialogType=3;  
			}
			return dialogType;
		}
		else{
			dialogType=2;  
		}
		return dialogType;
	}
	/**
	 * Gender ending of the document type by its last letter: "Documento" gives "o", "Istanza"
	 * gives "a".
	 */
	protected String mascOfemm(){
		
		String doc=App.TIPO_DOCUMENTO[Controller.selectedModello];
		char lastch=doc.charAt(doc.length()-1);
		return lastch=='o'?"o":"a";
	}
	/**
	 * Opens a document by path without extension. The .diz file is preferred; if another holder
	 * has it locked, the user is told and nothing is opened. If no .diz exists the older .dic file
	 * is deserialized instead, and no lock is taken for it. The data then goes through the version
	 * check, into the controller and the trees, and updates the menus and title; with profiles
	 * enabled the intermediary data is compared at the end.
	 */
	public void opApriDichiarazione(String dichPathName) {
		TreeFactory.onceFilled = false;
		TreeFactory.availableQuadro = new String();

		savedData = null;
		File zipPath = new File(dichPathName + ".diz");
		if (zipPath.exists() && isLock(zipPath)){
			showMsgDialog(tipoDocumento()[4] + " selezionata risulta già Apert"+mascOfemm(), "Attenzione!!!");
			return;
		}
		// flussi per la apertura del file
		if(zipPath.exists()) {
			// The lock is taken right after loading, so a second opening of the same file is
			// refused by isLock until this document is closed.
			ZipObject zo = new ZipObject();
			savedData = (SavedData)zo.load(zipPath);
			lock(zipPath.getPath());
		}
		else {
			String serPath = dichPathName + ".dic";
			Object retObj = null;
			try (FileInputStream is = new FileInputStream(serPath);
					ObjectInputStream objIn = new ObjectInputStream(is)) {
				retObj = objIn.readObject();
			}
			catch (Exception e) {
				showMsgDialog("Errore nel caricamento del file di " +
						App.TIPO_DOCUMENTO[Controller.selectedModello] + "!", "Errore", JOptionPane.QUESTION_MESSAGE);
				return;
			}
			savedData = (SavedData)retObj;
		}

		if(!isCorrectVersion(savedData)) {
			showMsgDialog(tipoDocumento()[4] + " non può essere apert"+mascOfemm()+" con questa versione del prodotto di compilazione, " +
					"Aggiornare con una nuova versione.", "Errore", 
					JOptionPane.QUESTION_MESSAGE);
			return;
		}
		
		// The controller works on a new Dichiarazione built from the saved one.
		controller.setDichiarazione(new Dichiarazione(savedData.dichiarazione));
		// With several document folders the selected model is initialised through
		// initializeSelectedModello; with a single one record B is set and model 0 is loaded.
		if(App.DICH_DIR.length>1){
			controller.initializeSelectedModello(0, App.isModUnico[Controller.selectedModello],savedData.recordB);
		}			
		else{
			controller.setRecordB(savedData.recordB);
			controller.changeModello(0, true);
		}		

		if(!isCorrectMergeProfiles(true)) return;

		controller.changeCardColors("");

		controller.updateIdentifyValue();

		// CARICA IL TREE
		initializeTabbedWithTrees();
		// Tree type 0 is the first tab and becomes the controller's current tree.
		JTree ttree = savedData.getTreeType(0);
		controller.setCurrentTab(tabbed.getSelectedIndex());
		controller.setCurrentTree(ttree);

		showNavPane(true);

		updateMenuItems();
		updateToolbarAndMenuItems();
		setTitle(App.TITLE + " - " + App.ABSOLUTE_PATH + App.SUBTITLE[Controller.selectedModello] + " - " +savedData.dichFileName+
				"  -  ver. " + App.VERSIONE + " del " + App.DATE);
		// controlla che il CF dell'intermediario del documento corrisponda a quello del profilo
		if (App.profiloEnabled){
			// Passes the intermediary tax-code field of the loaded model, read at
			// ProfiloIntermediario.cf_intermediario_index.
			controllaProfiloUtente(App.getController().getModello().BS(ProfiloIntermediario.cf_intermediario_index));
		}
	}

	/**
	 * Compares the profile's tax code with the document's. When they match nothing changes. With a
	 * profile type other than "01" and a non-empty document code, the user chooses between
	 * overwriting the document's intermediary section (0) and editing the profile (1). Otherwise
	 * the section is overwritten silently. Overwriting writes both record B copies and revalidates
	 * the personal-data quadro.
	 */
	protected void controllaProfiloUtente(String CFIntermediario) {
		ProfiloIntermediario pi = (ProfiloIntermediario)persistentData.elementAt(1);
		String[] datiInterm = {pi.tipoFornitore, pi.cf, pi.ncaf, "", "", pi.campoPrivacyCF};
		String cfAppoggio = pi.cf;
		if(pi.tipoFornitore.equals("10") && pi.cf.trim().length()!=0)
			cfAppoggio = pi.cf;
		if(cfAppoggio.equals(CFIntermediario)) return;
		if(!pi.tipoFornitore.equals("01") && CFIntermediario.trim().length()!=0) {
			// Starting at 2 makes the dialog show at least once and reappear until one of the two
			// buttons is chosen.
			int result = 2;
			// ripropone la scelta finché non viene premuto uno dei due bottoni
			while(result==2) {
				result = DialogBox.showDialog(this,
						"Attenzione i dati dell'Intermediario sono diversi da quelli presenti " + tipoDocumento()[2] +
						" corrente. \n Se si desidera aggiornare i dati dell'intermediario presenti " + tipoDocumento()[2] +
						" selezionare il tasto 'Continua' altrimenti selezionare il tasto 'Modifica Profilo Utente...'",
						"Attenzione", 1, JOptionPane.WARNING_MESSAGE, new String[] {"Continua", "Modifica Profilo Utente..."});
			}
			if(result==0) {
				((Assistenza) controller.getModello()).resetSezioneIntermediario(controller.getRecordB(),datiInterm);
				((Assistenza) controller.getModello()).resetSezioneIntermediario(controller.getModello().getRecordB(),datiInterm);
				getNodeAnagrafica().getQuadro().validate(false);
			}
			if(result==1) {
				// il profilo va modificato finché non coincide con l'intermediario del documento
				boolean loop = true;
				// The profile dialog repeats until the entered tax code equals the document's and
				// the dialog was confirmed. The profile is then stored in slot 1 and
				// flagFornitoreUfficio is set for type "13".
				int[] listaIntermediari = ProfiloIntermediario.listaIntermediari;
				while(loop) {
					DatiIntermediarioDialog did = new DatiIntermediarioDialog(listaIntermediari);
					cfAppoggio = did.getProfiloIntermediario().cf;
					if(did.getProfiloIntermediario().tipoFornitore.equals("10")
							&& did.getProfiloIntermediario().cf.trim().length()!=0)
						cfAppoggio = did.getProfiloIntermediario().cf;
					if(!cfAppoggio.equals(CFIntermediario)) {
						DialogBox.showDialog(this,
								"Attenzione è necessario modificare i dati dell'Intermediario con quelli presenti " +
								tipoDocumento()[2] + " corrente.", "Attenzione", 0, JOptionPane.INFORMATION_MESSAGE);
						App.getWindow().setWaiting(true);
						continue;
					}
					if(!did.isAnnullato) {
						persistentData.setElementAt(did.getProfiloIntermediario(),1);
						userOptions.flagFornitoreUfficio = did.getProfiloIntermediario().tipoFornitore.equals("13");
						loop = false;
						continue;
					}
					DialogBox.showDialog(this,
							"Attenzione è necessario confermare i dati dell'Intermediario.",
							"Attenzione!!!", 0, JOptionPane.INFORMATION_MESSAGE);
					App.getWindow().setWaiting(true);
				}
			}
			return;
		}
		((Assistenza) controller.getModello()).resetSezioneIntermediario(controller.getRecordB(),datiInterm);
		((Assistenza) controller.getModello()).resetSezioneIntermediario(controller.getModello().getRecordB(),datiInterm);
		getNodeAnagrafica().getQuadro().validate(false);
	}

	// il file è bloccato se non si riesce ad ottenerne il lock
	protected boolean isLock(File file) {
		// Probes the file with a temporary lock. tryLock returns null when another program holds a
		// lock. OverlappingFileLockException means this VM already holds one, for example on the
		// document open here. Either case counts as locked. Opening in "rw" mode creates the file
		// if it does not exist, and closing the channel releases the probe lock.
		FileChannel channel = null;
		try {
			channel = new RandomAccessFile(file, "rw").getChannel();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			try {
				FileLock fileLock = channel.tryLock();
				channel.close();
				if(fileLock==null) return true;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		catch (OverlappingFileLockException e) {
			return true;
		}
		channel = null;
		return false;
	}

	/**
	 * Takes a blocking exclusive lock and keeps it in the lock field; it lasts until that channel
	 * is closed on Chiudi or at the start of the next save.
	 */
	protected void lock(String zipPath) {
		File file = new File(zipPath);
		FileChannel channel = null;
		try {
			channel = new RandomAccessFile(file, "rw").getChannel();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			lock = channel.lock();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (OverlappingFileLockException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Imports a data archive either as a new document or into the open one. preload and load each
	 * return a message that aborts the import when non-empty; DataImport.cancelled, set by the
	 * dialog's Cancel button, aborts after either step. Any exception closes the dialog, reports a
	 * generic error and restores Diagnostici.dataImporter.
	 */
	public void opImportaDichiarazione(String fileName,
			ImportDialog dlgImport, boolean isNewDich) {
		
		DataImporter backupImporter = null;
		try {
			DataImport importer = new DataImport(fileName, App.getController().getModInstance());
			importer.setLogArea(dlgImport.getLogArea());
			// inizializza la barra di avanzamento
			File f = new File(fileName);
			dlgImport.getProgressBar().setMinimum(0);
			// One progress step per 1900 bytes of the file: a 19,000-byte archive gives a maximum
			// of 10.
			dlgImport.getProgressBar().setMaximum((int)f.length()/1900);
			importer.setProgressDisplay(dlgImport.getProgressBar());
			// impedisci la chiusura della finestra e segnala l'inizio delle operazioni
			dlgImport.setImporting(true);
			// Blocks browsing and closing while importing, so the file cannot change during the
			// import.
			dlgImport.getButBrowse().setEnabled(false);
			dlgImport.setWaiting(true);

			// Model 0 is selected before preload, which works on the controller's model instance.
			controller.changeModello(0,true);
			String msgPreLoad = importer.preload(isNewDich);
			if(DataImport.cancelled) { dlgImport.closeDialog(); return; }
			else if(msgPreLoad.length() > 0) {
				dlgImport.closeDialog();
				showMsgDialog(msgPreLoad, "Attenzione!", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			// Saved so that, when merging into an open document, the tree selection can be
			// realigned with the current node afterwards.
			JTree backUpCurrentTree = controller.getCurrentTree();
			
			// se l'importazione è relativa ad un nuovo documento, inizializza il tracciato
			if(isNewDich) controller.setDichiarazione(new Dichiarazione());
			// memorizza l'importer corrente in una variabile di backup
			backupImporter = Diagnostici.dataImporter;
			// Diagnostici.dataImporter is saved before load and restored right after, since load
			// may replace it.
			String msgLoad = importer.load(isNewDich);
			// reimposta l'importer originale alla fine delle operazioni di importazione
			Diagnostici.dataImporter = backupImporter;
			if (DataImport.cancelled) { dlgImport.closeDialog(); return; }
			if(msgLoad.length() > 0) {
				dlgImport.closeDialog();
				showMsgDialog(msgLoad, "Attenzione!", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			dlgImport.setImporting(false);
			dlgImport.setCancelOrExit(false);
			dlgImport.setWaiting(false);
			dlgImport.validate();
			// inizializza il modello di dati
			if (isNewDich) {
				// Resets TreeFactory's static fill state as opApriDichiarazione does, then builds
				// savedData from the imported data, named after the imported file.
				TreeFactory.onceFilled = false;
				TreeFactory.availableQuadro = new String();

				savedData = createSavedData(controller.getDichiarazione(), controller.getRecordB());
				// Memorizza il nome del file appena caricato come valore del nome della dichiarazione
				savedData.dichFileName = importer.getDichFileName();

				// Inizializza i modelli di dati
				savedData.initializeTreesAndDataModel();

				// The model is reloaded after the trees and data model are initialised, and before
				// the tabs are built.
				controller.changeModello(0, true);
				controller.updateIdentifyValue();

				initializeTabbedWithTrees();
				importer.initializeImportedTrees();
				controller.setCurrentTree(savedData.getTreeType(0));
				showNavPane(true);
				controller.setCurrentNode(null);
				setTitle(App.TITLE + " - " + App.ABSOLUTE_PATH +
						App.SUBTITLE[Controller.selectedModello] + " - " +importer.getDichFileName() +
						"  -  ver. " + App.VERSIONE + " del " + App.DATE);
				if(App.isModUnico[Controller.selectedModello] )
					verificaAllegati(fileName, importer);
				updateMenuItems();
				updateToolbarAndMenuItems();
			}
			else {
				// Merge mode keeps the open trees and only resynchronises the controller with the
				// selection saved before loading.
				vAlignTreeSelAndCurrNode(backUpCurrentTree);
			}
			// Reached only after a successful import; either way the document now holds unsaved
			// changes.
			dichModified = true;
		}
		catch (Exception ex) {
			dlgImport.closeDialog();
			showMsgDialog("Si è verificato un errore durante la procedura\n" +
					"di caricamento del file", "Attenzione!", JOptionPane.INFORMATION_MESSAGE);
			// reimposta l'importer originale alla fine delle operazioni di importazione
			if(backupImporter!=null) Diagnostici.dataImporter = backupImporter;
			return;
		}
	}

	/**
	 * Empty hook called after importing a new document whose model is a Modello Unico.
	 */
	protected void verificaAllegati(String fileName, DataImport importer){
	}
	/**
	 * Starts a blank document: empty record B and Dichiarazione, then either the wizard or direct
	 * tree setup, model 0 and the profile's intermediary data. Whether the navigation pane ended
	 * up visible decides if a document now exists. If it did not, the title is reset and nothing
	 * counts as modified.
	 */
	public void opNuovaDichiarazione() {
		setTitle(App.TITLE + " - " + App.ABSOLUTE_PATH + " - (Nuovo Documento)" + "  -  ver. " + App.VERSIONE + " del " + App.DATE);
		
		showNavPane(false);
		RecordParser newRecB = new RecordParser(controller.prepareEmptyRecB());
		savedData = createSavedData(new Dichiarazione(), newRecB);
		controller.setDichiarazione(new Dichiarazione(savedData.dichiarazione));
		controller.changeCardColors("");

		//Wizard
		WizardFlow wizFlow = null;
		try{
			// The wizard class name is built from App.DIR: the package gets App.DIR minus its last
			// three characters, and the class gets ".Wizardone" plus App.DIR minus its last
			// character. A failure is only logged.
			wizFlow = (WizardFlow)Class.forName("zallavo.IDAC.gui" +App.DIR.substring(0, App.DIR.length()-3)  + ".Wizardone"+App.DIR.substring(0,App.DIR.length()-1)).newInstance();
		}
		catch(Exception ex) {
			ex.printStackTrace();
			System.out.println("FALLITO invokeMethodFrom!"+ex.getMessage());
		}
	   	// Without the wizard the trees are built and shown at once, with the first tab selected
	   	// and no current node.
	   	if (hideWizard){
	   		savedData.initializeTreesAndDataModel();
	   		initializeTabbedWithTrees();
	   		App.getController().setCurrentTab(0);
	   		App.getWindow().showNavPane(true);
	   		App.getController().setCurrentNode(null);
	   	}
	   	else{
	   		wizFlow.initializeFlow();
	   		WizardDialog wiz = new WizardDialog(App.getWindow(),"Compilazione assistita",wizFlow);
	   		// The wizard dialog is 130 pixels narrower and shorter than the main window and
	   		// centred on it.
	   		wiz.setSize(this.getSize().width-130,this.getSize().height-130);
	   		wizFlow.setDialog(wiz);
	   		wiz.setLocationRelativeTo(App.getWindow());
	   		wiz.setVisible(true);
	   	}
	   controller.changeModello(0);

	   // Copies tipoFornitore, tax code, CAF number and privacy code from the stored profile into
	   // the new document's intermediary section; positions 3 and 4 are left empty.
	   if (App.profiloEnabled){
		   String[] datiInterm = new String[6];
		   ProfiloIntermediario pi = (ProfiloIntermediario) persistentData.elementAt(1);
       		datiInterm[0]= pi.tipoFornitore;
       		datiInterm[1]= pi.cf;
       		datiInterm[2]= pi.ncaf;
       		datiInterm[3]= "";
       		datiInterm[4]= "";
       		datiInterm[5]= pi.campoPrivacyCF;
       		((Assistenza) controller.getModello()).resetSezioneIntermediario(controller.getModello().getRecordB(),datiInterm);
	   }
	   updateMenuItems();
	   updateToolbarAndMenuItems();

		// The wizard may finish without showing the navigation pane; that is treated as no
		// document created.
		if(!isDichOpen()) {
			setTitle(App.TITLE + " - " + App.ABSOLUTE_PATH + "  -  ver. " + App.VERSIONE + " del " + App.DATE);
			dichModified = false;
		}
		else {
			dichModified = true;
			controller.updateIdentifyValue();
			setTitle(App.TITLE + " - " + App.ABSOLUTE_PATH + App.SUBTITLE[Controller.selectedModello]
			                        + " - (Nuovo Documento)" + "  -  ver. " + App.VERSIONE + " del " + App.DATE);
		}

	}

	// salva prima su un file temporaneo, poi lo copia nella cartella dei documenti
	public void opSalvaDichiarazione() {
		// Copies the controller's current data into savedData and serializes it to a fixed
		// temporary file, lastSaved.diz. It then releases its own lock so the probe below only
		// sees other holders, copies the file into the document folder and locks the result again.
		// If someone else holds the target, the user is sent to "Salva con nome" and the temporary
		// file is left as it is.
		savedData.dichiarazione = controller.getDichiarazione().shareData();
		savedData.recordB = controller.getRecordB();
		// Tree 0 is always saved, tree 1 only when the model has record types and trees 2 and 3
		// only for Modello Unico. The same set is passed to readdSavedTree after writing so the
		// trees stay usable on screen.
		TreeFactory.prepareTreeToSave(savedData.getTreeType(0));
		if(SpecificheTracciato.TIPI_RECORD[Controller.selectedModello]!=null)
			TreeFactory.prepareTreeToSave(savedData.getTreeType(1));
		if(App.isModUnico[Controller.selectedModello]) {
			TreeFactory.prepareTreeToSave(savedData.getTreeType(2));
			TreeFactory.prepareTreeToSave(savedData.getTreeType(3));
		}
		String tmpPathZIP = App.ABSOLUTE_PATH + App.PATH_FILE + "lastSaved" + ".diz";
		ZipObject zo = new ZipObject();
		zo.save(savedData, new File(tmpPathZIP));
		TreeFactory.readdSavedTree(savedData.getTreeType(0), 0);
		if(SpecificheTracciato.TIPI_RECORD[Controller.selectedModello]!=null)
			TreeFactory.readdSavedTree(savedData.getTreeType(1), 1);
		if(App.isModUnico[Controller.selectedModello]) {
			TreeFactory.readdSavedTree(savedData.getTreeType(2), 2);
			TreeFactory.readdSavedTree(savedData.getTreeType(3), 3);
		}
		if(isDichOpen()) {
			setTitle(App.TITLE + " - " + App.ABSOLUTE_PATH + App.SUBTITLE[Controller.selectedModello] + " - " + savedData.dichFileName +
					"  -  ver. " + App.VERSIONE + " del " + App.DATE);
		}
		try {
			if(lock!=null) lock.channel().close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// Target path: install root, files folder, the model's document folder, then the document
		// name plus ".diz".
		String filePathLock = App.ABSOLUTE_PATH + App.DIR_FILE + App.DICH_DIR[Controller.selectedModello] + savedData.dichFileName + ".diz";
		if(isLock(new File(filePathLock))) {
			showMsgDialog(tipoDocumento()[4] + " selezionata risulta già Apert" + mascOfemm() +
					" se si desidera continuare utilizzare la funzione 'Salva con nome...'", "Attenzione!!!");
			return;
		}
		App.copyTreeAs(savedData.dichFileName + ".diz", new File(tmpPathZIP),
				App.ABSOLUTE_PATH + App.DIR_FILE + App.DICH_DIR[Controller.selectedModello]);
		lock(filePathLock);
		dichModified = false;
	}

	/**
	 * Same as a normal save but under a new name; the name must already have passed
	 * checkDichNameToSave.
	 */
	public void opSalvaDichiarazioneConNome(String dichName) {
		savedData.dichFileName = dichName;
		opSalvaDichiarazione();
	}

	// la dichiarazione è aperta quando il pannello di navigazione è visibile
	public boolean isDichOpen() {
		// A document counts as open exactly while the navigation pane is the splitter's left
		// component.
		if(splitter.getLeftComponent()!=null) return true;
		else return false;
	}
	protected void fillContentPane() {
		getContentPane().add(splitter, BorderLayout.CENTER);
	}

	/**
	 * Always removes the left component first. When showing, the pane's preferred width comes from
	 * getSplitWidthsIf(false), the width for the non-form layout, and its minimum width is 119,
	 * the same as the form-mode width.
	 */
	public void showNavPane(boolean flag) {
		splitter.setLeftComponent(null);
		if(flag) {
			Point widths = getSplitWidthsIf(!flag);
			navPane.setMinimumSize (new Dimension(119, 0));
			navPane.setPreferredSize (new Dimension(widths.x, 0));
			splitter.setLeftComponent(navPane);
			validate();
		}
		splitter.validate();
		repaint();
	}
	public FormViewer getContainer() { return container; }

	public void showContainer(boolean flag) {
		// The toolbar is toggled only on a real change: off while a form is shown, recomputed from
		// the current node when it closes. The right component gets a minimum width of 400 for the
		// form or 100 for the desktop. When the form closes in a visible window, the edited node
		// is selected again in the tree.
		if(containerShown!=flag) setToolbarEnabled(!flag);
		splitter.setRightComponent(null);
		Point widths = getSplitWidthsIf(flag);
		if(flag) {
			container.setMinimumSize (new Dimension(widths.y, 0));
			splitter.setRightComponent(container);
			validate();
		}
		else {
			desktop.setMinimumSize (new Dimension(widths.y, 0));
			splitter.setRightComponent(desktop);
		}
		containerShown = flag;
		updateToolbarAndMenuItems();
		updateMenuItems();
		if(!flag && isVisible() && controller.getCurrentNode()!=null)
			controller.selectEditedNode();
		splitter.validate();
		checkSplitterPosition();
		repaint();
	}

	/**
	 * Swaps the tree of one type: the old tree is prepared for saving, then the new tree is stored
	 * and passed to readdSavedTree.
	 */
	public void updateTreeTabAt(int treeType, JTree tree) {
		TreeFactory.prepareTreeToSave(savedData.getTreeType(treeType));
		savedData.jtrees[treeType] = tree;
		TreeFactory.readdSavedTree(tree, treeType);
	}
	/**
	 * Rebuilds the tab pane from savedData: tab 0 is always tree type 0, and tab 1 is tree type 1
	 * only when the model has record types. The change listener is added after selecting index 0,
	 * so building the tabs fires no stateChanged.
	 */
	public void initializeTabbedWithTrees() {
		if (tabbed !=null)
			navPane.remove(tabbed);
		
		tabbed = new JTabbedPane();
		tabbed.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		JTree tmpTree = savedData.getTreeType(0);
		String tabText = TreeFactory.getTreeRoot(tmpTree).getText();
		tabbed.addTab(tabText, TreeFactory.createTreePane(tmpTree));
		TreeFactory.completeSavedTree(tmpTree);
		if(SpecificheTracciato.TIPI_RECORD[Controller.selectedModello]!=null) {
			tmpTree = savedData.getTreeType(1);
			tabText = TreeFactory.getTreeRoot(tmpTree).getText();
			tabbed.addTab(tabText, TreeFactory.createTreePane(tmpTree));
			TreeFactory.completeSavedTree(tmpTree);
		}
		tabbed.setSelectedIndex(0);
		navPane.add(tabbed,BorderLayout.CENTER);
		tabbed.addChangeListener(this);
	}
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {}
	// Listener per l'evento treeWillExpand...
	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
		// Vetoes the expansion of discarded quadri (GhostFolderState) and of unavailable nodes,
		// showing why. For a ghost node whose getAllowDelete() is 2, the controller supplies the
		// message instead of the default restore hint.
		NodeObject sourceNode = (NodeObject)event.getPath().getLastPathComponent();
		zallavo.IDAC.struct.State sourceState = sourceNode.getDataObject().getState();
		if(sourceState instanceof GhostFolderState) {
			String message =
				"Il quadro che si vuole compilare è stato scartato.\n" +
				"Per renderlo nuovamente disponibile utilizzare il bottone 'Ripristina'\n"+
				"sulla barra delle operazioni.";
			if(sourceNode.getDataObject().getAllowDelete()==2)
				message = controller.getBlockedNodeMessage(sourceNode);
			showMsgDialog(message, "Attenzione");
			throw new ExpandVetoException(event);
		}
		if(sourceState instanceof UnavailableState) {
			showMsgDialog(controller.getUnavailableNodeMessage(sourceNode), "Attenzione");
			throw new ExpandVetoException(event);
		}
	}
	public void stateChanged(ChangeEvent e) {
		if(e.getSource() instanceof JTabbedPane) {
			JTabbedPane tabpane = (JTabbedPane)e.getSource();
			// aggiorna albero e nodo correnti solo se il form non è mostrato
			if(!containerShown) {
				// Tab changes are ignored while a form is shown. Otherwise a tab holding a
				// JScrollPane makes its tree current with its selected node, or no node; any other
				// tab clears both.
				controller.setCurrentTab(tabpane.getSelectedIndex());
				if(tabpane.getSelectedComponent() instanceof JScrollPane) {
				JTree tabTree = (JTree)((JScrollPane)tabpane.getSelectedComponent()).getViewport().getView();
				controller.setCurrentTree(tabTree);
				if(tabTree.getSelectionPath()!=null)
					controller.setCurrentNode((NodeObject)tabTree.getSelectionPath().getLastPathComponent());
				else controller.setCurrentNode(null);
				}
				else {
					controller.setCurrentTree(null);
					controller.setCurrentNode(null);
				}
			}
		}
	}
	public void mousePressed(MouseEvent e) {
		controller.mousePressed(e);
	}
	public void mouseReleased(MouseEvent e) {
		// isMetaDown is true for the right mouse button. The popup repeats each enabled toolbar
		// LightButton, using the tooltip as its label and the same command and icon, and appears
		// 16 pixels right of and 2 below the pointer on the current tree. An empty popup is not
		// shown.
		if(e.isMetaDown()) {
			try {
				actionPopup = new JPopupMenu();
				JMenuItem jmi;
				LightButton lb;

				// costruisci solo comandi il cui bottone è attivo
				int len = toolbar.getComponentCount();
				for (int i=0; i<len; i++) {
					Component tc = toolbar.getComponent(i);
					if(tc.isEnabled() && tc instanceof LightButton) {
						lb = (LightButton)tc;
						jmi = new JMenuItem(lb.getToolTipText());
						jmi.setActionCommand(lb.getActionCommand());
						jmi.addActionListener(controller);
						jmi.setIcon(lb.getIcon());
						jmi.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
						actionPopup.add(jmi);
					}
				}
				if(actionPopup.getComponentCount()>0) {
					UIFactory.addPopupMenuBorder(actionPopup, 1);
					actionPopup.show(controller.getCurrentTree(), e.getX() + 16, e.getY() + 2);
				}
			}
			catch (Exception ex) {
				System.out.println("Eccezione a causa del popup delle azioni:");
				ex.printStackTrace();
			}
		}
	}
	public void mouseClicked(MouseEvent e) { }
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }

	/**
	 * Without a form, the controller simply adopts the tree's selection. With a form shown, only
	 * the current tree is handled: the form moves to the selected node when nothing is being
	 * edited and canMoveToNode allows it. Otherwise the selection is put back on the controller's
	 * current node.
	 */
	protected void vAlignTreeSelAndCurrNode(JTree selTree) {
		TreePath selPath = selTree.getSelectionPath();
		if(selPath!=null) {
			if(!containerShown) {
				controller.setCurrentTree(selTree);
				controller.setCurrentNode((NodeObject)selPath.getLastPathComponent());
			}
			else if(selTree==controller.getCurrentTree()) {
				if(!container.isEditing()) {
					NodeObject selNode = (NodeObject)selPath.getLastPathComponent();
					// muoviti solo se possibile...
					if(canMoveToNode(selNode))  {
						controller.setCurrentTree(selTree);
						controller.setCurrentNode(selNode);
						controller.moveToSelection();
						return;
					}
				}
				// riposiziona a currentNode
				selTree.setSelectionPath(new TreePath(controller.getCurrentNode().getPath()));
			}
		}
	}
	public boolean canMoveToNode(NodeObject selNode) {
		NodeObject curNode = controller.getCurrentNode();
		// A move is allowed only to a different node with task 1 that shares the current node's
		// task object, is its sibling, and only when the current quadro is not a summary one. A
		// null current or selected node gives false.
		if(curNode==null || selNode==null || selNode==curNode) return false;
		else if(selNode.getTask()==1 &&
				curNode.getTaskObject().equals(selNode.getTaskObject()) &&
				curNode.isNodeSibling(selNode) &&
				!controller.isQuadroRiepilogativo()) return true;
		else return false;
	}
	// allinea albero e nodo correnti alla selezione dell'albero
	public void valueChanged(TreeSelectionEvent e) {
		JTree selTree = (JTree)e.getSource();
		vAlignTreeSelAndCurrNode(selTree);
	}

	// restituisce il testo del nodo solo se il nodo non è interamente visibile
	public String tooltipForCoveredNodes(MouseEvent e) {
		// Returns the node text only when the node is not fully visible in the viewport. The check
		// ignores 21 pixels on the left of the row bounds and 4 on the right: bounds x=10 and
		// width=100 test the span 31 to 106. Outside any row the result is null.
		JTree tree = (JTree)e.getSource();
		TreePath path4xy = tree.getPathForLocation(e.getX(), e.getY());
		if(path4xy==null) return null;
		Rectangle viewRect = ((JViewport)tree.getParent()).getViewRect();
		Rectangle r = tree.getPathBounds(path4xy);
		Rectangle nodeRect = new Rectangle(r.x + 21, r.y, r.width - 25, r.height);
		if(!SwingUtilities.isRectangleContainingRectangle(viewRect, nodeRect)) {
			NodeObject node = (NodeObject)path4xy.getLastPathComponent();
			return getNodeText(node);
		}
		return null;
	}

	/**
	 * Nodes without text are labelled by position, for example "Modulo 2" or "Rigo 3" from
	 * evaluateIndex; other empty nodes stay empty.
	 */
	public String getNodeText(NodeObject node) {
		String text = node.getText();
		if(text.length()==0) {
			if(node.isMultiModulo())
				text = "Modulo " + node.getQuadro().evaluateIndex();
			else if(node.isMultiRigo())
				text = "Rigo " + node.getQuadro().evaluateIndex();
		}
		return text;
	}

	/**
	 * The personal-data node is taken as the first child of the root of tree type 0.
	 */
	public NodeObject getNodeAnagrafica() {
		JTree tmpTree = savedData.getTreeType(0);
		return (NodeObject)TreeFactory.getTreeRoot(tmpTree).getChildAt(0);
	}

	/**
	 * Shows the welcome dialog with system colours; if it closes without insProfilo set, the
	 * application ends.
	 */
	protected void showWelcome(String title) {
		WelcomeDialog bd = new WelcomeDialog(title);
		FormLayout fl = (FormLayout)bd.getCentralPanel().getLayout();
		App.getController().changeCardColors("system");
		fl.insertLineMarker(bd.getCentralPanel());
		BasicDialog.center(bd, App.getWindow());
		bd.setVisible(true);
		
		if (!bd.insProfilo) {
			App.getWindow().closeApplication();
		}
	}

	/**
	 * Tests the item's mask bit against slot 2. Example: mask 5 (1+4) selects options 0 and 2 but
	 * not 1. optionItems must already exist.
	 */
	public boolean isOptionSelected(int optType) {
		int optMask = ((Integer)persistentData.elementAt(2))
		.intValue();
		int optValue = ((Integer)optionItems[optType].getClientProperty("maskValue"))
		.intValue();
		if((optMask & optValue)!=0) return true;
		else return false;
	}
	/**
	 * Enabling does not switch every button on; it recomputes each from the current node.
	 */
	public void setToolbarEnabled(boolean flag) {
		if(flag) updateToolbarAndMenuItems();
		else {
			toolbar.getComponent(TOOLBUT_NODE_VIEW).setEnabled(false);
			toolbar.getComponent(TOOLBUT_NODE_DELETE).setEnabled(false);
			toolbar.getComponent(TOOLBUT_NODE_RESTORE).setEnabled(false);
			toolbar.validate();
		}
	}
	/**
	 * While waiting, the visible glass pane with the controller as mouse listener absorbs clicks.
	 * Hiding is posted with invokeLater, so it runs after the events already queued on the
	 * dispatch thread. The desktop gets the same flag either way.
	 */
	public void setWaiting(boolean flag) {
		if(flag) {
			glassLayer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			glassLayer.addMouseListener(controller);
			glassLayer.setVisible(true);
		}
		else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					glassLayer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					glassLayer.setVisible(false);
					glassLayer.removeMouseListener(controller);
				}
			});
		}
		desktop.setWaiting(flag);
	}
	/**
	 * Any open popup is discarded first. With a current node and no form shown, Apri needs task 1
	 * and no ghost state, and Elimina needs getAllowDelete() > 0 and no ghost state. Ripristina
	 * needs a ghost state and getAllowDelete() other than 0 or 2. Example: a ghost node with value
	 * 1 enables only Ripristina. The quadro-help item needs a quadro with a non-blank value, and
	 * its label follows the quadro.
	 */
	public void updateToolbarAndMenuItems() {
		if(actionPopup!=null) {
			actionPopup.setVisible(false);
			actionPopup = null;
		}
		if(controller.getCurrentNode()!=null && !containerShown) {
			DataObject currData = App.getCurrentNode().getDataObject();
			boolean ghostedData = currData.getState() instanceof GhostState ||
			currData.getState() instanceof GhostFolderState;
			toolbar.getComponent(TOOLBUT_NODE_VIEW).setEnabled(
					App.getCurrentNode().getTask()==1 &&
					!ghostedData);
			toolbar.getComponent(TOOLBUT_NODE_DELETE).setEnabled(
					currData.getAllowDelete()>0 && !ghostedData);
			toolbar.getComponent(TOOLBUT_NODE_RESTORE).setEnabled(
					ghostedData && currData.getAllowDelete()!=0 && currData.getAllowDelete()!=2);
			toolbar.validate();
		}
		else setToolbarEnabled(false); // controlla lo stato della toolbar...

		JMenuItem istrQuad = getMenuAiuto().getItem(2);
		
		if(controller.getCurrentNode()!=null) {
			Quadro q = controller.getCurrentNode().getQuadro();
			istrQuad.setEnabled(q!=null && !q.getValue().trim().equals(""));
		}
		else {
			istrQuad.setEnabled(false);
		}
		istrQuad.setText(getQuadroHelpText());
		
		// With more than one help folder the help index is enabled only while a document is open.
		if (App.HELP_DIR.length>1)
		getMenuAiuto().getItem(1).setEnabled(isDichOpen());
	}

	public void updateMenuItems() {
		// dal menu item basato sulla posizione
		JMenuItem itemHelpQuadro = getMenuAiuto().getItem(2);
		// Mask bits read by setMenuState: 1 new/open/import, 2 save and save-as, 4 close, 8 print,
		// 0x10 exit, 0x20 quadro help, 0x40 profile, 0x80 font submenu. 160 (0x80+0x20) leaves
		// only font and quadro help while a form is shown. 209 (0x80+0x40+0x10+1) applies with no
		// document. setMenuState reads no bit above 0x80.
		if(isDichOpen()) {
			if(containerShown) {
				setMenuState(160);
			}
			else setMenuState(
					2 + (App.isModUnico[Controller.selectedModello]?256:0) + 4 + 32 + 128 +
					(controller.isAnagraficaFilled()?8:0));
		}
		else {
			setMenuState(209);
			itemHelpQuadro.setText("Istruzioni Quadro");
		}
		updateLightButtons();
	}
	/**
	 * Component 4 of the menu bar is the reset button; it is visible only with a document open, a
	 * form shown and a current node that is not the top node.
	 */
	protected void updateLightButtons() {
		JButton lb = (JButton)menuBar.getComponent(4);
		lb.setEnabled(App.getCurrentNode()!=null);
		lb.setVisible(isDichOpen() && containerShown && !controller.isTopNode());
	}
	/**
	 * A null file name (no current node) does nothing; an empty one means no instructions exist
	 * for this quadro.
	 */
	public void showContextualHelp() {
		String helpFileName = getHelpFileName();
		if(helpFileName!=null) {
			if(helpFileName.length()>0)
				executeCommandWeb(helpFileName);
			else
				showMsgDialog("Le istruzioni relative al quadro selezionato non sono disponibili", "Attenzione");
		}
	}
	/**
	 * For quadro "RN" the candidate is HELP_DIR + "Quadro_RN.pdf", checked with an HTTP HEAD
	 * request under WEB_RESOURCES. If it is missing, quadro "AN" falls back to
	 * Dati_Anagrafici.pdf, and any other quadro gets "".
	 */
	protected String getHelpFileName() {
		String helpFileName;
		NodeObject currentNode = App.getCurrentNode();
		if(currentNode!=null) {
			String quadro = currentNode.getQuadro().getValue();
			helpFileName = App.HELP_DIR[Controller.selectedModello] + "Quadro_" + quadro +".pdf";
			if(existsURL(App.WEB_RESOURCES + helpFileName)) return helpFileName;
			else if(quadro.equals("AN")) return App.HELP_DIR[Controller.selectedModello] + "Dati_Anagrafici.pdf";
			else return "";
		}
		else return null;
	}
	/**
	 * The quadro code is appended only when the help item is enabled, and "AN" is shown as "Dati
	 * Anagrafici".
	 */
	protected String getQuadroHelpText() {
		String istrText = "Istruzioni Quadro ";
		if(getMenuAiuto().getItem(2).isEnabled()) {
			String quadro = App.getCurrentNode().getQuadro().getValue();
			if(quadro.equals("AN")) quadro = "Dati Anagrafici";
			istrText = istrText + quadro;
		}
		return istrText;
	}
	public int getInstallState() { return 0; }

	/**
	 * Menus and items are found by position, so the order built in initializeMenuBar and
	 * createMenuImpostazioni must not change.
	 */
	protected JMenu getMenuAiuto() {
		return menuBar.getMenu(2);
	}
	protected JMenu getMenuImpostazioni() {
		return menuBar.getMenu(1);
	}

	protected JMenuItem getProfiloMenuItem() {
		return getMenuImpostazioni().getItem(5);
	}

	public JMenuItem[] getOptionItems() {
		return optionItems;
	}

	public FormViewer getFormViewer() {
		return container;
	}

	public Object getPersistentDataAt(int pos) {
		return persistentData.elementAt(pos);
	}
	/**
	 * An out-of-range position is logged instead of thrown.
	 */
	public void setPersistentDataAt(Object obj, int pos) {
		try {
			persistentData.setElementAt(obj, pos);
		}
		catch(Exception ex) {
			System.out.println("ERRORE INATTESO: impossibile aggiornare i dati persistenti!");
			ex.printStackTrace();
		}

	}
	/**
	 * Looks up the progressive for the tax code at position 2 of record B, in the current model's
	 * table. It returns 0 when the code has no entry and -1 when the model has no table.
	 */
	public int getProgressivoForCF() {
		Integer progressivo = new Integer(-1);
		Hashtable<String,Integer> cfHash = getProgressivi()[Controller.selectedModello];
		if(cfHash!=null) {
			progressivo = cfHash.get(App.getController().getRecordB().prendiValore(2));
			return progressivo==null?0:progressivo.intValue();
		}
		else return progressivo;
	}
	/**
	 * Stores the value under the same tax-code key and writes persistentData to disk at once; a
	 * missing table or a write failure is only logged.
	 */
	public void setProgressivo(int value) {
		try {
			getProgressivi()[Controller.selectedModello].put(App.getController().getRecordB().prendiValore(2), new Integer(value));
			// salva il file
			ZipObject zo = new ZipObject();
			zo.save(persistentData, new File(App.ABSOLUTE_PATH+App.PATH +
					"persistentData.ser"));
		}
		catch(Exception ex) {
			System.out.println("ERRORE INATTESO: impossibile aggiornare il Progressivo nei dati persistenti!");
			ex.printStackTrace();
		}
	}
	/**
	 * Slot 0 is stored as a raw Hashtable array, hence the unchecked cast.
	 */
	public Hashtable<String, Integer>[] getProgressivi() {
		return (Hashtable[])App.getWindow().persistentData.elementAt(0);
	}

	/**
	 * tipoFornitore is used as an index into the intermediary headings: "01" picks heading 1 and
	 * gives " (heading )". A missing profile, an empty heading or a non-numeric type gives "".
	 */
	public String getTitleProfilo(){
		ProfiloIntermediario pi = (ProfiloIntermediario)persistentData.elementAt(1);
		if (pi==null) return "";
		try {
	       		String out = DatiIntermediarioDialog.intestazioniTipoIntermediario[Integer.parseInt(pi.tipoFornitore)];
	       		if (out.length()==0) return "";
				return " ("+out+" )";
	       		}
	       	catch (java.lang.NumberFormatException e) {return "";}
	}

	/**
	 * Stores the profile only when the dialog was confirmed, refreshes the title either way and
	 * returns true when it was cancelled.
	 */
	protected boolean showProfilo(int[] listaIntermediari, boolean wiz){		
		final DatiIntermediarioDialog did;
		did = new DatiIntermediarioDialog(listaIntermediari,wiz);
		if(!did.isAnnullato){
			persistentData.setElementAt(did.getProfiloIntermediario(),1);
			userOptions.flagFornitoreUfficio = did.getProfiloIntermediario().tipoFornitore.equals("13");
		}
		  App.getWindow().setTitle(App.TITLE + " - " + App.ABSOLUTE_PATH + App.getWindow().getTitleProfilo() + "  -  ver. " + App.VERSIONE + " del " + App.DATE);
		return did.isAnnullato;
	}
	
	// abilita alcuni menu
	protected void setMenuState(int stateMask) {
		int FILE = 0;
		int menuShift = 0;
		// Item 1 of the File menu is a separator, so items 0 and 2 share bit 1. Import, when
		// present at item 3, shifts every later index by one.
		menuBar.getMenu(FILE).getItem(0).setEnabled((stateMask & 1)!=0);
		menuBar.getMenu(FILE).getItem(2).setEnabled((stateMask & 1)!=0);
		if (App.importEnabled){
			menuBar.getMenu(FILE).getItem(3).setEnabled((stateMask & 1)!=0);
			menuShift++;
		}
		menuBar.getMenu(FILE).getItem(3+menuShift).setEnabled((stateMask & 2)!=0);
		menuBar.getMenu(FILE).getItem(4+menuShift).setEnabled((stateMask & 2)!=0);
		menuBar.getMenu(FILE).getItem(6+menuShift).setEnabled((stateMask & 8)!=0);
		menuBar.getMenu(FILE).getItem(8+menuShift).setEnabled((stateMask & 4)!=0);
		menuBar.getMenu(FILE).getItem(10+menuShift).setEnabled((stateMask & 0x10)!=0);
		// Item 3 of Impostazioni is the font-size submenu.
		getMenuImpostazioni().getItem(3).setEnabled((stateMask & 0x80)!=0);
		if(App.profiloEnabled)
			getProfiloMenuItem().setEnabled((stateMask & 0x40)!=0);
		getMenuAiuto().getItem(2).setEnabled((stateMask & 0x20)!=0);
	}


	public void setStateMessage(String string) {
		stateMessage = string;
	}
	/**
	 * Shows a pending state message once, then clears it so it does not appear again.
	 */
	public void showStateChangedMessage() {
		if(stateMessage.length() > 0) {
			showMsgDialog(stateMessage, "Attenzione");
			stateMessage = "";
		}
	}
	/**
	 * Uses option type 1 by default; the caller compares the returned index with 0 for
	 * confirmation.
	 */
	public static int showConfirmDialog(String msg, String title) {
		return showConfirmDialog(msg, title, 1);
	}
	public static int showConfirmDialog(String msg, String title, int options) {
		int optionRet = DialogBox.showDialog(App.getWindow(), msg, title, options, JOptionPane.WARNING_MESSAGE);
		return optionRet;
	}
	/**
	 * Returns the index of the chosen button in options, or JOptionPane.CLOSED_OPTION (-1) when
	 * the dialog is closed.
	 */
	public static int showConfirmDialog(String msg, String title, int optType, int msgType, String[] options) {
		return JOptionPane.showOptionDialog(App.getWindow(), msg, title, optType, msgType, null, options, null);
	}
	public static void showMsgDialog(Frame parentComp, String msg, String title, int msgType)  {
		DialogBox.showDialog(parentComp,msg,title,0,msgType);
	}

	public static void showMsgDialog(String msg, String title)  {
		showMsgDialog(msg,title,JOptionPane.ERROR_MESSAGE);
	}
	public static void showMsgDialog(String msg, String title, int msgType)  {
		DialogBox.showDialog(App.getWindow(), msg, title, 0, msgType);
	}
	/**
	 * Dialog text uses the same family and style one point larger: a 12-point form font gives
	 * 13-point dialogs. Form components are refreshed only while a form is shown; otherwise the
	 * new font applies to forms opened later.
	 */
	public void updateFont(Font f)  {
		App.formFont = f;
		// aggiornamento font della dialog, un punto più grande del font del form
		Font f2 = new Font(f.getFamily(), f.getStyle(), f.getSize()+1);

		DialogBox.getModel().getMsgBox().setFont(f2);
		DialogBox.getOptionPanel().setFont(f2);

		if (containerShown) {
			// aggiornamento font di tutti i componenti del modello corrente
			int len = container.getFormPane().getComponentCount();
			for (int i=0; i<len; i++) {
				Component c = container.getFormPane().getComponent(i);
				c.setFont(f);
				if(c instanceof Container) ((Container)c).validate();
			}
			container.getFormPane().doLayout();
			container.getFormPane().repaint();
			container.validate();
		}
		else return;
	}
	/**
	 * Closing is refused while a form is shown. A modified document prompts to save: cancelling
	 * (2) or a failed save keeps the application open, and any other answer continues to
	 * closeApplication.
	 */
	public void closeWindow(WindowEvent e) {
		if(isDichOpen()) {
			if(containerShown) {
				showMsgDialog("E' necessario completare la compilazione del quadro", "Chiusura Applicazione");
				setWaiting(false);
				return;
			}
			if(dichModified) {
				int optionRet = showConfirmDialog("Desideri salvare " + tipoDocumento()[0] + "?",
						"Chiusura Applicazione",
						3);
				if(optionRet==2) return;
				else if(optionRet==0) {
					boolean saveOK = saveDichAction(false);
					if(!saveOK) return;
				}
				showNavPane(false);
			}
		}
		closeApplication();
	}
	public void closeApplication() {
		closeApplication(true);
	}
	/**
	 * Writes persistentData, then records the window bounds, form font and proxy server details in
	 * userOptions and writes them too. The window is then disposed; with sysExit false the VM
	 * keeps running, as opUpGrade needs.
	 */
	public void closeApplication(boolean sysExit) {
		ZipObject zo = new ZipObject();
		zo.save(persistentData, new File(App.ABSOLUTE_PATH+App.PATH +
				"persistentData.ser"));
		// salva dimensioni finestra, font e connessione
		userOptions.windowBounds = getBounds();
		userOptions.formFont = App.formFont;
		userOptions.server=App.proxyServer;
		userOptions.port=App.portServer;
		userOptions.user=App.userServer;
		userOptions.psw=App.pswServer;
		zo.save(userOptions, new File(App.ABSOLUTE_PATH+App.PATH +
				"userOptions.ser"));
		setVisible(false);
		dispose();
		// se il flag è attivo allora chiudi la VM...
		if(sysExit) System.exit(0);
	}
	// attiva o disattiva il bit dell'opzione nella maschera delle opzioni utente
	public void setOptionSelected(int optType, boolean select) {
		// Example: with mask 5, selecting option 1 (bit 2) gives 5|2 = 7, and deselecting option 2
		// (bit 4) gives 5^4 = 1. XOR is applied only when the bit is set, so deselection never
		// switches a bit on.
		int optMask = ((Integer)persistentData.elementAt(2))
		.intValue();
		int optValue = ((Integer)optionItems[optType].getClientProperty("maskValue"))
		.intValue();
		int newValue = optMask;
		boolean alreadySelected = (optMask & optValue)!=0;
		if(select) newValue = optMask | optValue;
		else if(alreadySelected) newValue = optMask ^ optValue;
		persistentData.setElementAt(new Integer(newValue), 2);
	}
	public static void writeObj(String serPath, Object serObj) {
		try {
			FileOutputStream fileOut = new FileOutputStream(serPath);
			ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
			objOut.writeObject(serObj);
			objOut.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			System.out.println("Errore nella serializzazione");
		}
	}
	/**
	 * Returns null on any failure: a missing file, a stream error or an unknown class.
	 */
	public static Object restoreObj(String serPath) {
		Object retObj = null;
		try {
			FileInputStream is = new FileInputStream(serPath);
			ObjectInputStream objIn = new ObjectInputStream(is);
			retObj = objIn.readObject();
			objIn.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("Errore nella de-serializzazione");
			retObj = null;
		}
		return retObj;
	}

	/**
	 * Both checks accept everything here and act as hooks for subclasses; opApriDichiarazione
	 * stops when either returns false.
	 */
	protected boolean isCorrectMergeProfiles(boolean displayMessagges) {
		return true;
	}

	protected boolean isCorrectVersion(SavedData savedData) {
		return true;
	}
	/**
	 * Opens a file relative to the install root with the platform's opener. Windows uses a start
	 * command with the title and the quoted path, Linux the first viewer program that "which"
	 * finds, and Mac OS X "open". It waits for the process and returns its exit code, except on
	 * Mac where it returns 0 at once. A failed launch returns -1111, and an interrupted wait
	 * returns 0.
	 */
	public int executeCommand(String path) {
		Process p = null;
		boolean ex = false;
		String cmd = new String("");
		String completePath = App.ABSOLUTE_PATH + path;
		String os = System.getProperty("os.name");
		String osVersion = System.getProperty("os.version");

		if( os.equalsIgnoreCase("Windows 95") ||
				os.equalsIgnoreCase("Windows 98")) {
			cmd = "start \"";
			completePath += "\"";
		}
		else if(os.equalsIgnoreCase("Windows Me")) {
			cmd = "start \"";
			completePath += "\"";
		}
		else if(os.equalsIgnoreCase("Windows NT")) {
			cmd = "cmd.exe /C start \"" + App.TITLE + "\" \"";
			completePath += "\"";
		}
		else if(os.equalsIgnoreCase("Windows XP")) {
			cmd = "cmd.exe /C start \"" + App.TITLE + "\" \"";
			completePath += "\"";
		}
		else if(os.equalsIgnoreCase("Windows Vista")) {
			cmd = "cmd.exe /C start \"" + App.TITLE + "\" \"";
			completePath += "\"";
		}
		else if( os.startsWith("Windows") && (osVersion.startsWith("6") || osVersion.startsWith("10"))) {
			cmd = "cmd.exe /C start \"" + App.TITLE + "\" \"";
			completePath += "\"";
		}
		else if(os.equalsIgnoreCase("Windows 2000")) {
			cmd = "cmd.exe /C start \"" + App.TITLE + "\" \"";
			completePath += "\"";
		}
		else if(os.equalsIgnoreCase("Linux")) {
				// Backslashes become slashes and spaces become "%20". Web pages and PDFs each have
				// their own list of candidate programs, tried in order until "which" exits with 0.
				completePath =  Util.replaceString(completePath.replace('\\','/'), " ", "%20");
				
				// cerca il primo programma installato adatto al tipo di file
				String apps[] = null;
                String app = null;
                if (completePath.toLowerCase().startsWith("http:") ||
                	completePath.toLowerCase().endsWith(".htm") ||
                	completePath.toLowerCase().endsWith(".html")) {
                	apps = new String[]{"firefox","opera","konqueror","epiphany","mozilla","netscape"};
                }
                else if(completePath.toLowerCase().endsWith(".pdf")) {
                	apps = new String[]{"gpdf","kpdf","acroread","xpdf","firefox","opera","konqueror","epiphany","mozilla","netscape"};
                }
                
                for (int count = 0; count < apps.length && app == null; count++){
                    try {
                        if (Runtime.getRuntime().exec(
                                new String[]{"which", apps[count]}).waitFor() == 0)
                            app = apps[count];
                    } catch (InterruptedException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
                if (app!=null)
                	cmd = app + " ";
                System.out.println("Eseguo:"+cmd+completePath);
		}
		else if(os.equalsIgnoreCase("Mac OS")) {
			// On classic Mac OS the system folder path is used as the command and spaces in the
			// target are encoded as "%20".
			cmd = "/Macintosh%20HD/Cartella%20Sistema/Finder ";
			completePath = Util.replaceString(completePath, " ", "%20");
		}
		else if(os.equalsIgnoreCase("Mac OS X")) {
			cmd = "open ";
		}
		try {
			Runtime r = Runtime.getRuntime();
			System.out.println("Prima : " + cmd + completePath);
			p = r.exec(cmd + completePath);
			System.out.println("Dopo : " + cmd + completePath);
			ex = true;
		}

		catch (Exception e) {
			ex = false;
			e.printStackTrace();
			return -1111;
		}
		// Mac launches are not waited for; the opener returns at once.
		if(ex && (!os.equalsIgnoreCase("Mac OS") && !os.equalsIgnoreCase("Mac OS X")))
			try {
				int exitCode = p.waitFor();
				p.destroy();
				return exitCode;
			}
		catch(InterruptedException e) {
			e.printStackTrace();
			return 0;
		}
		return 0;
	}
/**
 * Same as executeCommand, but the path is resolved against App.WEB_RESOURCES instead of the
 * install root.
 */
public int executeCommandWeb(String path) {
		Process p = null;
		boolean ex = false;
		String cmd = new String("");
		String completePath = App.WEB_RESOURCES + path;
		String os = System.getProperty("os.name");
		String osVersion = System.getProperty("os.version");

		if( os.equalsIgnoreCase("Windows 95") ||
				os.equalsIgnoreCase("Windows 98")) {
			cmd = "start \"";
			completePath += "\"";
		}
		else if(os.equalsIgnoreCase("Windows Me")) {
			cmd = "start \"";
			completePath += "\"";
		}
		else if(os.equalsIgnoreCase("Windows NT")) {
			cmd = "cmd.exe /C start \"" + App.TITLE + "\" \"";
			completePath += "\"";
		}
		else if(os.equalsIgnoreCase("Windows XP")) {
			cmd = "cmd.exe /C start \"" + App.TITLE + "\" \"";
			completePath += "\"";
		}
		else if(os.equalsIgnoreCase("Windows Vista")) {
			cmd = "cmd.exe /C start \"" + App.TITLE + "\" \"";
			completePath += "\"";
		}
		else if( os.startsWith("Windows") && (osVersion.startsWith("6") || osVersion.startsWith("10"))) {
			cmd = "cmd.exe /C start \"" + App.TITLE + "\" \"";
			completePath += "\"";
		}
		else if(os.equalsIgnoreCase("Windows 2000")) {
			cmd = "cmd.exe /C start \"" + App.TITLE + "\" \"";
			completePath += "\"";
		}
		else if(os.equalsIgnoreCase("Linux")){
				completePath =  Util.replaceString(completePath.replace('\\','/'), " ", "%20");
				
				// cerca il primo programma installato adatto al tipo di file
				String apps[] = null;
                String app = null;
                if (completePath.toLowerCase().startsWith("http:") ||
                	completePath.toLowerCase().endsWith(".htm") ||
                	completePath.toLowerCase().endsWith(".html")) {
                	apps = new String[]{"firefox","opera","konqueror","epiphany","mozilla","netscape"};
                }
                else if(completePath.toLowerCase().endsWith(".pdf")) {
                	apps = new String[]{"gpdf","kpdf","acroread","xpdf","firefox","opera","konqueror","epiphany","mozilla","netscape"};
                }
                
                for (int count = 0; count < apps.length && app == null; count++){
                    try {
                        if (Runtime.getRuntime().exec(
                                new String[]{"which", apps[count]}).waitFor() == 0)
                            app = apps[count];
                    } catch (InterruptedException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
                if (app!=null)
                	cmd = app + " ";
                System.out.println("Eseguo:"+cmd+completePath);	
		}
		else if(os.equalsIgnoreCase("Mac OS")) {
			cmd = "/Macintosh%20HD/Cartella%20Sistema/Finder ";
			completePath = Util.replaceString(completePath, " ", "%20");
		}
		else if(os.equalsIgnoreCase("Mac OS X")) {
			cmd = "open ";
		}
		try {
			Runtime r = Runtime.getRuntime();
			System.out.println("Prima : " + cmd + completePath);
			p = r.exec(cmd + completePath);
			System.out.println("Dopo : " + cmd + completePath);
			ex = true;
		}

		catch (Exception e) {
			ex = false;
			e.printStackTrace();
			return -1111;
		}
		if(ex && (!os.equalsIgnoreCase("Mac OS") && !os.equalsIgnoreCase("Mac OS X")))
			try {
				int exitCode = p.waitFor();
				p.destroy();
				return exitCode;
			}
		catch(InterruptedException e) {
			e.printStackTrace();
			return 0;
		}
		return 0;
	}


/**
 * Sends a HEAD request and treats only status 200 as existing. Redirect following is turned off
 * for every HttpURLConnection in the VM, so a 301 or 302 counts as missing. Any exception gives
 * false.
 */
public static boolean existsURL(String URLName){
	try {
		HttpURLConnection.setFollowRedirects(false);
		HttpURLConnection con =
		(HttpURLConnection) new URL(URLName).openConnection();
		con.setRequestMethod("HEAD");
		if (con.getResponseCode()==HttpURLConnection.HTTP_OK) {
			return true;
		}
		else {
			return false;
		}
	}
	catch (Exception e) {
	e.printStackTrace();
	return false;
	}
}
/**
 * Shows the import dialog; in merge mode its title and button read "Inserisci". Browse fills the
 * path and enables Import. Import dispatches opImportaDichiarazione by name with the path, the
 * dialog and the mode. Cancel during an import sets the static DataImport.cancelled flag, checked
 * after each import step; otherwise it closes the dialog.
 */
private void importAction(boolean isNewDich) {
	// raccolta dati
	final ImportDialog dlgImport = new ImportDialog(false, getImportDescription(isNewDich),2);
	if(!isNewDich) {
		dlgImport.setTitle("Inserisci dati");
		dlgImport.getButImport().setText("Inserisci");
	}
	// Boxed so the mode can travel in the Object[] passed to Controller.processOperation.
	final Boolean newDich = new Boolean(isNewDich);
	// Action Listener...
	ActionListener al = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			if(cmd.equals("Browse")) {
				String dialogTitle =
					newDich.booleanValue() ?
							"Selezionare l'archivio contenente la dichiarazione" :
								"Selezionare l'archivio contenente i dati da inserire";
							FileDialog fd = new FileDialog(App.getWindow(), dialogTitle);
							fd.setVisible(true);
							// A null or empty file name from the AWT dialog means the user
							// cancelled, so the path and button stay unchanged.
							if(fd.getFile()!=null && fd.getFile().length() > 0) {
								dlgImport.getPathField().setText(fd.getDirectory() + fd.getFile());
								dlgImport.getButImport().setEnabled(true);
							}
			}
			else if(cmd.equals("Import")) {
				// Disabled at once so a second click cannot start a parallel import.
				dlgImport.getButImport().setEnabled(false);
				Controller.processOperation(App.getWindow(), "opImportaDichiarazione",
						new Object[] {dlgImport.getPathField().getText(), dlgImport,
						newDich});
			}
			else if(cmd.equals("Cancel")) {
				if(dlgImport.isImporting()) {
					DataImport.cancelled = true;
					dlgImport.setImporting(false);
				}
				else dlgImport.closeDialog();
			}
		}
	};
	// Listener per i bottoni..
	dlgImport.getButBrowse().addActionListener(al);
	dlgImport.getButImport().addActionListener(al);
	dlgImport.getButCancel().addActionListener(al);
	// mostra il dialog
	dlgImport.setVisible(true);
}
}
