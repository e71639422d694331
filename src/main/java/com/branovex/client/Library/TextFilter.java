package com.branovex.client.Library;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;
import android.widget.EditText;

/**
 * Input filters for the form fields: which characters a field takes, and how many.
 */
public class TextFilter {

    /**
     * Lets through letters when letters is set, spaces when space is set, the characters of an
     * email address when email is set, digits when digits is set or the field takes no letters (a
     * number field), and any of the extra characters; at most maxLength characters in all.
     */
    public static void textfilter(EditText editText, final boolean letters, final boolean space, int maxLength,
                                  final boolean email, final boolean digits, final String extra) {
        InputFilter lv_chars = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder lv_kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if ((letters && Character.isLetter(c)) || (space && c == ' ')
                            || (Character.isDigit(c) && (digits || email || !letters))
                            || (email && (Character.isLetter(c) || "@._-+".indexOf(c) >= 0))
                            || extra.indexOf(c) >= 0) {
                        lv_kept.append(c);
                    }
                }
                // null keeps the source as it is.
                return lv_kept.length() == end - start ? null : lv_kept;
            }
        };
        editText.setFilters(new InputFilter[]{lv_chars, new InputFilter.LengthFilter(maxLength)});
    }

    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
