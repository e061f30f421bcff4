package unnamed;

public final class MathUtil {
  static {
    new MathUtil();
  }

  /**
   * Returns the arctangent of the given argument.
   */
  public static double atan(final double input) {
    // Result is odd in the input: the magnitude is reduced, and the sign of input is restored at
    // the end.
    int flag;
    int k;
    double x;
    double xx;
    double c;

    if (input < 0.0) {
      x = -input;
    } else {
      x = input;
    }

    // arguments above 1 are inverted and mirrored around PI / 2 at the end
    flag = 1;
    if (x > 1.0) {
      x = 1.0 / x;
      flag = -1;
    }

    // reduce by PI / 6 steps until the argument is at most PI / 12
    k = 0;
    // The threshold is PI / 12. Each pass applies atan(x) = PI/6 + atan((x*sqrt(3) - 1) / (x +
    // sqrt(3))), with 1.7320508075688772 being sqrt(3). For example, x = 1 becomes about 0.268
    // after one step and then about 0 after a second, so k is 2.
    while (x > 0.2617993877991494) {
      ++k;
      x = (x * 1.7320508075688772 - 1.0) * (1.0 / (x + 1.7320508075688772));
    }

    xx = x * x;
    // This is a rational approximation that is only meant for |x| <= PI / 12, which is why the
    // reduction loop must run first.
    c  = (0.55913709 / (xx + 1.4087812) + 0.60310579 - xx * 0.05160454) * x;

    while (k > 0) {
      // Adds back one PI / 6 for each reduction step counted in k.
      c += 0.5235987755982988;
      --k;
    }

    if (flag < 0) {
      // For inputs above 1, atan(x) = PI/2 - atan(1/x).
      c = 1.5707963267948966 - c;
    }

    if (input < 0.0) {
      c = -c;
    }

    return c;
  }


  /**
   * Returns the exponential operation on the given argument.
   */
  public static double exp(double input) {
    double last;

    // A zero input returns early. Every other input goes through the series.
    if (input == 0.0) {
      return(1.0);
    } else {
      boolean use_inverse;
      long  k;
      double answer;

      use_inverse = false;
      // Negative inputs are evaluated as exp(|x|) and inverted afterwards, which avoids
      // alternating-sign cancellation in the series.
      if (input < 0.0) {
        input       = -input;
        use_inverse = true;
      }

      answer = 1.0;
      last   = input;
      k      = 2;

      // This is the Taylor series summed through at least the term x^48/48!, and it continues while
      // further terms still change the sum, so large inputs are fully summed.
      do {
        answer += last;
        last = last * input / k;
        ++k;
      } while (k < 50 || answer + last > answer);

      return((use_inverse) ? 1.0 / answer : answer);
    }
  }


  /*	Natural logarithm through the series of (x-1)/(x+1). x is doubled
      until it exceeds 1, halved again, and the extra powers of two are
      subtracted from the result. */
  private static double logSeries(double x) {
    final int sign;
    int        j;
    long             i;
    double term;
    double nxx;
    double result ;

    // Zero, negative and NaN inputs all give a sign of at most 0, so they return NaN.
    sign = (x > 0.0) ? 1 : ((x == 0.0) ? 0 : -1);

    if (sign <= 0) {
      return(Double.NaN);
    }

    j = 0;

    if (sign > 0) {
      // Doubling until x > 1 and then halving once leaves x in (0.5, 1]. j counts the net halvings
      // and becomes -1 if x was already above 1, in which case no correction is applied. ln calls
      // this only with x < 1.
      while (x <= 1.0) {
        x = x * 2.0;
        ++j;
        // Stops the loop if x has become NaN.
        if (!(x > 0.0)) {
          break;
        }
      }
    }

    x = x / 2.0;
    --j;

    // ln(x) = 2 * atanh((x-1)/(x+1)). With x in (0.5, 1], the term lies in (-1/3, 0], so the odd
    // powers summed up to 49 converge quickly.
    x      = (x - 1.0) / (x + 1.0);
    term   = x;
    nxx    = x * x;
    i      = 1;
    result = 0.0;

    do {
      result += (term / i);
      term = term * nxx;
      i = i + 2;
    } while (i < 50);

    result = result * 2.0;

    if (j > 0) {
      int n = 0;
      do {
        // Subtracts ln 2 once for each doubling, j times in total.
        result += -0.6931471805599453;
      } while (++n < j);
    }

    return(result);
  }

