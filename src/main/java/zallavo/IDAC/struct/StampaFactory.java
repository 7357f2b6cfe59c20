package zallavo.IDAC.struct;

import zallavo.IDAC.print.QuadriStampa;
import zallavo.IDAC.print.VectorQuadri;
import zallavo.IDAC.resources.LoadGenericResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>Description: L'oggetto distibuisce su Vector i quadri da processare al fine di raggrupparli e farli visualizzare in un unico oggetto,
 * raccoglie inoltre i numeri di riga e num modulo
 * </p>
 */
public class StampaFactory {
  public  VectorQuadri quadri ;
  private String[][]   gruppiTxt;
            /*
             * nei campi txt assegnati al quadro appartenente a questo vettore  public Vector<Vector<Integer>>
             * vengono collezionati i NumModello dei campi già  processati al fine di verificare
             * a quale numero di modulo appartiene quel campo
             */
  public Vector<Vector<Integer>> flagVistoTxt = new Vector<Vector<Integer>>();
  private String key = "MODULO";

  /**
   * Creates nine module lists, one per group. The list at index j belongs to row j of gruppiTxt,
   * so a tenth group would make elementAt throw ArrayIndexOutOfBoundsException.
   */
  public StampaFactory() {
    if ( flagVistoTxt.size() == 0 ) {
      for ( int i = 0; i < 9; i++ ) {
        flagVistoTxt.addElement(new Vector<Integer>());
      }
    }
    quadri = new VectorQuadri();
  }

	/**
	 * Effettua una verifica sui nomi che vengono assegnati a ogni campo/gruppo per riportare
	 * in un equiv. Vector<QuadroStampa> il rifiugio per ogni campo composti in elementi <b>StringBuffer[]</b>
	 * e i parametri con i quali effettuare la stampa di tutto il 'blocco'
	 * <br>
	 * <br>
	 * @param pdf - String
	 * @param txt - String
	 * @param nMod - int
	 *
	 */
  public void addQuadriStampa(String pdf, String txt, int nMod) {
      addQuadriStampa(pdf,txt,nMod,0);
  }

	/**
	 * Effettua una verifica sui nomi che vengono assegnati a ogni campo/gruppo per riportare
	 * in un equiv. Vector<QuadroStampa> il rifiugio per ogni campo composti in elementi <b>StringBuffer[]</b>
	 * e i parametri con i quali effettuare la stampa di tutto il 'blocco'
	 * <br>
	 * <br>
	 * Viene fornito un indice (nRig) in caso di quadro con più di un rigo, tale indice viene importato
	 * alla fine del processo che effettua la stampa del modello per cui numerare opportunamente ogni
	 * rigo del quadro appartenente al modulo
	 * (Es. "Condono - Nota Integrativa")
	 *
	 * @param pdf - String
	 * @param txt - String
	 * @param nMod - int
	 *
	 */
  public void addQuadriStampa(String pdf, String txt, int nMod,int nRig) {
    // setGruppi must have run first, because gruppiTxt is read here. A txt that belongs to a group
    // creates at most one QuadriStampa per group and module number. The first call for a module
    // adds one, and later calls with the same nMod add nothing. A txt that is in no group gets its
    // own QuadriStampa on every call, even when repeated. Matching ignores case.
    boolean exit = false;
    boolean isPresent = false;

    int j;
loop2: for ( j = 0; j < gruppiTxt.length; j++ ) {
         search: {
           for ( int i = 0; i < gruppiTxt[ j ].length; i++ ) {
             if ( txt.equalsIgnoreCase( gruppiTxt[ j ][ i ] ) ) {
               if ( flagVistoTxt.elementAt( j ) != null ) {
                 boolean trovato = false;
                 for ( Integer val : flagVistoTxt.elementAt( j ) ) {
                   // Module numbers are compared only while the grouping key is "MODULO". With any
                   // other key set through setGruppiPer, trovato stays false, so every call adds
                   // the module again and builds a new QuadriStampa for the group.
                   if ( key.equals( "MODULO" ) ) {
                     if ( nMod == val ) {
                       trovato = true;
                     }
                   }
                 }
                 if ( trovato ) {
                   isPresent = true;
                   break loop2;
                 } else {
                   flagVistoTxt.elementAt( j ).addElement( nMod );
                 }
               } else {
                 flagVistoTxt.setElementAt( new Vector<Integer>(), j );
                 flagVistoTxt.elementAt( j ).addElement( nMod );
               }
               // exit records that txt is a member of group j. The labelled break skips j++, so j
               // still holds that group's row after the loop.
               exit = true;
               break search;
             }
           }
         }
         if ( exit ) {
           break loop2;
         }
       }

    if ( !isPresent ) {
      if ( exit ) {
        // Pages are summed over all script files of the group, and the pdf names run from pdf1 to
        // pdfN. For example, two scripts with one NextPage each give 3 pages: pdf1, pdf2, pdf3.
        int numPdf = parseNextPageInScript( gruppiTxt[ j ] );

        if ( numPdf > 1 ) {
          String[] pdfs = new String[ numPdf ];
          for ( int p = 0; p < numPdf; p++ ) {
            pdfs[ p ] = pdf + ( p + 1 );
          }
          quadri.addElement( new QuadriStampa( pdfs, gruppiTxt[ j ],nMod ,nRig ) );
        } else {
          // A single-page group takes its pdf name from its first member plus "1", not from the
          // pdf argument.
          quadri.addElement( new QuadriStampa( new String[] {
                                               gruppiTxt[ j ][ 0 ] + "1"},
                                              gruppiTxt[ j ] ,nMod ,nRig ) );
        }
      } else {
        int numPdf = parseNextPageInScript( txt );
        if ( numPdf > 1 ) {
          String[] pdfs = new String[ numPdf ];
          for ( int p = 0; p < numPdf; p++ ) {
            pdfs[ p ] = pdf + ( p + 1 );
          }
          quadri.addElement(new QuadriStampa(pdfs, new String[] {txt},nMod,nRig ));

        } else {
          quadri.addElement( new QuadriStampa( new String[] { pdf + "1"},
            new String[] { txt }, nMod ,nRig ) );
        }
      }
    }
  }

