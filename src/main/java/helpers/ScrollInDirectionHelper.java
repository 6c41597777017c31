package helpers;

import android.view.accessibility.AccessibilityNodeInfo;

/** The scroll-in-direction action, added in API 34. */
public abstract class ScrollInDirectionHelper {
    public static AccessibilityNodeInfo.AccessibilityAction scrollInDirectionAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
    }
}
