package itm.nr.nradmin;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

/**
 * The Class DigitalPaperPanel as the digital paper panel for the Server
 */
public class DigitalPaperPanel extends Panel {

	/** The hosted database panel */
	private HbPanel hbPanel;
	
	/** The protcl new. */
	Panel prtclNew, pgNoDemand, pageDemand;
	GridLayout gridPanel;
	Color bg;

	/** The specific parameter for the javascipt url to view a javascript 
	    hook enabled document */
	CheckboxGroup grDemand, grJvBin, grParam;
	
	/** CheckBox to choose an option Yes or No for page on demand */
	Checkbox non_pod, yes_pod;
	
	/** CheckBox to choose an option CGI-Path or Java Byte Server 
	    or Java CGI Viewer. */
	Checkbox cgiBin, javBytSrv, jvaCgiViw;
	
	/** CheckBox to choose an option dpPort or cgiPath or cgiScript 
	    which need some Tag specific for either CGI, JavaBitServer or 
	    JavaCgiViewer. */
	Checkbox dpPort, cgiPath, cgiScript;
	TextField dsplyNew, urlPath, editParm;
	Label pageOndmnd, labelNull;

	/** The path to view a javascript hook enabled document. */
	public static String pathViw = "NtServer/JavaViewer/DigitalPaper.viw";

	/** The Remote Access Code to viewer. */
	private static final String remoteAccessCode = "Remote Acces Code";
	
	/** The protocol type. */
	public String typeProtcl = "http://";
	
	/** The url path for CGI. */
	public String pathCgiViw = "<webserver>:<cgipath>/<cgiscript>/@<page>/<dpfile.dp>";
	
	/** The url path Java ByteServer. */
	public String pathJavViw = "<webserver>:<dpport>/[<dppath>/]<dpfile.dp>[ ?page=<pgno> &query=\"<query>\"";
	
	/** The url path JavaCgiViewer. */
	public String pathJavCgi = " &cgi=\"<cgipath>/<cgiscript>\"]";
	public String pathCgiNew = "<webserver>/<cgipath>/cgweb.cgi/@<page>/<dpfile.dp>";
	public String pathJavNew = "<webserver>:<dpport>/[<dppath>/]<dpfile.dp>[?page=<pgno>&query=\"<query>\"&cgi=\"<cgipath>/<cgiscript>\"]";
	
	/** writed, here choose an option CGI-Path or Java */
	public String level1 = "";
	public String level2 = "";
	public String level3 = "";
	public String dpPortI = "7010";         /** The DP Java viewer port */
	public String dpport = "";
	public String dpPortO = "";
	public String newEdit = "";
	public String webSrvI = "";
	public String dpPathI = "";
	public String dpFileI = "";
	public String pgnoI = "";
	public String queryI = "";
	public String cgiPathI = "cgi-bin";
	public String cgiScriptI = "cgweb.cgi";
	public String webSrvO = "";
	public String dpPathO = "";
	public String dpFileO = "";
	public String pgnoO = "";
	public String queryO = "";
	public String cgiPathO = "";
	public String cgiScriptO = "";
	public String webserver = "";
	public String dppath = "";       /** The virtual path */
	public String dpfile = "";       /** The dp file which is published for viewing */
	public String pgno = "";
	public String query = "";
	public String cgipath = "";
	public String cgiscript = "";

	boolean cgiBinBool = false;
	boolean javBytBool = false;
	boolean jvaCgiBool = false;
	boolean dpportBool = false;
	boolean cgipthBool = false;
	boolean cgiscrBool = false;

