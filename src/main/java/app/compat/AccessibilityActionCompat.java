/*
 * Wraps framework accessibility actions together with their integer ids, and the static
 * initializer builds one wrapper per known action. The first ids are single bits from 1 up to
 * 2097152, each passed with a null action. The later ids come from android.R.id, and each is
 * passed with the framework action when the running SDK has it or null otherwise. A null action is
 * replaced in the constructor by a plain AccessibilityAction built from the id, so every wrapper
 * holds an action. Equality and hashing depend only on that action, and toString names the wrapper
 * from its id or, failing that, from the action's label.
 */
package app.compat;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/**
 * Pairs an accessibility action id with its framework action; when no action is given, a plain
 * action is built from the id.
 */
public final class AccessibilityActionCompat {
  /**
   * Of the instances built in the static block, these four are the only ones assigned to fields.
   */
  public static final AccessibilityActionCompat SCROLL_FORWARD;
  public static final AccessibilityActionCompat SCROLL_BACKWARD;
  public static final AccessibilityActionCompat SCROLL_UP_ACTION;
  public static final AccessibilityActionCompat SCROLL_DOWN_ACTION;
  /**
   * Kept apart from the action so toString can look up a name by id.
   */
  public final int actionId;

  static {
    // Each id here is twice the previous one, and a null action means the constructor builds a
    // plain action from the id. The third argument names the arguments class for actions that take
    // parameters.
    new AccessibilityActionCompat(null, 1, null);
    new AccessibilityActionCompat(null, 2, null);
    new AccessibilityActionCompat(null, 4, null);
    new AccessibilityActionCompat(null, 8, null);
    new AccessibilityActionCompat(null, 16, null);
    new AccessibilityActionCompat(null, 32, null);
    new AccessibilityActionCompat(null, 64, null);
    new AccessibilityActionCompat(null, 128, null);
    new AccessibilityActionCompat(null, 256, AccessibilityViewCommand.MoveAtGranularityArguments.class);
    new AccessibilityActionCompat(null, 512, AccessibilityViewCommand.MoveAtGranularityArguments.class);
    new AccessibilityActionCompat(null, 1024, AccessibilityViewCommand.MoveHtmlArguments.class);
    new AccessibilityActionCompat(null, 2048, AccessibilityViewCommand.MoveHtmlArguments.class);
    SCROLL_FORWARD = new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
    SCROLL_BACKWARD = new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null);
    new AccessibilityActionCompat(null, 16384, null);
    new AccessibilityActionCompat(null, 32768, null);
    new AccessibilityActionCompat(null, 65536, null);
    new AccessibilityActionCompat(null, 131072, AccessibilityViewCommand.SetSelectionArguments.class);
    new AccessibilityActionCompat(null, 262144, null);
    new AccessibilityActionCompat(null, 524288, null);
    new AccessibilityActionCompat(null, 1048576, null);
    new AccessibilityActionCompat(null, 2097152, AccessibilityViewCommand.SetTextArguments.class);
    // Read once and used to guard each framework constant that needs a newer SDK.
    int sdk = Build.VERSION.SDK_INT;
    // Unguarded entries pass the framework constant directly.
    new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN,
        android.R.id.accessibilityActionShowOnScreen, null);
    new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION,
        android.R.id.accessibilityActionScrollToPosition, AccessibilityViewCommand.ScrollToPositionArguments.class);
    SCROLL_UP_ACTION = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP,
        android.R.id.accessibilityActionScrollUp, null);
    new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT,
        android.R.id.accessibilityActionScrollLeft, null);
    SCROLL_DOWN_ACTION = new AccessibilityActionCompat(
        AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN,
        android.R.id.accessibilityActionScrollDown, null);
    new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT,
        android.R.id.accessibilityActionScrollRight, null);
    // On SDK 28, for example, this guard is false, so null is passed and the constructor builds a
    // plain AccessibilityAction with the page-up id and no label.
    new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null,
        android.R.id.accessibilityActionPageUp, null);
    new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null,
        android.R.id.accessibilityActionPageDown, null);
    new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null,
        android.R.id.accessibilityActionPageLeft, null);
    new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null,
        android.R.id.accessibilityActionPageRight, null);
    new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK,
        android.R.id.accessibilityActionContextClick, null);
    new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS,
        android.R.id.accessibilityActionSetProgress, AccessibilityViewCommand.SetProgressArguments.class);
    // This entry and those below follow the same pattern with their own minimum SDK: 26, 28, 30,
    // 32 and 33.
    new AccessibilityActionCompat(sdk >= 26 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW : null,
        android.R.id.accessibilityActionMoveWindow, AccessibilityViewCommand.MoveWindowArguments.class);
    new AccessibilityActionCompat(sdk >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null,
        android.R.id.accessibilityActionShowTooltip, null);
    new AccessibilityActionCompat(sdk >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null,
        android.R.id.accessibilityActionHideTooltip, null);
    new AccessibilityActionCompat(sdk >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null,
        android.R.id.accessibilityActionPressAndHold, null);
    new AccessibilityActionCompat(sdk >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null,
        android.R.id.accessibilityActionImeEnter, null);
    new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null,
        android.R.id.accessibilityActionDragStart, null);
    new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null,
        android.R.id.accessibilityActionDragDrop, null);
    new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null,
        android.R.id.accessibilityActionDragCancel, null);
    new AccessibilityActionCompat(sdk >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null,
        android.R.id.accessibilityActionShowTextSuggestions, null);
    // From SDK 34 the framework has the action; below that only the id is kept.
    new AccessibilityActionCompat(sdk >= 34 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION : null,
        android.R.id.accessibilityActionScrollInDirection, null);
  }

  /**
   * When action is null, a new AccessibilityAction with this id and a null label is built, so
   * action is never null after construction.
   */
  public AccessibilityActionCompat(Object action, int id, Class cls) {
    actionId = id;
    this.action = action != null ? action : new AccessibilityNodeInfo.AccessibilityAction(id, null);
  }

  /**
   * Only action is compared, so two wrappers with equal framework actions are equal even if their
   * ids differ.
   */
  @Override
  public final boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    if (!(o instanceof AccessibilityActionCompat)) {
      return false;
    }
    Object action = ((AccessibilityActionCompat) o).action;
    if (this.action == null) {
      if (action != null) {
        return false;
      }
    } else if (!this.action.equals(action)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Derived from action alone, which keeps it consistent with equals.
    return (action != null) ? action.hashCode() : 0;
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("AccessibilityActionCompat: ");
    // Takes the name looked up from the id, and uses the action's label instead only when that
    // lookup gives ACTION_UNKNOWN and a label is set.
    String name = ActionNames.nameOf(actionId);
    if (name.equals("ACTION_UNKNOWN") && ((AccessibilityNodeInfo.AccessibilityAction) action).getLabel() != null) {
      name = ((AccessibilityNodeInfo.AccessibilityAction) action).getLabel().toString();
    }
    return sb.append(name).toString();
  }

  /**
   * Declared as Object, but toString casts it to AccessibilityNodeInfo.AccessibilityAction, so any
   * other type would fail there.
   */
  public final Object action;
}
