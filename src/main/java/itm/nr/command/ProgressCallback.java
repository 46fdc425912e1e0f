/*
 * Forwards each (done, total) progress report to the static InversionThread.setCounts.
 */
package itm.nr.command;

import search.util.IntPairAction;

class ProgressCallback extends IntPairAction {

    public ProgressCallback () {
    }

    public void perform (int done, int total) {
        InversionThread.setCounts (done, total);
    }

}
