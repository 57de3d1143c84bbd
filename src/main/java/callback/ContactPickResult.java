/*
 * Receives a picked contact's name and number, the number in two parts.
 */
package callback;

public interface ContactPickResult {
  void onContactPicked(String name, String firstDigits, String restDigits);
}
