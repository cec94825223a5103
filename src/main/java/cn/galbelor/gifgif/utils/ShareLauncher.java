/*
 * Builds a new LoginDialog for the given Activity on each call and shows it at once.
 */
package cn.galbelor.gifgif.utils;

import android.app.Activity;

import cn.galbelor.gifgif.ui.dialog.LoginDialog;

public class ShareLauncher {

    public static void showLoginDialog(Activity activity) {
        LoginDialog dialog = new LoginDialog(activity);
        dialog.show();
    }
}
