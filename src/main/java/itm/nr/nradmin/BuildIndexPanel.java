/*
 * A card that starts building the index selected in the admin interface. active refreshes the text
 * and enables the button only when a database is selected. Pressing the button asks the server to
 * start indexing; on success it selects that database again and opens the progress window.
 */
package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * The "Build index" card: starts a build of the selected index and shows its progress.
 */
public class BuildIndexPanel extends CardPanel implements ActionListener {
  private Information info = new Information();
  private Button buildButton = new Button("Build index");

  public BuildIndexPanel(AdminUI adminui, Vector observers) {
    super(adminui, observers);
    Panel panel = new Panel();
    GridBagLayout gbl = new GridBagLayout();
    panel.setLayout(gbl);
    gbl.setConstraints(info, getCS(1, 1, 1, 1, GridBagConstraints.BOTH, 1.0, 1.0,
                                   GridBagConstraints.NORTHWEST, 0, 0, 5, 5));
    panel.add(info);
    gbl.setConstraints(buildButton, getCS(2, 1, 1, 1, GridBagConstraints.NONE, 0.0, 0.0,
                                          GridBagConstraints.NORTHWEST, 0, 0, 5, 5));
    panel.add(buildButton);
    buildButton.addActionListener(this);
    setLayout(new BorderLayout());
    add("Center", new BoundPanel(getName(), panel, true));
  }

  public void actionPerformed(ActionEvent e) {
    // The selection is checked again when the button is pressed, not only when the card became
    // active.
    if (e.getSource() == buildButton && isDatabaseValid()) {
      String database = getDatabaseName();
      NetworkResult n = net.index().start(getHost(), getPort(), false, 1, database, false);
      if (!n.isOK()) alert("Inversion failed: " + n.getReason());
      else {
        // On success the database is set again as a new ConfigObject of that name, which also
        // repaints the navigator, before the progress window opens.
        adminui_.setDatabase(new ConfigObject(database));
        adminui_.showInversionProgress();
      }
    }
  }

  public void active() {
    setScope();
    state_.change(CURRENT_CHANGED, this);
    info.clear();
    if (isDatabaseValid()) {
      info.setTitle(getDatabaseName());
      info.addLine("Builds the index from its file selection. The progress is shown in a window.");
    } else {
      info.setTitle("Index Name");
      info.addLine("Please select an Index using Index Manager....");
    }
    // The button uses the same check as the text, so with no index selected only the prompt shows
    // and no build can be started.
    buildButton.setEnabled(isDatabaseValid());
    info.repaint();
  }

  public String getHelpKey() { return "P_BUILD"; }

  public String getInfo() { return "Build the selected Index."; }

  public String getName() { return BuildPanel.BUILDINDEX; }

  public void go(CardPanel target) {
    showCard(target);
  }
}
