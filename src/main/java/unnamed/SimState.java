/*
 * Holds per-column numeric state sized from a FractionMatrixSolver: one weight per matrix row
 * except the last, one value per column, sixteen per-column peak arrays and two per-column flag
 * arrays. The constructor allocates every array and then calls resetPeaks, which fills peaks and
 * values with a large negative sentinel and sets the flags. computeValues later overwrites values
 * with a signed weighted sum down each matrix column, so weights must be filled before it is
 * called.
 */
package unnamed;

public final class SimState {
  ElementTable engine;

  // Data
  double[] values;
  /**
   * With config.rows equal to 1 this array is empty and computeValues yields 0 for every column;
   * config.rows of 0 makes the allocation throw NegativeArraySizeException.
   */
  double[] weights;

  private FractionMatrixSolver config;

  // Per-column arrays, reset to -1.0E200
  private double[] peakC;
  private double[] peakD;
  private double[] peakE;
  private double[] peakF;
  private double[] peakG;
  private double[] peakH;
  private double[] peakI;
  private double[] peakJ;
  private double[] peakK;
  private double[] peakL;
  private double[] peakM;
  private double[] peakN;
  private double[] peakO;
  private double[] peakP;
  private double[] peakQ;
  private double[] peakR;

  private boolean[] enabled;
  private boolean[] dirty;

  SimState(FractionMatrixSolver config) {
    this.config = config;
    this.engine = new ElementTable();

    // Allocate data arrays
    this.weights = new double[config.rows - 1];
    for (int i = 0; i < config.rows - 1; i++) {
      this.weights[i] = 0;
    }

    this.values = new double[config.cols];
    for (int i = 0; i < config.cols; i++) {
      this.values[i] = 0;
    }

    peakM = new double[config.cols];
    peakK = new double[config.cols];
    peakL = new double[config.cols];
    peakQ = new double[config.cols];
    peakR = new double[config.cols];
    peakN = new double[config.cols];
    peakO = new double[config.cols];
    peakP = new double[config.cols];
    peakE = new double[config.cols];
    peakC = new double[config.cols];
    peakD = new double[config.cols];
    peakF = new double[config.cols];
    peakG = new double[config.cols];
    enabled = new boolean[config.cols];
    dirty = new boolean[config.cols];

    this.peakI = new double[config.cols];
    peakJ = new double[config.cols];
    peakH = new double[config.cols];

    // Reset peaks
    resetPeaks();
  }

  private void resetPeaks() {
    // After construction, values also holds this sentinel rather than the zeros written in the
    // constructor.
    final double SENTINEL = -1.0E200;

    for (int i = 0; i < config.cols; i++) {
      peakM[i] = SENTINEL;
      peakK[i] = SENTINEL;
      peakL[i] = SENTINEL;
      peakQ[i] = SENTINEL;
      peakR[i] = SENTINEL;
      peakN[i] = SENTINEL;
      peakO[i] = SENTINEL;
      peakP[i] = SENTINEL;
      peakE[i] = SENTINEL;
      peakF[i] = SENTINEL;
      peakG[i] = SENTINEL;
      peakC[i] = SENTINEL;
      peakD[i] = SENTINEL;
      peakI[i] = SENTINEL;
      peakJ[i] = SENTINEL;
      peakH[i] = SENTINEL;
      values[i] = SENTINEL;
      enabled[i] = false;
      dirty[i] = false;
      // Columns start enabled only when there is more than one column and config is not yet
      // initialized; otherwise every flag stays false.
      if (config.cols > 1 && !config.initialized) {
        enabled[i] = true;
      }
    }
  }

  /**
   * Sets each column value to the weighted sum of the matrix column,
   * positive for columns before {@code ind} and negative from there on.
   */
  public final void computeValues(int ind) {
    // Example: with ind 2 and three columns, columns 0 and 1 add matrix[i][j].num * weights[i]
    // with sign +1 and column 2 with sign -1; an ind of 0 negates every column.
    for (int j = 0; j < config.cols; j++) {
      int phase;
      if (j >= ind) {
        phase = -1;
      } else {
        phase = 1;
      }

      values[j] = 0;
      // Only the num field of each matrix entry is used, and the last matrix row is never read.
      if ((config.rows - 1) > 0) {
        long sign = phase;
        for (int i = 0; i < (config.rows - 1); i++) {
          values[j] += sign * config.matrix[i][j].num * weights[i];
        }
      }
    }
  }
}
