package unnamed;

/**
 * The last touch point of the list screens (SolubilityScreen, IonPickerCanvas): stored by their
 * pointer handlers and read when the queued touch is handled in paint.
 */
final class PointerState {
    public static int pointerX;
    public static int pointerY;
}
