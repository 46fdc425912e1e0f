package itm.nr.nradmin;

import java.awt.Button;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

/**
 *<p>
 * WordPanel enables user to manage stop word list. New terms can be
 * added or deleted from the list. Also default stop words may be used. 
 *</p>
 */

public class WordPanel extends EditableCardPanel implements NetworkReceiver, ItemListener, TextListener 
{
    /* instance variables */
    private List stopWordList;
    private Button addButton;
    private Button deleteButton;
    private Button defaultButton;
    private Button clearButton;
    private TextField wordField;
    private SortedList words;
    /**
     * This is the row to scroll to and select after each redisplay. It holds the value returned by
     * the latest words.addElement and starts at 0.
     */
    private int selectedRow = 0;
 /**
    * Creates WordPanel and initializes it with the appropiate
    * List,TextFields,Buttons and Labels.
    *
    *@param adminUI will be used for this panel's operation.
    *@param history will be used for this panel's operation.
    */
  public WordPanel(AdminUI adminUI, Vector history) 
  {
    super( adminUI, history);

    // stuff holders
    stopWordList = new List();
    words = new SortedList();

    // the items
    stopWordList.addItemListener(this);
    wordField = new TextField();
    wordField.setEditable(true);
    // Enter in the word field adds the words just as the Add button does.
    wordField.addKeyListener(new StopWordKeys(this));
    wordField.addTextListener(this);
    addButton = new Button("Add");
    addButton.addActionListener(this);
    deleteButton = new Button("Delete");
    deleteButton.addActionListener(this);
    clearButton = new Button("Clear");
    clearButton.addActionListener(this);
    defaultButton = new Button("Get Default");
    defaultButton.addActionListener(this);

    // order from top to bottom, left to right
    add(stopWordList, getCS(1,1,1,6,1,0.5,1.0,
                            GridBagConstraints.NORTHWEST, 0,0,0,5));
    add(new Label("Stop Words:", Label.LEFT),
        getCS(2,1,1,1,2,0.5,0.0,
              GridBagConstraints.NORTHWEST, 0,0,0,5));
    add(wordField, getCS(2,2,1,1,2,0.5,0.0,
                         GridBagConstraints.NORTHWEST, 2,10,0,5));
    add(addButton, getCS(2,3,1,1,2,0.5,0.0,
                         GridBagConstraints.NORTHWEST, 20,10,0,5));
    add(deleteButton, getCS(2,4,1,1,2,0.5,0.0,
                            GridBagConstraints.NORTHWEST, 5,10,0,5));
    add(clearButton, getCS(2,5,1,1,2,0.5,0.0,
                           GridBagConstraints.NORTHWEST, 20,10,0,5));
    add(defaultButton, getCS(2,6,1,1,2,0.5,0.0,
                             GridBagConstraints.NORTHWEST, 20,10,0,5));
    add(buttons, getTFCS(1,7,5));
  }
    /**
     * Handles the events related to actions :
     * <p>
     * - Add Button : Adds desired word to the Stop Words List.
     * </p>
     * <p>
     * - Default Button : Gets default list of stop words list.
     * </p>
     * <p>
     * Delete Button : Deletes selected word from the list.
     * </p>
     * <p>
     * - Clear Button : Deletes all words from the list.
     * </p>
     *
     *@param e represents the action event.
     */
  public void actionPerformed(ActionEvent e) 
  {
    if (e.getSource() == addButton)  
    {
      addWordsFromField();
      deleteButton.setEnabled(true);
      clearButton.setEnabled(true);
    } 
    else if (e.getSource() == deleteButton)  
    {
      // getSelectedIndex gives a list row. updateDisplay fills the list in words order, so row i
      // is words element i.
      deleteWord(stopWordList.getSelectedIndex());
      updateDisplay();
    } 
    else if (e.getSource() == defaultButton) 
    {
      loadDefaults();
      updateDisplay();
      clearButton.setEnabled(true);
      deleteButton.setEnabled(true);
    } 
    else if (e.getSource() == clearButton) 
    {
      // Clearing marks the panel modified so that the now empty list can be saved. Add, Delete and
      // Clear stay disabled until typing or a selection re-enables them.
      setModified(true);
      clearData();
      clearDisplay();
      clearButton.setEnabled(false);
      addButton.setEnabled(false);
      deleteButton.setEnabled(false);
    } 
    else
      super.actionPerformed( e );
  }
 /**
    * Calls words' removeAllElements method to
    * clear all data in currently selected list.
    */
  public void clearData() 
  {
   words.removeAllElements();
  }
 /**
    * - Clears all displayed items on listing field
    * which is represented by stopWordList.
    * - Clears word text field.
    */
  public void clearDisplay() 
  {
    // delItems takes an inclusive range, so 5 items remove rows 0 to 4. Skipping an empty list
    // avoids the range 0 to -1.
    int count = stopWordList.countItems();
    if (count > 0)
      stopWordList.delItems(0,count - 1);
    stopWordList.clear();
    wordField.setText("");
  }

