package SeldeNor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.EditorScreen;

public final class AppFlags {

    private MathsCanvas state;

    static boolean altMode = false;
    static boolean ready = false;

    public AppFlags(MathsCanvas state) {
        this.state = state;
    }

    private void parseStatement(Graphics g, Font f, int idx) {
        if (Resources.source[idx] == '\r') {
            MathsCanvas.lineDone = true;
            MathsCanvas.pos = idx;
            return;
        }
        while (Resources.source[idx] == MathsCanvas.spaceChar ||
                Resources.source[idx] == MathsCanvas.separatorChar ||
                Resources.source[idx] == '{') {
            idx++;
        }
        MathsCanvas.lineStart = idx;
        MathsCanvas.word = "";
        while (Resources.source[idx] >= 'a' && Resources.source[idx] <= 'z' ||
                Resources.source[idx] >= '0' && Resources.source[idx] <= '9' ||
                Resources.source[idx] == '_') {
            MathsCanvas.word += Resources.source[idx];
            idx++;
        }
        if (Resources.source[idx] == MathsCanvas.spaceChar) {
            while (Resources.source[++idx] == MathsCanvas.spaceChar) {}
        }

        MathsCanvas.pos = idx;
        switch (Resources.source[idx]) {
            case '\f':
                if (MathsCanvas.word.equals("")) {
                    MathsCanvas.lineDone = true;
                    return;
                }
                MathsCanvas.errorText = " missing assignement(=)";
                TextRenderer2.copyLine(g, MathsCanvas.lineStart);
                return;
            case '\r':
                if (MathsCanvas.word.equals("repeat")) {
                    int p = idx;
                    if (Resources.source[p] == MathsCanvas.spaceChar) {
                        while (Resources.source[++p] == MathsCanvas.spaceChar) {}
                    }
                    if (Resources.source[p] != '\r') {
                        if (Resources.source[p] == '\f') {
                            return;
                        }
                        MathsCanvas.errorText = "   'repeat should be alone";
                        MathsCanvas.showError();
                        MathsCanvas.errorPending = true;
                        return;
                    }
                    MathsCanvas.flags++;
                    MathsCanvas.resultSlots[MathsCanvas.flags] = p + 1;
                    return;
                }
                if (MathsCanvas.word.equals("")) {
                    MathsCanvas.lineDone = true;
                    MathsCanvas.pos++;
                    return;
                }
                MathsCanvas.errorText = " missing assignement(=)";
                TextRenderer2.copyLine(g, MathsCanvas.lineStart);
                return;
            case '"':
                MathsCanvas.lineDone = true;
                return;
            case '(':
                if (MathsCanvas.word.equals("")) {
                    MathsCanvas.errorText = "function's name not valid ";
                    TextRenderer2.copyLine(g, MathsCanvas.lineStart);
                    MathsCanvas.errorPending = true;
                    return;
                }
                if (MathsCanvas.word.equals("until")) {
                    if (MathsCanvas.flags <= 0) {
                        MathsCanvas.errorText = "   'until without repeat";
                        MathsCanvas.showError();
                        MathsCanvas.errorPending = true;
                        return;
                    }
                    parseUntil(g, idx);
                    return;
                }
                if (MathsCanvas.word.charAt(0) >= 'a' && MathsCanvas.word.charAt(0) <= 'z') {
                    if (MathsCanvas.word.equals("if")) {
                        parseIfBlock(g, idx);
                        return;
                    }
                    if (missingEquals(idx)) {
                        MathsCanvas.errorText = "  'missing assignement '='";
                        MathsCanvas.showError();
                        return;
                    }
                    parseParenBody(g, idx + 1);
                    return;
                }
                MathsCanvas.errorText = "should start with leter";
                TextRenderer2.copyLine(g, MathsCanvas.lineStart);
                MathsCanvas.errorPending = true;
                return;
            case '*':
                if (missingEquals(idx)) {
                    MathsCanvas.errorText = "missing assignement (=) ";
                    TextRenderer2.copyLine(g, MathsCanvas.lineStart);
                    MathsCanvas.errorPending = true;
                    return;
                }
                parseAssignment(g, idx);
                return;
            case '+':
                if (missingEquals(idx)) {
                    MathsCanvas.errorText = "missing assignement (=) ";
                    TextRenderer2.copyLine(g, MathsCanvas.lineStart);
                    MathsCanvas.errorPending = true;
                    return;
                }
                parseAssignment(g, idx);
                return;
            case '-':
                if (missingEquals(idx)) {
                    MathsCanvas.errorText = "missing assignement (=) ";
                    TextRenderer2.copyLine(g, MathsCanvas.lineStart);
                    MathsCanvas.errorPending = true;
                    return;
                }
                parseAssignment(g, idx);
                return;
            case '/':
                if (missingEquals(idx)) {
                    MathsCanvas.errorText = "missing assignement (=) ";
                    TextRenderer2.copyLine(g, MathsCanvas.lineStart);
                    MathsCanvas.errorPending = true;
                    return;
                }
                parseAssignment(g, idx);
                return;
            case ':': {
                int next = idx + 1;
                int p = next;
                if (Resources.source[p] == MathsCanvas.spaceChar)
                    while (Resources.source[++p] == MathsCanvas.spaceChar) {}
                if (Resources.source[p] == MathsCanvas.equalsChar) {
                    MathsCanvas.eqPos = p;
                    int wordLen = MathsCanvas.word.length();
                    MathsCanvas.hintBuf = new char[MathsCanvas.bufferSize];
                    MathsCanvas.word.getChars(0, wordLen, MathsCanvas.hintBuf, 0);
                    MathsCanvas.hintBuf[wordLen] = '\n';
                    MathsCanvas.hintText = new String(MathsCanvas.hintBuf);
                    dispatchStatement(g);
                    return;
                }
                MathsCanvas.pos = next;
                parseStatement(g, f, MathsCanvas.pos);
                return;
            }
            case '=':
                if (MathsCanvas.word.equals("")) {
                    MathsCanvas.errorText = "   'no variable or function to be assigned";
                    MathsCanvas.showError();
                    MathsCanvas.errorPending = true;
                    return;
                }
                if (MathsCanvas.word.charAt(0) >= 'a' && MathsCanvas.word.charAt(0) <= 'z') {
                    int next = idx + 1;
                    int p = next;
                    if (Resources.source[p] == MathsCanvas.spaceChar) {
                        while (Resources.source[++p] == MathsCanvas.spaceChar) {
                        }
                    }
                    if (Resources.source[p] == '<') {
                        p++;
                        int i = 0;
                        if (Resources.source[p] != MathsCanvas.separatorChar) {
                            while (Resources.source[p] != '\r' &&
                                    Resources.source[p] != '\f' &&
                                    Resources.source[p] != '>') {
                                MathsCanvas.resultChars[i] = Resources.source[p];
                                p++;
                                i++;
                                if (Resources.source[p] == MathsCanvas.separatorChar)
                                    break;
                            }
                        }
                        MathsCanvas.resultChars[i] = '\n';
                        int wordLen = MathsCanvas.word.length();
                        MathsCanvas.hintBuf = new char[MathsCanvas.bufferSize];
                        MathsCanvas.word.getChars(0, wordLen, MathsCanvas.hintBuf, 0);
                        MathsCanvas.hintBuf[wordLen] = '\n';
                        MathsCanvas.hintText = new String(MathsCanvas.hintBuf);
                        storeRange(g);
                        return;
                    }
                    MathsCanvas.eqPos = (MathsCanvas.nameEnd = idx - 1) + 1;
                    MathsCanvas.exprStart = next;
                    MathsCanvas.hintText = sliceToken(MathsCanvas.nameEnd);
                    parseAssignValue(g, idx);
                    if (!MathsCanvas.errorPending) {
                        if (MathsCanvas.isComplex) {
                            storeVariable(g);
                            return;
                        }
                        if (MathsCanvas.pendingAssign) {
                            storeFunction(g);
                        }
                    }
                    return;
                }
                MathsCanvas.errorText = "should start with letter";
                TextRenderer2.copyLine(g, MathsCanvas.lineStart);
                MathsCanvas.errorPending = true;
                return;
            case '[': {
                if (missingEquals(idx)) {
                    MathsCanvas.errorText = "missing assignement (=) ";
                    TextRenderer2.copyLine(g, MathsCanvas.lineStart);
                    MathsCanvas.errorPending = true;
                    return;
                }
                MathsCanvas.inArray = true;
                int startPos = idx;
                MathsCanvas.screenBuf = new char[MathsCanvas.bufferSize];
                int exprLen = 0;
                if (Resources.source[startPos] != ']') {
                    while (Resources.source[startPos] != '\r' &&
                            Resources.source[startPos] != '\f') {
                        MathsCanvas.screenBuf[exprLen] = Resources.source[startPos];
                        startPos++;
                        exprLen++;
                        if (Resources.source[startPos] == ']')
                            break;
                    }
                }
                if (Resources.source[startPos] != ']') {
                    MathsCanvas.errorText = "  ']' expected";
                    MathsCanvas.showError();
                    MathsCanvas.errorPending = true;
                    return;
                }
                MathsCanvas.screenBuf[exprLen++] = ']';
                MathsCanvas.screenBuf[exprLen] = '\n';
                MathsCanvas.screenValue = new String(MathsCanvas.screenBuf);
                int afterBracket = startPos + 1;
                if (Resources.source[afterBracket] == MathsCanvas.spaceChar)
                    while (Resources.source[++afterBracket] == MathsCanvas.spaceChar) {}
                if (Resources.source[afterBracket] == ':') {
                    int p = afterBracket + 1;
                    if (Resources.source[p] == MathsCanvas.spaceChar)
                        while (Resources.source[++p] == MathsCanvas.spaceChar) {}
                    if (Resources.source[p] != '=') {
                        MathsCanvas.errorText = "   'Syntax Error";
                        MathsCanvas.showError();
                        MathsCanvas.errorPending = true;
                        return;
                    }
                    MathsCanvas.inArray = false;
                    storeExpression(idx);
                    dispatchStatement(g);
                    return;
                }
                if (Resources.source[afterBracket] != '=') {
                    MathsCanvas.inArray = false;
                    parseAssignment(g, startPos);
                    return;
                }
                parseBlocks(g);
                storeExpression(idx);
                if (Resources.source[MathsCanvas.exprStart] == MathsCanvas.spaceChar)
                    while (Resources.source[++MathsCanvas.exprStart] == MathsCanvas.spaceChar) {}
                if (Resources.source[MathsCanvas.exprStart] != '\r' &&
                        Resources.source[MathsCanvas.exprStart] != '\f') {
                    MathsCanvas.screenBuf = new char[MathsCanvas.bufferSize];
                    int p = MathsCanvas.exprStart;
                    int exprEnd = 0;
                    if (Resources.source[p] != MathsCanvas.separatorChar) {
                        while (Resources.source[p] != '\r' &&
                                Resources.source[p] != '\f' &&
                                Resources.source[p] != '}') {
                            MathsCanvas.screenBuf[exprEnd] = Resources.source[p];
                            p++;
                            exprEnd++;
                            if (Resources.source[p] == MathsCanvas.separatorChar)
                                break;
                        }
                    }
                    MathsCanvas.screenBuf[exprEnd] = '\n';
                    MathsCanvas.screenValue = new String(MathsCanvas.screenBuf);
                    parseBounded(g, f, idx);
                    return;
                }
                parseAssignValue(g, idx);
                return;
            }
            case '{':
                if (MathsCanvas.word.equals("else")) {
                    if (MathsCanvas.skipElse) {
                        MathsCanvas.skipElse = false;
                        return;
                    }
                    skipBlock(idx + 1);
                    return;
                }
                MathsCanvas.errorText = "   'Syntax Error";
                MathsCanvas.showError();
                MathsCanvas.errorPending = true;
                return;
            case '}':
                MathsCanvas.pos++;
                return;
            default:
                if (MathsCanvas.word.equals("until")) {
                    if (MathsCanvas.flags <= 0) {
                        MathsCanvas.errorText = "   'until without repeat";
                        MathsCanvas.showError();
                        MathsCanvas.errorPending = true;
                        return;
                    }
                    parseUntil(g, idx);
                    return;
                }
                if (MathsCanvas.word.equals("repeat")) {
                    if (Resources.source[idx] == MathsCanvas.spaceChar)
                        while (Resources.source[++idx] == MathsCanvas.spaceChar) {}
                    if (Resources.source[idx] != ';') {
                        if (Resources.source[idx] == '\f') {
                            return;
                        }
                        MathsCanvas.errorText = "   'repeat should be alone";
                        MathsCanvas.showError();
                        MathsCanvas.errorPending = true;
                        return;
                    }
                    MathsCanvas.flags++;
                    MathsCanvas.resultSlots[MathsCanvas.flags] = idx + 1;
                    return;
                }
                if (MathsCanvas.word.equals("goto")) {
                    parseGoto(g, idx);
                    if (!MathsCanvas.labelFound) {
                        MathsCanvas.errorText = "  'Etiket does not exist";
                        MathsCanvas.showError();
                        MathsCanvas.errorPending = true;
                        return;
                    }
                } else {
                    MathsCanvas.errorText = "   'Unexpected token";
                    MathsCanvas.showError();
                    MathsCanvas.errorPending = true;
                }
                return;
        }
    }

    final void runFrom(Graphics g, Font f, int start) {
        MathsCanvas.jumping = false;
        MathsCanvas.labelFound = false;
        MathsCanvas.jumpSet = false;
        MathsCanvas.lineStart = start;
        parseStatement(g, f, MathsCanvas.lineStart);
        if (MathsCanvas.loading && (MathsCanvas.labelFound || MathsCanvas.jumpSet)) {
            MathsCanvas.currentLine = MathsCanvas.jumpTarget;
            MathsCanvas.jumpSet = false;
            MathsCanvas.labelFound = false;
            MathsCanvas.jumping = true;
            return;
        }
        if (MathsCanvas.lineDone) {
            MathsCanvas.lineDone = false;
            return;
        }
        if (MathsCanvas.errorPending) return;
        int p = MathsCanvas.pos;
        lines:
        while (Resources.source[p] != MathsCanvas.quoteChar) {
            while (Resources.source[p] != '\r' && Resources.source[p] != '\f') {
                p = MathsCanvas.pos;
                if (Resources.source[p] != MathsCanvas.quoteChar) {
                    while (Resources.source[p] != '\r' &&
                            Resources.source[p] != MathsCanvas.separatorChar &&
                            Resources.source[p] != '\f' &&
                            Resources.source[p] != '{' &&
                            Resources.source[p] != '}') {
                        p++;
                        if (Resources.source[p] == MathsCanvas.quoteChar)
                            break;
                    }
                }
                if (Resources.source[p] == '{' || Resources.source[p] == '}')
                    p++;
                MathsCanvas.lineStart = p;
                if (Resources.source[p] != MathsCanvas.quoteChar) {
                    if (Resources.source[p] != '\r' && Resources.source[p] != '\f') {
                        parseStatement(g, f, MathsCanvas.lineStart);
                        if (MathsCanvas.loading &&
                                (MathsCanvas.labelFound || MathsCanvas.jumpSet)) {
                            MathsCanvas.currentLine = MathsCanvas.jumpTarget;
                            MathsCanvas.jumpSet = false;
                            MathsCanvas.labelFound = false;
                            MathsCanvas.jumping = true;
                            return;
                        }
                        if (MathsCanvas.errorPending) return;
                        if (MathsCanvas.lineDone) {
                            MathsCanvas.lineDone = false;
                            return;
                        }
                    }
                    continue lines;
                }
                if (Resources.source[p] == MathsCanvas.quoteChar) {
                    return;
                }
            }
            break;
        }
    }

