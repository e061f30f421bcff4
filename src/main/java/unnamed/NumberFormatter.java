/*
 * Turns a double into a short string of four significant digits: the magnitude is first cut to
 * four digits by scaling with powers of ten around MathUtil.toInt, then the float text of that
 * value is trimmed or zero-padded to four counted digits. Any exponent suffix from the float text
 * is kept, and the minus sign is restored in front. Zero, including negative zero, returns "0".
 */
package unnamed;

/**
 * Formats numeric values to a standard short representation
 * with 4 significant digits and an optional exponent suffix.
 */
public final class NumberFormatter
{
    /**
     * Formats a double to a fixed-width string with up to 4 significant
     * digits, handling negative values and scale factors.
     * @param value the number to format
     * @param unusedA ignored parameter
     * @param unusedB ignored parameter
     * @return formatted number string
     */
    public static String formatNumber(double value, int unusedA, int unusedB)
    {
        String prefix = "";
        // The sign is taken off here and kept in prefix, so the rest works on a non-negative
        // value.
        if (value < 0.0)
        {
            value *= -1.0;
            prefix = "-";
        }
        double v = value;
        double result;
        if (value != 0.0)
        {
            boolean hasSign = false;
            if (v < 0.0)
            {
                hasSign = true;
                v = -v;
            }
            double range = MathUtil.pow(10.0, 3);
            double maxRange = range * 10.0;
            double baseResult;
            double upper;
            // Above 10000 the value is divided by ten until it is at most 10000, counting the
            // steps, then converted by MathUtil.toInt and multiplied back by ten the same number
            // of times; e.g. 123456 becomes 1234.56 after two steps. The loop also stops on an
            // infinite value, so infinity cannot loop forever.
            if (v > maxRange)
            {
                int exponent = 0;
                double intVal;
                if (v > maxRange)
                {
                    double working = v;
                    for (; working > maxRange && !Double.isInfinite(working); working *= 0.1)
                    {
                        exponent++;
                    }
                    upper = working;
                }
                else
                {
                    upper = v;
                }
                // At or past the double value of Long.MAX_VALUE the toInt step is skipped and the
                // value is only rescaled.
                if (upper < 9.223372036854776E18D)
                {
                    intVal = MathUtil.toInt(upper);
                    if (exponent > 0)
                    {
                        int i = 0;
                        while(true)
                        {
                            intVal *= 10;
                            if (++i >= exponent)
                            {
                                break;
                            }
                        }
                    }
                    baseResult = intVal;
                }
                else
                {
                    baseResult = upper;
                    if (exponent > 0)
                    {
                        int _i = 0;
                        while(true)
                        {
                            baseResult *= 10.0;
                            if (++_i >= exponent)
                            {
                                break;
                            }
                        }
                    }
                }
            }
            else
            {
                // Up to 10000 the value is multiplied by ten until it reaches 1000, e.g. 3.14159
                // becomes 3141.59 after three steps; after toInt it is multiplied by 0.1 the same
                // number of times.
                double working = v;
                int exponent = 0;
                for (; working < range; working *= 10.0)
                {
                    exponent++;
                }
                upper = working;
                if (upper < 9.223372036854776E18D)
                {
                    baseResult = MathUtil.toInt(upper);
                }
                else
                {
                    baseResult = upper;
                }
                if (exponent > 0)
                {
                    int i = 0;
                    while (true)
                    {
                        baseResult *= 0.1;
                        if (++i >= exponent)
                        {
                            break;
                        }
                    }
                }
            }
            double l = 0.0;
            if (hasSign)
            {
                l = baseResult;
                l = -l;
            }
            else
            {
                l = baseResult;
            }
            result = l;
        }
        else
        {
            result = v;
        }
        v = result;
        if (result == 0.0)
        {
            return "0";
        }
        String exponentStr;
        // Printing through float usually hides the small binary error left by repeated 0.1
        // multiplication; Float.toString uses E notation below 10^-3 or from 10^7 up, and that
        // suffix is split off and kept unchanged.
        String text = String.valueOf((float)v);

        int ePos = text.indexOf("E");
        if (ePos > 0)
        {
            exponentStr = text.substring(ePos);
            text = text.substring(0, ePos);
        }
        else
        {
            exponentStr = "";
        }
        if (text.indexOf('.') < 0)
        {
            text += ".";
        }
        int decIdx = text.indexOf('.');
        int textLen = text.length();
        String builder = "";
        int digitCount = 0;
        int seenNonZero = 0;
        if (textLen > 0)
        {
            int i = 0;
            while (true)
            {
                char c = text.charAt(i);
                // Digits are counted from the first non-zero one; once four are counted, later
                // fraction digits and the point are dropped while integer-part digits become '0'
                // to keep the magnitude, e.g. "10000.0" becomes "10000".
                if (digitCount < 4)
                {
                    if (Character.isDigit(c))
                    {
                        if (c == '0' && seenNonZero == 0)
                        {
                            c = '0';
                            seenNonZero = 0;
                        }
                        else
                        {
                            seenNonZero = 1;
                        }
                        if (seenNonZero != 0 && Character.isDigit(c))
                        {
                            digitCount++;
                        }
                    }
                    builder += String.valueOf(c);
                }
                else if (i < decIdx)
                {
                    builder += String.valueOf('0');
                }
                if (++i >= textLen)
                {
                    break;
                }
            }
        }
        // Short results are zero-padded up to four digits, e.g. "0.5" becomes "0.5000".
        while (digitCount < 4)
        {
            builder += String.valueOf('0');
            digitCount++;
        }
        // A four-digit integer ending in zero gets a trailing point, e.g. "1000.0" trims to "1000"
        // and is returned as "1000.".
        if (builder.indexOf(".") < 0 && builder.length() == 4)
        {
            if (builder.charAt(builder.length() - 1) == '0')
            {
                builder += '.';
            }
        }
        return prefix + builder + exponentStr;
    }
}
