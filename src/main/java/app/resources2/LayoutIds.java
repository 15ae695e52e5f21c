/*
 * Holds the main layout's numeric resource id as a static field for code that looks it up.
 */
package app.resources2;

/**
 * Layout ids, in the same pattern as the other id holders.
 */
public abstract class LayoutIds {
	public static int mainLayout = 2131427328;
}
