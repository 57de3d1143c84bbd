/*
 * Gson model whose payload field is filled from the JSON key "l".
 */
package app.account;

public class PayloadWrapper {
	@com.google.gson.annotations.SerializedName("l")
	public String payload;
}
