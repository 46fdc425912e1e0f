package itm.nr.ui;

import brilavel.serve.NRServer;

import java.awt.Frame;

/**
 * A dialog to shutdown the whole server.
 */

class ShutdownDialog extends MessageDialog {
    /**
     * Constructor.
     * 
     * @param owner
     *            Owner of this Dialog
     */
    public ShutdownDialog(Frame owner) {
        super(owner, "Shutting down the server disables seaching.\n"
                + "Do you wish to shutdown ?",
                "NetResults Shutdown",
                MessageDialog.BUTTON_OK | MessageDialog.BUTTON_CANCEL, 
                true);
    }

    /**
     * Callback method when "ok" is pressed.
     */
    public void onOk() {
        NRServer.shutdown();
    }
}
