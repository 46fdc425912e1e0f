package app.doc;

import itm.nr.index2.NodeChoiceLettersLimitException;
import search.util.CompressedInt;
import search.util.FileUtil;
import search.util.Holder;
import search.util.Log;

import java.io.IOException;
import java.util.Vector;

public abstract class DocumentParser extends CharTree {

    /**
     * One scratch Holder serves matchNode, its recursive calls and the decode helpers. Its value
     * only holds a result right after the call that set it.
     */
    protected Holder holder = new Holder(0);
    protected int headerSize;
    protected int[] charOffsets;
    protected int bufferLength;
    /**
     * Field initializers run only after super(...) returns, so this depends on the CharTree
     * constructor having opened treeFile.
     */
    protected long fileLength = treeFile.length();
    protected int pendingCount;
    /**
     * This field is static, so every parser instance shares the most recently decoded prefix
     * value.
     */
    protected static int lastEncodedValue = 0;
    protected boolean matchFlag;
    protected boolean useIndexRead;
    protected SearchHit searchHit;

    /**
     * Create a DocumentParser object using the given file for the message index.
     */
    public DocumentParser(String treeFileName) throws IOException {
        super(treeFileName, "");
    }

    /**
     * Find a value in the binary tree.
     * Return:    -1 if there is no match (Do not seek to any outside file.)
     *      otherwise return the number of bytes actually matched for no exact match <= max
     */
    public int matchNode(char c, byte[] b, int max, Holder startIndex, int initialCount,
            boolean sectionFlag, int mode) {
        int i = 0;
        short nodeType;
        int count = 0;                  /* count of entries for an internal node */
        int index = startIndex.getValue();
        if (index >= max) { return -1; }
        // The top two bits of the node byte give its kind: 0 internal, 1 leaf, 2 extension, 3 an
        // encoded-integer prefix that comes before the real node byte. The decoded prefix goes
        // into the static lastEncodedValue, and the kind is then read again from the byte after
        // it.
        nodeType = (short) ((b[index] & 0xff) >> 6);
        if (nodeType == 3) {   /* encoded integer */
            index++;
            holder.value = index;
            readCompressedIntFrom(smallBuffer, b, holder);
            index = holder.getValue();
            lastEncodedValue = CompressedInt.decodeEncodedInt(smallBuffer);
            nodeType = (short) ((b[index] & 0xff) >> 6);
        }

        boolean extf = true;
        short tag = (short) ((short) (b[index] & 0xff) & 0x3f);  //read node tag
        index++;
        // A six-bit tag of 63 is an escape: the real count is in the next byte, which allows
        // values up to 255.
        if (tag == 63) {
            tag = (short) (b[index++] & 0xff);
        }

        /* position right after the node's characters */
        int endPos = tag + index;
        // A node whose characters would run past max gives no match, so reads stay within the
        // bytes actually loaded.
        if (endPos > max) { return -1; }

        // Internal node: tag child characters in ascending order, followed by their subtrees in
        // the same order. A stored byte above c ends the search early. To reach the matching
        // child, the count subtrees before it are skipped by recursing with sectionFlag set.
        if (nodeType == 0) { /* internal node */
            if (!sectionFlag) {
                for (int j = 0; j < tag; j++) {
                    if (((short) b[index + j] & 0xff) > c) { return -1; }
                    if (((short) b[index + j] & 0xff) == c) { matchFlag = true; break; }
                    count++;
                }
                // count reaching tag means no child character equalled c, so no branch exists for
                // it.
                if (count == tag && c != ((short) b[index + tag - 1] & 0xff)) { return -1; }
                for (int j = 0; j < count; j++) {
                    holder.value = endPos;
                    if (matchNode(c, b, max, holder, initialCount, true, mode) == -1) {
                        return -1;
                    }
                    endPos = holder.getValue();
                }
            } else {
                for (int j = 0; j < tag; j++) {
                    holder.value = endPos;
                    if (matchNode(c, b, max, holder, initialCount, true, mode) == -1) {
                        return -1;
                    }
                    endPos = holder.getValue();
                }
            }   // end of internal node
        } else  if (nodeType == 1) { /* leaf node */

            // With sectionFlag set, the node is only skipped: for a leaf that means its characters
            // and then the node that follows.
            if (sectionFlag) {
                holder.value = endPos;
                if (matchNode(c, b, max, holder, initialCount, true, mode) == -1) { return -1; }
                endPos = holder.getValue();
            } else {
                if (((short) b[index] & 0xff) != c) {
                    return -1;
                }  // character mismatch

                // For a matched leaf or extension, i is the number of the node's characters still
                // to compare, and endPos stops just past the first one. For tag 4 the result is i = 3
                // and endPos = index + 1. The caller compares the remaining bytes one input character
                // at a time.
                i = tag - 1;
                endPos = index + tag - i;
            }
        } else if (nodeType == 2) { /* extension node */
            if (!sectionFlag) {
                if (tag != 0) {
                    if (((short) b[index] & 0xff) != c) {
                        return -1;
                    }  // character mismatch

                    i = tag - 1;
                    endPos = index + tag - i;
                }
            } else {
                if (extf != true) {
                    endPos = endPos + 1 + ((short) b[endPos] & 0xff);
                }                              // -tag, +1 byte MSB of size
                // Skips initialCount bytes after the node. match() passes addressSize here in the
                // accelerator and 0 inside a tree block.
                endPos = endPos + initialCount;
                if (mode == 1) {  /* recursive mode after matching q word */
                    if (fieldMode == 0) {
                        // Skips eight bytes, which are the two 4-byte ints that match() reads as
                        // forValue and tryValue when fieldMode is 0.
                        for (int j = 1; j <= 8; j++) {
                            endPos++;
                        }    // skip two 4 byte ints
                    } else {
                        // With accelerator fields, two compressed ints follow and both are
                        // skipped. The values are left in smallBuffer.
                        if (hasAccelFields) {
                            holder.value = endPos;
                            readCompressedIntFrom(smallBuffer, b, holder);
                            endPos = holder.getValue();
                            holder.value = endPos;
                            readCompressedIntFrom(smallBuffer, b, holder);
                            endPos = holder.getValue();
                        } else if (hasTagEight) {
                            holder.value = endPos;
                            /* read the encoded integer value of the count */
                            readCompressedIntFrom(smallBuffer, b, holder);
                            endPos = holder.getValue();
                            /* read the encoded integer value of the section */
                            CompressedInt.decodeEncodedInt(smallBuffer);
                        }
                    }
                }
            }
        }   // reading extension node

        // The caller's holder receives the position after the node, even when the return value is
        // 0.
        startIndex.value = endPos;
        return i;
    }   // end of matchNode( ) method

