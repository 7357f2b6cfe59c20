/*
 * Builds the fixed-width telematic file from a declaration. scrivi drives every step. It runs the
 * model's checks and resets the per-run state. scorriCampi and appendBuffer then write each field,
 * module by module, into one temporary file per variable record type. The final file is assembled
 * in this order: A, B, each temporary file in TIPI_RECORD order, optional attachments, then Z. A
 * check code is then stored at a fixed offset, and verificaFile re-reads the file before
 * authentication. The fields loop, cursori75, iniziRiga, ultimiLoop and buffers are shared by
 * these methods and must start from the values scrivi sets.
 */
package zallavo.IDAC.struct;

import zallavo.IDAC.gui.MainWin;
import zallavo.IDTE.generale2010.BaseTelem;
import zallavo.IDTE.generale2010.Campo;
import zallavo.IDTE.generale2010.Dichiarazione;
import zallavo.IDTE.generale2010.Globali;
import zallavo.IDTE.generale2010.Modello;
import zallavo.IDTE.generale2010.Util;
import zallavo.IDTE.resources.RecordParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * <p>Titolo: Tracciato </p>
 * <p>Descrizione: Crea il tracciato della telematica</p>
 */
public class Tracciato {
  /**
   * Dichiarazione da cui estrarre i valori per la telematica
   */
  protected Dichiarazione dich = null;
  /**
   * Il record "B" della telematica
   */
  RecordParser valoreB = null;

  /**
   * Informazioni sulla dichiarazione da inviare
   */
  protected SpecificheTracciato specifiche = null;

  /**
   * Loop (numero di ripetizioni) sulla dichiarazione
   */
  protected int loop = 1;

  /**
   * Numero di tipi di record variabili della dichiarazione
   */
  int nRecVar;

  /**
   * File temporanei
   */
  PrintWriter[] buffers;
  /**
   * One temporary file per variable record type. cursori75 holds the next 1-based slot in the
   * current row, where 76 means the row is full. iniziRiga counts the rows closed per type and is
   * passed to fissaZ. ultimiLoop holds the last module number written for each type.
   */
  File[] tmpFiles;
  int[] cursori75;
  int[] iniziRiga;
  int[] ultimiLoop;

  /**
   * Buffers for the A, B and Z records; each is built just before it is written and cleared right
   * after.
   */
  private StringBuffer bufferFissaA;
  private StringBuffer bufferFissaB;
  private StringBuffer bufferFissaZ;

  /**
   * Record B position where fissaB stores its fixed 16-character value; the three-argument
   * constructor passes 7.
   */
  private int posizioneProdSoft;

  /**
   * Costruttore
   * @param dich Dichiarazione
   * @param recordB RecordParser
   * @param specifiche SpecificheTracciato
   */
  public Tracciato(Dichiarazione dich, RecordParser recordB,
                   SpecificheTracciato specifiche,int posizioneProdSoft) {
	  
	this.posizioneProdSoft = posizioneProdSoft; 
	  
    // With no record types for the selected model, every array is empty, and the file gets only A,
    // B, any attachments and Z.
    nRecVar = 0;
    if (SpecificheTracciato.TIPI_RECORD[Controller.selectedModello] != null) {
      nRecVar = SpecificheTracciato.TIPI_RECORD[Controller.selectedModello].length;
    }
    tmpFiles = new File[nRecVar];
    buffers = new PrintWriter[nRecVar];
    cursori75 = new int[nRecVar];
    iniziRiga = new int[nRecVar];
    ultimiLoop = new int[nRecVar];
    for (int i = 0; i < nRecVar; i++) {
      tmpFiles[i] = new File(App.ABSOLUTE_PATH + App.ARC_DIR + "rec_" + i + ".dat");
      cursori75[i] = 1;
      iniziRiga[i] = 0;
      ultimiLoop[i] = 0;
    }
    this.dich = dich;
    // Works on a clone of the given record, because fissaB and the model's date and number setup
    // modify valoreB.
    valoreB = (RecordParser)recordB.clone();
    this.specifiche = specifiche;
  }
  
