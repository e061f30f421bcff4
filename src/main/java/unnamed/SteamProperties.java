/*
 * Answers steam-property queries in the user's display units, while SteamProperties2 receives
 * values in the units listed in imperialUnits. Each query runs fromDisplay on its inputs and calls
 * SteamProperties2. Pressure–temperature queries go through selectRegion, which picks a liquid (1)
 * or vapor (3) formula. The result then goes through toDisplay with the unit slot of the returned
 * quantity. activeUnits and metric are instance state that useMetricUnits switches together; the
 * unit getters read whichever table is active when they are called.
 */
package unnamed;

public final class SteamProperties
  {

    /**
     * Only r[4].value is read in this class, by getCriticalPressure.
     */
    private final static Reading r[] =
    {
      new Reading(0, 16000),
      new Reading(-1, 1860),
      new Reading(-0.1, 3),
      new Reading(25, 1600),
      new Reading(0.0664846132, 3208.234758592228),
      new Reading(25, 705.47),
    };

    /**
     * Fourteen unit slots indexed by quantity: 0 pressure, 1 enthalpy, 2 and 7 per-degree
     * quantities, 4 volume, 5 energy, 6 density, 13 temperature. Every factor is 1.0, so imperial
     * display values pass unchanged to SteamProperties2.
     */
    private static LabeledValue[] imperialUnits =
    {
      new LabeledValue(1.0, "psia"),
      new LabeledValue(1.0, "Btu/lbm"),
      new LabeledValue(1.0, "Btu/lbm/F"),
      new LabeledValue(1.0, "ft/s"),
      new LabeledValue(1.0, "ft3/lbm"),
      new LabeledValue(1.0, "Btu/lbm"),
      new LabeledValue(1.0, "lbm/ft3"),
      new LabeledValue(1.0, "Btu/lbm/F"),
      new LabeledValue(1.0, "Btu/h/ft/F"),
      new LabeledValue(1.0, "lbm/ft/s"),
      new LabeledValue(1.0, "lbf/ft"),
      new LabeledValue(1.0, "ft"),
      new LabeledValue(1.0, "lbm/hr/in2"),
      new LabeledValue(1.0, "F")
    };

    /**
     * Same slots; each factor is how many metric units equal one imperial unit, e.g. 1 psia is
     * 6.89475729 kPa and 1 ft3/lbm is 0.0624279606 m3/kg. Slot 13's factor is never read, because
     * temperature takes the offset formula in fromDisplay and toDisplay.
     */
    private static LabeledValue[] metricUnits =
    {
      new LabeledValue(6.89475729, "kPa"),
      new LabeledValue(2.326, "kJ/kg"),
      new LabeledValue(4.1868, "kJ/kg/C"),
      new LabeledValue(0.3048, "m/s"),
      new LabeledValue(0.0624279606, "m3/kg"),
      new LabeledValue(2.326, "kJ/kg"),
      new LabeledValue(16.0184634, "kg/m3"),
      new LabeledValue(4.1868, "kJ/kg/C"),
      new LabeledValue(1.73073467, "W/m/C"),
      new LabeledValue(1.48816394, "kg/m/s"),
      new LabeledValue(14.5939029, "N/m"),
      new LabeledValue(0.3048, "m"),
      new LabeledValue(0.1952971055, "kg/s/m2"),
      new LabeledValue(1.0, "C")
    };

    /**
     * activeUnits and metric must agree; setUnits is the only place that changes either after
     * construction.
     */
    private LabeledValue[] activeUnits = imperialUnits;
    private boolean metric = false;

    /**
     * Display to internal units: divides by the slot factor, e.g. metric 100 kPa / 6.89475729 ≈
     * 14.5 psia. Temperature uses 1.8·C + 32, so 100 C gives 212 F. An index outside 0..13 other
     * than 13 throws ArrayIndexOutOfBoundsException.
     */
    public final double fromDisplay(double number, int index)
    {
      switch(index)
      {
        case 13: if (metric) {return 1.8 * number + 32;} else {return number;}
        default: return number / activeUnits[index].value;
      }
    }

    /**
     * Inverse of fromDisplay: multiplies by the factor, and (212 − 32)·5/9 gives 100 C. The
     * product by 5 comes before the division by 9, so the arithmetic stays in double; 5/9 alone
     * would be integer 0.
     */
    public final double toDisplay(double number, int index)
    {
      switch(index)
      {
        case 13: if (metric) {return (number - 32) * 5/9;} else {return number;}
        default: return number * activeUnits[index].value;
      }
    }
    /**
     * Returns the liquid or vapor value in slot 7 units; returnValue starts at 0 so the switch
     * always leaves a defined result.
     */
    public final double getSpecificHeat(double pressure, double temperature)
    {
      double returnValue = 0, pressureSI = fromDisplay(pressure, 0), temperatureSI = fromDisplay(temperature, 13);
      switch(selectRegion(pressureSI, temperatureSI))
      {
        case 3: returnValue = SteamProperties2.vaporSpecificHeat(pressureSI, temperatureSI); break;
        case 1: returnValue = SteamProperties2.liquidSpecificHeat(pressureSI, temperatureSI); break;
      }
      return toDisplay(returnValue, 7);
    }
    /**
     * Treats r[4].value as an internal-unit pressure, e.g. about 22.1 MPa shown as kPa in metric.
     */
    public final double getCriticalPressure()
    {
      return toDisplay(r[4].value, 0);
    }
    /**
     * Each unit getter builds a new LabeledValue from the active slot, so the result reflects the
     * unit system at call time.
     */
    public final LabeledValue getDensityUnit()
    {
      return new LabeledValue(activeUnits[6]);
    }
    public final LabeledValue getInternalEnergyUnit()
    {
      return new LabeledValue(activeUnits[5]);
    }
    public final LabeledValue getEnthalpyUnit()
    {
      return new LabeledValue(activeUnits[1]);
    }
    public final LabeledValue getSpecificHeatUnit()
    {
      return new LabeledValue(activeUnits[2]);
    }
    public final LabeledValue getPressureUnit()
    {
      return new LabeledValue(activeUnits[0]);
    }
    public final LabeledValue getHeatCapacityUnit()
    {
      return new LabeledValue(activeUnits[7]);
    }
    public final String getTemperatureUnitLabel()
    {
      return new String(activeUnits[13].label);
    }
    public final LabeledValue getVolumeUnit()
    {
      return new LabeledValue(activeUnits[4]);
    }
    /**
     * Saturation lookups take only a pressure; the result is converted with the enthalpy slot 1.
     */
    public final double getLiquidEnthalpy(double pressure)
    {
      return toDisplay(SteamProperties2.saturatedLiquidEnthalpy(fromDisplay(pressure, 0)), 1);
    }
    public final double getVaporEnthalpy(double pressure)
    {
      return toDisplay(SteamProperties2.saturatedVaporEnthalpy(fromDisplay(pressure, 0)), 1);
    }
    /**
     * A fresh three-element array is passed to SteamProperties2 as scratch space; its contents are
     * dropped after the call.
     */
    public final double getEnthalpyAt(double pressure, double entropy)
    {
      return toDisplay(SteamProperties2.enthalpyFromPressureEntropy(fromDisplay(pressure, 0), fromDisplay(entropy, 2), new double[2 + 1]), 1);
    }
    /**
     * Returns the liquid or vapor enthalpy at this pressure and temperature, in slot 1 units.
     * Unlike the other region lookups, any region other than 1 or 3 throws OutOfRangeException
     * instead of yielding 0.
     */
    public final double getEntropyChecked(double pressure, double temperature) throws OutOfRangeException
    {
      double returnValue, pressureSI = fromDisplay(pressure, 0), temperatureSI = fromDisplay(temperature, 13);
      switch(selectRegion(pressureSI, temperatureSI))
      {
        case 3: returnValue = SteamProperties2.vaporEnthalpy(pressureSI, temperatureSI); break;
        case 1: returnValue = SteamProperties2.liquidEnthalpy(pressureSI, temperatureSI); break;
        default: throw new OutOfRangeException();
      }
      return toDisplay(returnValue, 1);
    }
    /**
     * Switches this instance to metric, and any exception is discarded. No method here switches
     * back to imperial units.
     */
    public final void useMetricUnits()
    {
      try
      {
        setUnits(metricUnits, true);
      }
      catch(Exception exception)
      {
      }
    }
    private void setUnits(LabeledValue[] metricUnits, boolean metric)
    {
      this.metric = metric;
      activeUnits = metricUnits;
    }
    public final double getLiquidEntropy(double pressure)
    {
      return toDisplay(SteamProperties2.saturatedLiquidEntropy(fromDisplay(pressure, 0)), 2);
    }
    public final double getVaporEntropy(double pressure)
    {
      return toDisplay(SteamProperties2.saturatedVaporEntropy(fromDisplay(pressure, 0)), 2);
    }
    /**
     * Returns SteamProperties2's liquid or vapor entropy converted with slot 2 units, or converted
     * 0 if neither branch runs.
     */
    public final double getHeatCapacityAt(double pressure, double temperature)
    {
      double returnValue = 0, pressureSI = fromDisplay(pressure, 0), temperatureSI = fromDisplay(temperature, 13);
      switch(selectRegion(pressureSI, temperatureSI))
      {
        case 3: returnValue = SteamProperties2.vaporEntropy(pressureSI, temperatureSI); break;
        case 1: returnValue = SteamProperties2.liquidEntropy(pressureSI, temperatureSI); break;
      }
      return toDisplay(returnValue, 2);
    }
    /**
     * Temperatures above 662 in internal units go to 3 before the saturation test, so
     * saturationPressure is evaluated only at or below that value.
     */
    private static int selectRegion(double pressureSI, double temperatureSI)
    {
      // 1 when the pressure lies above the saturation pressure at this temperature, otherwise 3
      return temperatureSI > 662 ? 3 : pressureSI > SteamProperties2.saturationPressure(temperatureSI) ? 1 : 3;
    }

    /**
     * properties needs at least two slots. After SteamProperties2 writes to it, slot 0 is
     * converted in place as a temperature and slot 1 as a volume, and the returned entropy uses
     * slot 2.
     */
    public final double fillProperties(double pressure, double enthalpy, double[] properties)
    {
      double returnValue = SteamProperties2.entropyFromPressureEnthalpy(fromDisplay(pressure, 0), fromDisplay(enthalpy, 1), properties);
      properties[0] = toDisplay(properties[0], 13);
      properties[1] = toDisplay(properties[1], 4);
      return toDisplay(returnValue, 2);
    }
    public final double getSaturationTemperature(double pressure)
    {
      return toDisplay(SteamProperties2.saturationTemperature(fromDisplay(pressure, 0)), 13);
    }
    public final double getLiquidVolume(double pressure)
    {
      return toDisplay(SteamProperties2.saturatedLiquidVolume(fromDisplay(pressure, 0)), 4);
    }
    public final double getVaporVolume(double pressure)
    {
      return toDisplay(SteamProperties2.saturatedVaporVolume(fromDisplay(pressure, 0)), 4);
    }

    /**
     * Same region dispatch as the other pressure–temperature lookups, returning specific volume in
     * slot 4 units.
     */
    public final double getVolumeAt(double pressure, double temperature)
    {
      double returnValue = 0, pressureSI = fromDisplay(pressure, 0), temperatureSI = fromDisplay(temperature, 13);
      switch(selectRegion(pressureSI, temperatureSI))
      {
        case 3: returnValue = SteamProperties2.vaporVolume(pressureSI, temperatureSI); break;
        case 1: returnValue = SteamProperties2.liquidVolume(pressureSI, temperatureSI); break;
      }
      return toDisplay(returnValue, 4);
    }

  }
