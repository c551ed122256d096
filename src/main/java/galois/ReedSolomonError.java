/*
 * Checked exception that carries only a message.
 */
package galois;

public final class ReedSolomonError extends Exception {
  public ReedSolomonError(String message) {
    super(message);
  }
}