  public static double ln(final double input) {
    // Zero, negatives and NaN give NaN.
    if (!(input > 0.0)) {
      return(Double.NaN);
    } else {
      final int sign;
      sign = (input > 1.0) ? 1 : ((input == 1.0) ? 0 : -1);

      if (sign == 0) {
        return(0.0);
      } else if (sign > 0) {
        // Inputs above 1 use ln(x) = -ln(1/x), so logSeries only ever sees values below 1.
        return(-logSeries(1.0 / input));
      } else {
        return(logSeries(input));
      }
    }
  }


  /*	Integer powers are computed by repeated multiplication, all others through exp and ln	*/
  public static double pow(final double base, double power) {
    final int  base_sign;
    long  lp;
    
    // A base of zero returns 0 for every power, including 0 and negative powers.
    base_sign = (base > 0.0) ? 1 : ((base == 0.0) ? 0 : -1);

    if (base_sign == 0) {
      return(0.0);
    } else if (base == 1.0) {
      return(1.0);
    } else if (power == 0.0) {
      return(1.0);
    } else if (power == 1.0) {
      return(base);
    } else if (power == (lp = (long) Math.floor(power))) {
      double  retval;
      final boolean invert_result;
      long   l;

      // Negative integral powers multiply by |power| and then invert; for example, pow(2, -3) =
      // 1/8.
      invert_result = (power < 0.0);
      retval          = base;
      l               = 1;

      while (l < (invert_result ? -lp : lp)) {
        retval = retval * base;
        ++l;
      }

      return(invert_result ? 1.0 / retval : retval);
    } else if (base_sign > 0) {
      // Non-integral powers need a positive base, because ln is NaN otherwise. Negative bases give
      // NaN.
      return(exp(power * ln(base)));
    } else {
      return(NaN());
    }
  }

  private static double NaN() {
    return Double.NaN;
  }


    /**
     * <p>
     * Rounds the value to three fractional digits; the <code>digits</code>
     * argument is not used.
     * </p>
     *
     * @param value  the double to round off
     * @param digits not used
     * @return the rounded value
     */
    public static double roundToDigits(double value, final int digits) {
        // Zero, NaN and both infinities are returned unchanged before any string parsing. Parsing
        // a string like "NaN" would fail.
        if (value == 0.0) {
            return value;
        }

        if (Double.isNaN(value)) {
            return value;
        }

        if (isPosInfinity(value)) {
            return value;
        }

        if (isNegInfinity(value)) {
            return value;
        }

        // The magnitude is rounded as a string, and the sign is passed separately so that the
        // string layout always starts with a digit.
        if (value < 0.0) {
            value = -value;
            return Double.parseDouble(
                    roundDecimalString(new Double(value).toString().trim(), 3, '-'));
        } else {
            return Double.parseDouble(
                    roundDecimalString(new Double(value).toString().trim(), 3, ' '));
        }
    }


    /**
     * <p>
     * Checks if the value is positive infinity.
     * </p>
     *
     * @param value double
     * @return boolean
     */
    private static boolean isPosInfinity(final double value) {
        return (value == Double.POSITIVE_INFINITY) ? true : false;
    }


    /**
     * <p>
     * Checks if the value is negative infinity.
     * </p>
     *
     * @param value double
     * @return boolean
     */
    private static boolean isNegInfinity(final double value) {
        return (value == Double.NEGATIVE_INFINITY) ? true : false;
    }


