/*
 * Computes a set of state results from a position (compared against the model's critical pressure)
 * and one more input, using a SteamProperties model for boundary and property lookups. The update
 * methods overwrite the result fields, and the getters read them back. When the target lies
 * between the two boundary values at that position, the results are blended linearly by fraction;
 * otherwise they come from single-point lookups and the blending fields are zeroed. clamped,
 * interior and positive record which case applied. applyMetricUnits switches the model's units
 * once and recomputes the stored state.
 */
package unnamed;

import SeldeNor.Resources;

public final class Solver {
  /**
   * True only when updateFromEnthalpy lands exactly on a boundary, with fraction 0 or 1.
   */
  private boolean clamped = false;
  /**
   * Set from the sign of fraction on the non-blended paths; updateFromEnthalpy sets it false on
   * the blended path.
   */
  private boolean positive = false;
  /**
   * True only when updateFromEnthalpy finds fraction strictly between 0 and 1.
   */
  private boolean interior = false;
  private double derivative = (double) 0;
  private double inverse = (double) 0;
  private double targetY = (double) 0;
  private double value = (double) 0;
  private double amplitude = (double) 0;
  private double lowerTerm = (double) 0;
  private double slope = (double) 0;
  private double correction = (double) 0;
  private double position = (double) 0;
  private double boundary = (double) 0;
  /**
   * Where targetY sits between amplitude and slope: 0 at amplitude, 1 at slope.
   */
  private double fraction = (double) 0;
  private double logTerm = (double) 0;
  private double lowerSlope = (double) 0;
  private double upperSlope = (double) 0;
  private double ratio = (double) 0;
  private double limit = (double) 0;
  private double baseTerm = (double) 0;
  private double crossTerm = (double) 0;
  private double spanTerm = (double) 0;
  private double scale = (double) 0;
  private double altitude = (double) 0;
  private double rateDelta = (double) 0;
  private double partial = (double) 0;
  private SteamProperties model = new SteamProperties();

  /**
   * Lets applyMetricUnits run only once.
   */
  private boolean initialized = false;

  /**
   * Converts the inputs to internal units, subtracts pos * volume
   * (scaled by 144 / 778.169262) from the first value and converts
   * the result back.
   */
  private double solveCorrection(double enthalpy, double pos, double volume) {
    // Example: with internal values 1000, 100 and 2, the result before conversion back is 1000 -
    // 100 * 2 * 144 / 778.169262, about 1000 - 37.01 = 962.99.
    return model.toDisplay(model.fromDisplay(enthalpy, 1)
        - model.fromDisplay(pos, 0)
        * model.fromDisplay(volume, 4)
        * 144.0/778.169262, 1);
  }

