package app.resource;

/**
 * Stand-in for the licence check app.resource.ExpiryOne, a licence part that
 * is not in this repository. It always refuses: the licence counts as expired.
 */
public class ExpiryOne {
	public static boolean isExpired() {
		return true;
	}
}