    private void parseIfBlock(Graphics g, int idx) {
        int startIdx = idx;
        if (Resources.source[idx] != '{') {
            while (Resources.source[idx] != '\r' && Resources.source[idx] != '\f') {
                idx++;
                if (Resources.source[idx] == '{') break;
            }
        }
        if (Resources.source[idx] == '{') {
            idx++;
            int scanPos = startIdx;
            if (Resources.source[scanPos] != '>') {
                while (Resources.source[scanPos] != '<' &&
                        Resources.source[scanPos] != '!' &&
                        Resources.source[scanPos] != '\r' &&
                        Resources.source[scanPos] != '\f' &&
                        Resources.source[scanPos] != '=') {
                    scanPos++;
                    if (Resources.source[scanPos] == '>') break;
                }
            }
            if (Resources.source[scanPos] == '>') {
                if (Resources.source[scanPos + 1] == '=') {
                    parseIfCondition(g, startIdx, '>');
                    if (MathsCanvas.errorPending) return;
                    if (MathsCanvas.valueA > MathsCanvas.valueB ||
                            MathsCanvas.valueA == MathsCanvas.valueB) {
                        MathsCanvas.skipElse = false;
                    } else {
                        skipBlock(idx);
                        MathsCanvas.skipElse = true;
                    }
                    return;
                }
                parseIfCondition(g, startIdx, '>');
                if (MathsCanvas.errorPending) return;
                if (MathsCanvas.valueA > MathsCanvas.valueB) {
                    MathsCanvas.skipElse = false;
                    return;
                }
                skipBlock(idx);
                MathsCanvas.skipElse = true;
            } else if (Resources.source[scanPos] == '<') {
                if (Resources.source[scanPos + 1] == '=') {
                    parseIfCondition(g, startIdx, '<');
                    if (MathsCanvas.errorPending) return;
                    if (MathsCanvas.valueA < MathsCanvas.valueB ||
                            MathsCanvas.valueA == MathsCanvas.valueB) {
                        MathsCanvas.skipElse = false;
                    } else {
                        skipBlock(idx);
                        MathsCanvas.skipElse = true;
                    }
                    return;
                }
                parseIfCondition(g, startIdx, '<');
                if (MathsCanvas.errorPending) return;
                if (MathsCanvas.valueA < MathsCanvas.valueB) {
                    MathsCanvas.skipElse = false;
                    return;
                }
                skipBlock(idx);
                MathsCanvas.skipElse = true;
            } else if (Resources.source[scanPos] == '!') {
                if (Resources.source[scanPos + 1] == '=') {
                    parseIfCondition(g, startIdx, '!');
                    if (MathsCanvas.errorPending) return;
                    if (MathsCanvas.valueA != MathsCanvas.valueB) {
                        MathsCanvas.skipElse = false;
                        return;
                    }
                    skipBlock(idx);
                    MathsCanvas.skipElse = true;
                }
            } else if (Resources.source[scanPos] == '=') {
                parseIfCondition(g, startIdx, '=');
                if (MathsCanvas.errorPending) return;
                if (MathsCanvas.valueA == MathsCanvas.valueB) {
                    MathsCanvas.skipElse = false;
                    return;
                }
                skipBlock(idx);
                MathsCanvas.skipElse = true;
            }
        } else {
            MathsCanvas.errorText = "  '{' expected";
            MathsCanvas.showError();
            MathsCanvas.errorPending = true;
        }
    }

    public static void drawIfSized(Graphics g, EditorScreen es) {
        try {
            if (Double.parseDouble(es.getLineText(8)) == Double.parseDouble(Resources.unlockValue) &&
                    Double.parseDouble(es.getLineText(9)) == Double.parseDouble(Resources.unlockValue)) {
                return;
            }
        } catch (NumberFormatException e) {
            // A line that does not parse, such as a pK list separated by ';', is not the example.
        }
        TextPageCanvas.backupText();
        es.drawStatus(g);
        TextPageCanvas.restoreText();
    }

    private static void skipBlock(int idx) {
        int braceCount = 1;
        while (true) {
            while (Resources.source[idx] != '}' && Resources.source[idx] != '{' &&
                    Resources.source[idx] != '\r' && Resources.source[idx] != '\f') {
                idx++;
            }
            if (Resources.source[idx] == '\r' || Resources.source[idx] == '\f') {
                MathsCanvas.errorText = "  '}' expected";
                MathsCanvas.showError();
                MathsCanvas.errorPending = true;
                return;
            }
            if (Resources.source[idx] == '{') {
                braceCount++;
            } else if (--braceCount == 0) {
                MathsCanvas.pos = idx;
                return;
            }
            idx++;
        }
    }

    static void refreshGraph() {
        FunctionTable.initSystemProps();
    }

    private static boolean isFunctionDef(int idx) {
        idx--;
        if (Resources.source[idx] != '\t') {
            while (Resources.source[idx] != '\r' && Resources.source[idx] != '<' &&
                    Resources.source[idx] != '>' && Resources.source[idx] != '=' &&
                    Resources.source[idx] != MathsCanvas.separatorChar) {
                idx--;
                if (Resources.source[idx] == '\t') break;
            }
        }
        idx++;
        MathsCanvas.tokenLen = 0;
        int i = 0;
        if (Resources.source[idx] != '(') {
            while (Resources.source[idx] != '(') {
                if (Resources.source[idx] != MathsCanvas.spaceChar) {
                    MathsCanvas.hintBuf[i] = Resources.source[idx];
                    MathsCanvas.tokenLen++;
                    i++;
                }
                idx++;
            }
        }
        MathsCanvas.hintBuf[i] = '\n';
        idx++;
        if (Resources.source[idx] == MathsCanvas.spaceChar)
            while (Resources.source[++idx] == MathsCanvas.spaceChar) {}
        if ((Resources.source[idx] < '0' || Resources.source[idx] > '9') &&
                Resources.source[idx] != '+' && Resources.source[idx] != '-') {
            return false;
        }
        i = 0;
        if (Resources.source[idx] != ')') {
            while (Resources.source[idx] != ')') {
                if (Resources.source[idx] != MathsCanvas.spaceChar) {
                    MathsCanvas.inputBuf[i] = Resources.source[idx];
                    i++;
                }
                idx++;
            }
        }
        MathsCanvas.inputBuf[i] = '\r';
        return true;
    }

    private static void parseFunctionHeader() {
        int i = 0;
        if (Resources.exprBuf[0] != '(') {
            while (Resources.exprBuf[i] != '(') {
                i++;
            }
        }
        i++;
        MathsCanvas.tokenLen = 0;
        int n = 0;
        if (Resources.exprBuf[i] != ')') {
            while (Resources.exprBuf[i] != ')') {
                if (Resources.exprBuf[i] != MathsCanvas.spaceChar) {
                    MathsCanvas.hintBuf[n] = Resources.exprBuf[i];
                    MathsCanvas.tokenLen++;
                    n++;
                }
                i++;
            }
        }
        MathsCanvas.hintBuf[n] = '\n';
        MathsCanvas.hintText = new String(MathsCanvas.hintBuf);
        i = 0;
        if (Resources.exprBuf[0] != '=') {
            while (Resources.exprBuf[i] != '=') {
                i++;
            }
        }
        i++;
        n = 0;
        if (Resources.exprBuf[i] != '\n') {
            while (Resources.exprBuf[i] != '\n') {
                MathsCanvas.screenBuf[n] = Resources.exprBuf[i];
                i++;
                n++;
            }
        }
        MathsCanvas.screenBuf[n] = '\n';
        MathsCanvas.screenValue = new String(MathsCanvas.screenBuf);
    }

    private static boolean findFunction(int idx) {
        String name = "";
        if (MathsCanvas.hintBuf[0] != '\n') {
            int i = 0;
            while (true) {
                name += MathsCanvas.hintBuf[i];
                i++;
                if (MathsCanvas.hintBuf[i] == '\n') break;
            }
        }
        boolean more;
        do {
            if (MathsCanvas.screenValue.charAt(idx) >= 'a' &&
                    MathsCanvas.screenValue.charAt(idx) <= 'z') {
                String candidate = "";
                while ((MathsCanvas.screenValue.charAt(idx) >= 'a' &&
                        MathsCanvas.screenValue.charAt(idx) <= 'z') ||
                        (MathsCanvas.screenValue.charAt(idx) >= '1' &&
                                MathsCanvas.screenValue.charAt(idx) <= '9')) {
                    candidate += MathsCanvas.screenValue.charAt(idx);
                    idx++;
                }
                if (candidate.equals(name)) {
                    MathsCanvas.tokenStart = idx - name.length();
                    return true;
                }
            }
            more = MathsCanvas.screenValue.charAt(idx) != '\n';
            idx++;
        } while (more);
        return false;
    }

    private static void rebuildText() {
        int i = 0;
        if (0 < MathsCanvas.tokenStart) {
            do {
                Resources.tempBuf[i] = MathsCanvas.screenValue.charAt(i);
                i++;
            } while (i < MathsCanvas.tokenStart);
        }
        int out = i;
        if (MathsCanvas.inputBuf[0] != '\r') {
            int v = 0;
            while (true) {
                Resources.tempBuf[out] = MathsCanvas.inputBuf[v];
                out++;
                v++;
                if (MathsCanvas.inputBuf[v] == '\r') break;
            }
        }
        i = MathsCanvas.tokenStart + MathsCanvas.tokenLen;
        if (MathsCanvas.screenValue.charAt(i) != '\n') {
            while (true) {
                Resources.tempBuf[out] = MathsCanvas.screenValue.charAt(i);
                out++;
                i++;
                if (MathsCanvas.screenValue.charAt(i) == '\n') break;
            }
        }
        Resources.tempBuf[out] = '\r';
        out = 0;
        if (Resources.tempBuf[0] != '\r') {
            while (true) {
                MathsCanvas.screenBuf[out] = Resources.tempBuf[out];
                out++;
                if (Resources.tempBuf[out] == '\r') break;
            }
        }
        MathsCanvas.screenBuf[out] = '\n';
        MathsCanvas.screenValue = new String(MathsCanvas.screenBuf);
    }

