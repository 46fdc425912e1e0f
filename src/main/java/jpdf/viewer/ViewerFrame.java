package jpdf.viewer;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

/** 
 * This class implements an AWT-based GUI display for the Jpdf viewer.
 */
public class ViewerFrame extends Frame
    implements ActionListener, KeyListener, MouseListener, MouseMotionListener, WindowListener {

  // Document currently being viewed:
  private PdfDocument document;
  /**
   * Holds -99 while no page of the current document has been shown; handleLink treats any value of
   * 0 or below as that state.
   */
  private int currentPage;
  //
  // Zoom level for display:
  private int zoomLevel;
  // (index range into ZOOM_SCALES)
  private static final int 	MIN_ZOOM = -5;
  private static final int 	MAX_ZOOM =  5;
  private static final int 	FIRST_PAGE =  1;
  // (scale passed to the renderer for each zoom level)
  private static final int[] ZOOM_SCALES = {
    29,  35,  42, 50,  60,  72,  86,  104, 124, 149, 179,
  };
  // Page rotation in degrees (0, 90, 180 or 270):
  private int rotation;
  //
  // Whether the hand cursor is shown over a link:
  private boolean handCursorShown;

  // AWT components:
  private ViewTransform viewTransform;
  private ScrollPane scrollPane;
  private PageCanvas        canvas;
  private TextField pageField;
  private Label pageCountLabel;
  private PopupMenu popupMenu;

  private FileDialog openDialog;
  private FileDialog saveDialog;
  private AboutDialog aboutDialog;

  RenderThread renderThread;

  /** Create a frame and attempt to use the given string as a file to open. */
  ViewerFrame(String openName) {
    // Create a frame with the given name:
    super("Jpdf");

    // Create the scrolling page view:
    setLayout( new BorderLayout() );

    // The scroll pane wraps the canvas; every navigation method scrolls this pane rather than the
    // canvas.
    scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
    canvas = new PageCanvas();
    scrollPane.add(canvas);
    scrollPane.getHAdjustable().setUnitIncrement(8);
    scrollPane.getVAdjustable().setUnitIncrement(8);
    add(scrollPane, "Center");

    // Create the toolbar:
    Panel transport = new Panel(new FlowLayout());

    // Page navigation buttons:
    ToolbarButton prevTenButton = new ToolbarButton("<=10");
      prevTenButton.setActionCommand("prevTenPage");
      prevTenButton.addActionListener(this);
      transport.add(prevTenButton);

    ToolbarButton prevButton = new ToolbarButton("<=");
      prevButton.setActionCommand("prevPage");
      prevButton.addActionListener(this);
      transport.add(prevButton);

    ToolbarButton nextButton = new ToolbarButton("=>");
      nextButton.setActionCommand("nextPage");
      nextButton.addActionListener(this);
      transport.add(nextButton);

    ToolbarButton nextTenButton = new ToolbarButton("10=>");
      nextTenButton.setActionCommand("nextTenPage");
      nextTenButton.addActionListener(this);
      transport.add(nextTenButton);

    // Page control field:
    Component ctrlLabel = new Label("Page");
    transport.add(ctrlLabel);
    pageField = new TextField("1", 6);
    pageField.addActionListener(this);
    transport.add(pageField);
    pageCountLabel = new Label(" of 0");
    transport.add(pageCountLabel);

    // Zoom buttons:
    ToolbarButton zoomInButton = new ToolbarButton("Zoom In");
      zoomInButton.setActionCommand("zoomIn");
      zoomInButton.addActionListener(this);
      transport.add(zoomInButton);

    ToolbarButton zoomOutButton = new ToolbarButton("Zoom Out");
      zoomOutButton.setActionCommand("zoomOut");
      zoomOutButton.addActionListener(this);
      transport.add(zoomOutButton);

    // About and Quit buttons:
    ToolbarButton aboutButton = new ToolbarButton("About");
      aboutButton.setActionCommand("about");
      aboutButton.addActionListener(this);
      transport.add(aboutButton);

    ToolbarButton quitButton = new ToolbarButton("Quit");
      quitButton.setActionCommand("quit");
      quitButton.addActionListener(this);
      transport.add(quitButton);

    add(transport, "South");

    // Create popup menu:
    popupMenu = new PopupMenu("Jpdf");
      MenuItem pmItem;
      pmItem = new MenuItem("Open...");
        pmItem.setActionCommand("open");
        pmItem.addActionListener(this);
        popupMenu.add(pmItem);

      pmItem = new MenuItem("Save as...");
        pmItem.setActionCommand("savePDF");
        pmItem.addActionListener(this);
        popupMenu.add(pmItem);

      popupMenu.addSeparator();

      pmItem = new MenuItem("Rotate left");
        pmItem.setActionCommand("rotateLeft");
        pmItem.addActionListener(this);
        popupMenu.add(pmItem);

      pmItem = new MenuItem("Rotate right");
        pmItem.setActionCommand("rotateRight");
        pmItem.addActionListener(this);
        popupMenu.add(pmItem);

      popupMenu.addSeparator();

      pmItem = new MenuItem("Quit");
        pmItem.setActionCommand("quit");
        pmItem.addActionListener(this);
        popupMenu.add(pmItem);

    add(popupMenu);

    // Create dialog boxes for opening and saving files:
    openDialog = new FileDialog(this, "Jpdf: Open...", FileDialog.LOAD);
		saveDialog = new FileDialog(this, "Jpdf: Save as...", FileDialog.SAVE);
      if (openName != null) {
        // If the named file is in another directory, automatically select
        // that directory for file dialog operations:
        String openDir = new File(openName).getParent();
        if (openDir != null) {
          openDialog.setDirectory(openDir);
          saveDialog.setDirectory(openDir);
        }
      }

    // Create dialog box for information about Jpdf:
		aboutDialog = new AboutDialog();

    // Set reasonable default size for window:
    Dimension screenSize = getToolkit().getScreenSize();
    // Keeps a 100-pixel margin on small screens: 1024x768 gives 700x600, and 640x480 gives
    // 540x380.
    setSize(
      Math.min(700, screenSize.width  - 100),
      Math.min(600, screenSize.height - 100));

    show();
		viewTransform = new ViewTransform(canvas);

    // Set up so we receive window-closing events:
    this.addWindowListener(this);

    // Set up so we receive keyboard events:
    scrollPane .addKeyListener(this);
    // Listeners go on each toolbar component so the navigation keys work whichever one holds the
    // focus. pageField has none, so typing in it does not trigger page keys.
    canvas.addKeyListener(this);
    transport.addKeyListener(this);
    prevTenButton.addKeyListener(this);
    prevButton.addKeyListener(this);
    nextButton.addKeyListener(this);
    nextTenButton.addKeyListener(this);
    ctrlLabel.addKeyListener(this);
    pageCountLabel.addKeyListener(this);
    zoomInButton.addKeyListener(this);
    zoomOutButton.addKeyListener(this);
    aboutButton.addKeyListener(this);
    quitButton.addKeyListener(this);
    this.addKeyListener(this);

    // Set up so we receive mouse events:
		canvas.addMouseListener(this);
		canvas.addMouseMotionListener(this);
    // Needed so processMouseEvent is called on the frame itself, which has no MouseListener of its
    // own.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);

    // Clear hand cursor flag:
    handCursorShown = false;

    // Attempt to open file:
    // (shows an alert if it cannot be opened)
	  document = null;
    // No page shown yet. The first page opens at zoom level 1, which is scale 86.
    currentPage = -99;
		if (openName != null && openDocument(openName)) {
	    showPage(FIRST_PAGE, FIRST_PAGE, 0);
    }

  }

  // ACTION METHODS:

  public void actionPerformed(ActionEvent ev) {
    // Return input focus to the page canvas.
    canvas.requestFocus();

    String command = ev.getActionCommand();

    // A TextField's action command defaults to its text, so the source is tested first. Otherwise
    // typed text such as "quit" would match a command.
    if (ev.getSource() == pageField) 	  { gotoPageText( pageField.getText() ); }

    else if (command.equals("prevPage")) 	 { previousPage();	}
    else if (command.equals("prevTenPage"))  { previousTenPages();	}
    else if (command.equals("nextPage")) 	 { nextPage(); }
    else if (command.equals("nextTenPage"))  { nextTenPages();	}
    else if (command.equals("zoomIn")) 		 { zoomIn(); }
    else if (command.equals("zoomOut")) 	 { zoomOut(); }
    else if (command.equals("open")) 			 { openFile(); }
    else if (command.equals("savePDF")) 	 { saveAs(); }
    else if (command.equals("rotateLeft")) 	 { rotateLeft(); }
    else if (command.equals("rotateRight")) 	 { rotateRight(); }
    else if (command.equals("about")) 		 { aboutDialog.show(); }
    else if (command.equals("quit")) 		 { System.exit(0); }  
  }

  /** Display the given page at the given zoom level and rotation. */
  private void showPage(int pageNumber, int zoom, int rot) {
	  // Every caller may arrive here with no document open; this makes that a no-op.
	  if (document == null) return;
		// Kill existing thread, if any, and spawn a new one to render the new page:
		if (renderThread != null && renderThread.isAlive()) renderThread.stop();
    // Clear cursor:
    canvas.setCursor( Cursor.getDefaultCursor() );
    // Links differ on the new page or view, so the hand cursor from the old one is cleared.
    handCursorShown = false;
    // Establish new current page, zoom, and view:
    currentPage = pageNumber;
    zoomLevel = zoom;
    rotation = rot;
    pageField.setText( Integer.toString(currentPage) );
    // Render asynchronously:
		renderThread = new RenderThread(viewTransform, 
      document, currentPage, ZOOM_SCALES[zoomLevel-MIN_ZOOM], rotation);
		renderThread.start();
  }

  /** Handle effect of clicking on the given target. */
  private void handleLink(Destination target) {
	  // Look up anchor if external document, determine which page if local:

		String anchor;
		int linkPage;

		// An explicit destination wins. The name is stored only when none is given and is looked
		// up after any new document is opened, so it resolves in the target document.
		if (target instanceof NamedLinkAction || target instanceof RemoteDestination) {
			ExplicitDestination dest;
			if (target instanceof NamedLinkAction) {
				if ((dest = ((NamedLinkAction)target).getDestination()) != null)
					anchor = null;
				else
					anchor = ((NamedLinkAction)target).getDestName();
			} else {
				if ((dest = ((RemoteDestination)target).getDestArray()) != null)
					anchor = null;
				else
					anchor = ((RemoteDestination)target).getDestName();
				// Open a new document:
				File doc = new File(((RemoteDestination)target).getFile());
				// A relative file name is resolved against the directory of the document now
				// shown.
				if (!doc.isAbsolute()) {
					File docPath = new File(document.getPath());
					doc = new File(docPath.getParent(), ((RemoteDestination)target).getFile());
				}
				// openDocument has already shown an alert on failure, and the current document
				// stays open.
				if (!openDocument(doc.getPath()))
					return;
			}
			if (anchor != null) dest = document.findDestination(anchor);

			if (dest == null) {
				// Destination cannot be found; show the first page.
				showPage(FIRST_PAGE, zoomLevel, rotation);

			} else {
				
				// A page reference is mapped to a page number; otherwise the destination holds the
				// number itself.
				if (dest.hasPage())
					linkPage = document.pageIndexOf(dest.getPage());
				else
					linkPage = dest.getPageIndex();
	
				// Switch to the page pointed at:
				if (linkPage > 0 && linkPage != currentPage) {
					showPage(linkPage, zoomLevel, rotation);
				} else if (currentPage <= 0) {
					showPage(FIRST_PAGE, zoomLevel, rotation);
				}
	
	    	// Adjust current view by scrolling (if necessary) to pdf link point
	
				IntPair window;
				Point scrollPos;
	
				// Fit types 2 and 6 scroll to the origin. Types 3 and 7 keep only the top
				// coordinate, 4 and 8 only the left, and 1 keeps whichever is present. Other
				// values leave the scroll position unchanged.
				switch ( dest.getType() ) {
				case 1: // scroll to the given left and/or top coordinate
					window = viewTransform.toDevice( dest.getOrigin() );
					scrollPos = scrollPane.getScrollPosition();
					if (dest.isLeftSet()) {
						if (dest.isTopSet()) {
							scrollPane.setScrollPosition(window.first, window.second);
						} else {
							scrollPane.setScrollPosition(window.first, scrollPos.y);
						}
					} else {
						if (dest.isTopSet())
						scrollPane.setScrollPosition(scrollPos.x, window.second);
					}
					break;
				case 2: // "fit the entire page"
				case 6: // "fit the entire bounding box"
					scrollPane.setScrollPosition(0, 0);
					break;
				case 3: // fit the width, scroll to the given top
				case 7: // fit the bounding box width, scroll to the given top
					window = viewTransform.toDevice( dest.getOrigin() );
					scrollPane.setScrollPosition(0, window.second);
					break;
				case 4: // fit the height, scroll to the given left
				case 8: // fit the bounding box height, scroll to the given left
					window = viewTransform.toDevice( dest.getOrigin() );
					scrollPane.setScrollPosition(window.first, 0);
					break;
				case 5: { // "fit rectangle coordinates to window"
					window = viewTransform.toDevice( dest.getOrigin() );
					scrollPane.setScrollPosition(window.first, window.second);
					break;
				  }
				} // end of switch
			}
	
		} else if (target instanceof LaunchAction) {
			String fname = ((LaunchAction)target).getFile();
			// Only .pdf and .PDF files are opened. Other launch targets, including mixed case such
			// as .Pdf, are ignored without an alert.
			if (fname.endsWith(".pdf") || fname.endsWith(".PDF")) {
				File doc = new File(fname);
				if (!doc.isAbsolute()) {
					doc = new File(new File(document.getPath()).getParent(),
						((LaunchAction)target).getFile());
				}
				if (!openDocument(doc.getPath()))
					return;
				scrollPane.setScrollPosition(0, 0);
				showPage(FIRST_PAGE, zoomLevel, rotation);
			}
		} else if (target instanceof UriLinkAction) {
			Alerts.show("URI links unimplemented: " + ((UriLinkAction)target).getUri());
		} else if (target instanceof LinkUnknownAction) {
			Alerts.show("Unknown link action type: '" + ((LinkUnknownAction)target).getType() + "'");
		}
  }

  /** Goto the page named by the given string, or reset the page field if invalid. */
  private void gotoPageText(String text) {
	  if (document == null) return;
    int pageNumber;
    try {
      pageNumber = Integer.parseInt(text);
    }
    catch (NumberFormatException e) {
      // (reject page number; reset page field)
      pageField.setText( Integer.toString(currentPage) );
      return;
    }
    // Accepts only 1..page count. Anything else, like non-numeric text, restores the field to the
    // page shown.
    if (pageNumber >= FIRST_PAGE && pageNumber <= document.getPageCount())
    {
      showPage(pageNumber, zoomLevel, rotation);
    }
    else
    {
      // (reject page number; reset page field)
      pageField.setText( Integer.toString(currentPage) );
    }
  }

  // KEYBOARD AND WINDOW CONTROL:

  public void keyPressed(KeyEvent ev) {
    // Navigation keys are handled directly; modifier keys are not checked.
    Point scrollPos;
    Dimension clipSize;
    // setScrollPosition clamps values to the pane's legal range, so steps past an edge need no
    // check of their own.
    switch(ev.getKeyCode()) {
      case KeyEvent.VK_PAGE_UP:       
      case KeyEvent.VK_BACK_SPACE:    
      case KeyEvent.VK_DELETE:
        if (document != null) {
          scrollPos = scrollPane.getScrollPosition();
          clipSize  = scrollPane.getViewportSize();

          // Page Up at the top of the page moves to the previous page; otherwise it scrolls up by
          // one viewport height.
          if (scrollPos.y == 0)
            previousPage();
          else
            scrollPane.setScrollPosition(scrollPos.x, scrollPos.y - clipSize.height);
        }
        break;

      case KeyEvent.VK_PAGE_DOWN:
      case KeyEvent.VK_SPACE:   
        if (document != null) {
          scrollPos = scrollPane.getScrollPosition();
          clipSize  = scrollPane.getViewportSize();

          // The view is at the bottom once the scroll offset reaches canvas height minus viewport
          // height; Page Down then moves to the next page.
          if (scrollPos.y >= canvas.getSize().height - clipSize.height)
            nextPage();
          else
            scrollPane.setScrollPosition(scrollPos.x, scrollPos.y + clipSize.height);
        }
        break;
      
      case KeyEvent.VK_HOME:  		
        if (document != null) { scrollPane.setScrollPosition(0, 0); }
        break;
      case KeyEvent.VK_END: 			
        if (document != null) {
          clipSize = canvas.getSize();
          // Aims at the last pixel; the pane clamps this to the bottom-right scroll position.
          scrollPane.setScrollPosition(clipSize.width -1, clipSize.height -1);
        }
        break;

      case KeyEvent.VK_UP:    
        if (document != null) {
          scrollPos = scrollPane.getScrollPosition();
          scrollPane.setScrollPosition(scrollPos.x, scrollPos.y - 16);
        }
        break;
      case KeyEvent.VK_DOWN:   
        if (document != null) {
          scrollPos = scrollPane.getScrollPosition();
          scrollPane.setScrollPosition(scrollPos.x, scrollPos.y + 16);
        }
        break;
      case KeyEvent.VK_LEFT:  				
        if (document != null)	{ 
          scrollPos = scrollPane.getScrollPosition();
          scrollPane.setScrollPosition(scrollPos.x - 16, scrollPos.y); 
        }
        break;
      case KeyEvent.VK_RIGHT: 				
        if (document != null)	{
          scrollPos = scrollPane.getScrollPosition();
          scrollPane.setScrollPosition(scrollPos.x + 16, scrollPos.y); 
        }
        break;

			// No modifier is checked, so P, N and Q act even with Ctrl or Alt held.
			case KeyEvent.VK_P:	previousPage();	break;
			case KeyEvent.VK_N:	nextPage();	break;

      case KeyEvent.VK_Q:  System.exit(0);	break;
    }
  }
  public void keyTyped(KeyEvent ev)	{}
  public void keyReleased(KeyEvent ev)	{}


  /** Attempt to open named file as current document,
      returning false and showing an alert dialog explaining the
      nature of the failure if something goes wrong. */
  private boolean openDocument(String docPath) {
    PdfDocument newDocument;
    try {
      // Parsing happens before any field is touched, so a failed open leaves the current document,
      // title and page count as they were.
      newDocument = new PdfDocument(docPath);
    }
    catch (PdfException ex) {
      Alerts.show( ex.getMessage() );
      return false;
    }
    // Successful.
    document = newDocument;
    // Callers must call showPage afterwards; until then nothing of the new document is displayed.
    currentPage = -99; // (no page shown yet)
    setTitle("Jpdf: " + docPath);
    pageCountLabel.setText( "of " + Integer.toString(document.getPageCount()) );
    return true;
  }

  public static void main(String[] args) {
    // Only the first argument is used; any extra arguments are ignored.
    if (args.length < 1)
      new ViewerFrame(null);
    else
      new ViewerFrame(args[0]);
  }


  // MOUSE CONTROL:
  // Clicking on a link follows it; the popup trigger shows the popup menu.

  public void mouseClicked(MouseEvent ev) {
		// && binds tighter than ||. Clicks are ignored while no document is open or a render is
		// still running.
		if (document == null || renderThread != null && renderThread.isAlive())
			return;
		// Follow the link under the mouse, if any:
    IntPair awtPoint = new IntPair( ev.getX(), ev.getY() );
		Point2D  pdfPoint = viewTransform.toUser(awtPoint);

    Destination link = document.getLinkAt(pdfPoint);
		if (link != null) {
      handleLink(link);
    }
  }
  public void mousePressed(MouseEvent ev) {
    // Both press and release are checked because the popup trigger arrives on different events on
    // different platforms.
    if (ev.isPopupTrigger())
      popupMenu.show(canvas, ev.getX(), ev.getY());
	}
  public void mouseReleased(MouseEvent ev) {
    if (ev.isPopupTrigger())
      popupMenu.show(canvas, ev.getX(), ev.getY());
	}

	public void mouseEntered(MouseEvent ev) {
	}
	public void mouseExited(MouseEvent ev) {
  }

  // Show the hand cursor while the mouse is over a link:
	public void mouseMoved(MouseEvent ev) {
		// The hover test is skipped during rendering, the same way as clicks.
		if (document == null || renderThread != null && renderThread.isAlive())
			return;

    IntPair awtPoint = new IntPair( ev.getX(), ev.getY() );
		Point2D  pdfPoint = viewTransform.toUser(awtPoint);
		if (document.hasLinkAt( pdfPoint )) {
      // The cursor is changed only when the state flips, not on every move.
      if (handCursorShown == false) {
        handCursorShown = true;
        canvas.setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );
      }
    }
    else {
      if (handCursorShown) {
        handCursorShown = false;
        canvas.setCursor( Cursor.getDefaultCursor() );
      }
	  }
	}
	public void mouseDragged(MouseEvent ev) {
	}

  // POPUP MENU ON THE FRAME:
  public void processMouseEvent(MouseEvent ev) {
    // super.processMouseEvent is not called, so mouse listeners added to the frame itself never
    // receive events.
    if (ev.isPopupTrigger())
      popupMenu.show( ev.getComponent(), ev.getX(), ev.getY() );
  }

  private void nextPage() {
	  if (document == null) return;
    if (currentPage < document.getPageCount()) {
      showPage(currentPage+1, zoomLevel, rotation);
      // Position window at top of next page:
      Point scrollPos = scrollPane.getScrollPosition();
      // The render starts first; then the view goes to the top of the new page, keeping the
      // horizontal offset.
      scrollPane.setScrollPosition(scrollPos.x, 0);
    }
  }

  private void previousPage() {
	  if (document == null) return;
    if (currentPage > FIRST_PAGE) {
      showPage(currentPage-1, zoomLevel, rotation);
      // Position window at top of new page:
      Point scrollPos = scrollPane.getScrollPosition();
      scrollPane.setScrollPosition(scrollPos.x, 0);
    }
  }

  private void nextTenPages() {
	  if (document == null) return;
    if (currentPage < document.getPageCount()) {
      // Clamped to the last page: page 95 of 100 goes to 100.
      showPage( Math.min(document.getPageCount(),currentPage+10), zoomLevel, rotation);
      // Position window at top of new page:
      Point scrollPos = scrollPane.getScrollPosition();
      scrollPane.setScrollPosition(scrollPos.x, 0);
    }
  }

  private void previousTenPages() {
	  if (document == null) return;
    if (currentPage > FIRST_PAGE) {
      // Clamped to the first page: page 7 goes to 1.
      showPage( Math.max(FIRST_PAGE,currentPage-10), zoomLevel, rotation);
      // Position window at top of new page:
      Point scrollPos = scrollPane.getScrollPosition();
      scrollPane.setScrollPosition(scrollPos.x, 0);
    }
  }

  private void zoomIn() {		
	  if (document == null) return;
    if (zoomLevel < MAX_ZOOM)	
      showPage(currentPage, zoomLevel+1, rotation); 
  }
  private void zoomOut() {	
	  if (document == null) return;
    if (zoomLevel > MIN_ZOOM)	
      showPage(currentPage, zoomLevel-1, rotation);
  }

  private void rotateLeft() {
	  if (document == null) return;
    // Keeps rotation in 0, 90, 180, 270: 0 goes to 270.
    int newRotation = (rotation == 0) ? 270 : rotation - 90;
    showPage(currentPage, zoomLevel, newRotation);
  }

  private void rotateRight() {
	  if (document == null) return;
    int newRotation = (rotation == 270) ? 0 : rotation + 90;
    showPage(currentPage, zoomLevel, newRotation);
  }
	
  void openFile() {
    // Bring up dialog and carry out requested option;
    // if successful, show document.
		openDialog.show();
		// getFile returns null when the dialog is cancelled.
		if (openDialog.getFile() != null) {
			File selectedFile = new File(openDialog.getDirectory(), openDialog.getFile());
			if (openDocument(selectedFile.getPath())) {
				// Reset scrolling for view of new document:
		        scrollPane.setScrollPosition(0, 0);
        // Now that the new file has been opened, show its first page:
				showPage(FIRST_PAGE, zoomLevel, rotation);
			}
    }
  }

	void saveAs() {
    // Bring up dialog; if a file was chosen, save the document there.
		saveDialog.show();
		// The dialog appears even with no document open; nothing is written then.
		if (saveDialog.getFile() != null && document != null) {
			File targetFile = new File(saveDialog.getDirectory(), saveDialog.getFile());
			document.save(targetFile.getPath());
    }
  }

  public void windowOpened(WindowEvent ev)	 	 {}	

  public void windowActivated(WindowEvent ev)  {}
  public void windowClosed(WindowEvent ev)    {}
  public void windowDeactivated(WindowEvent en) {}
  public void windowDeiconified(WindowEvent en) {}
  public void windowIconified(WindowEvent en)   {}

  public void windowClosing(WindowEvent ev)   {
    System.exit(0);
  }

	/**
	 * Holds its own copies of the page, scale and rotation, so later changes to the frame's fields
	 * do not affect a render in progress.
	 */
	private static class RenderThread extends Thread {

		ViewTransform viewTransform;
		private PdfDocument document;
		private int page, scale, rotation;

		RenderThread(ViewTransform viewTransform,
			PdfDocument document, int page, int scale, int rotation)
		{
			this.viewTransform = viewTransform;
			this.document = document;
			this.page = page;
			this.scale = scale;
			this.rotation = rotation;
		}

		public void run() {
			// One step below its creator, so event handling keeps priority over rendering.
			setPriority(getPriority()-1);
			document.render(viewTransform, page, scale, rotation, true);
		}

	}

}
