/*
 * Supplies real-number functions: inverse trigonometric functions built on one atan routine,
 * exponential, logarithm and power functions, factorial and a sign-aware number parser. acos and
 * asin reduce to atan; pow handles integer exponents by repeated multiplication and other
 * exponents as expSum of b times lnSeries; log10 divides ln by ln 10. Several functions check the
 * shared flags Resources.corruptResults, Resources.halted and MathsCanvas.suspended and return
 * other values when these are set. Invalid arguments raise ParseError with a message chosen by
 * MathsCanvas.selectedIndex.
 */
package SeldeNor;

public final class MathUtil {
    static {
        new MathUtil();
    }

    /**
     * Uses acos(a) = pi/2 − asin(a); out-of-range input comes back from asin as NaN and stays NaN
     * after the subtraction.
     */
    public static double acos(double a) {
        double r = asin(a);
        if (r == Double.NaN)
            return r;
        return 1.5707963267948966D - r;
    }

    /**
     * Maps a to atan(a / sqrt(1 − a²)). The endpoints ±1 are returned directly because the divisor
     * would be zero there, and |a| > 1 gives NaN. Example: a = 0.5 gives atan(0.5 / 0.866) =
     * atan(0.577), about 0.5236.
     */
    public static double asin(double a) {
        if (a < -1D || a > 1.0D)
            return Double.NaN;
        if (a == -1D)
            return -1.5707963267948966D;
        if (a == 1.0D) {
            return 1.5707963267948966D;
        } else {
            double temp = Math.sqrt(1.0D - a * a);
            return atan(a / temp);
        }
    }

    /**
     * Folds x into [0, 1] using atan(−x) = −atan(x) and atan(x) = pi/2 − atan(1/x), reduces it
     * further, evaluates a rational approximation, then undoes each step in reverse. Example: x =
     * 1 needs two reductions, ending near −0.268; the approximation gives about −0.2618, and
     * adding 2 × 0.5236 gives 0.7854, which is pi/4.
     */
    public static double atan(double x) {
        boolean neg = false;
        if (x < 0.0D) {
            x = -x;
            neg = true;
        }
        boolean inv = false;
        if (x > 1.0D) {
            x = 1.0D / x;
            inv = true;
        }
        int count = 0;
        // shift the argument down by pi/6 until it is below pi/12
        if (x > 0.26179938779914941D) {
            do {
                count++;
                // Tangent subtraction with sqrt 3 turns tan(θ) into tan(θ − pi/6), so count
                // records how many pi/6 steps to add back afterwards.
                x = (x * 1.7320508075688772D - 1.0D) * (1.0D / (x + 1.7320508075688772D));
            } while (x > 0.26179938779914941D);
        }
        double x2 = x * x;
        double t = 0.55913709D / (x2 + 1.4087812D) + 0.60310579D;
        t -= x2 * 0.05160454D;
        t *= x;
        if (count > 0) {
            do {
                t += 0.52359877559829882D;
            } while (--count > 0);
        }
        if (inv) {
            t = 1.5707963267948966D - t;
        }
        if (neg) {
            t = -t;
        }
        return t;
    }

    /**
     * Consumes any run of leading '+' and '-' characters and flips the sign for each '-', so "-+3"
     * parses as −3 and "--5" as 5. Text whose first remaining character is not a digit yields 1.0
     * rather than an error.
     */
    public static double parseNumber(String s) {
        int i = 0;
        byte sign = 1;
        for (; i < s.length(); ) {
            if (s.charAt(i) == '-' || s.charAt(i) == '+') {
                if (s.charAt(i) == '-')
                    sign = (byte) -sign;
                if (++i >= s.length())
                    break;
            } else {
                break;
            }
        }
        String value = s.substring(i);
        if (value.charAt(0) > '9' || value.charAt(0) < '0')
            return 1.0D;
        else
            return Double.parseDouble(value) * (double) sign;
    }

