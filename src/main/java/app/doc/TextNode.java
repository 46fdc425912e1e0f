/*
 * Holds a label, flags, positions and counters in public fields, plus a next reference for
 * chaining instances.
 */
package app.doc;

public class TextNode {
    public String label = "";
    public boolean isValid = false;
    public boolean isHidden = false;
    public int startPos = 0;
    public int endPos = 0;
    public int count = 0;
    public int index = 0;
    public int size = 0;
    public TextNode next = null;
    public short kind = 0;
}
