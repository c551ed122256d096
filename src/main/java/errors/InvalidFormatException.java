/*
 * Checked exception with no message; getInstance returns a new one on each call.
 */
package errors;

public final class InvalidFormatException extends Exception {
  public static InvalidFormatException getInstance() {
    return new InvalidFormatException();
  }
}