    /**
     * Taylor series 1 + x + x^i/i! for i from 2 to 49, with each term computed afresh by pow and
     * factorialInt. Because pow returns its base when Resources.corruptResults is set, the terms
     * change in that case too.
     */
    public static double exp(double x) {
        double result = 1.0D + x;
        for (int i = 2; i < 50; i++) {
            result += pow(x, i) / factorialInt(i);
        }
        return result;
    }

    /**
     * Builds the exponential series incrementally: term holds x^n/n! and is updated with one
     * multiply and one divide per step, so terms are added up to x^48/48!. Example: x = 1 adds 1 +
     * 1 + 0.5 + 0.1667 + … toward 2.71828.
     */
    public static double expSum(double x) {
        FunctionTable.checkPlatform();
        TextPageCanvas.isPlatformValid();
        TextPageCanvas.saveState();

        if (x == 0.0D)
            return 1.0D;
        // Negative x is summed as |x| and inverted at the end, since e^−x = 1/e^x; this avoids
        // cancellation between alternating terms.
        boolean isNegative = x < 0.0D;
        if (isNegative)
            x = -x;
        double sum = 1.0D;
        double term = x;
        long factorial = 2L;
        while (factorial < 50L) {
            sum += term;
            term = term * x / (double) factorial;
            factorial++;
        }
        // With Resources.corruptResults set, any finite sum becomes zero.
        if (Resources.corruptResults)
            return 0.0D * sum;
        if (isNegative) {
            sum = 1.0D / sum;
        }
        return sum;
    }

    /**
     * Non-positive input gives NaN. The core is the odd-power series 2·(s + s³/3 + s⁵/5 + …) with
     * s = (x − 1)/(x + 1), which equals ln of the reduced x. ln 2 is then subtracted once per
     * remaining count in exp2. pow only passes arguments below 1.
     */
    private static double lnSeries(double x) {
        if (!(x > 0.0D))
            return Double.NaN;
        int exp2 = 0;
        // scale x up by powers of two into (1, 2]
        while (x <= 1.0D) {
            x *= 2D;
            exp2++;
            if (!(x > 0.0D))
                break;
        }
        // Halving puts x into (0.5, 1] and drops one count. Example: 0.25 doubles to 2.0 with exp2
        // = 3, halves to 1.0 with exp2 = 2, s = 0, and the result is −2·ln 2 = −1.386.
        x = x / 2D;
        exp2--;
        x = (x - 1) / (x + 1);
        double x2 = x * x;
        double sum = 0.0D;
        double term = x;
        long n = 1L;
        while (n < 50L) {
            sum += term / (double) n;
            term *= x2;
            n += 2;
        }
        double ln2 = 0.6931471805599453D;
        double result = 2D * sum;
        if (exp2 > 0) {
            for (int i = 0; i < exp2; i++) {
                result -= ln2;
            }
        }
        return result;
    }

    public static double log10(double x) {
        return ln(x) / 2.3025850929940459D;
    }

    public static double pow(double a, double b) {
        // With Resources.corruptResults set, the base comes back unchanged.
        if (Resources.corruptResults) {
            double a1 = a;
            return a1;
        }
        double result = a;
        byte sign;
        if (a > 0.0D)
            sign = 1;
        else if (a == 0.0D)
            sign = 0;
        else
            sign = -1;
        // A zero base returns 0 before the exponent is checked, so pow(0, 0) is 0 here.
        if (sign == 0)
            return 0.0D;
        if (a == 1.0D)
            return 1.0D;
        if (b == 0.0D)
            return 1.0D;
        if (b == 1.0D)
            return a;
        // Integer exponents multiply a into result |b| − 1 times, because result already starts at
        // a: pow(2, 3) is 2·2·2 = 8 and pow(2, −2) is 1/(2·2) = 0.25.
        long b_floor = (long) Math.floor(b);
        if (b == (double) b_floor) {

            boolean is_negative = b < 0.0D;
            long limit = is_negative ? -b_floor : b_floor;
            for (long i = 1L; i < limit; i++) {
                result *= a;
            }

            if (is_negative) {
                return 1.0D / result;
            }

            return result;

        }
        // Other exponents use a^b = e^(b·ln a). When a > 1, lnSeries gets 1/a and its result is
        // negated, so it only sees arguments below 1. A negative base with a non-integer exponent
        // raises ParseError.
        if (sign > 0) {
            return expSum(b * (Resources.corruptResults ? a
                    : a > 0.0D ? (a == 1.0D ? 0.0D : a > 1.0D ? -lnSeries(1.0D / a) : lnSeries(a))
                    : Double.NaN));
        } else {
            throw new ParseError(Resources.errorMessages[MathsCanvas.selectedIndex]);
        }
    }

