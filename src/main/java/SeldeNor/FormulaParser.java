/*
 * Expands lowercase identifiers in a formula by replacing each with the value stored for it, then
 * hands the result to the display. evaluate copies the formula from Resources.source into
 * MathsCanvas.screenBuf and screenValue. It then repeats three steps: parseToken finds the next
 * identifier and writes it into hintBuf, findEntry looks that name up among the records in
 * MathsCanvas.lineBuf, and rewriteBuffer splices the stored value into the text. Once no
 * identifier remains, buildOutput joins a name and the expanded text in textBuf2 and calls
 * MathsCanvas.evaluate. All working state sits in static fields of MathsCanvas and Resources, so
 * only one evaluation may run at a time.
 */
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
        MathsCanvas.scanEnd = 0;

        // setup input data for parser
        MathsCanvas.hintBuf [0] = 'a';
        // hintBuf starts as the default name "ans" ended by '\n'. parseToken overwrites it only
        // when it finds an identifier, so this default is the name buildOutput writes when the
        // formula has none.
        MathsCanvas.hintBuf [1] = 'n';
        MathsCanvas.hintBuf [2] = 's';
        MathsCanvas.hintBuf [3] = '\n';
        // Every reader of hintText stops at the first '\n', so characters left in hintBuf after it
        // are ignored.
        MathsCanvas.hintText = new String (MathsCanvas.hintBuf);

        // read in text
        int i = 0;
        int j = 0;
        // Copying starts at index 1, so index 0 of source is skipped, and '\f' marks the end.
        // Example: a source of "#x+1\f" gives screenValue "x+1\n". If source[1] is already '\f',
        // the text is empty and screenBuf gets just '\n'.
        if (Resources.source [1] != '\f') {
            i = 1;
            do {
                MathsCanvas.screenBuf [j] = Resources.source [i];
                i++; j++;
            } while (Resources.source [i] != '\f');
        }
        // new String(screenBuf) takes the whole array, so old characters past this '\n' stay in
        // screenValue. Every scan stops at the first '\n', so they are never read.
        MathsCanvas.screenBuf [j] = '\n';
        MathsCanvas.screenValue = new String(MathsCanvas.screenBuf);

        // parse formula and extract tokens   
        if (parseToken(MathsCanvas.scanEnd)) {

            // Each pass substitutes one identifier and rescans from the start, so a value that
            // itself holds identifiers is expanded in turn. Example: with stored values a = b+1
            // and b = 2, "a*3" becomes "b+1*3" and then "2+1*3".
            do {

                // look up stored value
                if (findEntry()) {

                    rewriteBuffer();

                    // re-parse
                    if (parseToken(MathsCanvas.scanEnd)) {
                    
                    } else {
                        // No identifier is left, so the text is fully expanded. hintBuf still
                        // holds the last identifier that was substituted, and that becomes the
                        // name in the output.
                        MathsCanvas.changed = false;
                        buildOutput();
                        break;
                    }

                } else {
                    // An identifier with no stored entry ends the loop without calling
                    // buildOutput. MathsCanvas.changed and expression are left as they were.
                    break;
                }

            } while (true);        

        } else {
            // The formula held no identifier at all, so hintBuf still holds "ans" and the output
            // reads "ans=" followed by the text.
            MathsCanvas.changed = false;
            buildOutput();
        }

    }

    //== IDENTIFY ====================================================================
    private static boolean findEntry() {

        // Searches lineBuf for a record that begins with the name in hintBuf, directly followed by
        // MathsCanvas.equalsChar. lineBuf holds '\r'-separated records from index 1 up to a '\f'.
        // i walks lineBuf, j walks hintBuf, and flag1 says whether the characters so far match. On
        // success, matchPos gets the index of the record's first character and true is returned.
        int i = 0;
        int j = 0;
        boolean flag = false;
        boolean flag1 = false;

        // seek entry
        if (MathsCanvas.lineBuf [1] != '\f') {

            // setup search
            i = 1;
            do {
                // hintBuf[j] == '\n' means every character of the name has matched. The loop then
                // ends and the match is checked after it.
                if (MathsCanvas.hintBuf [j] != '\n') {

                    // match tokens
                    if (MathsCanvas.lineBuf [i] == MathsCanvas.hintBuf [j]) { j++; flag1 = true;
                    } else {
                        flag1 = false;
                    }

                    // no match: skip to the next record
                    if (!flag1) {
                        // On a mismatch, i moves forward to the next '\r'; the i++ at the end of
                        // the pass then puts it on the first character of the next record, and j
                        // restarts at 0. A mismatch that lands on '\r' itself needs no skip. The
                        // scan also stops past MathsCanvas.textSize, and reaching '\f' means no
                        // record matched.
                        if (MathsCanvas.lineBuf [i] != '\r') {
                            while (MathsCanvas.lineBuf [i] != '\f' && i <= MathsCanvas.textSize) {
                                i++;
                                if (MathsCanvas.lineBuf [i] == '\r') {
                                    break;
                                }
                            }
                        }
                        if (MathsCanvas.lineBuf [i] == '\f') { return false; }
                        j = 0;
                        flag1 = false;
                    }

                    // check key
                    if (flag1) {
                        if (MathsCanvas.hintBuf [j] == '\n') {
                            if (MathsCanvas.lineBuf [i] != '\f') {
                                // The whole name matched, but it counts only if the very next
                                // character is equalsChar. So the name "ab" matches a record "ab"
                                // + equalsChar + "5", but a record starting "abc" is skipped like
                                // a mismatch.
                                if (MathsCanvas.lineBuf[i + 1] == MathsCanvas.equalsChar) { flag1 = true;
                                } else {
                                    if (MathsCanvas.lineBuf [i] != '\r') {
                                        while (MathsCanvas.lineBuf [i] != '\f' && i <= MathsCanvas.textSize) {
                                            i++;
                                            if (MathsCanvas.lineBuf [i] == '\r') {
                                                break;
                                            }
                                        }
                                    }
                                    if (MathsCanvas.lineBuf [i] == '\f') { return false; }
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
                    if (MathsCanvas.lineBuf[i] == '\f') { break; }
                } else { break; }
            } while (true);
        }

        // The loop leaves i one past the last matched character, so stepping back puts it on that
        // character. From there it walks back to the previous '\r' or '\t', and i++ lands on the
        // record's first character.
        i--;
        if (flag1 && MathsCanvas.hintBuf [j] == '\n') {
        
            // move back to the start of the entry
            if (MathsCanvas.lineBuf [i] != '\t') {
                while (MathsCanvas.lineBuf [i] != '\r') {
                    i--;
                    if (MathsCanvas.lineBuf [i] == '\t') { break; }
                }
            }
            i++;
            MathsCanvas.matchPos = i;
            flag = true;
        }
        return flag;
    }

    //== REWRITE BUFFER ==================================================================
    private static void rewriteBuffer() {

        int i = 0;
        int j = 0;
        int k = 0;
        // tempBuf is allocated afresh on each call and has room for 4000 characters, so the
        // expanded text must stay shorter than that.
        Resources.tempBuf = new char [4000];

        // read the stored value of the entry
        j = MathsCanvas.matchPos;
        // The value starts after the first literal '=' from matchPos, and valuePos keeps that
        // index. The value runs up to the record's '\r' or the '\f' that ends lineBuf, and is
        // copied to inputBuf with '\r' as its end mark.
        if (MathsCanvas.lineBuf [j] != '=') {
            do {
                j++;
            } while (MathsCanvas.lineBuf [j] != '=');
        }
        j += 1;
        MathsCanvas.valuePos = j;
        i = MathsCanvas.valuePos;
        j = 0;
        if (MathsCanvas.lineBuf [i] != '\r') {
            while (MathsCanvas.lineBuf [i] != '\f') {
                MathsCanvas.inputBuf [j] = MathsCanvas.lineBuf [i];
                i++; j++;
                if (MathsCanvas.lineBuf [i] == '\r') {
                    break;
                }
            }
        }
        MathsCanvas.inputBuf [j] = '\r';

        // copy text before the identifier
        j = 0;
        // The new text is the part before the identifier, then the value, then everything from
        // tokenStart + tokenLen up to '\n'. Example: screenValue "2*ab+1\n" with tokenStart 2,
        // tokenLen 2 and value "5" gives "2*5+1".
        if (j < MathsCanvas.tokenStart) {
            do {
                Resources.tempBuf [j] = MathsCanvas.screenValue.charAt(j);
                j++;
            } while (j < MathsCanvas.tokenStart);
        }

        // get value
        k = 0;
        // An empty value copies nothing, so the identifier is simply removed from the text.
        if (MathsCanvas.inputBuf [0] != '\r') {
            do {
                Resources.tempBuf [j] = MathsCanvas.inputBuf [k];
                j++; k++;
            } while (MathsCanvas.inputBuf [k] != '\r');
        }

        // get remaining data
        i = MathsCanvas.tokenStart + MathsCanvas.tokenLen;
        if (MathsCanvas.screenValue.charAt(i) != '\n') {
            do {
                Resources.tempBuf [j] = MathsCanvas.screenValue.charAt(i);
                j++; i++;
            } while (MathsCanvas.screenValue.charAt(i) != '\n');
        }
        Resources.tempBuf [j] = '\r';

        // rewrite buffer
        i = 0;
        // The result is copied back into screenBuf, ended by '\n', so the next parseToken pass
        // scans the expanded text.
        if (Resources.tempBuf [0] != '\r') {

            do {
                MathsCanvas.screenBuf [i] = Resources.tempBuf [i];
                i++;
            } while (Resources.tempBuf [i] != '\r');
        }
        MathsCanvas.screenBuf [i] = '\n';
        MathsCanvas.screenValue = new String (MathsCanvas.screenBuf);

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
        // Each pass looks at the character at i, and anything outside 'a' to 'z' is stepped over.
        // A lowercase letter starts an identifier: readIdentifier reads the rest of it and sets
        // wordEnd.
        do {
            boolean flag = false;

            // check
            if (!(MathsCanvas.screenValue.charAt(i) == '\n')) {

                // check if variable identifier
                if (MathsCanvas.screenValue.charAt(i) < 'a'|| MathsCanvas.screenValue.charAt(i) > 'z') {
                    flag = true;

                // is variable identifier
                } else {
                    MathsCanvas.tokenStart = i;
                    s1 = s1 + MathsCanvas.screenValue.charAt(i);
                    i++;
                    String s2 = readIdentifier(i);
                    s1 = s1 + s2;

                    // skip blanks and check the character after the identifier
                    i = MathsCanvas.wordEnd;
                    // Spaces after the identifier are passed over. tokenLen still covers only the
                    // identifier, so rewriteBuffer keeps those spaces in the text.
                    if (MathsCanvas.screenValue.charAt(i) == MathsCanvas.spaceChar) {
                        do {
                            i++;
                        } while (MathsCanvas.screenValue.charAt(i) == MathsCanvas.spaceChar);
                    }
                    // An identifier is accepted only when followed by + - * / ) ] or the end of
                    // the text. Otherwise it is dropped and the next character is skipped too, so
                    // for "sin(x)+pi", "sin" is dropped at '(' and "x" is accepted. "pi" and "e"
                    // are always dropped; the i-- makes the next pass look at the operator after
                    // them.
                    if (MathsCanvas.screenValue.charAt(i) == '+' || MathsCanvas.screenValue.charAt(i) == '-' || MathsCanvas.screenValue.charAt(i) == '*' || MathsCanvas.screenValue.charAt(i) == '/' || MathsCanvas.screenValue.charAt(i) == ')' || MathsCanvas.screenValue.charAt(i) == ']' || MathsCanvas.screenValue.charAt(i) == '\n') {
                        if (s1.equals("pi") || s1.equals("e")) { flag = true; i--; s1 = ""; }
                    } else {
                        flag = true;
                        s1 = "";
                    }
                }
            } else { break; }
            // A rejected character or identifier moves the scan on, while an accepted identifier
            // or the end of the text stops it.
            if (flag) { i++; } else { break; }
        } while (true);

        // valid token?
        if (s1.equals("")) { return false;
        } else {

            // return parsed token
            MathsCanvas.tokenLen = s1.length();
            // The accepted identifier replaces the previous name in hintBuf, ended by '\n'.
            // Together with tokenStart and tokenLen, this is what findEntry and rewriteBuffer read
            // next.
            s1.getChars(0, s1.length(), MathsCanvas.hintBuf, 0);
            MathsCanvas.hintBuf [s1.length()] = '\n';

            MathsCanvas.hintText = new String (MathsCanvas.hintBuf);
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
            // The loop stops at '\n' or at the first character that is neither a lowercase letter
            // nor a digit. parseToken calls this one past the first letter, so for "x2b+1" it
            // returns "2b" and sets wordEnd to 3, the index of '+'.
            if ((MathsCanvas.screenValue.charAt(i) == '\n') || ((MathsCanvas.screenValue.charAt(i) < 'a' || MathsCanvas.screenValue.charAt(i) > 'z'))) {
                if ((MathsCanvas.screenValue.charAt(i) == '\n') || ((MathsCanvas.screenValue.charAt(i) < '0' || MathsCanvas.screenValue.charAt(i) > '9'))) {
                    break;
                }
            }
            s = s + MathsCanvas.screenValue.charAt(i);
            i++;
        } while (true);
        MathsCanvas.wordEnd = i;
        return s;

    }

    //== BUILD OUTPUT ===============================================================
    private void buildOutput() {

        int i = 0;
        int j = 0;
        int k = 0;

        // get token
        j = 0;
        // textBuf2 is built as the name, '=', the expanded text and a closing '\t'. Example: name
        // "ab" and text "5+1" give "ab=5+1\t".
        if (MathsCanvas.hintText.charAt(0) != '\n') {
            do {
                MathsCanvas.textBuf2 [j] = MathsCanvas.hintText.charAt(i);
                j++; i++;
            } while (MathsCanvas.hintText.charAt(i) != '\n');
        }
        MathsCanvas.textBuf2 [j] = '=';

        // get value
        j++;
        i = 0;
        if (MathsCanvas.screenValue.charAt(i) != '\n') {
            do {
                MathsCanvas.textBuf2 [j] = MathsCanvas.screenValue.charAt(i);
                j++; i++;
            } while (MathsCanvas.screenValue.charAt(i) != '\n');
        }
        MathsCanvas.textBuf2 [j] = '\t';

        // rewriting enabled?
        if (MathsCanvas.traceOn) {
            // With traceOn, the loop looks for the first character equal to the first character of
            // markerText. If none appears before '\t', textBuf2 is left as built.
            if (MathsCanvas.textBuf2 [0] != '\t') {
                j = 0;
                do {
                    if (MathsCanvas.textBuf2 [j] != Resources.markerText.charAt(0)) { j++;
                    } else {
                        if (MathsCanvas.textBuf2 [0] != Resources.separator) {
                            // k walks to the first Resources.separator. The field is then read
                            // from the character after it up to the marker character.
                            k = 0;
                            do {
                                k++;
                            } while (MathsCanvas.textBuf2 [k] != Resources.separator);
                        }
                        k++;
                        String s1 = "";
                        if (MathsCanvas.textBuf2 [k] != Resources.markerText.charAt(0)) {
                            do {
                                s1 = s1 + MathsCanvas.textBuf2 [k];
                                k++;
                            } while (MathsCanvas.textBuf2 [k] != Resources.markerText.charAt(0));
                        }

                        // integer value plus the sum of the digits before the decimal point
                        int l = (int) Double.parseDouble(s1);

                        // Example: a field of "12.5" gives 12 from parseDouble plus its digits 1
                        // and 2 before the point, so l = 15.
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

                        // The new text is l followed by rewriteSuffix, written over textBuf2 from
                        // the character after the first separator. A '\t' then ends it, so
                        // whatever followed there is cut off.
                        String s3 = Integer.toString(l) + Resources.rewriteSuffix;

                        // point to second data field
                        j = 0;
                        if (MathsCanvas.textBuf2 [0] != Resources.separator) {
                            do {
                                j++;
                            } while (MathsCanvas.textBuf2 [j] != Resources.separator);
                        }
                        j++;
                        k = j;

                        // replace copied data
                        if (0 < s3.length()) {
                            j = 0;
                            do {
                                MathsCanvas.textBuf2 [k] = s3.charAt(j);
                                k++;
                                if (j + 1 < s3.length()) { j++;
                                } else {
                                    break;
                                }
                            } while (true);
                        }
                        MathsCanvas.textBuf2 [k] = '\t';
                        break;
                    }
                } while (MathsCanvas.textBuf2 [j] != '\t');
            }
        }

        // result
        MathsCanvas.expression = new String(MathsCanvas.textBuf2);
        // expression holds the whole textBuf2 array, and MathsCanvas.evaluate works from that
        // field.
        screen.evaluate();

    }

    //== ENCODE TEXT =================================================================
    public static String encodeText(String s) {

        // Shifts each lowercase ASCII letter by the key character at the same index, within the 95
        // characters from ' ' to '~': out = (c - 32 + k - 31) mod 95 + 32. Other characters pass
        // through unchanged. With a key character of 'A' (65), 'a' (97) gives (65 + 34) mod 95 +
        // 32 = 36, which is '$'. cipherKey must be at least as long as s, or charAt throws
        // StringIndexOutOfBoundsException.
        String s1 = "";
        if (0 < s.length()) {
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
