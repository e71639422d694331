/*
 * Builds a Snackbar inside a CoordinatorLayout that belongs to no activity, then adds that layout
 * to the window manager as a bottom overlay. Calls go make, show, any number of updateSnackbar,
 * then dismiss.
 */
package com.branovex.client.Library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.branovex.client.R;

/**
 * A snackbar shown without an activity: it lives in a window of its own at the bottom of the
 * screen, for services.
 */
public class SnackbarWrapper {
    final WindowManager gv_window_manager;
    final CoordinatorLayout gv_layout;
    final Snackbar gv_snackbar;

    SnackbarWrapper(Context context, String text, int duration) {
        // The snackbar's views inflate under the app theme rather than whatever theme the passed
        // context has.
        Context lv_themed = new ContextThemeWrapper(context, R.style.AppTheme);
        gv_window_manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        gv_layout = new CoordinatorLayout(lv_themed);
        gv_snackbar = Snackbar.make(gv_layout, text, duration);
    }

    public static SnackbarWrapper make(Context context, String text, int duration) {
        return new SnackbarWrapper(context, text, duration);
    }

    public void show() {
        // From API 26 the overlay window type is used, older releases take the toast type; not
        // focusable and not touch-modal, so keys and outside touches reach the windows below.
        WindowManager.LayoutParams lv_params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        lv_params.gravity = Gravity.BOTTOM;
        // The layout must be in a window before the snackbar shows.
        gv_window_manager.addView(gv_layout, lv_params);
        gv_snackbar.show();
    }

    /** Shows the text, with current of total when a total is given. */
    public void updateSnackbar(int current, String text, int total) {
        // Example: current 3, text "Uploading", total 10 gives "Uploading (3/10)"; total 0 leaves
        // the text alone.
        gv_snackbar.setText(total > 0 ? text + " (" + current + "/" + total + ")" : text);
    }

    public void dismiss() {
        gv_snackbar.dismiss();
        // Skips removeView when show never ran or the layout is already removed, since removing an
        // unattached view throws.
        if (gv_layout.getParent() != null) gv_window_manager.removeView(gv_layout);
    }
}
