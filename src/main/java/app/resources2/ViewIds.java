/*
 * Mutable static int view ids, read by name. FullscreenActivity passes iconView, slideExitButton,
 * lockButton, vibrationToggle and rootLayout to findViewById.
 */
package app.resources2;

public abstract class ViewIds {
	public static int viewIdA = 2131230787;
	public static int iconView  = 2131230798;
	public static int viewIdC = 2131230817;
	public static int slideExitButton = 2131230818;
	public static int viewIdE = 2131230819;
	public static int lockButton = 2131230820;
	public static int viewIdG = 2131230821;
	public static int viewIdH = 2131230822;
	public static int viewIdI = 2131230823;
	public static int viewIdJ = 2131230824;
	/**
	 * If this id is not found in the inflated layout, findViewById returns null and the vibration
	 * setup in FullscreenActivity fails on first use.
	 */
	public static int vibrationToggle = 2131230825;
	public static int rootLayout = 2131230896;
	public static int viewIdM = 2131230956;
	public static int viewIdN = 2131231062;
	public static int viewIdO = 2131231063;
	public static int viewIdP = 2131231153;
	public static int backButton = 2131230832;
	public static int controlLayout = 2131230833;
	public static int piano = 2131230834;
	public static int songToggle = 2131230835;
	public static int danceToggle = 2131230836;
	public static int freeToggle = 2131230837;
	public static int loadingLayout = 2131230838;
	public static int statusText = 2131230839;
	public static int backgroundLayout = 2131230840;
}
