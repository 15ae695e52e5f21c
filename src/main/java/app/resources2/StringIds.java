/*
 * Mutable static int string resource ids, read by name.
 */
package app.resources2;

public abstract class StringIds {
	public static int stringIdA = 2131755080;
	public static int stringIdB = 2131755204;
	public static int stringIdC = 2131755223;
	public static int stringIdD = 2131755225;
	public static int stringIdE = 2131755226;
	public static int stringIdF = 2131755228;
	public static int stringIdG = 2131755230;
	public static int stringIdH = 2131755246;
	/**
	 * FullscreenActivity passes this to Toast.makeText as a resource id.
	 */
	public static int lockEscapeMessage = 2131755008;
}
