package app.core;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.logging.AppLog;

public abstract class AsyncDataLoader extends AsyncTaskLoader {

  private Exception loadException;

  private final Object fallbackData;

  public AsyncDataLoader(Context context, Object fallbackData) {
    super(context);
    this.fallbackData = fallbackData;
  }

  @Override
  public Object loadInBackground() {
    loadException = null;
    Object result = null;
    try {
      result = loadData();
    } catch (Exception e) {
      AppLog.log("Exception in loading data");
      loadException = e;
      result = fallbackData;
    }
    return result;
  }

  public abstract Object loadData() throws Exception;

  public Exception takeException() {
    Exception exception = loadException;
    loadException = null;
    return exception;
  }
}
