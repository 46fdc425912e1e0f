/*
 * A first-in, first-out queue: enqueue appends at the end, and dequeue removes element zero and
 * returns it.
 */
package app.resource;

public class UrlQueue extends ObjectVector {
  public UrlQueue() {
  }
  public Object enqueue(Object item) {
    addLast(item);
    return item;
  }
  public Object dequeue() {
    Object out = peek();
    removeElementAt(0);
    return out;
  }
  public Object peek() {
    return firstElement();
  }
}
