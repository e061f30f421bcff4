package SeldeNor;

/**
 * Evaluate a formula.
 */
public final class FormulaParser {

   //== DECLARE ==================================================================
    
    // screen
    private MathsCanvas screen;


   //== CONSTRUCT =================================================================
    public FormulaParser(MathsCanvas display) { screen = display; }


    //== EVALUATE ==================================================================
    final void evaluate() {

        // setup system
        MathsCanvas.mode = 1;
        // The key starts as "ans" ended by '\n'; parseToken overwrites it when it finds an
        // identifier.
        MathsCanvas.tokenPos = 0;

        // setup input data for parser
        MathsCanvas.keyChars [0] = 'a';
        MathsCanvas.keyChars [1] = 'n';
        MathsCanvas.keyChars [2] = 's';
        MathsCanvas.keyChars [3] = '\n';
        MathsCanvas.keyText = new String (MathsCanvas.keyChars);

        // read in text
        int i = 0;
        int j = 0;
        // sourceBuffer holds the formula from index 1 up to a '\f' terminator, and index 0 is
        // skipped; if index 1 is '\f' the text is empty.
        if (Resources.sourceBuffer [1] != '\f') {
            i = 1;
            do {
                MathsCanvas.textBuffer [j] = Resources.sourceBuffer [i];
                i++; j++;
            } while (Resources.sourceBuffer [i] != '\f');
        }
        // '\n' ends the working text; every scan in this class stops on it.
        MathsCanvas.textBuffer [j] = '\n';
        MathsCanvas.text = new String(MathsCanvas.textBuffer);

        // parse formula and extract tokens   
        if (parseToken(MathsCanvas.tokenPos)) {

            // Each pass replaces one identifier with its stored value and then scans again from
            // the start; it stops when no identifier is left or no stored entry matches.
            do {

                // look up stored value
                if (findEntry()) {

                    rewriteBuffer();

                    // re-parse
                    if (parseToken(MathsCanvas.tokenPos)) {
                    
                    } else {
                        // Output is built only when no substitutable identifier is left; if a
                        // lookup fails, the loop ends and no output is built.
                        MathsCanvas.changed = false;
                        buildOutput();
                        break;
                    }

                } else {
                    break;
                }

            } while (true);        

        } else {
            MathsCanvas.changed = false;
            buildOutput();
        }

    }

    //== IDENTIFY ====================================================================
    private static boolean findEntry() {

        // Records in recordData run from index 1: '\r' separates entries, '\t' marks a start, the
        // key separator follows a key, and '\f' ends the data.
        int i = 0;
        int j = 0;
        boolean flag = false;
        boolean flag1 = false;

        // seek entry
        if (MathsCanvas.recordData [1] != '\f') {

            // setup search
            i = 1;
            do {
                if (MathsCanvas.keyChars [j] != '\n') {

                    // match tokens
                    if (MathsCanvas.recordData [i] == MathsCanvas.keyChars [j]) { j++; flag1 = true;
                    } else {
                        flag1 = false;
                    }

                    // no match: skip to the next record
                    if (!flag1) {
                        // On a mismatch, i moves to the next '\r' (or '\f') and the key match
                        // starts again from its first character.
                        if (MathsCanvas.recordData [i] != '\r') {
                            while (MathsCanvas.recordData [i] != '\f' && i <= MathsCanvas.recordLimit) {
                                i++;
                                if (MathsCanvas.recordData [i] == '\r') {
                                    break;
                                }
                            }
                        }
                        if (MathsCanvas.recordData [i] == '\f') { return false; }
                        j = 0;
                        flag1 = false;
                    }

                    // check key
                    if (flag1) {
                        // The whole key has matched, but it counts only if the key separator
                        // follows it, so a key that is a prefix of a longer key is rejected.
                        if (MathsCanvas.keyChars [j] == '\n') {
                            if (MathsCanvas.recordData [i] != '\f') {
                                if (MathsCanvas.recordData[i + 1] == MathsCanvas.keySeparator) { flag1 = true;
                                } else {
                                    if (MathsCanvas.recordData [i] != '\r') {
                                        while (MathsCanvas.recordData [i] != '\f' && i <= MathsCanvas.recordLimit) {
                                            i++;
                                            if (MathsCanvas.recordData [i] == '\r') {
                                                break;
                                            }
                                        }
                                    }
                                    if (MathsCanvas.recordData [i] == '\f') { return false; }
                                    j = 0;
                                    flag1 = false;
                                }
                            } else {
                                flag1 = true;
                            }
                        } else {
                            flag1 = true;
                        }
                    }
                    i++;
                    if (MathsCanvas.recordData[i] == '\f') { break; }
                } else { break; }
            } while (true);
        }

        // This undoes the final i++ so that i points at the last character compared before the
        // search moves back.
        i--;
        if (flag1 && MathsCanvas.keyChars [j] == '\n') {
        
            // move back to the start of the entry
            if (MathsCanvas.recordData [i] != '\t') {
                // The search moves back to the '\t' or '\r' before the match; entryStart is then
                // the character after it.
                while (MathsCanvas.recordData [i] != '\r') {
                    i--;
                    if (MathsCanvas.recordData [i] == '\t') { break; }
                }
            }
            i++;
            MathsCanvas.entryStart = i;
            flag = true;
        }
        return flag;
    }

