/*
 * Plain static int fields referenced by name. None is final, so any code can reassign them and
 * every later read sees the new value.
 */
package app.resources;

/**
 * Resource ids.
 */
public abstract class ResIds {

	/**
	 * layoutIdA through layoutIdG are consecutive. layoutIdH starts a separate run, and layoutIdP
	 * to layoutIdQ skips two values, so one id cannot be derived from another by adding offsets.
	 */
	public static int layoutIdA = 2131230761;
	public static int layoutIdB = 2131230762;
	public static int layoutIdC = 2131230763;
	public static int layoutIdD = 2131230764;
	public static int layoutIdE = 2131230765;
	public static int layoutIdF = 2131230766;
	public static int layoutIdG = 2131230767;
	public static int layoutIdH = 2131231137;
	public static int layoutIdI = 2131231138;
	public static int layoutIdJ = 2131231139;
	public static int layoutIdK = 2131231140;
	public static int layoutIdL = 2131231141;
	public static int layoutIdM = 2131231142;
	public static int layoutIdN = 2131231143;
	public static int layoutIdO = 2131231144;
	public static int layoutIdP = 2131231145;
	public static int layoutIdQ = 2131231148;
	public static int layoutIdR = 2131231149;

	/**
	 * iconIdA through iconIdZ are 26 values exactly one apart, and iconIdZ is one below layoutIdA.
	 */
	public static int iconIdA = 2131230735;
	public static int iconIdB = 2131230736;
	public static int iconIdC = 2131230737;
	public static int iconIdD = 2131230738;
	public static int iconIdE = 2131230739;
	public static int iconIdF = 2131230740;
	public static int iconIdG = 2131230741;
	public static int iconIdH = 2131230742;
	public static int iconIdI = 2131230743;
	public static int iconIdJ = 2131230744;
	public static int iconIdK = 2131230745;
	public static int iconIdL = 2131230746;
	public static int iconIdM = 2131230747;
	public static int iconIdN = 2131230748;
	public static int iconIdO = 2131230749;
	public static int iconIdP = 2131230750;
	public static int iconIdQ = 2131230751;
	public static int iconIdR = 2131230752;
	public static int iconIdS = 2131230753;
	public static int iconIdT = 2131230754;
	public static int iconIdU = 2131230755;
	public static int iconIdV = 2131230756;
	public static int iconIdW = 2131230757;
	public static int iconIdX = 2131230758;
	public static int iconIdY = 2131230759;
	public static int iconIdZ = 2131230760;
}
