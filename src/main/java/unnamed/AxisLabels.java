package unnamed;

import SeldeNor.MathsCanvas;

public final class AxisLabels
{
    /**
     * Each label array is indexed by MathsCanvas.selectedIndex, so entries must stay in the same
     * language order (0 to 5) across all label and name arrays.
     */
    static final String[] absStartLabels = {"Absc. start:","Début absc.:","Absz.-anfang:","Inizi. asci.:","Prin. absc.:","Part. absc.:"};
    static final String[] absEndLabels = {"Absc. end:","Fin d'absc.:","Absz.-ende:","Fine d'asci.:","Final de absc.:","Fim de absc.:"};
    static final String[] stepLabels = {"Steps numb.:","Nomb. de pas:","Schritt-nummer:","Passi numer.:","Nùm. de pasos:","Nùm. de passos:"};
    static final String[] verticalLabels = {"Vert. variab.:","Variab. vert.:","Vert. variab.:","Variab. vert.:"
                                                ,"Variab. vert.:","Variàv. vert.:",""};
    static final String[] horizontalLabels = {"Horiz. variab.:","Variab. horiz.:","Horiz. variab.:","Variab. orizz.:","Variab. horiz.:","Variàv. horiz.:"};
    
    /**
     * Full names paired one to one with the short labels above; summaryText joins each label to
     * its name with "=" and separates the lines with carriage returns.
     */
    private static String[] absStartNames = {"Abscissa start","Début abscisse","Abszisse-anfang","Inizio ascissa","Principio abscisa","Partida abscissa"};
    private static String[] absEndNames = {"Abscissa end","Fin d'abscisse","Abszisse-ende","Fine d'ascissa","Final de abscisa","Fim de abscissa"};
    private static String[] stepNames = {"Steps number","Nombre de pas","Schritt-nummer","Passi numerano","Número de pasos","Número de passos"};
    private static String[] verticalNames = {"Vertical variables","Variables verticales","Vertikale variablen","Variabili verticali","Variables verticales","Variàveis verticais"};
    private static String[] horizontalNames = {"Horizontal variable","Variable horizontale","Horizontale variable","Variabile orizzontale","Variable horizontal","Variável horizontal"};
    
    
    /**
     * Built once when the class is first loaded, so it keeps the language that
     * MathsCanvas.selectedIndex held at that moment and does not follow a later language change.
     */
    static String summaryText = 
      absStartLabels[MathsCanvas.selectedIndex]+"="+absStartNames[MathsCanvas.selectedIndex]+'\r'+
      absEndLabels[MathsCanvas.selectedIndex]+"="+absEndNames[MathsCanvas.selectedIndex]+'\r'+
      stepLabels[MathsCanvas.selectedIndex]+"="+stepNames[MathsCanvas.selectedIndex]+'\r'+
      verticalLabels[MathsCanvas.selectedIndex]+"="+verticalNames[MathsCanvas.selectedIndex]+'\r'+
      horizontalLabels[MathsCanvas.selectedIndex]+"="+horizontalNames[MathsCanvas.selectedIndex];
}
