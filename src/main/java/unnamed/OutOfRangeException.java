/*
 * Unchecked exception whose message is always the fixed text Out of Range.
 */
package unnamed;

public final class OutOfRangeException extends RuntimeException {
   public OutOfRangeException() {
      super("Out of Range");
   }
}