	/**
	 * Instantiates a new digital paper panel.
	 *
	 * @param hbPanel the hosted database panel
	 * @param ui the active userinterface
	 */
	public DigitalPaperPanel(HbPanel hbPanel, AdminUI ui) {

		this.hbPanel = hbPanel;

		/**
		 * At startup show file where no digital paper document is created
		 */
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		// Two areas are built: the yes/no page-on-demand choice, and a column showing the URL
		// pattern and its editable parameter. Everything below the choice starts disabled because
		// "No" is preselected.
		prtclNew = new Panel();
		prtclNew.setLayout(gbl);
		pgNoDemand = new Panel();
		pgNoDemand.setLayout(new GridLayout(2, 2));

		pageOndmnd = new Label("DP Page On Demand");
		pgNoDemand.add(pageOndmnd);
		labelNull = new Label("");
		pgNoDemand.add(labelNull);
		grDemand = new CheckboxGroup();
		non_pod = new Checkbox("No", grDemand, true);
		yes_pod = new Checkbox("Yes", grDemand, false);
		pgNoDemand.add(non_pod);
		pgNoDemand.add(yes_pod);
		prtclNew.add(pgNoDemand);
		this.add(prtclNew);

		/**
		 * Just show 12 lines where on demand digital paper url path will be
		 * published.
		 */
		
		bg = getBackground();
		pageDemand = new Panel();
		pageDemand.setLayout(this.gridPanel);
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 0.8;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbl.setConstraints(pageDemand, gbc);
		prtclNew.add(pageDemand);
		this.add("South", prtclNew);
		bg = getBackground();

		// Twelve rows in one column; nine components are added below, so the last three rows stay
		// empty.
		pageDemand.setLayout(new GridLayout(12, 1));
		dsplyNew = new TextField((level1 + level2 + level3), 33);
		dsplyNew.setBackground(Color.lightGray);
		dsplyNew.setForeground(Color.black);
		dsplyNew.setEditable(false);
		pageDemand.add(dsplyNew);

		grJvBin = new CheckboxGroup();

		cgiBin = new Checkbox("CGI-Path", grJvBin, true);
		pageDemand.add(cgiBin);
		cgiBin.disable();

		javBytSrv = new Checkbox("Java Byte Server", grJvBin, true);
		pageDemand.add(javBytSrv);
		javBytSrv.disable();

		jvaCgiViw = new Checkbox("Java CGI Viewer", grJvBin, false);
		pageDemand.add(jvaCgiViw);
		jvaCgiViw.disable();

		// Foreground equal to background hides the text until "Yes" is chosen, which switches it
		// to black.
		urlPath = new TextField("", 33);
		urlPath.setBackground(Color.lightGray);
		urlPath.setForeground(Color.lightGray);
		urlPath.setEditable(false);
		pageDemand.add(urlPath);

		grParam = new CheckboxGroup();

		dpPort = new Checkbox("<dpPort>", grParam, false);
		pageDemand.add(dpPort);
		dpPort.disable();

		cgiPath = new Checkbox("<cgiPath>", grParam, false);
		pageDemand.add(cgiPath);
		cgiPath.disable();

		cgiScript = new Checkbox("<cgiScript>", grParam, false);
		pageDemand.add(cgiScript);
		cgiScript.disable();

		// Same hidden-text colouring as urlPath; "Yes" makes it visible.
		editParm = new TextField("");
		editParm.setBackground(Color.lightGray);
		editParm.setForeground(Color.lightGray);
		editParm.setEditable(false);
		pageDemand.add(editParm);
		editParm.disable();
	}

	/**
	 * Gets the page on demand.
	 *
	 * @return the pOD
	 */
	public String getPOD() {
		// "None" unless "Yes" is selected; then the checked Java variant, falling back to "CGI".
		String podVal = "None";
		if (yes_pod.getState()) {
			if (javBytSrv.getState()) {
				podVal = "Java Viewer & Byte Server";
			} else if (jvaCgiViw.getState()) {
				podVal = "Java Viewer & CGI";
			} else
				podVal = "CGI";
		}
		return podVal;
	}

	/**
	 * Gets the pOD cgi.
	 *
	 * @return the pODCGI
	 */
	public String getPODCGI() {
		// Reads the snapshot fields, which change only when a viewer is chosen or the parameter
		// field is edited.
		return cgiPathO+"/"+cgiScriptO;
	}

