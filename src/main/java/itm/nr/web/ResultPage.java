package itm.nr.web;

/**
 * A page sent to the browser in answer to a search.
 */
public interface ResultPage {
}
