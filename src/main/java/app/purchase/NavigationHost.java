/*
 * Lets a purchase controller reach the hosting Activity and report the bought state back to it as
 * a single flag.
 */
package app.purchase;

import android.app.Activity;

/**
 * The screen a PurchaseController works for: it opens the purchase flow and is told whether the
 * product is bought.
 */
public interface NavigationHost {

  public Activity context();

  public void notifyPurchaseStatus(boolean isPurchased);
}
