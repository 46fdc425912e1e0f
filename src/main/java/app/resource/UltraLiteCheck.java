package app.resource;

public class UltraLiteCheck {
	// both trial checks have to pass
	public static void main(String[] args) {
    // The second check runs only when the first reports not expired.
    if (!ExpiryOne.isExpired() && !ExpiryTwo.isExpiredTwo()) {
		System.out.println("\nEnjoy your UltraLite!");
    }
    else {
		  System.out.println("\nYou better buy a new UltraLite!");
    }
  }
}
