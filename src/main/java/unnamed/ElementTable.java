/*
 * Maps chemical element symbols to atomic masses using two parallel arrays. The constructor fills
 * both arrays once, so index i of symbols pairs with index i of masses. Each stored symbol is
 * exactly two characters, and one-letter symbols carry a trailing space. atomicWeight builds a
 * two-character key from its argument and scans every entry. It returns the matching mass, or -1
 * when nothing matches.
 */
package unnamed;

public final class ElementTable {

  /**
   * Sizes both arrays and bounds the lookup loop. Adding an element means raising this count and
   * adding a matching pair in the constructor; otherwise the extra assignment throws
   * ArrayIndexOutOfBoundsException.
   */
  private static final int ELEMENTS = 103;
  /**
   * Lookup keys, parallel to masses. The field is package-visible and not final, so code in the
   * same package can overwrite entries after construction.
   */
  String[] symbols = new String[ELEMENTS];
  /**
   * Mass for the symbol at the same index in symbols.
   */
  double[] masses = new double[ELEMENTS];

  /**
   * Entry order has no effect on lookup, because atomicWeight scans every index. New pairs can go
   * anywhere, as long as each symbol and its mass share an index.
   */
  ElementTable() {
    symbols[0] = new String("Ac");
    masses[0] = 227.000;
    symbols[1] = new String("Al");
    masses[1] = 26.980;
    symbols[2] = new String("Am");
    masses[2] = 243.000;
    symbols[3] = new String("Sb");
    masses[3] = 121.800;
    symbols[4] = new String("Ar");
    masses[4] = 39.950;
    symbols[5] = new String("As");
    masses[5] = 74.920;
    symbols[6] = new String("At");
    masses[6] = 210.000;
    symbols[7] = new String("Ba");
    masses[7] = 137.300;
    symbols[8] = new String("Bk");
    masses[8] = 247.000;
    symbols[9] = new String("Be");
    masses[9] = 9.012;
    symbols[10] = new String("Bi");
    masses[10] = 209.000;
    // The trailing space pads the key to two characters. A caller must pass "B " or a longer
    // string starting with those two characters. "B" alone makes charAt(1) throw, and "Be" matches
    // beryllium instead.
    symbols[11] = new String("B ");
    masses[11] = 10.810;
    symbols[12] = new String("Br");
    masses[12] = 79.900;
    symbols[13] = new String("Cd");
    masses[13] = 112.400;
    symbols[14] = new String("Ca");
    masses[14] = 40.080;
    symbols[15] = new String("Cf");
    masses[15] = 249.000;
    symbols[16] = new String("C ");
    masses[16] = 12.010;
    symbols[17] = new String("Ce");
    masses[17] = 140.100;
    symbols[18] = new String("Cs");
    masses[18] = 132.900;
    symbols[19] = new String("Cl");
    masses[19] = 35.450;
    symbols[20] = new String("Cr");
    masses[20] = 52.000;
    symbols[21] = new String("Co");
    masses[21] = 58.930;
    symbols[22] = new String("Cu");
    masses[22] = 63.550;
    symbols[23] = new String("Cm");
    masses[23] = 247.000;
    symbols[24] = new String("Dy");
    masses[24] = 162.500;
    symbols[25] = new String("Es");
    masses[25] = 254.000;
    symbols[26] = new String("Er");
    masses[26] = 167.300;
    symbols[27] = new String("Eu");
    masses[27] = 152.000;
    symbols[28] = new String("Fm");
    masses[28] = 253.000;
    symbols[29] = new String("F ");
    masses[29] = 19.000;
    symbols[30] = new String("Fr");
    masses[30] = 223.000;
    symbols[31] = new String("Gd");
    masses[31] = 157.300;
    symbols[32] = new String("Ga");
    masses[32] = 69.720;
    symbols[33] = new String("Ge");
    masses[33] = 72.590;
    symbols[34] = new String("Au");
    masses[34] = 197.000;
    symbols[35] = new String("Hf");
    masses[35] = 178.500;
    symbols[36] = new String("He");
    masses[36] = 4.003;
    symbols[37] = new String("Ho");
    masses[37] = 164.900;
    symbols[38] = new String("H ");
    masses[38] = 1.008;
    symbols[39] = new String("In");
    masses[39] = 114.800;
    symbols[40] = new String("I ");
    masses[40] = 126.900;
    symbols[41] = new String("Ir");
    masses[41] = 192.200;
    symbols[42] = new String("Fe");
    masses[42] = 55.850;
    symbols[43] = new String("Kr");
    masses[43] = 83.800;
    symbols[44] = new String("La");
    masses[44] = 138.900;
    symbols[45] = new String("Lr");
    masses[45] = 257.000;
    symbols[46] = new String("Pb");
    masses[46] = 207.200;
    symbols[47] = new String("Li");
    masses[47] = 6.941;
    symbols[48] = new String("Lu");
    masses[48] = 175.000;
    symbols[49] = new String("Mg");
    masses[49] = 24.310;
    symbols[50] = new String("Mn");
    masses[50] = 54.940;
    symbols[51] = new String("Md");
    masses[51] = 256.000;
    symbols[52] = new String("Hg");
    masses[52] = 200.600;
    symbols[53] = new String("Mo");
    masses[53] = 95.940;
    symbols[54] = new String("Nd");
    masses[54] = 144.200;
    symbols[55] = new String("Ne");
    masses[55] = 20.180;
    symbols[56] = new String("Np");
    masses[56] = 237.000;
    symbols[57] = new String("Ni");
    masses[57] = 58.690;
    symbols[58] = new String("Nb");
    masses[58] = 92.910;
    symbols[59] = new String("N ");
    masses[59] = 14.010;
    symbols[60] = new String("No");
    masses[60] = 253.000;
    symbols[61] = new String("Os");
    masses[61] = 190.200;
    symbols[62] = new String("O ");
    masses[62] = 16.000;
    symbols[63] = new String("Pd");
    masses[63] = 106.400;
    symbols[64] = new String("P ");
    masses[64] = 30.970;
    symbols[65] = new String("Pt");
    masses[65] = 195.100;
    symbols[66] = new String("Pu");
    masses[66] = 242.000;
    symbols[67] = new String("Po");
    masses[67] = 210.000;
    symbols[68] = new String("K ");
    masses[68] = 39.100;
    symbols[69] = new String("Pr");
    masses[69] = 140.900;
    symbols[70] = new String("Pm");
    masses[70] = 147.000;
    symbols[71] = new String("Pa");
    masses[71] = 231.000;
    symbols[72] = new String("Ra");
    masses[72] = 226.000;
    symbols[73] = new String("Rn");
    masses[73] = 222.000;
    symbols[74] = new String("Re");
    masses[74] = 186.200;
    symbols[75] = new String("Rh");
    masses[75] = 102.900;
    symbols[76] = new String("Rb");
    masses[76] = 85.470;
    symbols[77] = new String("Ru");
    masses[77] = 101.100;
    symbols[78] = new String("Sm");
    masses[78] = 150.400;
    symbols[79] = new String("Sc");
    masses[79] = 44.960;
    symbols[80] = new String("Se");
    masses[80] = 78.960;
    symbols[81] = new String("Si");
    masses[81] = 28.090;
    symbols[82] = new String("Ag");
    masses[82] = 107.900;
    symbols[83] = new String("Na");
    masses[83] = 22.990;
    symbols[84] = new String("Sr");
    masses[84] = 87.620;
    symbols[85] = new String("S ");
    masses[85] = 32.070;
    symbols[86] = new String("Ta");
    masses[86] = 180.900;
    symbols[87] = new String("Tc");
    masses[87] = 99.000;
    symbols[88] = new String("Te");
    masses[88] = 127.600;
    symbols[89] = new String("Tb");
    masses[89] = 158.900;
    symbols[90] = new String("Tl");
    masses[90] = 204.400;
    symbols[91] = new String("Th");
    masses[91] = 232.000;
    symbols[92] = new String("Tm");
    masses[92] = 168.900;
    symbols[93] = new String("Sn");
    masses[93] = 118.700;
    symbols[94] = new String("Ti");
    masses[94] = 47.880;
    symbols[95] = new String("W ");
    masses[95] = 183.900;
    symbols[96] = new String("U ");
    masses[96] = 238.000;
    symbols[97] = new String("V ");
    masses[97] = 50.940;
    symbols[98] = new String("Xe");
    masses[98] = 131.300;
    symbols[99] = new String("Yb");
    masses[99] = 173.000;
    symbols[100] = new String("Y ");
    masses[100] = 88.910;
    symbols[101] = new String("Zn");
    masses[101] = 65.390;
    symbols[102] = new String("Zr");
    masses[102] = 91.220;
  }

  /**
   * Precondition: str is non-null and has at least two characters. Otherwise charAt throws
   * NullPointerException or StringIndexOutOfBoundsException. Matching is case-sensitive and
   * ignores everything after the second character. For example, "Fe" and "Fe2O3" both match index
   * 42 and return 55.85, while "fe" returns -1.
   */
  public final double atomicWeight(String str) {
    // Only the first two characters are compared; one-letter symbols are padded with a space.
    StringBuffer elementName = new StringBuffer(0);
    // These two characters form the whole key, so the rest of str is never examined.
    elementName.append(str.charAt(0));
    elementName.append(str.charAt(1));
    // Sentinel for "not found". No stored mass is negative, so callers can test result < 0.
    double result = -1;
    int i=0;

    // The loop does not stop at a match; it always visits all 103 entries. If two entries ever
    // shared a symbol, the later index would win, because each match overwrites result.
    do
    {
      // Comparison uses equals, not ==. The stored symbols are distinct objects built with new
      // String, so reference comparison would not match them.
      if (elementName.toString().equals(symbols[i]))
          result = masses[i];

      i++;
    }
    while (i<ELEMENTS);

    // This is either a mass from the table or the -1 sentinel set before the scan.
    return result;
  }
}
