package unnamed;

/**
 * Cell texts of the periodic-table grid of GridEditorScreen: 9 rows of 18, cell = row * 18 +
 * column. Rows 0 to 6 are the periods 1 to 7, rows 7 and 8 the lanthanides and actinides in
 * columns 3 to 16. The free cells of rows 0 and 1 at the left, in the first view, hold the
 * signs the balancer reads (sum, reaction, groups, charge, electrons); the others, the gaps and
 * the elements past Ac in period 7, which ElementTable does not hold, hold "".
 */
public final class GridLabels
{
  /**
   * Static and set only by the constructor: it stays null until a GridLabels is created, and each
   * new instance replaces the array.
   */
  public static String[] labels;

  /** Fills the table; GridEditorScreen creates one before it reads the labels. */
  public GridLabels()
  {
    // 162 texts, 9 rows of 18. For example, "Fe" at row 3, column 7 is index 3 * 18 + 7 = 61.
    labels = new String[] {
      "H", "+", "=", "(", ")", "<=>", "", "", "", "", "", "", "", "", "", "", "", "He",
      "Li", "Be", "[", "]", "-", "e-", "", "", "", "", "", "", "B", "C", "N", "O", "F", "Ne",
      "Na", "Mg", "", "", "", "", "", "", "", "", "", "", "Al", "Si", "P", "S", "Cl", "Ar",
      "K", "Ca", "Sc", "Ti", "V", "Cr", "Mn", "Fe", "Co", "Ni", "Cu", "Zn", "Ga", "Ge", "As", "Se", "Br", "Kr",
      "Rb", "Sr", "Y", "Zr", "Nb", "Mo", "Tc", "Ru", "Rh", "Pd", "Ag", "Cd", "In", "Sn", "Sb", "Te", "I", "Xe",
      "Cs", "Ba", "La", "Hf", "Ta", "W", "Re", "Os", "Ir", "Pt", "Au", "Hg", "Tl", "Pb", "Bi", "Po", "At", "Rn",
      "Fr", "Ra", "Ac", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "Ce", "Pr", "Nd", "Pm", "Sm", "Eu", "Gd", "Tb", "Dy", "Ho", "Er", "Tm", "Yb", "Lu", "",
      "", "", "", "Th", "Pa", "U", "Np", "Pu", "Am", "Cm", "Bk", "Cf", "Es", "Fm", "Md", "No", "Lr", ""};
  }
}
