package unnamed;

/**
 * Base class of {@link ValidatedField}.
 */
public class Validator
{
    /**
     * The argument is not stored.
     */
    Validator(String s) {
    }

    /**
     * Returns at once when the disabled flag is set; does nothing else.
     * @param input the input string
     */
    public synchronized void validate(String input)
    {
        // Returns early when the flag is set; otherwise it also does nothing.
        if (SeldeNor.Resources.disabled)
        {
            return;
        }
    }
}