  public Tracciato(Dichiarazione dich, RecordParser recordB, SpecificheTracciato specifiche) {
	  this(dich,recordB,specifiche,7);
  }

  /**
   * Closes the current row of one type. Each unused slot is padded with 24 spaces, so a row lines
   * up only if every written code plus its 16-character token also takes 24 characters. For
   * example, a cursor at 4 gives 76-4=72 padding writes. If appendFissa is set, the next row is
   * started with the type's fixed part for the current loop.
   */
  private void aCapoBuffer(int indexTipoRec, boolean appendFissa) {
    String space = "                        "; //24

    char tipoRec = specifiche.getRecordVariabile(indexTipoRec);
    for (int i = 1; i <= 76 - cursori75[indexTipoRec]; i++) {
      buffers[indexTipoRec].write(space); //aggiungo fino al 75°
    }
    cursori75[indexTipoRec] = 1;
    buffers[indexTipoRec].write("        A\r\n");
    if (appendFissa) {
      buffers[indexTipoRec].write(specifiche.fissaRecVariabili(tipoRec,
          valoreB.prendiValore(2),
          dich, loop).toString());
    }
    iniziRiga[indexTipoRec]++;
  }

  /**
   * Writes one field value into its type's temporary file, opening the file lazily on the first
   * field of that type.
   */
  private void appendBuffer(char tipoRec, String valoreCampo, String codice) {
    String token = "";
    boolean entraIn16 = false;
    boolean vuoto = false;

    int indexTipoRec = specifiche.getIndiceRecordVariabile(tipoRec);

    // The first field of a type creates the file and writes its fixed part; vuoto keeps the module
    // check below from closing a row that has just been started.
    if ( (buffers[indexTipoRec] == null)) {
      vuoto = true;
      try {
        buffers[indexTipoRec] = new PrintWriter(new BufferedWriter(new FileWriter(tmpFiles[
            indexTipoRec])));
        buffers[indexTipoRec].write(specifiche.fissaRecVariabili(tipoRec,
            valoreB.prendiValore(2),
            dich, loop).toString());
      }
      catch (IOException e) {
        MainWin.showMsgDialog("Errore nella creazione dei file temporanei" +
                              "\n\n" + e.toString(),
                              "Attenzione!",
                              JOptionPane.ERROR_MESSAGE);
        e.printStackTrace();
      }
    }

    // A field from a later module than the last one written for this type closes the row and
    // starts a new one, so one row never mixes modules. scrivi sets ultimiLoop to 1 and loop to 1,
    // so the first module causes no break.
    if (ultimiLoop[indexTipoRec] < loop) {
      if (!vuoto) {
        aCapoBuffer(indexTipoRec, true);
      }
      ultimiLoop[indexTipoRec] = loop;
    }

    // Values longer than 16 characters are split. The first 16 characters go out as they are, and
    // the rest recurses with a '+' prefix under the same code. For example, a 40-character value
    // takes three slots: 16 characters, then 16 characters of "+" plus the remaining 24, then "+"
    // plus the last 9, padded by formStr.
    if (valoreCampo.length() > 16) {
      token = valoreCampo.substring(0, 16); //Su 16 caratteri
      valoreCampo = valoreCampo.substring(16);
    } else {
      token = Util.formStr(16, valoreCampo, specifiche.getAllineamento());
      entraIn16 = true;
    }

    // The row-full check runs before each write, so a row holds at most 75 slots.
    if (cursori75[indexTipoRec] >= 76) {
      aCapoBuffer(indexTipoRec, true);
    }

    buffers[indexTipoRec].write(codice + token);
    cursori75[indexTipoRec] += 1;

    if (!entraIn16) {
      //1° solo se maggiore di 15 , 2° entrambe
      appendBuffer(tipoRec, '+' + valoreCampo, codice);
    }

  }

