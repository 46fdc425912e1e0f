/*
 * Exception whose constructor prints a fixed console notice and drops the given message.
 */
package search.util;

public class DirectoryNotFoundException2 extends Exception {
  DirectoryNotFoundException2(String message){
    System.out.println("Directory not found !!!! - PLEASE ENTER A VALID EXISTING DIRECTORY !!!!");
  }
}
