/*
 * Checked exception; getInstance builds a new instance on each call.
 */
package errors;

public final class BadChecksumException extends Exception {
  public static BadChecksumException getInstance() {
    return new BadChecksumException();
  }
}