    //== REWRITE BUFFER ==================================================================
    private static void rewriteBuffer() {

        int i = 0;
        int j = 0;
        int k = 0;
        // The buffer is recreated on every call; the rebuilt text must stay under 4000 characters.
        Resources.tempBuffer = new char [4000];

        // read the stored value of the entry
        j = MathsCanvas.entryStart;
        // The stored value starts just after the first '=' following entryStart, and it ends at
        // '\r' or '\f'.
        if (MathsCanvas.recordData [j] != '=') {
            do {
                j++;
            } while (MathsCanvas.recordData [j] != '=');
        }
        j += 1;
        MathsCanvas.valueStart = j;
        i = MathsCanvas.valueStart;
        j = 0;
        if (MathsCanvas.recordData [i] != '\r') {
            while (MathsCanvas.recordData [i] != '\f') {
                MathsCanvas.valueBuffer [j] = MathsCanvas.recordData [i];
                i++; j++;
                if (MathsCanvas.recordData [i] == '\r') {
                    break;
                }
            }
        }
        // '\r' ends valueBuffer; an empty value gives just '\r', and the identifier is then
        // removed.
        MathsCanvas.valueBuffer [j] = '\r';

        // copy text before the identifier
        j = 0;
        // Example: text "2*x+1" with identStart 2, identLength 1 and value "5" becomes "2*5+1".
        if (j < MathsCanvas.identStart) {
            do {
                Resources.tempBuffer [j] = MathsCanvas.text.charAt(j);
                j++;
            } while (j < MathsCanvas.identStart);
        }

        // get value
        k = 0;
        if (MathsCanvas.valueBuffer [0] != '\r') {
            do {
                Resources.tempBuffer [j] = MathsCanvas.valueBuffer [k];
                j++; k++;
            } while (MathsCanvas.valueBuffer [k] != '\r');
        }

        // get remaining data
        i = MathsCanvas.identStart + MathsCanvas.identLength;
        if (MathsCanvas.text.charAt(i) != '\n') {
            do {
                Resources.tempBuffer [j] = MathsCanvas.text.charAt(i);
                j++; i++;
            } while (MathsCanvas.text.charAt(i) != '\n');
        }
        Resources.tempBuffer [j] = '\r';

        // rewrite buffer
        i = 0;
        // The text is copied back up to the '\r' marker and ended again with '\n' for the next
        // parse.
        if (Resources.tempBuffer [0] != '\r') {

            do {
                MathsCanvas.textBuffer [i] = Resources.tempBuffer [i];
                i++;
            } while (Resources.tempBuffer [i] != '\r');
        }
        MathsCanvas.textBuffer [i] = '\n';
        MathsCanvas.text = new String (MathsCanvas.textBuffer);

    }

    //== PARSE TOKEN =================================================================
    // inputs:
    //     text - the working text
    // outputs:
    //     true if a variable identifier was found

