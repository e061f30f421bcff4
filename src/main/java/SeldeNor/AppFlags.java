package SeldeNor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.EditorScreen;

public final class AppFlags {

    private SharedState state;

    static boolean drawing = false;
    static boolean paused = false;

    public AppFlags(SharedState state) {
        this.state = state;
    }

    private void parseStatement(Graphics g, Font f, int idx) {
        if (Resources.source[idx] == '\r') {
            SharedState.lineDone = true;
            SharedState.pos = idx;
            return;
        }
        while (Resources.source[idx] == SharedState.spaceChar ||
                Resources.source[idx] == SharedState.newlineChar ||
                Resources.source[idx] == '{') {
            idx++;
        }
        SharedState.lineStart = idx;
        SharedState.word = "";
        while (Resources.source[idx] >= 'a' && Resources.source[idx] <= 'z' ||
                Resources.source[idx] >= '0' && Resources.source[idx] <= '9' ||
                Resources.source[idx] == '_') {
            SharedState.word += Resources.source[idx];
            idx++;
        }
        if (Resources.source[idx] == SharedState.spaceChar) {
            while (Resources.source[++idx] == SharedState.spaceChar) {}
        }

        SharedState.pos = idx;
        switch (Resources.source[idx]) {
            case '\f':
                if (SharedState.word.equals("")) {
                    SharedState.lineDone = true;
                    return;
                }
                SharedState.errorText = " missing assignement(=)";
                ErrorReporter.markError(g, SharedState.lineStart);
                return;
            case '\r':
                if (SharedState.word.equals("repeat")) {
                    int p = idx;
                    if (Resources.source[p] == SharedState.spaceChar) {
                        while (Resources.source[++p] == SharedState.spaceChar) {}
                    }
                    if (Resources.source[p] != '\r') {
                        if (Resources.source[p] == '\f') {
                            return;
                        }
                        SharedState.errorText = "   'repeat should be alone";
                        SharedState.reportError();
                        SharedState.failed = true;
                        return;
                    }
                    SharedState.depth++;
                    SharedState.stack[SharedState.depth] = p + 1;
                    return;
                }
                if (SharedState.word.equals("")) {
                    SharedState.lineDone = true;
                    SharedState.pos++;
                    return;
                }
                SharedState.errorText = " missing assignement(=)";
                ErrorReporter.markError(g, SharedState.lineStart);
                return;
            case '"':
                SharedState.lineDone = true;
                return;
            case '(':
                if (SharedState.word.equals("")) {
                    SharedState.errorText = "function's name not valid ";
                    ErrorReporter.markError(g, SharedState.lineStart);
                    SharedState.failed = true;
                    return;
                }
                if (SharedState.word.equals("until")) {
                    if (SharedState.depth <= 0) {
                        SharedState.errorText = "   'until without repeat";
                        SharedState.reportError();
                        SharedState.failed = true;
                        return;
                    }
                    parseUntil(g, idx);
                    return;
                }
                if (SharedState.word.charAt(0) >= 'a' && SharedState.word.charAt(0) <= 'z') {
                    if (SharedState.word.equals("if")) {
                        parseIfBlock(g, idx);
                        return;
                    }
                    if (missingEquals(idx)) {
                        SharedState.errorText = "  'missing assignement '='";
                        SharedState.reportError();
                        return;
                    }
                    parseParenBody(g, idx + 1);
                    return;
                }
                SharedState.errorText = "should start with leter";
                ErrorReporter.markError(g, SharedState.lineStart);
                SharedState.failed = true;
                return;
            case '*':
                if (missingEquals(idx)) {
                    SharedState.errorText = "missing assignement (=) ";
                    ErrorReporter.markError(g, SharedState.lineStart);
                    SharedState.failed = true;
                    return;
                }
                parseAssignment(g, idx);
                return;
            case '+':
                if (missingEquals(idx)) {
                    SharedState.errorText = "missing assignement (=) ";
                    ErrorReporter.markError(g, SharedState.lineStart);
                    SharedState.failed = true;
                    return;
                }
                parseAssignment(g, idx);
                return;
            case '-':
                if (missingEquals(idx)) {
                    SharedState.errorText = "missing assignement (=) ";
                    ErrorReporter.markError(g, SharedState.lineStart);
                    SharedState.failed = true;
                    return;
                }
                parseAssignment(g, idx);
                return;
            case '/':
                if (missingEquals(idx)) {
                    SharedState.errorText = "missing assignement (=) ";
                    ErrorReporter.markError(g, SharedState.lineStart);
                    SharedState.failed = true;
                    return;
                }
                parseAssignment(g, idx);
                return;
            case ':': {
                int next = idx + 1;
                int p = next;
                if (Resources.source[p] == SharedState.spaceChar)
                    while (Resources.source[++p] == SharedState.spaceChar) {}
                if (Resources.source[p] == SharedState.equalsChar) {
                    SharedState.eqPos = p;
                    int wordLen = SharedState.word.length();
                    SharedState.lineChars = new char[SharedState.bufSize];
                    SharedState.word.getChars(0, wordLen, SharedState.lineChars, 0);
                    SharedState.lineChars[wordLen] = '\n';
                    SharedState.currentLine = new String(SharedState.lineChars);
                    dispatchStatement(g);
                    return;
                }
                SharedState.pos = next;
                parseStatement(g, f, SharedState.pos);
                return;
            }
            case '=':
                if (SharedState.word.equals("")) {
                    SharedState.errorText = "   'no variable or function to be assigned";
                    SharedState.reportError();
                    SharedState.failed = true;
                    return;
                }
                if (SharedState.word.charAt(0) >= 'a' && SharedState.word.charAt(0) <= 'z') {
                    int next = idx + 1;
                    int p = next;
                    if (Resources.source[p] == SharedState.spaceChar) {
                        while (Resources.source[++p] == SharedState.spaceChar) {
                        }
                    }
                    if (Resources.source[p] == '<') {
                        p++;
                        int i = 0;
                        if (Resources.source[p] != SharedState.newlineChar) {
                            while (Resources.source[p] != '\r' &&
                                    Resources.source[p] != '\f' &&
                                    Resources.source[p] != '>') {
                                SharedState.rhsChars[i] = Resources.source[p];
                                p++;
                                i++;
                                if (Resources.source[p] == SharedState.newlineChar)
                                    break;
                            }
                        }
                        SharedState.rhsChars[i] = '\n';
                        int wordLen = SharedState.word.length();
                        SharedState.lineChars = new char[SharedState.bufSize];
                        SharedState.word.getChars(0, wordLen, SharedState.lineChars, 0);
                        SharedState.lineChars[wordLen] = '\n';
                        SharedState.currentLine = new String(SharedState.lineChars);
                        storeRange(g);
                        return;
                    }
                    SharedState.eqPos = (SharedState.nameEnd = idx - 1) + 1;
                    SharedState.exprStart = next;
                    SharedState.currentLine = sliceToken(SharedState.nameEnd);
                    parseAssignValue(g, idx);
                    if (!SharedState.failed) {
                        if (SharedState.isComplex) {
                            storeVariable(g);
                            return;
                        }
                        if (SharedState.pendingAssign) {
                            storeFunction(g);
                        }
                    }
                    return;
                }
                SharedState.errorText = "should start with letter";
                ErrorReporter.markError(g, SharedState.lineStart);
                SharedState.failed = true;
                return;
            case '[': {
                if (missingEquals(idx)) {
                    SharedState.errorText = "missing assignement (=) ";
                    ErrorReporter.markError(g, SharedState.lineStart);
                    SharedState.failed = true;
                    return;
                }
                SharedState.inArray = true;
                int startPos = idx;
                SharedState.exprChars = new char[SharedState.bufSize];
                int exprLen = 0;
                if (Resources.source[startPos] != ']') {
                    while (Resources.source[startPos] != '\r' &&
                            Resources.source[startPos] != '\f') {
                        SharedState.exprChars[exprLen] = Resources.source[startPos];
                        startPos++;
                        exprLen++;
                        if (Resources.source[startPos] == ']')
                            break;
                    }
                }
                if (Resources.source[startPos] != ']') {
                    SharedState.errorText = "  ']' expected";
                    SharedState.reportError();
                    SharedState.failed = true;
                    return;
                }
                SharedState.exprChars[exprLen++] = ']';
                SharedState.exprChars[exprLen] = '\n';
                SharedState.exprText = new String(SharedState.exprChars);
                int afterBracket = startPos + 1;
                if (Resources.source[afterBracket] == SharedState.spaceChar)
                    while (Resources.source[++afterBracket] == SharedState.spaceChar) {}
                if (Resources.source[afterBracket] == ':') {
                    int p = afterBracket + 1;
                    if (Resources.source[p] == SharedState.spaceChar)
                        while (Resources.source[++p] == SharedState.spaceChar) {}
                    if (Resources.source[p] != '=') {
                        SharedState.errorText = "   'Syntax Error";
                        SharedState.reportError();
                        SharedState.failed = true;
                        return;
                    }
                    SharedState.inArray = false;
                    storeExpression(idx);
                    dispatchStatement(g);
                    return;
                }
                if (Resources.source[afterBracket] != '=') {
                    SharedState.inArray = false;
                    parseAssignment(g, startPos);
                    return;
                }
                parseBlocks(g);
                storeExpression(idx);
                if (Resources.source[SharedState.exprStart] == SharedState.spaceChar)
                    while (Resources.source[++SharedState.exprStart] == SharedState.spaceChar) {}
                if (Resources.source[SharedState.exprStart] != '\r' &&
                        Resources.source[SharedState.exprStart] != '\f') {
                    SharedState.exprChars = new char[SharedState.bufSize];
                    int p = SharedState.exprStart;
                    int exprEnd = 0;
                    if (Resources.source[p] != SharedState.newlineChar) {
                        while (Resources.source[p] != '\r' &&
                                Resources.source[p] != '\f' &&
                                Resources.source[p] != '}') {
                            SharedState.exprChars[exprEnd] = Resources.source[p];
                            p++;
                            exprEnd++;
                            if (Resources.source[p] == SharedState.newlineChar)
                                break;
                        }
                    }
                    SharedState.exprChars[exprEnd] = '\n';
                    SharedState.exprText = new String(SharedState.exprChars);
                    parseBounded(g, f, idx);
                    return;
                }
                parseAssignValue(g, idx);
                return;
            }
            case '{':
                if (SharedState.word.equals("else")) {
                    if (SharedState.skipElse) {
                        SharedState.skipElse = false;
                        return;
                    }
                    skipBlock(idx + 1);
                    return;
                }
                SharedState.errorText = "   'Syntax Error";
                SharedState.reportError();
                SharedState.failed = true;
                return;
            case '}':
                SharedState.pos++;
                return;
            default:
                if (SharedState.word.equals("until")) {
                    if (SharedState.depth <= 0) {
                        SharedState.errorText = "   'until without repeat";
                        SharedState.reportError();
                        SharedState.failed = true;
                        return;
                    }
                    parseUntil(g, idx);
                    return;
                }
                if (SharedState.word.equals("repeat")) {
                    if (Resources.source[idx] == SharedState.spaceChar)
                        while (Resources.source[++idx] == SharedState.spaceChar) {}
                    if (Resources.source[idx] != ';') {
                        if (Resources.source[idx] == '\f') {
                            return;
                        }
                        SharedState.errorText = "   'repeat should be alone";
                        SharedState.reportError();
                        SharedState.failed = true;
                        return;
                    }
                    SharedState.depth++;
                    SharedState.stack[SharedState.depth] = idx + 1;
                    return;
                }
                if (SharedState.word.equals("goto")) {
                    parseGoto(g, idx);
                    if (!SharedState.labelFound) {
                        SharedState.errorText = "  'Etiket does not exist";
                        SharedState.reportError();
                        SharedState.failed = true;
                        return;
                    }
                } else {
                    SharedState.errorText = "   'Unexpected token";
                    SharedState.reportError();
                    SharedState.failed = true;
                }
                return;
        }
    }

