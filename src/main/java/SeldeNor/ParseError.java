package SeldeNor;

/**
 *
 * Exception to throw if something goes wrong with a formula.
 */
public final class ParseError extends Error{
    /**
     * Extends Error, so callers do not have to declare or catch it.
     */
    ParseError(String message) {
        super(message);
    }
}
