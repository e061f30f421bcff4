/*
 * Evaluates water and steam properties (specific heat, enthalpy, entropy, specific volume,
 * saturation pressure and temperature) from closed-form correlations over three regions. Public
 * functions choose a region by temperature or by region23BoundaryPressure. Each region function
 * calls its setupRegion method, which fills shared static term fields, and then combines those
 * terms into a result. Region-3 formulas take specific volume, so callers first solve
 * region3Volume, which iterates region3Pressure. The temperature solvers start from fitted
 * polynomials in the coefficient tables and refine by averaged secant steps. Every method is
 * static and synchronized on the class, so a setup and the formula reading its fields run under
 * one lock.
 */
package unnamed;

/**
 * All fields and methods are static. Implementing CoefficientTables lets coefficientsA to
 * coefficientsH be read unqualified, and every read of those arrays in this class uses index 1 or
 * higher.
 */
public final class SteamProperties2
implements CoefficientTables {
    /**
     * The setup methods record their last accepted inputs here; setupRegion3 stores its volume,
     * not a pressure, in lastPressure.
     */
    private static double lastPressure = 0.0;
    private static double lastTemperature = 0.0;
    /**
     * cachedFirstArg, cachedSecondArg, cachedResult and lastRegionCode form a one-entry result
     * cache. Region functions write their two inputs and their result, and most also write a code
     * (88 to 98, or 0). Only region3Enthalpy reads them back, returning cachedResult when both
     * inputs match and the code is 97.
     */
    private static double cachedFirstArg = 0.0;
    private static double cachedSecondArg = 0.0;
    /**
     * Inputs of the last region3Volume call.
     */
    private static double lastArgE = 0.0;
    private static double lastArgF = 0.0;
    /**
     * Public property functions record their inputs here and their result in lastOutput.
     */
    private static double lastArg1 = 0.0;
    private static double lastArg2 = 0.0;
    /**
     * lastI, lastJ, lastSolveCode and lastSolveResult form the solver cache. A vapour temperature
     * solver returns lastSolveResult at once when lastSolveCode is its own (56 or 34) and both
     * inputs equal lastI and lastJ. Any other writer of lastSolveCode (11, 32, 39, 40 or 0)
     * therefore forces the next solve to recompute.
     */
    private static double lastI = 0.0;
    private static double lastJ = 0.0;
    private static double cachedResult = 0.0;
    /**
     * Last volume that region3Volume returned from a converged solve or from the critical-point
     * shortcut; its 0.0 returns leave it unchanged.
     */
    private static double cachedLimit = 0.0;
    private static double lastOutput = 0.0;
    private static double lastSolveResult = 0.0;
    /**
     * Written by saturatedVaporProperties with the vapour enthalpy and by
     * liquidTemperatureFromEnthalpy with its result temperature.
     */
    private static double lastSaturationResult = 0.0;
    private static int lastRegionCode = 0;
    private static int lastSolveCode = 0;
    /**
     * Slope of the saturation pressure curve, written only by computeSaturationPressure when its
     * mode is not 82. saturationTemperature divides by it in its Newton step. The wet-state
     * branches of the two pressure-based entry points divide by it to get the liquid-to-vapour
     * volume change, using the value that the saturationTemperature solve inside
     * saturatedVaporProperties left behind.
     */
    private static double derivativeScale = 0.0;
    /**
     * lastQ, cachedS and lastBoundaryCode cache computeSaturationPressure by temperature and mode.
     * region23BoundaryPressure writes them with code 86, which neither mode 82 nor mode 83
     * accepts, so a boundary pressure is never returned as a saturation pressure.
     */
    private static double lastQ = 0.0;
    private static double lastR = 0.0;
    private static double cachedS = 0.0;
    /**
     * Running estimate of saturationTemperature, moved by each Newton step and returned on
     * convergence; lastR keeps its input pressure.
     */
    private static double lastT = 0.0;
    private static int lastBoundaryCode = 0;
    /**
     * Powers of the reduced temperature tempRatio = (T + 459.67) / 1165.14, set by setupRegion1.
     * The suffixes are not the exponents: tempSquared to tempThirteenth hold tr^2, tr^4, tr^6,
     * tr^7, tr^10, tr^11, tr^16, tr^17, tr^18, tr^19, tr^20 and tr^21. Each is built by
     * multiplying earlier products, for example tempSixth = tr^4 × tr^6.
     */
    private static double tempRatio;
    private static double tempSquared;
    private static double tempCubed;
    private static double tempFourth;
    private static double tempFifth;
    private static double tempSixth;
    private static double tempSeventh;
    private static double tempEighth;
    private static double tempNinth;
    private static double tempTenth;
    private static double tempEleventh;
    private static double tempTwelfth;
    private static double tempThirteenth;
    /**
     * Reduced pressure pr = p / 3208.234758592228 and its square, cube and fourth power, set by
     * setupRegion1.
     */
    private static double reducedPressure;
    private static double pressureSquared;
    private static double pressureCubed;
    private static double pressureFourth;
    private static double regionOneTermL;
    private static double regionOneTermM;
    private static double regionOneTermN;
    private static double regionOneTermO;
    private static double regionOneTermP;
    private static double regionOneTermQ;
    private static double regionOneTermR;
    private static double regionOneTermS;
    private static double regionOneTermT;
    private static double regionOneTermU;
    private static double regionOneTermV;
    private static double regionOneTermW;
    /**
     * Region-2 terms from setupRegion2. regionTwoTemp is the reduced temperature and
     * regionTwoTermZ is β = exp(0.7633333333 × (1 − tr)). regionTwoTermAa to regionTwoTermAq hold
     * β^2, β^3, β^4, β^6, β^8, β^10, β^11, β^13, β^14, β^17, β^18, β^19, β^24, β^25, β^27, β^28
     * and β^32.
     */
    private static double regionTwoTemp;
    private static double regionTwoTempSquared;
    private static double regionTwoTermZ;
    private static double regionTwoTermAa;
    private static double regionTwoTermAb;
    private static double regionTwoTermAc;
    private static double regionTwoTermAd;
    private static double regionTwoTermAe;
    private static double regionTwoTermAf;
    private static double regionTwoTermAg;
    private static double regionTwoTermAh;
    private static double regionTwoTermAi;
    private static double regionTwoTermAj;
    private static double regionTwoTermAk;
    private static double regionTwoTermAl;
    private static double regionTwoTermAm;
    private static double regionTwoTermAn;
    private static double regionTwoTermAo;
    private static double regionTwoTermAp;
    private static double regionTwoTermAq;
    /**
     * regionTwoPressure is the reduced pressure pr; regionTwoTermAs to regionTwoTermAx hold pr^2
     * up to pr^7 in order.
     */
    private static double regionTwoPressure;
    private static double regionTwoTermAs;
    private static double regionTwoTermAt;
    private static double regionTwoTermAu;
    private static double regionTwoTermAv;
    private static double regionTwoTermAw;
    private static double regionTwoTermAx;
    private static double regionTwoTermAy;
    private static double regionTwoTermAz;
    private static double regionTwoTermAA;
    private static double regionTwoTermAB;
    private static double regionTwoTermAC;
    private static double regionTwoTermAD;
    private static double regionTwoTermAE;
    private static double regionTwoTermAF;
    private static double regionTwoTermAG;
    private static double regionTwoTermAH;
    private static double regionTwoTermAI;
    private static double regionTwoTermAJ;
    private static double regionTwoTermAK;
    /**
     * Region-3 terms from setupRegion3. regionThreeTermAR is the reduced volume v /
     * 0.05077852889545364, AS is its inverse, and AT, AU and AV are AS^2, AS^5 and AS^6.
     * regionThreeTermBf to Bj hold q, q^2, q^3, q^30 and q^31, where q = (1 − tr) /
     * 0.03730882125753135.
     */
    private static double regionThreeTemp;
    private static double regionThreeTermAM;
    private static double regionThreeTermAN;
    private static double regionThreeTermAO;
    private static double regionThreeTermAP;
    private static double regionThreeTermAQ;
    private static double regionThreeTermAR;
    private static double regionThreeTermAS;
    private static double regionThreeTermAT;
    private static double regionThreeTermAU;
    private static double regionThreeTermAV;
    private static double regionThreeTermAW;
    private static double regionThreeTermAX;
    private static double regionThreeTermAY;
    private static double regionThreeTermAZ;
    private static double regionThreeTermBa;
    private static double regionThreeTermBb;
    private static double regionThreeTermBc;
    private static double regionThreeTermBd;
    private static double regionThreeTermBe;
    private static double regionThreeTermBf;
    private static double regionThreeTermBg;
    private static double regionThreeTermBh;
    private static double regionThreeTermBi;
    private static double regionThreeTermBj;

    // Precomputes the pressure and temperature terms of the liquid region.
    private static synchronized void setupRegion1(double pressure, double temperature) {
        // Inputs outside pressure 0 to 16000 or temperature 25 to 682 return before any field is
        // written, so every region-1 term keeps its value from the previous call.
        if (pressure < 0.0) return;
        if (pressure > 16000.0) return;
        if (temperature < 25.0) return;
        if (temperature > 682.0) return;
        lastPressure = pressure;
        double pr = pressure / 3208.234758592228;
        double pr2 = pr;
        reducedPressure = pr;
        double pr3 = pr * pr2;
        pressureSquared = pr3;
        pressureCubed = pr2 * pr3;
        pressureFourth = pr3 * pr3;
        // regionOneTermV becomes (7.002753165 + pr)^4. regionOneTermW adds 0.0002995284926·pr to
        // the inverse cube of the same sum.
        double t7 = 7.002753165 + reducedPressure;
        double sq = MathUtil.pow(t7, 3.0);
        regionOneTermV = sq * t7;
        regionOneTermW = 1.0 / sq + 0.0002995284926 * pr2;
        lastTemperature = temperature;
        double tr = (temperature + 459.67) / 1165.14;
        double tr2 = tr;
        tempRatio = tr;
        double tr4 = tr * tr2;
        double tr5 = tr4;
        tempSquared = tr4;
        double tr6 = tr4 * tr5;
        tempCubed = tr6;
        double tr7 = tr5 * tr6;
        tempFourth = tr7;
        tempFifth = tr2 * tr7;
        double tr8 = tr6 * tr7;
        tempSixth = tr8;
        tempSeventh = tr2 * tr8;
        double tr9 = tr7 * tr8;
        tempEighth = tr9;
        tempNinth = tr2 * tr9;
        double tr10 = tr5 * tr9;
        tempTenth = tr10;
        tempEleventh = tr2 * tr10;
        double tr11 = tr6 * tr9;
        tempTwelfth = tr11;
        tempThirteenth = tr2 * tr11;
        // When |dd| is at most 0.000158489, dd^9 would be below about 6e-35, so regionOneTermP
        // stays 0 and regionOneTermQ = dd·P is also 0. Otherwise P = dd^9 and Q = dd^10.
        double dd = 0.65371543 - tr2;
        regionOneTermP = 0.0;
        double pw;
        if (Math.abs(dd) > 0.000158489) {
            pw = MathUtil.pow(dd, 9.0);
            regionOneTermP = pw;
        } else {
            pw = regionOneTermP;
        }
        regionOneTermQ = dd * pw;
        // regionOneTermR = 1.15e-06 + tr^19 and regionOneTermS is its square; regionOneTermT =
        // 1.5108e-05 + tr^11.
        double rr = 1.15e-06 + tempEleventh;
        double rr2 = rr;
        regionOneTermR = rr;
        regionOneTermS = rr * rr2;
        double tt = 1.5108e-05 + tempSeventh;
        regionOneTermT = tt;
        // regionOneTermL = 1 − 0.8438375405·tr^2 − 0.0005362162162/tr^6. The next step makes
        // regionOneTermM its tr-derivative: 2 × 0.8438375405 = 1.687675081 and 6 × 0.0005362162162
        // = 0.0032172972972.
        double termL = 1.0 - 0.8438375405 * tempSquared - 0.0005362162162 / tempFourth;
        regionOneTermL = termL;
        double ratio = tempRatio;
        regionOneTermM = 0.0032172972972 / tempFifth - ratio * 1.687675081;
        double rp = reducedPressure;
        // regionOneTermU divides a cubic in pr by regionOneTermT squared.
        regionOneTermU = rp * (2.074838328e-07 + rp * (2.17402035e-08 + 1.105710498e-09 * rp)) / tt / tt;
        // regionOneTermN = L + sqrt(1.72·L^2 + 2·linearTerm) and regionOneTermO = N^(−5/17).
        // region1SpecificHeat rebuilds the same square root (2 × 0.0497585887 = 0.0995171774) in
        // order to differentiate N.
        double linearTerm = 0.0497585887 * rp - 0.07342278489 * ratio;
        double radicand = 1.72 * termL * termL + 2.0 * linearTerm;
        regionOneTermN = termL + Math.sqrt(radicand);
        regionOneTermO = MathUtil.pow(regionOneTermN, -0.29411764705882354);
    }

    // Precomputes the pressure and temperature terms of the vapour region.
    private static synchronized void setupRegion2(double pressure, double temperature) {
        // Accepts pressure 0 to 16000 and temperature −200 to 1600; otherwise it returns at once
        // and every region-2 field keeps its previous value. All β powers come from one exp call
        // followed by multiplications.
        if (pressure < 0.0) return;
        if (pressure > 16000.0) return;
        if (temperature < -200.0) return;
        if (temperature > 1600.0) return;
        lastPressure = pressure;
        double pr = pressure / 3208.234758592228;
        double pr2 = pr;
        regionTwoPressure = pr;
        double pr3 = pr * pr2;
        regionTwoTermAs = pr3;
        double pr4 = pr2 * pr3;
        regionTwoTermAt = pr4;
        double pr5 = pr3 * pr3;
        regionTwoTermAu = pr5;
        regionTwoTermAv = pr3 * pr4;
        regionTwoTermAw = pr4 * pr4;
        regionTwoTermAx = pr4 * pr5;
        lastTemperature = temperature;
        double tr = (temperature + 459.67) / 1165.14;
        double tr2 = tr;
        regionTwoTemp = tr;
        regionTwoTempSquared = tr * tr2;
        double b2 = MathUtil.exp(0.7633333333 * (1.0 - tr2));
        double b3 = b2;
        regionTwoTermZ = b2;
        double b4 = b2 * b3;
        regionTwoTermAa = b4;
        double b5 = b3 * b4;
        regionTwoTermAb = b5;
        double b6 = b4 * b4;
        regionTwoTermAc = b6;
        double b7 = b5 * b5;
        regionTwoTermAd = b7;
        double b8 = b6 * b6;
        regionTwoTermAe = b8;
        double b9 = b6 * b7;
        regionTwoTermAf = b9;
        double b10 = b3 * b9;
        regionTwoTermAg = b10;
        double b11 = b4 * b10;
        regionTwoTermAh = b11;
        double b12 = b7 * b8;
        regionTwoTermAi = b12;
        double b13 = b7 * b10;
        regionTwoTermAj = b13;
        double b14 = b8 * b9;
        regionTwoTermAk = b14;
        double b15 = b8 * b10;
        regionTwoTermAl = b15;
        double b16 = b10 * b11;
        regionTwoTermAm = b16;
        double b17 = b10 * b12;
        regionTwoTermAn = b17;
        double b18 = b11 * b12;
        regionTwoTermAo = b18;
        double b19 = b12 * b12;
        regionTwoTermAp = b19;
        regionTwoTermAq = b6 * b19;
        // AI, AJ and AK pre-scale β, β^6 and β^10 for the three rational terms that
        // region2Enthalpy and region2Entropy use.
        regionTwoTermAI = 0.1190610271 * b3;
        regionTwoTermAJ = 0.1683998803 * b7;
        regionTwoTermAK = 0.006552390126 * b9;
        double t1 = regionTwoTemp;
        // regionTwoTermAE = 15.74373327224142 − 34.17061978602506·tr + 19.31380707248914·tr^2.
        // region23BoundaryPressure multiplies this same quadratic by 3208.234758592228, so AE is
        // that boundary in reduced units and AF = pr / AE compares the state with it.
        double t2 = -34.17061978602506 + t1 * 19.31380707248914;
        regionTwoTermAE = 15.74373327224142 + t1 * t2;
        // Each denominator pairs an inverse pressure power with a β term: Ay uses pr^−6 with β^27,
        // AA uses pr^−5 with β^19, and AC uses pr^−4 with β^14. Az, AB and AD divide β times the
        // β-derivative of each β term by its denominator, for example AD = 14 × 0.4006073948·β^14
        // / AC = 5.6085035272·β^14 / AC.
        double t3 = 1.0 / regionTwoTermAw + b18 * (-0.8532322921 * b18 + 0.3460208861);
        regionTwoTermAy = t3;
        regionTwoTermAz = 27.0 * b18 * (-1.7064645842 * b18 + 0.3460208861) / t3;
        double t4 = 1.0 / regionTwoTermAv + 0.08636081627 * b15;
        regionTwoTermAA = t4;
        regionTwoTermAB = 1.64085550913 * b15 / t4;
        double t5 = 1.0 / regionTwoTermAu + 0.4006073948 * b12;
        regionTwoTermAC = t5;
        regionTwoTermAD = 5.6085035272 * b12 / t5;
        // regionTwoTermAH = 10·AE′/AE, where the bracket is dAE/dtr (2 × 19.31380707248914 =
        // 38.62761414497829).
        regionTwoTermAH = 10.0 * (-34.17061978602506 + t1 * 38.62761414497829) / regionTwoTermAE;
        double t6 = regionTwoPressure / regionTwoTermAE;
        regionTwoTermAF = t6;
        // AG = AF^10 only when |AF| exceeds 0.000158489. Below that the power would be under about
        // 1e-38, and AG stays 0.
        regionTwoTermAG = 0.0;
        if (Math.abs(t6) > 0.000158489) {
            regionTwoTermAG = MathUtil.pow(regionTwoTermAF, 10.0);
        }
    }

    // Precomputes the specific volume and temperature terms of the region near the critical point.
    private static synchronized void setupRegion3(double volume, double temperature) {
        // Accepts volume 0.0207 to 0.143 and temperature above 636 up to 1124.45; otherwise every
        // region-3 field keeps its previous value.
        if (volume < 0.0207) return;
        if (volume > 0.143) return;
        if (temperature <= 636.0) return;
        if (temperature > 1124.45) return;
        lastPressure = volume;
        double pr = volume;
        double t1 = volume / 0.05077852889545364;
        regionThreeTermAR = t1;
        double t2 = 0.05077852889545364 / pr;
        double t3 = t2;
        regionThreeTermAS = t2;
        double t4 = t2 * t3;
        double t5 = t4;
        regionThreeTermAT = t4;
        double t6 = t4 * t5;
        regionThreeTermAU = t6 * t3;
        regionThreeTermAV = t6 * t5;
        regionThreeTermAW = MathUtil.ln(t1);
        double s1 = regionThreeTermAS;
        // AZ and Bb are quartics in AS. Ba and Bc are AS^2 times their derivatives with respect to
        // AS, for example 2 × −2.690899373 = −5.381798746.
        regionThreeTermAZ = -1.717616747 + s1 * (3.526389875 + s1 * (-2.690899373 + s1 * (0.9070982605 + s1 * -0.1138791156)));
        double s2 = regionThreeTermAT;
        regionThreeTermBa = s2 * (3.526389875 + s1 * (-5.381798746 + s1 * (2.7212947815 + s1 * -0.4555164624)));
        regionThreeTermBb = 1.301023613 + s1 * (-2.642777743 + s1 * (1.996765362 + s1 * (-0.6661557013 + s1 * 0.08270860589)));
        regionThreeTermBc = s2 * (-2.642777743 + s1 * (3.993530724 + s1 * (-1.9984671039 + s1 * 0.33083442356)));
        double r1 = regionThreeTermAR;
        // Bd is a quadratic in the reduced volume and Be is its derivative.
        regionThreeTermBd = 0.0003426663535 + r1 * (-0.001236521258 + r1 * 0.001155018309);
        regionThreeTermBe = -0.001236521258 + 0.002310036618 * r1;
        lastTemperature = temperature;
        double tr = (temperature + 459.67) / 1165.14;
        double tr2 = tr;
        regionThreeTemp = tr;
        // Because tr = (T + 459.67)/1165.14, tr < 1 exactly when T < 705.47. AM = tr − 1 is the
        // variable of the temperature polynomials.
        regionThreeTermAM = tr - 1.0;
        double tq = (1.0 - tr2) / 0.03730882125753135;
        double tq2 = tq;
        regionThreeTermBf = tq;
        double tq3 = tq * tq2;
        regionThreeTermBg = tq3;
        regionThreeTermBh = tq2 * tq3;
        regionThreeTermBi = 0.0;
        double w1;
        // Bi = q^30 only when |q| > 0.0594557. Below that q^30 is under about 1.7e-37, so Bi and
        // Bj stay 0.
        if (Math.abs(tq2) > 0.0594557) {
            w1 = MathUtil.pow(regionThreeTermBh, 10.0);
            regionThreeTermBi = w1;
        } else {
            w1 = regionThreeTermBi;
        }
        regionThreeTermBj = regionThreeTermBf * w1;
        regionThreeTermAN = MathUtil.ln(regionThreeTemp);
        // AO = 1/tr, AP = AO^22 and AQ = AO^23; AX = AR^5/tr^2 and AY = AR^6/tr^2.
        double q1 = 1.0 / regionThreeTemp;
        regionThreeTermAO = q1;
        regionThreeTermAP = MathUtil.pow(q1, 22.0);
        regionThreeTermAQ = regionThreeTermAP * regionThreeTermAO;
        double a3 = MathUtil.pow(regionThreeTermAR, 5.0);
        double tl = regionThreeTemp;
        regionThreeTermAX = a3 / (tl * tl);
        regionThreeTermAY = regionThreeTermAR * regionThreeTermAX;
    }

    /**
     * Differentiates the region-1 terms twice in tr after setupRegion1. It writes cachedFirstArg,
     * cachedSecondArg and cachedResult but no region code.
     */
    private static synchronized double region1SpecificHeat(double pressure, double temperature) {
        cachedFirstArg = pressure;
        cachedSecondArg = temperature;
        setupRegion1(pressure, temperature);
        // d4 equals regionOneTermM and d6 is the tr-derivative of the square root inside N. d7 is
        // dM/dtr (7 × 0.0032172972972 = 0.0225210810804), and d8 and d9 are the first and second
        // tr-derivatives of N. a2 = N^(12/17) and a3 = N^(−22/17) are the powers that
        // differentiating N^(−5/17) produces.
        double a1 = MathUtil.pow(0.65371543 - tempRatio, 8.0);
        double termL = regionOneTermL;
        double sqrt = Math.sqrt(1.72 * termL * termL + 0.0995171774 * reducedPressure - 0.14684556978 * tempRatio);
        double a2 = MathUtil.pow(regionOneTermN, 0.7058823529411765);
        double a3 = MathUtil.pow(regionOneTermN, -1.2941176470588236);
        double tr = tempRatio;
        double tr7 = tempFifth;
        double d4 = -1.687675081 * tr + 0.0032172972972 / tr7;
        double d6 = (1.72 * termL * d4 - 0.07342278489) / sqrt;
        double d7 = -1.687675081 - 0.0225210810804 / (tr7 * tr);
        double d8 = d4 + d6;
        double d9 = d7 + 1.72 / sqrt * (d4 * d4 + termL * d7) - d6 * d6 / sqrt;
        double termO = regionOneTermO;
        double tr17 = tempNinth;
        cachedResult = (6824.687741 - tr * (tr * (-403996.66434 + tr * (1.18828572336E06 + tr * (tr
                * (2.5772525001E06 + tr * (-1.89469087164E06 + tr * (794157.79856 + tr * -145243.520136)))
                + -2.187823548E06))) + 78825.73574) - 7.982692717 * tr * (12.0 * (regionOneTermN / 29.0 - termL / 12.0)
                * (termO * d9 - a3 * 5.0 * d8 * d8 / 17.0) + 24.0 * (d8 / 29.0 - d4 / 12.0) * termO * d8
                + 17.0 * (d9 / 29.0 - d7 / 12.0) * a2) - tr * reducedPressure
                * (0.04568558108 + a1 * 21794.823027 + tr17 * 1.269716088e-10 * (722.0 * tempEleventh / regionOneTermR - 342.0) / regionOneTermS)
                + tempSixth * (242.0 * tempSeventh / regionOneTermT - 110.0) * regionOneTermU
                + 12.93441934 * tr17 * (43.41528 + 380.0 * tempSquared) * regionOneTermW
                - 2.54000306196e-11 * pressureFourth / tempThirteenth) * 0.02587358228005355;
        return cachedResult;
    }

    private static synchronized double region2SpecificHeat(double pressure, double temperature) {
        cachedFirstArg = pressure;
        cachedSecondArg = temperature;
        setupRegion2(pressure, temperature);
        double beta10 = regionTwoTermAf;
        // Each β^k coefficient here is the region2Enthalpy coefficient times k^2, for example
        // 1.388983801 × 9 = 12.500854209 for β^3. The sum is later scaled by 0.7633333333^2
        // because dβ/dtr = −0.7633333333·β.
        double d3 = regionTwoTermAb * (11.27293530142 * beta10 + 12.500854209);
        double beta = regionTwoTermZ;
        double d5 = beta * (27.18393802272 * regionTwoTermAj + 0.10458683572 * beta + -0.03373439453);
        double beta8 = regionTwoTermAe;
        double d6 = beta10 * (146.4777724896 * beta8 + 10.69036614);
        double d7 = regionTwoTermAi * (-373.4585441875 * regionTwoTermAg + -17.34117017584);
        double d8 = regionTwoTermAm * (610.1044847616 * beta8 + -404.4893844432 * regionTwoTermAc + 119.5212166272);
        double pr = regionTwoPressure;
        double d9 = d3 + pr * (d5 + pr * (d6 + pr * (d7 + pr * d8)));
        double tr = regionTwoTemp;
        // 16.83599274/tr minus the quadratic is the part without β or pressure.
        // region2SpecificHeatTerms adds the rational and AG terms and multiplies the total by tr.
        return region2SpecificHeatTerms(16.83599274 / tr - (0.8661325668 + tr * (-3.9286270182 + tr * 1.02782184696))
                + pr * d9 * 0.7633333333 * 0.7633333333);
    }

    /**
     * Reads only fields that setupRegion2 fills, and its only caller runs it right after that
     * setup. For each rational term N/D it forms the numerator (d3 to d5), the denominator (d6 to
     * d8, equal to pr^4·AC, pr^5·AA and pr^6·Ay) and the first tr-derivatives (d9 to d14). d15 is
     * the quotient-rule second derivative (N″ + (−2N′D′ − N·D″ + 2N·D′^2/D)/D)/D.
     */
    private static synchronized double region2SpecificHeatTerms(double base) {
        double beta11 = regionTwoTermAg;
        double beta = regionTwoTermZ;
        double pr4 = regionTwoTermAu;
        double d3 = beta11 * (0.1190610271 * beta + -0.09867174132) * pr4;
        double beta18 = regionTwoTermAk;
        double beta6 = regionTwoTermAd;
        double pr5 = regionTwoTermAv;
        double d4 = beta18 * (0.1683998803 * beta6 + -0.05809438001) * pr5;
        double beta14 = regionTwoTermAi;
        double beta10 = regionTwoTermAf;
        double pr6 = regionTwoTermAw;
        double d5 = beta14 * (0.006552390126 * beta10 + 0.0005710218649) * pr6;
        double d6 = 1.0 + 0.4006073948 * beta14 * pr4;
        double beta19 = regionTwoTermAl;
        double d7 = 1.0 + 0.08636081627 * beta19 * pr5;
        double beta27 = regionTwoTermAo;
        double d8 = 1.0 + beta27 * (-0.8532322921 * beta27 + 0.3460208861) * pr6;
        double d9 = -0.7633333333 * beta11 * (1.4287323252 * beta + -1.08538915452) * pr4;
        double d10 = -0.7633333333 * beta18 * (4.0415971272 * beta6 + -1.04569884018) * pr5;
        double d11 = -0.7633333333 * beta14 * (0.157257363024 * beta10 + 0.0079943061086) * pr6;
        double d12 = -4.281157692242383 * beta14 * pr4;
        double d13 = -1.2525197052478714 * beta19 * pr5;
        double d14 = -20.609999999099998 * beta27 * (-1.7064645842 * beta27 + 0.3460208861) * pr6;
        double d15 = (0.5826777777268889 * beta11 * (17.1447879024 * beta + -11.93928069972) * pr4
                + (d9 * -2.0 * d12 - d3 * (45.75130520243239 * beta14 * pr4) + d3 * 2.0 * d12 * d12 / d6) / d6) / d6
                + (0.5826777777268889 * beta18 * (96.9983310528 * beta6 + -18.82257912324) * pr5
                + (d10 * -2.0 * d13 - d4 * (18.165710790985035 * beta19 * pr5) + d4 * 2.0 * d13 * d13 / d7) / d7) / d7
                + (0.5826777777268889 * beta14 * (3.774176712576 * beta10 + 0.1119202855204) * pr6 + (d11 * -2.0 * d14
                - d5 * (424.772099962902 * beta27 * (-3.4129291684 * beta27 + 0.3460208861) * pr6)
                + d5 * 2.0 * d14 * d14 / d8) / d8) / d8;
        // d17 is dAE/dtr. d18 = AF·AG = AF^11 when AF > 0.000159 and weights the last bracket,
        // which combines the β polynomial with AE and its derivative.
        double tr = regionTwoTemp;
        double d17 = -34.17061978602506 + tr * 38.62761414497829;
        double termF = regionTwoTermAF;
        double d18 = termF > 0.000159 ? termF * regionTwoTermAG : 0.0;
        double termE = regionTwoTermAE;
        return tr * (base + d15 - d18 * ((110.0 / termE * d17 * d17 - 386.27614144978287) * (193.6587558 + beta
                * (-1388.522425
                + beta * (beta * (-6508.211677 + beta * (5745.984054 + beta * (-2693.088365 + beta * 523.5718623))) + 4126.607219)))
                + d17 * 20.0 * (0.7633333333 * beta * (-1388.522425 + beta
                * (beta * (-19524.635031 + beta * (22983.936216 + beta * (-13465.441825 + 3141.4311738 * beta))) + 8253.214438)))
                + termE * (0.5826777777268889 * beta * (-1388.522425 + beta * (beta
                * (-58573.905093 + beta * (91935.744864 + beta * (-67327.209125 + beta * 18848.5870428))) + 16506.428876)))))
                * 0.02587358228005355;
    }

    public static synchronized double vaporSpecificHeat(double pressure, double temperature) {
        lastArg1 = pressure;
        lastArg2 = temperature;
        // Below 462 the boundary is 16000, the top of the accepted pressure range, so region 2
        // applies. From 462 up, pressures above region23BoundaryPressure go to region 3 after a
        // volume solve.
        double boundary = temperature >= 462.0 ? region23BoundaryPressure(temperature) : 16000.0;
        lastOutput = pressure <= boundary ? region2SpecificHeat(pressure, temperature)
                : region3SpecificHeat(vaporRegion3Volume(pressure, temperature), temperature);
        return lastOutput;
    }

    public static synchronized double liquidSpecificHeat(double pressure, double temperature) {
        lastArg1 = pressure;
        lastArg2 = temperature;
        // From 662 up the liquid is evaluated in region 3 through a volume solve. The enthalpy,
        // entropy and volume counterparts switch only above 662, so at exactly 662 this function
        // alone uses region 3.
        lastOutput = temperature >= 662.0 ? region3SpecificHeat(liquidRegion3Volume(pressure, temperature), temperature)
                : region1SpecificHeat(pressure, temperature);
        return lastOutput;
    }

    private static synchronized double region3SpecificHeat(double volume, double temperature) {
        cachedFirstArg = volume;
        cachedSecondArg = temperature;
        // Code 0 stops region3Enthalpy from taking the specific heat now in cachedResult for an
        // enthalpy at the same volume and temperature.
        lastRegionCode = 0;
        setupRegion3(volume, temperature);
        double iv = regionThreeTermAS;
        double iv2 = regionThreeTermAT;
        double iv3 = iv * iv2;
        double vr = regionThreeTermAR;
        double lnVr = regionThreeTermAW;
        double d4 = 2.0 * (-4.29885092 * vr + iv * (43.1430538 + iv
                * (iv * (4.04172459 + iv * (1.55546326 + iv * (-1.66568935 + iv * 0.324881158))) + -14.1619313))
                + 29.3655325 * lnVr);
        double tm = regionThreeTermAM;
        double d5 = 6.0 * (7.94841842e-06 * vr + iv * (iv * (-83.615338 + iv * (35.8636517
                + iv * (iv * (-12.616064 + iv * (1.09717462 + iv * (2.12145492 + iv * -0.546529566))) + 7.51895954)))
                + 80.8859747) + 8.32875413 * lnVr) * tm;
        double iv5 = regionThreeTermAU;
        double invTr = regionThreeTermAO;
        double invTr23 = regionThreeTermAQ;
        double d6 = (2.75971776e-06 + -0.000509073985 * iv5) * (506.0 - 552.0 * invTr) * invTr23 + 210.636332;
        double d7 = invTr * (-2.803639146 + invTr * (7.39414284 + invTr * (-7.78924641 + invTr * 2.86779654546)));
        double vr6Tr2 = regionThreeTermAY;
        double tr = regionThreeTemp;
        double d9 = -tr * (d4 + d5 + vr6Tr2 / (tr * tr) * (d7 + 0.3317361201) + (-303.756743 + tm * (tm * (-2162.447484
                + tm * (tm
                * (-438700.7094 + tm * (1.9080249846E06 + tm * (-3.94999160192E06 + tm * 3.15473142816E06)))
                + 47141.9244)) + 133.24339248))) - d6;
        double vr5Tr2 = regionThreeTermAX;
        double d10 = 0.708636085 - iv2
                * (iv * (-24.0778008 + iv * (16.21312266 + iv * (-3.975460172 + iv * 0.313761591))) + 12.3679455)
                + -7.74743016 * iv + 2.0 * (-4.29885092 - iv2 * (43.1430538 + iv
                * (iv * (12.12517377 + iv * (6.22185304 + iv * (-8.32844675 + iv * 1.949286948))) + -28.3238626))
                + 29.3655325 * iv) * tm + 3.0 * (7.94841842e-06 - iv2 * (iv * (-167.230676 + iv * (107.5909551 + iv
                * (iv * (-63.08032 + iv * (6.58304772 + iv * (14.85018444 + iv * -4.372236528))) + 30.07583816)))
                + 80.8859747) + 8.32875413 * iv) * tm * tm - -0.002545369925 * regionThreeTermAV * (-22.0 + 23.0 * invTr) * invTr23 - 6.0
                * vr5Tr2 * invTr * (invTr
                * (-0.7009097865 + invTr * (1.478828568 + invTr * (-1.298207735 + invTr * 0.40968522078))) + 0.1105787067);
        // d10 repeats region3Pressure's tm polynomials with their coefficients multiplied by 1, 2
        // and 3, the pattern of a tm-derivative. d11 carries one more power of AS than the
        // matching pressure terms, the pattern of a volume derivative. The result adds
        // tr·d10^2/d11 to d9.
        double d11 = iv3 * (-15.54350078 + iv * (25.22764512 + iv * (iv * (42.0839414 + iv * (-34.3948764 + iv
                * (iv * (6.510020328 + iv * (-5.9104839168 + iv * (1.747163151 + iv * -0.1864176336))) + 9.37179957)))
                + -33.21684456))) - -4.311577033 * iv2 + tm * (iv3
                * (iv * (-72.2334024 + iv * (64.85249064 + iv * (-19.87730086 + iv * 1.882569546))) + 24.735891)
                - -7.74743016 * iv2 + tm * (iv3 * (86.2861076 + iv
                * (iv * (48.50069508 + iv * (31.1092652 + iv * (-49.9706805 + iv * 13.645008636))) + -84.9715878))
                - 29.3655325 * iv2 + tm * (iv3 * (iv * (-501.692028 + iv * (430.3638204 + iv
                * (iv * (-378.48192 + iv * (46.08133404 + iv * (118.80147552 + iv * -39.350128752))) + 150.3791908)))
                + 161.7719494) - 8.32875413 * iv2))) + -0.01527221955 * iv5 * iv2 * (1.0 - invTr) * regionThreeTermAP + 30.0 * vr5Tr2 * iv
                * (invTr * (-0.2336365955 + invTr * (0.369707142 + invTr * (-0.259641547 + invTr * 0.06828087013)))
                + 0.05528935335);
        // Near-critical corrections apply only when tr < 1 and AR < 1, that is T < 705.47 and
        // volume < 0.05077852889545364. The same test guards the matching terms in
        // region3Pressure, region3Enthalpy and region3Entropy.
        if (tr < 1.0 && vr < 1.0) {
            double tq = regionThreeTermBf;
            double tq2 = regionThreeTermBg;
            // 718.4175679093288 is 26.80331262939954 squared, from two tr-derivatives of q, and
            // 26.80331262939954 = 1/0.03730882125753135.
            double d12 = 718.4175679093288 * (6.0 * tq * regionThreeTermAZ + 12.0 * tq2 * regionThreeTermBb + 992.0 * regionThreeTermBi * regionThreeTermBd);
            double tq3 = regionThreeTermBh;
            double tq31 = regionThreeTermBj;
            double d13 = 26.80331262939954 * (3.0 * tq2 * regionThreeTermBa + 4.0 * tq3 * regionThreeTermBc - 32.0 * tq31 * regionThreeTermBe);
            double d14 = tq3 * iv3 * (7.05277975 + iv * (-16.145396238 + iv * (10.885179126 + iv * -2.277582312)))
                    + tq * tq3 * iv3
                    * (-5.285555486 + iv * (11.980592172 + iv * (-7.9938684156 + iv * 1.6541721178)))
                    + tq * tq31 * 0.002310036618;
            d9 -= tr * d12;
            d10 += d13;
            d11 += d14;
        }
        // The same factor 0.02587358228005355 scales region1SpecificHeat, region2SpecificHeatTerms
        // and all three entropy formulas.
        cachedResult = (d9 + tr * d10 * d10 / d11) * 0.02587358228005355;
        return cachedResult;
    }

    public static synchronized double saturatedLiquidEnthalpy(double pressure) {
        lastArg1 = pressure;
        // At exactly 3208.234758592228 the saturation temperature is taken as 705.47 without
        // solving. Other pressures go through saturationTemperature, which returns 0.0 outside
        // 0.0664846132 to 3208.3. Above 662 the saturated-liquid volume (mode 102) feeds
        // region3Enthalpy.
        double satTemp = pressure != 3208.234758592228 ? saturationTemperature(pressure) : 705.47;
        lastOutput = satTemp > 662.0 ? region3Enthalpy(saturatedLiquidRegion3Volume(pressure, satTemp), satTemp)
                : region1Enthalpy(pressure, satTemp);
        return lastOutput;
    }

    private static synchronized double liquidEnthalpyAtSaturationTemperature(double temperature) {
        lastArg1 = temperature;
        // Mirror of saturatedLiquidEnthalpy keyed by temperature: 705.47 maps straight to
        // 3208.234758592228. Other temperatures go through saturationPressure, which returns 0.0
        // outside 25 to 705.5.
        double satPressure = temperature != 705.47 ? saturationPressure(temperature) : 3208.234758592228;
        lastOutput = temperature > 662.0 ? region3Enthalpy(saturatedLiquidRegion3Volume(satPressure, temperature), temperature)
                : region1Enthalpy(satPressure, temperature);
        return lastOutput;
    }

    public static synchronized double saturatedVaporEnthalpy(double pressure) {
        lastArg1 = pressure;
        // Same pattern as saturatedLiquidEnthalpy, but uses the saturated-vapour volume (mode 103)
        // in region 3 and region 2 at or below 662.
        double satTemp = pressure != 3208.234758592228 ? saturationTemperature(pressure) : 705.47;
        lastOutput = satTemp > 662.0 ? region3Enthalpy(saturatedVaporRegion3Volume(pressure, satTemp), satTemp)
                : region2Enthalpy(pressure, satTemp);
        return lastOutput;
    }

    private static synchronized double region1Enthalpy(double pressure, double temperature) {
        cachedFirstArg = pressure;
        cachedSecondArg = temperature;
        // Code 89 marks cachedResult as a region-1 enthalpy.
        lastRegionCode = 89;
        setupRegion1(pressure, temperature);
        double tr = tempRatio;
        double d4 = tr * (-270670.12452 + tr * (99269.72482 + tr * -16138.168904)) + 429542.08335;
        double tr2 = tempSquared;
        double termN = regionOneTermN;
        double termL = regionOneTermL;
        double termM = regionOneTermM;
        double pr = reducedPressure;
        // The constant 1.041652890414346e-08 and the scale 30.14634565778159 also appear in
        // region2Enthalpy and region3Enthalpy.
        cachedResult = (6824.687741 * tr + -542.2063673
                - tr2 * (tr * (-134665.55478 + tr * (tr * (-437564.7096 + tr * d4) + 297071.43084)) + 39412.86787)
                + regionOneTermO * 7.982692717 * (termN * (17.0 * (termN / 29.0 - termL / 12.0) + 5.0 * tr * termM / 12.0)
                + 0.07342278489 * tr - 0.72 * tr * termL * termM) + pr * (242.1647003 * (9.0 * tr + 0.65371543) * regionOneTermP
                + -0.02616571843 - 0.02284279054 * tr2 + 1.269716088e-10 * (20.0 * tempEleventh + 1.15e-06) / regionOneTermS)
                - (12.0 * tempSeventh + 1.5108e-05) * regionOneTermU + 12.93441934 * tempTenth * (2.41196 + 19.0 * tr2) * regionOneTermW
                + pressureCubed * (2.6685629068799995e-06 + 1.27000153098e-12 * pr / tempTwelfth) + 1.041652890414346e-08) * 30.14634565778159;
        return cachedResult;
    }

    private static synchronized double region2Enthalpy(double pressure, double temperature) {
        cachedFirstArg = pressure;
        cachedSecondArg = temperature;
        lastRegionCode = 93;
        setupRegion2(pressure, temperature);
        double tr = regionTwoTemp;
        // d5 = 0.7633333333·tr. Each β^k term enters with the factor (1 + k·d5), for example β^32
        // with 1 + 32·d5, which equals β^k minus tr times its tr-derivative divided by β^k.
        double d5 = 0.7633333333 * tr;
        double d6 = d5 * 18.0;
        double d7 = d5 * 24.0;
        double d8 = 16.83599274 * tr + 28.56067796 - regionTwoTempSquared * (0.4330662834 + tr * (-1.3095423394 + 0.25695546174 * tr));
        double d9 = 0.2075021122 * regionTwoTermAm * (d7 + 1.0);
        double pr = regionTwoPressure;
        double d10 = pr * (0.5958051609 * regionTwoTermAq * (1.0 + d5 * 32.0) + -0.5159303373 * regionTwoTermAp * (1.0 + d5 * 28.0) + d9);
        double beta14 = regionTwoTermAi;
        double d11 = pr
                * (-0.5975336707 * regionTwoTermAn * (1.0 + d5 * 25.0) + -0.08847535804 * beta14 * (1.0 + d5 * 14.0) + d10);
        double beta18 = regionTwoTermAk;
        double d12 = d6 + 1.0;
        double d13 = pr * (0.4520918904 * beta18 * d12 + 0.1069036614 * regionTwoTermAf * (1.0 + d5 * 10.0) + d11);
        double d14 = pr * (0.08390104328 * beta18 * d12 + 0.02614670893 * regionTwoTermAa * (1.0 + d5 * 2.0)
                + -0.03373439453 * regionTwoTermZ * (d5 + 1.0) + d13);
        double d15 = pr * (0.06670375918 * regionTwoTermAh * (1.0 + d5 * 13.0) + 1.388983801 * regionTwoTermAb * (1.0 + d5 * 3.0) + d14);
        // d16, d18 and d20 subtract d5 times AD, AB and Az from 1, giving the quotient-rule part
        // of the three rational terms.
        double d16 = 1.0 - d5 * regionTwoTermAD;
        double d17 = regionTwoTermAg * (regionTwoTermAI * (d16 + d5 * 12.0) + -0.09867174132 * (d16 + 11.0 * d5)) / regionTwoTermAC;
        double d18 = 1.0 - d5 * regionTwoTermAB;
        double d19 = beta18 * (regionTwoTermAJ * (d18 + d7) + -0.05809438001 * (d18 + d6)) / regionTwoTermAA;
        double d20 = 1.0 - d5 * regionTwoTermAz;
        double d21 = beta14 * (regionTwoTermAK * (d20 + d7) + 0.0005710218649 * (d20 + 14.0 * d5)) / regionTwoTermAy;
        double d22;
        // The AG term counts only when |pr| > 0.000351119. Each factor 1 + tr·(AH +
        // k·0.7633333333) comes from −tr times the tr-derivative of AG·β^k, since AG varies as
        // AE^−10 and AH = 10·AE′/AE.
        if (Math.abs(pr) > 0.000351119) {
            double beta = regionTwoTermZ;
            double termH = regionTwoTermAH;
            double d25 = beta * ((1.0 + tr * (termH + 4.579999998)) * 523.5718623);
            d22 = regionTwoPressure * regionTwoTermAG * ((1.0 + tr * termH) * 193.6587558 + beta * ((1.0 + tr * (termH + 0.7633333333)) * -1388.522425
                    + beta * ((1.0 + tr * (termH + 1.526666666)) * 4126.607219 + beta * ((1.0 + tr * (termH + 2.289999999))
                    * -6508.211677 + beta * ((1.0 + tr * (termH + 3.053333332)) * 5745.984054
                    + beta * ((1.0 + tr * (termH + 3.816666666)) * -2693.088365 + d25))))));
        } else {
            d22 = 0.0;
        }
        cachedResult = (d8 - d15 - d17 - d19 - d21 + d22 + 1.041652890414346e-08) * 30.14634565778159;
        return cachedResult;
    }

    public static synchronized double vaporEnthalpy(double pressure, double temperature) {
        lastArg1 = pressure;
        lastArg2 = temperature;
        // Same region choice as vaporSpecificHeat: region 2 throughout below 462, otherwise region
        // 3 above region23BoundaryPressure.
        double boundary = temperature >= 462.0 ? region23BoundaryPressure(temperature) : 16000.0;
        lastOutput = pressure > boundary ? region3Enthalpy(vaporRegion3Volume(pressure, temperature), temperature)
                : region2Enthalpy(pressure, temperature);
        return lastOutput;
    }

    public static synchronized double liquidEnthalpy(double pressure, double temperature) {
        lastArg1 = pressure;
        lastArg2 = temperature;
        // Only temperatures strictly above 662 use the region-3 liquid volume solve.
        lastOutput = temperature > 662.0 ? region3Enthalpy(liquidRegion3Volume(pressure, temperature), temperature)
                : region1Enthalpy(pressure, temperature);
        return lastOutput;
    }

    private static synchronized double saturatedLiquidEnthalpyAtTemperature(double temperature) {
        return liquidEnthalpyAtSaturationTemperature(temperature);
    }

    // Fills out with entropy and volume; returns the enthalpy.
    private static synchronized double vaporProperties(double pressure, double temperature, double[] out) {
        lastI = pressure;
        lastJ = temperature;
        // Code 32 matches neither solver's code, so the next vapour solve recomputes instead of
        // reusing lastSolveResult, which this method overwrites. Each of the three calls rewrites
        // lastArg1, lastArg2 and lastOutput, so only the enthalpy call's values remain.
        lastSolveCode = 32;
        out[1] = vaporVolume(pressure, temperature);
        out[0] = vaporEntropy(pressure, temperature);
        lastSolveResult = vaporEnthalpy(pressure, temperature);
        return lastSolveResult;
    }

    private static synchronized double liquidEnthalpyFromEntropy(double pressure, double entropy, double[] out) {
        // The temperature must be solved first, because out[0] receives it and liquidEnthalpy is
        // then evaluated at it.
        double temperature = liquidTemperatureFromEntropy(pressure, entropy);
        out[0] = temperature;
        return liquidEnthalpy(pressure, temperature);
    }

    // Returns the enthalpy; out receives temperature, volume and quality.
    public static synchronized double enthalpyFromPressureEntropy(double pressure, double entropy, double[] out) {
        // Below 3208.234758592228, an entropy under the saturated-liquid entropy means compressed
        // liquid. Quality is still computed from enthalpies, so it is below 0 whenever the
        // enthalpy is below the saturated-liquid enthalpy. All other states go to
        // enthalpyFromEntropyAboveLiquid.
        if (pressure < 3208.234758592228 && entropy < saturatedLiquidEntropy(pressure)) {
            double enthalpy = liquidEnthalpyFromEntropy(pressure, entropy, out);
            double liquidEnthalpy = saturatedLiquidEnthalpy(pressure);
            out[2] = (enthalpy - liquidEnthalpy) / (saturatedVaporEnthalpy(pressure) - liquidEnthalpy);
            out[1] = liquidVolume(pressure, out[0]);
            return enthalpy;
        }
        return enthalpyFromEntropyAboveLiquid(pressure, entropy, out, 63);
    }

    private static synchronized double enthalpyFromEntropyAboveLiquid(double pressure, double entropy, double[] out, int mode) {
        // At or above 3208.234758592228 every entropy goes straight to the vapour solver, and
        // quality is reported as 1.
        if (pressure >= 3208.234758592228) {
            double temperature = vaporTemperatureFromEntropy(pressure, entropy);
            double enthalpy = vaporEnthalpy(pressure, temperature);
            out[1] = vaporVolume(pressure, temperature);
            out[2] = 1.0;
            out[0] = temperature;
            return enthalpy;
        }
        if (!(entropy < 1.0611600477650245)) {
            // For entropy above 2.2039 the boundary is 0, so any positive pressure goes to the
            // vapour solver. Entropies below 1.0611600477650245 skip this test and go to the
            // saturation code.
            double boundary = entropy <= 2.2039 ? boundaryPressureForEntropy(entropy) : 0.0;
            if (pressure > boundary) {
                double temperature = vaporTemperatureFromEntropy(pressure, entropy);
                double enthalpy = vaporEnthalpy(pressure, temperature);
                out[1] = vaporVolume(pressure, temperature);
                out[2] = 1.0;
                out[0] = temperature;
                return enthalpy;
            }
            // At or below the saturated-vapour pressure for this entropy the state is wet or
            // saturated, and the saturation code below handles it.
        }
        // saturatedVaporProperties returns hg and fills out with Tsat, sg and vg. vg then moves to
        // out[1], where callers read the volume.
        double satVaporEnthalpy = saturatedVaporProperties(pressure, out);
        double temperature = out[0];
        double satVaporEntropy = out[1];
        out[1] = out[2];
        double enthalpy;
        double excess = entropy - satVaporEntropy;
        // In the wet region, sf is derived as sg minus the latent entropy hfg/(Tsat + 459.67)
        // rather than from a separate entropy call.
        if (excess < 0.0) {
            double satLiquidEnthalpy = saturatedLiquidEnthalpyAtTemperature(temperature);
            double latentHeat = satVaporEnthalpy - satLiquidEnthalpy;
            double latentEntropy = latentHeat / (temperature + 459.67);
            double satLiquidEntropy = satVaporEntropy - latentEntropy;
            if (entropy < satLiquidEntropy) {
                // An entropy below sf is out of range here.
                outOfRange();
            }
            // For example, sf = 0.5, sg = 1.5 and entropy 1.2 give quality 0.7 and enthalpy hf +
            // 0.7·hfg.
            double quality = (entropy - satLiquidEntropy) / (satVaporEntropy - satLiquidEntropy);
            out[2] = quality;
            enthalpy = satLiquidEnthalpy + quality * latentHeat;
            // By the Clapeyron relation, vg − vf equals the latent entropy divided by dp/dT;
            // derivativeScale holds that slope, and 778.169262/144 scales the result. The mixture
            // volume is vg − (1 − quality)·(vg − vf).
            double volumeChange = latentEntropy * 778.169262 / 144.0 / derivativeScale;
            out[1] -= (1.0 - quality) * volumeChange;
        } else {
            // A positive excess means superheated vapour, found by solving for temperature; an
            // exact match is saturated vapour and keeps hg, Tsat and vg.
            if (excess > 0.0) {
                temperature = vaporTemperatureFromEntropy(pressure, entropy);
                enthalpy = vaporEnthalpy(pressure, temperature);
                out[1] = vaporVolume(pressure, temperature);
            } else {
                enthalpy = satVaporEnthalpy;
            }
            out[2] = 1.0;
        }
        out[0] = temperature;
        return enthalpy;
    }

    // Fills out with saturation temperature, vapour entropy and vapour volume; returns the vapour enthalpy.
    private static synchronized double saturatedVaporProperties(double pressure, double[] out) {
        // A two-slot array collects the entropy and volume from vaporProperties, so they can be
        // placed in out[1] and out[2] after out[0] holds Tsat.
        double[] vaporOut = new double[2];
        double satTemp = lookupSaturationTemperature(pressure);
        out[0] = satTemp;
        double enthalpy = vaporProperties(pressure, satTemp, vaporOut);
        lastSaturationResult = enthalpy;
        out[1] = vaporOut[0];
        out[2] = vaporOut[1];
        return enthalpy;
    }

    private static synchronized double region3Enthalpy(double volume, double temperature) {
        double previousVolume = cachedFirstArg;
        double previousTemperature = cachedSecondArg;
        // A cache hit needs code 97, which only this method writes, together with the same volume
        // and temperature.
        if (previousVolume == volume && previousTemperature == temperature && lastRegionCode == 97) {
            return cachedResult;
        }
        cachedFirstArg = volume;
        cachedSecondArg = temperature;
        lastRegionCode = 97;
        setupRegion3(volume, temperature);
        double iv = regionThreeTermAS;
        double d5 = iv * (-12.0389004 + iv * (5.40437422 + iv * (-0.993865043 + 0.0627523182 * iv)))
                + 12.3679455;
        double vr = regionThreeTermAR;
        double lnVr = regionThreeTermAW;
        double d6 = -213.16465496700002 - 0.708636085 * vr + iv * (iv * (12.61382256 + iv * (iv
                * (10.52098535 + iv * (iv * (1.561966595
                + iv * (iv * (-0.7388104896 + iv * (0.194129239 + iv * -0.01864176336)) + 0.930002904))
                + -6.87897528)) + -11.07228152)) + -15.54350078) - iv * d5 + 3.435853127 * lnVr;
        double d7 = -202.88890184000002 - vr * -7.889065754999999 + iv
                * (12.3679455 + iv * (iv * (16.21312266 + iv * (-3.975460172 + iv * 0.313761591)) + -24.0778008))
                - 2.0 * iv * (iv
                * (-14.1619313 + iv * (iv * (1.55546326 + iv * (-1.66568935 + iv * 0.324881158)) + 4.04172459))
                + 43.1430538) - 58.731065 * lnVr;
        double iv2 = regionThreeTermAT;
        double d8 = -29.3655325 - vr * -8.597677994744739 + iv2
                * (iv * (8.08344918 + iv * (4.66638978 + iv * (-6.6627574 + iv * 1.62440579))) + -14.1619313) - 3.0
                * iv * (iv * (-83.615338 + iv * (35.8636517
                + iv * (iv * (-12.616064 + iv * (1.09717462 + iv * (2.12145492 + iv * -0.546529566))) + 7.51895954)))
                + 80.8859747) - 54.35179489 * lnVr;
        double d9 = -8.32875413 - 2.384525526e-05 * vr + iv * (-80.8859747 + iv2 * (35.8636517 + iv
                * (iv * (-37.848192 + iv * (4.38869848 + iv * (10.6072746 + iv * -3.279177396))) + 15.03791908)))
                - 16.65750826 * lnVr;
        double iv5 = regionThreeTermAU;
        double invTr = regionThreeTermAO;
        double d10 = (6.347350848e-05 + -0.01425407158 * iv5
                - (6.623322624e-05 + -0.014763145565 * iv5) * invTr) * regionThreeTermAP;
        double d11 = -regionThreeTermAY * (invTr * (-0.467273191 + invTr * (0.369707142 + invTr * (-0.06828087013 * invTr))) + 0.16586806005);
        double tm = regionThreeTermAM;
        double tr = regionThreeTemp;
        double d12 = tm * (-70535.56432 + -493748.95024 * tr + tm * (43815.71428 + 350525.71424 * tr));
        double d13 = -257.1600553 + tm * (-151.8783715 + -151.8783715 * tr + tm * (22.20723208 + 44.41446416 * tr
                + tm * (-180.203957 + -540.611871 * tr + tm * (2357.09622 + 9428.38488 * tr
                + tm * (-14623.35698 + -73116.7849 * tr + tm * (45429.1663 + 272574.9978 * tr + d12))))));
        double d14;
        // The tr-derivatives of q^3, q^4 and q^32 bring in 3, 4 and 32 times 26.80331262939954
        // (80.40993788819861, 107.21325051759815 and 857.7060041407852).
        if (tr < 1.0 && vr < 1.0) {
            double tq = regionThreeTermBf;
            double d15 = iv * (0.9070982605 * (tq + 80.40993788819861)
                    + iv * (-0.1138791156 * (2.0 * tq + 80.40993788819861)));
            double d17 = -2.0 * tq;
            double d16 = -tq;
            d14 = (-1.717616747 * (d17 + 80.40993788819861)
                    + iv * (3.526389875 * (d16 + 80.40993788819861) + iv * (-216.3750514463226 + d15)))
                    * regionThreeTermBg + (1.301023613 * (-3.0 * tq + 107.21325051759815) + iv * (-2.642777743
                    * (d17 + 107.21325051759815) + iv * (1.996765362 * (d16 + 107.21325051759815)
                    + iv * (-71.42071808720318 + iv * (0.08270860589 * (tq + 107.21325051759815)))))) * regionThreeTermBh - regionThreeTermBj
                    * (0.0003426663535 * (31.0 + tq - 857.7060041407852) + vr * (-0.001236521258
                    * (32.0 * tq - 857.7060041407852) + vr * 0.001155018309 * (33.0 * tq - 857.7060041407852)));
        } else {
            d14 = 0.0;
        }
        cachedResult = (d6 + tm * (d7 + tm * (d8 + tm * d9)) + d10 + d11 - d13 + d14 + 1.041652890414346e-08)
                * 30.14634565778159;
        return cachedResult;
    }

    // Pressure on the boundary between the vapour region and the near-critical region.
    private static synchronized double region23BoundaryPressure(double temperature) {
        // Returns 0.0 outside 25 to 1600. Its callers reach it only from 462 up.
        if (temperature < 25.0) return 0.0;
        if (temperature > 1600.0) return 0.0;
        lastBoundaryCode = 86;
        lastQ = temperature;
        double tr = (temperature + 459.67) / 1165.14;
        // Example: at 700, tr = 1159.67/1165.14 = 0.995305 and the quadratic gives 0.86642, so the
        // boundary is about 2780. Code 86 marks cachedS as a boundary pressure.
        cachedS = (15.74373327224142 + tr * (-34.17061978602506 + tr * 19.31380707248914)) * 3208.234758592228;
        return cachedS;
    }

    public static synchronized double saturationPressure(double temperature) {
        // Mode 82 skips the slope, so derivativeScale is left unchanged.
        return computeSaturationPressure(temperature, 82);
    }

    // Mode 83 also stores the slope dp/dT of the saturation curve.
    private static synchronized double computeSaturationPressure(double temperature, int mode) {
        boolean sameTemperature = temperature == lastQ;
        int code = lastBoundaryCode;
        // A cached mode-83 value serves both modes, because mode 83 stored the pressure and the
        // slope together. A mode-82 value serves only mode 82, since no slope was stored with it.
        if (sameTemperature && mode == code) {
            return cachedS;
        }
        if (sameTemperature && 83 == code) {
            return cachedS;
        }
        // Outside 25 to 705.5 it returns 0.0 before writing any cache field.
        if (temperature < 25.0) return 0.0;
        if (temperature > 705.5) return 0.0;
        lastBoundaryCode = mode;
        lastQ = temperature;
        // With d2 = 1 − tr, the pressure is 3208.234758592228·exp(d4/d7 − d2/d6). At 705.47, tr =
        // 1165.14/1165.14 = 1 and d2 = 0, so the exponent is 0 and the result is exactly
        // 3208.234758592228.
        double d1 = (temperature + 459.67) / 1165.14;
        double d2 = 1.0 - d1;
        double d3 = d2 * (-26.08023696 + d2 * (-168.1706546 + d2 * (64.23285504 + d2 * -118.9646225))) + -7.691234564;
        double d4 = d2 * d3;
        double d5 = 1.0 + d2 * (4.16711732 + d2 * 20.9750676);
        double d6 = d2 * 1E09 * d2 + 6.0;
        double d7 = d1 * d5;
        cachedS = 3208.234758592228 * MathUtil.exp(d4 / d7 - d2 / d6);
        double d8 = cachedS;
        if (mode == 82) {
            return d8;
        }
        double d9 = d2 * (-52.16047392 + d2 * (-504.5119638 + d2 * (256.93142016 + d2 * -594.8231125)));
        // The slope is the pressure d8 times the tr-derivative of the exponent, divided by 1165.14
        // because dtr/dT = 1/1165.14. d9 holds the derivative of the polynomial inside d3.
        derivativeScale = d8 / 1165.14 * ((d7 * -(d9 + -7.691234564) - d4 * (d5 - d1 * (4.16711732 + d2 * 41.9501352))) / (d7 * d7) + (d6 + d2 * (d2 * -2E09)) / (d6 * d6));
        return d8;
    }

    private static synchronized double saturationPressureWithDerivative(double temperature) {
        return computeSaturationPressure(temperature, 83);
    }

    private static synchronized double boundaryPressureForEntropy(double entropy) {
        return computeBoundaryPressureForEntropy(entropy, 11);
    }

    private static synchronized double computeBoundaryPressureForEntropy(double entropy, int mode) {
        // Code 11 invalidates the vapour solver caches. lastSolveResult is preset to
        // 3208.234758592228 and returned unchanged for the entropy 1.0611600477650245.
        lastSolveCode = 11;
        lastSolveResult = 3208.234758592228;
        lastI = entropy;
        // The end fits cover only entropies from 1.0611600477650245 to 2.2039.
        if (entropy > 2.2039 || entropy < 1.0611600477650245) {
            outOfRange();
        }
        double d3 = 0.0;
        // Below 1.086 a linear correction 956.24 − 880.25·s is added; at s = 1.08 it adds 5.57.
        if (entropy < 1.086) {
            d3 = 956.24 - entropy * 880.25;
        }
        int index;
        // Three exponentials of cubics in entropy occupy coefficientsA[1..4], [5..8] and [9..12].
        // They cover entropies from 1.60265 up, from 1.43 to 1.60265, and below 1.43. The sum is
        // multiplied by 1.0065 afterwards.
        if (entropy >= 1.60265) {
            index = 1;
        } else if (entropy >= 1.43) {
            index = 5;
        } else {
            if (entropy == 1.0611600477650245) {
                return lastSolveResult;
            }
            index = 9;
        }
        lastSolveResult = MathUtil.exp(entropy * (entropy * (entropy * coefficientsA[index] + coefficientsA[index + 1]) + coefficientsA[index + 2]) + coefficientsA[index + 3]) + d3;
        lastSolveResult *= 1.0065;
        return lastSolveResult;
    }

    private static synchronized double region3Pressure(double volume, double temperature) {
        cachedFirstArg = volume;
        cachedSecondArg = temperature;
        // Code 96. Sums polynomials in AS for each power of tm, an AV·AQ term, an AX term in
        // powers of AO and the near-critical correction, then scales the reduced result by
        // 3208.234758592228. region3Volume calls it repeatedly to find the volume for a given
        // pressure.
        lastRegionCode = 96;
        setupRegion3(volume, temperature);
        double iv = regionThreeTermAS;
        double d4 = iv * (0.1747163151 + iv * -0.0169470576) + -0.6567204352;
        double iv2 = regionThreeTermAT;
        double d5 = -0.017226042 - iv2 * (iv * (8.40921504 + iv * (iv
                * (8.41678828 + iv * (iv * (1.33882851 + iv * (iv * d4 + 0.813752541)) + -5.7324794)) + -8.30421114))
                + -7.77175039) + -4.311577033 * iv;
        double d6 = 0.708636085 - iv2
                * (12.3679455 + iv * (iv * (16.21312266 + iv * (-3.975460172 + iv * 0.313761591)) + -24.0778008))
                + -7.74743016 * iv;
        double d7 = -4.29885092 - iv2 * (iv
                * (-28.3238626 + iv * (iv * (6.22185304 + iv * (-8.32844675 + iv * 1.949286948)) + 12.12517377))
                + 43.1430538) + 29.3655325 * iv;
        double d8 = 7.94841842e-06 - iv2 * (iv * (-167.230676 + iv * (iv
                * (30.07583816 + iv * (iv * (6.58304772 + iv * (14.85018444 + iv * -4.372236528)) + -63.08032))
                + 107.5909551)) + 80.8859747) + 8.32875413 * iv;
        double d9 = -0.002545369925 * regionThreeTermAV * regionThreeTermAQ;
        double invTr = regionThreeTermAO;
        double d10 = invTr * (0.369707142 + invTr * (-0.259641547 + invTr * 0.06828087013));
        double d11 = 6.0 * regionThreeTermAX * (0.05528935335 + invTr * (d10 + -0.2336365955));
        double d12;
        if (regionThreeTemp < 1.0 && regionThreeTermAR < 1.0) {
            double tq = regionThreeTermBf;
            d12 = regionThreeTermBh * (regionThreeTermBa + tq * regionThreeTermBc) - tq * regionThreeTermBj * regionThreeTermBe;
        } else {
            d12 = 0.0;
        }
        double tm = regionThreeTermAM;
        cachedResult = (-d5 + tm * (-d6 - tm * (d7 + d8 * tm) + d9) - d11 + d12) * 3208.234758592228;
        return cachedResult;
    }

    public static synchronized double saturatedLiquidEntropy(double pressure) {
        lastArg1 = pressure;
        // Same saturation-temperature shortcut as saturatedLiquidEnthalpy; above 662 the entropy
        // comes from region 3 at the saturated-liquid volume.
        double satTemp = pressure != 3208.234758592228 ? saturationTemperature(pressure) : 705.47;
        lastOutput = satTemp > 662.0 ? region3Entropy(saturatedLiquidRegion3Volume(pressure, satTemp), satTemp)
                : region1Entropy(pressure, satTemp);
        return lastOutput;
    }

    public static synchronized double saturatedVaporEntropy(double pressure) {
        lastArg1 = pressure;
        // Region 3 at the saturated-vapour volume above 662, region 2 at Tsat otherwise.
        double satTemp = pressure != 3208.234758592228 ? saturationTemperature(pressure) : 705.47;
        lastOutput = satTemp > 662.0 ? region3Entropy(saturatedVaporRegion3Volume(pressure, satTemp), satTemp)
                : region2Entropy(pressure, satTemp);
        return lastOutput;
    }

    private static synchronized double region1Entropy(double pressure, double temperature) {
        cachedFirstArg = pressure;
        cachedSecondArg = temperature;
        // Code 90. The constant −(−1.592890331491229e-06) is added in all three entropy formulas,
        // and each result is scaled by 0.02587358228005355.
        lastRegionCode = 90;
        setupRegion1(pressure, temperature);
        double tr = tempRatio;
        double d4 = tr * (-315781.81194 + tr * (113451.11408 + tr * -18155.440017)) + 515450.50002;
        double pr = reducedPressure;
        cachedResult = (6824.687741 * MathUtil.ln(tr) - (tr
                * (78825.73574 + tr * (tr * (396095.24112 + tr * (-546955.887 + tr * d4)) + -201998.33217))
                + -20966.66205) + 7.982692717 * ((5.0 * regionOneTermN / 12.0 - 0.72 * regionOneTermL) * regionOneTermM + 0.07342278489) * regionOneTermO
                + (-0.00152241179 - 0.04568558108 * tempRatio + 2421.647003 * regionOneTermP + 2.4124605672e-09 * tempTenth / regionOneTermS) * pr
                - 11.0 * tempSixth * regionOneTermU + 12.93441934 * tempNinth * (2.55384 + 20.0 * tempSquared) * regionOneTermW
                + pressureCubed * (1.308119072e-05 + 1.2095252676e-12 * pr / tempThirteenth) - -1.592890331491229e-06) * 0.02587358228005355;
        return cachedResult;
    }

    private static synchronized double region2Entropy(double pressure, double temperature) {
        cachedFirstArg = pressure;
        cachedSecondArg = temperature;
        lastRegionCode = 94;
        setupRegion2(pressure, temperature);
        double tr = regionTwoTemp;
        double pr = regionTwoPressure;
        // d5 holds the logarithmic terms in tr and pr. The β coefficients below are the
        // region2Enthalpy ones times their power k, for example 32 × 0.5958051609 = 19.0657651488.
        // A single 0.7633333333 factor is applied to the whole sum.
        double d5 = 16.83599274 * MathUtil.ln(tr) - 4.260321147626083 * MathUtil.ln(pr)
                - tr * (0.8661325668 + tr * (-1.9643135091 + tr * 0.34260728232)) - -54.38923329;
        double beta8 = regionTwoTermAe;
        double d6 = pr * (regionTwoTermAm * (19.0657651488 * beta8 + -14.4460494444 * regionTwoTermAc + 4.9800506928));
        double beta14 = regionTwoTermAi;
        double beta11 = regionTwoTermAg;
        double d7 = pr * (beta14 * (-14.9383417675 * beta11 + -1.23865501256) + d6);
        double beta10 = regionTwoTermAf;
        double d8 = pr * (beta10 * (8.1376540272 * beta8 + 1.069036614) + d7);
        double beta = regionTwoTermZ;
        double d10 = pr * (beta * (1.51021877904 * regionTwoTermAj + 0.05229341786 * beta + -0.03373439453) + d8);
        double d11 = pr * (regionTwoTermAb * (0.86714886934 * beta10 + 4.166951403) + d10);
        double termD = regionTwoTermAD;
        // d12 to d14 are the rational terms, with k − AD, k − AB and k − Az in place of the
        // enthalpy's d5-weighted factors.
        double d12 = beta11 * (regionTwoTermAI * (12.0 - termD) + -0.09867174132 * (11.0 - termD)) / regionTwoTermAC;
        double termB = regionTwoTermAB;
        double d13 = regionTwoTermAk * (regionTwoTermAJ * (24.0 - termB) + -0.05809438001 * (18.0 - termB)) / regionTwoTermAA;
        double termZ = regionTwoTermAz;
        double d14 = beta14 * (regionTwoTermAK * (24.0 - termZ) + 0.0005710218649 * (14.0 - termZ)) / regionTwoTermAy;
        double termH = regionTwoTermAH;
        double d15 = beta * ((termH + 4.579999998) * 523.5718623);
        cachedResult = (d5 - 0.7633333333 * (d11 + d12 + d13 + d14) + pr * regionTwoTermAG * (termH * 193.6587558 + beta * ((termH
                + 0.7633333333) * -1388.522425 + beta * ((termH + 1.526666666) * 4126.607219 + beta * ((termH + 2.289999999)
                * -6508.211677
                + beta * ((termH + 3.053333332) * 5745.984054 + beta * ((termH + 3.816666666) * -2693.088365 + d15))))))
                - -1.592890331491229e-06) * 0.02587358228005355;
        return cachedResult;
    }

    public static synchronized double vaporEntropy(double pressure, double temperature) {
        lastArg1 = pressure;
        lastArg2 = temperature;
        // Same region choice as vaporEnthalpy.
        double boundary = temperature >= 462.0 ? region23BoundaryPressure(temperature) : 16000.0;
        lastOutput = pressure > boundary ? region3Entropy(vaporRegion3Volume(pressure, temperature), temperature)
                : region2Entropy(pressure, temperature);
        return lastOutput;
    }

    public static synchronized double liquidEntropy(double pressure, double temperature) {
        lastArg1 = pressure;
        lastArg2 = temperature;
        // Only temperatures strictly above 662 use the region-3 liquid volume solve.
        lastOutput = temperature > 662.0 ? region3Entropy(liquidRegion3Volume(pressure, temperature), temperature)
                : region1Entropy(pressure, temperature);
        return lastOutput;
    }

    private static synchronized double liquidEntropyFromEnthalpy(double pressure, double enthalpy, double[] out) {
        double temperature = liquidTemperatureFromEnthalpy(pressure, enthalpy);
        out[0] = temperature;
        return liquidEntropy(pressure, temperature);
    }

    // Returns the entropy; out receives temperature, volume and quality.
    public static synchronized double entropyFromPressureEnthalpy(double pressure, double enthalpy, double[] out) {
        // Only below 3208.234758592228 can an enthalpy under hf mean compressed liquid. Quality is
        // then below 0, and the volume comes from liquidVolume at the solved temperature.
        if (pressure < 3208.234758592228) {
            double liquidEnthalpy = saturatedLiquidEnthalpy(pressure);
            if (enthalpy < liquidEnthalpy) {
                double entropy = liquidEntropyFromEnthalpy(pressure, enthalpy, out);
                out[2] = (enthalpy - liquidEnthalpy) / (saturatedVaporEnthalpy(pressure) - liquidEnthalpy);
                out[1] = liquidVolume(pressure, out[0]);
                return entropy;
            }
        }
        // Pressures at or above 3208.234758592228 and enthalpies above 1204.79 go straight to the
        // vapour solver.
        if (pressure >= 3208.234758592228 || enthalpy > 1204.79) return vaporEntropyFromEnthalpy(pressure, enthalpy, out);
        // From 3100 up to the critical pressure the vapour threshold is 993.4. Below 3100 a
        // quartic gives it: in ln p with coefficientsG[6..9] and constant [10] under 400,
        // otherwise in p with [1..4] and constant [5].
        if (pressure >= 3100.0) {
            if (enthalpy >= 993.4) {
                return vaporEntropyFromEnthalpy(pressure, enthalpy, out);
            }
        } else {
            double x = pressure;
            int index;
            if (pressure < 400.0) {
                x = MathUtil.ln(pressure);
                index = 6;
            } else {
                index = 1;
            }
            int last = index + 3;
            double[] table = coefficientsG;
            double limit = 0.0;
            // Horner form: after four passes limit = (((g[i]·x + g[i+1])·x + g[i+2])·x +
            // g[i+3])·x, and the added constant completes the quartic.
            do {
                limit = (limit + table[index]) * x;
            } while (++index <= last);
            if (enthalpy >= limit + table[last + 1]) {
                return vaporEntropyFromEnthalpy(pressure, enthalpy, out);
            }
        }
        // Enthalpies below the threshold fall to the saturation test, which still sends states
        // above hg to the vapour solver.
        double satVaporEnthalpy = saturatedVaporProperties(pressure, out);
        double entropy = out[1];
        out[1] = out[2];
        double excess = enthalpy - satVaporEnthalpy;
        if (excess < 0.0) {
            double satLiquidEnthalpy = saturatedLiquidEnthalpyAtTemperature(out[0]);
            double latentHeat = satVaporEnthalpy - satLiquidEnthalpy;
            // sf = sg − hfg/(Tsat + 459.67), and entropy then rises linearly with quality from sf
            // to sg.
            double latentEntropy = latentHeat / (out[0] + 459.67);
            double satLiquidEntropy = entropy - latentEntropy;
            if (enthalpy < satLiquidEnthalpy) {
                outOfRange();
            }
            double quality = (enthalpy - satLiquidEnthalpy) / latentHeat;
            out[2] = quality;
            entropy = satLiquidEntropy + quality * (entropy - satLiquidEntropy);
            // Same Clapeyron volume change as in enthalpyFromEntropyAboveLiquid, using
            // derivativeScale from the saturationTemperature solve.
            double volumeChange = latentEntropy * 778.169262 / 144.0 / derivativeScale;
            out[1] -= (1.0 - quality) * volumeChange;
        } else if (excess > 0.0) {
            entropy = vaporEntropyFromEnthalpy(pressure, enthalpy, out);
        } else {
            out[2] = 1.0;
        }
        return entropy;
    }

    private static synchronized double vaporEntropyFromEnthalpy(double pressure, double enthalpy, double[] out) {
        // out[0] is written first because vaporVolume reads the temperature back from it.
        double temperature = vaporTemperatureFromEnthalpy(pressure, enthalpy);
        out[0] = temperature;
        double entropy = vaporEntropy(pressure, temperature);
        out[1] = vaporVolume(pressure, out[0]);
        out[2] = 1.0;
        return entropy;
    }

    private static synchronized double region3Entropy(double volume, double temperature) {
        cachedFirstArg = volume;
        cachedSecondArg = temperature;
        // Code 98. The near-critical term divides by 0.03730882125753135 because it is the
        // tr-derivative of q.
        lastRegionCode = 98;
        setupRegion3(volume, temperature);
        double iv = regionThreeTermAS;
        double d4 = iv * (-12.0389004 + iv * (5.40437422 + iv * (-0.993865043 + iv * 0.0627523182)));
        double vr = regionThreeTermAR;
        double lnVr = regionThreeTermAW;
        double d5 = 0.708636085 * vr + iv * (d4 + 12.3679455) + -7.74743016 * lnVr + 210.636332;
        double d6 = 2.0 * (-4.29885092 * vr + iv * (43.1430538 + iv
                * (iv * (4.04172459 + iv * (1.55546326 + iv * (-1.66568935 + 0.324881158 * iv))) + -14.1619313))
                + 29.3655325 * lnVr);
        double d7 = 3.0 * (7.94841842e-06 * vr + iv * (iv * (-83.615338 + iv * (35.8636517
                + iv * (iv * (-12.616064 + iv * (1.09717462 + iv * (2.12145492 + -0.546529566 * iv))) + 7.51895954)))
                + 80.8859747) + 8.32875413 * lnVr);
        double invTr = regionThreeTermAO;
        double d8 = (2.75971776e-06 + -0.000509073985 * regionThreeTermAU) * (22.0 - 23.0 * invTr) * regionThreeTermAQ - 210.636332 * regionThreeTermAN;
        double tr = regionThreeTemp;
        double d9 = regionThreeTermAY / tr * (invTr
                * (-0.7009097865 + invTr * (1.478828568 + invTr * (-1.298207735 + invTr * 0.40968522078))) + 0.1105787067);
        double tm = regionThreeTermAM;
        double d10 = tm * (-87740.14188 + tm * (318004.1641 + tm * (-564284.51456 + tm * 394341.42852)))
                + 11785.4811;
        double d11 = -257.1600553 + tm * (tm * (66.62169624 + tm * (-720.815828 + tm * d10)) + -303.756743);
        double d12;
        if (tr < 1.0 && vr < 1.0) {
            d12 = (regionThreeTermBg * (3.0 * regionThreeTermAZ + 4.0 * regionThreeTermBf * regionThreeTermBb) + 32.0 * regionThreeTermBj * regionThreeTermBd) / 0.03730882125753135;
        } else {
            d12 = 0.0;
        }
        cachedResult = (-d5 - tm * (d6 + d7 * tm) + d8 + d9 - d11 + d12 - -1.592890331491229e-06) * 0.02587358228005355;
        return cachedResult;
    }

    /**
     * Ends the computation of a range check that failed; the screen shows the message on its error
     * page. The solver caches are dropped first, so the same input fails again instead of
     * returning a stale cached result.
     */
    private static synchronized void outOfRange() {
        lastSolveCode = 0;
        throw new OutOfRangeException();
    }

    private static synchronized double vaporTemperatureFromEnthalpy(double pressure, double enthalpy) {
        return solveVaporTemperatureFromEnthalpy(pressure, enthalpy, 56);
    }

    private static synchronized double liquidTemperatureFromEnthalpy(double pressure, double enthalpy) {
        double[] ds = new double[3];
        lastI = pressure;
        lastJ = enthalpy;
        // Code 39 invalidates the vapour solver caches; this solver keeps no cache of its own.
        lastSolveCode = 39;
        if (enthalpy > 906.1 || enthalpy < -0.02) {
            outOfRange();
        }
        // The solution is capped at the saturation temperature, or at 705.47 above the critical
        // pressure.
        double satTemp = pressure <= 3208.234758592228 ? saturationTemperature(pressure) : 705.47;
        // Pressures below 200 are evaluated as 200 in the fits. Enthalpy is mapped to h =
        // (enthalpy + 500)/100, so enthalpy 100 gives h = 6.
        double lnPressure = MathUtil.ln(pressure < 200.0 ? 200.0 : pressure);
        double h = (enthalpy + 500.0) / 100.0;
        // Starting estimate and slope from fitted polynomials
        int index = 1;
        int slot = 1;
        // Pass one reads coefficientsE[1..20] for the starting temperature ds[1], and pass two
        // reads [21..40] for the slope dT/dh in ds[2]. Each pass adds a cubic in lnPressure (d10,
        // from index + 16) to four polynomials in h without constant (d11 to d14), weighted by
        // lnPressure^0 to ^3.
        while (true) {
            int last = index + 3;
            double d10 = 0.0;
            double d11 = 0.0;
            double d12 = 0.0;
            double d13 = 0.0;
            double d14 = 0.0;
            do {
                d10 = d10 * lnPressure + coefficientsE[index + 16];
                d14 = (d14 + coefficientsE[index + 12]) * h;
                d13 = (d13 + coefficientsE[index + 8]) * h;
                d12 = (d12 + coefficientsE[index + 4]) * h;
                d11 = (d11 + coefficientsE[index]) * h;
            } while (++index <= last);
            ds[slot] = ((d14 * lnPressure + d13) * lnPressure + d12) * lnPressure + d11 + d10;
            if (++slot > 2) break;
            index = 21;
        }
        double d6 = ds[2];
        // The start is capped at Tsat and one slope step gives the second point. If the two differ
        // by less than 0.01, the second is set 0.01 below the first, so the first secant has a
        // usable temperature gap.
        double d7 = ds[1] > satTemp ? satTemp : ds[1];
        double d8 = liquidEnthalpy(pressure, d7);
        double d9 = d7 + d6 * (enthalpy - d8);
        if (d9 > satTemp) {
            d9 = satTemp;
        }
        if (Math.abs(d7 - d9) < 0.01) {
            d9 = d7 - 0.01;
        }
        while (true) {
            double d11 = d9;
            double d12 = liquidEnthalpy(pressure, d11);
            double d13 = enthalpy - d12;
            double d14 = d8 - d12;
            // The slope is refreshed only when the enthalpy difference reaches 0.0004, as half the
            // old slope plus half the secant (d7 − d11)/(d8 − d12).
            if (Math.abs(d14) >= 0.0004) {
                d6 = 0.5 * (d6 * 1.0 + (d7 - d11) / d14);
                d9 = d11 + d6 * d13;
                if (d9 > satTemp) {
                    d9 = satTemp;
                }
            }
            // Convergence is |residual| < 0.04. The returned d9 is the estimate stepped from that
            // residual when the slope was refreshed, not the point just evaluated.
            if (Math.abs(d13) < 0.04) {
                lastSaturationResult = d9;
                return d9;
            }
            d8 = d12;
            d7 = d11;
        }
    }

    private static synchronized double solveVaporTemperatureFromEnthalpy(double pressure, double enthalpy, int mode) {
        double[] ds = new double[3];
        double previousPressure = lastI;
        double previousEnthalpy = lastJ;
        // Repeat calls with the same pressure and enthalpy return the previous result while
        // lastSolveCode is still 56.
        if (lastSolveCode == 56 && pressure == previousPressure && enthalpy == previousEnthalpy) {
            return lastSolveResult;
        }
        lastI = pressure;
        lastJ = enthalpy;
        lastSolveCode = 56;
        if (pressure > 16000.0 || pressure < 0.0) {
            outOfRange();
        }
        boolean aboveCritical = pressure > 3208.234758592228;
        // A subcritical enthalpy below 1205 may be wet: if it does not exceed the vapour enthalpy
        // at Tsat, Tsat is returned and cached.
        if (!aboveCritical && !(enthalpy >= 1205.0)) {
            if (enthalpy > 1860.0 || enthalpy < -1.0) {
                outOfRange();
            }
            double satTemp = saturationTemperature(pressure);
            if (!(enthalpy > vaporEnthalpy(pressure, satTemp))) {
                lastSolveResult = satTemp;
                return satTemp;
            }
        }
        // Every state that reaches this point needs an enthalpy from 500 to 1860.
        if (enthalpy > 1860.0 || enthalpy < 500.0) {
            outOfRange();
        }
        double minTemp = aboveCritical ? 705.47 : 25.0;
        double x = pressure;
        double h = enthalpy / 100.0;
        // Offset 1 uses x = p for pressures up to 500, and offset 41 uses x = ln p. Adding 40 for
        // p > 2500 or enthalpy < 1280 selects offset 41 or 81 and forces iteration. Example: p =
        // 3000 with enthalpy 1400 gives offset 81.
        int offset = pressure > 500.0 ? 41 : 1;
        boolean forceIteration;
        if (!(pressure > 2500.0) && !(enthalpy < 1280.0)) {
            forceIteration = false;
        } else {
            offset += 40;
            forceIteration = true;
        }
        if (offset != 1) {
            x = MathUtil.ln(pressure);
        }
        // Starting estimate and slope from fitted polynomials
        double[] table = coefficientsB;
        int slot = 1;
        // Each slot reads 20 coefficients from offset: a cubic in x without constant from
        // table[offset..offset+2], the constant table[offset+3], and four polynomials in h from
        // [offset+4..offset+19], weighted by x^0 to x^3. Slot 2, 20 entries on, is the slope
        // dT/dh.
        do {
            int last = offset + 7;
            int index = offset + 4;
            double d10 = 0.0;
            double d11 = 0.0;
            double d12 = 0.0;
            double d13 = 0.0;
            do {
                d12 = (d12 + table[index]) * h;
                d13 = (d13 + table[index + 4]) * h;
                d10 = (d10 + table[index + 8]) * h;
                d11 = (d11 + table[index + 12]) * h;
            } while (++index <= last);
            double partial = table[offset + 3] + d12 + x * (d13 + x * (d10 + x * d11));
            ds[slot] = ((table[offset] * x + table[offset + 1]) * x + table[offset + 2]) * x + partial;
            offset += 20;
        } while (++slot <= 2);
        // The start is raised to at least 705.47 above the critical pressure, or to at least 25
        // below it.
        double temp = ds[1] < minTemp ? minTemp : ds[1];
        double slope = ds[2];
        double prevEnthalpy = vaporEnthalpy(pressure, temp);
        double residual = enthalpy - prevEnthalpy;
        double next = temp + slope * residual;
        double result = next;
        // The one-step estimate is returned without iteration when the residual is under 0.04.
        // Unless forced, it is also returned when the step is under 0.005 or the residual is under
        // the tolerance, which is 0.4 for p > 800 with a start below 700 and 0.8 otherwise.
        // Example: p = 1000, start 600 and residual 0.3 give start + slope·0.3.
        double tolerance = pressure > 800.0 && temp < 700.0 ? 0.4 : 0.8;
        double step = temp - next;
        if (!(Math.abs(residual) < 0.04) && (!(Math.abs(step) < 0.005) || forceIteration)
                && (!(Math.abs(residual) < tolerance) || forceIteration)) {
            // Before the loop, an estimate above 1600 is pulled back to 1584. Inside the loop each
            // trial is clamped to 25..1600, and step is recomputed from the clamped value so the
            // secant matches the point evaluated.
            if (next > 1600.0) {
                step = temp - 1584.0;
                next = 1584.0;
            }
            while (true) {
                double current;
                if (next < 25.0) {
                    step = temp - 25.0;
                    current = 25.0;
                } else {
                    current = next;
                }
                if (current > 1600.0) {
                    step = temp - 1600.0;
                    current = 1600.0;
                }
                double currentEnthalpy = vaporEnthalpy(pressure, current);
                // The slope update averages the old slope with the secant step/(previous − current
                // enthalpy). Convergence at |residual| < 0.04 returns the next estimate.
                slope = 0.5 * (slope * 1.0 + step / (prevEnthalpy - currentEnthalpy));
                double currentResidual = enthalpy - currentEnthalpy;
                next = current + slope * currentResidual;
                if (Math.abs(currentResidual) < 0.04) {
                    lastSolveResult = next;
                    return next;
                }
                // An estimate above 1600 instead moves 99% of the way from current toward 1600, so
                // from 1500 it goes to 1599.
                if (next > 1600.0) {
                    next = current + 0.99 * (1600.0 - current);
                }
                step = current - next;
                prevEnthalpy = currentEnthalpy;
                temp = current;
            }
        }
        lastSolveResult = result;
        return result;
    }

    private static synchronized double vaporTemperatureFromEntropy(double pressure, double entropy) {
        return solveVaporTemperatureFromEntropy(pressure, entropy, 34);
    }

    private static synchronized double liquidTemperatureFromEntropy(double pressure, double entropy) {
        double[] ds = new double[3];
        lastI = pressure;
        lastJ = entropy;
        // Code 40 invalidates the vapour solver caches. Entropy must lie between −5e-5 and 1.065.
        lastSolveCode = 40;
        if (entropy > 1.065 || entropy < -5.0E-5) {
            outOfRange();
        }
        double satTemp = pressure <= 3208.234758592228 ? saturationTemperature(pressure) : 705.47;
        double lnPressure = MathUtil.ln(pressure < 200.0 ? 200.0 : pressure);
        // The fits use s = entropy + 1, with coefficientsF[1..20] for the start and [21..40] for
        // the slope, laid out as in liquidTemperatureFromEnthalpy.
        double s = entropy + 1.0;
        // Starting estimate and slope from fitted polynomials
        int index = 1;
        int slot = 1;
        while (true) {
            int last = index + 3;
            double d10 = 0.0;
            double d11 = 0.0;
            double d12 = 0.0;
            double d13 = 0.0;
            double d14 = 0.0;
            do {
                d10 = d10 * lnPressure + coefficientsF[index + 16];
                d14 = (d14 + coefficientsF[index + 12]) * s;
                d13 = (d13 + coefficientsF[index + 8]) * s;
                d12 = (d12 + coefficientsF[index + 4]) * s;
                d11 = (d11 + coefficientsF[index]) * s;
            } while (++index <= last);
            ds[slot] = ((d14 * lnPressure + d13) * lnPressure + d12) * lnPressure + d11 + d10;
            if (++slot > 2) break;
            index = 21;
        }
        double d11 = ds[1];
        double d12 = ds[2];
        if (d11 > satTemp) {
            d11 = satTemp;
        }
        double d13 = liquidEntropy(pressure, d11);
        // The slope acts as d(ln T_abs)/ds with T_abs = T + 459.67. The step T_abs·k·r·(1 + k·r/2)
        // is the second-order expansion of T_abs·(exp(k·r) − 1).
        double d14 = d11 + (d11 + 459.67) * d12 * (entropy - d13) * (1.0 + d12 * (entropy - d13) / 2.0);
        if (d14 > satTemp) {
            d14 = satTemp;
        }
        double d15;
        double d16 = d11 - d14;
        // If the first step is under 0.01, the second point is set 0.01 below the start, and d16
        // is recomputed as start − shifted so it equals the gap actually stored.
        if (Math.abs(d16) < 0.01) {
            double shifted = d11 - 0.01;
            d16 = d11 - shifted;
            d15 = shifted;
        } else {
            d15 = d14;
        }
        while (true) {
            double d17 = liquidEntropy(pressure, d15);
            double absTemp = d15 + 459.67;
            double d18 = entropy - d17;
            // The slope is the average of the old slope and the secant ΔT/(T_abs·Δs). The next
            // estimate steps by residual × slope × T_abs, and one above Tsat moves 99% of the way
            // toward Tsat instead.
            d12 = 0.5 * (d12 * 1.0 + d16 / (absTemp * (d13 - d17)));
            double next = d15 + d12 * d18 * absTemp;
            if (next > satTemp) {
                next = d15 + 0.99 * (satTemp - d15);
            }
            // Converged at |residual| < 4e-5, returning the estimate stepped from that residual.
            if (Math.abs(d18) < 4.0E-5) {
                lastSolveResult = next;
                return next;
            }
            double previous = d15;
            d15 = next;
            d16 = previous - d15;
            d13 = d17;
        }
    }

    private static synchronized double solveVaporTemperatureFromEntropy(double pressure, double entropy, int mode) {
        double previousPressure = lastI;
        double previousEntropy = lastJ;
        double[] ds = new double[3];
        // Repeat calls with the same pressure and entropy return the previous result while
        // lastSolveCode is still 34.
        if (lastSolveCode == 34 && pressure == previousPressure && entropy == previousEntropy) {
            return lastSolveResult;
        }
        lastI = pressure;
        lastJ = entropy;
        lastSolveCode = 34;
        if (pressure > 16000.0 || pressure < 0.0) {
            outOfRange();
        }
        boolean aboveCritical = pressure > 3208.234758592228;
        // Subcritical entropy must lie between 0.804 and 3.0. An entropy not above the vapour
        // entropy at Tsat returns Tsat.
        if (!aboveCritical) {
            if (entropy > 3.0 || entropy < 0.804) {
                outOfRange();
            }
            double satTemp = saturationTemperature(pressure);
            if (!(entropy > vaporEntropy(pressure, satTemp))) {
                lastSolveResult = satTemp;
                return satTemp;
            }
        }
        if (entropy > 3.0 || entropy < 0.804) {
            outOfRange();
        }
        double minTemp = aboveCritical ? 705.47 : 25.0;
        double lnPressure = MathUtil.ln(pressure);
        double[] limits = coefficientsC;
        // limit is a degree-6 polynomial in pressure from coefficientsC[1..7] in Horner steps.
        // Above 2500, an entropy below it selects offset 81 and forces iteration.
        double limit = limits[1];
        int index = 1;
        do {
            limit = pressure * limit + limits[++index];
        } while (index < 7);
        int offset = pressure > 500.0 ? 41 : 1;
        boolean forceIteration;
        if (pressure > 2500.0 && entropy < limit) {
            offset += 40;
            forceIteration = true;
        } else {
            forceIteration = false;
        }
        // Starting estimate and slope from fitted polynomials
        double[] table = coefficientsD;
        int slot = 1;
        // Same 20-coefficient slot layout as the enthalpy solver, but always in ln p and entropy;
        // slot 2 is used as d(ln T_abs)/ds.
        do {
            int last = offset + 7;
            int position = offset + 4;
            double d10 = 0.0;
            double d11 = 0.0;
            double d12 = 0.0;
            double d13 = 0.0;
            do {
                d12 = (d12 + table[position]) * entropy;
                d13 = (d13 + table[position + 4]) * entropy;
                d10 = (d10 + table[position + 8]) * entropy;
                d11 = (d11 + table[position + 12]) * entropy;
            } while (++position <= last);
            double partial = table[offset + 3] + d12 + lnPressure * (d13 + lnPressure * (d10 + lnPressure * d11));
            ds[slot] = ((table[offset] * lnPressure + table[offset + 1]) * lnPressure + table[offset + 2]) * lnPressure + partial;
            offset += 20;
        } while (++slot < 3);
        if (ds[1] < minTemp) {
            ds[1] = minTemp;
        }
        double prevEntropy = vaporEntropy(pressure, ds[1]);
        double startTemp = ds[1];
        double slope = ds[2];
        double residual = entropy - prevEntropy;
        // Same second-order log-temperature step as in liquidTemperatureFromEntropy.
        double temp = startTemp + (startTemp + 459.67) * slope * residual * (1.0 + slope * residual / 2.0);
        double lowerLimit;
        // Supercritical entropies below 1.061160140728766 keep every trial at or above 662. A
        // start below 662 is raised to it, and the slope becomes (slope + 1)/2.
        if (aboveCritical && entropy < 1.061160140728766) {
            if (temp < 662.0) {
                ds[2] = (slope + 1.0) / 2.0;
                temp = 662.0;
            }
            lowerLimit = 662.0;
        } else {
            lowerLimit = 25.0;
        }
        double result = temp;
        // Unless forced, a first step under 0.005 or a residual under 0.0008 ends the solve with
        // the one-step estimate.
        if (Math.abs(startTemp - temp) < 0.005 && !forceIteration || Math.abs(residual) < 0.0008 && !forceIteration) {
            lastSolveResult = result;
            return result;
        }
        while (true) {
            if (temp < lowerLimit) {
                temp = lowerLimit;
            }
            if (temp > 1600.0) {
                temp = 1600.0;
            }
            double currentEntropy = vaporEntropy(pressure, temp);
            double entropyChange = prevEntropy - currentEntropy;
            // An entropy change of 0.1 or more between trials leaves the slope untouched. ds[1]
            // serves as the previous temperature both for the secant and for that halving.
            if (!(Math.abs(entropyChange) >= 0.1)) {
                double currentResidual = entropy - currentEntropy;
                double tempChange = ds[1] - temp;
                double absTemp = temp + 459.67;
                ds[2] = 0.5 * (1.0 * ds[2] + tempChange / (absTemp * entropyChange));
                double next = temp + absTemp * ds[2] * currentResidual;
                // Converged at |residual| < 4e-5, returning the estimate stepped from that
                // residual.
                if (Math.abs(currentResidual) < 4.0E-5) {
                    lastSolveResult = next;
                    return next;
                }
                ds[1] = temp;
                temp = next;
                prevEntropy = currentEntropy;
            } else {
                // step too large: move halfway back toward the previous temperature
                temp = 0.5 * (temp + ds[1]);
            }
        }
    }

    public static synchronized double saturationTemperature(double pressure) {
        // Outside 0.0664846132 to 3208.3 it returns 0.0 rather than throwing, so callers receive
        // 0.0 as the temperature.
        if (pressure > 3208.3) return 0.0;
        if (pressure < 0.0664846132) return 0.0;
        lastR = pressure;
        // The tolerance is 1e-8 of the pressure, floored at 1e-8; for example, 1e-6 at p = 100.
        double tolerance = pressure * 1.0E-8;
        if (tolerance < 1.0E-8) {
            tolerance = 1.0E-8;
        }
        lastT = 705.47;
        double d3;
        if (pressure / 3208.234758592228 <= 0.99999999) {
            // The series argument is a linear map of ln(3529.058235/p)^0.4. Above 0.99999999 of
            // the critical pressure the series is skipped and the solve starts at 705.47.
            double d4 = (MathUtil.pow(MathUtil.ln(3529.058235 / pressure), 0.4) + -1.48047125) / -1.089944005;
            // Chebyshev series for the starting estimate
            double d5 = d4;
            double d6 = d4 + d4;
            // The recurrence T(n+1) = 2x·T(n) − T(n−1), with T0 = 1 and T1 = x, sums
            // coefficientsH[1..12] times T0 to T11. The sum is a reciprocal reduced temperature,
            // turned back by 1165.14/d7 − 459.67 and capped at 705.47.
            double d7 = coefficientsH[1] + coefficientsH[2] * d5;
            double d8 = 1.0;
            int i1 = 3;
            while (true) {
                double d9 = d6 * d5 - d8;
                d7 += coefficientsH[i1] * d9;
                d8 = d5;
                if (++i1 >= 13) break;
                d5 = d9;
            }
            d3 = 1165.14 / d7 - 459.67;
            lastT = d3;
            if (d3 > 705.47) {
                lastT = 705.47;
                d3 = 705.47;
            }
        } else {
            d3 = 705.47;
        }
        double temp = d3;
        double limitStep = 0.01;
        double relaxation = 1.0;
        int iteration = 1;
        while (true) {
            // Estimates below 25 are raised to 25, the lowest temperature
            // computeSaturationPressure accepts.
            if (temp < 25.0) {
                lastT = 25.0;
                temp = 25.0;
            }
            // Newton step on saturationPressureWithDerivative, whose mode 83 refreshes
            // derivativeScale at temp on each pass; relaxation shrinks by 1% per pass. On
            // convergence the returned lastT already includes the correction from the final error.
            double error = pressure - saturationPressureWithDerivative(temp);
            lastT += relaxation * error / derivativeScale;
            if (Math.abs(error) <= tolerance) {
                return lastT;
            }
            // Returns 0.0 if 30 evaluations have not met the tolerance.
            if (iteration > 29) {
                return 0.0;
            }
            iteration++;
            relaxation *= 0.99;
            temp = lastT;
            // An estimate above 705.47 is replaced by 705.47 − limitStep, where limitStep becomes
            // 90% of the smaller of itself and the last step, and relaxation drops a further 10%.
            // From 0.01, the first overshoot after a step of at least 0.01 gives 705.461.
            if (!(temp <= 705.47)) {
                double abs = Math.abs(relaxation * error / derivativeScale);
                if (limitStep > abs) {
                    limitStep = abs;
                }
                limitStep *= 0.9;
                temp = 705.47 - limitStep;
                lastT = temp;
                relaxation *= 0.9;
            }
        }
    }

    private static synchronized double lookupSaturationTemperature(double pressure) {
        return saturationTemperature(pressure);
    }

    public static synchronized double saturatedLiquidVolume(double pressure) {
        lastArg1 = pressure;
        double satTemp = pressure != 3208.234758592228 ? saturationTemperature(pressure) : 705.47;
        // Above 662 it uses the saturated-liquid root of region3Volume (mode 102); otherwise
        // region1Volume at Tsat.
        lastOutput = satTemp > 662.0 ? saturatedLiquidRegion3Volume(pressure, satTemp) : region1Volume(pressure, satTemp);
        return lastOutput;
    }

    public static synchronized double saturatedVaporVolume(double pressure) {
        lastArg1 = pressure;
        double satTemp = pressure != 3208.234758592228 ? saturationTemperature(pressure) : 705.47;
        // Above 662 it uses the saturated-vapour root (mode 103); otherwise region2Volume at Tsat.
        lastOutput = satTemp > 662.0 ? saturatedVaporRegion3Volume(pressure, satTemp) : region2Volume(pressure, satTemp);
        return lastOutput;
    }

    private static synchronized double region1Volume(double pressure, double temperature) {
        cachedFirstArg = pressure;
        cachedSecondArg = temperature;
        // Code 88. The reduced result is scaled by 0.05077852889545364, the divisor setupRegion3
        // uses for reduced volume.
        lastRegionCode = 88;
        setupRegion1(pressure, temperature);
        double tr = tempRatio;
        double d4 = -0.02616571843 + tr * (0.00152241179 + tr * 0.02284279054) + 242.1647003 * regionOneTermQ
                + 1.269716088e-10 / regionOneTermR;
        double pr = reducedPressure;
        double d6 = (2.074838328e-07 + pr * (4.3480407e-08 + 3.317131494e-09 * pr)) / regionOneTermT;
        // 0.0002995284926 − 3/regionOneTermV is the pr-derivative of regionOneTermW.
        double d7 = 12.93441934 * tempTenth * (0.14188 + tempSquared) * (0.0002995284926 - 3.0 / regionOneTermV);
        double d8 = pressureSquared * (3.924357216e-05 * (0.204 - tr) + 2.4190505352e-13 * pr / tempTwelfth);
        cachedResult = (0.3972075236236885 * regionOneTermO + d4 - d6 - d7 + d8) * 0.05077852889545364;
        return cachedResult;
    }

    private static synchronized double region2Volume(double pressure, double temperature) {
        cachedFirstArg = pressure;
        cachedSecondArg = temperature;
        // Code 92. 4.260321147626083·tr/pr is the term without β. The β coefficients carry the
        // pressure power n (5, 4, 3, 2) from differentiating pr^n, for example 5 × 0.5958051609
        // for β^32.
        lastRegionCode = 92;
        setupRegion2(pressure, temperature);
        double pr = regionTwoPressure;
        double beta8 = regionTwoTermAe;
        double d4 = pr * (5.0 * regionTwoTermAm * (0.5958051609 * beta8 + -0.5159303373 * regionTwoTermAc + 0.2075021122));
        double beta14 = regionTwoTermAi;
        double beta11 = regionTwoTermAg;
        double d5 = pr * (4.0 * beta14 * (-0.5975336707 * beta11 + -0.08847535804) + d4);
        double beta10 = regionTwoTermAf;
        double d6 = pr * (3.0 * beta10 * (0.4520918904 * beta8 + 0.1069036614) + d5);
        double beta = regionTwoTermZ;
        double d8 = pr * (2.0 * beta * (0.08390104328 * regionTwoTermAj + 0.02614670893 * beta + -0.03373439453) + d6);
        double d9 = regionTwoTermAb * (0.06670375918 * beta10 + 1.388983801) + d8;
        double termC = regionTwoTermAC;
        // d10 to d12 are n·N/(D^2·pr^(n+1)) for n = 4, 5 and 6, the pressure derivatives of the
        // three rational terms.
        double d10 = 4.0 * beta11 * (regionTwoTermAI + -0.09867174132) / (termC * regionTwoTermAv * termC);
        double termA = regionTwoTermAA;
        double d11 = 5.0 * regionTwoTermAk * (regionTwoTermAJ + -0.05809438001) / (termA * regionTwoTermAw * termA);
        double termY = regionTwoTermAy;
        double d12 = 6.0 * beta14 * (regionTwoTermAK + 0.0005710218649) / (termY * regionTwoTermAx * termY);
        // Since AG grows as pr^10, differentiating the pr·AG term in pr gives 11·AG times the β
        // polynomial.
        double d13 = 11.0 * (regionTwoTermAG * (193.6587558 + beta * (beta
                * (4126.607219 + beta * (beta * (5745.984054 + beta * (-2693.088365 + beta * 523.5718623)) + -6508.211677))
                + -1388.522425)));
        cachedResult = (4.260321147626083 * regionTwoTemp / pr - d9 - d10 - d11 - d12 + d13) * 0.05077852889545364;
        return cachedResult;
    }

    private static synchronized double vaporRegion3Volume(double pressure, double temperature) {
        // Mode 101: gas-like start over the full volume range 0.0207 to 0.143.
        return region3Volume(pressure, temperature, 101);
    }

    private static synchronized double liquidRegion3Volume(double pressure, double temperature) {
        // Mode 100: liquid-like start over the full volume range 0.0207 to 0.143.
        return region3Volume(pressure, temperature, 100);
    }

    // Solves the region-3 pressure equation for the specific volume; returns 0.0 when out of range or not converged.
    private static synchronized double region3Volume(double pressure, double temperature, int mode) {
        lastArgE = pressure;
        lastArgF = temperature;
        double upper;
        double satPressure;
        int kind;
        double lower;
        // Mode 102 limits the volume to 0.0207..(T/705.47)^2·0.05077852889545364 and needs p ≥
        // psat. Mode 103 limits it to (705.47/T)^2·0.05077852889545364..0.143 and needs p ≤ psat.
        // The psat tolerance is 1e-6 of it, floored at 1e-8. At T = 690 the ratio squared is
        // 0.956623, giving 0.048576 and 0.053081.
        if (mode == 102) {
            double ratio = temperature / 705.47;
            upper = ratio * 0.05077852889545364 * ratio;
            satPressure = saturationPressure(temperature);
            double tolerance = satPressure * 1.0E-6;
            if (tolerance < 1.0E-8) {
                tolerance = 1.0E-8;
            }
            if (pressure > 16000.0 || pressure < satPressure - tolerance) {
                return 0.0;
            }
            kind = 102;
            lower = 0.0207;
        } else if (mode == 103) {
            double ratio = 705.47 / temperature;
            lower = ratio * 0.05077852889545364 * ratio;
            satPressure = saturationPressure(temperature);
            double tolerance = satPressure * 1.0E-6;
            if (tolerance < 1.0E-8) {
                tolerance = 1.0E-8;
            }
            if (pressure > satPressure + tolerance || pressure < 0.0) {
                return 0.0;
            }
            kind = 103;
            upper = 0.143;
        } else if (mode == 99) {
            satPressure = temperature < 705.47 ? saturationPressure(temperature) : 3208.234758592228;
            kind = 99;
            upper = 0.143;
            lower = 0.0207;
        } else {
            kind = mode;
            satPressure = 0.0;
            upper = 0.143;
            lower = 0.0207;
        }
        if (pressure == 3208.234758592228 && temperature == 705.47) {
            cachedLimit = 0.05077852889545364;
            return 0.05077852889545364;
        }
        // Modes 100 and 102, and mode 99 at or above psat, start at (0.077 + 92.8/p)·(T − 482)/(T
        // + 58); other modes use 0.3·(T + 459.67)/p. Example: mode 101 at p = 3000, T = 750 starts
        // at 0.120967; mode 100 at p = 3000, T = 680 starts at about 0.02896.
        double guess;
        if (kind == 99 && pressure >= satPressure) {
            guess = (0.077 + 92.8 / pressure) * (temperature - 482.0) / (temperature + 58.0);
        } else if (kind != 100 && kind != 102) {
            guess = 0.3 * (temperature + 459.67) / pressure;
        } else {
            guess = (0.077 + 92.8 / pressure) * (temperature - 482.0) / (temperature + 58.0);
        }
        // Pressures outside 2002.78 to 16000 return 0.0 after the start is chosen, before any
        // region3Pressure call.
        if (pressure > 16000.0 || pressure < 2002.78) {
            return 0.0;
        }
        double prevVolume = 0.0;
        double prevPressure = 0.0;
        int iteration = 1;
        double prevError = 0.0;
        double volume = guess;
        double factor = 0.25;
        while (true) {
            // Clamping to a bound resets factor to 1, so the next proportional step is full size.
            if (volume > upper) {
                volume = upper;
                factor = 1.0;
            } else if (volume < lower) {
                volume = lower;
                factor = 1.0;
            }
            double computed = region3Pressure(volume, temperature);
            double error = computed - pressure;
            if (Math.abs(error) <= 1.0E-8) {
                break;
            }
            double step;
            // The first step, and later steps while the error keeps its sign but stays above 30%
            // of the previous one (factor × 1.5), scale volume by factor·error/pressure, so a
            // computed pressure above the target raises the volume. A sign change (factor × 0.67)
            // or an error at most 30% of the previous one uses the secant through the last two
            // points.
            if (iteration == 1) {
                step = volume * factor * error / pressure;
            } else if (prevError * error <= 0.0) {
                factor *= 0.67;
                step = -error * (volume - prevVolume) / (computed - prevPressure);
            } else if (Math.abs(error) > Math.abs(prevError * 0.3)) {
                factor *= 1.5;
                step = volume * factor * error / pressure;
            } else {
                step = -error * (volume - prevVolume) / (computed - prevPressure);
            }
            prevVolume = volume;
            volume += step;
            // More than 100 iterations return 0.0; convergence needs |region3Pressure − p| ≤ 1e-8.
            if (++iteration > 100) {
                break;
            }
            prevPressure = computed;
            prevError = error;
        }
        if (iteration > 100) {
            return 0.0;
        }
        cachedLimit = volume;
        return volume;
    }

    public static synchronized double vaporVolume(double pressure, double temperature) {
        lastArg1 = pressure;
        lastArg2 = temperature;
        // Same region choice as vaporEnthalpy, with region 3 through vaporRegion3Volume.
        double boundary = temperature >= 462.0 ? region23BoundaryPressure(temperature) : 16000.0;
        lastOutput = pressure > boundary ? vaporRegion3Volume(pressure, temperature) : region2Volume(pressure, temperature);
        return lastOutput;
    }

    private static synchronized double saturatedLiquidRegion3Volume(double pressure, double temperature) {
        return region3Volume(pressure, temperature, 102);
    }

    private static synchronized double saturatedVaporRegion3Volume(double pressure, double temperature) {
        return region3Volume(pressure, temperature, 103);
    }

    public static synchronized double liquidVolume(double pressure, double temperature) {
        lastArg1 = pressure;
        lastArg2 = temperature;
        // Only temperatures strictly above 662 use the region-3 liquid volume solve.
        lastOutput = temperature > 662.0 ? liquidRegion3Volume(pressure, temperature) : region1Volume(pressure, temperature);
        return lastOutput;
    }
}