    // Looks up lineChars as "name=" in programA; on success matchPos is the start of that entry.
    private static boolean matchFunctionBody() {
        int i;
        int k;
        boolean matched;
        if (MathsCanvas.graphLines[1] != '\f') {
            i = 1;
            k = 0;
            matched = false;
            while (MathsCanvas.hintBuf[k] != '\n') {
                if (MathsCanvas.graphLines[i] == MathsCanvas.hintBuf[k]) {
                    k++;
                    matched = true;
                } else {
                    matched = false;
                }
                if (!matched) {
                    if (MathsCanvas.graphLines[i] != '\r') {
                        while (MathsCanvas.graphLines[i] != '\f' && i <= MathsCanvas.textSize) {
                            i++;
                            if (MathsCanvas.graphLines[i] == '\r') break;
                        }
                    }
                    if (MathsCanvas.graphLines[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                if (matched && MathsCanvas.hintBuf[k] == '\n' && MathsCanvas.graphLines[i] != '\f'
                        && MathsCanvas.graphLines[i + 1] != MathsCanvas.equalsChar) {
                    if (MathsCanvas.graphLines[i] != '\r') {
                        while (MathsCanvas.graphLines[i] != '\f' && i <= MathsCanvas.textSize) {
                            i++;
                            if (MathsCanvas.graphLines[i] == '\r') break;
                        }
                    }
                    if (MathsCanvas.graphLines[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                i++;
                if (MathsCanvas.graphLines[i] == '\f') break;
            }
        } else {
            i = 1;
            k = 0;
            matched = false;
        }
        i--;
        if (matched && MathsCanvas.hintBuf[k] == '\n') {
            if (MathsCanvas.graphLines[i] != '\t') {
                while (MathsCanvas.graphLines[i] != '\r') {
                    i--;
                    if (MathsCanvas.graphLines[i] == '\t') break;
                }
            }
            i++;
            MathsCanvas.matchPos = i;
            return true;
        }
        return false;
    }

    private static void replaceBody() {
        int i = MathsCanvas.matchPos;
        if (MathsCanvas.graphLines[i] != '=') {
            do
                i++;
            while (MathsCanvas.graphLines[i] != '=');
        }
        i++;
        MathsCanvas.valuePos = i;
        int p = MathsCanvas.valuePos;
        int n = 0;
        if (MathsCanvas.graphLines[p] != '\r') {
            while (MathsCanvas.graphLines[p] != '\f') {
                MathsCanvas.inputBuf[n] = MathsCanvas.graphLines[p];
                n++;
                p++;
                if (MathsCanvas.graphLines[p] == '\r') break;
            }
        }
        MathsCanvas.inputBuf[n] = '\r';
        int out = 0;
        if (0 < MathsCanvas.tokenStart) {
            do {
                Resources.tempBuf[out] = MathsCanvas.screenValue.charAt(out);
            } while (++out < MathsCanvas.tokenStart);
        }
        if (MathsCanvas.inputBuf[0] != '\r') {
            int v = 0;
            do {
                Resources.tempBuf[out] = MathsCanvas.inputBuf[v];
                out++;
                v++;
            } while (MathsCanvas.inputBuf[v] != '\r');
        }
        int tail = MathsCanvas.tokenStart + MathsCanvas.tokenLen;
        if (MathsCanvas.screenValue.charAt(tail) != '\n') {
            do {
                Resources.tempBuf[out] = MathsCanvas.screenValue.charAt(tail);
                out++;
                tail++;
            } while (MathsCanvas.screenValue.charAt(tail) != '\n');
        }
        Resources.tempBuf[out] = '\r';
        int c = 0;
        if (Resources.tempBuf[0] != '\r') {
            do {
                MathsCanvas.screenBuf[c] = Resources.tempBuf[c];
                c++;
            } while (Resources.tempBuf[c] != '\r');
        }
        MathsCanvas.screenBuf[c] = '\n';
        MathsCanvas.screenValue = new String(MathsCanvas.screenBuf);
    }

    private void evaluateLoop(Graphics g) {
        scan:
        while (findToken(MathsCanvas.scanEnd)) {
            while (true) {
                if (matchVariable()) {
                    replaceVariable();
                    continue scan;
                }
                if (matchFunctionBody()) {
                    replaceBody();
                    if (findToken(MathsCanvas.scanEnd)) continue;
                    break;
                }
                MathsCanvas.errorText = new StringBuffer()
                        .append(" ")
                        .append(Resources.tokenNames[MathsCanvas.selectedIndex])
                        .toString();
                MathsCanvas.showError();
                return;
            }
            break;
        }
        parseBlocks(g);
        if (MathsCanvas.errorPending) return;
        MathsCanvas.hintBuf[0] = 'v';
        MathsCanvas.hintBuf[1] = 'a';
        MathsCanvas.hintBuf[2] = '\n';
        MathsCanvas.hintText = new String(MathsCanvas.hintBuf);
        emitLine(g);
    }

    // Looks up patternA as "name=" in programB; on success matchPos is the start of that entry.
    private static boolean matchRoutine() {
        int i;
        int k;
        boolean matched;
        if (MathsCanvas.tableLines[1] != '\f') {
            i = 1;
            k = 0;
            matched = false;
            while (MathsCanvas.patternA[k] != '\n') {
                if (MathsCanvas.tableLines[i] == MathsCanvas.patternA[k]) {
                    k++;
                    matched = true;
                } else {
                    matched = false;
                }
                if (!matched) {
                    if (MathsCanvas.tableLines[i] != '\r') {
                        while (MathsCanvas.tableLines[i] != '\f' && i <= MathsCanvas.textSize) {
                            i++;
                            if (MathsCanvas.tableLines[i] == '\r') break;
                        }
                    }
                    if (MathsCanvas.tableLines[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                if (matched && MathsCanvas.patternA[k] == '\n' && MathsCanvas.tableLines[i] != '\f'
                        && MathsCanvas.tableLines[i + 1] != MathsCanvas.equalsChar) {
                    if (MathsCanvas.tableLines[i] != '\r') {
                        while (MathsCanvas.tableLines[i] != '\f' && i <= MathsCanvas.textSize) {
                            i++;
                            if (MathsCanvas.tableLines[i] == '\r') break;
                        }
                    }
                    if (MathsCanvas.tableLines[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                i++;
                if (MathsCanvas.tableLines[i] == '\f') break;
            }
        } else {
            i = 1;
            k = 0;
            matched = false;
        }
        i--;
        if (matched && MathsCanvas.patternA[k] == '\n') {
            if (MathsCanvas.tableLines[i] != '\t') {
                while (MathsCanvas.tableLines[i] != '\r') {
                    i--;
                    if (MathsCanvas.tableLines[i] == '\t') break;
                }
            }
            i++;
            MathsCanvas.matchPos = i;
            return true;
        }
        return false;
    }

    // Every name followed by '(' on the right side must be a known function or a defined routine.
    private void checkDefinitions(Graphics g) {
        int i = 0;
        if (Resources.exprBuf[0] != '\n') {
            do {
                MathsCanvas.defBuf[i] = Resources.exprBuf[i];
                i++;
            } while (Resources.exprBuf[i] != '\n');
        }
        MathsCanvas.defBuf[i] = '\n';
        MathsCanvas.defPos = 0;
        if (MathsCanvas.defBuf[MathsCanvas.defPos] != '=') {
            do
                MathsCanvas.defPos++;
            while (MathsCanvas.defBuf[MathsCanvas.defPos] != '=');
        }
        boolean checking = true;
        while (true) {
            int p = MathsCanvas.defPos;
            scan:
            while (true) {
                boolean unknown;
                search:
                {
                    if (MathsCanvas.defBuf[p] != '\n') {
                        do {
                            if (MathsCanvas.defBuf[p] != '(') {
                                while (MathsCanvas.defBuf[p] != '\n') {
                                    p++;
                                    if (MathsCanvas.defBuf[p] == '(') break;
                                }
                            }
                            if (MathsCanvas.defBuf[p] == '(') {
                                int next;
                                MathsCanvas.defPos = next = p + 1;
                                p--;
                                if ((MathsCanvas.defBuf[p] >= '0' && MathsCanvas.defBuf[p] <= '9')
                                        || (MathsCanvas.defBuf[p] >= 'a' && MathsCanvas.defBuf[p] <= 'z')) {
                                    for (; (MathsCanvas.defBuf[p] >= '0' && MathsCanvas.defBuf[p] <= '9')
                                            || (MathsCanvas.defBuf[p] >= 'a' && MathsCanvas.defBuf[p] <= 'z'); p--) {}
                                    p++;
                                    int q = p;
                                    MathsCanvas.argCount = 1;
                                    int j = 0;
                                    if (MathsCanvas.defBuf[q] != '(') {
                                        do {
                                            if (MathsCanvas.defBuf[q] != MathsCanvas.spaceChar) {
                                                MathsCanvas.patternA[j] = MathsCanvas.defBuf[q];
                                                MathsCanvas.argCount++;
                                                j++;
                                            }
                                            q++;
                                        } while (MathsCanvas.defBuf[q] != '(');
                                    }
                                    MathsCanvas.patternA[j] = '\n';
                                    new String(MathsCanvas.patternA);
                                    String nm = "";
                                    if (MathsCanvas.patternA[0] != '\n') {
                                        int m = 0;
                                        do {
                                            nm += MathsCanvas.patternA[m];
                                            m++;
                                        } while (MathsCanvas.patternA[m] != '\n');
                                    }
                                    if ((Integer) FunctionTable.functionCodes.get(nm) == null) {
                                        unknown = true;
                                        break search;
                                    }
                                }
                                p = next;
                                continue scan;
                            }
                        } while (MathsCanvas.defBuf[p] != '\n');
                    }
                    unknown = false;
                }
                if (unknown && checking) {
                    if (!matchRoutine()) {
                        MathsCanvas.errorText = "'";
                        if (MathsCanvas.patternA[0] != '\n') {
                            int j = 0;
                            do {
                                MathsCanvas.errorText += MathsCanvas.patternA[j];
                                j++;
                            } while (MathsCanvas.patternA[j] != '\n');
                        }
                        MathsCanvas.errorText += "'";
                        MathsCanvas.errorText += " does not exist.";
                        MathsCanvas.showError();
                        MathsCanvas.errorPending = true;
                        checking = false;
                    }
                    break;
                }
                return;
            }
        }
    }

    // Stores patternB=replacementA in programB, replacing an existing entry of that name.
    private void storeDefinition(Graphics g) {
        boolean found;
        matchDone:
        {
            noMatch:
            {
                int i;
                int k;
                boolean matched;
                if (MathsCanvas.tableLines[1] != '\f') {
                    i = 1;
                    k = 0;
                    matched = false;
                    while (MathsCanvas.patternB[k] != '\n') {
                        if (MathsCanvas.tableLines[i] == MathsCanvas.patternB[k]) {
                            k++;
                            matched = true;
                        } else {
                            matched = false;
                        }
                        if (!matched) {
                            if (MathsCanvas.tableLines[i] != '\r') {
                                while (MathsCanvas.tableLines[i] != '\f' && i <= MathsCanvas.textSize) {
                                    i++;
                                    if (MathsCanvas.tableLines[i] == '\r') break;
                                }
                            }
                            if (MathsCanvas.tableLines[i] == '\f') break noMatch;
                            k = 0;
                            matched = false;
                        }
                        if (matched && MathsCanvas.patternB[k] == '\n' && MathsCanvas.tableLines[i] != '\f'
                                && MathsCanvas.tableLines[i + 1] != MathsCanvas.equalsChar) {
                            if (MathsCanvas.tableLines[i] != '\r') {
                                while (MathsCanvas.tableLines[i] != '\f' && i <= MathsCanvas.textSize) {
                                    i++;
                                    if (MathsCanvas.tableLines[i] == '\r') break;
                                }
                            }
                            if (MathsCanvas.tableLines[i] == '\f') break noMatch;
                            k = 0;
                            matched = false;
                        }
                        i++;
                        if (MathsCanvas.tableLines[i] == '\f') break;
                    }
                } else {
                    i = 1;
                    k = 0;
                    matched = false;
                }
                i--;
                if (matched && MathsCanvas.patternB[k] == '\n') {
                    if (MathsCanvas.tableLines[i] != '\t') {
                        while (MathsCanvas.tableLines[i] != '\r') {
                            i--;
                            if (MathsCanvas.tableLines[i] == '\t') break;
                        }
                    }
                    i++;
                    MathsCanvas.matchPos = i;
                    found = true;
                    break matchDone;
                }
            }
            found = false;
        }
        if (found) {
            int i = MathsCanvas.matchPos;
            if (MathsCanvas.tableLines[i] != '=') {
                do
                    i++;
                while (MathsCanvas.tableLines[i] != '=');
            }
            i++;
            MathsCanvas.valuePos = i;
            if (MathsCanvas.tableLines[i] != '\r') {
                while (MathsCanvas.tableLines[i] != '\f') {
                    i++;
                    if (MathsCanvas.tableLines[i] == '\r') break;
                }
            }
            int n = 0;
            if (MathsCanvas.tableLines[i] != '\f') {
                do {
                    MathsCanvas.tailBuf[n] = MathsCanvas.tableLines[i];
                    n++;
                    i++;
                } while (MathsCanvas.tableLines[i] != '\f');
            }
            MathsCanvas.tailBuf[n] = '\f';
            int p = MathsCanvas.valuePos;
            if (MathsCanvas.replacementA[0] != '\n') {
                int m = 0;
                do {
                    MathsCanvas.tableLines[p] = MathsCanvas.replacementA[m];
                    m++;
                    p++;
                } while (MathsCanvas.replacementA[m] != '\n');
            }
            if (MathsCanvas.tailBuf[0] != '\f') {
                int m = 0;
                do {
                    MathsCanvas.tableLines[p] = MathsCanvas.tailBuf[m];
                    m++;
                    p++;
                } while (MathsCanvas.tailBuf[m] != '\f');
            }
            MathsCanvas.tableLines[p] = '\f';
            return;
        }
        int end = 0;
        if (MathsCanvas.tableLines[0] != '\f') {
            do
                end++;
            while (MathsCanvas.tableLines[end] != '\f');
        }
        if (MathsCanvas.patternB[0] != '\n') {
            int m = 0;
            do {
                MathsCanvas.tableLines[end] = MathsCanvas.patternB[m];
                end++;
                m++;
            } while (MathsCanvas.patternB[m] != '\n');
        }
        MathsCanvas.tableLines[end] = '=';
        end++;
        if (MathsCanvas.replacementA[0] != '\n') {
            int m = 0;
            do {
                MathsCanvas.tableLines[end] = MathsCanvas.replacementA[m];
                m++;
                end++;
            } while (MathsCanvas.replacementA[m] != '\n');
        }
        MathsCanvas.tableLines[end] = '\r';
        end++;
        MathsCanvas.tableLines[end] = '\f';
    }

    private void parseCompareOp(Graphics g, int idx, char op) {
        boolean scanning = true;
        MathsCanvas.hasParen = false;
        if (Resources.source[idx] == '(') {
            idx++;
            int i = idx;
            int level = 1;
            do {
                if (Resources.source[i] != ')')
                    while (Resources.source[i] != '(' &&
                            Resources.source[i] != '\r' &&
                            Resources.source[i] != '\f') {
                        i++;
                        if (Resources.source[i] == ')') break;
                    }
                if (Resources.source[i] == '\r' || Resources.source[i] == '\f') {
                    MathsCanvas.errorText = "  ')' expected";
                    MathsCanvas.showError();
                    MathsCanvas.errorPending = true;
                    break;
                }
                if (Resources.source[i] == '(') {
                    level++;
                } else if (--level == 0) {
                    scanning = false;
                    level = 0;
                }
                i++;
            } while (scanning);
            if (MathsCanvas.errorPending) return;
            MathsCanvas.hasParen = true;
        }
        int i = 0;
        if (Resources.source[idx] != op) {
            while (true) {
                MathsCanvas.screenBuf[i] = Resources.source[idx];
                idx++;
                i++;
                if (Resources.source[idx] == op) break;
            }
        }
        idx++;
        if (Resources.source[idx] == '=') idx++;
        MathsCanvas.screenBuf[i] = '\n';
        MathsCanvas.screenValue = new String(MathsCanvas.screenBuf);
        evaluateLoop(g);
        if (MathsCanvas.errorPending) return;
        MathsCanvas.valueA = MathsCanvas.result;
        MathsCanvas.screenBuf = new char[MathsCanvas.textSize];
        collectExpression(idx);
        if (MathsCanvas.errorPending) return;
        evaluateLoop(g);
        if (MathsCanvas.errorPending) return;
        MathsCanvas.valueB = MathsCanvas.result;
    }

    private static void collectExpression(int idx) {
        int i = 0;
        if (Resources.source[idx] != MathsCanvas.separatorChar) {
            while (true) {
                if (Resources.source[idx] == '\r' || Resources.source[idx] == '\f') break;
                MathsCanvas.screenBuf[i] = Resources.source[idx];
                idx++;
                i++;
                if (Resources.source[idx] == MathsCanvas.separatorChar) break;
            }
        }
        if (MathsCanvas.hasParen) {
            if (MathsCanvas.screenBuf[i] != ')') {
                do
                    i--;
                while (MathsCanvas.screenBuf[i] != ')');
            }
            MathsCanvas.hasParen = false;
        }
        MathsCanvas.screenBuf[i] = '\n';
        MathsCanvas.screenValue = new String(MathsCanvas.screenBuf);
    }

    private void parseUntil(Graphics g, int idx) {
        int i = idx;
        if (Resources.source[idx] != '>') {
            while (true) {
                if (!(Resources.source[idx] != '<' &&
                        Resources.source[idx] != '!' &&
                        Resources.source[idx] != '\r' &&
                        Resources.source[idx] != '\f' &&
                        Resources.source[idx] != '=')) break;
                idx++;
                if (Resources.source[idx] == '>') break;
            }
        }
        if (Resources.source[idx] == '>') {
            if (Resources.source[idx + 1] == '=') {
                parseCompareOp(g, i, '>');
                if (MathsCanvas.errorPending) return;
                if (MathsCanvas.valueA > MathsCanvas.valueB ||
                        MathsCanvas.valueA == MathsCanvas.valueB) {
                    MathsCanvas.flags--;
                } else {
                    MathsCanvas.jumpTarget = MathsCanvas.resultSlots[MathsCanvas.flags];
                    MathsCanvas.jumpSet = true;
                }
                return;
            }
            parseCompareOp(g, i, '>');
            if (MathsCanvas.errorPending) return;
            if (MathsCanvas.valueA > MathsCanvas.valueB) {
                MathsCanvas.flags--;
                return;
            }
            MathsCanvas.jumpTarget = MathsCanvas.resultSlots[MathsCanvas.flags];
            MathsCanvas.jumpSet = true;
        } else if (Resources.source[idx] == '<') {
            if (Resources.source[idx + 1] == '=') {
                parseCompareOp(g, i, '<');
                if (MathsCanvas.errorPending) return;
                if (MathsCanvas.valueA < MathsCanvas.valueB ||
                        MathsCanvas.valueA == MathsCanvas.valueB) {
                    MathsCanvas.flags--;
                } else {
                    MathsCanvas.jumpTarget = MathsCanvas.resultSlots[MathsCanvas.flags];
                    MathsCanvas.jumpSet = true;
                }
                return;
            }
            parseCompareOp(g, i, '<');
            if (MathsCanvas.errorPending) return;
            if (MathsCanvas.valueA < MathsCanvas.valueB) {
                MathsCanvas.flags--;
                return;
            }
            MathsCanvas.jumpTarget = MathsCanvas.resultSlots[MathsCanvas.flags];
            MathsCanvas.jumpSet = true;
        } else if (Resources.source[idx] == '!') {
            if (Resources.source[idx + 1] == '=') {
                parseCompareOp(g, i, '!');
                if (MathsCanvas.errorPending) return;
                if (MathsCanvas.valueA != MathsCanvas.valueB) {
                    MathsCanvas.flags--;
                } else {
                    MathsCanvas.jumpTarget = MathsCanvas.resultSlots[MathsCanvas.flags];
                    MathsCanvas.jumpSet = true;
                }
            }
        } else if (Resources.source[idx] == '=') {
            parseCompareOp(g, i, '=');
            if (MathsCanvas.errorPending) return;
            if (MathsCanvas.valueA == MathsCanvas.valueB) {
                MathsCanvas.flags--;
            } else {
                MathsCanvas.jumpTarget = MathsCanvas.resultSlots[MathsCanvas.flags];
                MathsCanvas.jumpSet = true;
            }
        }
    }

    private void parseParenBody(Graphics g, int idx) {
        int start = idx;
        int level = 1;
        while (true) {
            if (Resources.source[idx] != ')' && Resources.source[idx] != '(' &&
                    Resources.source[idx] != '\r' && Resources.source[idx] != '\f') {
                idx++;
                continue;
            }
            if (Resources.source[idx] == '\r' || Resources.source[idx] == '\f') {
                MathsCanvas.errorText = "  ')' expected";
                MathsCanvas.showError();
                MathsCanvas.errorPending = true;
                return;
            }
            if (Resources.source[idx] == '(') {
                level++;
            } else if (--level == 0) {
                idx++;
                if (Resources.source[idx] == MathsCanvas.spaceChar)
                    while (Resources.source[++idx] == MathsCanvas.spaceChar) {}
                if (Resources.source[idx] == '=') {
                    if (!isFunctionDef(start)) {
                        // definition of a function: f(x)=...
                        int p = start;
                        MathsCanvas.inputBuf[0] = '\u0001';
                        MathsCanvas.inputBuf[1] = '\r';
                        p--;
                        if (Resources.source[p] != '\t') {
                            while (Resources.source[p] != '\r' && Resources.source[p] != MathsCanvas.separatorChar) {
                                p--;
                                if (Resources.source[p] == '\t') break;
                            }
                        }
                        p++;
                        if (Resources.source[p] != '\r') {
                            while (Resources.source[p] != MathsCanvas.separatorChar && Resources.source[p] != '\f') {
                                p++;
                                if (Resources.source[p] == '\r') break;
                            }
                        }
                        p--;
                        MathsCanvas.hintText = sliceToken(p);
                        int n = 0;
                        if (MathsCanvas.hintText.charAt(0) != '\n') {
                            int c = 0;
                            do {
                                Resources.exprBuf[n] = MathsCanvas.hintText.charAt(c);
                                c++;
                                n++;
                            } while (MathsCanvas.hintText.charAt(c) != '\n');
                        }
                        Resources.exprBuf[n] = '\n';
                        int q = 0;
                        if (Resources.exprBuf[0] != '=') {
                            do
                                q++;
                            while (Resources.exprBuf[q] != '=');
                        }
                        q++;
                        int r = 0;
                        if (Resources.exprBuf[q] != '\n') {
                            do {
                                MathsCanvas.replacementA[r] = Resources.exprBuf[q];
                                r++;
                                q++;
                            } while (Resources.exprBuf[q] != '\n');
                        }
                        MathsCanvas.replacementA[r] = '\n';
                        int length = MathsCanvas.word.length();
                        MathsCanvas.word.getChars(0, length, MathsCanvas.patternB, 0);
                        MathsCanvas.patternB[length] = '\n';
                        MathsCanvas.scanEnd = 0;
                        parseFunctionHeader();
                        if (findFunction(MathsCanvas.scanEnd)) {
                            do {
                                rebuildText();
                            } while (findFunction(MathsCanvas.scanEnd));
                        }
                        scan:
                        while (findToken(MathsCanvas.scanEnd)) {
                            while (matchVariable()) {
                                replaceVariable();
                                if (!findToken(MathsCanvas.scanEnd)) {
                                    break scan;
                                }
                            }
                            if (!matchFunctionBody()) {
                                MathsCanvas.errorText = new StringBuffer()
                                        .append(" ")
                                        .append(Resources.tokenNames[MathsCanvas.selectedIndex])
                                        .toString();
                                MathsCanvas.showError();
                                break;
                            }
                            replaceBody();
                        }
                        parseBlocks(g);
                        if (!MathsCanvas.errorPending) {
                            int s = 0;
                            if (Resources.exprBuf[0] != '\n') {
                                do {
                                    MathsCanvas.textBuf2[s] = Resources.exprBuf[s];
                                    s++;
                                } while (Resources.exprBuf[s] != '\n');
                            }
                            MathsCanvas.textBuf2[s] = '\t';
                            MathsCanvas.expression = new String(MathsCanvas.textBuf2);
                            state.evaluate();
                            if (!MathsCanvas.errorPending) {
                                checkDefinitions(g);
                                if (!MathsCanvas.errorPending) {
                                    storeDefinition(g);
                                }
                                return;
                            }
                        }
                        return;
                    }
                    if (MathsCanvas.loading) {
                        int s = start;
                        if (Resources.source[s] != '=') {
                            do
                                s++;
                            while (Resources.source[s] != '=');
                        }
                        int n = 0;
                        if (s >= 0) {
                            do {
                                Resources.tempBuf[n] = Resources.source[n];
                            } while (++n <= s);
                        }
                        MathsCanvas.tailEnd = n;
                        if (Resources.source[s] != '\r') {
                            while (Resources.source[s] != '\f' && Resources.source[s] != MathsCanvas.separatorChar) {
                                s++;
                                if (Resources.source[s] == '\r') break;
                            }
                        }
                        if (Resources.source[s] != '\f') {
                            do {
                                Resources.tempBuf[n] = Resources.source[s];
                                n++;
                                s++;
                            } while (Resources.source[s] != '\f');
                        }
                        Resources.tempBuf[n] = '\f';
                        int m = 0;
                        if (Resources.tempBuf[0] != '\f') {
                            do {
                                Resources.source[m] = Resources.tempBuf[m];
                                m++;
                            } while (Resources.tempBuf[m] != '\f');
                        }
                        Resources.source[m] = '\f';
                    }
                    // call with a numeric argument: find the definition "name(" in the source
                    int nameLen = MathsCanvas.tokenLen + 1;
                    char[] callName = new char[MathsCanvas.textSize];
                    int n;
                    if (MathsCanvas.hintBuf[0] != '\n') {
                        callName[0] = MathsCanvas.hintBuf[0];
                        for (n = 1; MathsCanvas.hintBuf[n] != '\n'; n++) {
                            callName[n] = MathsCanvas.hintBuf[n];
                        }
                    } else {
                        n = 0;
                    }
                    callName[n] = '(';
                    n++;
                    callName[n] = '\n';
                    int p;
                    boolean matched;
                    int count;
                    int k;
                    search:
                    {
                        if (Resources.source[1] != '\f') {
                            matched = false;
                            int q = 1;
                            count = 0;
                            int c = 0;
                            char ch;
                            while ((ch = callName[c]) != '\n') {
                                if (Resources.source[q] == MathsCanvas.spaceChar) {
                                    do
                                        q++;
                                    while (Resources.source[q] == MathsCanvas.spaceChar);
                                }
                                p = q;
                                if (Resources.source[p] == ch) {
                                    int back = MathsCanvas.scanEnd;
                                    if (Resources.source[back] != '\r') {
                                        while (Resources.source[back] != '\t' && Resources.source[back] != MathsCanvas.quoteChar) {
                                            back--;
                                            if (Resources.source[back] == '\r') break;
                                        }
                                    }
                                    if (Resources.source[back] != MathsCanvas.quoteChar) {
                                        c++;
                                        count++;
                                        matched = true;
                                    } else {
                                        p -= count;
                                        matched = false;
                                        count = 0;
                                        c = 0;
                                    }
                                } else {
                                    p -= count;
                                    matched = false;
                                    count = 0;
                                    c = 0;
                                }
                                p++;
                                if (Resources.source[p] == '\f') {
                                    k = c;
                                    break search;
                                }
                                q = p;
                            }
                            p = q;
                            k = c;
                        } else {
                            matched = false;
                            p = 1;
                            count = 0;
                            k = 0;
                        }
                    }
                    p--;
                    boolean defined;
                    if (matched && callName[k] == '\n' && count == nameLen) {
                        MathsCanvas.tokenStart = p - nameLen + 1;
                        MathsCanvas.scanEnd = p;
                        int q = MathsCanvas.tokenStart;
                        if (Resources.source[q] != '(') {
                            do
                                q++;
                            while (Resources.source[q] != '(');
                        }
                        defined = !isFunctionDef(q);
                    } else {
                        defined = false;
                    }
                    boolean copied;
                    if (defined) {
                        int m = 0;
                        if (Resources.source[MathsCanvas.tokenStart] != '\r') {
                            while (Resources.source[MathsCanvas.tokenStart] != '\f' &&
                                    Resources.source[MathsCanvas.tokenStart] != MathsCanvas.separatorChar) {
                                Resources.exprBuf[m] = Resources.source[MathsCanvas.tokenStart];
                                MathsCanvas.tokenStart++;
                                m++;
                                if (Resources.source[MathsCanvas.tokenStart] == '\r') break;
                            }
                        }
                        Resources.exprBuf[m] = '\n';
                        copied = true;
                    } else {
                        copied = false;
                    }
                    if (!copied) {
                        MathsCanvas.errorText = "'Function does not exist";
                        MathsCanvas.showError();
                        MathsCanvas.errorPending = true;
                        return;
                    }
                    MathsCanvas.scanEnd = 0;
                    parseFunctionHeader();
                    if (findFunction(MathsCanvas.scanEnd)) {
                        do {
                            rebuildText();
                        } while (findFunction(MathsCanvas.scanEnd));
                    }
                    evaluateLoop(g);
                    if (MathsCanvas.errorPending) {}
                    if (!MathsCanvas.errorPending) {
                        int m = 0;
                        if (MathsCanvas.resultChars[0] != '\n') {
                            do {
                                MathsCanvas.inputBuf[m] = MathsCanvas.resultChars[m];
                                m++;
                            } while (MathsCanvas.resultChars[m] != '\n');
                        }
                        MathsCanvas.inputBuf[m] = '\r';
                        if (MathsCanvas.loading) {
                            int out = 0;
                            if (0 <= MathsCanvas.tailEnd - 1) {
                                do {
                                    Resources.tempBuf[out] = Resources.source[out];
                                } while (++out <= MathsCanvas.tailEnd - 1);
                            }
                            if (MathsCanvas.inputBuf[0] != '\r') {
                                int v = 0;
                                do {
                                    Resources.tempBuf[out] = MathsCanvas.inputBuf[v];
                                    v++;
                                    out++;
                                } while (MathsCanvas.inputBuf[v] != '\r');
                            }
                            int t = MathsCanvas.tailEnd;
                            if (Resources.source[t] != '\f') {
                                do {
                                    Resources.tempBuf[out] = Resources.source[t];
                                    out++;
                                    t++;
                                } while (Resources.source[t] != '\f');
                            }
                            Resources.tempBuf[out] = '\f';
                            int w = 0;
                            if (Resources.tempBuf[0] != '\f') {
                                do {
                                    Resources.source[w] = Resources.tempBuf[w];
                                    w++;
                                } while (Resources.tempBuf[w] != '\f');
                            }
                            Resources.source[w] = '\f';
                            return;
                        }
                        return;
                    }
                    return;
                }
                parseAssignment(g, start);
                return;
            }
            idx++;
        }
    }

    private static String sliceToken(int end) {
        int p = MathsCanvas.lineStart;
        int n = 0;
        if (p <= end) {
            int i = 0;
            while (true) {
                if (Resources.source[p] != MathsCanvas.spaceChar) {
                    MathsCanvas.hintBuf[i] = Resources.source[p];
                    i++;
                }
                if (++p > end) {
                    n = i;
                    break;
                }
            }
        }
        MathsCanvas.hintBuf[n] = '\n';
        return MathsCanvas.hintText = new String(MathsCanvas.hintBuf);
    }

    // Stores lineChars=rhsChars in programE, replacing an existing entry of that name.
    private void storeVariable(Graphics g) {
        if (matchVariable()) {
            int i = MathsCanvas.matchPos;
            if (MathsCanvas.resultLines[i] != '=') {
                do
                    i++;
                while (MathsCanvas.resultLines[i] != '=');
            }
            i++;
            MathsCanvas.valuePos = i;
            if (MathsCanvas.resultLines[i] != '\r') {
                while (MathsCanvas.resultLines[i] != '\f') {
                    i++;
                    if (MathsCanvas.resultLines[i] == '\r') break;
                }
            }
            int n = 0;
            if (MathsCanvas.resultLines[i] != '\f') {
                do {
                    MathsCanvas.tailBuf[n] = MathsCanvas.resultLines[i];
                    n++;
                    i++;
                } while (MathsCanvas.resultLines[i] != '\f');
            }
            MathsCanvas.tailBuf[n] = '\f';
            int p = MathsCanvas.valuePos;
            if (MathsCanvas.resultChars[0] != '\n') {
                int m = 0;
                do {
                    MathsCanvas.resultLines[p] = MathsCanvas.resultChars[m];
                    m++;
                    p++;
                } while (MathsCanvas.resultChars[m] != '\n');
            }
            if (MathsCanvas.tailBuf[0] != '\f') {
                int m = 0;
                do {
                    MathsCanvas.resultLines[p] = MathsCanvas.tailBuf[m];
                    m++;
                    p++;
                } while (MathsCanvas.tailBuf[m] != '\f');
            }
            MathsCanvas.resultLines[p] = '\f';
            return;
        }
        int end = 0;
        if (MathsCanvas.resultLines[0] != '\f') {
            do
                end++;
            while (MathsCanvas.resultLines[end] != '\f');
        }
        if (MathsCanvas.hintBuf[0] != '\n') {
            int m = 0;
            do {
                MathsCanvas.resultLines[end] = MathsCanvas.hintBuf[m];
                end++;
                m++;
            } while (MathsCanvas.hintBuf[m] != '\n');
        }
        MathsCanvas.resultLines[end] = '=';
        end++;
        if (MathsCanvas.resultChars[0] != '\n') {
            int m = 0;
            do {
                MathsCanvas.resultLines[end] = MathsCanvas.resultChars[m];
                m++;
                end++;
            } while (MathsCanvas.resultChars[m] != '\n');
        }
        MathsCanvas.resultLines[end] = '\r';
        end++;
        MathsCanvas.resultLines[end] = '\f';
    }

    private void evaluateAssignment(Graphics g) {
        int idx = 0;
        if (MathsCanvas.hintText.charAt(0) != '\n') {
            int i = 0;
            while (true) {
                MathsCanvas.textBuf2[i] = MathsCanvas.hintText.charAt(i);
                i++;
                if (MathsCanvas.hintText.charAt(i) == '\n') break;
            }
            idx = i;
        }
        MathsCanvas.textBuf2[idx] = '=';
        idx++;
        if (MathsCanvas.screenValue.charAt(0) != '\n') {
            int i = 0;
            while (true) {
                MathsCanvas.textBuf2[idx] = MathsCanvas.screenValue.charAt(i);
                idx++;
                i++;
                if (MathsCanvas.screenValue.charAt(i) == '\n') break;
            }
        }
        MathsCanvas.textBuf2[idx] = '\t';
        MathsCanvas.expression = new String(MathsCanvas.textBuf2);
        state.evaluate();
    }

    private void parseAssignValue(Graphics g, int idx) {
        MathsCanvas.isComplex = false;
        MathsCanvas.pendingAssign = false;
        int next;
        if (Resources.source[next = idx + 1] != '\r' && Resources.source[next] != '\f') {
            int p = MathsCanvas.exprStart;
            MathsCanvas.isComplex = false;
            int n = 0;
            if (Resources.source[p] != '\r') {
                while (Resources.source[p] != '\f' &&
                        Resources.source[p] != MathsCanvas.separatorChar &&
                        Resources.source[p] != '}') {
                    if (Resources.source[p] != MathsCanvas.spaceChar) {
                        if (Resources.source[p] >= '0' && Resources.source[p] <= '9' ||
                                Resources.source[p] == '.' || Resources.source[p] == '+' ||
                                Resources.source[p] == '-' || Resources.source[p] == 'e') {
                            if ((Resources.source[p] == '+' || Resources.source[p] == '-') &&
                                    Resources.source[p - 1] != '=') {
                                MathsCanvas.signFlag = true;
                            }
                        } else {
                            MathsCanvas.isComplex = true;
                        }
                        MathsCanvas.screenBuf[n] = Resources.source[p];
                        n++;
                    }
                    p++;
                    if (Resources.source[p] == '\r') break;
                }
            }
            MathsCanvas.screenBuf[n] = '\n';
            MathsCanvas.screenValue = new String(MathsCanvas.screenBuf);
            if (MathsCanvas.signFlag && MathsCanvas.isComplex) {
                MathsCanvas.signFlag = false;
            }
            if (MathsCanvas.isComplex) {
                MathsCanvas.scanEnd = 0;
                scan:
                while (findToken(MathsCanvas.scanEnd)) {
                    while (matchVariable()) {
                        replaceVariable();
                        if (!findToken(MathsCanvas.scanEnd)) {
                            break scan;
                        }
                    }
                    if (!matchFunctionBody()) {
                        MathsCanvas.errorText = new StringBuffer()
                                .append(" ")
                                .append(Resources.tokenNames[MathsCanvas.selectedIndex])
                                .toString();
                        MathsCanvas.showError();
                        return;
                    }
                    replaceBody();
                }
                parseBlocks(g);
                if (MathsCanvas.errorPending) return;
                emitLine(g);
                MathsCanvas.hintText = sliceToken(MathsCanvas.nameEnd);
                return;
            }
            MathsCanvas.isComplex = false;
            if (matchVariable()) {
                if (MathsCanvas.loading) {
                    evaluateAssignment(g);
                    if (MathsCanvas.errorPending) return;
                    MathsCanvas.isComplex = true;
                    return;
                }
                return;
            }
            evaluateAssignment(g);
            if (MathsCanvas.errorPending) return;
            MathsCanvas.pendingAssign = true;
            return;
        }
        dispatchStatement(g);
    }

    // Replaces the source text after tailEnd up to the end of the line with valueChars.
    private void writeBackValue(Graphics g) {
        int i = 0;
        int n = 0;
        int count = 0;
        if (Resources.source[0] != '\f') {
            while (i <= MathsCanvas.tailEnd) {
                if (count < 3996) {
                    Resources.tempBuf[n] = Resources.source[i];
                    count++;
                }
                n++;
                i++;
                if (Resources.source[i] == '\f') break;
            }
        }
        if (MathsCanvas.inputBuf[0] != '\r') {
            int v = 0;
            do {
                if (count < 3996) {
                    Resources.tempBuf[n] = MathsCanvas.inputBuf[v];
                    count++;
                }
                n++;
                v++;
            } while (MathsCanvas.inputBuf[v] != '\r');
        }
        int q = i;
        if (Resources.source[i] != '\f') {
            while (Resources.source[q] != '\r' && Resources.source[q] != MathsCanvas.separatorChar) {
                q++;
                if (Resources.source[q] == '\f') break;
            }
        }
        if (Resources.source[q] != '\f') {
            while (true) {
                if (count >= 3996) {
                    Resources.tempBuf[n] = '\f';
                    copyTempToSource();
                    return;
                }
                Resources.tempBuf[n] = Resources.source[q];
                count++;
                n++;
                q++;
                if (Resources.source[q] == '\f') break;
            }
        }
        Resources.tempBuf[n] = '\f';
        copyTempToSource();
    }

    private static void copyTempToSource() {
        int n = 0;
        if (Resources.tempBuf[0] != '\f') {
            do {
                Resources.source[n] = Resources.tempBuf[n];
                n++;
            } while (Resources.tempBuf[n] != '\f');
        }
        Resources.source[n] = '\f';
    }

    // Looks up lineChars as "name=" in programC; on success matchPos is the start of that entry.
    private static boolean matchPlotLine() {
        int i;
        int k;
        boolean matched;
        if (MathsCanvas.stepLines[1] != '\f') {
            i = 1;
            k = 0;
            matched = false;
            while (MathsCanvas.hintBuf[k] != '\n') {
                if (MathsCanvas.stepLines[i] == MathsCanvas.hintBuf[k]) {
                    k++;
                    matched = true;
                } else {
                    matched = false;
                }
                if (!matched) {
                    if (MathsCanvas.stepLines[i] != '\r') {
                        while (MathsCanvas.stepLines[i] != '\f' && i <= MathsCanvas.textSize) {
                            i++;
                            if (MathsCanvas.stepLines[i] == '\r') break;
                        }
                    }
                    if (MathsCanvas.stepLines[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                if (matched && MathsCanvas.hintBuf[k] == '\n' && MathsCanvas.stepLines[i] != '\f'
                        && MathsCanvas.stepLines[i + 1] != MathsCanvas.equalsChar) {
                    if (MathsCanvas.stepLines[i] != '\r') {
                        while (MathsCanvas.stepLines[i] != '\f' && i <= MathsCanvas.textSize) {
                            i++;
                            if (MathsCanvas.stepLines[i] == '\r') break;
                        }
                    }
                    if (MathsCanvas.stepLines[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                i++;
                if (MathsCanvas.stepLines[i] == '\f') break;
            }
        } else {
            i = 1;
            k = 0;
            matched = false;
        }
        i--;
        if (matched && MathsCanvas.hintBuf[k] == '\n') {
            if (MathsCanvas.stepLines[i] != '\t') {
                while (MathsCanvas.stepLines[i] != '\r') {
                    i--;
                    if (MathsCanvas.stepLines[i] == '\t') break;
                }
            }
            i++;
            MathsCanvas.matchPos = i;
            return true;
        }
        return false;
    }

    // Looks up lineChars as "name=" in programD; on success matchPos is the start of that entry.
    private static boolean matchRangeLine() {
        int i;
        int k;
        boolean matched;
        if (MathsCanvas.workLines[1] != '\f') {
            i = 1;
            k = 0;
            matched = false;
            while (MathsCanvas.hintBuf[k] != '\n') {
                if (MathsCanvas.workLines[i] == MathsCanvas.hintBuf[k]) {
                    k++;
                    matched = true;
                } else {
                    matched = false;
                }
                if (!matched) {
                    if (MathsCanvas.workLines[i] != '\r') {
                        while (MathsCanvas.workLines[i] != '\f' && i <= MathsCanvas.textSize) {
                            i++;
                            if (MathsCanvas.workLines[i] == '\r') break;
                        }
                    }
                    if (MathsCanvas.workLines[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                if (matched && MathsCanvas.hintBuf[k] == '\n' && MathsCanvas.workLines[i] != '\f'
                        && MathsCanvas.workLines[i + 1] != MathsCanvas.equalsChar) {
                    if (MathsCanvas.workLines[i] != '\r') {
                        while (MathsCanvas.workLines[i] != '\f' && i <= MathsCanvas.textSize) {
                            i++;
                            if (MathsCanvas.workLines[i] == '\r') break;
                        }
                    }
                    if (MathsCanvas.workLines[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                i++;
                if (MathsCanvas.workLines[i] == '\f') break;
            }
        } else {
            i = 1;
            k = 0;
            matched = false;
        }
        i--;
        if (matched && MathsCanvas.hintBuf[k] == '\n') {
            if (MathsCanvas.workLines[i] != '\t') {
                while (MathsCanvas.workLines[i] != '\r') {
                    i--;
                    if (MathsCanvas.workLines[i] == '\t') break;
                }
            }
            i++;
            MathsCanvas.matchPos = i;
            return true;
        }
        return false;
    }

    private void dispatchStatement(Graphics g) {
        if (matchVariable()) {
            int i = MathsCanvas.matchPos;
            if (MathsCanvas.resultLines[i] != '=') {
                do
                    i++;
                while (MathsCanvas.resultLines[i] != '=');
            }
            i++;
            MathsCanvas.valuePos = i;
            int p = MathsCanvas.valuePos;
            int n = 0;
            if (MathsCanvas.resultLines[p] != '\r') {
                while (MathsCanvas.resultLines[p] != '\f') {
                    MathsCanvas.inputBuf[n] = MathsCanvas.resultLines[p];
                    n++;
                    p++;
                    if (MathsCanvas.resultLines[p] == '\r') break;
                }
            }
            MathsCanvas.inputBuf[n] = '\r';
            MathsCanvas.tailEnd = MathsCanvas.eqPos;
            if (!MathsCanvas.functionsLoaded)
                FunctionTable.doubleNumberBuffer();
            writeBackValue(g);
            return;
        }
        if (matchFunctionBody()) {
            int i = MathsCanvas.matchPos;
            if (MathsCanvas.graphLines[i] != '=') {
                do
                    i++;
                while (MathsCanvas.graphLines[i] != '=');
            }
            i++;
            MathsCanvas.valuePos = i;
            int p = MathsCanvas.valuePos;
            int n = 0;
            if (MathsCanvas.graphLines[p] != '\r') {
                while (MathsCanvas.graphLines[p] != '\f') {
                    MathsCanvas.inputBuf[n] = MathsCanvas.graphLines[p];
                    n++;
                    p++;
                    if (MathsCanvas.graphLines[p] == '\r') break;
                }
            }
            MathsCanvas.inputBuf[n] = '\r';
            MathsCanvas.tailEnd = MathsCanvas.eqPos;
            writeBackValue(g);
            return;
        }
        if (matchPlotLine()) {
            int i = MathsCanvas.matchPos;
            if (MathsCanvas.stepLines[i] != '=') {
                do
                    i++;
                while (MathsCanvas.stepLines[i] != '=');
            }
            i++;
            MathsCanvas.valuePos = i;
            int p = MathsCanvas.valuePos;
            int n = 0;
            if (MathsCanvas.stepLines[p] != '\r') {
                while (MathsCanvas.stepLines[p] != '\f') {
                    MathsCanvas.inputBuf[n] = MathsCanvas.stepLines[p];
                    n++;
                    p++;
                    if (MathsCanvas.stepLines[p] == '\r') break;
                }
            }
            MathsCanvas.inputBuf[n] = '\r';
            MathsCanvas.tailEnd = MathsCanvas.eqPos;
            writeBackValue(g);
            return;
        }
        if (matchRangeLine()) {
            int i = MathsCanvas.matchPos;
            if (MathsCanvas.workLines[i] != '=') {
                do
                    i++;
                while (MathsCanvas.workLines[i] != '=');
            }
            i++;
            MathsCanvas.valuePos = i;
            int p = MathsCanvas.valuePos;
            int n = 0;
            if (MathsCanvas.workLines[p] != '\r') {
                while (MathsCanvas.workLines[p] != '\f') {
                    MathsCanvas.inputBuf[n] = MathsCanvas.workLines[p];
                    n++;
                    p++;
                    if (MathsCanvas.workLines[p] == '\r') break;
                }
            }
            MathsCanvas.inputBuf[n] = '\r';
            MathsCanvas.tailEnd = MathsCanvas.eqPos;
            writeBackValue(g);
            return;
        }
        MathsCanvas.errorText = new StringBuffer()
                .append(" ")
                .append(Resources.tokenNames[MathsCanvas.selectedIndex])
                .toString();
        TextRenderer2.copyLine(g, MathsCanvas.lineStart);
        MathsCanvas.errorPending = true;
    }

    private static boolean missingEquals(int idx) {
        if (Resources.source[idx] != '=') {
            while (true) {
                if (Resources.source[idx] != '\r' && Resources.source[idx] != '\f') {
                    idx++;
                    if (Resources.source[idx] != '=') continue;
                }
                break;
            }
        }
        if (Resources.source[idx] != '=') return true;
        return false;
    }

    private void parseAssignment(Graphics g, int idx) {
        if (Resources.source[idx] != '\r') {
            while (Resources.source[idx] != '\t' && Resources.source[idx] != MathsCanvas.separatorChar) {
                idx--;
                if (Resources.source[idx] == '\r') break;
            }
        }
        idx++;
        MathsCanvas.screenBuf = new char[MathsCanvas.textSize];
        int i = 0;
        if (Resources.source[idx] != '\r') {
            while (Resources.source[idx] != MathsCanvas.equalsChar &&
                    Resources.source[idx] != '\f') {
                MathsCanvas.screenBuf[i] = Resources.source[idx];
                idx++;
                i++;
                if (Resources.source[idx] == '\r') break;
            }
        }
        MathsCanvas.screenBuf[i] = '\n';
        if (Resources.source[idx] == MathsCanvas.equalsChar) {
            MathsCanvas.eqPos = idx;
            MathsCanvas.screenValue = new String(MathsCanvas.screenBuf);
            evaluateLoop(g);
            if (MathsCanvas.errorPending) return;
            if (!Double.isNaN(MathsCanvas.result)) {
                int n = 0;
                if (MathsCanvas.resultChars[0] != '\n') {
                    int r = 0;
                    do {
                        MathsCanvas.inputBuf[n] = MathsCanvas.resultChars[r];
                        n++;
                        r++;
                    } while (MathsCanvas.resultChars[r] != '\n');
                }
                MathsCanvas.inputBuf[n] = '\r';
                if (MathsCanvas.loading) {
                    MathsCanvas.tailEnd = MathsCanvas.eqPos;
                    writeBackValue(g);
                }
            }
        }
    }

    private void parseGoto(Graphics g, int idx) {
        int i = 0;
        while (Resources.source[idx] >= '0' && Resources.source[idx] <= '9' ||
                Resources.source[idx] >= 'a' && Resources.source[idx] <= 'z') {
            MathsCanvas.nameBuf[i] = Resources.source[idx];
            idx++;
            i++;
        }
        MathsCanvas.nameBuf[i] = '\n';
        if (MathsCanvas.loading) {
            boolean searching = true;
            boolean found = false;
            int colon = 1;
            do {
                if (Resources.source[colon] != ':')
                    while (Resources.source[colon] != '\f') {
                        colon++;
                        if (Resources.source[colon] == ':') break;
                    }
                if (Resources.source[colon] == '\f') {
                    searching = false;
                } else {
                    int p = colon;
                    if (Resources.source[p] != '\r')
                        while (Resources.source[p] != '\t') {
                            p--;
                            if (Resources.source[p] == '\r') break;
                        }
                    do
                        p++;
                    while (Resources.source[p] == MathsCanvas.spaceChar);
                    int labelStart = p;
                    int nameLen = 0;
                    if (MathsCanvas.nameBuf[0] != '\n') {
                        int m = 0;
                        do
                            m++;
                        while (MathsCanvas.nameBuf[m] != '\n');
                        nameLen = m;
                    }
                    int labelLen = 0;
                    if (Resources.source[p] != ':')
                        while (Resources.source[p] != MathsCanvas.spaceChar) {
                            labelLen++;
                            p++;
                            if (Resources.source[p] == ':') break;
                        }
                    boolean same;
                    if (labelLen == nameLen) {
                        int c = 0;
                        int r = labelStart;
                        boolean equal = true;
                        compare:
                        while (Resources.source[r] != ':') {
                            while (equal && Resources.source[r] != MathsCanvas.spaceChar) {
                                if (MathsCanvas.nameBuf[c] != Resources.source[r]) {
                                    equal = false;
                                    continue compare;
                                }
                                r++;
                                c++;
                                if (Resources.source[r] == ':') break;
                            }
                            break;
                        }
                        if (nameLen != c) {
                            same = false;
                        } else {
                            r++;
                            MathsCanvas.jumpTarget = r;
                            same = true;
                        }
                    } else {
                        same = false;
                    }
                    if (same) {
                        searching = false;
                        found = true;
                    }
                }
                colon++;
            } while (searching);
            if (found) {
                MathsCanvas.labelFound = true;
                return;
            }
            MathsCanvas.labelFound = false;
        }
    }

    private static void storeExpression(int idx) {
        int len = MathsCanvas.word.length();
        MathsCanvas.assignBuf = new char[MathsCanvas.bufferSize];
        MathsCanvas.word.getChars(0, len, MathsCanvas.assignBuf, 0);
        MathsCanvas.assignBuf[len] = '\n';
        int idx2 = 0;
        if (MathsCanvas.assignBuf[0] != '\n') {
            do idx2++; while (MathsCanvas.assignBuf[idx2] != '\n');
        }
        if (MathsCanvas.screenValue.charAt(0) != '\n') {
            int i = 0;
            do {
                MathsCanvas.assignBuf[idx2] = MathsCanvas.screenValue.charAt(i);
                idx2++;
                i++;
            } while (MathsCanvas.screenValue.charAt(i) != '\n');
        }
        MathsCanvas.assignBuf[idx2] = '\n';
        if (!MathsCanvas.errorPending) {
            if (Resources.source[idx] != '=') {
                do idx++; while (Resources.source[idx] != '=');
            }
            MathsCanvas.eqPos = idx;
            MathsCanvas.exprStart = ++idx;
            idx2 = 0;
            if (MathsCanvas.assignBuf[0] != '\n') {
                do {
                    MathsCanvas.hintBuf[idx2] = MathsCanvas.assignBuf[idx2];
                    idx2++;
                } while (MathsCanvas.assignBuf[idx2] != '\n');
            }
            MathsCanvas.hintBuf[idx2] = '\n';
            MathsCanvas.hintText = new String(MathsCanvas.hintBuf);
        }
    }

    // Stores lineChars=rhsChars in programC, replacing an existing entry of that name.
    private void storeArrayValue(Graphics g, Font f) {
        if (matchPlotLine()) {
            int i = MathsCanvas.matchPos;
            if (MathsCanvas.stepLines[i] != '=') {
                do
                    i++;
                while (MathsCanvas.stepLines[i] != '=');
            }
            i++;
            MathsCanvas.valuePos = i;
            if (MathsCanvas.stepLines[i] != '\r') {
                while (MathsCanvas.stepLines[i] != '\f') {
                    i++;
                    if (MathsCanvas.stepLines[i] == '\r') break;
                }
            }
            int n = 0;
            if (MathsCanvas.stepLines[i] != '\f') {
                do {
                    MathsCanvas.tailBuf[n] = MathsCanvas.stepLines[i];
                    n++;
                    i++;
                } while (MathsCanvas.stepLines[i] != '\f');
            }
            MathsCanvas.tailBuf[n] = '\f';
            int p = MathsCanvas.valuePos;
            if (MathsCanvas.resultChars[0] != '\n') {
                int m = 0;
                do {
                    MathsCanvas.stepLines[p] = MathsCanvas.resultChars[m];
                    m++;
                    p++;
                } while (MathsCanvas.resultChars[m] != '\n');
            }
            if (MathsCanvas.tailBuf[0] != '\f') {
                int m = 0;
                do {
                    MathsCanvas.stepLines[p] = MathsCanvas.tailBuf[m];
                    m++;
                    p++;
                } while (MathsCanvas.tailBuf[m] != '\f');
            }
            MathsCanvas.stepLines[p] = '\f';
        } else {
            int end = 0;
            if (MathsCanvas.stepLines[0] != '\f') {
                do
                    end++;
                while (MathsCanvas.stepLines[end] != '\f');
            }
            if (MathsCanvas.hintBuf[0] != '\n') {
                int m = 0;
                do {
                    MathsCanvas.stepLines[end] = MathsCanvas.hintBuf[m];
                    end++;
                    m++;
                } while (MathsCanvas.hintBuf[m] != '\n');
            }
            MathsCanvas.stepLines[end] = '=';
            end++;
            if (MathsCanvas.resultChars[0] != '\n') {
                int m = 0;
                do {
                    MathsCanvas.stepLines[end] = MathsCanvas.resultChars[m];
                    m++;
                    end++;
                } while (MathsCanvas.resultChars[m] != '\n');
            }
            MathsCanvas.stepLines[end] = '\r';
            end++;
            MathsCanvas.stepLines[end] = '\f';
        }
        if (MathsCanvas.stepLines[0] != '\f') {
            int i = 0;
            do {
                f.charWidth(MathsCanvas.stepLines[i]);
                i++;
            } while (MathsCanvas.stepLines[i] != '\f');
        }
    }

    private void parseBounded(Graphics g, Font f, int idx) {
        (MathsCanvas.hintBuf = new char[MathsCanvas.bufferSize])[0] = 'v';
        MathsCanvas.hintBuf[1] = 'a';
        MathsCanvas.hintBuf[2] = '\n';
        MathsCanvas.hintText = new String(MathsCanvas.hintBuf);
        MathsCanvas.inArray = false;
        parseAssignValue(g, idx);
        if (MathsCanvas.errorPending) return;
        int n = 0;
        if (MathsCanvas.assignBuf[0] != '\n') {
            do {
                MathsCanvas.hintBuf[n] = MathsCanvas.assignBuf[n];
                n++;
            } while (MathsCanvas.assignBuf[n] != '\n');
        }
        MathsCanvas.hintBuf[n] = '\n';
        MathsCanvas.hintText = new String(MathsCanvas.hintBuf);
        storeArrayValue(g, f);
    }

    // Looks up lineChars as "name=" in programE; on success matchPos is the start of that entry.
    private static boolean matchVariable() {
        int i;
        int k;
        boolean matched;
        if (MathsCanvas.resultLines[1] != '\f') {
            i = 1;
            k = 0;
            matched = false;
            while (MathsCanvas.hintBuf[k] != '\n') {
                if (MathsCanvas.resultLines[i] == MathsCanvas.hintBuf[k]) {
                    k++;
                    matched = true;
                } else {
                    matched = false;
                }
                if (!matched) {
                    if (MathsCanvas.resultLines[i] != '\r') {
                        while (MathsCanvas.resultLines[i] != '\f' && i <= MathsCanvas.textSize) {
                            i++;
                            if (MathsCanvas.resultLines[i] == '\r') break;
                        }
                    }
                    if (MathsCanvas.resultLines[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                if (matched && MathsCanvas.hintBuf[k] == '\n' && MathsCanvas.resultLines[i] != '\f'
                        && MathsCanvas.resultLines[i + 1] != MathsCanvas.equalsChar) {
                    if (MathsCanvas.resultLines[i] != '\r') {
                        while (MathsCanvas.resultLines[i] != '\f' && i <= MathsCanvas.textSize) {
                            i++;
                            if (MathsCanvas.resultLines[i] == '\r') break;
                        }
                    }
                    if (MathsCanvas.resultLines[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                i++;
                if (MathsCanvas.resultLines[i] == '\f') break;
            }
        } else {
            i = 1;
            k = 0;
            matched = false;
        }
        i--;
        if (matched && MathsCanvas.hintBuf[k] == '\n') {
            if (MathsCanvas.resultLines[i] != '\t') {
                while (MathsCanvas.resultLines[i] != '\r') {
                    i--;
                    if (MathsCanvas.resultLines[i] == '\t') break;
                }
            }
            i++;
            MathsCanvas.matchPos = i;
            return true;
        }
        return false;
    }

    private static void replaceVariable() {
        Resources.tempBuf = new char[4000];
        int i = MathsCanvas.matchPos;
        if (MathsCanvas.resultLines[i] != '=') {
            do
                i++;
            while (MathsCanvas.resultLines[i] != '=');
        }
        i++;
        MathsCanvas.valuePos = i;
        int p = MathsCanvas.valuePos;
        int n = 0;
        if (MathsCanvas.resultLines[p] != '\r') {
            while (MathsCanvas.resultLines[p] != '\f') {
                MathsCanvas.inputBuf[n] = MathsCanvas.resultLines[p];
                n++;
                p++;
                if (MathsCanvas.resultLines[p] == '\r') break;
            }
        }
        MathsCanvas.inputBuf[n] = '\r';
        int out = 0;
        if (0 < MathsCanvas.tokenStart) {
            do {
                Resources.tempBuf[out] = MathsCanvas.screenValue.charAt(out);
            } while (++out < MathsCanvas.tokenStart);
        }
        if (MathsCanvas.inputBuf[0] != '\r') {
            int v = 0;
            do {
                Resources.tempBuf[out] = MathsCanvas.inputBuf[v];
                out++;
                v++;
            } while (MathsCanvas.inputBuf[v] != '\r');
        }
        int tail = MathsCanvas.tokenStart + MathsCanvas.tokenLen;
        if (MathsCanvas.screenValue.charAt(tail) != '\n') {
            do {
                Resources.tempBuf[out] = MathsCanvas.screenValue.charAt(tail);
                out++;
                tail++;
            } while (MathsCanvas.screenValue.charAt(tail) != '\n');
        }
        Resources.tempBuf[out] = '\r';
        int c = 0;
        if (Resources.tempBuf[0] != '\r') {
            do {
                MathsCanvas.screenBuf[c] = Resources.tempBuf[c];
                c++;
            } while (Resources.tempBuf[c] != '\r');
        }
        MathsCanvas.screenBuf[c] = '\n';
        MathsCanvas.screenValue = new String(MathsCanvas.screenBuf);
    }

    private void emitLine(Graphics g) {
        int idx = 0;
        if (MathsCanvas.hintText.charAt(0) != '\n') {
            int i = 0;
            while (true) {
                MathsCanvas.textBuf2[idx] = MathsCanvas.hintText.charAt(i);
                idx++;
                i++;
                if (MathsCanvas.hintText.charAt(i) == '\n') break;
            }
        }
        MathsCanvas.textBuf2[idx] = '=';
        idx++;
        if (MathsCanvas.screenValue.charAt(0) != '\n') {
            int i = 0;
            while (true) {
                MathsCanvas.textBuf2[idx] = MathsCanvas.screenValue.charAt(i);
                idx++;
                i++;
                if (MathsCanvas.screenValue.charAt(i) == '\n') break;
            }
        }
        MathsCanvas.textBuf2[idx] = '\t';
        if (MathsCanvas.traceOn && MathsCanvas.textBuf2[0] != '\t') {
            boolean searching = true;
            idx = 0;
            while (searching) {
                if (MathsCanvas.textBuf2[idx] == Resources.markerText.charAt(0)) {
                    int p = 0;
                    if (MathsCanvas.textBuf2[0] != Resources.separator) {
                        do
                            p++;
                        while (MathsCanvas.textBuf2[p] != Resources.separator);
                    }
                    p++;
                    String valStr = "";
                    if (MathsCanvas.textBuf2[p] != Resources.markerText.charAt(0)) {
                        do {
                            valStr += MathsCanvas.textBuf2[p];
                            p++;
                        } while (MathsCanvas.textBuf2[p] != Resources.markerText.charAt(0));
                    }
                    int sum = (int) Double.parseDouble(valStr);
                    if (0 < valStr.length()) {
                        int c = 0;
                        while (valStr.charAt(c) != '.') {
                            sum += Integer.parseInt(new StringBuffer().append("").append(valStr.charAt(c)).toString());
                            if (++c >= valStr.length()) break;
                        }
                    }
                    String text = new StringBuffer().append(Integer.toString(sum)).append(Resources.rewriteSuffix).toString();
                    int sep = 0;
                    if (MathsCanvas.textBuf2[0] != Resources.separator) {
                        do
                            sep++;
                        while (MathsCanvas.textBuf2[sep] != Resources.separator);
                    }
                    idx = sep + 1;
                    if (0 < text.length()) {
                        int c = 0;
                        do {
                            MathsCanvas.textBuf2[idx] = text.charAt(c);
                            idx++;
                        } while (++c < text.length());
                    }
                    MathsCanvas.textBuf2[idx] = '\t';
                    searching = false;
                }
                idx++;
                if (MathsCanvas.textBuf2[idx] == '\t') break;
            }
        }
        MathsCanvas.expression = new String(MathsCanvas.textBuf2);
        state.evaluate();
    }

    // Stores lineChars=rhsChars in programD, replacing an existing entry of that name.
    private void storeRange(Graphics g) {
        if (matchRangeLine()) {
            int i = MathsCanvas.matchPos;
            if (MathsCanvas.workLines[i] != '=') {
                do
                    i++;
                while (MathsCanvas.workLines[i] != '=');
            }
            i++;
            MathsCanvas.valuePos = i;
            if (MathsCanvas.workLines[i] != '\r') {
                while (MathsCanvas.workLines[i] != '\f') {
                    i++;
                    if (MathsCanvas.workLines[i] == '\r') break;
                }
            }
            int n = 0;
            if (MathsCanvas.workLines[i] != '\f') {
                do {
                    MathsCanvas.tailBuf[n] = MathsCanvas.workLines[i];
                    n++;
                    i++;
                } while (MathsCanvas.workLines[i] != '\f');
            }
            MathsCanvas.tailBuf[n] = '\f';
            int p = MathsCanvas.valuePos;
            if (MathsCanvas.resultChars[0] != '\n') {
                int m = 0;
                do {
                    MathsCanvas.workLines[p] = MathsCanvas.resultChars[m];
                    m++;
                    p++;
                } while (MathsCanvas.resultChars[m] != '\n');
            }
            if (MathsCanvas.tailBuf[0] != '\f') {
                int m = 0;
                do {
                    MathsCanvas.workLines[p] = MathsCanvas.tailBuf[m];
                    m++;
                    p++;
                } while (MathsCanvas.tailBuf[m] != '\f');
            }
            MathsCanvas.workLines[p] = '\f';
            return;
        }
        int end = 0;
        if (MathsCanvas.workLines[0] != '\f') {
            do
                end++;
            while (MathsCanvas.workLines[end] != '\f');
        }
        if (MathsCanvas.hintBuf[0] != '\n') {
            int m = 0;
            do {
                MathsCanvas.workLines[end] = MathsCanvas.hintBuf[m];
                end++;
                m++;
            } while (MathsCanvas.hintBuf[m] != '\n');
        }
        MathsCanvas.workLines[end] = '=';
        end++;
        if (MathsCanvas.resultChars[0] != '\n') {
            int m = 0;
            do {
                MathsCanvas.workLines[end] = MathsCanvas.resultChars[m];
                m++;
                end++;
            } while (MathsCanvas.resultChars[m] != '\n');
        }
        MathsCanvas.workLines[end] = '\r';
        end++;
        MathsCanvas.workLines[end] = '\f';
    }

    // Stores lineChars=rhsChars in programA, replacing an existing entry of that name.
    private void storeFunction(Graphics g) {
        if (matchFunctionBody()) {
            int i = MathsCanvas.matchPos;
            if (MathsCanvas.graphLines[i] != '=') {
                do
                    i++;
                while (MathsCanvas.graphLines[i] != '=');
            }
            i++;
            MathsCanvas.valuePos = i;
            if (MathsCanvas.graphLines[i] != '\r') {
                while (MathsCanvas.graphLines[i] != '\f') {
                    i++;
                    if (MathsCanvas.graphLines[i] == '\r') break;
                }
            }
            int n = 0;
            if (MathsCanvas.graphLines[i] != '\f') {
                do {
                    MathsCanvas.tailBuf[n] = MathsCanvas.graphLines[i];
                    n++;
                    i++;
                } while (MathsCanvas.graphLines[i] != '\f');
            }
            MathsCanvas.tailBuf[n] = '\f';
            int p = MathsCanvas.valuePos;
            if (MathsCanvas.resultChars[0] != '\n') {
                int m = 0;
                do {
                    MathsCanvas.graphLines[p] = MathsCanvas.resultChars[m];
                    m++;
                    p++;
                } while (MathsCanvas.resultChars[m] != '\n');
            }
            if (MathsCanvas.tailBuf[0] != '\f') {
                int m = 0;
                do {
                    MathsCanvas.graphLines[p] = MathsCanvas.tailBuf[m];
                    m++;
                    p++;
                } while (MathsCanvas.tailBuf[m] != '\f');
            }
            MathsCanvas.graphLines[p] = '\f';
            return;
        }
        int end = 0;
        if (MathsCanvas.graphLines[0] != '\f') {
            do
                end++;
            while (MathsCanvas.graphLines[end] != '\f');
        }
        if (MathsCanvas.hintBuf[0] != '\n') {
            int m = 0;
            do {
                MathsCanvas.graphLines[end] = MathsCanvas.hintBuf[m];
                end++;
                m++;
            } while (MathsCanvas.hintBuf[m] != '\n');
        }
        MathsCanvas.graphLines[end] = '=';
        end++;
        if (MathsCanvas.resultChars[0] != '\n') {
            int m = 0;
            do {
                MathsCanvas.graphLines[end] = MathsCanvas.resultChars[m];
                m++;
                end++;
            } while (MathsCanvas.resultChars[m] != '\n');
        }
        MathsCanvas.graphLines[end] = '\r';
        end++;
        MathsCanvas.graphLines[end] = '\f';
    }

    private static void parseArrayIndex(int idx) {
        int i = 0;
        if (idx >= 0) {
            int c = 0;
            do {
                Resources.tempBuf[i] = MathsCanvas.screenValue.charAt(c);
                i++;
            } while (++c <= idx);
        }
        if (MathsCanvas.resultChars[0] != '\n') {
            int r = 0;
            do {
                Resources.tempBuf[i] = MathsCanvas.resultChars[r];
                ++i;
                ++r;
            } while (MathsCanvas.resultChars[r] != '\n');
        }
        ++idx;
        int p = idx;
        if (MathsCanvas.screenValue.charAt(p) != ']') {
            while (MathsCanvas.screenValue.charAt(p) != ',') {
                ++p;
                if (MathsCanvas.screenValue.charAt(p) == ']') break;
            }
        }
        if (MathsCanvas.screenValue.charAt(p) != '\n') {
            do {
                Resources.tempBuf[i] = MathsCanvas.screenValue.charAt(p);
                ++i;
                ++p;
            } while (MathsCanvas.screenValue.charAt(p) != '\n');
        }
        Resources.tempBuf[i] = '\r';
        MathsCanvas.tmpChars = new char[MathsCanvas.bufferSize];
        int n = 0;
        if (Resources.tempBuf[0] != '\r') {
            do {
                MathsCanvas.tmpChars[n] = Resources.tempBuf[n];
                ++n;
            } while (Resources.tempBuf[n] != '\r');
        }
        MathsCanvas.tmpChars[n] = '\n';
        MathsCanvas.screenValue = new String(MathsCanvas.tmpChars);
        if (MathsCanvas.screenValue.charAt(idx) != ']') {
            while (MathsCanvas.screenValue.charAt(idx) != '[' && MathsCanvas.screenValue.charAt(idx) != '\n') {
                ++idx;
                if (MathsCanvas.screenValue.charAt(idx) == ']') break;
            }
        }
        if (MathsCanvas.screenValue.charAt(idx) != '\n'
                && MathsCanvas.screenValue.charAt(idx) != '[')
            return;
        MathsCanvas.errorText = "  ']' expected";
        MathsCanvas.showError();
        MathsCanvas.errorPending = true;
    }

    private static void parseArrayAssign(int idx) {
        int i = 0;
        if (idx >= 0) {
            int c = 0;
            do {
                Resources.tempBuf[i] = MathsCanvas.screenValue.charAt(c);
                i++;
            } while (++c <= idx);
        }
        if (MathsCanvas.resultChars[0] != '\n') {
            int r = 0;
            do {
                Resources.tempBuf[i] = MathsCanvas.resultChars[r];
                ++i;
                ++r;
            } while (MathsCanvas.resultChars[r] != '\n');
        }
        ++idx;
        int p = idx;
        if (MathsCanvas.screenValue.charAt(p) != ']') {
            while (MathsCanvas.screenValue.charAt(p) != ',') {
                ++p;
                if (MathsCanvas.screenValue.charAt(p) == ']') break;
            }
        }
        if (MathsCanvas.screenValue.charAt(p) != '\n') {
            do {
                Resources.tempBuf[i] = MathsCanvas.screenValue.charAt(p);
                ++i;
                ++p;
            } while (MathsCanvas.screenValue.charAt(p) != '\n');
        }
        Resources.tempBuf[i] = '\r';
        MathsCanvas.tmpChars = new char[MathsCanvas.bufferSize];
        int n = 0;
        if (Resources.tempBuf[0] != '\r') {
            do {
                MathsCanvas.tmpChars[n] = Resources.tempBuf[n];
                ++n;
            } while (Resources.tempBuf[n] != '\r');
        }
        MathsCanvas.tmpChars[n] = '\n';
        MathsCanvas.screenValue = new String(MathsCanvas.tmpChars);
        if (MathsCanvas.screenValue.charAt(idx) != ']') {
            do
                ++idx;
            while (MathsCanvas.screenValue.charAt(idx) != ']');
        }
    }

    // Replaces an array element name "...]" in exprText with its stored value from programC.
    private void parseEquation(Graphics g, int idx) {
        int p = idx;
        MathsCanvas.hintBuf = new char[MathsCanvas.bufferSize];
        if (p >= 0) {
            while (MathsCanvas.screenValue.charAt(p) != '='
                    && MathsCanvas.screenValue.charAt(p) != '+'
                    && MathsCanvas.screenValue.charAt(p) != '-'
                    && MathsCanvas.screenValue.charAt(p) != '/'
                    && MathsCanvas.screenValue.charAt(p) != '*'
                    && MathsCanvas.screenValue.charAt(p) != '('
                    && MathsCanvas.screenValue.charAt(p) != '{'
                    && MathsCanvas.screenValue.charAt(p) != MathsCanvas.separatorChar
                    && --p >= 0) {
            }
        }
        int q;
        MathsCanvas.tokenStart = q = p + 1;
        int i = 0;
        if (MathsCanvas.screenValue.charAt(q) != ']') {
            do {
                if (MathsCanvas.screenValue.charAt(q) != MathsCanvas.spaceChar) {
                    MathsCanvas.hintBuf[i] = MathsCanvas.screenValue.charAt(q);
                    i++;
                }
                q++;
            } while (MathsCanvas.screenValue.charAt(q) != ']');
        }
        MathsCanvas.tailStart = q + 1;
        MathsCanvas.blockStart = MathsCanvas.tokenStart;
        MathsCanvas.hintBuf[i] = ']';
        i++;
        MathsCanvas.hintBuf[i] = '\n';
        if (matchPlotLine()) {
            int m = MathsCanvas.matchPos;
            if (MathsCanvas.stepLines[m] != '=') {
                do
                    m++;
                while (MathsCanvas.stepLines[m] != '=');
            }
            m++;
            MathsCanvas.valuePos = m;
            int r = MathsCanvas.valuePos;
            int n = 0;
            if (MathsCanvas.stepLines[r] != '\r') {
                while (MathsCanvas.stepLines[r] != '\f') {
                    MathsCanvas.inputBuf[n] = MathsCanvas.stepLines[r];
                    n++;
                    r++;
                    if (MathsCanvas.stepLines[r] == '\r') break;
                }
            }
            MathsCanvas.inputBuf[n] = '\r';
            int out = 0;
            if (0 < MathsCanvas.tokenStart) {
                do {
                    Resources.tempBuf[out] = MathsCanvas.screenValue.charAt(out);
                } while (++out < MathsCanvas.tokenStart);
            }
            if (MathsCanvas.inputBuf[0] != '\r') {
                int v = 0;
                do {
                    Resources.tempBuf[out] = MathsCanvas.inputBuf[v];
                    out++;
                    v++;
                } while (MathsCanvas.inputBuf[v] != '\r');
            }
            int tail = MathsCanvas.tailStart;
            if (MathsCanvas.screenValue.charAt(tail) != '\n') {
                do {
                    Resources.tempBuf[out] = MathsCanvas.screenValue.charAt(tail);
                    out++;
                    tail++;
                } while (MathsCanvas.screenValue.charAt(tail) != '\n');
            }
            Resources.tempBuf[out] = '\r';
            MathsCanvas.screenBuf = new char[MathsCanvas.bufferSize];
            int c = 0;
            if (Resources.tempBuf[0] != '\r') {
                do {
                    MathsCanvas.screenBuf[c] = Resources.tempBuf[c];
                    c++;
                } while (Resources.tempBuf[c] != '\r');
            }
            MathsCanvas.screenBuf[c] = '\n';
            MathsCanvas.screenValue = new String(MathsCanvas.screenBuf);
            return;
        }
        MathsCanvas.errorText = new StringBuffer()
                .append(" ")
                .append(Resources.tokenNames[MathsCanvas.selectedIndex])
                .toString();
        TextRenderer2.copyLine(g, MathsCanvas.lineStart);
        MathsCanvas.errorPending = true;
    }

    private void parseBlocks(Graphics g) {
        int idx = 0;
        while (MathsCanvas.screenValue.charAt(idx) != '\n') {
            while (true) {
                if (MathsCanvas.screenValue.charAt(idx) != '[') {
                    while (MathsCanvas.screenValue.charAt(idx) != '\n') {
                        idx++;
                        if (MathsCanvas.screenValue.charAt(idx) == '[') break;
                    }
                }
                if (MathsCanvas.screenValue.charAt(idx) == '[') {
                    MathsCanvas.blockStart = idx;
                    MathsCanvas.textBuf2[0] = 'v';
                    MathsCanvas.textBuf2[1] = 'a';
                    MathsCanvas.textBuf2[2] = '=';
                    idx++;
                    int i = 3;
                    if (MathsCanvas.screenValue.charAt(idx) != ']') {
                        while (MathsCanvas.screenValue.charAt(idx) != ',' &&
                                MathsCanvas.screenValue.charAt(idx) != '\n') {
                            MathsCanvas.textBuf2[i] = MathsCanvas.screenValue.charAt(idx);
                            idx++;
                            i++;
                            if (MathsCanvas.screenValue.charAt(idx) == ']') break;
                        }
                    }
                    MathsCanvas.textBuf2[i] = '\t';
                    if (MathsCanvas.screenValue.charAt(idx) == '\n') {
                        MathsCanvas.errorText = "  ']' expected";
                        MathsCanvas.showError();
                        MathsCanvas.errorPending = true;
                        return;
                    }
                    MathsCanvas.expression = new String(MathsCanvas.textBuf2);
                    state.evaluate();
                    if (MathsCanvas.errorPending) return;
                    parseArrayIndex(MathsCanvas.blockStart);
                    if (MathsCanvas.errorPending) return;
                    int p = MathsCanvas.blockStart;
                    if (MathsCanvas.screenValue.charAt(p) != ']') {
                        while (MathsCanvas.screenValue.charAt(p) != ',') {
                            p++;
                            if (MathsCanvas.screenValue.charAt(p) == ']') break;
                        }
                    }
                    if (MathsCanvas.screenValue.charAt(p) == ',') {
                        int comma = p;
                        MathsCanvas.textBuf2[0] = 'v';
                        MathsCanvas.textBuf2[1] = 'a';
                        MathsCanvas.textBuf2[2] = '=';
                        p++;
                        int j = 3;
                        if (MathsCanvas.screenValue.charAt(p) != ']') {
                            do {
                                MathsCanvas.textBuf2[j] = MathsCanvas.screenValue.charAt(p);
                                p++;
                                j++;
                            } while (MathsCanvas.screenValue.charAt(p) != ']');
                        }
                        MathsCanvas.textBuf2[j] = '\t';
                        MathsCanvas.expression = new String(MathsCanvas.textBuf2);
                        state.evaluate();
                        if (MathsCanvas.errorPending) return;
                        parseArrayAssign(comma);
                    }
                    if (!MathsCanvas.inArray) {
                        parseEquation(g, MathsCanvas.blockStart);
                        if (MathsCanvas.errorPending) return;
                    }
                    idx = MathsCanvas.blockStart;
                }
                if (MathsCanvas.screenValue.charAt(idx) != '\n') {
                    idx++;
                    break;
                }
                if (MathsCanvas.screenValue.charAt(idx) == '\n') return;
            }
        }
    }

    private static String readWord(int idx) {
        String word = "";
        while ((MathsCanvas.screenValue.charAt(idx) != '\n' &&
                MathsCanvas.screenValue.charAt(idx) >= 'a' &&
                MathsCanvas.screenValue.charAt(idx) <= 'z') ||
                (MathsCanvas.screenValue.charAt(idx) != '\n' &&
                        MathsCanvas.screenValue.charAt(idx) >= '0' &&
                        MathsCanvas.screenValue.charAt(idx) <= '9')) {
            word += MathsCanvas.screenValue.charAt(idx);
            idx++;
        }
        MathsCanvas.wordEnd = idx;
        return word;
    }

    // Finds the first name in exprText (other than the constants pi and e) and puts it into lineChars.
    private boolean findToken(int idx) {
        boolean searching = true;
        String name = "";
        int i = 0;
        while (searching) {
            if (MathsCanvas.screenValue.charAt(i) == '\n') {
                searching = false;
            } else if (MathsCanvas.screenValue.charAt(i) >= 'a' &&
                    MathsCanvas.screenValue.charAt(i) <= 'z') {
                searching = false;
                MathsCanvas.tokenStart = i;
                String head = name + MathsCanvas.screenValue.charAt(i);
                i++;
                name = head + readWord(i);
                for (i = MathsCanvas.wordEnd; MathsCanvas.screenValue.charAt(i) == MathsCanvas.spaceChar; i++) {}
                if (MathsCanvas.screenValue.charAt(i) == '+' ||
                        MathsCanvas.screenValue.charAt(i) == '-' ||
                        MathsCanvas.screenValue.charAt(i) == '*' ||
                        MathsCanvas.screenValue.charAt(i) == '/' ||
                        MathsCanvas.screenValue.charAt(i) == ')' ||
                        MathsCanvas.screenValue.charAt(i) == ']' ||
                        MathsCanvas.screenValue.charAt(i) == '\n') {
                    if (name.equals("pi") || name.equals("e")) {
                        name = "";
                        searching = true;
                        i--;
                    }
                } else {
                    name = "";
                    searching = true;
                }
            } else {
                searching = true;
            }
            i++;
        }
        if (name.equals("")) return false;
        int nameLen;
        MathsCanvas.tokenLen = nameLen = name.length();
        name.getChars(0, nameLen, MathsCanvas.hintBuf, 0);
        MathsCanvas.hintBuf[nameLen] = '\n';
        return true;
    }

    private void parseIfCondition(Graphics g, int idx, char op) {
        for (; Resources.source[idx] != '('; idx++) {}
        idx++;
        int i = 0;
        while (Resources.source[idx] != op) {
            MathsCanvas.screenBuf[i] = Resources.source[idx];
            idx++;
            i++;
        }
        idx++;
        if (Resources.source[idx] == '=') idx++;
        MathsCanvas.screenBuf[i] = '\n';
        MathsCanvas.screenValue = new String(MathsCanvas.screenBuf);
        evaluateLoop(g);
        if (MathsCanvas.errorPending) return;
        MathsCanvas.valueA = MathsCanvas.result;
        MathsCanvas.screenBuf = new char[MathsCanvas.textSize];
        collectCondition(idx);
        if (MathsCanvas.errorPending) return;
        evaluateLoop(g);
        if (MathsCanvas.errorPending) return;
        MathsCanvas.valueB = MathsCanvas.result;
    }

    private static void collectCondition(int idx) {
        int level = 1;
        int i = 0;
        while (true) {
            if (Resources.source[idx] != ')' && Resources.source[idx] != '(' &&
                    Resources.source[idx] != '\r' && Resources.source[idx] != '\f') {
                MathsCanvas.screenBuf[i] = Resources.source[idx];
                idx++;
                i++;
                continue;
            }
            if (Resources.source[idx] == '\r' || Resources.source[idx] == '\f') {
                MathsCanvas.errorText = "  ')' expected";
                MathsCanvas.showError();
                MathsCanvas.errorPending = true;
                return;
            }
            if (Resources.source[idx] == '(') {
                MathsCanvas.screenBuf[i] = Resources.source[idx];
                i++;
                level++;
            } else {
                if (--level == 0) {
                    idx++;
                    for (; Resources.source[idx] == MathsCanvas.spaceChar; idx++) {}
                    if (Resources.source[idx] == '{') {
                        MathsCanvas.screenBuf[i] = '\n';
                        MathsCanvas.screenValue = new String(MathsCanvas.screenBuf);
                        return;
                    }
                    MathsCanvas.errorText = "  '{' expected";
                    MathsCanvas.showError();
                    MathsCanvas.errorPending = true;
                    return;
                }
                MathsCanvas.screenBuf[i] = Resources.source[idx];
                i++;
            }
            idx++;
        }
    }

    final void runStatement(Graphics g, Font f) {
        MathsCanvas.currentLine = MathsCanvas.scanPos;
        int idx = MathsCanvas.scanPos;
        runFrom(g, f, MathsCanvas.currentLine);
        if (!MathsCanvas.jumping) {
            MathsCanvas.scanPos = idx;
        } else {
            MathsCanvas.scanPos = MathsCanvas.jumpTarget;
            MathsCanvas.jumping = false;
            MathsCanvas.currentLine = MathsCanvas.scanPos;
            if (Resources.source[MathsCanvas.scanPos] != '\r') {
                MathsCanvas.resume = true;
            }
        }
        if (MathsCanvas.errorPending) {
            MathsCanvas.finished = true;
        }
    }

    final void drawGraph(Graphics g, Font f) {
        double[] coefficients = null;
        if (coefficients[MathsCanvas.degree] == 0.0) {
            g.drawString(new StringBuffer()
                            .append("x")
                            .append(Integer.toString(MathsCanvas.degree))
                            .append("=0")
                            .toString(),
                    0, drawTable(g, f), Graphics.TOP | Graphics.LEFT);
            return;
        }
        drawRows(g, f);
    }

    private static void copyPlotValue() {
        int i = MathsCanvas.matchPos;
        while (MathsCanvas.stepLines[i] != '=') {
            i++;
        }
        i++;
        MathsCanvas.valuePos = i;
        i = 0;
        int startI = MathsCanvas.valuePos;
        while (true) {
            if (MathsCanvas.stepLines[startI] == '\r') break;
            if (MathsCanvas.stepLines[startI] == '\f') break;
            MathsCanvas.inputBuf[i] = MathsCanvas.stepLines[startI];
            i++;
            startI++;
        }
        MathsCanvas.inputBuf[i] = '\r';
    }

    private void drawFunction(Graphics g, Font f, int y) {
        g.setColor(255);
        MathsCanvas.textBuf2 = new char[MathsCanvas.textSize];
        MathsCanvas.textBuf2[0] = 'v';
        MathsCanvas.textBuf2[1] = '=';
        MathsCanvas.textBuf2[2] = 'f';
        MathsCanvas.textBuf2[3] = '(';
        int i = 0;
        int j = 4;
        while (MathsCanvas.inputBuf[i] != '\r') {
            MathsCanvas.textBuf2[j] = MathsCanvas.inputBuf[i];
            i++;
            j++;
        }
        MathsCanvas.textBuf2[j] = ')';
        j++;
        MathsCanvas.textBuf2[j] = '\t';
        MathsCanvas.expression = new String(MathsCanvas.textBuf2);
        state.evaluate();
        if (!(Math.abs(MathsCanvas.result) < 0.01)) return;
        String label = new StringBuffer()
                .append("x")
                .append(MathsCanvas.loopIndex)
                .append('=')
                .toString();
        g.drawString(label, 0, y, Graphics.TOP | Graphics.LEFT);
        int xPos = 0 + f.stringWidth(label);
        int k = 0;
        while (true) {
            if (MathsCanvas.inputBuf[k] == '\r') break;
            g.drawChar(MathsCanvas.inputBuf[k], xPos, y, Graphics.TOP | Graphics.LEFT);
            xPos += f.charWidth(MathsCanvas.inputBuf[k]);
            k++;
        }
    }

    private int drawTable(Graphics g, Font f) {
        buildPolyText();
        state.evaluate();
        int yPos = Resources.headerY;
        for (MathsCanvas.loopIndex = 1;
             MathsCanvas.loopIndex < MathsCanvas.degree;
             MathsCanvas.loopIndex++) {
            MathsCanvas.hintBuf[0] = 'x';
            MathsCanvas.hintBuf[1] = '[';
            MathsCanvas.hintBuf[2] = Resources.varNames[MathsCanvas.loopIndex];
            MathsCanvas.hintBuf[3] = '.';
            MathsCanvas.hintBuf[4] = Resources.varNames[0];
            MathsCanvas.hintBuf[5] = ']';
            MathsCanvas.hintBuf[6] = '\n';
            if (matchPlotLine()) {
                copyPlotValue();
                drawFunction(g, f, yPos);
            }
            MathsCanvas.hintBuf[0] = 'y';
            MathsCanvas.hintBuf[1] = '[';
            MathsCanvas.hintBuf[2] = Resources.varNames[MathsCanvas.loopIndex];
            MathsCanvas.hintBuf[3] = '.';
            MathsCanvas.hintBuf[4] = Resources.varNames[0];
            MathsCanvas.hintBuf[5] = ']';
            MathsCanvas.hintBuf[6] = '\n';
            yPos += f.getHeight();
        }
        int sz = 0;
        while (true) {
            if (Resources.backupBuffer[sz] == '\f') break;
            Resources.source[sz] = Resources.backupBuffer[sz];
            sz++;
        }
        Resources.source[sz] = '\f';
        return yPos;
    }

    private void drawRows(Graphics g, Font f) {
        buildPolyText();
        state.evaluate();
        int yPos = Resources.headerY;
        for (MathsCanvas.loopIndex = 1;
             MathsCanvas.loopIndex <= MathsCanvas.degree;
             MathsCanvas.loopIndex++) {
            MathsCanvas.hintBuf[0] = 'x';
            MathsCanvas.hintBuf[1] = '[';
            MathsCanvas.hintBuf[2] = Resources.varNames[MathsCanvas.loopIndex];
            MathsCanvas.hintBuf[3] = '.';
            MathsCanvas.hintBuf[4] = Resources.varNames[0];
            MathsCanvas.hintBuf[5] = ']';
            MathsCanvas.hintBuf[6] = '\n';
            if (matchPlotLine()) {
                copyPlotValue();
                drawFunction(g, f, yPos);
            }
            MathsCanvas.hintBuf[0] = 'y';
            MathsCanvas.hintBuf[1] = '[';
            MathsCanvas.hintBuf[2] = Resources.varNames[MathsCanvas.loopIndex];
            MathsCanvas.hintBuf[3] = '.';
            MathsCanvas.hintBuf[4] = Resources.varNames[0];
            MathsCanvas.hintBuf[5] = ']';
            MathsCanvas.hintBuf[6] = '\n';
            yPos += f.getHeight();
        }
        int sz = 0;
        while (true) {
            if (Resources.backupBuffer[sz] == '\f') break;
            Resources.source[sz] = Resources.backupBuffer[sz];
            sz++;
        }
        Resources.source[sz] = '\f';
    }

    static String systemProperty() {
        return System.getProperty(Resources.systemPropertyKey);
    }

    static String platformName() {
        return ProfileStorage.loadProfile();
    }

    private static void buildPolyText() {
        int i = MathsCanvas.degree;
        MathsCanvas.expression = "";
        MathsCanvas.expression = new StringBuffer()
                .append(MathsCanvas.expression).append('f').toString();
        MathsCanvas.expression = new StringBuffer()
                .append(MathsCanvas.expression).append('(').toString();
        MathsCanvas.expression = new StringBuffer()
                .append(MathsCanvas.expression).append('x').toString();
        MathsCanvas.expression = new StringBuffer()
                .append(MathsCanvas.expression).append(')').toString();
        MathsCanvas.expression = new StringBuffer()
                .append(MathsCanvas.expression).append('=').toString();
        double[] coefficients = null;
        for (; i > 0; i--) {
            int k = MathsCanvas.degree - i;
            if (coefficients[k] >= 0.0) {
                MathsCanvas.expression = new StringBuffer()
                        .append(MathsCanvas.expression).append('+').toString();
            }
            MathsCanvas.expression = new StringBuffer()
                    .append(MathsCanvas.expression)
                    .append(Double.toString(coefficients[k]))
                    .toString();
            MathsCanvas.expression = new StringBuffer()
                    .append(MathsCanvas.expression).append('*').toString();
            if (i == 1) {
                MathsCanvas.expression = new StringBuffer()
                        .append(MathsCanvas.expression).append('x').toString();
            } else {
                MathsCanvas.expression = new StringBuffer()
                        .append(MathsCanvas.expression).append('x').toString();
                MathsCanvas.expression = new StringBuffer()
                        .append(MathsCanvas.expression).append('^').toString();
                MathsCanvas.expression = new StringBuffer()
                        .append(MathsCanvas.expression)
                        .append(Integer.toString(i))
                        .toString();
            }
        }
        if (coefficients[MathsCanvas.degree] >= 0.0) {
            MathsCanvas.expression = new StringBuffer()
                    .append(MathsCanvas.expression).append('+').toString();
        }
        MathsCanvas.expression = new StringBuffer()
                .append(MathsCanvas.expression)
                .append(Double.toString(coefficients[MathsCanvas.degree]))
                .toString();
        MathsCanvas.expression = new StringBuffer()
                .append(MathsCanvas.expression).append('\t').toString();
    }
}
