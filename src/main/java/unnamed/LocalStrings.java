/*
 * Builds a fixed text in one of six languages, once, when the class is first initialised. The text
 * holds three worked chemical-equation examples, each showing an input and its balanced form,
 * followed by two lines on which arrow marks a reversible reaction. The language is the value of
 * SeldeNor.MathsCanvas.selectedIndex at initialisation time, so changing that index later does not
 * rebuild printText.
 */
package unnamed;

public final class LocalStrings {
   private static String[] equationTitles;
   private static String[] reversibleTitles;
   private static String[] useLabels;
   private static String[] blanks;
   private static String[] forWords;
   static final String printText;

   static {
      // Each array below holds six entries, one per value selectedIndex is used with here; an
      // index outside 0 to 5 makes this static initialiser throw, and the class then fails to
      // initialise.
      String[] labels = new String[6];
      equationTitles = labels;
      labels[0] = "Balanced equation";
      equationTitles[1] = "\u00c9quation \u00e9quilibr\u00e9e";
      equationTitles[2] = "Evenwichtige vergelijking";
      equationTitles[3] = "Equazione equilibrata";
      equationTitles[4] = "Ecuaci\u00f3n equilibrada";
      equationTitles[5] = "Equa\u00e7\u00e3o equilibrada ";
      labels = new String[6];
      reversibleTitles = labels;
      labels[0] = "reversible reaction";
      reversibleTitles[1] = "r\u00e9action r\u00e9versible";
      reversibleTitles[2] = "reversible reaction";
      reversibleTitles[3] = "reazione invertibile";
      reversibleTitles[4] = "reacci\u00f3n reversible";
      reversibleTitles[5] = "Rea\u00e7\u00e3o revers\u00edvel";
      labels = new String[6];
      useLabels = labels;
      labels[0] = "Use";
      useLabels[1] = "Utilisez";
      useLabels[2] = "Benutzen Sie";
      useLabels[3] = "Utilizzate";
      useLabels[4] = "Utilice";
      useLabels[5] = "Use";
      String[] words = new String[6];
      blanks = words;
      words[0] = "non";
      blanks[1] = "non";
      blanks[2] = "nicht";
      blanks[3] = "non";
      blanks[4] = "no";
      blanks[5] = "n\u00e3o";
      words = new String[6];
      forWords = words;
      words[0] = "for";
      forWords[1] = "pour";
      forWords[2] = "f\u00fcr";
      forWords[3] = "per";
      forWords[4] = "para";
      forWords[5] = "para";
      StringBuffer buffer;
      // Lines are separated by carriage returns, and each example ends with a blank line. Each
      // example is labelled with the section title plus :1, :2 or :3, then the prompt label with
      // the unbalanced equation, then the equation title with the balanced one. The closing lines
      // place the words from useLabels, forWords, blanks and reversibleTitles around the arrows;
      // at index 0 they read "Use = / => for non reversible reaction" and "Use <=> for reversible
      // reaction".
      printText = (buffer = new StringBuffer()).append(SeldeNor.Resources.sectionTitles[SeldeNor.MathsCanvas.selectedIndex]).append(":1").append('\r').append('\r').append(SeldeNor.Resources.promptLabels[SeldeNor.MathsCanvas.selectedIndex]).append(":").append('\r').append("CH4+O2=CO2+H2O").append('\r').append('\r').append(equationTitles[SeldeNor.MathsCanvas.selectedIndex]).append(":").append('\r').append("CH4 + 2 O2 => CO2 + 2 H2O").append('\r').append('\r').append(SeldeNor.Resources.sectionTitles[SeldeNor.MathsCanvas.selectedIndex]).append(":2").append('\r').append('\r').append(SeldeNor.Resources.promptLabels[SeldeNor.MathsCanvas.selectedIndex]).append(":").append('\r').append("Al+H2SO4=Al2(SO4)3+H2").append('\r').append('\r').append(equationTitles[SeldeNor.MathsCanvas.selectedIndex]).append(":").append('\r').append("2 Al + 3 H2SO4 => Al2(SO4)3 + 3 H2").append('\r').append('\r').append(SeldeNor.Resources.sectionTitles[SeldeNor.MathsCanvas.selectedIndex]).append(":3").append('\r').append('\r').append(SeldeNor.Resources.promptLabels[SeldeNor.MathsCanvas.selectedIndex]).append(":").append('\r').append("MnO4[-]+Fe[2+]+H[+]=Mn[2+]+Fe[3+]+H2O").append('\r').append('\r').append(equationTitles[SeldeNor.MathsCanvas.selectedIndex]).append(":").append('\r').append("MnO4[-] + 5 Fe[2+] + 8 H[+] => Mn[2+] + 5 Fe[3+] + 4 H2O").append('\r').append('\r').append(useLabels[SeldeNor.MathsCanvas.selectedIndex]).append(" =").append(" ").append("/").append(" ").append("=>").append(" ").append(forWords[SeldeNor.MathsCanvas.selectedIndex]).append(" ").append(blanks[SeldeNor.MathsCanvas.selectedIndex]).append(" ").append(reversibleTitles[SeldeNor.MathsCanvas.selectedIndex]).append('\r').append(useLabels[SeldeNor.MathsCanvas.selectedIndex]).append(" <=>").append(" ").append(forWords[SeldeNor.MathsCanvas.selectedIndex]).append(" ").append(reversibleTitles[SeldeNor.MathsCanvas.selectedIndex]).toString();
   }
}
