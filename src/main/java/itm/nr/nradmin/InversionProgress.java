/*
 * Shows the progress of an index build in a window with a message field, a progress bar and stop
 * and close buttons. show() takes the database name from AdminUI and starts a thread whose run
 * loop calls pollStatus every five seconds. pollStatus asks the server for index status through
 * the NRCP client, stores the phase, percent and message, and repaints; paint then pushes these
 * values to the bar through updateBar. Polling ends when finishBuild or hide clears the thread
 * field.
 */
package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Frame to show progress of building an index.
 */

public class InversionProgress extends Frame implements Runnable, ActionListener {

  public static final int MASTER_VECTOR = 1;
  public static final int PARSING = 2;
  public static final int MERGING = 3;
  public static final int INDEXING = 4;
  public static final int CHARACTER_TREE = 5;
  /**
   * LAST_PHASE equals CHARACTER_TREE; pollStatus treats reaching it at 100 percent as completion.
   */
  public static final int LAST_PHASE = 5;

  private ProgressBar progressBar;
  private int phase;
  private double progress;
  private double barValue;
  private String message;
  private TextField messageField;
  private Button stopButton;
  private Button closeButton;
  private AdminUI adminUI;

  private Thread thread = null;
  private String host = null;
  private int port;
  private String user;
  private String password;
  private String activeHost = null;
  private int activePort;
  private String activeUser;
  private String activePassword;
  private String database = null;


  public InversionProgress (AdminUI adminUI) {
    super("Index Progress Window");
    this.adminUI = adminUI;
    setFont(new Font("Dialog", Font.BOLD, 12));
    setBackground(Color.lightGray);
    setLayout(new BorderLayout());

    messageField = new TextField(80);
    messageField.setEditable(false);
    Container barPanel = new Panel();

    progressBar = new ProgressBar("Building Index");
    barPanel.setLayout(new GridLayout(1,1));
    barPanel.add(progressBar);
    Container buttonPanel = new Panel();
    stopButton = new Button("Stop Building!");
    stopButton.addActionListener(this);
    closeButton = new Button("Close Window...");
    closeButton.addActionListener(this);
    buttonPanel.add(stopButton);
    buttonPanel.add(closeButton);
    add("North", messageField);
    add("Center", barPanel);
    add("South", buttonPanel);
    // Only the constructor resets the phase, so a reopened window shows the last polled values
    // until the next poll.
    resetPhase();
    pack();
    setSize(400, 150);
  }

/**
 * Listens to actions in the window.
 */
 public void actionPerformed(ActionEvent evt) {
  if (evt.getSource() == closeButton) {
      hide();
    } 
  else if (evt.getSource() == stopButton) {

       // Tells the server to stop indexing on the active host and port; hide then ends the polling
       // thread.
       adminUI.getNRCPClient().index().stop(adminUI.getActiveHost(),
						    adminUI.getActivePort());
       hide();
    }
 } 

  private void resetPhase() {
    phase = MASTER_VECTOR;
    progress = 0;
    message = null;
  }

  private void finishBuild() {
    stopButton.setEnabled(false);
    repaint();
    getToolkit().sync();
    // Clearing thread makes the run loop exit after its current sleep, while the window stays open
    // showing the final message.
    thread = null;
  }

  public final void hide() {
    setEnabled(false);
    Thread t = thread;
    if (t != null) {
      // Stops the polling thread directly instead of waiting for its loop check, and clears
      // database, which pollStatus needs before it queries the server.
      synchronized (t) {
	t.stop();
      }
      database = null;
    }
    thread = null;
    super.hide();
  }

  public void paint(Graphics g) {
    updateBar();
    if (message != null) {
      messageField.setText(message);
    }
  }