    final void runFrom(Graphics g, Font f, int start) {
        SharedState.jumping = false;
        SharedState.labelFound = false;
        SharedState.jumpSet = false;
        SharedState.lineStart = start;
        parseStatement(g, f, SharedState.lineStart);
        if (SharedState.debugMode && (SharedState.labelFound || SharedState.jumpSet)) {
            SharedState.pc = SharedState.jumpTarget;
            SharedState.jumpSet = false;
            SharedState.labelFound = false;
            SharedState.jumping = true;
            return;
        }
        if (SharedState.lineDone) {
            SharedState.lineDone = false;
            return;
        }
        if (SharedState.failed) return;
        int p = SharedState.pos;
        lines:
        while (Resources.source[p] != SharedState.endChar) {
            while (Resources.source[p] != '\r' && Resources.source[p] != '\f') {
                p = SharedState.pos;
                if (Resources.source[p] != SharedState.endChar) {
                    while (Resources.source[p] != '\r' &&
                            Resources.source[p] != SharedState.newlineChar &&
                            Resources.source[p] != '\f' &&
                            Resources.source[p] != '{' &&
                            Resources.source[p] != '}') {
                        p++;
                        if (Resources.source[p] == SharedState.endChar)
                            break;
                    }
                }
                if (Resources.source[p] == '{' || Resources.source[p] == '}')
                    p++;
                SharedState.lineStart = p;
                if (Resources.source[p] != SharedState.endChar) {
                    if (Resources.source[p] != '\r' && Resources.source[p] != '\f') {
                        parseStatement(g, f, SharedState.lineStart);
                        if (SharedState.debugMode &&
                                (SharedState.labelFound || SharedState.jumpSet)) {
                            SharedState.pc = SharedState.jumpTarget;
                            SharedState.jumpSet = false;
                            SharedState.labelFound = false;
                            SharedState.jumping = true;
                            return;
                        }
                        if (SharedState.failed) return;
                        if (SharedState.lineDone) {
                            SharedState.lineDone = false;
                            return;
                        }
                    }
                    continue lines;
                }
                if (Resources.source[p] == SharedState.endChar) {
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
                    if (SharedState.failed) return;
                    if (SharedState.leftValue > SharedState.rightValue ||
                            SharedState.leftValue == SharedState.rightValue) {
                        SharedState.skipElse = false;
                    } else {
                        skipBlock(idx);
                        SharedState.skipElse = true;
                    }
                    return;
                }
                parseIfCondition(g, startIdx, '>');
                if (SharedState.failed) return;
                if (SharedState.leftValue > SharedState.rightValue) {
                    SharedState.skipElse = false;
                    return;
                }
                skipBlock(idx);
                SharedState.skipElse = true;
            } else if (Resources.source[scanPos] == '<') {
                if (Resources.source[scanPos + 1] == '=') {
                    parseIfCondition(g, startIdx, '<');
                    if (SharedState.failed) return;
                    if (SharedState.leftValue < SharedState.rightValue ||
                            SharedState.leftValue == SharedState.rightValue) {
                        SharedState.skipElse = false;
                    } else {
                        skipBlock(idx);
                        SharedState.skipElse = true;
                    }
                    return;
                }
                parseIfCondition(g, startIdx, '<');
                if (SharedState.failed) return;
                if (SharedState.leftValue < SharedState.rightValue) {
                    SharedState.skipElse = false;
                    return;
                }
                skipBlock(idx);
                SharedState.skipElse = true;
            } else if (Resources.source[scanPos] == '!') {
                if (Resources.source[scanPos + 1] == '=') {
                    parseIfCondition(g, startIdx, '!');
                    if (SharedState.failed) return;
                    if (SharedState.leftValue != SharedState.rightValue) {
                        SharedState.skipElse = false;
                        return;
                    }
                    skipBlock(idx);
                    SharedState.skipElse = true;
                }
            } else if (Resources.source[scanPos] == '=') {
                parseIfCondition(g, startIdx, '=');
                if (SharedState.failed) return;
                if (SharedState.leftValue == SharedState.rightValue) {
                    SharedState.skipElse = false;
                    return;
                }
                skipBlock(idx);
                SharedState.skipElse = true;
            }
        } else {
            SharedState.errorText = "  '{' expected";
            SharedState.reportError();
            SharedState.failed = true;
        }
    }

    public static void drawIfSized(Graphics g, EditorScreen es) {
        if (Double.parseDouble(es.getLineText(8)) == Double.parseDouble(Resources.zeroText) &&
                Double.parseDouble(es.getLineText(9)) == Double.parseDouble(Resources.zeroText)) {
            return;
        }
        PerfTimer.backupText();
        es.drawStatus(g);
        PerfTimer.restoreText();
    }

    private static void skipBlock(int idx) {
        int braceCount = 1;
        while (true) {
            while (Resources.source[idx] != '}' && Resources.source[idx] != '{' &&
                    Resources.source[idx] != '\r' && Resources.source[idx] != '\f') {
                idx++;
            }
            if (Resources.source[idx] == '\r' || Resources.source[idx] == '\f') {
                SharedState.errorText = "  '}' expected";
                SharedState.reportError();
                SharedState.failed = true;
                return;
            }
            if (Resources.source[idx] == '{') {
                braceCount++;
            } else if (--braceCount == 0) {
                SharedState.pos = idx;
                return;
            }
            idx++;
        }
    }

    static void refreshGraph() {
        Refresher.refresh();
    }

