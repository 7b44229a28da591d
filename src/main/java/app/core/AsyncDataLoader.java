/*
 * Base loader that runs loadData on a background thread and starts only once per instance. A
 * thrown exception becomes the fallback result plus a stored error, which the caller collects once
 * with takeException.
 */
package app.core;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.util.AppLog;

public abstract class AsyncDataLoader<D> extends AsyncTaskLoader<D> {

  private Exception loadException;

  private final Object fallbackData;

  private boolean started;

  public AsyncDataLoader(Context context, Object fallbackData) {
    super(context);
    this.fallbackData = fallbackData;
  }

  /**
   * A loader loads once when first started; refresh and paging restart it as a new loader.
   */
  @Override
  protected void onStartLoading() {
    if (!started) {
      started = true;
      forceLoad();
    }
  }

  @Override
  public D loadInBackground() {
    // Cleared first, so an error from an earlier run is not reported for this one.
    loadException = null;
    Object result = null;
    try {
      result = loadData();
    } catch (Exception e) {
      AppLog.log("Exception in loading data");
      loadException = e;
      result = fallbackData;
    }
    return (D) result;
  }

  public abstract D loadData() throws Exception;

  /**
   * Returns the last error and clears it, so each failure is reported once.
   */
  public Exception takeException() {
    Exception exception = loadException;
    loadException = null;
    return exception;
  }
}