  /**
   * Sets the state from a position and a target value. When the target
   * lies between the two boundary values at this position the results
   * are interpolated; otherwise they come from the model's property lookup.
   */
  public final void updateFromEnthalpy(double inputPos, double val) {
    this.position = inputPos;
    this.targetY = val;
    boolean goToStore = false;
    // Above the critical pressure no boundary lookup is made, so the non-blended path is forced.
    if (position <= model.getCriticalPressure()) {
      this.boundary = position;
      this.limit = model.getSaturationTemperature(boundary);
      this.amplitude = model.getLiquidEnthalpy(boundary);
      this.slope = model.getVaporEnthalpy(boundary);
      // Example: amplitude 400, slope 2600 and targetY 1500 give fraction (1500 - 400) / 2200 =
      // 0.5.
      this.fraction = (targetY - amplitude)
          / (slope - amplitude);
    } else {
      this.limit = 0;
      boundary = 0;
      goToStore = true;
    }

    // The negated comparisons make this an inclusive range check, 0 <= fraction <= 1.
    if (!goToStore && (!(fraction < 0)) && (!(fraction > 1))) {
      this.positive = false;
      this.ratio = limit;
      this.lowerTerm = slope - amplitude;
      this.logTerm = model.getLiquidEntropy(boundary);
      this.upperSlope = model.getVaporEntropy(boundary);
      this.lowerSlope = upperSlope - logTerm;
      this.altitude = model.getLiquidVolume(boundary);
      this.partial = model.getVaporVolume(boundary);
      this.rateDelta = partial - altitude;
      // solveCorrection is applied to each boundary value with its own volume, and crossTerm is
      // their difference, used for blending.
      this.baseTerm = solveCorrection(amplitude, boundary,
                                      altitude);
      this.spanTerm = solveCorrection(slope, boundary, partial);
      this.crossTerm = spanTerm - baseTerm;
      // Exact 0 or 1 copies one boundary directly. Otherwise, for example, fraction 0.5 with
      // logTerm 1.3 and lowerSlope 6.0 gives value 4.3.
      if (this.fraction == 0) {
        this.value = logTerm;
        this.scale = altitude;
        this.correction = baseTerm;
        this.clamped = true;
        this.interior = false;
      } else if (this.fraction == 1) {
        this.value = upperSlope;
        this.scale = partial;
        this.correction = spanTerm;
        this.clamped = true;
        this.interior = false;
      } else {
        this.clamped = false;
        this.interior = true;
        this.correction = baseTerm + fraction * crossTerm;
        this.value = logTerm + fraction * lowerSlope;
        this.scale = altitude + fraction * rateDelta;
      }

      // This is double division, so a scale of 0 gives Infinity rather than an exception.
      this.inverse = 1.0 / scale;
      this.derivative = 0;
    } else {
      this.clamped = false;
      interior = false;
      if (fraction < 0) {
        this.positive = false;
      } else {
        this.positive = true;
      }

      double[] arr = new double[3];
      // fillProperties returns value and writes ratio to arr[0] and scale to arr[1]; arr[2] is not
      // read.
      this.value = model.fillProperties(position,
                                           targetY, arr);
      this.ratio = arr[0];
      this.scale = arr[1];
      this.inverse = 1.0 / scale;
      fraction = 0;
      this.correction = solveCorrection(targetY, position, scale);
      this.derivative = model.getSpecificHeat(position, ratio);
      // Every blending field is zeroed so that its getter reports 0 outside the blended case.
      this.amplitude = 0;
      this.slope = 0;
      this.lowerTerm = 0;
      this.logTerm = 0;
      this.lowerSlope = 0;
      this.upperSlope = 0;
      baseTerm = 0;
      crossTerm = 0;
      spanTerm = 0;
      altitude = 0;
      partial = 0;
      rateDelta = 0;
      fraction = 0;
    }
  }

  /**
   * Updates the state from the position and the value, then stores the value.
   *
   * @param position a pressure
   * @param val an entropy
   */
  public final void updateFromEntropy(double position, double val) {
    // The entropy is first turned into a target value for the interpolation, then value is
    // overwritten with the entropy itself.
    updateFromEnthalpy(position, model.getEnthalpyAt(position, val));
    // Reuses every other result of the enthalpy update.
    this.value = val;
  }

  /**
   * Updates the state from a position and a ratio. Stops after the
   * boundary values when {@code Resources.skipUpdate} is set.
   */
  public final void updateFromTemperature(double inputPos, double inputRatio) throws
      OutOfRangeException {
    this.position = inputPos;
    this.ratio = inputRatio;
    // Above the critical pressure, fraction is set to 1, so positive ends up true.
    if (position <= model.getCriticalPressure()) {
      this.boundary = position;
      this.limit = model.getSaturationTemperature(boundary);
      amplitude = model.getLiquidEnthalpy(boundary);
      slope = model.getVaporEnthalpy(boundary);
      this.targetY = model.getEntropyChecked(position, ratio);
      this.fraction = (targetY - amplitude)
          / (slope - amplitude);
    } else {
      this.limit = 0;
      boundary = 0;
      fraction = 1;
    }

    // When skipUpdate is set, only the fields assigned above change and every other result keeps
    // its previous value.
    if (Resources.skipUpdate) {
      return;
    }

    clamped = false;
    // This path never blends, so clamped and interior are false even when fraction lies between 0
    // and 1.
    interior = false;

    // A fraction of exactly 0 counts as not positive here, while updateFromEnthalpy treats a fraction of
    // 0 as interior.
    if (fraction <= 0) {
      this.positive = false;
    } else {
      this.positive = true;
    }

    // targetY is looked up again so it is also set above the critical pressure, where the earlier
    // lookup was skipped.
    targetY = model.getEntropyChecked(position, ratio);
    this.value = model.getHeatCapacityAt(position, ratio);
    this.scale = model.getVolumeAt(position, ratio);
    this.inverse = 1.0 / scale;
    this.correction = solveCorrection(targetY, position, scale);
    this.derivative = model.getSpecificHeat(position, ratio);
    fraction = 0;
    amplitude = 0;
    slope = 0;
    lowerTerm = 0;
    logTerm = 0;
    lowerSlope = 0;
    upperSlope = 0;
    baseTerm = 0;
    crossTerm = 0;
    spanTerm = 0;
    altitude = 0;
    partial = 0;
    rateDelta = 0;
  }

