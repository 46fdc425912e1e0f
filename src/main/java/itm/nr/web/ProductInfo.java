package itm.nr.web;

public interface ProductInfo {

	public static final String COMPANY_NAME = "Acme Widgets Ltd.";

	public static final String COMPANY = "Acme";

	public static final String PRODUCT = "BrilaVel";

	public static final String PRODUCT_FULL_NAME = "Acme BrilaVel";

	public static final String VERSION = "3.1";

	public static final String WEBSITE = "http://www.acme.example";

	/**
	 * Holds an HTML entity, so it renders correctly only in HTML output.
	 */
	public static final String COPYRIGHT = "&copy;2003";

}
