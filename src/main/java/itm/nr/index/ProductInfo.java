package itm.nr.index;

/**
 * Product identity strings; fields of an interface are implicitly public static final.
 */
public interface ProductInfo {

	String COMPANY_NAME = "Example Software Corp.";
	String PRODUCT_SHORT_NAME = "ExampleCo";
	String PRODUCT_NAME = "BrilaVel";
	String FULL_PRODUCT_NAME = "ExampleCo BrilaVel";
	String PRODUCT_VERSION = "3.1";
	String PRODUCT_URL = "http://www.exampleco.example";
	String COPYRIGHT_NOTICE = "&copy;2001";
}