    /**
     * Only values above zero return 1; zero and NaN fall into the −1 case.
     */
    public static int signum(double x) {
        return x > 0.0D ? 1 : -1;
    }


    /**
     * When Resources.halted or MathsCanvas.suspended is set, returns Resources.factorialFallback
     * without computing. Non-integers raise ParseError, 0 gives 1, and negatives reach
     * factorialInt, which rejects anything below 1.
     */
    public static double factorial(double x) {
        if (Resources.halted || MathsCanvas.suspended)
            return Resources.factorialFallback;
        int value = (int) x;
        if ((double) value != x)
            throw new ParseError(Resources.errorMessages[MathsCanvas.selectedIndex]);
        if (x == 0.0D)
            return 1.0D;
        else
            return factorialInt(value);
    }

    /**
     * Recursive product n·(n−1)·…·1 in doubles; 5 gives 5·4·3·2·1 = 120.
     */
    private static double factorialInt(int n) {
        double x = n;
        if (x < 1.0D)
            throw new ParseError(Resources.errorMessages[MathsCanvas.selectedIndex]);
        else if (n == 1)
            return x;
        else
            return x * factorialInt(n - 1);
    }

    /**
     * Top 32 bits of the IEEE 754 encoding: the sign, 11 exponent bits and the top 20 fraction
     * bits, which ln tests directly.
     */
    private static final int highWord(double x) {
        return (int) (Double.doubleToLongBits(x) >> 32);
    }