  /**
   * Sets the record type, a fixed counter and the value at posizioneProdSoft in record B, then
   * lets specifiche lay out the whole record.
   */
  private void fissaB(){
    valoreB.impostaValore("B", 1);
    valoreB.impostaValore("00000001", 3);
    valoreB.impostaValore("02327910580     ", posizioneProdSoft);

    bufferFissaB = new StringBuffer(1900);
    specifiche.fissaB(bufferFissaB, valoreB);
    
  }

  /**
   * Recursive quicksort over a[lo0..hi0] inclusive, in ascending collation order. It partitions
   * around the middle key, then sorts each side that still holds more than one element.
   */
  public static void quickSort(CollationKey[] a, int lo0, int hi0) {
    int lo = lo0;
    int hi = hi0;
    if (hi0 > lo0) {
      CollationKey mid = a[ (lo0 + hi0) / 2];
      while (lo <= hi) {
        while ( (lo < hi0) && (a[lo].compareTo(mid) < 0)) {
          ++lo;
        }
        while ( (hi > lo0) && (a[hi].compareTo(mid) > 0)) {
          --hi;
        }
        if (lo <= hi) {
          swap(a, lo, hi);
          ++lo;
          --hi;
        }
      }
      if (lo0 < hi) {
        quickSort(a, lo0, hi);
      }
      if (lo < hi0) {
        quickSort(a, lo, hi0);
      }
    }
  }



  /**
   * Walks every field of the declaration, writing one module per pass, with loop as the module
   * number being written.
   */
  protected void scorriCampi() {
    Vector<String> componentiQuadri = new Vector<String>();
    Vector<Campo> moduliRestanti = dich.ricavaCampi(null, null, null, null, true);
    // If a module numbered "00000000" exists, no field is written, but the file still gets its
    // fixed records.
    if(dich.esisteModulo("00000000")){
    	System.out.println("Attenzione presenti Moduli a 0");
    	return;
    }  
    boolean altriModuli = true;
    // Each pass writes the fields whose module equals loop and keeps the rest for later passes.
    // loop rises after each pass, so modules 1, 2 and 3 take three passes and leave loop at 4.
    while (altriModuli) {
      if(moduliRestanti.size() > 0)
    	  moduliRestanti = scorriDichBase(moduliRestanti);
      altriModuli = ( (moduliRestanti.size() > 0) || (componentiQuadri.size() > 0));
      loop++;
    }
  }

  /**
   * Scorre i campi della dichiarazione in cerca del primo modulo successivo al
   * loop corrente, processandoli
   * @param dich Vector
   * @return Vector
   */
  protected Vector<Campo> scorriDichBase(Vector<Campo> dich) {
    Vector<Campo> moduliRestanti = new Vector<Campo>();
    char tipoRec;
    Campo campo = null;

    // Fields whose record type is char 0 are left out of the result, so they are never written and
    // never retried. A module number that is not numeric makes parseInt throw.
    for (int i = 0; i < dich.size(); i++) {
      campo = dich.elementAt(i);
      tipoRec = specifiche.getRecordVariabile(campo);
      if (tipoRec != (char) 0) { //va in dich. di base
        if (Integer.parseInt(campo.getNumModello()) == loop) {
          scriviRecord(campo, tipoRec);
        }
        else {
          moduliRestanti.addElement(campo);
        }
      }
    }
    return moduliRestanti;
  }

