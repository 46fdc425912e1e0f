/*
 * Logout card: showing it switches AdminUI into its goodbye mode and disconnects from the server,
 * and from here only the welcome card can be reached.
 */
package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.util.Vector;

public class ByePanel
	extends CardPanel
{
	static final String LOGOUT = "LOGOUT";

	String 		name = LOGOUT;
	ImageHolder	banner;
	Information	info;
	

	public ByePanel(AdminUI adminui_, Vector observers )
	{
		super(adminui_, observers);
		setLayout(new BorderLayout(2,2));
		banner = new ImageHolder(getImage("image/banner.gif"), 300, 75, this);
		add("North", banner);
		info = new Information();
		add("Center", info);
		
	
	}

	public void active()
	{
		setScope();
		help(getInfo());
		state_.change(CURRENT_CHANGED, this);
		adminui_.byeMode();	
		adminui_.disconnect();
		help("Logout was Successful!");
	}

	public String getHelpKey()
	{
		return "P_BYE";
	}

	public final String getInfo()
	{
		return "Disconnecting from the server... please wait...";
	}

	public final String getName()
	{
		return name;
	}

	public void go(CardPanel panel)
	{
		// Any target other than AdminUI's welcome card is ignored; that one is requested as a
		// DISPLAY_CHANGED notice.
		if(panel != null && panel.equals(adminui_.welcome))
				state_.change(DISPLAY_CHANGED, panel);
	}

	/**
	 * Each repaint clears and rewrites the info text, syncing the toolkit so banner and text
	 * appear at once.
	 */
	public void paint(Graphics g)
	{
		if(banner!= null) {
			banner.repaint();
			banner.getToolkit().sync();
		}
		if(info != null) {
			info.clear();
			info.setTitle("NetResults AdminUI 1.2");
			info.addLine("Thanks for using NetResults!");
			info.repaint();
			info.getToolkit().sync();
		}
	}
}