    /**
     * matchStrings for Query searching.
     */
    public void match(TreeNode input) throws IOException {

        int count = 0;
        int index = 0;
        int startPos = 0;

        int offset = 0; /* pointer in the tree buffer; i.e. array */
        short ptr = 0; /* index of the char in the word being matched */

        boolean tbFlag = false;
        short lgh = 0;
        boolean found = true;
        matchFlag = false;

        short prevlen = 0;
        /* check for internal lengths*/
        int maxtest = input.word.length();

        while (true) {

            char c;
            if (input.word.length() > ptr) {
                c = input.word.charAt(ptr++);
            } else {
                // Past the end of the word, every read yields '\0', which serves as the
                // end-of-word marker.
                c = '\0';
            }
            maxtest--;

            if (c == '\0') { /* done with the word, could be a T-word */
                // An empty word, or one ended before any node was entered, returns without setting
                // found or any other result field on input.
                if (tbFlag == false && offset == 0) {
                    return;
                }
            } else {
                matchFlag = false;
            }

            if (count != 0) { /* if count=0)) > 0 then node matched, but word continue */
                // While inside a node, each input character must equal the next stored byte. The
                // bytes come from the accelerator buffer, or from the tree block once tbFlag is
                // set.
                if (tbFlag == false && c != ((short) accelBuffer[offset++] & 0xff)
                        || (tbFlag == true && c != ((short) treeBuffer[offset++] & 0xff))) {/* If indeed there is a match, or it is a T-word match */
                    found = false;
                    break;    /* character mismatch */
                } else {
                    count--;
                    if (count > -1) {
                        continue;    /* still caching */
                    }
                }
            }
            /* in case of non-T-word matching before reaching the cache word */
            if (!tbFlag) {
                holder.value = offset;
                count = matchNode(c, accelBuffer, accelBytesRead, holder, addressSize, false, 0);  // match node

                if (count == -1) { /* node does not match */
                    /* character mismatch */
                    found = false;
                    break;
                }
                offset = holder.getValue();

                // An extension node reached with no characters left over holds a big-endian
                // tree-file address of addressSize bytes after its first byte. With addressSize 3
                // and bytes 01 02 03, startPos is 66051.
                if (count == 0 && ((short) accelBuffer[offset] & 0xff) >> 6 == 2) { /* extended node and match equal length*/
                    startPos = 0;
                    for (int i = 0; i < addressSize; i++) {   /* new buffer address */
                        startPos = (startPos << 8) + ((short) accelBuffer[offset + 1 + i] & 0xff);
                    }
                    try {
                        treeFile.seek(startPos);
                    } catch (IOException e) {
                        throw new IOException("FATAL... Unable to seek in tree file.");
                    }
                    try {
                        // The number of bytes read becomes the bound for matchNode inside the
                        // block.
                        index = treeFile.read(treeBuffer, 0, blockSize);
                    } catch (IOException e) {
                        throw new IOException("FATAL problem reading tree file.");
                    }
                    offset = 0;
                    tbFlag = true; /* -- T_WORD MATCHING -- OPTIMIZED */
                    short a;
                    // A block may open with an encoded-integer prefix. Reading it also sets
                    // input.encodedPrefixRead.
                    short nodeType = (short) (((short) treeBuffer[0] & 0xff) >> 6);
                    if (nodeType == 3) {   /* encoded integer */
                        offset++;
                        holder.value = offset;
                        readCompressedIntFrom(smallBuffer, treeBuffer, holder);
                        offset = holder.getValue();
                        lastEncodedValue = CompressedInt.decodeEncodedInt(smallBuffer);
                        nodeType = (short) (((short) treeBuffer[offset] & 0xff) >> 6);
                        input.encodedPrefixRead = true;
                    }

                    if (c == '\0') {  /* word is EXACT match */
                        if (nodeType == 2) { /*extended node */
                            found = true;
                            offset++; /*skip the count byte */
                            break;
                        }
                    }
                    if (nodeType == 2) { /*extended node */
                        a = (short) ((short) (treeBuffer[offset] & 0xff) & 0x3f);
                        lgh = a; /* keep */
                        prevlen = 1; /* mark the end of word length reached */
                        // When the low six bits are zero, one more byte is skipped.
                        if ((treeBuffer[offset] & 0x3f) == 0) {
                            offset++; /* additional byte length for 63 or more - skip size */
                        }
                    }
                }
            } else { /* In matching in T_WORD mode */
                if (count != 0) {    /* still caching */
                    if (c != (char) ((short) treeBuffer[offset++] & 0xff)) {
                        found = false;
                        break;    /* character mismatch */
                    }
                    count--;
                    if (count > -1) {
                        continue;
                    }
                }
                if (c == '\0' && prevlen != 0) {
                    if (lgh != 0) {
                        if (matchFlag) {
                            found = false;
                        }
                    }
                    break;
                } /* else no char count to compare, must be beginning of sym chars */
                holder.value = offset;
                count = matchNode(c, treeBuffer, index, holder, 0, false, 1);
                offset = holder.getValue();
                if (count == -1) {
                    found = false;
                    break;
                } else { /* match one more node level */
                    if (count == 0) {
                        short a;
                        short nodeType = (short) (((short) treeBuffer[offset] & 0xff) >> 6);
                        if (prevlen == 0 && nodeType == 3) {   /* encoded integer */
                            offset++;
                            holder.value = offset;
                            readCompressedIntFrom(smallBuffer, treeBuffer, holder);
                            offset = holder.getValue();
                            lastEncodedValue = CompressedInt.decodeEncodedInt(smallBuffer);
                            nodeType = (short) (((short) treeBuffer[offset] & 0xff) >> 6);
                            input.encodedPrefixRead = true;
                        }

                        if (prevlen != 0) { /* last char been unmatched before, word not match*/
                            if (maxtest > 0) { /* characters are not all matched */
                                found = false;
                            }
                            break;
                        } else {
                            if (nodeType == 2) { /*extended node */
                                a = (short) ((short) (treeBuffer[offset] & 0xff) & 0x3f);
                                lgh = a; /* keep */
                                prevlen = 1; /* mark the end of word length reached */
                                if ((treeBuffer[offset] & 0x3f) == 0) {
                                    offset++; /* additional byte length for 63 or more - skip size */
                                }
                                /* go ahead a byte, the length is the next byte */
                                if (lgh == 0) { /* is it safe to say T_word exactly matches current string? */
                                    // The word matches exactly only when its terminator has also
                                    // been consumed.
                                    if (maxtest == -1) { /* yes, the T_word does match the string */
                                        found = true;
                                        break;
                                    }
                                }
                                // The word's remaining length must equal the stored length, or the
                                // word is rejected.
                                if (maxtest != lgh) { /* length not matched*/
                                    found = false;
                                    break;
                                }
                            }
                        }
                    } /* ... else still matching branches */
                }
            }
            // Ending the word at any nonzero offset counts as found.
            if (c == '\0' && offset != 0) {
                found = true;
                break;
            } /* Ensure 63-sym test for presence in tree */
        }

        input.found = found;

        if (found) {
            // Absolute file position of the record: the block start plus the offset inside it. It
            // is 0 plus the buffer offset if no block was read.
            input.address = offset + startPos;
            byte[] bytes = new byte[4];
            // fieldMode 1: a variable-length encoded int comes first. Its byte length (count)
            // tells where the second value starts. Any fieldMode other than 0 or 1 reads nothing.
            if (fieldMode == 1) {  // Back exist
                for (int i = 0; i < 4; i++) {
                    // These reads depend on the 4 spare bytes that loadAccelerator adds to
                    // treeBuffer.
                    bytes[i] = treeBuffer[offset + i];
                }
                count = CompressedInt.decodeEncodedInt(holder, bytes);
                input.count = holder.getValue();
                for (int i = 0; i < 4; i++) {
                    bytes[i] = treeBuffer[offset + i + count];
                }
                input.position = CompressedInt.decodeEncodedInt(bytes);
            } else  if (fieldMode == 0) {   // Back not exist
                for (int i = 0; i < 4; i++) {
                    bytes[i] = treeBuffer[offset + i];
                }
                input.forValue = FileUtil.bytesToInt(bytes);
                for (int i = 0; i < 4; i++) {
                    bytes[i] = treeBuffer[offset + 4 + i];
                }
                input.tryValue = FileUtil.bytesToInt(bytes);
            }
        }
    }