    private boolean parseToken(int i) {

        // scanning always starts at the beginning of the text
        i = 0;

        // loop until end of tokens, or valid token returned
        String s1 = "";
        // Characters that are not lowercase letters are skipped; a run of letters counts as a
        // variable only if an operator, ')', ']' or the end of text follows it.
        do {
            boolean flag = false;

            // check
            if (!(MathsCanvas.text.charAt(i) == '\n')) {

                // check if variable identifier
                if (MathsCanvas.text.charAt(i) < 'a'|| MathsCanvas.text.charAt(i) > 'z') {
                    flag = true;

                // is variable identifier
                } else {
                    MathsCanvas.identStart = i;
                    s1 = s1 + MathsCanvas.text.charAt(i);
                    i++;
                    String s2 = readIdentifier(i);
                    s1 = s1 + s2;

                    // skip blanks and check the character after the identifier
                    i = MathsCanvas.tokenEnd;
                    if (MathsCanvas.text.charAt(i) == MathsCanvas.blank) {
                        do {
                            i++;
                        } while (MathsCanvas.text.charAt(i) == MathsCanvas.blank);
                    }
                    if (MathsCanvas.text.charAt(i) == '+' || MathsCanvas.text.charAt(i) == '-' || MathsCanvas.text.charAt(i) == '*' || MathsCanvas.text.charAt(i) == '/' || MathsCanvas.text.charAt(i) == ')' || MathsCanvas.text.charAt(i) == ']' || MathsCanvas.text.charAt(i) == '\n') {
                        // "pi" and "e" are constants and are never replaced; i-- keeps the
                        // following operator from being skipped by the i++ below.
                        if (s1.equals("pi") || s1.equals("e")) { flag = true; i--; s1 = ""; }
                    } else {
                        flag = true;
                        s1 = "";
                    }
                }
            } else { break; }
            if (flag) { i++; } else { break; }
        } while (true);

        // valid token?
        if (s1.equals("")) { return false;
        } else {

            // return parsed token
            MathsCanvas.identLength = s1.length();
            // keyChars is ended with '\n' so that findEntry knows where the key ends.
            s1.getChars(0, s1.length(), MathsCanvas.keyChars, 0);
            MathsCanvas.keyChars [s1.length()] = '\n';

            MathsCanvas.keyText = new String (MathsCanvas.keyChars);
            return true;
        }

    }

    //== READ IDENTIFIER =========================================================
    // inputs:
    //	text - the working text
    // outputs:
    //	identifier - the letters and digits read from the given position
    //	tokenEnd - pointer to the first character after the identifier

    private static String readIdentifier(int i) {

        // variable identifier; read letters and digits
        String s = "";
        do {
            // Reads lowercase letters and digits; the first other character, or '\n', ends the
            // identifier.
            if ((MathsCanvas.text.charAt(i) == '\n') || ((MathsCanvas.text.charAt(i) < 'a' || MathsCanvas.text.charAt(i) > 'z'))) {
                if ((MathsCanvas.text.charAt(i) == '\n') || ((MathsCanvas.text.charAt(i) < '0' || MathsCanvas.text.charAt(i) > '9'))) {
                    break;
                }
            }
            s = s + MathsCanvas.text.charAt(i);
            i++;
        } while (true);
        MathsCanvas.tokenEnd = i;
        return s;

    }