  /**
   * Returns true when the file was written, including the case where the data checks failed.
   * Returns false on write errors, on a failed verification or on an error during authentication.
   */
  public boolean scrivi() {
 //Rotorno un boolean (nel caso di true l'autentica va a buon fine)
    boolean fileOk = true;
    String nomeFile = App.getController().getTelemFileName();
    // The model's global variables are reset before the checks. currentSystem stays at 6 only
    // while the three checks run, and it goes back to 0 after them even if they throw.
    App.getController().getModello().setVarGlob(new Globali()); //reset variabili
    BaseTelem.currentSystem = 6;
    Modello modello = specifiche.getModello();
    modello.setDichiarazione(dich);
    modello.setRecordB(valoreB);
    //Setto la data di presentazione e il numero telematico della telematica
    modello.setRecordB( modello.initNumberAndDate( valoreB ) );
    
    boolean possoAutenticare = false;
    try {
      // Each check must return less than 14. The && stops at the first failure, and an exception
      // leaves possoAutenticare false while the file is still produced.
      possoAutenticare = modello.preliquidaFissaB() < 14 &&
          modello.preliquida() < 14 &&
          modello.liquida() < 14;
    }catch (Exception e) {
      e.printStackTrace();
      BaseTelem.currentSystem = 0;
    }
    BaseTelem.currentSystem = 0;



    try {
      File dir = new File(App.ABSOLUTE_PATH + "arc");
      if (! (dir.exists() && dir.isDirectory())) {
        dir.mkdir();
      }

      PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(
          nomeFile)));
      // Per-run reset: loop and ultimiLoop start at 1, and null buffers make appendBuffer create
      // each temporary file again.
      loop = 1;
      for (int i = 0; i < nRecVar; i++) {
        ultimiLoop[i] = 1;
        buffers[i] = null;
      }

    if (nRecVar > 0) {
        scorriCampi();
      }

      // Closes the last open row of each type that was used, without starting a new one.
      for (int i = 0; i < nRecVar; i++) {
        if (buffers[i] != null) {
          aCapoBuffer(i, false);
        }
      }

      for (int i = 0; i < nRecVar; i++) {
        if (buffers[i] != null) {
          buffers[i].flush();
          buffers[i].close();
        }
      }

      // A and B are written ahead of the variable records, each ended by "A\r\n".
      bufferFissaA = new StringBuffer(1900);
      specifiche.fissaA(bufferFissaA);
      bufferFissaA.append("A\r\n");

      fissaB();
      bufferFissaB.append("A\r\n");

      System.out.println("File in scrittura...");
      out.write(bufferFissaA.toString());
      bufferFissaA = null;
      out.write(bufferFissaB.toString());
      bufferFissaB = null;

      FileReader[] readTmpFile = new FileReader[nRecVar];
      char[] buf;
      int count;
      try {
        for (int i = 0; i < nRecVar; i++) {
          if (buffers[i] != null) {
            readTmpFile[i] = new FileReader(tmpFiles[i]);
            buf = new char[512];
            // Copies each temporary file into the output in 512-character chunks, then deletes it.
            while ( (count = readTmpFile[i].read(buf)) > 0) {
              out.write(buf, 0, count);
            }
            readTmpFile[i].close();
            tmpFiles[i].delete();
          }
        }
      } catch (IOException e2) {
        MainWin.showMsgDialog("Errore nella creazione del file" +
                              "\n\n" +
                              "Chiudere l'applicazione e creare nuovamente il file" +
                              "\n\n" +
                              "Se l'errore persiste contattare l'assistenza tecnica",
                              "Attenzione!",
                              JOptionPane.QUESTION_MESSAGE);
        e2.printStackTrace();
        out.close();
        return false;
      } finally {
        for (int i = 0; i < nRecVar; i++) {
          if (readTmpFile[i] != null) {
            readTmpFile[i].close();
          }
        }
      }

      //Allegati
      if(App.isModUnico[Controller.selectedModello])
    	  fileOk = scriviRecAllegati(out);

      bufferFissaZ = new StringBuffer(1900);
      // The Z record gets the per-type row counts, which verificaFile later compares with the rows
      // it actually finds.
      specifiche.fissaZ(bufferFissaZ, iniziRiga);
      bufferFissaZ.append("A\r\n");

