/*
 * Accessibility helpers: one checks whether a screen reader with touch exploration is active, the
 * other gives a view a custom spoken label for its click action.
 */
package com.dalmeza.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class AccessibilityUtil {

    /**
     * True only when the manager exists and both accessibility and touch exploration are enabled,
     * which is how spoken-feedback readers such as TalkBack run.
     */
    public static boolean talkBackOn(Activity context) {
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean result = false;
        if (accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled())
            result = true;

        return result;
    }

    public static void setViewAction(View view, final String description) {
        if (view == null || description == null)
            return;
        // Replaces any existing delegate on the view; each time node info is built, a click action
        // carrying the description is added so a screen reader announces that text for the click.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfoCompat.AccessibilityActionCompat action = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        AccessibilityNodeInfoCompat.ACTION_CLICK, description);
                info.addAction(action);
            }
        });
    }
}