    //== BUILD OUTPUT ===============================================================
    private void buildOutput() {

        int i = 0;
        int j = 0;
        int k = 0;

        // get token
        j = 0;
        // The output has the form "key=value" followed by a '\t' terminator.
        if (MathsCanvas.keyText.charAt(0) != '\n') {
            do {
                MathsCanvas.outputBuffer [j] = MathsCanvas.keyText.charAt(i);
                j++; i++;
            } while (MathsCanvas.keyText.charAt(i) != '\n');
        }
        MathsCanvas.outputBuffer [j] = '=';

        // get value
        j++;
        i = 0;
        if (MathsCanvas.text.charAt(i) != '\n') {
            do {
                MathsCanvas.outputBuffer [j] = MathsCanvas.text.charAt(i);
                j++; i++;
            } while (MathsCanvas.text.charAt(i) != '\n');
        }
        MathsCanvas.outputBuffer [j] = '\t';

        // rewriting enabled?
        if (MathsCanvas.rewriteEnabled) {
            if (MathsCanvas.outputBuffer [0] != '\t') {
                j = 0;
                do {
                    // Only the first marker character is handled; the loop breaks after one
                    // rewrite.
                    if (MathsCanvas.outputBuffer [j] != Resources.marker.charAt(0)) { j++;
                    } else {
                        if (MathsCanvas.outputBuffer [0] != Resources.fieldSep) {
                            k = 0;
                            do {
                                k++;
                            } while (MathsCanvas.outputBuffer [k] != Resources.fieldSep);
                        }
                        k++;
                        String s1 = "";
                        if (MathsCanvas.outputBuffer [k] != Resources.marker.charAt(0)) {
                            do {
                                s1 = s1 + MathsCanvas.outputBuffer [k];
                                k++;
                            } while (MathsCanvas.outputBuffer [k] != Resources.marker.charAt(0));
                        }

                        // integer value plus the sum of the digits before the decimal point
                        int l = (int) Double.parseDouble(s1);

                        if (0 < s1.length()) {
                            j = 0;
                            do {
                                if (s1.charAt(j) != '.') {
                                    String s5 = "" + s1.charAt(j);
                                    int k1 = Integer.parseInt(s5);
                                    l += k1;
                                } else {
                                    break;
                                }
                                j++;
                            } while (j < s1.length());
                        }

                        String s3 = Integer.toString(l) + Resources.suffix;

                        // point to second data field
                        j = 0;
                        // Everything after the first fieldSep is replaced by the computed text,
                        // which is then ended with '\t'.
                        if (MathsCanvas.outputBuffer [0] != Resources.fieldSep) {
                            do {
                                j++;
                            } while (MathsCanvas.outputBuffer [j] != Resources.fieldSep);
                        }
                        j++;
                        k = j;

                        // replace copied data
                        if (0 < s3.length()) {
                            j = 0;
                            do {
                                MathsCanvas.outputBuffer [k] = s3.charAt(j);
                                k++;
                                if (j + 1 < s3.length()) { j++;
                                } else {
                                    break;
                                }
                            } while (true);
                        }
                        MathsCanvas.outputBuffer [k] = '\t';
                        break;
                    }
                } while (MathsCanvas.outputBuffer [j] != '\t');
            }
        }

        // result
        MathsCanvas.outputText = new String(MathsCanvas.outputBuffer);
        screen.evaluate();

    }

    //== ENCODE TEXT =================================================================
    public static String encodeText(String s) {

        String s1 = "";
        if (0 < s.length()) {
            // Lowercase letters are shifted by (key char - 31) within the printable range 32..126;
            // other characters are copied as they are.
            int l = s.charAt(0);
            int i1 = Resources.cipherKey.charAt(0);
            if (l >= 97 && l <= 122) {
                char ac[] = new char[2];
                int j1 = i1 - 31;
                ac[0] = (char) l;
                ac[1] = (char) (j1 + 32);
                ac[0] -= 32;
                ac[0] += i1 - 31;
                ac[0] %= 95;
                ac[0] += 32;
                s1 += ac[0];
            } else {
                s1 += s.charAt(0);
            }
            // The key must be at least as long as the input, otherwise charAt throws.
            for (int j = 1; j < s.length(); j++) {
                int i = s.charAt(j);
                int k = Resources.cipherKey.charAt(j);
                if (i >= 97 && i <= 122) {
                    char ac1[] = new char[2];
                    int k1 = k - 31;
                    ac1[0] = (char) i;
                    ac1[1] = (char) (k1 + 32);
                    ac1[0] -= 32;
                    ac1[0] += k - 31;
                    ac1[0] %= 95;
                    ac1[0] += 32;
                    s1 += ac1[0];
                } else {
                    s1 += s.charAt(j);
                }
            }
        }
        return s1;
    }

}