	/**
	 * Gets the pOD port.
	 *
	 * @return the pODPort
	 */
	public int getPODPort() {
		// Throws NumberFormatException while the port snapshot is empty or not all digits, as
		// before any viewer is chosen; "7010" gives 7010.
		return Integer.parseInt(dpPortO);
	}

	/**
	 * Handle event.
	 *
	 * @param evt the evt
	 * @return true, if successful
	 */
	public boolean handleEvent(Event evt) {

		// 1001 is Event.ACTION_EVENT, which AWT posts when a checkbox is clicked.
		if (evt.id == Event.ACTION_EVENT) {
			if (evt.target instanceof Checkbox
					&& ((Checkbox) evt.target).getCheckboxGroup() == grDemand) {
				// Each Yes/No click reseeds port, CGI path and script from the hosted database
				// panel's current values, overwriting edits made here.
				dpport = HbPanel.crrntPort;
				cgipath = HbPanel.crrntCgiPath;
				cgiscript = HbPanel.crrntScript;
				hbPanel.setModified(true);
				// Choosing "No" clears the text fields and disables every control below, returning
				// the panel to its startup look.
				if (evt.target == non_pod) {
					if (non_pod.getState()) {
						level1 = "No Page on Demand and so no seting for that. ";
						level2 = "";
						level3 = "";
						dsplyNew.setText(level1 + level2 + level3);
						dsplyNew.repaint();
						cgiBin.disable();
						javBytSrv.disable();
						jvaCgiViw.disable();
						urlPath.setBackground(Color.lightGray);
						urlPath.setForeground(Color.lightGray);
						urlPath.setText("");
						dpPort.disable();
						cgiPath.disable();
						cgiScript.disable();
						editParm.setBackground(Color.lightGray);
						editParm.setForeground(Color.lightGray);
						editParm.setText("");
						editParm.setEditable(false);
						return true;

					}

				} else
					// its a checkbox from group grDemand, and its not non_pod,
					// so its yes_pod

					if (evt.target == yes_pod) {
						if (yes_pod.getState()) {
							level1 = "Page on Demand";
							level2 = "";
							level3 = "";
							dsplyNew.setText(level1 + level2 + level3);
							// "Yes" always restarts on CGI-Path, with the parameter boxes disabled
							// until a viewer box is clicked.
							cgiBin.setState(true);
							cgiBin.enable();
							javBytSrv.setState(false);
							javBytSrv.enable();
							jvaCgiViw.setState(false);
							jvaCgiViw.enable();
							urlPath.setBackground(Color.lightGray);
							urlPath.setForeground(Color.black);
							urlPath.setText("");
							dpPort.disable();
							cgiPath.disable();
							cgiScript.disable();
							editParm.enable();
							editParm.setBackground(Color.white);
							editParm.setForeground(Color.blue);
							editParm.setText("");
							editParm.setEditable(false);
							// Page number and query defaults are filled only while still at their
							// initial values.
							if (this.pgnoI == "")
								this.pgnoI = "5";
							if (this.queryI == "")
								this.queryI = "query";
							if (this.pgno == "") this.pgno = pgnoI;
							if (this.query == "") this.query = queryI;
							return true;

						} else
							return false;
					}
			}

			/**
			 * one of the POD set on state Yes (pod == true) so select one out of
			 * the next three checkboxes
			 */
			if (evt.target instanceof Checkbox
					&& ((Checkbox) evt.target).getCheckboxGroup() == grJvBin) {

				hbPanel.setModified(true);
				if (evt.target == cgiBin && cgiBin.getState()) {
					level2 = " CGI-Path's";
					level3 = "";
					dsplyNew.setText(level1 + level2 + level3);
					javBytSrv.enable();
					jvaCgiViw.enable();
					urlPath.setText(typeProtcl + pathCgiViw);
					dpPort.setState(false);
					dpPort.disable();
					cgiPath.setState(true);
					
					cgiPath.enable();
					cgiScript.setState(false);
					cgiScript.enable();
					editParm.enable();
					editParm.setText("");
					editParm.setEditable(false);

					// These flags decide which fields a key release in editParm writes to; for
					// CGI-Path both the path and the script are targets.
					cgiBinBool = true;
					javBytBool = false;
					jvaCgiBool = false;

					dpportBool = false;
					cgipthBool = true;
					cgiscrBool = true;

					// The default file name is filled only while still at its initial value;
					// webserver and dpfile fall back to these defaults the same way.
					if (this.dpFileI == "")
						this.dpFileI = "Cgugibm";
					
					if (this.webserver == "") this.webserver = webSrvI;
					if (this.dpfile == "") this.dpfile = dpFileI;

					// Snapshot the working values into the fields read by getPODCGI and
					// getPODPort.
					this.webSrvO = webserver;
					this.dpPortO = dpport;
					this.dpPathO = dppath;
					this.dpFileO = dpfile;
					this.pgnoO = pgno;
					this.queryO = query;
					this.cgiPathO = cgipath;
					this.cgiScriptO = cgiscript;
					
					// With webserver "w", cgipath "cgi-bin", cgiscript "cgweb.cgi", pgno "5" and
					// dpfile "doc" this yields "w:cgi-bin/cgweb.cgi/@5/doc.dp".
					if (this.cgiBinBool == true)
						pathCgiNew = this.webserver + ":" + this.cgipath + "/" + this.cgiscript 
										 + "/@" + this.pgno + "/" + this.dpfile + ".dp";
	
					return true;
				}

				/**
				 * one of the provided Viewer setestate true (bt = true) so
				 * select one out of the next two checkboxes which need
				 * further information to build the demanded url to the
				 * created digital paper dokument
				 */
				if (evt.target == javBytSrv && javBytSrv.getState()) {
					level2 = " Byte-Server's";
					level3 = "";
					dsplyNew.setText(level1 + level2 + level3);
					urlPath.setText(typeProtcl + pathJavViw);
					dpPort.setState(true);
					dpPort.enable();
					cgiPath.setState(false);
					cgiPath.disable();
					cgiScript.setState(false);
					cgiScript.disable();
					editParm.enable();
					editParm.setText("");
					editParm.setEditable(false);

					cgiBinBool = false;
					javBytBool = true;
					jvaCgiBool = false;

					dpportBool = true;
					cgipthBool = false;
					cgiscrBool = false;
					 
					if (this.webSrvI == "") this.webSrvI = "http://www.docserver.example";
					
					if (this.dpFileI == "") this.dpFileI = "Dpwebdoc";
					
					if (this.webserver == "") this.webserver = webSrvI;
					if (this.dpfile == "") this.dpfile = dpFileI;

					this.webSrvO = webserver;
					this.dpPortO = dpport;
					this.dpPathO = dppath;
					this.dpFileO = dpfile;
					this.pgnoO = pgno;
					this.queryO = query;
					this.cgiPathO = cgipath;
					this.cgiScriptO = cgiscript;
					
					// With webserver "w", dpport "7010", dppath "p", dpfile "doc", pgno "5" and
					// query "q" this yields "w:7010/p/doc.dp ?page=5 &query=q", spaces included.
					if (this.javBytBool == true)
						pathJavNew = this.webserver + ":" + this.dpport + "/" + this.dppath 
										 + "/" + this.dpfile + ".dp" + " ?page=" + this.pgno 
										 + " &query=" + this.query;
							
					return true;
				}

				if (evt.target == jvaCgiViw) {
					if (jvaCgiViw.getState()) {
						level2 = " CGI-Viewer's";
						level3 = "";
						dsplyNew.setText(level1 + level2 + level3);
						cgiBin.setBackground(Color.lightGray);
						javBytSrv.setBackground(Color.lightGray);
						jvaCgiViw.setBackground(Color.lightGray);
						urlPath.setText(this.typeProtcl + pathJavViw
								+ pathJavCgi);
						dpPort.setState(true);
						dpPort.enable();
						cgiPath.setState(false);
						cgiPath.enable();
						cgiScript.setState(false);
						cgiScript.enable();
						editParm.enable();
						editParm.setText("");
						editParm.setEditable(false);

						cgiBinBool = false;
						javBytBool = false;
						jvaCgiBool = true;

						// The CGI viewer needs all three parameters, so all three flags are set,
						// with the port box checked first.
						dpportBool = true;
						cgipthBool = true;
						cgiscrBool = true;
						
						if (this.webSrvI == "") this.webSrvI = "http://www.docserver.example";
						
						if (this.dpFileI == "") this.dpFileI = "Dpwebdoc";
						
						if (this.webserver == "") this.webserver = webSrvI;
						if (this.dpfile == "") this.dpfile = dpFileI;

						this.webSrvO = webserver;
						this.dpPortO = dpport;
						this.dpPathO = dppath;
						this.dpFileO = dpfile;
						this.pgnoO = pgno;
						this.queryO = query;
						this.cgiPathO = cgipath;
						this.cgiScriptO = cgiscript;
						
						// Same as the byte-server URL plus the CGI part, e.g. "w:7010/p/doc.dp
						// ?page=5 &query=q &cgi=/cgi-bin/cgweb.cgi".
						if (this.jvaCgiBool == true)
							pathJavNew = this.webserver + ":" + this.dpport + "/" + this.dppath 
											 + "/" + this.dpfile + ".dp" + " ?page=" + this.pgno 
											 + " &query=" + this.query + " &cgi=" + "/" + this.cgipath 
											 + "/" + this.cgiscript;
						return true;
					} else
						return false;
				}
			}

			// Selecting a url parameter makes it editable in editParm
			if (evt.target == dpPort && dpPort.getState()) {
				// Each parameter box loads its current value into editParm and makes itself the
				// only key-release target.
				level3 = " param: <dpport>";
				dsplyNew.setText(level1 + level2 + level3);
				editParm.enable();
				editParm.setEditable(true);
				editParm.setText(dpport);
				dpport = editParm.getText();

				dpportBool = true;
				cgipthBool = false;
				cgiscrBool = false;
				return true;
			}
			if (evt.target == cgiPath && cgiPath.getState()) {
				level3 = " prmtr: <cgipath>";
				dsplyNew.setText(level1 + level2 + level3);
				editParm.enable();
				editParm.setText(cgipath);
				editParm.setEditable(true);

				dpportBool = false;
				cgipthBool = true;
				cgiscrBool = false;
				return true;
			}
			if (evt.target == cgiScript && cgiScript.getState()) {
				level3 = " param: <cgiscript>";
				dsplyNew.setText(level1 + level2 + level3);
				editParm.enable();
				editParm.setText(cgiscript);
				editParm.setEditable(true);

				dpportBool = false;
				cgipthBool = false;
				cgiscrBool = true;
				return true;
			}
		}

		if (evt.id == Event.KEY_RELEASE) {
			// At first look at last editParm from choosen url parameter
			if (evt.target == editParm) {
				// Every key release copies the whole field into the flagged parameters and
				// refreshes the snapshot, so the getters see typed text at once.
				hbPanel.setModified(true);
				newEdit = editParm.getText();
				// dpportBool == true); the new editParm is <dpport>
				if (this.dpportBool == true) this.dpport = editParm.getText();
				// cgipthBool == true); the new editParm is <cgipath>
				if (this.cgipthBool == true) this.cgipath = editParm.getText();
				// cgiscrBool == true); the new editParm is <cgiscript>
				if (this.cgiscrBool == true) this.cgiscript = editParm.getText();
				
				this.webSrvO = webserver;
				this.dpPortO = dpport;
				this.dpPathO = dppath;
				this.dpFileO = dpfile;
				this.pgnoO = pgno;
				this.queryO = query;
				this.cgiPathO = cgipath;
				this.cgiScriptO = cgiscript;
			}
		}
		// Desire to be handled from the graphic controls
		return super.handleEvent(evt);
	}
}