    public abstract boolean matches(String word) throws IOException;

    /**
     * Search for a wildcard value in the binary tree.
     * return address of next node
     */
    public Vector search(TreeNode input, boolean prefixMode) throws IOException {

        int count = 0;
        int index = 0;
        int startPos = 0;

        int offset = 0; /* pointer in the tree buffer; i.e. array */
        short pos = 0; /* index of the char in the word being matched */

        boolean isTTW = false; /* flags it is T_word */
        short sLen = 0; /* T_Word length */
        boolean found = true; /* complete match */
        matchFlag = false;

        short prevlen = 0;
        /* check for internal lengths*/
        int maxtest = input.word.length();
        String ttWord = new String(); /* T_word */

        // The returned Vector is the nodes field itself, so each call clears the results an
        // earlier call returned.
        nodes.removeAllElements();

        while (true) {
            char c;
            if (input.word.length() > pos) {
                c = input.word.charAt(pos++);
            } else {
                c = '\0';
            }
            maxtest--;

            if (c == '\0') {
                if (isTTW == false && offset == 0) {
                    return nodes;
                } /* else it is beginning of T-word */
                else if (isTTW == false) {
                    Log.log(this.getClass().getName(), input.word + ": "
                            + "unable to perform wildcard search. Please try longer wildcard.\n", 2);
                    return nodes;
                }
                // At the end of the pattern, the rest of the current node's characters are
                // appended to ttWord to complete the word. The loop then reads '\0' again with
                // count at 0.
                if (count > 0) {  /* caching */
                    while (count > 0) { /* go ahead to complete */
                        count--;
                        ttWord = ttWord + (char) (treeBuffer[offset] & 0xff);
                        offset++;
                        if (sLen > 0) {
                            sLen--;
                        }
                    }
                    continue;    /* still caching */
                }
                else {
                    matchFlag = false;
                    // The extension's remaining sLen characters follow one skipped byte.
                    if (sLen > 0) {  /* caching */
                        offset++;
                        while (sLen > 0) { /* go ahead and complete */
                            ttWord = ttWord + (char) (treeBuffer[offset++] & 0xff);
                            sLen--;
                        }
                    } else if (prevlen == 0) {
                        matchFlag = true;
                    }
                }
                break; /* else current position has the waiting list. go to nodes */
            } else { /* c is not '\0' */
                matchFlag = false;     // common flag for all this file
                if (count != 0) {   // before reaching the cache word
                    if (isTTW == false && c != ((short) accelBuffer[offset++] & 0xff)
                            || isTTW == true && c != ((short) treeBuffer[offset++] & 0xff)) { // character mismatch if indeed there is a match
                        found = false;
                        break;                   /* character mismatch */
                    } else {
                        count--;
                        if (count > -1) {
                            if (maxtest == 0) {
                                sLen = 0;    /* count is not 0, word is complete */
                            }
                            continue;    /* still caching */
                        }
                    }
                }
                if (isTTW == false) { // still in the tree, not reaching T-word subtree
                    holder.value = offset;
                    count = matchNode(c, accelBuffer, accelBytesRead, holder, addressSize, false, 0);  // match node
                    if (count == -1) {
                        found = false;
                        break;
                    }// index not matched, match empty list returned
                    offset = holder.getValue();
                    // A block is also loaded when the pattern runs out in the accelerator (maxtest
                    // 0), not only at an extension node.
                    if ((count == 0 && ((short) accelBuffer[offset] & 0xff) >> 6 == 2) || maxtest == 0) { // extended node and match equal length
                        if (maxtest > 0) { // not at equal length
                            startPos = 0;
                            for (int i = 0; i < addressSize; i++) {   /* new buffer address */
                                startPos = (startPos << 8) + ((short) accelBuffer[offset + 1 + i] & 0xff);
                            }
                            useIndexRead = false;
                        } else { // check index for other branch , c is '\0', in tree
                            // The start block comes from the header table for the first character.
                            // Matching restarts at the second character, with maxtest reset to
                            // fit. A character missing from the table gives -1, and seeking there
                            // fails with the FATAL seek error.
                            startPos = charOffsets[input.word.charAt(0)];
                            if (pos > 1) {
                                pos = 1;
                                maxtest = input.word.length() - 1;
                            } /* reset both */
                            useIndexRead = true; //loaded from index,not from tree stream
                        }
                        try {
                            treeFile.seek(startPos);
                        } catch (IOException e) {
                            throw new IOException("FATAL... Unable to seek in tree file.");
                        }
                        try {
                            if (useIndexRead) { //index in header
                                // A start block from the table is bufferLength bytes long; an
                                // addressed block is blockSize bytes long.
                                index = treeFile.read(treeBuffer, 0, bufferLength);
                            } else {
                                index = treeFile.read(treeBuffer, 0, blockSize);
                            } // tree branch cost 2 reads for each word
                        } catch (IOException e) {
                            throw new IOException("FATAL problem reading tree file.");
                        }
                        offset = 0;
                        isTTW = true; /* mark T-word match in process */
                        short nodeType = (short) (((short) treeBuffer[0] & 0xff) >> 6);
                        if (nodeType == 3) {   /* encoded integer */
                            offset++;
                            holder.value = offset;
                            readCompressedIntFrom(smallBuffer, treeBuffer, holder);
                            offset = holder.getValue();
                            lastEncodedValue = CompressedInt.decodeEncodedInt(smallBuffer);
                            nodeType = (short) (((short) treeBuffer[offset] & 0xff) >> 6);
                            input.encodedPrefixRead = true;
                        }

                        if (c == '\0') {  /* word is EXACT match, look for empty list */
                            if (nodeType == 2) { /*extended node */
                                offset++; /*skip the length byte */
                                break;    /* exit from while */
                            }
                        }

                        if (nodeType == 2) { /*extended node */
                            short a = (short) ((short) (treeBuffer[offset] & 0xff) & 0x3f);
                            sLen = a; /* keep */
                            prevlen = 1; /* mark the end of word length reached */
                            if ((treeBuffer[offset] & 0x3f) == 0) {
                                offset++; /* additional length byte for the 63 or more length - skip one size byte */
                            }
                        }
                    }
                } else {    /* in tree and T-word matching - exclusive matching of T_word */
                    if (count != 0) {    /* still caching */
                        if (c != (char) ((short) treeBuffer[offset++] & 0xff)) {
                            found = false;
                            break;                  /* character mismatch */
                        }
                        count--;
                        if (count > -1) {
                            continue;
                        }
                    }
                    if (c == '\0' && prevlen != 0) {
                        if (sLen != 0) {
                            if (matchFlag) {
                                found = false;
                            }
                        }
                        break;
                    } /* else no char count to compare, must be beginning of sym chars */
                    holder.value = offset;
                    count = matchNode(c, treeBuffer, index, holder, 0, false, 1);
                    offset = holder.getValue();
                    if (count == -1) {
                        found = false;
                        break;
                    }
                    //count == 0 at this stage, the c is matched in a SN
                    if (sLen > 0) {
                        sLen--; /* get count on waiting rooms */
                    }
                    if (count == 0) {
                        short nodeType = (short) (((short) treeBuffer[offset] & 0xff) >> 6);    /* it is not a SN so skip */
                        if (prevlen == 0 && nodeType == 3) {   /* encoded integer */
                            offset++;
                            holder.value = offset;
                            readCompressedIntFrom(smallBuffer, treeBuffer, holder);
                            offset = holder.getValue();
                            lastEncodedValue = CompressedInt.decodeEncodedInt(smallBuffer);
                            nodeType = (short) (((short) treeBuffer[offset] & 0xff) >> 6);
                            input.encodedPrefixRead = true;
                        }

                        if (prevlen != 0) { /* last char been unmatched before, word not match*/
                            if (maxtest > 0) { /* more characters are not matched */
                                found = false;
                            }
                            break;
                        } else {
                            if (nodeType == 2) { /*extended node */
                                short a = (short) ((short) (treeBuffer[offset] & 0xff) & 0x3f);
                                sLen = a; /* keep */
                                prevlen = 1; /* mark the end of word length reached */
                                if ((treeBuffer[offset] & 0x3f) == 0) {
                                    offset++; /* additional length byte for 63 or more - skip one size byte */
                                }
                                /* go ahead a byte, the length is the next byte */
                                if (maxtest > sLen) { /* length not matched, the length is too long*/
                                    found = false;
                                    break;
                                }
                            }
                        }
                    }   /* ... else still matching branches */
                }
            }
            if (c == '\0' && offset != 0) {
                break;
            }
        }

        input.found = found;
        input.address = offset + startPos;

        // The words under the hit are read by readTree. NodeChoiceLettersLimitException only stops the
        // adding, so the hits collected so far are still returned.
        if (found && matchFlag && maxtest <= 0) {        // not cut at index
            try {
                readTree(startPos + offset, input.word + ttWord);
            } catch (NodeChoiceLettersLimitException userException) {
            }
            return nodes; // input is the key, offset is the address
        }

        if (ttWord.length() > 0) {
            // input.word is changed to the completed word.
            input.word = input.word + ttWord;
        }
        if (found) { /* input.found */
            searchHit = new SearchHit();
            searchHit.word = input.word;   // build search hit here
            byte[] bytes = new byte[4];
            if (fieldMode == 1) {  // 1: Back exist
                for (int i = 0; i < 4; i++) {
                    bytes[i] = treeBuffer[offset + i];
                }
                count = CompressedInt.decodeEncodedInt(holder, bytes);
                searchHit.count = input.count = holder.getValue();
                for (int i = 0; i < 4; i++) {
                    bytes[i] = treeBuffer[offset + i + count];
                }
                input.position = CompressedInt.decodeEncodedInt(bytes);
                searchHit.position = input.position;
                nodes.addElement(searchHit);
            } else if (fieldMode == 0) {                        // 0: Back not exist
                for (int i = 0; i < 4; i++) {
                    bytes[i] = treeBuffer[offset + i];
                }
                input.forValue = FileUtil.bytesToInt(bytes);
                for (int i = 0; i < 4; i++) {
                    bytes[i] = treeBuffer[offset + 4 + i];
                }
                input.tryValue = FileUtil.bytesToInt(bytes);
            }
        }   // end of if( found )

        return nodes; // input is the key, offset is the address
    }

