/*
 * Splits a string into tokens separated by delimiter characters, by default space, tab, newline,
 * carriage return and form feed, and also serves them as an Enumeration. Every public query drives
 * the private advance step. Each step moves position past one token or one delimiter and reports
 * whether a token ended. hasMoreTokens and countTokens run these steps speculatively and then
 * restore position and tokenFound, while nextToken keeps the moves. cachedCount holds the last
 * count, and nextToken decrements it so later queries can answer without rescanning.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class TokenEnumerator implements Enumeration {

    private String input;
    /**
     * Length of input; position runs from 0 to maxPosition - 1 and becomes -1 once past the last
     * character.
     */
    private int maxPosition;
    private int position;
    private int limit;
    /**
     * Highest character among both delimiter sets, used to reject larger characters before any
     * indexOf search.
     */
    private char maxDelimiter;
    private String delimiters;
    /**
     * Set when advance reports an empty token; nextToken then returns the empty string instead of
     * a substring.
     */
    private boolean tokenFound;
    private String returnDelimiters;
    private boolean active;
    /**
     * Negative means unknown; zero or more is the number of tokens still ahead of position.
     */
    private int cachedCount;

    public TokenEnumerator(String str) {
        this(str, " \t\n\r\f", null);
    }

    /**
     * Sets the delimiter sets and clears the cached token count.
     *
     * @param delimiters
     * @param returnDelimiters
     */
    private void setDelimiters(String delimiters, String returnDelimiters) {
        this.delimiters = delimiters;
        this.returnDelimiters = returnDelimiters;

        // limit marks where the range starts; with position -1 it falls back to maxPosition.
        limit = position != -1 ? position : maxPosition;

        maxDelimiter = 0;
        for (int i = 0; delimiters != null && i < delimiters.length(); i++)
            if (maxDelimiter < delimiters.charAt(i))
                maxDelimiter = delimiters.charAt(i);

        for (int i = 0; returnDelimiters != null && i < returnDelimiters.length(); i++)
            if (maxDelimiter < returnDelimiters.charAt(i))
                maxDelimiter = returnDelimiters.charAt(i);

        // Any change to the delimiters invalidates the cached count.
        cachedCount = -1;
    }

    public final boolean hasMoreTokens() {
        if (cachedCount == 0)
            return false;
        if (cachedCount > 0)
            return true;

        // The saved pair restores the state at the end, while the old pair detects whether an
        // advance changed anything.
        int savedPosition = position;
        boolean savedToken = tokenFound;
        int old = position;
        boolean wasToken = tokenFound;

        boolean hasMore = advance();

        // Advance until a token turns up or the state stops changing,
        // then restore the original state.
        while (position != old || tokenFound != wasToken) {
            // A true result means a token ended, so one exists; the scan is undone, and unlike
            // countTokens the answer is not cached.
            if (hasMore) {
                position = savedPosition;
                tokenFound = savedToken;
                return true;
            }

            old = position;
            wasToken = tokenFound;
            hasMore = advance();
        }

        position = savedPosition;
        tokenFound = savedToken;
        return false;
    }

    /**
     * Example with "ab cd": the first call advances from 0 to the space at 2 and returns
     * substring(0, 2) = "ab". The second call skips the space, returning false at position 3, then
     * advances to -1 and returns substring(3, 5) = "cd". A third call makes no progress and
     * throws.
     */
    public final String nextToken() {
        int old = position;
        boolean wasToken = tokenFound;

        boolean advResult = advance();

        // Advance until a token turns up; no progress means no more tokens.
        while (true) {
            int current = position;
            if (current == old && tokenFound == wasToken)
                throw new NoSuchElementException();

            wasToken = tokenFound;

            if (advResult) {
                // Keeps a known count accurate; an unknown -1 becomes -2, which still reads as
                // unknown.
                cachedCount--;

                if (wasToken) {
                    return "";
                } else {
                    // current is -1 when the token runs to the end of input, so maxPosition closes
                    // the substring.
                    return input.substring(old, current != -1 ? current : maxPosition);
                }
            }

            advResult = advance();
            // After a skipped delimiter, the next token starts where that step stopped.
            old = current;
        }
    }

    /**
     * Replays advance until nothing changes, counting true results, then restores the scan state
     * and caches the count. On empty input, position starts at -1, no step changes anything, and
     * the count is 0.
     */
    public final int countTokens() {
        if (cachedCount >= 0)
            return cachedCount;

        int oldPosition = position;
        boolean wasTokenOld = tokenFound;
        int old = position;
        boolean wasToken = tokenFound;

        boolean hasMore = advance();

        int count = 0;

        while (position != old || tokenFound != wasToken) {
            if (hasMore)
                count++;

            old = position;
            wasToken = tokenFound;
            hasMore = advance();
        }

        position = oldPosition;
        tokenFound = wasTokenOld;

        cachedCount = count;
        return count;
    }

    /**
     * Moves to the next token or delimiter and tells whether a token
     * boundary was reached.
     */
    private boolean advance() {
        int tomove = 0;

        // These empty-token checks run only while active is true, no empty token was just
        // reported, and the scan sits at the start of the range.
        if (active && !tokenFound
                && (limit == position || position == -1 && maxPosition == limit)) {
            // at the start of the range: an empty token at the end
            // or at a delimiter
            if (maxPosition == limit)
                return (tokenFound = true);
            char c = input.charAt(position);

            if (c <= maxDelimiter && delimiters != null && delimiters.indexOf(c) != -1)
                return (tokenFound = true);

            if (returnDelimiters != null && returnDelimiters.indexOf(c) != -1)
                return (tokenFound = true);
        }

        // Inside the input, one step either skips a single delimiter (false) or jumps from a token
        // start to the next delimiter (true).
        if (position != -1) {
            char c = input.charAt(position);

            // two delimiters in a row enclose an empty token
            if (active && !tokenFound && position > limit) {
                char pc = input.charAt(position - 1);
                if (c <= maxDelimiter && pc <= maxDelimiter
                        && (delimiters != null && delimiters.indexOf(c) != -1
                            || returnDelimiters != null && returnDelimiters.indexOf(c) != -1)
                        && (delimiters != null && delimiters.indexOf(pc) != -1
                            || returnDelimiters != null && returnDelimiters.indexOf(pc) != -1)) {
                    return (tokenFound = true);
                }
            }

            // find the next delimiter after the current position
            if (position < maxPosition - 1) {
                int retval = position + 1;
                while (true) {
                    char chr = input.charAt(retval);
                    if (chr <= maxDelimiter && (delimiters != null && delimiters.indexOf(chr) != -1 || returnDelimiters != null && returnDelimiters.indexOf(chr) != -1)) {
                        tomove = retval;
                        break;
                    }
                    
                    if (retval == maxPosition - 1) {
                        tomove = -1;
                        break;
                    }
                    
                    retval++;
                }
            } else {
                tomove = -1;
            }

            // a delimiter at the current position is stepped over
            if (c <= maxDelimiter && (delimiters != null && delimiters.indexOf(c) != -1 || returnDelimiters != null && returnDelimiters.indexOf(c) != -1)) {
                // A return delimiter ends the step with true, so nextToken hands it back as a
                // one-character token.
                if (returnDelimiters != null && returnDelimiters.indexOf(c) != -1) {
                    tokenFound = false;
                    position = position < maxPosition - 1 ? position + 1 : -1;
                    return true;
                }
                
                tokenFound = false;
                position = position < maxPosition - 1 ? position + 1 : -1;
                // An ordinary delimiter is skipped without ending a token, so leading delimiters
                // and runs of delimiters produce no tokens.
                return false;
            }

            // otherwise the token runs up to the next delimiter
            tokenFound = false;
            position = tomove;
            return true;
        }

        // at the end of the input, a trailing delimiter yields an empty token
        if (active && !tokenFound && maxPosition > 0) {
            char poss = input.charAt(maxPosition - 1);
            if (poss <= maxDelimiter && delimiters != null && delimiters.indexOf(poss) != -1 || returnDelimiters != null && returnDelimiters.indexOf(poss) != -1)
                return (tokenFound = true);
        }

        // Already past the end: nothing moves, which callers read as no more tokens.
        return false;
    }

    private TokenEnumerator(String str, String delim, String returnDelim) {
        this(str, delim, null, false);
    }

    /**
     * Delimiters are set while position and maxPosition are still 0, so limit is then assigned
     * explicitly. A null input throws NullPointerException. Empty input starts with position -1,
     * already at the end.
     */
    private TokenEnumerator(String input, String delimiters, String returnDelimiters, boolean returnTokens) {
        setDelimiters(delimiters, returnDelimiters);
        TokenEnumerator tmp = this;
        if (input == null)
            throw new NullPointerException();

        tmp.input = input;
        tmp.maxPosition = input.length();
        tmp.tokenFound = false;
        tmp.position = tmp.maxPosition > 0 ? 0 : -1;
        tmp.limit = 0;
        tmp.cachedCount = -1;
        tmp = this;

        tmp.cachedCount = -1;
        tmp.active = false;
    }

    /**
     * Enumeration methods delegate so the tokenizer works wherever an Enumeration is expected.
     */
    public final boolean hasMoreElements() {
        return hasMoreTokens();
    }

    public final Object nextElement() {
        return nextToken();
    }
}
