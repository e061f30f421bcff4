/*
 * Holds six-language text for an acid–base titration screen and builds display strings from it.
 * Each array has six entries in one language order: English, French, German, Italian, Spanish,
 * Portuguese. SeldeNor.MathsCanvas.selectedIndex picks the entry, but only once, when the class
 * initializes, with fields set top to bottom. A later change to selectedIndex does not rebuild
 * indicatorDescriptions, acidBaseSummary or titrationSummary. pHIndicator and pHVsVolumeLabels
 * keep all six entries so callers index them.
 */
package unnamed;

public final class TitrationStrings
  {

    /**
     * One array per indicator, in the order indicatorDescriptions uses them. A selectedIndex
     * outside 0..5 makes class initialization fail with ExceptionInInitializerError, because these
     * arrays are indexed while the static fields are being set.
     */
    private static String indicatorNone[] = 
    {
      "No indicator",
      "Pas d'indicateur",
      "Kein indikatoren",
      "Nessuno indicatore",
      "Ningún indicador",
      "Nenhum indicador"
    }
    , methylOrange[] = 
    {
      "Methyl_orange",
      "Hélianthine",
      "Methylorange",
      "Metilarancio",
      "Naranja de metilo",
      "Laranja de Metilo"
    }
    , bromophenolBlue[] = 
    {
      "Bromophenol blue",
      "Bleu de bromophénol",
      "Bromophenolblau",
      "Blu di bromofenolo",
      "Azul de Bromofenol",
      "Azul de Bromofenol"
    }
    , bromocresolGreen[] = 
    {
      "Bromocresol green ",
      "Vert de bromocrésol",
      "Bromkresolgrün",
      "Verde di bromocresolo",
      "Verde de bromocresol ",
      "Verde de bromocresol"
    }
    , methylRed[] = 
    {
      "Methyl red",
      "Rouge de méthyle",
      "Methylrot",
      "Rosso metile",
      "Vermelho de Metila",
      "Vermelho de Metila"
    }
    , bromothymolBlue[] = 
    {
      "Bromothymol blue",
      "Bleu de bromothymol",
      "Bromthymolblau",
      "Blu di bromotimolo",
      "Azul de bromotimol",
      "Azul de Bromotimol"
    }
    , phenolRed[] = 
    {
      "Phenol red",
      "Rouge de phénol",
      "Phenolrot",
      "Rosso fenolo",
      "Vermelho de Fenol",
      "Vermelho de Fenol"
    }
    , thymolBlue[] = 
    {
      "Thymol blue",
      "Bleu de thymol",
      "Thymolblau",
      "Blu di timolo",
      "Azul de timol",
      "Azul de Timol"
    }
    , phenolphthalein[] = 
    {
      "Phenolphthalein",
      "Phénolphtaléine",
      "Phenolphthalein",
      "Fenolftaleina",
      "Fenolftaleína",
      "Fenolftaleína"
    };
    /**
     * Public and not resolved at initialization: callers pick the language entry themselves, so it
     * follows the current index.
     */
    public final static String pHIndicator[] = 
    {
      "pH indicator",
      "Indicateur de pH",
      "pH-Indikatoren",
      "Indicatori di pH",
      "Indicador de pH",
      "Indicador de pH"
    };
    /**
     * minimalValueOf and maximalValueOf feed the pHmin and pHmax lines of titrationSummary.
     * volumeName is read by position to build the two label arrays below it. It must stay declared
     * above them, since a forward reference by simple name in a static initializer does not
     * compile.
     */
    private static String minimalValueOf[] = 
    {
      "minimal value of",
      "valeur minimale de",
      "minimaler Wert",
      "minimo valore di",
      "valor mínimo de",
      "valor mínimo de"
    }
    , maximalValueOf[] = 
    {
      "maximal value of",
      "valeur maximale de",
      "Maximaler Wert",
      "valore massimale di",
      "valor máximo de",
      "valor máximo de"
    }
    , volumeName[] = 
    {
      "volume",
      "volume",
      "volumen",
      "volume",
      "volumen",
      "volume"
    };
    /**
     * Package-visible, all six kept; entry 2, for example, reads "pH vs volumen (mL)".
     */
    final static String pHVsVolumeLabels[] = 
    {
      "pH vs " + volumeName[0] + " (mL)",
      "pH vs " + volumeName[1] + " (mL)",
      "pH vs " + volumeName[2] + " (mL)",
      "pH vs " + volumeName[3] + " (mL)",
      "pH vs " + volumeName[4] + " (mL)",
      "pH vs " + volumeName[5] + " (mL)"
    };
    /**
     * maximalValueLabels supplies the Vmax line. titrationSummary joins volumeOf, titrantName,
     * analyteName and molarConcentrationOf in pairs: for index 0, volumeOf + titrantName gives
     * "volume of the titrant", and molarConcentrationOf + analyteName gives "molar concentration
     * of analyte".
     */
    private static String maximalValueLabels[] = 
    {
      "maximal value of " + volumeName[0],
      "valeur maximale de " + volumeName[1],
      "maximaler wert von " + volumeName[2],
      "valore massimale di " + volumeName[3],
      "valor máximo de " + volumeName[4],
      "valor máximo de " + volumeName[5]
    }
    , volumeOf[] = 
    {
      "volume of the ",
      "volume de ",
      "volumen von ",
      "volume di ",
      "volumen de ",
      "volume de "
    }
    , titrantName[] = 
    {
      "titrant",
      "titrant",
      "maßlösung",
      "titolante",
      "titulador",
      "titulado"
    }
    , analyteName[] = 
    {
      "analyte",
      "analyte",
      "probelösung",
      "analita",
      "analito",
      "analito"
    }
    , molarConcentrationOf[] = 
    {
      "molar concentration of ",
      "concentration molaire de ",
      "Stoffmengenkonzentration von ",
      "molarità di ",
      "Molaridad de ",
      "Molaridade de "
    }
    , useInstruction[] = 
    {
      "Use",
      "Utilisez",
      "Benutzen Sie",
      "Utilizzate",
      "Utilice",
      "Uso"
    }
    , acidBaseTitration[] = 
    {
      "Acid-Base Titration",
      "Titration acide-base",
      "Säure-Base-Titration",
      "Titolazione di acido-base",
      "valoración ácido-base ",
      "acidimetria"
    }
    , separateValuesOf[] = 
    {
      "to separtate the values of",
      "pour séparer les valeurs de",
      "um die Werte(Bedeutungen) zu trennen",
      "per dividere i valori di",
      "para separar los valores de",
      "para separar os valores de"
    }
    ;
    /**
     * Names of the acids and bases in acidBaseSummary. strongAcid and strongBase each open a
     * block, acids first, then bases, with their pKa or pKb values.
     */
    private static String aceticAcid[] = 
    {
      "Acetic acid",
      "Acide acétique",
      "Essigsäure",
      "Acido acetico",
      "Ácido acético",
      "Ácido etanoico"
    }
    , adipicAcid[] = 
    {
      "Adipic acid",
      "Acide adipique",
      "Adipinsäure",
      "Acido adipico",
      "Ácido adípico",
      "Ácido adípico"
    }
    , ammoniumChloride[] = 
    {
      "Ammonium chloride",
      "Chlorure d'ammonium",
      "Ammoniumchlorid",
      "Cloruro d'ammonio",
      "Cloruro de amonio",
      "Cloreto de amónio"
    }
    , carbonicAcid[] = 
    {
      "Carbonic acid",
      "Acide carbonique",
      "Kohlensäure",
      "Acido carbonico",
      "Ácido carbónico",
      "Ácido carbônico"
    }
    , chloroaceticAcid[] = 
    {
      "Chloracetic acid",
      "Acide chloroacétique",
      "Chloressigsäure",
      "Chloracetic acid",
      "Chloracetic acid",
      "Ácido cloroacético"
    }
    , citricAcid[] = 
    {
      "Citric acid",
      "Acide citrique",
      "Citronensäure",
      "Acido citrico",
      "Ácido cítrico",
      "Ácido cítrico"
    }
    , formicAcid[] = 
    {
      "Formic acid",
      "Acide formique",
      "Ameisensäure",
      "Acido formico",
      "Ácido fórmico",
      "Ácido fórmico"
    }
    , hydrogenSulfide[] = 
    {
      "Hydrogen sulfide",
      "Sulfure d'hydrogène",
      "Schwefelwasserstoff",
      "Acido solfidrico",
      "Ácido sulfhídrico",
      "Sulfeto de hidrogênio"
    }
    , ammonia[] = 
    {
      "Ammonia",
      "Ammoniac",
      "Ammoniak",
      "Ammoniaca",
      "Amoníaco",
      "Amoníaco"
    }
    , sodiumCarbonate[] = 
    {
      "Sodium carbonate",
      "Carbonate de sodium",
      "Natriumcarbonat",
      "Carbonato di sodio",
      "Carbonato de sodio",
      "Carbonato de sódio"
    }
    , trimethylamine[] = 
    {
      "Trimethylamine",
      "Triméthylamine",
      "Trimethylamin",
      "Trimetilammina",
      "Trimetilamina",
      "Trimetilamina"
    }
    , sodiumAcetate[] = 
    {
      "Sodium acetate",
      "Acétate de sodium",
      "Natriumacetat",
      "Acetato di sodio",
      "Acetato de sodio",
      "Acetato de sódio"
    }
    , hydrazine[] = 
    {
      "Hydrazine",
      "Hydrazine",
      "Hydrazin",
      "Idrazina",
      "Hidrazina",
      "Hidrazina"
    }
    , ethylenediamine[] = 
    {
      "Ethylenediamine",
      "Ethylenediamine",
      "Ethylendiamin",
      "Ethylenediamine",
      "Etilendiamina",
      "Etilenodiamina"
    }
    , strongAcid[] = 
    {
      "Strong acid",
      "Acide fort",
      "Starke Säure",
      "Acido forte",
      "Ácido fuerte",
      "Ácido forte"
    }
    , strongBase[] = 
    {
      "Strong base",
      "Base forte",
      "Starke Basis",
      "Base forte",
      "Base fuerte",
      "Base forte"
    };
    /**
     * Index 0 means no indicator. Entries 1 to 8 append the indicator's pH range after a comma,
     * e.g. index 1 in English reads "Methyl_orange, 3.1-4.4". Each name is resolved once, when the
     * class initializes.
     */
    public static String indicatorDescriptions[] =
    {
      indicatorNone[SeldeNor.MathsCanvas.selectedIndex],
      methylOrange[SeldeNor.MathsCanvas.selectedIndex] + ", 3.1-4.4",
      bromophenolBlue[SeldeNor.MathsCanvas.selectedIndex] + ", 3.0-4.6",
      bromocresolGreen[SeldeNor.MathsCanvas.selectedIndex] + ", 3.8-5.4",
      methylRed[SeldeNor.MathsCanvas.selectedIndex] + ",  4.4-6.2",
      bromothymolBlue[SeldeNor.MathsCanvas.selectedIndex] + ", 6.0-7.6",
      phenolRed[SeldeNor.MathsCanvas.selectedIndex] + ", 6.8-8.4",
      thymolBlue[SeldeNor.MathsCanvas.selectedIndex] + ", 8.0-9.6",
      phenolphthalein[SeldeNor.MathsCanvas.selectedIndex] + ", 8.3-10.0"
    };
    /**
     * Lines are joined with '\r', and two in a row make the blank line between the acid and base
     * blocks. Each '\r' is appended as a character only because the left operand is already a
     * String; two chars at the start of an expression would add as ints. Double.toString(0) widens
     * the int and prints "0.0", so the first acid line in English reads "Strong acid: pKa = 0.0".
     * Entries with several constants list pKa1, pKa2 and so on in turn.
     */
    private static String acidBaseSummary = SeldeNor.Resources.sectionTitles[SeldeNor.MathsCanvas.selectedIndex] + "s"
    + ":" + '\r' + '\r'
    + strongAcid[SeldeNor.MathsCanvas.selectedIndex] + ": pKa = " + Double.toString(0) + '\r'
    + aceticAcid[SeldeNor.MathsCanvas.selectedIndex] + ": pKa = " + Double.toString(4.74) + '\r'
    + adipicAcid[SeldeNor.MathsCanvas.selectedIndex] + ": pKa1 = " + Double.toString(4.43) + "; pKa2 = " + Double.toString(5.28) + '\r'
    + ammoniumChloride[SeldeNor.MathsCanvas.selectedIndex] + ": pKa = " + Double.toString(9.25) + '\r'
    + carbonicAcid[SeldeNor.MathsCanvas.selectedIndex] + ": pKa1 = " + Double.toString(6.37) + "; pKa2 = " + Double.toString(10.32) + '\r'
    + chloroaceticAcid[SeldeNor.MathsCanvas.selectedIndex] + ": pKa = " + Double.toString(2.82) + '\r'
    + citricAcid[SeldeNor.MathsCanvas.selectedIndex] + ": pKa1 = " + Double.toString(3.06) + ", pKa2 = " + Double.toString(4.75) + "; pKa3 = " + Double.toString(5.47) + '\r'
    + formicAcid[SeldeNor.MathsCanvas.selectedIndex] + ": pKa = " + Double.toString(3.7) + '\r'
    + hydrogenSulfide[SeldeNor.MathsCanvas.selectedIndex] + ": pKa1 = " + Double.toString(7.0) + "; pKa2 = " + Double.toString(14.0) + '\r'
    + '\r'
    + strongBase[SeldeNor.MathsCanvas.selectedIndex] + ": pKb = " + Double.toString(0) + '\r'
    + ammonia[SeldeNor.MathsCanvas.selectedIndex] + ": pKb = " + Double.toString(4.74) + '\r'
    + sodiumCarbonate[SeldeNor.MathsCanvas.selectedIndex] + ": pKb1 = " + Double.toString(3.7) + "; pKb2 = " + Double.toString(7.63) + '\r'
    + trimethylamine[SeldeNor.MathsCanvas.selectedIndex] + ": pKb = " + Double.toString(4.2) + '\r'
    + sodiumAcetate[SeldeNor.MathsCanvas.selectedIndex] + ": pKb = " + Double.toString(9.25) + '\r'
    + hydrazine[SeldeNor.MathsCanvas.selectedIndex] + ": pKb = " + Double.toString(5.52) + '\r'
    + ethylenediamine[SeldeNor.MathsCanvas.selectedIndex] + ": pKb1 = " + Double.toString(3.92) + "; pKb2 = " + Double.toString(7.0);
    /**
     * Must be declared after acidBaseSummary, which it appends at the end. It first lists
     * definitions such as "Vtit = volume of the titrant (ml)", then the instruction to separate
     * pKa and pKb values with ';'.
     */
    static String titrationSummary = acidBaseTitration[SeldeNor.MathsCanvas.selectedIndex] + ":" + '\r'
    + '\r'
    + "pHmin = " +
    minimalValueOf[SeldeNor.MathsCanvas.selectedIndex] + " pH, pH = -Log([H+])" + '\r'
    + "pHmax = " +
    maximalValueOf[SeldeNor.MathsCanvas.selectedIndex] + " pH" + '\r'
    + "Vmax = " +
    maximalValueLabels[SeldeNor.MathsCanvas.selectedIndex] + " (ml)" + '\r'
    + "Vtit = " +
    volumeOf[SeldeNor.MathsCanvas.selectedIndex] + titrantName[SeldeNor.MathsCanvas.selectedIndex] + " (ml)" + '\r'
    + "Mtit = " +
    molarConcentrationOf[SeldeNor.MathsCanvas.selectedIndex] + titrantName[SeldeNor.MathsCanvas.selectedIndex] + " (mole/l)" + '\r'
    + "Vsol = " +
    volumeOf[SeldeNor.MathsCanvas.selectedIndex] + analyteName[SeldeNor.MathsCanvas.selectedIndex] + " (ml)" + '\r'
    + "Msol = " +
    molarConcentrationOf[SeldeNor.MathsCanvas.selectedIndex] + analyteName[SeldeNor.MathsCanvas.selectedIndex] + " (mole/l)" + '\r'
    + "pKa = -Log(Ka)" + '\r'
    + "pKb = -Log(Kb)" + '\r'
    + '\r'
    + useInstruction[SeldeNor.MathsCanvas.selectedIndex] + " ';' " + separateValuesOf[SeldeNor.MathsCanvas.selectedIndex] + " pKa, pKb" + '\r'
    + '\r'
    + acidBaseSummary;
  }