    public void loadAccelerator() throws IOException {
        // Sized to accelLength, though only accelLength - headerSize bytes are read into it.
        accelBuffer = new byte[accelLength];

        int length;
        try {
            // The header must be read first, because it sets headerSize, blockSize and bufferLength,
            // which the next steps use.
            readAccelHeader();
            accelFile.seek(headerSize);
            length = accelLength - headerSize;
            accelBytesRead = accelFile.read(accelBuffer, 0, length);
        } catch (IOException ioException) {
            throw new IOException("IOException raised reading accelerator file.");
        }

        if (accelBytesRead == -1) {
            Log.log(this.getClass().getName(), "ERROR end of file encountered while loading access file.",
                    1);
            throw new IOException("End of file encountered while loading access file.");
        }

        // A short read is only logged. accelBytesRead still bounds matching to the bytes actually
        // read.
        if (accelBytesRead != length) {
            Log.log(this.getClass().getName(), "\r\nWARNING... unable to read access tree completely"
                    + "\r\n\t\tTree size = " + length +
                    "; total bytes read = " + accelBytesRead + "\n",
                    1);
        }

        // size the node buffer for the larger of the two block sizes
        if (blockSize >= bufferLength) {
            treeBuffer = new byte[blockSize + 4];
        } else {
            treeBuffer = new byte[bufferLength + 4];
        }

    }

