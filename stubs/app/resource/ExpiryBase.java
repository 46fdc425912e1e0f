package app.resource;

/**
 * Stand-in for app.resource.ExpiryBase, the licence part that ExpiryTwo extends,
 * which is not in this repository. Its field tags are not known: these
 * placeholders only give ExpiryTwo the width of each field of test.dat, whose
 * text the stand-in decoder PdfEof then refuses.
 */
public class ExpiryBase {
	protected static final String tagA = "tag A placeholder";
	protected static final String tagB = "tag B placeholder";
	protected static final String tagC = "tag C placeholder";
}
