package app.doc;

import java.io.IOException;

/**
 * A character tree too large to keep in memory: each look-up reads the blocks of the tree file
 * that it needs (DocumentParser.match).
 */
public class StreamDocument extends DocumentParser {

    public StreamDocument(String treeFileName) throws IOException {
        super(treeFileName);
    }

    public boolean matches(String word) throws IOException {
        TreeNode node = new TreeNode();
        node.word = word;
        match(node);
        return node.found;
    }
}
