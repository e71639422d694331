package com.branovex.client.Library;

import android.content.Context;

/**
 * Answers whether the user's role allows an action on a module. The module is an R.integer
 * resource holding the module number; the auth table holds one role per module as four flags
 * "1"/"0" for view, add, edit and delete. Each action asked for must be allowed.
 */
public class Auth {

    public static boolean isAuthorized(boolean view, boolean add, boolean edit, boolean delete, int module, Context context) {
        DatabaseOperations lv_dop = new DatabaseOperations(context);
        String lv_role = lv_dop.getAuthFor(lv_dop, context.getResources().getInteger(module));
        lv_dop.close();
        boolean[] lv_asked = {view, add, edit, delete};
        for (int i = 0; i < lv_asked.length; i++) {
            if (lv_asked[i] && (lv_role.length() <= i || lv_role.charAt(i) != '1')) {
                return false;
            }
        }
        return lv_role.length() > 0;
    }
}
