/*
 * Keeps item names and a parallel array of ticks; performClick opens a dialog whose boxes write
 * into that array, and closing it renders the ticks into a one-entry adapter and reports them to
 * the listener. setItems must run before the dialog can open; until then clicks and selections
 * fall back to the plain Spinner.
 */
package com.branovex.client.Library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * A spinner whose items are chosen several at a time in a dialog. It shows the chosen items joined
 * by ", ", the all-text when every item is chosen and the empty-text when none is.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener,
        DialogInterface.OnCancelListener {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected, String text);
    }

    List<String> gv_items;
    boolean[] gv_selected;
    String gv_all_text, gv_empty_text;
    MultiSpinnerListener gv_listener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<String> items, String allText, String emptyText, MultiSpinnerListener listener) {
        gv_items = items;
        gv_all_text = allText;
        gv_empty_text = emptyText;
        gv_listener = listener;
        // Every item starts unticked, so right after setItems the empty-text is shown.
        gv_selected = new boolean[items.size()];
        show_text();
    }

    /** Chooses the one item at position; a position outside the items changes nothing. */
    @Override
    public void setSelection(int position) {
        if (gv_items == null || position < 0 || position >= gv_items.size()) {
            super.setSelection(position);
            return;
        }
        gv_selected = new boolean[gv_items.size()];
        gv_selected[position] = true;
        show_text();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Ticks take effect as they are made, so closing with back or outside the dialog keeps
        // them too.
        gv_selected[which] = isChecked;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        show_text();
    }

    @Override
    public boolean performClick() {
        if (gv_items == null) return super.performClick();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(gv_items.toArray(new CharSequence[0]), gv_selected, this)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK cancels rather than dismisses, so it reaches onCancel and show_text
                        // like any other way of closing.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(this)
                .show();
        // Returning true marks the click handled, so the Spinner's own dropdown does not open.
        return true;
    }

    void show_text() {
        StringBuilder lv_text = new StringBuilder();
        boolean lv_all = true;
        for (int i = 0; i < gv_selected.length; i++) {
            if (gv_selected[i]) {
                lv_text.append(lv_text.length() > 0 ? ", " : "").append(gv_items.get(i));
            } else {
                lv_all = false;
            }
        }
        // Example: items A, B, C with A and C ticked show "A, C"; all three show the all-text;
        // none, or an empty list, show the empty-text, since that check comes first.
        String lv_shown = lv_text.length() == 0 ? gv_empty_text : lv_all ? gv_all_text : lv_text.toString();
        // The listener hears of every render, including those from setItems and setSelection.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{lv_shown}));
        if (gv_listener != null) gv_listener.onItemsSelected(gv_selected, lv_shown);
    }
}