    private void readAccelHeader() throws IOException {

        byte[] tempBuffer = new byte[3];
        accelFile.seek(0);
        // Header layout: a 2-byte unsigned size, then a 3-byte blockSize and a 3-byte bufferLength (8
        // bytes in all). After that come table entries of one character byte plus addressSize
        // offset bytes. With headerSize 48 and addressSize 4, that is 8 entries.
        headerSize = accelFile.readUnsignedShort();

        accelFile.readFully(tempBuffer);
        // A big-endian 24-bit value, from 0 to 16777215.
        blockSize = ((tempBuffer[0] & 0xff) << 16) | ((tempBuffer[1] & 0xff) << 8) | (tempBuffer[2] & 0xff);

        accelFile.readFully(tempBuffer);
        bufferLength = ((tempBuffer[0] & 0xff) << 16) | ((tempBuffer[1] & 0xff) << 8) | (tempBuffer[2] & 0xff);

        /* begin reading start nodes' offsets */
        int tablesize = (headerSize - 8) / (1 + addressSize);
        charOffsets = new int[256]; /* if complete char set is used */
        int n;
        // -1 marks characters that have no start node.
        for (n = 0; n < 256; n++) {
            charOffsets[n] = -1;
        }/* initialize all to invalid */

        for (n = 1; n <= tablesize; n++) {
            short ch = (short) (accelFile.readByte() & 0xff);
            int pval = 0;
            for (int i = 0; i < addressSize; i++) {
                pval = (pval << 8) + (accelFile.readByte() & 0xff);
            }
            // If a character appears twice in the table, its last entry wins.
            charOffsets[ch] = pval;
        }
        /* end reading start nodes' offsets */
    }

}
