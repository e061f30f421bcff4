/*
 * Wraps one double in an immutable holder; the source argument is not stored.
 */
package unnamed;

final class Reading {
  public final double value;

  Reading(double source, double val) {
    this.value = val;
  }
}
