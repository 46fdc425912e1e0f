package itm.nr.web;

import java.io.PrintStream;

public class NoResultsPage implements ResultPage {
	/**
	 * Create a response page for a search where no results were found
	 *
	 * @param to PrintStream to send output to user
	 */
	public NoResultsPage(final PrintStream to) {
		to.println("<html>");
		to.println(
            "<head><title>" + ProductInfo.PRODUCT_FULL_NAME
            + " - No Search Results</title></head>");
		to.println("<body BGCOLOR=\"#FFFFFF\" Link=\"#400080\">");
		to.println("<CENTER>");
		to.println("<hr>");
		to.println(
			"<FONT SIZE=3 COLOR=\"#400080\" FACE=\"ARIAL,HELVETICA\">"
			+ "This server could find no documents matching your request."
			+ "</FONT>"
			+ "<BR>");
		to.println(
			"<FONT SIZE=2 COLOR=\"#800040\" FACE=\"ARIAL,HELVETICA\">");
		// Warns that an empty result can also come from a request over a database limit.
		to.println(
	"(In rare cases, this may indicate that your request has exceeded a "
	+ "database limit)");
		to.println("</FONT>");
		to.println("<hr>");
		to.println("<BR>");
		// The product name is shown as a link to the WEBSITE constant.
		to.println("<FONT SIZE=2 COLOR=\"#000080\" FACE=\"ARIAL,HELVETICA\">"
             + "Thank you for searching with <FONT SIZE=3 COLOR=\"#004080\" "
             + "FACE=\"ARIAL,HELVETICA\"><A HREF=\""
             + ProductInfo.WEBSITE + "\"><B>"
             + ProductInfo.PRODUCT_FULL_NAME + "</B></A></FONT>");
		to.println("</FONT></center>");
		to.println(
			"<CENTER><BR><TABLE BORDER=0><TR><TD align=center>");
		to.println("<FONT SIZE=2 COLOR=\"#400080\" FACE=\"ARIAL,HELVETICA\">" +
                    "<BR>" + ProductInfo.COMPANY_NAME);
		to.println("<BR>Corp. "+ProductInfo.COPYRIGHT+"<BR>");
		to.println(
			"<FONT SIZE=3><B>......................</B></FONT>");
		to.println("</FONT></TD></TR></TABLE></CENTER>");
		to.println("</body></html>");
		// Flushes and then closes the stream, so the caller cannot write to it after constructing
		// this page.
		to.flush();
		to.close();
	}
}
