/*
 * Holds six-language label arrays for distillation quantities and joins seven of them into one
 * carriage-return-separated summary, choosing the language by SeldeNor.MathsCanvas.selectedIndex.
 * Every array keeps one order, English, French, German, Italian, Spanish, Portuguese, so one index
 * picks the same language across all of them. The summary is a static final string, so it is built
 * once when the class is initialized and keeps the language selected at that moment; a later
 * change of the index does not alter it.
 */
package unnamed;

/**
 * Distillation labels in English / French / German / Italian / Spanish /
 * Portuguese. The first seven lists build the summary text.
 */
public final class LocalizedStrings
{
    /**
     * Each array here must keep exactly six entries in the shared language order; a shorter one
     * would make the summary lookup throw while the class initializes.
     */
    private static String[] volatilityNames = {"relative volatility",
                                  "volatilité relative",
                                  "relative Flüchtigkeit",
                                  "volatilità relativa",
                                  "volatilidad relativa",
                                  "volatilidade relativa"};
    private static String[] feedFractionNames = {"mole fraction in the feed",
                                    "fraction molaire dans l'alimentation",
                                    "molenbruch in flüssigkeit",
                                    "frazione molare dell'alimentazione  ",
                                    "fracción molar de la alimentación ",
                                    "fração molar no líquido"};
    private static String[] parameterQNames = {"the parameter q is the mole fraction of liquid in the feed ",
                                  "le parametre q est la fraction molaire de liquide dans l'alimentation",
                                  "ist der molenbruch in flüssigkeit",
                                  "parametri dell'alimentazione ",
                                  "el parámetro q es la fracción molar de líquido en la alimentación",
                                  "o parâmetro q é o fração molar de líquido na ,,,,,"};
    private static String[] distillateNames = {"mol fraction in distillate",
                                  "fraction molaire dans le distillat",
                                  "molenbruch in destillat",
                                  "frazione molare nel distillato",
                                  "fracción molar del producto destilado ",
                                  "fração Molar no produto de destilação"};
    /**
     * This is the one summary line given no symbol prefix, as each label already starts with
     * Rd=L/D.
     */
    private static String[] refluxNames = {"Rd=L/D, reflux ratio",
                              "Rd=L/D, rapport de reflux",
                              "Rd=L/D, reflux ratio",
                              "Rd=L/D, rapporto di riflusso ",
                              "Rd=L/D, L es el flujo molar de la corriente de reflujo y D es la tasa de flujo molar del producto destilado",
                              "Rd=L/D, (reflux ratio)"};
    private static String[] bottomsNames = {"mole fraction in bottoms",
                               "fraction molaire en bas",
                               "molenbruch unten",
                               "frazione molare in basso",
                               "fracción molar abajo",
                               "fração Molar abaixo"};
    private static String[] efficiencyNames = {"overall plate efficiency",
                               "efficacité",
                               "effizienz",
                               "efficienza",
                               "eficacia",
                               "eficiência"};
    /**
     * Unlike the seven private arrays above, this one and the next are package-visible and take no
     * part in summaryText.
     */
    static final String[] plateCountNames = {"number of theoritcal plates",
                                  "nombre des plateaux théoriques",
                                  "(number of theoritcal plates)",
                                  "numero teorico di piatti ",
                                  "el número requerido de platos teóricos es ",
                                  "número das bandejas teóricas"};
    static final String[] minimumRefluxNames = {"minimum reflux ratio is",
                                 "reflux minimal est",
                                 "Rd minimale ist",
                                 "il minimo rapporto di riflusso è",
                                 "la proporción de reflujo mínima es",
                                 "Rd mínima é"};

    /**
     * Built from seven lines joined by '\r', each a short symbol prefix plus the selected
     * language's label; with index 0 it begins "Alpha= relative volatility" and then "Xf= mole
     * fraction in the feed". An index outside 0 to 5 throws ArrayIndexOutOfBoundsException during
     * class initialization, which surfaces as an ExceptionInInitializerError.
     */
    static final String summaryText = "Alpha= " +
                                      volatilityNames[SeldeNor.MathsCanvas.selectedIndex]
                                      + '\r' + "Xf= " +
                                      feedFractionNames[SeldeNor.MathsCanvas.selectedIndex]
                                      + '\r' + "q: " +
                                      parameterQNames[SeldeNor.MathsCanvas.selectedIndex]
                                      + '\r' + "Xd= " +
                                      distillateNames[SeldeNor.MathsCanvas.selectedIndex]
                                      + '\r' +
                                      refluxNames[SeldeNor.MathsCanvas.selectedIndex]
                                      + '\r' + "Xb= " +
                                      bottomsNames[SeldeNor.MathsCanvas.selectedIndex]
                                      + '\r' + "E= " +
                                      efficiencyNames[SeldeNor.MathsCanvas.selectedIndex];
}