	/**
	 * Indipendentemente dalle richieste della funzione sopra-esposta consente all'applicazione di verificare
	 * il numero di fogli pdf richiesti per il 'modulo' in questione
	 *
	 */
  private int parseNextPageInScript(String[] fileNames) {

    BufferedReader in = null;
    String line;
    String comando;
    // The count starts at 1 for the first page. Every line whose text before the first '(' is
    // exactly NextPage after trimming adds one, and lines without '(' never count. A script that
    // fails to load or read is reported and skipped, and the count reached so far is kept for the
    // next file.
    int nexts = 1;
    LoadGenericResources lgr = new LoadGenericResources( );
    for ( int i = 0; i < fileNames.length; i++ ) {
      try {
    	  System.out.println("pars di: "  + App.SCRIPT_DIR[Controller.selectedModello] + fileNames[ i ] + ".txt");
        in = new BufferedReader( new InputStreamReader( lgr.load( App.SCRIPT_DIR[Controller.selectedModello] + fileNames[ i ] + ".txt" ) ) );
        while ( ( line = in.readLine() ) != null ) {
          comando="";
          //cerco il comando
          if ( line.indexOf( "(" ) > -1 ) {
            comando = line.substring( 0, line.indexOf( "(" ) ).trim();
          }
          if ( comando.equals( "NextPage" ) ) {
            nexts++;
          }
        }
      } catch ( Exception e ) {
        e.printStackTrace();
        System.out.println("*** ERRORE di parse in stampaFactory!!");
      } finally {
        if ( in != null ) try { in.close(); } catch ( IOException e ) { e.printStackTrace(); }
      }
    }
    return nexts;
  }
  
  /**
   * Indipendentemente dalle richieste della funzione sopra-esposta consente all'applicazione di verificare
   * il numero di fogli pdf richiesti per il 'modulo' in questione
   *
   */
    private int parseNextPageInScript(String fileName){

    	 BufferedReader in = null;
         String line;
         String comando;
         LoadGenericResources lgr = new LoadGenericResources();
         // This is the same count for a single script: 1 plus its NextPage lines, so a script with
         // one NextPage gives 2. On a read error, the pages counted before the error are returned.
         int nexts=1;
         try {
                 System.out.println("pars di: " + App.SCRIPT_DIR[Controller.selectedModello] + fileName + ".txt");
                 in = new BufferedReader( new InputStreamReader( lgr.load( App.SCRIPT_DIR[Controller.selectedModello] + fileName + ".txt" ) ) );
                 while( ( line = in.readLine() ) != null ){
                        comando="";
                        //cerco il comando
                        if ( line.indexOf( "(" ) > -1 ) {
                                comando = line.substring( 0, line.indexOf( "(" ) ).trim();
                        }
                         if(comando.equals("NextPage")){nexts++;}
                 }
         } catch ( Exception e ) {
                e.printStackTrace();
                System.out.println("*** ERRORE di parse in stampaFactory!!");
                return nexts;
       } finally {
                if ( in != null ) try { in.close(); } catch ( IOException e ) { e.printStackTrace(); }
       }
       return nexts;
    }

    /**
     * The array is stored as given, and row j must line up with slot j of flagVistoTxt.
     */
    public void setGruppi(String[][] gruppi){ this.gruppiTxt = gruppi; }

    /**
     * Only the value "MODULO" makes addQuadriStampa group calls by module number.
     */
    public void setGruppiPer( String key ){ this.key = key; }
}