    /**
     *Deletes the specified word.
     *
     * @param pos the index of word to be deleted.
     */

  private void deleteWord(int pos) 
  {   
      // delete locally
      words.delItem(pos);
      setModified(true);
  }   

    /**
     *Searches for the specified word in words object, which contains
     * current stop words.
     *
     *@param word represents the word for search.
     *@return represents the found index of the word.
     */
  private int indexOfWord(String word) 
  {
    int indx = -1;
    if (word == null || word.length() <= 0)
      return indx;
    // The search is linear and case-sensitive, so "The" and "the" are distinct stop words.
    MadTokenizer fields = new MadTokenizer();
    for (int i = 0; i < words.size(); ++i)
      if (words.elementAt(i).equals(word))
        return i;
    return indx;
  }
    
    /**
     *Gets the Stop Words from Database. Find the selected database and 
     * calls method get of the terms object of net which carries terms, 
     * through the network.
     *
     *@return the NetworkResult of the operation.
     */

  public NetworkResult getData() 
  {
    // The current words are discarded before the fetch. Terms arrive through notify and are added
    // one by one. When the database is not valid, null is returned with the list left empty.
    clearData();
    NetworkResult nr = null;
    if (isDatabaseValid()) 
    {
      nr = net.terms().get(getHost(), getPort(), getDatabaseName(), this);
    }
    setModified(false);
    return nr;
  }

    /**
      * Gets the Default list of words which will be used as Stop Words. 
      * The method calles getDefault of the terms object of net, which
      * responsible of sending the packets through the network. Notifies
      * the user when an error occurs.
      */

  private void loadDefaults() 
  {
    // Defaults replace the current words instead of merging with them. The panel is marked
    // modified only when the request succeeds; a failed request keeps the current words.
    NetworkResult nr = null;
    if (isDatabaseValid()) 
    {
      SortedList saved = words;
      words = new SortedList();
      nr = net.terms().getDefault(getHost(), getPort(),this);
      if (nr.isOK() == false)
      {
        alert("Get default list failed due to: " + nr.getReason());
        words = saved;
      }
      else
        setModified(true);

    }

  }
    
    /**
      * Returns "P_STOPWORD" as the HelpKey for itself.
      *
      *@return the String Representing the HelpKey.
      */
  public String getHelpKey()  {return "P_STOPWORD";}

    /**
      * "Choose words to ignore when indexing." is the 
      * info that will be displayed on config screen for stop words.
      *
      * @return the String info will be displayed on config screen.
      */

  public String getInfo()      {return "Choose words to ignore when indexing.";}

    /**
      * "Stop Words" is the name that will be displayed on config screen.
      *
      * @return the String represents name to be displayed.
      */

  public String getName()     { return "Stop Words"; }

    /**
      * Returns the Parent card for the Stop Words Panel, which is
      * the dbeditor card of adminui_.
      *
      * @return the CardPanel for parent card.
      */

  public CardPanel getParentCard() { 
    if (adminui_ != null)
      return adminui_.dbeditor; 
    else
      return null;
  }
  
    /**
     * Adds new stop words to the list. We first calles indexOfWord 
     * method which will return the index for the desired word. If 
     * it does not exist we add the new word.
     *
     *@param word represents the word to be added.
     */
  private void addWord(String word) 
  {
    if (word != null && word.length() > 0) 
    {
      // enter a new one -- duplicate check
      int pos = indexOfWord(word);
      // A duplicate is reported with its zero-based index, so a clash with the first word reads
      // "row# 0".
      if (pos < 0) 
      {
        selectedRow = words.addElement(word);
        setModified(true);
      }
      else
        alert("Found duplicate Stop Word at row# " + pos);
    } 
    else
      help("Please enter Stop Words.");

  }
    
    /**
      * Gets the words from the field and adds it to the list.
      * Adds the words in the text field to the list 
      * using addWord method.
      */

  private void addWordsFromField() 
  {
    String words = wordField.getText();
    MadTokenizer fields = new MadTokenizer();  // splits the field text into words
    fields.getArgs(words);
    // Each token from the field goes through addWord, which rejects empty strings and duplicates.
    // Typing "a an the" adds three words.
    if (fields.getNumberOfTokens() != 0) 
    {
      for (int i = 0; i < fields.getNumberOfTokens(); ++i) 
      {
        String word = fields.getToken(i);
        if (word.length() > 0) 
        {
          addWord(word);  
        }
      }
      // The list is refreshed once after all tokens have been added.
      updateDisplay(); // this disables the add button
    } 
    else
      help("Type Stop Word");
      
  }

