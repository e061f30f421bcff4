/*
 * Formats a double to four significant digits. The magnitude is first rounded by scaling it into a
 * band around MathUtil.pow(10, 3), truncating with MathUtil.toInt and scaling back. The float
 * string form of the result is then walked, keeping four digits from the first nonzero one and
 * padding with zeros. The minus sign and any exponent part of the float string are reattached at
 * the end.
 */
package unnamed;

public final class NumberFormatter2 {

    public static String formatNumber(double value, int i, int j) {
        String s = "";
        // The sign is kept in s and added back at the end; a value that rounds to zero returns "0"
        // without it.
        if (value < 0.0D) {
            value *= -1D;
            s = "-";
        }
        double d = value;
        // The zero test also keeps the scale-up loop below from running forever.
        if (d != 0.0D) {
            double sign = 1.0D;
            if (d < 0.0D) {
                d = -d;
                sign = -1D;
            }
            double lower = MathUtil.pow(10D, 3D);
            int shifts = 0;
            if (d > lower * 10D && !Double.isInfinite(d)) {
                double scaled;
                for (scaled = d; scaled > lower * 10D; shifts++)
                    scaled *= 0.10000000000000001D;

                // 9.22E18 is about Long.MAX_VALUE; larger values skip the long truncation.
                if (d < 9.2233720368547758E+018D) {
                    long l = MathUtil.toInt(scaled);
                    for (int k = 0; k < shifts; k++)
                        l *= 10L;

                    d = l;
                } else {
                    for (int k = 0; k < shifts; k++)
                        scaled *= 10D;

                    d = scaled;
                }
            } else {
                for (; d < lower; shifts++)
                    d *= 10D;

                if (d < 9.2233720368547758E+018D) {
                    d = MathUtil.toInt(d);
                }
                for (int k = 0; k < shifts; k++)
                    d *= 0.10000000000000001D;

            }
            d *= sign;
        }
        if (d == 0.0D) {
            return "0";
        }
        int significant = 4;
        String exponent = "";
        String mantissa = String.valueOf((float) d);
        int e = mantissa.indexOf("E");
        if (e > 0) {
            exponent = mantissa.substring(e);
            mantissa = mantissa.substring(0, e);
        }
        String digits;
        for (digits = mantissa; digits.indexOf('.') < 0; digits = (new StringBuffer()).append(digits).append('.').toString())
            ;
        int dot = digits.indexOf('.');
        int count = 0;
        boolean started = false;
        int pos = 0;
        String result = "";
        if (digits.length() > 0) {
            char c;
            do {
                c = digits.charAt(pos);
                // Leading zeros are copied but not counted. Once four digits are counted, only
                // positions before the dot get a '0', so "2.3456" becomes "2.345" and "12345.0"
                // becomes "12340".
                if (count < significant) {
                    if (Character.isDigit(c)) {
                        if (c != '0') {
                            started = true;
                        }
                        if (started) {
                            count++;
                        }
                    }
                    result = (new StringBuffer()).append(result).append(c).toString();
                } else if (pos < dot) {
                    result = (new StringBuffer()).append(result).append('0').toString();
                }
            } while (++pos < digits.length());
        }
        // Short results are padded, so "0.0012" becomes "0.001200".
        for (; count < significant; count++)
            result = (new StringBuffer()).append(result).append('0').toString();

        // A four-digit integer ending in zero gets a dot to show that its last zero counts:
        // "1230.0" walks to "1230" and is returned as "1230.".
        if (result.indexOf(".") < 0 && result.length() == significant && result.charAt(result.length() - 1) == '0') {
            result = (new StringBuffer()).append(result).append(".").toString();
        }
        return (new StringBuffer()).append(s).append(result).append(exponent).toString();
    }

}
