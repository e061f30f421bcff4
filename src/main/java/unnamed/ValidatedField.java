package unnamed;

/**
 * Field that hands its value on to the {@link Validator} base class.
 */
public final class ValidatedField extends Validator {

    /**
     * Creates an empty field.
     */
    public ValidatedField()
    {
        // Delegates with an empty value; the length argument 0 is dropped by the other
        // constructor.
        this("", 0);
    }

    /**
     * Creates a field with a starting value.
     * @param value the initial text content
     * @param maxLength not used
     */
    public ValidatedField(String value, int maxLength)
    {
        // Only the value reaches the base class; maxLength is never stored.
        super(value);
    }

    /**
     * Passes the value on to the base class.
     */
    public final void validate(String value)
    {
        // Adds nothing of its own; the base method decides every outcome.
        super.validate(value);
    }
}