  public void itemStateChanged(ItemEvent e) 
  {  
    onItemSelected(stopWordList.getSelectedIndex());
    deleteButton.setEnabled(true);
  } 
    
    /**
     * This method implements NetworkReceiver's notify method.
     * <p>
     * It handles notification from the network. It is used for 
     * recieving the sent packets through the network and in 
     * this implementation it is called when we try to get list 
     * of stop words.
     * </p>
     *
     * @param packet String representation of the packet.
     */

       
  public void notify(String packet) 
  {
    if (packet != null) 
    {
      String w;
      MadTokenizer fields = new MadTokenizer();
      fields.getArgs(packet);
      w = fields.getToken(0);
      // Only packets of exactly two tokens that start with STOP_TERM are taken, for example
      // "STOP_TERM the". Everything else is only logged through debug.
      if (fields.getNumberOfTokens() == 2) 
      {
        if (w.equals("STOP_TERM")) 
        {
          w = fields.getToken(1);
          if (w.length() > 0)
            addWord(w);
          else
            debug("There is an empty term in the list.");           
        }
        else
          debug(packet + " has been rejected.");
      }
      else
        debug(packet + " has been rejected.");
    }
  }

   /**
    * Sends the Stop Word to the network to save it to the database.
    * Finds the selected database at first, then calles method set
    * of the terms object of net, carrying terms, to send packets 
    * conatining stop words through network.
    *
    * @return represents the returned NetworkResult objetc.
    */

  public NetworkResult saveData() 
  {
    NetworkResult nr = null;

    if (isDatabaseValid()) 
    {
      // When the open request fails, its result is returned and no words are sent.
      nr = net.terms().open(getHost(), getPort(), getDatabaseName());
      if (nr.isOK()) 
      {
        MadTokenizer fields = new MadTokenizer();
        Vector<String> w = new Vector<String>(10);
        for (int i = 0; i < words.size(); ++i) 
        {
          w.addElement(words.elementAt(i));
          // make sure we don't send more than 10 at once !!!
          if (w.size() == 10) 
          {
            // Words go out in batches of 10, so 23 words are sent as 10, 10 and 3. A failed batch
            // is returned at once and close is not called.
            nr = net.terms().set(getHost(), getPort(), w);
            if (nr.isOK() == false)
              return nr; // something bad !
        
            w.removeAllElements();
          }
        }
        if (w.size() > 0)
          nr = net.terms().set(getHost(), getPort(), w);
        // With an empty word list no set request is made, so nr here still holds the open result.
        if (nr.isOK() == false)
          return nr; // something bad !

        nr = net.terms().close(getHost(), getPort());
      }
    }
    return nr;
  }

    /**
     *Handles the itemSelected act.
     *
     *@param pos the index of word to be handled.
     */

  private void onItemSelected(int pos) 
  {
  }     

   /**
    * Enables the buttons according to status.
    * If the word field contains any text, enables the add button
    *  otherwise disables it to prevent add empty words.
    * Disables the delete button to prevent users to delete words while
    * adding new words.
    *
    * @param e represents the text event.
    */

  public void textValueChanged(TextEvent e) 
  { 
    // Add is enabled only while the field has text, and Delete only while it is empty. The two are
    // never enabled by typing at the same time.
    if (wordField.getText().length() > 0) 
    {
      addButton.setEnabled(true);
      deleteButton.setEnabled(false);
    } 
    else 
    {
      addButton.setEnabled(false);
      deleteButton.setEnabled(true);
    }
  }
    
     /**
     *Updates the screen taking selected words from the List.
     */
  public void updateDisplay() 
  {
    clearDisplay();
    int i;
    MadTokenizer fields = new MadTokenizer();
    for (i = 0; i < words.size(); ++i) 
    {
      String word = words.elementAt(i);
      stopWordList.addItem(word);
    }
    stopWordList.makeVisible(selectedRow);
    stopWordList.select(selectedRow);
    // Both buttons end disabled. Typing re-enables Add, and selecting a list row re-enables
    // Delete.
    addButton.disable();
    deleteButton.disable();
  }
  
static class StopWordKeys extends KeyAdapter {
private final WordPanel wordPanel;

      StopWordKeys(WordPanel tpan){ wordPanel = tpan; }

      public void keyPressed(KeyEvent ke) {
         // Focus goes back to the field so several entries can be typed in a row.
         if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
               wordPanel.addWordsFromField();
               wordPanel.wordField.requestFocus();
         }
         else if (ke.getKeyCode() == KeyEvent.VK_CLEAR) {
               // The Clear key disables Add without changing the field text.
               wordPanel.addButton.setEnabled(false);
         }
      }
  }

}