      out.write(bufferFissaZ.toString());
      bufferFissaZ = null;
      out.flush();
      out.close();
      System.out.println("File scritto");

    } catch (IOException e) {
      MainWin.showMsgDialog("Errore nella creazione del file" +
                            "\n\n" +
                            "Chiudere l'applicazione e creare nuovamente il file" +
                            "\n\n" +
                            "Se l'errore persiste contattare l'assistenza tecnica",
                            "Attenzione!",
                            JOptionPane.QUESTION_MESSAGE);
      e.printStackTrace();
      return false;

    }


    ResourceChecker ckbr = new ResourceChecker(nomeFile);

    // The check code is computed on the finished file and stored at offset 1649. The 31-byte area
    // is blanked first, so a shorter code leaves spaces instead of old bytes. Errors here are only
    // logged.
    String newCheckCode = String.valueOf(ckbr.getCod());
    byte[] cod = newCheckCode.getBytes();
    byte[] vuota = "                               ".getBytes();

    RandomAccessFile raf = null;
    try{
      raf = new RandomAccessFile(nomeFile,"rw");
      raf.seek(1649);
      raf.write(vuota);
      raf.seek(1649);
      raf.write(cod);
      raf.close();
    }catch (FileNotFoundException e1) {
      e1.printStackTrace();
    }catch (IOException e1) {
      e1.printStackTrace();
    }

    ckbr = null;

    // When the checks failed, the file is kept and a warning is shown. When verification fails,
    // the file is deleted and false is returned. Any Throwable from verification or authentication
    // returns false and leaves the file in place.
    if (possoAutenticare){
    try {
      if ( verificaFile(nomeFile) && possoAutenticare ) {
        specifiche.autentica(fileOk, nomeFile);
        return true;
      }
      else {
        File fileToDelete = new File(nomeFile);
        fileToDelete.delete();
        fileToDelete = null;
        MainWin.showMsgDialog("Errore nella creazione del file" +
                              "\n\n" +
                              "Chiudere l'applicazione e creare nuovamente il file" +
                              "\n\n" +
                              "Se l'errore persiste contattare l'assistenza tecnica",
                              "Attenzione!",
                              JOptionPane.QUESTION_MESSAGE);
        return false;
      }
    }catch (Throwable e) {
      MainWin.showMsgDialog("Errore nella creazione del file (Hash code non apposto)" +
                            "\n\n" + e.toString(),
                            "Attenzione!",
                            JOptionPane.QUESTION_MESSAGE);
      e.printStackTrace();
      return false;
    }
   }else{
     MainWin.showMsgDialog("Il File è stato creato ma risultano "+
                           "incongruenze nei dati indicati."+
                           " Si consiglia di ricontrollare ogni quadro e di"+
                           " ricreare nuovamente il file."+
                           "", "Attenzione!",
                           JOptionPane.QUESTION_MESSAGE);
     return true;
  }
}

