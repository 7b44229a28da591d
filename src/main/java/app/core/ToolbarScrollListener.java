/*
 * Moves a toolbar in step with list scrolling and snaps it fully shown or hidden when scrolling
 * stops. onScroll turns list movement into a step, moves position within 0 to maxPosition, and
 * reports it as the toolbar offset. onScrollStateChanged makes the show-or-hide decision once the
 * list is idle.
 */
package app.core;

import android.widget.AbsListView;

public class ToolbarScrollListener implements AbsListView.OnScrollListener {

  /**
   * Static, so each new instance overwrites both thresholds for every instance; each is 20% of
   * maxPosition, truncated.
   */
  private static float thresholdTop = 0;

  private static float thresholdBottom = 0;

  private int maxPosition;

  private int position = 0;

  /**
   * Accumulated scroll, clamped to the range 0 to twice maxPosition; addScrollDelta(0) resets it.
   */
  private int scrollOffset;

  private int lastFirstVisible;

  private int lastTop;

  private boolean toolbarVisible = true;

  private ToolbarListener listener;

  public ToolbarScrollListener(ToolbarListener listener, int maxPosition) {
    this.maxPosition = maxPosition;
    thresholdTop = (int) (maxPosition * 0.2);
    thresholdBottom = (int) (maxPosition * 0.2);
    this.listener = listener;
  }

  private void clampPositions() {
    if (position > maxPosition) {
      position = maxPosition;
    } else if (position < 0) {
      position = 0;
    }

    if (scrollOffset < 0) {
      scrollOffset = 0;
    } else if (scrollOffset > maxPosition * 2) {
      scrollOffset = maxPosition * 2;
    }
  }

  private void hideToolbar() {
    listener.hideToolbar();
  }

  private void notifyOffset(int toolbarOffset) {
    listener.setToolbarOffset(toolbarOffset);
  }

  private void showToolbar() {
    listener.showToolbar();
  }

  private void hideAndSetOffset() {
    if (position < maxPosition) {
      hideToolbar();
      position = maxPosition;
    }
    toolbarVisible = false;
  }

  private void showAndReset() {
    if (position > 0) {
      showToolbar();
      position = 0;
    }
    toolbarVisible = true;
  }

  public void setVisibleState(boolean visible) {
    position = visible ? 0 : maxPosition;
    toolbarVisible = visible;
  }

  public void addScrollDelta(int deltaScrollY) {
    if (deltaScrollY == 0) {
      scrollOffset = 0;
    } else {
      scrollOffset += deltaScrollY;
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    int deltaScroll;
    // When the first row is unchanged, the step is the pixel change of its top; for example, a top
    // moving from 0 to -15 gives +15 (content moving up).
    if (firstVisibleItem == lastFirstVisible) {
      int top = ((view.getChildAt(0) != null) ? view.getChildAt(0).getTop() : 0);
      deltaScroll = lastTop - top;
      lastTop = top;
    } else {
      if (view.getChildAt(0) != null) {
        lastTop = view.getChildAt(0).getTop();
        deltaScroll = view.getChildAt(0).getHeight();
      } else {
        lastTop = 0;
        deltaScroll = 0;
      }

      // The height of the first child goes into the offset; the step itself is one unit.
      if (firstVisibleItem > lastFirstVisible) {
        scrollOffset += deltaScroll;
        deltaScroll = 1;
      } else {
        scrollOffset -= deltaScroll;
        deltaScroll = -1;
      }
    }

    lastFirstVisible = firstVisibleItem;

    if ((position < maxPosition && deltaScroll > 0) || (position > 0 && deltaScroll < 0)) {
      position += deltaScroll;
    }

    scrollOffset += deltaScroll;
    clampPositions();
    notifyOffset(position);
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
      // Shows the toolbar when little was scrolled or when it is near its last resting state. With
      // maxPosition 100, both thresholds are 20 and hiding needs a scrollOffset of at least 100. A
      // visible toolbar pushed to 15 snaps back, while at 30 it hides; a hidden one pulled back to
      // 70 is 30 away, so it shows.
      if (scrollOffset < maxPosition
          || (toolbarVisible ? !(position > thresholdTop) : (maxPosition - position) > thresholdBottom)) {
        showAndReset();
      } else {
        hideAndSetOffset();
      }
    }
  }
}
