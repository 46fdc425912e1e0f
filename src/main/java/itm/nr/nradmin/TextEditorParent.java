/*
 * Callbacks a TextEditor uses to fetch tags, load and save text by name, and confirm closing.
 */
package itm.nr.nradmin;

import java.util.Vector;

public interface TextEditorParent extends NetworkReceiver {

	void closeConfirmation(TextEditor editor);

	Vector getTags();

	boolean reloadText(String filename, TextEditor receiver);

	boolean saveText(String filename, String body);

}
