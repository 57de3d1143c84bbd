package app.account;

public class PayloadWrapper {
	/**
	 * Serialized under the key "l", the same key OrderMessage reads from its wrapper.
	 */
	@c.c.c.y.c_2("l")
	public String payload;
}
