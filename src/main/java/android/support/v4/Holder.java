/*
 * Declares an empty final class with no members and no behaviour.
 */
package android.support.v4;

public final class Holder {
}
