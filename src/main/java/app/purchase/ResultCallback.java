/*
 * Receives the outcome of a store connection as success or failure, with no argument carrying
 * detail.
 */
package app.purchase;

public interface ResultCallback {

  /**
   * The store is connected and its products are loaded.
   */
  public void onSuccess();

  public void onFailure();
}