    private static boolean isFunctionDef(int idx) {
        idx--;
        if (Resources.source[idx] != '\t') {
            while (Resources.source[idx] != '\r' && Resources.source[idx] != '<' &&
                    Resources.source[idx] != '>' && Resources.source[idx] != '=' &&
                    Resources.source[idx] != SharedState.newlineChar) {
                idx--;
                if (Resources.source[idx] == '\t') break;
            }
        }
        idx++;
        SharedState.tokenLen = 0;
        int i = 0;
        if (Resources.source[idx] != '(') {
            while (Resources.source[idx] != '(') {
                if (Resources.source[idx] != SharedState.spaceChar) {
                    SharedState.lineChars[i] = Resources.source[idx];
                    SharedState.tokenLen++;
                    i++;
                }
                idx++;
            }
        }
        SharedState.lineChars[i] = '\n';
        idx++;
        if (Resources.source[idx] == SharedState.spaceChar)
            while (Resources.source[++idx] == SharedState.spaceChar) {}
        if ((Resources.source[idx] < '0' || Resources.source[idx] > '9') &&
                Resources.source[idx] != '+' && Resources.source[idx] != '-') {
            return false;
        }
        i = 0;
        if (Resources.source[idx] != ')') {
            while (Resources.source[idx] != ')') {
                if (Resources.source[idx] != SharedState.spaceChar) {
                    SharedState.valueChars[i] = Resources.source[idx];
                    i++;
                }
                idx++;
            }
        }
        SharedState.valueChars[i] = '\r';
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
        SharedState.tokenLen = 0;
        int n = 0;
        if (Resources.exprBuf[i] != ')') {
            while (Resources.exprBuf[i] != ')') {
                if (Resources.exprBuf[i] != SharedState.spaceChar) {
                    SharedState.lineChars[n] = Resources.exprBuf[i];
                    SharedState.tokenLen++;
                    n++;
                }
                i++;
            }
        }
        SharedState.lineChars[n] = '\n';
        SharedState.currentLine = new String(SharedState.lineChars);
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
                SharedState.exprChars[n] = Resources.exprBuf[i];
                i++;
                n++;
            }
        }
        SharedState.exprChars[n] = '\n';
        SharedState.exprText = new String(SharedState.exprChars);
    }

    private static boolean findFunction(int idx) {
        String name = "";
        if (SharedState.lineChars[0] != '\n') {
            int i = 0;
            while (true) {
                name += SharedState.lineChars[i];
                i++;
                if (SharedState.lineChars[i] == '\n') break;
            }
        }
        boolean more;
        do {
            if (SharedState.exprText.charAt(idx) >= 'a' &&
                    SharedState.exprText.charAt(idx) <= 'z') {
                String candidate = "";
                while ((SharedState.exprText.charAt(idx) >= 'a' &&
                        SharedState.exprText.charAt(idx) <= 'z') ||
                        (SharedState.exprText.charAt(idx) >= '1' &&
                                SharedState.exprText.charAt(idx) <= '9')) {
                    candidate += SharedState.exprText.charAt(idx);
                    idx++;
                }
                if (candidate.equals(name)) {
                    SharedState.tokenStart = idx - name.length();
                    return true;
                }
            }
            more = SharedState.exprText.charAt(idx) != '\n';
            idx++;
        } while (more);
        return false;
    }

    private static void rebuildText() {
        int i = 0;
        if (0 < SharedState.tokenStart) {
            do {
                Resources.tempBuf[i] = SharedState.exprText.charAt(i);
                i++;
            } while (i < SharedState.tokenStart);
        }
        int out = i;
        if (SharedState.valueChars[0] != '\r') {
            int v = 0;
            while (true) {
                Resources.tempBuf[out] = SharedState.valueChars[v];
                out++;
                v++;
                if (SharedState.valueChars[v] == '\r') break;
            }
        }
        i = SharedState.tokenStart + SharedState.tokenLen;
        if (SharedState.exprText.charAt(i) != '\n') {
            while (true) {
                Resources.tempBuf[out] = SharedState.exprText.charAt(i);
                out++;
                i++;
                if (SharedState.exprText.charAt(i) == '\n') break;
            }
        }
        Resources.tempBuf[out] = '\r';
        out = 0;
        if (Resources.tempBuf[0] != '\r') {
            while (true) {
                SharedState.exprChars[out] = Resources.tempBuf[out];
                out++;
                if (Resources.tempBuf[out] == '\r') break;
            }
        }
        SharedState.exprChars[out] = '\n';
        SharedState.exprText = new String(SharedState.exprChars);
    }

    // Looks up lineChars as "name=" in programA; on success matchPos is the start of that entry.
    private static boolean matchFunctionBody() {
        int i;
        int k;
        boolean matched;
        if (SharedState.programA[1] != '\f') {
            i = 1;
            k = 0;
            matched = false;
            while (SharedState.lineChars[k] != '\n') {
                if (SharedState.programA[i] == SharedState.lineChars[k]) {
                    k++;
                    matched = true;
                } else {
                    matched = false;
                }
                if (!matched) {
                    if (SharedState.programA[i] != '\r') {
                        while (SharedState.programA[i] != '\f' && i <= SharedState.maxLen) {
                            i++;
                            if (SharedState.programA[i] == '\r') break;
                        }
                    }
                    if (SharedState.programA[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                if (matched && SharedState.lineChars[k] == '\n' && SharedState.programA[i] != '\f'
                        && SharedState.programA[i + 1] != SharedState.equalsChar) {
                    if (SharedState.programA[i] != '\r') {
                        while (SharedState.programA[i] != '\f' && i <= SharedState.maxLen) {
                            i++;
                            if (SharedState.programA[i] == '\r') break;
                        }
                    }
                    if (SharedState.programA[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                i++;
                if (SharedState.programA[i] == '\f') break;
            }
        } else {
            i = 1;
            k = 0;
            matched = false;
        }
        i--;
        if (matched && SharedState.lineChars[k] == '\n') {
            if (SharedState.programA[i] != '\t') {
                while (SharedState.programA[i] != '\r') {
                    i--;
                    if (SharedState.programA[i] == '\t') break;
                }
            }
            i++;
            SharedState.matchPos = i;
            return true;
        }
        return false;
    }

    private static void replaceBody() {
        int i = SharedState.matchPos;
        if (SharedState.programA[i] != '=') {
            do
                i++;
            while (SharedState.programA[i] != '=');
        }
        i++;
        SharedState.valuePos = i;
        int p = SharedState.valuePos;
        int n = 0;
        if (SharedState.programA[p] != '\r') {
            while (SharedState.programA[p] != '\f') {
                SharedState.valueChars[n] = SharedState.programA[p];
                n++;
                p++;
                if (SharedState.programA[p] == '\r') break;
            }
        }
        SharedState.valueChars[n] = '\r';
        int out = 0;
        if (0 < SharedState.tokenStart) {
            do {
                Resources.tempBuf[out] = SharedState.exprText.charAt(out);
            } while (++out < SharedState.tokenStart);
        }
        if (SharedState.valueChars[0] != '\r') {
            int v = 0;
            do {
                Resources.tempBuf[out] = SharedState.valueChars[v];
                out++;
                v++;
            } while (SharedState.valueChars[v] != '\r');
        }
        int tail = SharedState.tokenStart + SharedState.tokenLen;
        if (SharedState.exprText.charAt(tail) != '\n') {
            do {
                Resources.tempBuf[out] = SharedState.exprText.charAt(tail);
                out++;
                tail++;
            } while (SharedState.exprText.charAt(tail) != '\n');
        }
        Resources.tempBuf[out] = '\r';
        int c = 0;
        if (Resources.tempBuf[0] != '\r') {
            do {
                SharedState.exprChars[c] = Resources.tempBuf[c];
                c++;
            } while (Resources.tempBuf[c] != '\r');
        }
        SharedState.exprChars[c] = '\n';
        SharedState.exprText = new String(SharedState.exprChars);
    }

    private void evaluateLoop(Graphics g) {
        scan:
        while (findToken(SharedState.scanEnd)) {
            while (true) {
                if (matchVariable()) {
                    replaceVariable();
                    continue scan;
                }
                if (matchFunctionBody()) {
                    replaceBody();
                    if (findToken(SharedState.scanEnd)) continue;
                    break;
                }
                SharedState.errorText = new StringBuffer()
                        .append(" ")
                        .append(Resources.tokenNames[SharedState.errIndex])
                        .toString();
                ErrorReporter.showError();
                return;
            }
            break;
        }
        parseBlocks(g);
        if (SharedState.failed) return;
        SharedState.lineChars[0] = 'v';
        SharedState.lineChars[1] = 'a';
        SharedState.lineChars[2] = '\n';
        SharedState.currentLine = new String(SharedState.lineChars);
        emitLine(g);
    }

    // Looks up patternA as "name=" in programB; on success matchPos is the start of that entry.
    private static boolean matchRoutine() {
        int i;
        int k;
        boolean matched;
        if (SharedState.programB[1] != '\f') {
            i = 1;
            k = 0;
            matched = false;
            while (SharedState.patternA[k] != '\n') {
                if (SharedState.programB[i] == SharedState.patternA[k]) {
                    k++;
                    matched = true;
                } else {
                    matched = false;
                }
                if (!matched) {
                    if (SharedState.programB[i] != '\r') {
                        while (SharedState.programB[i] != '\f' && i <= SharedState.maxLen) {
                            i++;
                            if (SharedState.programB[i] == '\r') break;
                        }
                    }
                    if (SharedState.programB[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                if (matched && SharedState.patternA[k] == '\n' && SharedState.programB[i] != '\f'
                        && SharedState.programB[i + 1] != SharedState.equalsChar) {
                    if (SharedState.programB[i] != '\r') {
                        while (SharedState.programB[i] != '\f' && i <= SharedState.maxLen) {
                            i++;
                            if (SharedState.programB[i] == '\r') break;
                        }
                    }
                    if (SharedState.programB[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                i++;
                if (SharedState.programB[i] == '\f') break;
            }
        } else {
            i = 1;
            k = 0;
            matched = false;
        }
        i--;
        if (matched && SharedState.patternA[k] == '\n') {
            if (SharedState.programB[i] != '\t') {
                while (SharedState.programB[i] != '\r') {
                    i--;
                    if (SharedState.programB[i] == '\t') break;
                }
            }
            i++;
            SharedState.matchPos = i;
            return true;
        }
        return false;
    }

    // Every name followed by '(' on the right side must be a known function or a defined routine.
    private void checkDefinitions(Graphics g) {
        int i = 0;
        if (Resources.exprBuf[0] != '\n') {
            do {
                SharedState.defBuf[i] = Resources.exprBuf[i];
                i++;
            } while (Resources.exprBuf[i] != '\n');
        }
        SharedState.defBuf[i] = '\n';
        SharedState.defPos = 0;
        if (SharedState.defBuf[SharedState.defPos] != '=') {
            do
                SharedState.defPos++;
            while (SharedState.defBuf[SharedState.defPos] != '=');
        }
        boolean checking = true;
        while (true) {
            int p = SharedState.defPos;
            scan:
            while (true) {
                boolean unknown;
                search:
                {
                    if (SharedState.defBuf[p] != '\n') {
                        do {
                            if (SharedState.defBuf[p] != '(') {
                                while (SharedState.defBuf[p] != '\n') {
                                    p++;
                                    if (SharedState.defBuf[p] == '(') break;
                                }
                            }
                            if (SharedState.defBuf[p] == '(') {
                                int next;
                                SharedState.defPos = next = p + 1;
                                p--;
                                if ((SharedState.defBuf[p] >= '0' && SharedState.defBuf[p] <= '9')
                                        || (SharedState.defBuf[p] >= 'a' && SharedState.defBuf[p] <= 'z')) {
                                    for (; (SharedState.defBuf[p] >= '0' && SharedState.defBuf[p] <= '9')
                                            || (SharedState.defBuf[p] >= 'a' && SharedState.defBuf[p] <= 'z'); p--) {}
                                    p++;
                                    int q = p;
                                    SharedState.argCount = 1;
                                    int j = 0;
                                    if (SharedState.defBuf[q] != '(') {
                                        do {
                                            if (SharedState.defBuf[q] != SharedState.spaceChar) {
                                                SharedState.patternA[j] = SharedState.defBuf[q];
                                                SharedState.argCount++;
                                                j++;
                                            }
                                            q++;
                                        } while (SharedState.defBuf[q] != '(');
                                    }
                                    SharedState.patternA[j] = '\n';
                                    new String(SharedState.patternA);
                                    String nm = "";
                                    if (SharedState.patternA[0] != '\n') {
                                        int m = 0;
                                        do {
                                            nm += SharedState.patternA[m];
                                            m++;
                                        } while (SharedState.patternA[m] != '\n');
                                    }
                                    if ((Integer) FunctionTable.functionCodes.get(nm) == null) {
                                        unknown = true;
                                        break search;
                                    }
                                }
                                p = next;
                                continue scan;
                            }
                        } while (SharedState.defBuf[p] != '\n');
                    }
                    unknown = false;
                }
                if (unknown && checking) {
                    if (!matchRoutine()) {
                        SharedState.errorText = "'";
                        if (SharedState.patternA[0] != '\n') {
                            int j = 0;
                            do {
                                SharedState.errorText += SharedState.patternA[j];
                                j++;
                            } while (SharedState.patternA[j] != '\n');
                        }
                        SharedState.errorText += "'";
                        SharedState.errorText += " does not exist.";
                        SharedState.reportError();
                        SharedState.failed = true;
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
                if (SharedState.programB[1] != '\f') {
                    i = 1;
                    k = 0;
                    matched = false;
                    while (SharedState.patternB[k] != '\n') {
                        if (SharedState.programB[i] == SharedState.patternB[k]) {
                            k++;
                            matched = true;
                        } else {
                            matched = false;
                        }
                        if (!matched) {
                            if (SharedState.programB[i] != '\r') {
                                while (SharedState.programB[i] != '\f' && i <= SharedState.maxLen) {
                                    i++;
                                    if (SharedState.programB[i] == '\r') break;
                                }
                            }
                            if (SharedState.programB[i] == '\f') break noMatch;
                            k = 0;
                            matched = false;
                        }
                        if (matched && SharedState.patternB[k] == '\n' && SharedState.programB[i] != '\f'
                                && SharedState.programB[i + 1] != SharedState.equalsChar) {
                            if (SharedState.programB[i] != '\r') {
                                while (SharedState.programB[i] != '\f' && i <= SharedState.maxLen) {
                                    i++;
                                    if (SharedState.programB[i] == '\r') break;
                                }
                            }
                            if (SharedState.programB[i] == '\f') break noMatch;
                            k = 0;
                            matched = false;
                        }
                        i++;
                        if (SharedState.programB[i] == '\f') break;
                    }
                } else {
                    i = 1;
                    k = 0;
                    matched = false;
                }
                i--;
                if (matched && SharedState.patternB[k] == '\n') {
                    if (SharedState.programB[i] != '\t') {
                        while (SharedState.programB[i] != '\r') {
                            i--;
                            if (SharedState.programB[i] == '\t') break;
                        }
                    }
                    i++;
                    SharedState.matchPos = i;
                    found = true;
                    break matchDone;
                }
            }
            found = false;
        }
        if (found) {
            int i = SharedState.matchPos;
            if (SharedState.programB[i] != '=') {
                do
                    i++;
                while (SharedState.programB[i] != '=');
            }
            i++;
            SharedState.valuePos = i;
            if (SharedState.programB[i] != '\r') {
                while (SharedState.programB[i] != '\f') {
                    i++;
                    if (SharedState.programB[i] == '\r') break;
                }
            }
            int n = 0;
            if (SharedState.programB[i] != '\f') {
                do {
                    SharedState.tailBuf[n] = SharedState.programB[i];
                    n++;
                    i++;
                } while (SharedState.programB[i] != '\f');
            }
            SharedState.tailBuf[n] = '\f';
            int p = SharedState.valuePos;
            if (SharedState.replacementA[0] != '\n') {
                int m = 0;
                do {
                    SharedState.programB[p] = SharedState.replacementA[m];
                    m++;
                    p++;
                } while (SharedState.replacementA[m] != '\n');
            }
            if (SharedState.tailBuf[0] != '\f') {
                int m = 0;
                do {
                    SharedState.programB[p] = SharedState.tailBuf[m];
                    m++;
                    p++;
                } while (SharedState.tailBuf[m] != '\f');
            }
            SharedState.programB[p] = '\f';
            return;
        }
        int end = 0;
        if (SharedState.programB[0] != '\f') {
            do
                end++;
            while (SharedState.programB[end] != '\f');
        }
        if (SharedState.patternB[0] != '\n') {
            int m = 0;
            do {
                SharedState.programB[end] = SharedState.patternB[m];
                end++;
                m++;
            } while (SharedState.patternB[m] != '\n');
        }
        SharedState.programB[end] = '=';
        end++;
        if (SharedState.replacementA[0] != '\n') {
            int m = 0;
            do {
                SharedState.programB[end] = SharedState.replacementA[m];
                m++;
                end++;
            } while (SharedState.replacementA[m] != '\n');
        }
        SharedState.programB[end] = '\r';
        end++;
        SharedState.programB[end] = '\f';
    }

    private void parseCompareOp(Graphics g, int idx, char op) {
        boolean scanning = true;
        SharedState.hasParen = false;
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
                    SharedState.errorText = "  ')' expected";
                    SharedState.reportError();
                    SharedState.failed = true;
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
            if (SharedState.failed) return;
            SharedState.hasParen = true;
        }
        int i = 0;
        if (Resources.source[idx] != op) {
            while (true) {
                SharedState.exprChars[i] = Resources.source[idx];
                idx++;
                i++;
                if (Resources.source[idx] == op) break;
            }
        }
        idx++;
        if (Resources.source[idx] == '=') idx++;
        SharedState.exprChars[i] = '\n';
        SharedState.exprText = new String(SharedState.exprChars);
        evaluateLoop(g);
        if (SharedState.failed) return;
        SharedState.leftValue = SharedState.result;
        SharedState.exprChars = new char[SharedState.maxLen];
        collectExpression(idx);
        if (SharedState.failed) return;
        evaluateLoop(g);
        if (SharedState.failed) return;
        SharedState.rightValue = SharedState.result;
    }

    private static void collectExpression(int idx) {
        int i = 0;
        if (Resources.source[idx] != SharedState.newlineChar) {
            while (true) {
                if (Resources.source[idx] == '\r' || Resources.source[idx] == '\f') break;
                SharedState.exprChars[i] = Resources.source[idx];
                idx++;
                i++;
                if (Resources.source[idx] == SharedState.newlineChar) break;
            }
        }
        if (SharedState.hasParen) {
            if (SharedState.exprChars[i] != ')') {
                do
                    i--;
                while (SharedState.exprChars[i] != ')');
            }
            SharedState.hasParen = false;
        }
        SharedState.exprChars[i] = '\n';
        SharedState.exprText = new String(SharedState.exprChars);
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
                if (SharedState.failed) return;
                if (SharedState.leftValue > SharedState.rightValue ||
                        SharedState.leftValue == SharedState.rightValue) {
                    SharedState.depth--;
                } else {
                    SharedState.jumpTarget = SharedState.stack[SharedState.depth];
                    SharedState.jumpSet = true;
                }
                return;
            }
            parseCompareOp(g, i, '>');
            if (SharedState.failed) return;
            if (SharedState.leftValue > SharedState.rightValue) {
                SharedState.depth--;
                return;
            }
            SharedState.jumpTarget = SharedState.stack[SharedState.depth];
            SharedState.jumpSet = true;
        } else if (Resources.source[idx] == '<') {
            if (Resources.source[idx + 1] == '=') {
                parseCompareOp(g, i, '<');
                if (SharedState.failed) return;
                if (SharedState.leftValue < SharedState.rightValue ||
                        SharedState.leftValue == SharedState.rightValue) {
                    SharedState.depth--;
                } else {
                    SharedState.jumpTarget = SharedState.stack[SharedState.depth];
                    SharedState.jumpSet = true;
                }
                return;
            }
            parseCompareOp(g, i, '<');
            if (SharedState.failed) return;
            if (SharedState.leftValue < SharedState.rightValue) {
                SharedState.depth--;
                return;
            }
            SharedState.jumpTarget = SharedState.stack[SharedState.depth];
            SharedState.jumpSet = true;
        } else if (Resources.source[idx] == '!') {
            if (Resources.source[idx + 1] == '=') {
                parseCompareOp(g, i, '!');
                if (SharedState.failed) return;
                if (SharedState.leftValue != SharedState.rightValue) {
                    SharedState.depth--;
                } else {
                    SharedState.jumpTarget = SharedState.stack[SharedState.depth];
                    SharedState.jumpSet = true;
                }
            }
        } else if (Resources.source[idx] == '=') {
            parseCompareOp(g, i, '=');
            if (SharedState.failed) return;
            if (SharedState.leftValue == SharedState.rightValue) {
                SharedState.depth--;
            } else {
                SharedState.jumpTarget = SharedState.stack[SharedState.depth];
                SharedState.jumpSet = true;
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
                SharedState.errorText = "  ')' expected";
                SharedState.reportError();
                SharedState.failed = true;
                return;
            }
            if (Resources.source[idx] == '(') {
                level++;
            } else if (--level == 0) {
                idx++;
                if (Resources.source[idx] == SharedState.spaceChar)
                    while (Resources.source[++idx] == SharedState.spaceChar) {}
                if (Resources.source[idx] == '=') {
                    if (!isFunctionDef(start)) {
                        // definition of a function: f(x)=...
                        int p = start;
                        SharedState.valueChars[0] = '\u0001';
                        SharedState.valueChars[1] = '\r';
                        p--;
                        if (Resources.source[p] != '\t') {
                            while (Resources.source[p] != '\r' && Resources.source[p] != SharedState.newlineChar) {
                                p--;
                                if (Resources.source[p] == '\t') break;
                            }
                        }
                        p++;
                        if (Resources.source[p] != '\r') {
                            while (Resources.source[p] != SharedState.newlineChar && Resources.source[p] != '\f') {
                                p++;
                                if (Resources.source[p] == '\r') break;
                            }
                        }
                        p--;
                        SharedState.currentLine = sliceToken(p);
                        int n = 0;
                        if (SharedState.currentLine.charAt(0) != '\n') {
                            int c = 0;
                            do {
                                Resources.exprBuf[n] = SharedState.currentLine.charAt(c);
                                c++;
                                n++;
                            } while (SharedState.currentLine.charAt(c) != '\n');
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
                                SharedState.replacementA[r] = Resources.exprBuf[q];
                                r++;
                                q++;
                            } while (Resources.exprBuf[q] != '\n');
                        }
                        SharedState.replacementA[r] = '\n';
                        int length = SharedState.word.length();
                        SharedState.word.getChars(0, length, SharedState.patternB, 0);
                        SharedState.patternB[length] = '\n';
                        SharedState.scanEnd = 0;
                        parseFunctionHeader();
                        if (findFunction(SharedState.scanEnd)) {
                            do {
                                rebuildText();
                            } while (findFunction(SharedState.scanEnd));
                        }
                        scan:
                        while (findToken(SharedState.scanEnd)) {
                            while (matchVariable()) {
                                replaceVariable();
                                if (!findToken(SharedState.scanEnd)) {
                                    break scan;
                                }
                            }
                            if (!matchFunctionBody()) {
                                SharedState.errorText = new StringBuffer()
                                        .append(" ")
                                        .append(Resources.tokenNames[SharedState.errIndex])
                                        .toString();
                                ErrorReporter.showError();
                                break;
                            }
                            replaceBody();
                        }
                        parseBlocks(g);
                        if (!SharedState.failed) {
                            int s = 0;
                            if (Resources.exprBuf[0] != '\n') {
                                do {
                                    SharedState.outBuf[s] = Resources.exprBuf[s];
                                    s++;
                                } while (Resources.exprBuf[s] != '\n');
                            }
                            SharedState.outBuf[s] = '\t';
                            SharedState.evalText = new String(SharedState.outBuf);
                            state.evaluate();
                            if (!SharedState.failed) {
                                checkDefinitions(g);
                                if (!SharedState.failed) {
                                    storeDefinition(g);
                                }
                                return;
                            }
                        }
                        return;
                    }
                    if (SharedState.debugMode) {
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
                        SharedState.tailEnd = n;
                        if (Resources.source[s] != '\r') {
                            while (Resources.source[s] != '\f' && Resources.source[s] != SharedState.newlineChar) {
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
                    int nameLen = SharedState.tokenLen + 1;
                    char[] callName = new char[SharedState.maxLen];
                    int n;
                    if (SharedState.lineChars[0] != '\n') {
                        callName[0] = SharedState.lineChars[0];
                        for (n = 1; SharedState.lineChars[n] != '\n'; n++) {
                            callName[n] = SharedState.lineChars[n];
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
                                if (Resources.source[q] == SharedState.spaceChar) {
                                    do
                                        q++;
                                    while (Resources.source[q] == SharedState.spaceChar);
                                }
                                p = q;
                                if (Resources.source[p] == ch) {
                                    int back = SharedState.scanEnd;
                                    if (Resources.source[back] != '\r') {
                                        while (Resources.source[back] != '\t' && Resources.source[back] != SharedState.endChar) {
                                            back--;
                                            if (Resources.source[back] == '\r') break;
                                        }
                                    }
                                    if (Resources.source[back] != SharedState.endChar) {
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
                        SharedState.tokenStart = p - nameLen + 1;
                        SharedState.scanEnd = p;
                        int q = SharedState.tokenStart;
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
                        if (Resources.source[SharedState.tokenStart] != '\r') {
                            while (Resources.source[SharedState.tokenStart] != '\f' &&
                                    Resources.source[SharedState.tokenStart] != SharedState.newlineChar) {
                                Resources.exprBuf[m] = Resources.source[SharedState.tokenStart];
                                SharedState.tokenStart++;
                                m++;
                                if (Resources.source[SharedState.tokenStart] == '\r') break;
                            }
                        }
                        Resources.exprBuf[m] = '\n';
                        copied = true;
                    } else {
                        copied = false;
                    }
                    if (!copied) {
                        SharedState.errorText = "'Function does not exist";
                        SharedState.reportError();
                        SharedState.failed = true;
                        return;
                    }
                    SharedState.scanEnd = 0;
                    parseFunctionHeader();
                    if (findFunction(SharedState.scanEnd)) {
                        do {
                            rebuildText();
                        } while (findFunction(SharedState.scanEnd));
                    }
                    evaluateLoop(g);
                    if (SharedState.failed) {}
                    if (!SharedState.failed) {
                        int m = 0;
                        if (SharedState.rhsChars[0] != '\n') {
                            do {
                                SharedState.valueChars[m] = SharedState.rhsChars[m];
                                m++;
                            } while (SharedState.rhsChars[m] != '\n');
                        }
                        SharedState.valueChars[m] = '\r';
                        if (SharedState.debugMode) {
                            int out = 0;
                            if (0 <= SharedState.tailEnd - 1) {
                                do {
                                    Resources.tempBuf[out] = Resources.source[out];
                                } while (++out <= SharedState.tailEnd - 1);
                            }
                            if (SharedState.valueChars[0] != '\r') {
                                int v = 0;
                                do {
                                    Resources.tempBuf[out] = SharedState.valueChars[v];
                                    v++;
                                    out++;
                                } while (SharedState.valueChars[v] != '\r');
                            }
                            int t = SharedState.tailEnd;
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
        int p = SharedState.lineStart;
        int n = 0;
        if (p <= end) {
            int i = 0;
            while (true) {
                if (Resources.source[p] != SharedState.spaceChar) {
                    SharedState.lineChars[i] = Resources.source[p];
                    i++;
                }
                if (++p > end) {
                    n = i;
                    break;
                }
            }
        }
        SharedState.lineChars[n] = '\n';
        return SharedState.currentLine = new String(SharedState.lineChars);
    }

    // Stores lineChars=rhsChars in programE, replacing an existing entry of that name.
    private void storeVariable(Graphics g) {
        if (matchVariable()) {
            int i = SharedState.matchPos;
            if (SharedState.programE[i] != '=') {
                do
                    i++;
                while (SharedState.programE[i] != '=');
            }
            i++;
            SharedState.valuePos = i;
            if (SharedState.programE[i] != '\r') {
                while (SharedState.programE[i] != '\f') {
                    i++;
                    if (SharedState.programE[i] == '\r') break;
                }
            }
            int n = 0;
            if (SharedState.programE[i] != '\f') {
                do {
                    SharedState.tailBuf[n] = SharedState.programE[i];
                    n++;
                    i++;
                } while (SharedState.programE[i] != '\f');
            }
            SharedState.tailBuf[n] = '\f';
            int p = SharedState.valuePos;
            if (SharedState.rhsChars[0] != '\n') {
                int m = 0;
                do {
                    SharedState.programE[p] = SharedState.rhsChars[m];
                    m++;
                    p++;
                } while (SharedState.rhsChars[m] != '\n');
            }
            if (SharedState.tailBuf[0] != '\f') {
                int m = 0;
                do {
                    SharedState.programE[p] = SharedState.tailBuf[m];
                    m++;
                    p++;
                } while (SharedState.tailBuf[m] != '\f');
            }
            SharedState.programE[p] = '\f';
            return;
        }
        int end = 0;
        if (SharedState.programE[0] != '\f') {
            do
                end++;
            while (SharedState.programE[end] != '\f');
        }
        if (SharedState.lineChars[0] != '\n') {
            int m = 0;
            do {
                SharedState.programE[end] = SharedState.lineChars[m];
                end++;
                m++;
            } while (SharedState.lineChars[m] != '\n');
        }
        SharedState.programE[end] = '=';
        end++;
        if (SharedState.rhsChars[0] != '\n') {
            int m = 0;
            do {
                SharedState.programE[end] = SharedState.rhsChars[m];
                m++;
                end++;
            } while (SharedState.rhsChars[m] != '\n');
        }
        SharedState.programE[end] = '\r';
        end++;
        SharedState.programE[end] = '\f';
    }

    private void evaluateAssignment(Graphics g) {
        int idx = 0;
        if (SharedState.currentLine.charAt(0) != '\n') {
            int i = 0;
            while (true) {
                SharedState.outBuf[i] = SharedState.currentLine.charAt(i);
                i++;
                if (SharedState.currentLine.charAt(i) == '\n') break;
            }
            idx = i;
        }
        SharedState.outBuf[idx] = '=';
        idx++;
        if (SharedState.exprText.charAt(0) != '\n') {
            int i = 0;
            while (true) {
                SharedState.outBuf[idx] = SharedState.exprText.charAt(i);
                idx++;
                i++;
                if (SharedState.exprText.charAt(i) == '\n') break;
            }
        }
        SharedState.outBuf[idx] = '\t';
        SharedState.evalText = new String(SharedState.outBuf);
        state.evaluate();
    }

    private void parseAssignValue(Graphics g, int idx) {
        SharedState.isComplex = false;
        SharedState.pendingAssign = false;
        int next;
        if (Resources.source[next = idx + 1] != '\r' && Resources.source[next] != '\f') {
            int p = SharedState.exprStart;
            SharedState.isComplex = false;
            int n = 0;
            if (Resources.source[p] != '\r') {
                while (Resources.source[p] != '\f' &&
                        Resources.source[p] != SharedState.newlineChar &&
                        Resources.source[p] != '}') {
                    if (Resources.source[p] != SharedState.spaceChar) {
                        if (Resources.source[p] >= '0' && Resources.source[p] <= '9' ||
                                Resources.source[p] == '.' || Resources.source[p] == '+' ||
                                Resources.source[p] == '-' || Resources.source[p] == 'e') {
                            if ((Resources.source[p] == '+' || Resources.source[p] == '-') &&
                                    Resources.source[p - 1] != '=') {
                                SharedState.signFlag = true;
                            }
                        } else {
                            SharedState.isComplex = true;
                        }
                        SharedState.exprChars[n] = Resources.source[p];
                        n++;
                    }
                    p++;
                    if (Resources.source[p] == '\r') break;
                }
            }
            SharedState.exprChars[n] = '\n';
            SharedState.exprText = new String(SharedState.exprChars);
            if (SharedState.signFlag && SharedState.isComplex) {
                SharedState.signFlag = false;
            }
            if (SharedState.isComplex) {
                SharedState.scanEnd = 0;
                scan:
                while (findToken(SharedState.scanEnd)) {
                    while (matchVariable()) {
                        replaceVariable();
                        if (!findToken(SharedState.scanEnd)) {
                            break scan;
                        }
                    }
                    if (!matchFunctionBody()) {
                        SharedState.errorText = new StringBuffer()
                                .append(" ")
                                .append(Resources.tokenNames[SharedState.errIndex])
                                .toString();
                        ErrorReporter.showError();
                        return;
                    }
                    replaceBody();
                }
                parseBlocks(g);
                if (SharedState.failed) return;
                emitLine(g);
                SharedState.currentLine = sliceToken(SharedState.nameEnd);
                return;
            }
            SharedState.isComplex = false;
            if (matchVariable()) {
                if (SharedState.debugMode) {
                    evaluateAssignment(g);
                    if (SharedState.failed) return;
                    SharedState.isComplex = true;
                    return;
                }
                return;
            }
            evaluateAssignment(g);
            if (SharedState.failed) return;
            SharedState.pendingAssign = true;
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
            while (i <= SharedState.tailEnd) {
                if (count < 3996) {
                    Resources.tempBuf[n] = Resources.source[i];
                    count++;
                }
                n++;
                i++;
                if (Resources.source[i] == '\f') break;
            }
        }
        if (SharedState.valueChars[0] != '\r') {
            int v = 0;
            do {
                if (count < 3996) {
                    Resources.tempBuf[n] = SharedState.valueChars[v];
                    count++;
                }
                n++;
                v++;
            } while (SharedState.valueChars[v] != '\r');
        }
        int q = i;
        if (Resources.source[i] != '\f') {
            while (Resources.source[q] != '\r' && Resources.source[q] != SharedState.newlineChar) {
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
        if (SharedState.programC[1] != '\f') {
            i = 1;
            k = 0;
            matched = false;
            while (SharedState.lineChars[k] != '\n') {
                if (SharedState.programC[i] == SharedState.lineChars[k]) {
                    k++;
                    matched = true;
                } else {
                    matched = false;
                }
                if (!matched) {
                    if (SharedState.programC[i] != '\r') {
                        while (SharedState.programC[i] != '\f' && i <= SharedState.maxLen) {
                            i++;
                            if (SharedState.programC[i] == '\r') break;
                        }
                    }
                    if (SharedState.programC[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                if (matched && SharedState.lineChars[k] == '\n' && SharedState.programC[i] != '\f'
                        && SharedState.programC[i + 1] != SharedState.equalsChar) {
                    if (SharedState.programC[i] != '\r') {
                        while (SharedState.programC[i] != '\f' && i <= SharedState.maxLen) {
                            i++;
                            if (SharedState.programC[i] == '\r') break;
                        }
                    }
                    if (SharedState.programC[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                i++;
                if (SharedState.programC[i] == '\f') break;
            }
        } else {
            i = 1;
            k = 0;
            matched = false;
        }
        i--;
        if (matched && SharedState.lineChars[k] == '\n') {
            if (SharedState.programC[i] != '\t') {
                while (SharedState.programC[i] != '\r') {
                    i--;
                    if (SharedState.programC[i] == '\t') break;
                }
            }
            i++;
            SharedState.matchPos = i;
            return true;
        }
        return false;
    }

    // Looks up lineChars as "name=" in programD; on success matchPos is the start of that entry.
    private static boolean matchRangeLine() {
        int i;
        int k;
        boolean matched;
        if (SharedState.programD[1] != '\f') {
            i = 1;
            k = 0;
            matched = false;
            while (SharedState.lineChars[k] != '\n') {
                if (SharedState.programD[i] == SharedState.lineChars[k]) {
                    k++;
                    matched = true;
                } else {
                    matched = false;
                }
                if (!matched) {
                    if (SharedState.programD[i] != '\r') {
                        while (SharedState.programD[i] != '\f' && i <= SharedState.maxLen) {
                            i++;
                            if (SharedState.programD[i] == '\r') break;
                        }
                    }
                    if (SharedState.programD[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                if (matched && SharedState.lineChars[k] == '\n' && SharedState.programD[i] != '\f'
                        && SharedState.programD[i + 1] != SharedState.equalsChar) {
                    if (SharedState.programD[i] != '\r') {
                        while (SharedState.programD[i] != '\f' && i <= SharedState.maxLen) {
                            i++;
                            if (SharedState.programD[i] == '\r') break;
                        }
                    }
                    if (SharedState.programD[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                i++;
                if (SharedState.programD[i] == '\f') break;
            }
        } else {
            i = 1;
            k = 0;
            matched = false;
        }
        i--;
        if (matched && SharedState.lineChars[k] == '\n') {
            if (SharedState.programD[i] != '\t') {
                while (SharedState.programD[i] != '\r') {
                    i--;
                    if (SharedState.programD[i] == '\t') break;
                }
            }
            i++;
            SharedState.matchPos = i;
            return true;
        }
        return false;
    }

    private void dispatchStatement(Graphics g) {
        if (matchVariable()) {
            int i = SharedState.matchPos;
            if (SharedState.programE[i] != '=') {
                do
                    i++;
                while (SharedState.programE[i] != '=');
            }
            i++;
            SharedState.valuePos = i;
            int p = SharedState.valuePos;
            int n = 0;
            if (SharedState.programE[p] != '\r') {
                while (SharedState.programE[p] != '\f') {
                    SharedState.valueChars[n] = SharedState.programE[p];
                    n++;
                    p++;
                    if (SharedState.programE[p] == '\r') break;
                }
            }
            SharedState.valueChars[n] = '\r';
            SharedState.tailEnd = SharedState.eqPos;
            if (!SharedState.functionsLoaded)
                FunctionTable.loadFunctions();
            writeBackValue(g);
            return;
        }
        if (matchFunctionBody()) {
            int i = SharedState.matchPos;
            if (SharedState.programA[i] != '=') {
                do
                    i++;
                while (SharedState.programA[i] != '=');
            }
            i++;
            SharedState.valuePos = i;
            int p = SharedState.valuePos;
            int n = 0;
            if (SharedState.programA[p] != '\r') {
                while (SharedState.programA[p] != '\f') {
                    SharedState.valueChars[n] = SharedState.programA[p];
                    n++;
                    p++;
                    if (SharedState.programA[p] == '\r') break;
                }
            }
            SharedState.valueChars[n] = '\r';
            SharedState.tailEnd = SharedState.eqPos;
            writeBackValue(g);
            return;
        }
        if (matchPlotLine()) {
            int i = SharedState.matchPos;
            if (SharedState.programC[i] != '=') {
                do
                    i++;
                while (SharedState.programC[i] != '=');
            }
            i++;
            SharedState.valuePos = i;
            int p = SharedState.valuePos;
            int n = 0;
            if (SharedState.programC[p] != '\r') {
                while (SharedState.programC[p] != '\f') {
                    SharedState.valueChars[n] = SharedState.programC[p];
                    n++;
                    p++;
                    if (SharedState.programC[p] == '\r') break;
                }
            }
            SharedState.valueChars[n] = '\r';
            SharedState.tailEnd = SharedState.eqPos;
            writeBackValue(g);
            return;
        }
        if (matchRangeLine()) {
            int i = SharedState.matchPos;
            if (SharedState.programD[i] != '=') {
                do
                    i++;
                while (SharedState.programD[i] != '=');
            }
            i++;
            SharedState.valuePos = i;
            int p = SharedState.valuePos;
            int n = 0;
            if (SharedState.programD[p] != '\r') {
                while (SharedState.programD[p] != '\f') {
                    SharedState.valueChars[n] = SharedState.programD[p];
                    n++;
                    p++;
                    if (SharedState.programD[p] == '\r') break;
                }
            }
            SharedState.valueChars[n] = '\r';
            SharedState.tailEnd = SharedState.eqPos;
            writeBackValue(g);
            return;
        }
        SharedState.errorText = new StringBuffer()
                .append(" ")
                .append(Resources.tokenNames[SharedState.errIndex])
                .toString();
        ErrorReporter.markError(g, SharedState.lineStart);
        SharedState.failed = true;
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
            while (Resources.source[idx] != '\t' && Resources.source[idx] != SharedState.newlineChar) {
                idx--;
                if (Resources.source[idx] == '\r') break;
            }
        }
        idx++;
        SharedState.exprChars = new char[SharedState.maxLen];
        int i = 0;
        if (Resources.source[idx] != '\r') {
            while (Resources.source[idx] != SharedState.equalsChar &&
                    Resources.source[idx] != '\f') {
                SharedState.exprChars[i] = Resources.source[idx];
                idx++;
                i++;
                if (Resources.source[idx] == '\r') break;
            }
        }
        SharedState.exprChars[i] = '\n';
        if (Resources.source[idx] == SharedState.equalsChar) {
            SharedState.eqPos = idx;
            SharedState.exprText = new String(SharedState.exprChars);
            evaluateLoop(g);
            if (SharedState.failed) return;
            if (!Double.isNaN(SharedState.result)) {
                int n = 0;
                if (SharedState.rhsChars[0] != '\n') {
                    int r = 0;
                    do {
                        SharedState.valueChars[n] = SharedState.rhsChars[r];
                        n++;
                        r++;
                    } while (SharedState.rhsChars[r] != '\n');
                }
                SharedState.valueChars[n] = '\r';
                if (SharedState.debugMode) {
                    SharedState.tailEnd = SharedState.eqPos;
                    writeBackValue(g);
                }
            }
        }
    }

    private void parseGoto(Graphics g, int idx) {
        int i = 0;
        while (Resources.source[idx] >= '0' && Resources.source[idx] <= '9' ||
                Resources.source[idx] >= 'a' && Resources.source[idx] <= 'z') {
            SharedState.nameBuf[i] = Resources.source[idx];
            idx++;
            i++;
        }
        SharedState.nameBuf[i] = '\n';
        if (SharedState.debugMode) {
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
                    while (Resources.source[p] == SharedState.spaceChar);
                    int labelStart = p;
                    int nameLen = 0;
                    if (SharedState.nameBuf[0] != '\n') {
                        int m = 0;
                        do
                            m++;
                        while (SharedState.nameBuf[m] != '\n');
                        nameLen = m;
                    }
                    int labelLen = 0;
                    if (Resources.source[p] != ':')
                        while (Resources.source[p] != SharedState.spaceChar) {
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
                            while (equal && Resources.source[r] != SharedState.spaceChar) {
                                if (SharedState.nameBuf[c] != Resources.source[r]) {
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
                            SharedState.jumpTarget = r;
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
                SharedState.labelFound = true;
                return;
            }
            SharedState.labelFound = false;
        }
    }

    private static void storeExpression(int idx) {
        int len = SharedState.word.length();
        SharedState.assignBuf = new char[SharedState.bufSize];
        SharedState.word.getChars(0, len, SharedState.assignBuf, 0);
        SharedState.assignBuf[len] = '\n';
        int idx2 = 0;
        if (SharedState.assignBuf[0] != '\n') {
            do idx2++; while (SharedState.assignBuf[idx2] != '\n');
        }
        if (SharedState.exprText.charAt(0) != '\n') {
            int i = 0;
            do {
                SharedState.assignBuf[idx2] = SharedState.exprText.charAt(i);
                idx2++;
                i++;
            } while (SharedState.exprText.charAt(i) != '\n');
        }
        SharedState.assignBuf[idx2] = '\n';
        if (!SharedState.failed) {
            if (Resources.source[idx] != '=') {
                do idx++; while (Resources.source[idx] != '=');
            }
            SharedState.eqPos = idx;
            SharedState.exprStart = ++idx;
            idx2 = 0;
            if (SharedState.assignBuf[0] != '\n') {
                do {
                    SharedState.lineChars[idx2] = SharedState.assignBuf[idx2];
                    idx2++;
                } while (SharedState.assignBuf[idx2] != '\n');
            }
            SharedState.lineChars[idx2] = '\n';
            SharedState.currentLine = new String(SharedState.lineChars);
        }
    }

    // Stores lineChars=rhsChars in programC, replacing an existing entry of that name.
    private void storeArrayValue(Graphics g, Font f) {
        if (matchPlotLine()) {
            int i = SharedState.matchPos;
            if (SharedState.programC[i] != '=') {
                do
                    i++;
                while (SharedState.programC[i] != '=');
            }
            i++;
            SharedState.valuePos = i;
            if (SharedState.programC[i] != '\r') {
                while (SharedState.programC[i] != '\f') {
                    i++;
                    if (SharedState.programC[i] == '\r') break;
                }
            }
            int n = 0;
            if (SharedState.programC[i] != '\f') {
                do {
                    SharedState.tailBuf[n] = SharedState.programC[i];
                    n++;
                    i++;
                } while (SharedState.programC[i] != '\f');
            }
            SharedState.tailBuf[n] = '\f';
            int p = SharedState.valuePos;
            if (SharedState.rhsChars[0] != '\n') {
                int m = 0;
                do {
                    SharedState.programC[p] = SharedState.rhsChars[m];
                    m++;
                    p++;
                } while (SharedState.rhsChars[m] != '\n');
            }
            if (SharedState.tailBuf[0] != '\f') {
                int m = 0;
                do {
                    SharedState.programC[p] = SharedState.tailBuf[m];
                    m++;
                    p++;
                } while (SharedState.tailBuf[m] != '\f');
            }
            SharedState.programC[p] = '\f';
        } else {
            int end = 0;
            if (SharedState.programC[0] != '\f') {
                do
                    end++;
                while (SharedState.programC[end] != '\f');
            }
            if (SharedState.lineChars[0] != '\n') {
                int m = 0;
                do {
                    SharedState.programC[end] = SharedState.lineChars[m];
                    end++;
                    m++;
                } while (SharedState.lineChars[m] != '\n');
            }
            SharedState.programC[end] = '=';
            end++;
            if (SharedState.rhsChars[0] != '\n') {
                int m = 0;
                do {
                    SharedState.programC[end] = SharedState.rhsChars[m];
                    m++;
                    end++;
                } while (SharedState.rhsChars[m] != '\n');
            }
            SharedState.programC[end] = '\r';
            end++;
            SharedState.programC[end] = '\f';
        }
        if (SharedState.programC[0] != '\f') {
            int i = 0;
            do {
                f.charWidth(SharedState.programC[i]);
                i++;
            } while (SharedState.programC[i] != '\f');
        }
    }

    private void parseBounded(Graphics g, Font f, int idx) {
        (SharedState.lineChars = new char[SharedState.bufSize])[0] = 'v';
        SharedState.lineChars[1] = 'a';
        SharedState.lineChars[2] = '\n';
        SharedState.currentLine = new String(SharedState.lineChars);
        SharedState.inArray = false;
        parseAssignValue(g, idx);
        if (SharedState.failed) return;
        int n = 0;
        if (SharedState.assignBuf[0] != '\n') {
            do {
                SharedState.lineChars[n] = SharedState.assignBuf[n];
                n++;
            } while (SharedState.assignBuf[n] != '\n');
        }
        SharedState.lineChars[n] = '\n';
        SharedState.currentLine = new String(SharedState.lineChars);
        storeArrayValue(g, f);
    }

    // Looks up lineChars as "name=" in programE; on success matchPos is the start of that entry.
    private static boolean matchVariable() {
        int i;
        int k;
        boolean matched;
        if (SharedState.programE[1] != '\f') {
            i = 1;
            k = 0;
            matched = false;
            while (SharedState.lineChars[k] != '\n') {
                if (SharedState.programE[i] == SharedState.lineChars[k]) {
                    k++;
                    matched = true;
                } else {
                    matched = false;
                }
                if (!matched) {
                    if (SharedState.programE[i] != '\r') {
                        while (SharedState.programE[i] != '\f' && i <= SharedState.maxLen) {
                            i++;
                            if (SharedState.programE[i] == '\r') break;
                        }
                    }
                    if (SharedState.programE[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                if (matched && SharedState.lineChars[k] == '\n' && SharedState.programE[i] != '\f'
                        && SharedState.programE[i + 1] != SharedState.equalsChar) {
                    if (SharedState.programE[i] != '\r') {
                        while (SharedState.programE[i] != '\f' && i <= SharedState.maxLen) {
                            i++;
                            if (SharedState.programE[i] == '\r') break;
                        }
                    }
                    if (SharedState.programE[i] == '\f') return false;
                    k = 0;
                    matched = false;
                }
                i++;
                if (SharedState.programE[i] == '\f') break;
            }
        } else {
            i = 1;
            k = 0;
            matched = false;
        }
        i--;
        if (matched && SharedState.lineChars[k] == '\n') {
            if (SharedState.programE[i] != '\t') {
                while (SharedState.programE[i] != '\r') {
                    i--;
                    if (SharedState.programE[i] == '\t') break;
                }
            }
            i++;
            SharedState.matchPos = i;
            return true;
        }
        return false;
    }

    private static void replaceVariable() {
        Resources.tempBuf = new char[4000];
        int i = SharedState.matchPos;
        if (SharedState.programE[i] != '=') {
            do
                i++;
            while (SharedState.programE[i] != '=');
        }
        i++;
        SharedState.valuePos = i;
        int p = SharedState.valuePos;
        int n = 0;
        if (SharedState.programE[p] != '\r') {
            while (SharedState.programE[p] != '\f') {
                SharedState.valueChars[n] = SharedState.programE[p];
                n++;
                p++;
                if (SharedState.programE[p] == '\r') break;
            }
        }
        SharedState.valueChars[n] = '\r';
        int out = 0;
        if (0 < SharedState.tokenStart) {
            do {
                Resources.tempBuf[out] = SharedState.exprText.charAt(out);
            } while (++out < SharedState.tokenStart);
        }
        if (SharedState.valueChars[0] != '\r') {
            int v = 0;
            do {
                Resources.tempBuf[out] = SharedState.valueChars[v];
                out++;
                v++;
            } while (SharedState.valueChars[v] != '\r');
        }
        int tail = SharedState.tokenStart + SharedState.tokenLen;
        if (SharedState.exprText.charAt(tail) != '\n') {
            do {
                Resources.tempBuf[out] = SharedState.exprText.charAt(tail);
                out++;
                tail++;
            } while (SharedState.exprText.charAt(tail) != '\n');
        }
        Resources.tempBuf[out] = '\r';
        int c = 0;
        if (Resources.tempBuf[0] != '\r') {
            do {
                SharedState.exprChars[c] = Resources.tempBuf[c];
                c++;
            } while (Resources.tempBuf[c] != '\r');
        }
        SharedState.exprChars[c] = '\n';
        SharedState.exprText = new String(SharedState.exprChars);
    }

    private void emitLine(Graphics g) {
        int idx = 0;
        if (SharedState.currentLine.charAt(0) != '\n') {
            int i = 0;
            while (true) {
                SharedState.outBuf[idx] = SharedState.currentLine.charAt(i);
                idx++;
                i++;
                if (SharedState.currentLine.charAt(i) == '\n') break;
            }
        }
        SharedState.outBuf[idx] = '=';
        idx++;
        if (SharedState.exprText.charAt(0) != '\n') {
            int i = 0;
            while (true) {
                SharedState.outBuf[idx] = SharedState.exprText.charAt(i);
                idx++;
                i++;
                if (SharedState.exprText.charAt(i) == '\n') break;
            }
        }
        SharedState.outBuf[idx] = '\t';
        if (SharedState.traceOn && SharedState.outBuf[0] != '\t') {
            boolean searching = true;
            idx = 0;
            while (searching) {
                if (SharedState.outBuf[idx] == Resources.markerText.charAt(0)) {
                    int p = 0;
                    if (SharedState.outBuf[0] != Resources.separator) {
                        do
                            p++;
                        while (SharedState.outBuf[p] != Resources.separator);
                    }
                    p++;
                    String valStr = "";
                    if (SharedState.outBuf[p] != Resources.markerText.charAt(0)) {
                        do {
                            valStr += SharedState.outBuf[p];
                            p++;
                        } while (SharedState.outBuf[p] != Resources.markerText.charAt(0));
                    }
                    int sum = (int) Double.parseDouble(valStr);
                    if (0 < valStr.length()) {
                        int c = 0;
                        while (valStr.charAt(c) != '.') {
                            sum += Integer.parseInt(new StringBuffer().append("").append(valStr.charAt(c)).toString());
                            if (++c >= valStr.length()) break;
                        }
                    }
                    String text = new StringBuffer().append(Integer.toString(sum)).append(Resources.suffix).toString();
                    int sep = 0;
                    if (SharedState.outBuf[0] != Resources.separator) {
                        do
                            sep++;
                        while (SharedState.outBuf[sep] != Resources.separator);
                    }
                    idx = sep + 1;
                    if (0 < text.length()) {
                        int c = 0;
                        do {
                            SharedState.outBuf[idx] = text.charAt(c);
                            idx++;
                        } while (++c < text.length());
                    }
                    SharedState.outBuf[idx] = '\t';
                    searching = false;
                }
                idx++;
                if (SharedState.outBuf[idx] == '\t') break;
            }
        }
        SharedState.evalText = new String(SharedState.outBuf);
        state.evaluate();
    }

    // Stores lineChars=rhsChars in programD, replacing an existing entry of that name.
    private void storeRange(Graphics g) {
        if (matchRangeLine()) {
            int i = SharedState.matchPos;
            if (SharedState.programD[i] != '=') {
                do
                    i++;
                while (SharedState.programD[i] != '=');
            }
            i++;
            SharedState.valuePos = i;
            if (SharedState.programD[i] != '\r') {
                while (SharedState.programD[i] != '\f') {
                    i++;
                    if (SharedState.programD[i] == '\r') break;
                }
            }
            int n = 0;
            if (SharedState.programD[i] != '\f') {
                do {
                    SharedState.tailBuf[n] = SharedState.programD[i];
                    n++;
                    i++;
                } while (SharedState.programD[i] != '\f');
            }
            SharedState.tailBuf[n] = '\f';
            int p = SharedState.valuePos;
            if (SharedState.rhsChars[0] != '\n') {
                int m = 0;
                do {
                    SharedState.programD[p] = SharedState.rhsChars[m];
                    m++;
                    p++;
                } while (SharedState.rhsChars[m] != '\n');
            }
            if (SharedState.tailBuf[0] != '\f') {
                int m = 0;
                do {
                    SharedState.programD[p] = SharedState.tailBuf[m];
                    m++;
                    p++;
                } while (SharedState.tailBuf[m] != '\f');
            }
            SharedState.programD[p] = '\f';
            return;
        }
        int end = 0;
        if (SharedState.programD[0] != '\f') {
            do
                end++;
            while (SharedState.programD[end] != '\f');
        }
        if (SharedState.lineChars[0] != '\n') {
            int m = 0;
            do {
                SharedState.programD[end] = SharedState.lineChars[m];
                end++;
                m++;
            } while (SharedState.lineChars[m] != '\n');
        }
        SharedState.programD[end] = '=';
        end++;
        if (SharedState.rhsChars[0] != '\n') {
            int m = 0;
            do {
                SharedState.programD[end] = SharedState.rhsChars[m];
                m++;
                end++;
            } while (SharedState.rhsChars[m] != '\n');
        }
        SharedState.programD[end] = '\r';
        end++;
        SharedState.programD[end] = '\f';
    }

    // Stores lineChars=rhsChars in programA, replacing an existing entry of that name.
    private void storeFunction(Graphics g) {
        if (matchFunctionBody()) {
            int i = SharedState.matchPos;
            if (SharedState.programA[i] != '=') {
                do
                    i++;
                while (SharedState.programA[i] != '=');
            }
            i++;
            SharedState.valuePos = i;
            if (SharedState.programA[i] != '\r') {
                while (SharedState.programA[i] != '\f') {
                    i++;
                    if (SharedState.programA[i] == '\r') break;
                }
            }
            int n = 0;
            if (SharedState.programA[i] != '\f') {
                do {
                    SharedState.tailBuf[n] = SharedState.programA[i];
                    n++;
                    i++;
                } while (SharedState.programA[i] != '\f');
            }
            SharedState.tailBuf[n] = '\f';
            int p = SharedState.valuePos;
            if (SharedState.rhsChars[0] != '\n') {
                int m = 0;
                do {
                    SharedState.programA[p] = SharedState.rhsChars[m];
                    m++;
                    p++;
                } while (SharedState.rhsChars[m] != '\n');
            }
            if (SharedState.tailBuf[0] != '\f') {
                int m = 0;
                do {
                    SharedState.programA[p] = SharedState.tailBuf[m];
                    m++;
                    p++;
                } while (SharedState.tailBuf[m] != '\f');
            }
            SharedState.programA[p] = '\f';
            return;
        }
        int end = 0;
        if (SharedState.programA[0] != '\f') {
            do
                end++;
            while (SharedState.programA[end] != '\f');
        }
        if (SharedState.lineChars[0] != '\n') {
            int m = 0;
            do {
                SharedState.programA[end] = SharedState.lineChars[m];
                end++;
                m++;
            } while (SharedState.lineChars[m] != '\n');
        }
        SharedState.programA[end] = '=';
        end++;
        if (SharedState.rhsChars[0] != '\n') {
            int m = 0;
            do {
                SharedState.programA[end] = SharedState.rhsChars[m];
                m++;
                end++;
            } while (SharedState.rhsChars[m] != '\n');
        }
        SharedState.programA[end] = '\r';
        end++;
        SharedState.programA[end] = '\f';
    }

    private static void parseArrayIndex(int idx) {
        int i = 0;
        if (idx >= 0) {
            int c = 0;
            do {
                Resources.tempBuf[i] = SharedState.exprText.charAt(c);
                i++;
            } while (++c <= idx);
        }
        if (SharedState.rhsChars[0] != '\n') {
            int r = 0;
            do {
                Resources.tempBuf[i] = SharedState.rhsChars[r];
                ++i;
                ++r;
            } while (SharedState.rhsChars[r] != '\n');
        }
        ++idx;
        int p = idx;
        if (SharedState.exprText.charAt(p) != ']') {
            while (SharedState.exprText.charAt(p) != ',') {
                ++p;
                if (SharedState.exprText.charAt(p) == ']') break;
            }
        }
        if (SharedState.exprText.charAt(p) != '\n') {
            do {
                Resources.tempBuf[i] = SharedState.exprText.charAt(p);
                ++i;
                ++p;
            } while (SharedState.exprText.charAt(p) != '\n');
        }
        Resources.tempBuf[i] = '\r';
        SharedState.tmpChars = new char[SharedState.bufSize];
        int n = 0;
        if (Resources.tempBuf[0] != '\r') {
            do {
                SharedState.tmpChars[n] = Resources.tempBuf[n];
                ++n;
            } while (Resources.tempBuf[n] != '\r');
        }
        SharedState.tmpChars[n] = '\n';
        SharedState.exprText = new String(SharedState.tmpChars);
        if (SharedState.exprText.charAt(idx) != ']') {
            while (SharedState.exprText.charAt(idx) != '[' && SharedState.exprText.charAt(idx) != '\n') {
                ++idx;
                if (SharedState.exprText.charAt(idx) == ']') break;
            }
        }
        if (SharedState.exprText.charAt(idx) != '\n'
                && SharedState.exprText.charAt(idx) != '[')
            return;
        SharedState.errorText = "  ']' expected";
        SharedState.reportError();
        SharedState.failed = true;
    }

    private static void parseArrayAssign(int idx) {
        int i = 0;
        if (idx >= 0) {
            int c = 0;
            do {
                Resources.tempBuf[i] = SharedState.exprText.charAt(c);
                i++;
            } while (++c <= idx);
        }
        if (SharedState.rhsChars[0] != '\n') {
            int r = 0;
            do {
                Resources.tempBuf[i] = SharedState.rhsChars[r];
                ++i;
                ++r;
            } while (SharedState.rhsChars[r] != '\n');
        }
        ++idx;
        int p = idx;
        if (SharedState.exprText.charAt(p) != ']') {
            while (SharedState.exprText.charAt(p) != ',') {
                ++p;
                if (SharedState.exprText.charAt(p) == ']') break;
            }
        }
        if (SharedState.exprText.charAt(p) != '\n') {
            do {
                Resources.tempBuf[i] = SharedState.exprText.charAt(p);
                ++i;
                ++p;
            } while (SharedState.exprText.charAt(p) != '\n');
        }
        Resources.tempBuf[i] = '\r';
        SharedState.tmpChars = new char[SharedState.bufSize];
        int n = 0;
        if (Resources.tempBuf[0] != '\r') {
            do {
                SharedState.tmpChars[n] = Resources.tempBuf[n];
                ++n;
            } while (Resources.tempBuf[n] != '\r');
        }
        SharedState.tmpChars[n] = '\n';
        SharedState.exprText = new String(SharedState.tmpChars);
        if (SharedState.exprText.charAt(idx) != ']') {
            do
                ++idx;
            while (SharedState.exprText.charAt(idx) != ']');
        }
    }

    // Replaces an array element name "...]" in exprText with its stored value from programC.
    private void parseEquation(Graphics g, int idx) {
        int p = idx;
        SharedState.lineChars = new char[SharedState.bufSize];
        if (p >= 0) {
            while (SharedState.exprText.charAt(p) != '='
                    && SharedState.exprText.charAt(p) != '+'
                    && SharedState.exprText.charAt(p) != '-'
                    && SharedState.exprText.charAt(p) != '/'
                    && SharedState.exprText.charAt(p) != '*'
                    && SharedState.exprText.charAt(p) != '('
                    && SharedState.exprText.charAt(p) != '{'
                    && SharedState.exprText.charAt(p) != SharedState.newlineChar
                    && --p >= 0) {
            }
        }
        int q;
        SharedState.tokenStart = q = p + 1;
        int i = 0;
        if (SharedState.exprText.charAt(q) != ']') {
            do {
                if (SharedState.exprText.charAt(q) != SharedState.spaceChar) {
                    SharedState.lineChars[i] = SharedState.exprText.charAt(q);
                    i++;
                }
                q++;
            } while (SharedState.exprText.charAt(q) != ']');
        }
        SharedState.tailStart = q + 1;
        SharedState.blockStart = SharedState.tokenStart;
        SharedState.lineChars[i] = ']';
        i++;
        SharedState.lineChars[i] = '\n';
        if (matchPlotLine()) {
            int m = SharedState.matchPos;
            if (SharedState.programC[m] != '=') {
                do
                    m++;
                while (SharedState.programC[m] != '=');
            }
            m++;
            SharedState.valuePos = m;
            int r = SharedState.valuePos;
            int n = 0;
            if (SharedState.programC[r] != '\r') {
                while (SharedState.programC[r] != '\f') {
                    SharedState.valueChars[n] = SharedState.programC[r];
                    n++;
                    r++;
                    if (SharedState.programC[r] == '\r') break;
                }
            }
            SharedState.valueChars[n] = '\r';
            int out = 0;
            if (0 < SharedState.tokenStart) {
                do {
                    Resources.tempBuf[out] = SharedState.exprText.charAt(out);
                } while (++out < SharedState.tokenStart);
            }
            if (SharedState.valueChars[0] != '\r') {
                int v = 0;
                do {
                    Resources.tempBuf[out] = SharedState.valueChars[v];
                    out++;
                    v++;
                } while (SharedState.valueChars[v] != '\r');
            }
            int tail = SharedState.tailStart;
            if (SharedState.exprText.charAt(tail) != '\n') {
                do {
                    Resources.tempBuf[out] = SharedState.exprText.charAt(tail);
                    out++;
                    tail++;
                } while (SharedState.exprText.charAt(tail) != '\n');
            }
            Resources.tempBuf[out] = '\r';
            SharedState.exprChars = new char[SharedState.bufSize];
            int c = 0;
            if (Resources.tempBuf[0] != '\r') {
                do {
                    SharedState.exprChars[c] = Resources.tempBuf[c];
                    c++;
                } while (Resources.tempBuf[c] != '\r');
            }
            SharedState.exprChars[c] = '\n';
            SharedState.exprText = new String(SharedState.exprChars);
            return;
        }
        SharedState.errorText = new StringBuffer()
                .append(" ")
                .append(Resources.tokenNames[SharedState.errIndex])
                .toString();
        ErrorReporter.markError(g, SharedState.lineStart);
        SharedState.failed = true;
    }

    private void parseBlocks(Graphics g) {
        int idx = 0;
        while (SharedState.exprText.charAt(idx) != '\n') {
            while (true) {
                if (SharedState.exprText.charAt(idx) != '[') {
                    while (SharedState.exprText.charAt(idx) != '\n') {
                        idx++;
                        if (SharedState.exprText.charAt(idx) == '[') break;
                    }
                }
                if (SharedState.exprText.charAt(idx) == '[') {
                    SharedState.blockStart = idx;
                    SharedState.outBuf[0] = 'v';
                    SharedState.outBuf[1] = 'a';
                    SharedState.outBuf[2] = '=';
                    idx++;
                    int i = 3;
                    if (SharedState.exprText.charAt(idx) != ']') {
                        while (SharedState.exprText.charAt(idx) != ',' &&
                                SharedState.exprText.charAt(idx) != '\n') {
                            SharedState.outBuf[i] = SharedState.exprText.charAt(idx);
                            idx++;
                            i++;
                            if (SharedState.exprText.charAt(idx) == ']') break;
                        }
                    }
                    SharedState.outBuf[i] = '\t';
                    if (SharedState.exprText.charAt(idx) == '\n') {
                        SharedState.errorText = "  ']' expected";
                        SharedState.reportError();
                        SharedState.failed = true;
                        return;
                    }
                    SharedState.evalText = new String(SharedState.outBuf);
                    state.evaluate();
                    if (SharedState.failed) return;
                    parseArrayIndex(SharedState.blockStart);
                    if (SharedState.failed) return;
                    int p = SharedState.blockStart;
                    if (SharedState.exprText.charAt(p) != ']') {
                        while (SharedState.exprText.charAt(p) != ',') {
                            p++;
                            if (SharedState.exprText.charAt(p) == ']') break;
                        }
                    }
                    if (SharedState.exprText.charAt(p) == ',') {
                        int comma = p;
                        SharedState.outBuf[0] = 'v';
                        SharedState.outBuf[1] = 'a';
                        SharedState.outBuf[2] = '=';
                        p++;
                        int j = 3;
                        if (SharedState.exprText.charAt(p) != ']') {
                            do {
                                SharedState.outBuf[j] = SharedState.exprText.charAt(p);
                                p++;
                                j++;
                            } while (SharedState.exprText.charAt(p) != ']');
                        }
                        SharedState.outBuf[j] = '\t';
                        SharedState.evalText = new String(SharedState.outBuf);
                        state.evaluate();
                        if (SharedState.failed) return;
                        parseArrayAssign(comma);
                    }
                    if (!SharedState.inArray) {
                        parseEquation(g, SharedState.blockStart);
                        if (SharedState.failed) return;
                    }
                    idx = SharedState.blockStart;
                }
                if (SharedState.exprText.charAt(idx) != '\n') {
                    idx++;
                    break;
                }
                if (SharedState.exprText.charAt(idx) == '\n') return;
            }
        }
    }

    private static String readWord(int idx) {
        String word = "";
        while ((SharedState.exprText.charAt(idx) != '\n' &&
                SharedState.exprText.charAt(idx) >= 'a' &&
                SharedState.exprText.charAt(idx) <= 'z') ||
                (SharedState.exprText.charAt(idx) != '\n' &&
                        SharedState.exprText.charAt(idx) >= '0' &&
                        SharedState.exprText.charAt(idx) <= '9')) {
            word += SharedState.exprText.charAt(idx);
            idx++;
        }
        SharedState.wordEnd = idx;
        return word;
    }

    // Finds the first name in exprText (other than the constants pi and e) and puts it into lineChars.
    private boolean findToken(int idx) {
        boolean searching = true;
        String name = "";
        int i = 0;
        while (searching) {
            if (SharedState.exprText.charAt(i) == '\n') {
                searching = false;
            } else if (SharedState.exprText.charAt(i) >= 'a' &&
                    SharedState.exprText.charAt(i) <= 'z') {
                searching = false;
                SharedState.tokenStart = i;
                String head = name + SharedState.exprText.charAt(i);
                i++;
                name = head + readWord(i);
                for (i = SharedState.wordEnd; SharedState.exprText.charAt(i) == SharedState.spaceChar; i++) {}
                if (SharedState.exprText.charAt(i) == '+' ||
                        SharedState.exprText.charAt(i) == '-' ||
                        SharedState.exprText.charAt(i) == '*' ||
                        SharedState.exprText.charAt(i) == '/' ||
                        SharedState.exprText.charAt(i) == ')' ||
                        SharedState.exprText.charAt(i) == ']' ||
                        SharedState.exprText.charAt(i) == '\n') {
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
        SharedState.tokenLen = nameLen = name.length();
        name.getChars(0, nameLen, SharedState.lineChars, 0);
        SharedState.lineChars[nameLen] = '\n';
        return true;
    }

    private void parseIfCondition(Graphics g, int idx, char op) {
        for (; Resources.source[idx] != '('; idx++) {}
        idx++;
        int i = 0;
        while (Resources.source[idx] != op) {
            SharedState.exprChars[i] = Resources.source[idx];
            idx++;
            i++;
        }
        idx++;
        if (Resources.source[idx] == '=') idx++;
        SharedState.exprChars[i] = '\n';
        SharedState.exprText = new String(SharedState.exprChars);
        evaluateLoop(g);
        if (SharedState.failed) return;
        SharedState.leftValue = SharedState.result;
        SharedState.exprChars = new char[SharedState.maxLen];
        collectCondition(idx);
        if (SharedState.failed) return;
        evaluateLoop(g);
        if (SharedState.failed) return;
        SharedState.rightValue = SharedState.result;
    }

    private static void collectCondition(int idx) {
        int level = 1;
        int i = 0;
        while (true) {
            if (Resources.source[idx] != ')' && Resources.source[idx] != '(' &&
                    Resources.source[idx] != '\r' && Resources.source[idx] != '\f') {
                SharedState.exprChars[i] = Resources.source[idx];
                idx++;
                i++;
                continue;
            }
            if (Resources.source[idx] == '\r' || Resources.source[idx] == '\f') {
                SharedState.errorText = "  ')' expected";
                SharedState.reportError();
                SharedState.failed = true;
                return;
            }
            if (Resources.source[idx] == '(') {
                SharedState.exprChars[i] = Resources.source[idx];
                i++;
                level++;
            } else {
                if (--level == 0) {
                    idx++;
                    for (; Resources.source[idx] == SharedState.spaceChar; idx++) {}
                    if (Resources.source[idx] == '{') {
                        SharedState.exprChars[i] = '\n';
                        SharedState.exprText = new String(SharedState.exprChars);
                        return;
                    }
                    SharedState.errorText = "  '{' expected";
                    SharedState.reportError();
                    SharedState.failed = true;
                    return;
                }
                SharedState.exprChars[i] = Resources.source[idx];
                i++;
            }
            idx++;
        }
    }

    final void runStatement(Graphics g, Font f) {
        SharedState.pc = SharedState.homeStart;
        int idx = SharedState.homeStart;
        runFrom(g, f, SharedState.pc);
        if (!SharedState.jumping) {
            SharedState.homeStart = idx;
        } else {
            SharedState.homeStart = SharedState.jumpTarget;
            SharedState.jumping = false;
            SharedState.pc = SharedState.homeStart;
            if (Resources.source[SharedState.homeStart] != '\r') {
                SharedState.needsBreak = true;
            }
        }
        if (SharedState.failed) {
            SharedState.haltRequested = true;
        }
    }

    final void drawGraph(Graphics g, Font f) {
        double[] coefficients = null;
        if (coefficients[SharedState.degree] == 0.0) {
            g.drawString(new StringBuffer()
                            .append("x")
                            .append(Integer.toString(SharedState.degree))
                            .append("=0")
                            .toString(),
                    0, drawTable(g, f), Graphics.TOP | Graphics.LEFT);
            return;
        }
        drawRows(g, f);
    }

    private static void copyPlotValue() {
        int i = SharedState.matchPos;
        while (SharedState.programC[i] != '=') {
            i++;
        }
        i++;
        SharedState.valuePos = i;
        i = 0;
        int startI = SharedState.valuePos;
        while (true) {
            if (SharedState.programC[startI] == '\r') break;
            if (SharedState.programC[startI] == '\f') break;
            SharedState.valueChars[i] = SharedState.programC[startI];
            i++;
            startI++;
        }
        SharedState.valueChars[i] = '\r';
    }

    private void drawFunction(Graphics g, Font f, int y) {
        g.setColor(255);
        SharedState.outBuf = new char[SharedState.maxLen];
        SharedState.outBuf[0] = 'v';
        SharedState.outBuf[1] = '=';
        SharedState.outBuf[2] = 'f';
        SharedState.outBuf[3] = '(';
        int i = 0;
        int j = 4;
        while (SharedState.valueChars[i] != '\r') {
            SharedState.outBuf[j] = SharedState.valueChars[i];
            i++;
            j++;
        }
        SharedState.outBuf[j] = ')';
        j++;
        SharedState.outBuf[j] = '\t';
        SharedState.evalText = new String(SharedState.outBuf);
        state.evaluate();
        if (!(Math.abs(SharedState.result) < 0.01)) return;
        String label = new StringBuffer()
                .append("x")
                .append(SharedState.loopIndex)
                .append('=')
                .toString();
        g.drawString(label, 0, y, Graphics.TOP | Graphics.LEFT);
        int xPos = 0 + f.stringWidth(label);
        int k = 0;
        while (true) {
            if (SharedState.valueChars[k] == '\r') break;
            g.drawChar(SharedState.valueChars[k], xPos, y, Graphics.TOP | Graphics.LEFT);
            xPos += f.charWidth(SharedState.valueChars[k]);
            k++;
        }
    }

    private int drawTable(Graphics g, Font f) {
        buildPolyText();
        state.evaluate();
        int yPos = Resources.baseY;
        for (SharedState.loopIndex = 1;
             SharedState.loopIndex < SharedState.degree;
             SharedState.loopIndex++) {
            SharedState.lineChars[0] = 'x';
            SharedState.lineChars[1] = '[';
            SharedState.lineChars[2] = Resources.varNames[SharedState.loopIndex];
            SharedState.lineChars[3] = '.';
            SharedState.lineChars[4] = Resources.varNames[0];
            SharedState.lineChars[5] = ']';
            SharedState.lineChars[6] = '\n';
            if (matchPlotLine()) {
                copyPlotValue();
                drawFunction(g, f, yPos);
            }
            SharedState.lineChars[0] = 'y';
            SharedState.lineChars[1] = '[';
            SharedState.lineChars[2] = Resources.varNames[SharedState.loopIndex];
            SharedState.lineChars[3] = '.';
            SharedState.lineChars[4] = Resources.varNames[0];
            SharedState.lineChars[5] = ']';
            SharedState.lineChars[6] = '\n';
            yPos += f.getHeight();
        }
        int sz = 0;
        while (true) {
            if (Resources.savedSource[sz] == '\f') break;
            Resources.source[sz] = Resources.savedSource[sz];
            sz++;
        }
        Resources.source[sz] = '\f';
        return yPos;
    }

    private void drawRows(Graphics g, Font f) {
        buildPolyText();
        state.evaluate();
        int yPos = Resources.baseY;
        for (SharedState.loopIndex = 1;
             SharedState.loopIndex <= SharedState.degree;
             SharedState.loopIndex++) {
            SharedState.lineChars[0] = 'x';
            SharedState.lineChars[1] = '[';
            SharedState.lineChars[2] = Resources.varNames[SharedState.loopIndex];
            SharedState.lineChars[3] = '.';
            SharedState.lineChars[4] = Resources.varNames[0];
            SharedState.lineChars[5] = ']';
            SharedState.lineChars[6] = '\n';
            if (matchPlotLine()) {
                copyPlotValue();
                drawFunction(g, f, yPos);
            }
            SharedState.lineChars[0] = 'y';
            SharedState.lineChars[1] = '[';
            SharedState.lineChars[2] = Resources.varNames[SharedState.loopIndex];
            SharedState.lineChars[3] = '.';
            SharedState.lineChars[4] = Resources.varNames[0];
            SharedState.lineChars[5] = ']';
            SharedState.lineChars[6] = '\n';
            yPos += f.getHeight();
        }
        int sz = 0;
        while (true) {
            if (Resources.savedSource[sz] == '\f') break;
            Resources.source[sz] = Resources.savedSource[sz];
            sz++;
        }
        Resources.source[sz] = '\f';
    }

    static String systemProperty() {
        return System.getProperty(Resources.propertyKey);
    }

    static String platformName() {
        return PlatformInfo.platformName();
    }

    private static void buildPolyText() {
        int i = SharedState.degree;
        SharedState.evalText = "";
        SharedState.evalText = new StringBuffer()
                .append(SharedState.evalText).append('f').toString();
        SharedState.evalText = new StringBuffer()
                .append(SharedState.evalText).append('(').toString();
        SharedState.evalText = new StringBuffer()
                .append(SharedState.evalText).append('x').toString();
        SharedState.evalText = new StringBuffer()
                .append(SharedState.evalText).append(')').toString();
        SharedState.evalText = new StringBuffer()
                .append(SharedState.evalText).append('=').toString();
        double[] coefficients = null;
        for (; i > 0; i--) {
            int k = SharedState.degree - i;
            if (coefficients[k] >= 0.0) {
                SharedState.evalText = new StringBuffer()
                        .append(SharedState.evalText).append('+').toString();
            }
            SharedState.evalText = new StringBuffer()
                    .append(SharedState.evalText)
                    .append(Double.toString(coefficients[k]))
                    .toString();
            SharedState.evalText = new StringBuffer()
                    .append(SharedState.evalText).append('*').toString();
            if (i == 1) {
                SharedState.evalText = new StringBuffer()
                        .append(SharedState.evalText).append('x').toString();
            } else {
                SharedState.evalText = new StringBuffer()
                        .append(SharedState.evalText).append('x').toString();
                SharedState.evalText = new StringBuffer()
                        .append(SharedState.evalText).append('^').toString();
                SharedState.evalText = new StringBuffer()
                        .append(SharedState.evalText)
                        .append(Integer.toString(i))
                        .toString();
            }
        }
        if (coefficients[SharedState.degree] >= 0.0) {
            SharedState.evalText = new StringBuffer()
                    .append(SharedState.evalText).append('+').toString();
        }
        SharedState.evalText = new StringBuffer()
                .append(SharedState.evalText)
                .append(Double.toString(coefficients[SharedState.degree]))
                .toString();
        SharedState.evalText = new StringBuffer()
                .append(SharedState.evalText).append('\t').toString();
    }
}
