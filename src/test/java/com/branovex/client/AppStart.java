/*
 * Walks the app's start in Robolectric as a user would, with next from AppTest checking that each
 * expected activity is the one started. show prints each screen's title and then its visible text
 * through print.
 */
package com.branovex.client;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: launches MainActivity as the launcher does, types the seeded user's name and password
 * into login, and prints each screen it reaches up to base. Run it with the README's start command.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        login lv_login = show(next(login.class));
        ((EditText) lv_login.findViewById(R.id.et_username)).setText("admin");
        ((EditText) lv_login.findViewById(R.id.et_password)).setText("club@123");
        System.out.println("Typed user name and password, pressed " + ((TextView) lv_login.findViewById(R.id.bt_login)).getText());
        lv_login.findViewById(R.id.bt_login).performClick();
        show(next(MainActivity.class));
        show(next(base.class));
    }

    static <T extends Activity> T show(T screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView());
        return screen;
    }

    static void print(View view) {
        // A hidden view hides its whole subtree, so nothing under it is printed.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView lv_text = (TextView) view;
            // Typed text wins over the hint; an empty field with the hint Password prints
            // (Password), and a view with neither prints nothing.
            String lv_shown = lv_text.getText().length() > 0 ? lv_text.getText().toString()
                    : lv_text.getHint() == null ? "" : "(" + lv_text.getHint() + ")";
            if (!lv_shown.isEmpty()) System.out.println("   " + lv_shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup lv_group = (ViewGroup) view;
            // Buttons and EditTexts are TextViews too, so their labels and contents appear in tree
            // order.
            for (int i = 0; i < lv_group.getChildCount(); i++) print(lv_group.getChildAt(i));
        }
    }
}
