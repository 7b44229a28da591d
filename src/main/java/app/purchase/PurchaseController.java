/*
 * Declares one step, connect, which takes the ResultCallback that is told of success or failure.
 */
package app.purchase;

public interface PurchaseController {

  public void connect(ResultCallback callback);
}
