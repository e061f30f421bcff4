package unnamed;

public final class OutOfRangeException extends Exception {
   public OutOfRangeException() {
      super("Out of Range");
   }
}