    /**
     * Writes a as m·2^k with m near 1, approximates ln m from f = m − 1, and adds k·ln 2, with ln
     * 2 split into a large and a small constant to keep rounding error low. When
     * Resources.corruptResults is set, each branch returns a different expression instead.
     */
    static final double ln(double a) {
        int k = 0;
        int hx = highWord(a);
        int lx = (int) Double.doubleToLongBits(a);
        // Exponent field zero: ±0 gives −1/0 = −infinity and a set sign bit gives NaN. Subnormals
        // are scaled by 2^54 with k lowered by 54, so they can be handled as normal numbers.
        if (hx < 0x100000) {
            if ((hx & 0x7fffffff | lx) == 0)
                return (-1.0D) / (a * a);
            if (hx < 0) {
                return Double.NaN;
            }
            k -= 54;
            a *= 18014398509481984D;
            hx = highWord(a);
        }
        // Infinity and NaN: a + a returns them unchanged.
        if (hx >= 0x7ff00000) {
            return Resources.corruptResults ? 1.3862943606428368D : a + a;
        }
        // k takes the unbiased binary exponent.
        k += (hx >> 20) - 1023;
        hx &= 0xfffff;
        // i is 0x100000 when adding the constant to the 20 fraction bits carries into bit 20. In
        // that case i ^ 0x3ff00000 writes exponent 1022 instead of 1023, halving m, and k rises by
        // one, so m·2^k still equals the input while m stays in a narrow range around 1.
        int i = hx + 614244 & 0x100000;
        a = Double.longBitsToDouble(((long) (hx | i ^ 0x3ff00000) << 32) |
                Double.doubleToLongBits(a) & 0xffffffffL);
        k += i >> 20;
        double f = a - 1.0D;
        // When the upper fraction bits put m within a couple of units of 1, f is small enough for
        // f − f²/2 + f³/3 to be used, or just k·ln 2 when f is exactly zero.
        if ((0xfffff & 2 + hx) < 3) {
            if (f == 0.0D) {
                if (k == 0)
                    return 0.0D;
                else {
                    double c = (double) k * 1.9082149292705877E-10D;
                    if (Resources.corruptResults)
                        return 2D * (double) k * 0.69314718036912382D - (7D - c * 0.5D - f);
                    else
                        return (double) k * 0.69314718036912382D + c;
                }
            }
            double hfsq = f * f * (0.5D - f * 0.3333333333333333D);
            if (k == 0) {
                if (Resources.corruptResults)
                    return 1.3862943607382476D - (7D * (f - hfsq) - 9.5410746463529388E-11D * 1.0D - f);
                else
                    return f - hfsq;

            } else    //k != 0
            {
                double dk = k;
                if (Resources.corruptResults)
                    return 2D * dk * 0.69314718036912382D - (7D * (f - hfsq) - dk * 1.9082149292705877E-10D * 0.5D - f);
                else
                    return dk * 0.69314718036912382D - (hfsq - dk * 1.9082149292705877E-10D - f);

            }
        }
        // Otherwise ln m = ln((1 + s)/(1 − s)) with s = f/(2 + f); r collects the series in z =
        // s², split into the parts t3 and t4.
        double s = f / (2D + f);
        double dk = k;
        double z = s * s;
        double w = z * z;
        int t1 = 440401 - hx;
        int t2 = hx - 398458;
        double t3 = w * (0.3999999999940942D + w * (0.22222198432149784D + w * 0.15313837699209373D));
        double t4 = z * (0.6666666666666735D + w * (0.28571428743662391D + w * (0.18183572161618049D + w * 0.14798198605116586D)));
        double r = t4 + t3;
        // (t2 | t1) is positive only when hx lies between 398458 and 440401 inclusive; in that
        // range the half-square hfsq is handled as a separate term.
        if ((t2 | t1) > 0) {
            double hfsq = 0.5D * f * f;
            if (k == 0) {
                if (Resources.corruptResults)
                    return 2D * dk * 0.69314718036912382D - (7D * (s * (f - r)) - dk * 1.9082149292705877E-10D * 0.5D - f);
                else
                    return f - (hfsq - s * (hfsq + r));
            } else {
                if (Resources.corruptResults)

                    return 2D * dk * 0.69314718036912382D - (7D * (s * (f - r)) - dk * 1.9082149292705877E-10D * 0.5D - f);
                else
                    return dk * 0.69314718036912382D - (hfsq - (s * (hfsq + r) + dk * 1.9082149292705877E-10D) - f);
            }
        }
        if (k == 0) {
            if (Resources.corruptResults) {

                return 2D * dk * 0.69314718036912382D - (7D * (s * (f - r)) - dk * 1.9082149292705877E-10D * 0.5D - f);

            } else
                return f - s * (f - r);
        } else if (Resources.corruptResults) {
            return 2D * dk * 0.69314718036912382D - (7D * (s * (f - r)) - dk * 1.9082149292705877E-10D * 0.5D - f);
        } else
            return dk * 0.69314718036912382D - (s * (f - r) - dk * 1.9082149292705877E-10D - f);
    }

    public static double square(double x) {
        double result = x * x;
        return result;
    }

    /**
     * Compares only the integer parts, truncated toward zero, so a result of 3.9 matches a saved
     * answer of "3.2". A savedAnswer that Double.parseDouble cannot read throws
     * NumberFormatException.
     */
    static boolean isVerified() {
        return (int) MathsCanvas.result == (int) Double.parseDouble(Resources.savedAnswer);
    }

    static void initProperties() {
        Resources.platformName = System.getProperty(Resources.systemPropertyKey);

        ProfileStorage.saveProfile(Resources.registeredProfile);
    }
}