  private void pollStatus() {
    // 'database' will already be set with a database name by the "show" method.
    if (database != null) {
      message = "Building [ " + database + " ] ...";
      NetworkResult nr = adminUI.getNRCPClient()
	.index().status(adminUI.getActiveHost(), adminUI.getActivePort());
      if (nr.isOK()) {
        Vector statuses = (Vector) nr.getResult();
        if (statuses != null && statuses.size() != 0) {
        for (int i = 0; i < statuses.size(); i++) {
          // Each status line is tokenized as INVERT followed by either PROGRESS with a phase
          // number and percent, or EXCEPTION with a message; any other line is ignored.
          String status = (String) statuses.elementAt(i);
          MadTokenizer t = new MadTokenizer();
          t.getArgs(status);
          String defaultValue = t.getToken(0);
          String invertTag = t.getToken(1);
          if (defaultValue != null && defaultValue.equals("INVERT") &&
              invertTag != null) {
            if (invertTag.equals("PROGRESS")) {
	      // A missing or non-numeric token causes the line to be skipped, but phase may already be
	      // updated if only the percent fails to parse.
	      try {
		phase = Integer.parseInt(t.getToken(2));
		progress = new Double(t.getToken(3)).doubleValue();
		if ((phase >= LAST_PHASE) && (progress >= 100)) {
		  message = "Finished building " + database;
		  finishBuild();
		}
	      } 
	      catch (NullPointerException e) {
	      } 
	      catch (NumberFormatException e) { }
	    } 
            else if (invertTag.equals("EXCEPTION")) {
              message = t.getToken(2);
	      finishBuild();
	    }
	  }
	}
        }
      } 
      else {
        // A failed status request does not stop polling; the next cycle tries again.
        message = "Unabled to get the status this time....";
      }
    }
     // Repainting runs paint, which copies the stored values to the bar and the text field.
     repaint();
     getToolkit().sync();
  }

  public void run() {
	 // Polls every 5 seconds until hide or finishBuild sets thread to null, or a new thread replaces this one.
	 while (thread == Thread.currentThread()) {
      pollStatus();
      try {
        Thread.sleep(5000);
      } 
      catch (InterruptedException e) { }
    }
  }

  /**
   * Sets database for indexing.
   * 
   * @param db Database to be indexed.
   */
  public void setDatabase(String db) {
    database = db;
  }

  /**
   * Overrides Component.show() method to start the thread and poll
   * the status of the index thread.
   */
  public final void show() {
    synchronized (this) {
      host = adminUI.getHost();
      port = adminUI.getPort();
      user = adminUI.getUser();
      password = adminUI.getPassword();
      activeHost = adminUI.getActiveHost();
      activePort = adminUI.getActivePort();
      activeUser = adminUI.getActiveUser();
      activePassword = adminUI.getActivePassword();
      // Reads the database name from AdminUI here, replacing any value set through setDatabase.
      database = adminUI.getDatabaseName();

      // Repeated show calls do not start a second poller, because a thread is started only when
      // none is alive. finishBuild and hide null the field, so a fresh Thread is created next
      // time.
      if (thread == null) thread = new Thread(this);
      if (!thread.isAlive()) thread.start();
      super.show();
      toFront();
      repaint();
      getToolkit().sync();
      stopButton.setEnabled(true);
    }
    setEnabled(true);
  }
  
/**
 *  Updates the value of the progress bar.
 */
 private void updateBar() {
    if (progressBar == null) return;
  
    // Each phase fills a fixed share of the bar: 74, 2, 7, 15 and 2 percent, adding up to 100. For
    // example, INDEXING at 40 percent gives 83 + 40 * 0.15 = 89.
    switch (phase) {
    case MASTER_VECTOR:
        barValue = (progress * 0.74);
        progressBar.setBar(barValue);
        break;
    case PARSING:
        barValue = (74 + (progress * 0.02));
        progressBar.setBar(barValue);
        break;
    case MERGING:
        barValue = (76 + (progress * 0.07));
        progressBar.setBar(barValue);
        break;
    case INDEXING:
        barValue = (83 + (progress * 0.15));
        progressBar.setBar(barValue);
        break;
    case CHARACTER_TREE:
        barValue = (98 + (progress * 0.02));
        progressBar.setBar(barValue);
        break;
    default:
        progressBar.setBar(0);
        break;
    }
    progressBar.repaint();
  }
}