/**
*  Metodo di scrivi() per la gestione degli alegati/allegato
*  PS non associato allo scorri() e scrivi() di Modello!
*
* @param out PrintWriter
* @return boolean
*/
private boolean scriviRecAllegati(PrintWriter out) {
 // Writes each non-empty element of the saved data except the last one, cast to StringBuffer.
 // Returns false when at least one attachment was written and true when none were.
 Vector<Object> recsAll = App.getWindow().savedData.data;
 boolean allegato_found = false;
 for (int i = 0; i < recsAll.size()-1; i++) {
   if (recsAll.elementAt(i) != null) {
     if ( ((StringBuffer) recsAll.elementAt(i)).length() > 0 ) {
       out.write(recsAll.elementAt(i).toString());
       allegato_found = true;
     }
   }
 }

 if (allegato_found) {
   return false;
 }
 else {
   return true;
 }
}

  protected void scriviRecord(Campo campo, char tipoRec) {

    if (tipoRec != (char) 0) {
      // The record code is the quadro, riga and colonna strings joined together.
      appendBuffer(tipoRec, campo.getValore(),
                   String.valueOf(campo.getQuadro()) +
                   String.valueOf(campo.getRiga()) +
                   String.valueOf(campo.getColonna()));
    }
  }

  /**
   * Sorts the array in place by the default locale's collation. A null or empty array is left
   * unchanged.
   */
  protected static void sort(String dirList[]) {
    if ( (dirList == null) || (dirList.length <= 0)) {
      return;
    }

    Collator collator = Collator.getInstance();
    CollationKey[] keys = new CollationKey[dirList.length];

    for (int i = 0; i < dirList.length; i++) {
      keys[i] = collator.getCollationKey(dirList[i]);
    }
    quickSort(keys, 0, dirList.length - 1);

    for (int i = 0; i < dirList.length; i++) {
      dirList[i] = keys[i].getSourceString();
    }
  }

  private static void swap(CollationKey[] a, int i, int j) {
    CollationKey temp = a[i];
    a[i] = a[j];
    a[j] = temp;
  }

  /**
   * Reads the file in 1900-byte rows and stops at the first read that returns any other length.
   * The first row must be A. A second A, or any row after Z, fails. Each non-B row must carry in
   * columns 1 to 16 the same code as the last B row. Per-type row counts and the B count must
   * match those stored in Z.
   */
  private boolean verificaFile(String nomeFile) throws IOException {

    boolean fl_A = false;
    boolean fl_Z = false;
    int i = 0;
    int ctrRecB = 0;
    int ctrRecBZ = 0;
    String CF = "";
    String rigastring;
    char tipoRec;
    int[] ctrRecord = new int[nRecVar];
    int[] ctrRecordZ = new int[nRecVar];
    FileInputStream arc = null;

    arc = new FileInputStream(nomeFile);
    try {
      byte[] rigabyte = new byte[1900];


      i = arc.read(rigabyte);
      rigastring = new String(rigabyte);
      if (rigastring.charAt(0) == 'A') {
        while (i == 1900) {
          if (fl_Z) {
            return false;
          }
          switch (rigastring.charAt(0)) {
            case 'A':
              if (fl_A) {
                return false;
              }
              fl_A = true;
            break;
            case 'B':
              ctrRecB++;
              CF = rigastring.substring(1, 17).trim();
            break;
            case 'Z':
              fl_Z = true;
              // Z holds the B count in columns 15 to 23, then one 9-digit count per type from
              // column 24. With two types, for example, the counts sit at 24-32 and 33-41.
              // Non-numeric text throws NumberFormatException, which scrivi catches.
              ctrRecBZ = Integer.parseInt(rigastring.substring(15, 24));
              int j = 0;
              for (int k = 24; k < 1900 && j < nRecVar; j++, k += 9) {
                ctrRecordZ[j] = Integer.parseInt(rigastring.substring(k, k + 9));
              }
            break;
            default:
              tipoRec = rigastring.charAt(0);
              // Row types missing from TIPI_RECORD are not counted, but they still get the code
              // check below.
              for (int k = 0; k < nRecVar; k++) {
                if (SpecificheTracciato.TIPI_RECORD[Controller.selectedModello][
                    k] == tipoRec) {
                  ctrRecord[k]++;
                  break;
                }
              }
              if (! (rigastring.substring(1, 17).trim().equals(CF))) {
                return false;
              }
          }
          i = arc.read(rigabyte);
          rigastring = null;
          rigastring = new String(rigabyte);
        }

        // If no Z row exists, the expected counts stay zero, so any B row or variable row makes
        // this check fail.
        if (ctrRecB != ctrRecBZ) {
          return false;
        }
        for (int k = 0; k < nRecVar; k++) {
          if (ctrRecord[k] != ctrRecordZ[k]) {
            return false;
          }
        }
        arc.close();
        arc = null;
      }
      else {
        return false;
      }
    } finally {
      if (arc != null) {
        arc.close();
      }
    }
    return true;
  }


}
