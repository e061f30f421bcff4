package SeldeNor;

/**
 * Calculates a weighted width for a string.  Characters found in
 * Resources.specialChars count as their index in that table; all
 * other characters count as one.
 *
 * Stateless; methods are static so callers can refer to them
 * without instantiating the class.
 */
public final class TextMeasure {

    /** Scans the text and sums the width of each character. */
    static int measureWidth(String text) {
        // Zero for a null-free empty string; a null text throws on the first length() call.
        int total = 0;

        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);

            // Index of the character in the special table, or -1 if absent.
            int matchCount = -1;
            int j = 0;
            while (j < Resources.specialChars.length) {
                if (Resources.specialChars[j] == c) {
                    matchCount = j;
                    break;
                }
                j++;
            }

            int charWidth = 1;
            // A character at index 0 of the table adds nothing; e.g. index 3 adds 3, so "ab" with
            // a at index 3 and b absent measures 4.
            if (matchCount != -1) { charWidth = matchCount; }

            total += charWidth;
            i++;
        }

        return total;
    }
}