  /**
   * @return the derivative variable.
   */
  public final double getDerivative() {
    return this.derivative;
  }

  /**
   * Equals 1 / scale as of the latest completed update.
   */
  public final double getInverse() {
    return this.inverse;
  }

  public final String getLabelX() {
    return this.model.getDensityUnit().label;
  }

  public final double getTargetY() {
    return this.targetY;
  }

  public final String getLabelY() {
    return this.model.getEnthalpyUnit().label;
  }

  public final double getValue() {
    return this.value;
  }

  public final String getLabelZ() {
    return this.model.getSpecificHeatUnit().label;
  }

  public final double getAmplitude() {
    return this.amplitude;
  }

  public final double getLowerTerm() {
    return this.lowerTerm;
  }

  public final double getSlope() {
    return this.slope;
  }

  public final double getCorrection() {
    return this.correction;
  }

  public final String getLabelW() {
    return this.model.getInternalEnergyUnit().label;
  }

  public final double getPosition() {
    return this.position;
  }

  public final String getLabelV() {
    return this.model.getPressureUnit().label;
  }

  public final double getBoundary() {
    return this.boundary;
  }

  public final double getLimit() {
    return this.limit;
  }

  public final double getLogTerm() {
    return this.logTerm;
  }

  public final double getLowerSlope() {
    return this.lowerSlope;
  }

  public final double getUpperSlope() {
    return this.upperSlope;
  }

  public final String getLabelU() {
    return this.model.getHeatCapacityUnit().label;
  }

  public final double getRatio() {
    return this.ratio;
  }

  public final String getUnitsLabel() {
    return this.model.getTemperatureUnitLabel();
  }

  public final double getBaseTerm() {
    return this.baseTerm;
  }

  public final double getCrossTerm() {
    return this.crossTerm;
  }

  public final double getSpanTerm() {
    return this.spanTerm;
  }

  public final double getAltitude() {
    return this.altitude;
  }

  public final double getRateDelta() {
    return this.rateDelta;
  }

  public final double getPartial() {
    return this.partial;
  }

  public final double getScale() {
    return this.scale;
  }

  public final String getLabelT() {
    return this.model.getVolumeUnit().label;
  }

  public final boolean isClamped() {
    return this.clamped;
  }

  public final boolean isPositive() {
    return this.positive;
  }

  public final boolean isInterior() {
    return this.interior;
  }

  /**
   * Only the first call has an effect. A state with both position and targetY at 0 is left as is;
   * otherwise both are converted with toDisplay after the unit switch and fed back through
   * updateFromEnthalpy.
   */
  public final void applyMetricUnits() {
    if (!initialized) {
      this.model.useMetricUnits();
      if (this.position != 0 || this.targetY != 0) {
        double arg1 = this.model.toDisplay(this.position, 0);
        double arg2 = this.model.toDisplay(this.targetY, 1);

        // Any exception from the recomputation is discarded, and initialized is still set
        // afterwards.
        try {
          updateFromEnthalpy(arg1, arg2);
        } catch (Throwable ex) {

        }
      }

      initialized = true;
    }
  }
}
