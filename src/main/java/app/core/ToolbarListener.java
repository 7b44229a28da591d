/*
 * Callbacks a host implements so scroll handling can show, hide or shift its toolbar.
 */
package app.core;

public interface ToolbarListener {

  public boolean isToolbarVisible();

  public void hideToolbar();

  public void showToolbar();

  public void setToolbarOffset(int offset);

  public void setToolbarEnabled(boolean enabled);

  public void onDataLoaded(Object data);
}
