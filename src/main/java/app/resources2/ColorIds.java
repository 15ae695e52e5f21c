/*
 * Three mutable static int fields, read by name.
 */
package app.resources2;

public abstract class ColorIds {

	public static int colorIdA = 2131099732;
	public static int colorIdB = 2131099733;
	public static int buttonSize = 2131099734;
}
