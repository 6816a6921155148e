/*
 * Mutable record of a key, a value, a type string and an enabled flag, with no behaviour.
 */
package android.support.v4;

public final class TradeInfo {

	public String value;

	public String key;

	public String type;

	public boolean enabled;
}
