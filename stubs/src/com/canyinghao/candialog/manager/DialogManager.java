// Stand-in for the canyinghao CanDialog library (com.canyinghao:candialog), which is not on Maven Central.
package com.canyinghao.candialog.manager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Shows managed dialogs one at a time (main thread only). {@link #showManager} shows a dialog at
 * once when no managed dialog is on screen, otherwise queues it; when the dialog on screen is
 * dismissed ({@link #onDismiss}), the next queued dialog whose activity is still alive is shown.
 * A queued dialog that is dismissed before its turn is dropped.
 */
public final class DialogManager {

    private static final String TAG = "DialogManager";

    private static final LinkedList<DialogManagerInterface> sQueue = new LinkedList<>();
    private static DialogManagerInterface sCurrent;

    private DialogManager() {
    }

    /** Shows {@code dialog} now, or after the managed dialogs before it. */
    public static void showManager(DialogManagerInterface dialog) {
        if (dialog == null || dialog == sCurrent || sQueue.contains(dialog)) {
            return;
        }
        if (sCurrent != null && sCurrent.isShowing() && isAlive(sCurrent)) {
            sQueue.add(dialog);
            return;
        }
        // Nothing managed is on screen (any earlier one is gone): go on in queue order.
        sCurrent = null;
        sQueue.add(dialog);
        showNext();
    }

    /** Called by managed dialogs once they are off screen (or dismissed while still queued). */
    public static void onDismiss(DialogManagerInterface dialog) {
        if (dialog == null) {
            return;
        }
        sQueue.remove(dialog);
        if (dialog == sCurrent) {
            sCurrent = null;
            showNext();
        }
    }

    /**
     * Call from an activity's onDestroy: drops the queued dialogs of finishing or destroyed
     * activities, and moves on if the dialog on screen belonged to one.
     */
    public static void activityDestroy() {
        Iterator<DialogManagerInterface> it = sQueue.iterator();
        while (it.hasNext()) {
            if (!isAlive(it.next())) {
                it.remove();
            }
        }
        if (sCurrent != null && (!isAlive(sCurrent) || !sCurrent.isShowing())) {
            sCurrent = null;
            showNext();
        }
    }

    private static void showNext() {
        while (sCurrent == null && !sQueue.isEmpty()) {
            DialogManagerInterface next = sQueue.poll();
            if (!isAlive(next)) {
                continue;
            }
            sCurrent = next;
            try {
                next.show();
            } catch (RuntimeException e) {
                Log.w(TAG, "show failed", e);
            }
            if (sCurrent == next && !next.isShowing()) {
                // The show did not happen (or the dialog closed itself at once): go on with the next.
                sCurrent = null;
            }
        }
    }

    private static boolean isAlive(DialogManagerInterface dialog) {
        Activity activity = findActivity(dialog.getContext());
        if (activity == null) {
            return true;
        }
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }
}