    /**
     * <p>
     * Rounds a String representing a non-negative Double value.
     * </p>
     *
     * @param value  String representing a Double value
     * @param digits number of fractional digits to keep
     * @param sign   sign associated with the input value
     * @return String representing a Double containing the rounded value
     */
    private static String roundDecimalString(final String value,
                                             int digits,
                                             final char sign) {
        int index;
        boolean exponent = true;
        boolean carry = false;

        /**
         * Assume format of #.#[E[-]#]
         */
        value.length();

        // The input must contain a '.'. If it does not, d is -1 and substring throws.
        final int e = value.indexOf('E');
        final int d = value.indexOf('.');
        final String left = value.substring(0, d);
        final int leftlength = left.length();
        String right = null;
        String exp = null;

        if (e == -1) {
            right = value.substring(d + 1);
            exponent = false;
        } else {
            right = value.substring(d + 1, e);
            exp = value.substring(e + 1);
            // A positive exponent puts that many mantissa digits before the value's point.
            if (exp.charAt(0) != '-')
                digits += Integer.parseInt(exp);
        }
        // Counts only the fraction digits; it excludes the exponent part.
        final int fractionalLength = right.length();

        /**
         * If no rounding precision is requested, rounding is simple.
         */
        if (digits == 0) {
            String result;

            result = left + ".0";
            if (exponent)
                result += "E" + exp;

            /**
             * Append the negative sign if it is negative
             */
            if (sign == '-')
                result = "-" + result;

            return result;
        }

        /**
         * Nothing to round if the fractional part is short enough.
         */
        if (fractionalLength <= digits) {
            String result;

            result = value;
            /**
             * Append the negative sign if it is negative
             */
            if (sign == '-') {
                result = "-" + value;
            }

            return result;
        }

        if (!exponent) {
            boolean expand = false;

            /**
             * Values of the form 0.99..9 become either 1.00..0 or 0.99..9.
             */
            if (value.charAt(0) == '0') {
                // Handles 0.99...9 with at least digits + 1 fraction digits, which is guaranteed
                // by the preceding length check. For example, with digits 3, "0.9996" gives
                // "1.000" and "0.9994" gives "0.999".
                if (value.charAt(1) == '.') {
                    expand = true;
                    for (int i = 2; i < digits + 2; i++) {
                        if (value.charAt(i) != '9') {
                            expand = false;
                            break;
                        }
                    }
                    carry = expand && value.charAt(digits + 2) > '4';
                }
            }

            if (expand) {
                if (carry) {
                    String result = "1.";
                    for (int i = 1; i <= digits; i++)
                        result += '0';

                    /**
                     * Append the negative sign if it is negative
                     */
                    if (sign == '-')
                        result = "-" + result;

                    return result;
                } else {
                    String result = "0.";
                    for (int i = 1; i <= digits; i++)
                        result += '9';

                    /**
                     * Append the negative sign if it is negative
                     */
                    if (sign == '-')
                        result = "-" + result;

                    return result;
                }
            }
        }

        final int[] chararray = new int[fractionalLength];

        /**
         * Carry through the fractional digits beyond the requested width.
         */
        index = fractionalLength - 1;
        if (index >= digits) {
            chararray[index] = right.charAt(index);

            // 53 is '5'. A dropped digit of 5 or more carries into the digit to its left.
            if (chararray[index] < 53) {
                carry = false;
            } else {
                carry = true;
            }

            chararray[index] = (int) '0';
            index -= 1;

            // Walks the remaining dropped digits from right to left, so a carry out of the last
            // dropped digit can ripple up. For example, "449" with 1 kept digit gives "5".
            while (index >= digits) {
                chararray[index] = right.charAt(index) + (carry ? 1 : 0);

                if (chararray[index] < 53) {
                    carry = false;
                } else {
                    carry = true;
                }

                chararray[index] = (int) '0';
                index -= 1;
            }
        } else {
            carry = false;
        }

        /**
         * Apply the carry to the kept fractional digits.
         */
        boolean expand2 = true;
        index = digits - 1;
        while (expand2) {
            chararray[index] = right.charAt(index) + (carry ? 1 : 0);
            // 58 is one past '9'. The digit wraps to '0' and the carry moves one place left.
            if (chararray[index] >= 58) {
                chararray[index] = (int) '0';
                index -= 1;

                carry = true;
                if (index < 0) {
                    expand2 = false;
                    carry = true;
                }
            } else {
                /**
                 * Digits before this one stay as they are.
                 */
                int i = index;
                // Copies the kept digits that the carry never touched. The digit at index itself
                // already holds its new value.
                if (i > 0) {
                    chararray[0] = right.charAt(0);
                    for (i = 1; i < index; i++) {
                        chararray[i] = right.charAt(i);
                    }
                }

                expand2 = false;
                carry = false;
            }
        }

        /**
         * Apply a remaining carry to the integer digits.
         */
        final int[] leftarray = new int[leftlength];
        // Records whether the integer digits need rebuilding from leftarray, because carry is
        // cleared once the integer carry settles.
        final boolean carriedLeft = carry;
        index = left.length() - 1;
        expand2 = carry;
        while (expand2) {
            leftarray[index] = left.charAt(index) + (carry ? 1 : 0);
            if (leftarray[index] >= 58) {
                leftarray[index] = (int) '0';
                index -= 1;

                carry = true;
                if (index < 0) {
                    expand2 = false;
                    carry = true;
                }
            } else {
                int i = index;
                if (i > 0) {
                    leftarray[0] = left.charAt(0);
                    for (i = 1; i < index; i++) {
                        leftarray[i] = left.charAt(i);
                    }
                }

                expand2 = false;
                carry = false;
            }
        }

        String result = null;

        // The carry overflowed every integer digit. For example, "99.996" at 2 digits gives
        // "100.0", with the fraction collapsing to a single 0.
        if (carry) {
            /**
             * The carry ran past the first integer digit.
             */
            if (leftlength > 0) {
                result = "1";

                /**
                 * Fill in the zeros
                 */
                for (int i = 0; i < leftlength; i++) {
                    result += "0";
                }
            } else {
                result = "1";
            }

            result += ".0";
        } else {
            String integerPart = left;
            if (carriedLeft) {
                StringBuffer bufleft = new StringBuffer();
                for (int i = 0; i < leftlength; i++) {
                    bufleft.append((char) leftarray[i]);
                }
                integerPart = bufleft.toString();
            }

            result = integerPart + ".";
            StringBuffer bufresult = new StringBuffer();

            if (digits > 0) {
                bufresult.append((char) chararray[0]);
                
                
                for (int i = 1; i < digits; i++) {
                    bufresult.append((char) chararray[i]);
                }
            }

            result += bufresult.toString();
        }
        /**
         * Append the exponent if there is one.
         */
        if (exponent) {
            result += "E" + exp;
        }

        /**
         * Append the negative sign if it is negative
         */
        if (sign == '-')
            result = "-" + result;

        return result;
    }

    public static int toInt(final double value) {
        return (int) value;
    }
    
    /**
     * Formats the value with two fractional digits; <code>frac_digits</code>
     * is not used.
     */
    public static String toFixedString(double value, int frac_digits) {
        if (value == 0.0) {
            return("0");
        }

        if (Double.isNaN(value))
            return "NaN";
        if (isPosInfinity(value))
            return "+Infinity";
        if (isNegInfinity(value))
            return "-Infinity";

        char sign;

        if (value < 0.0) {
            value = -value;
            sign = '-';
        } else {
            sign = ' ';
        }

        return roundDecimalString(new Double(value).toString().trim(),
                                      2, sign);
    }


}
