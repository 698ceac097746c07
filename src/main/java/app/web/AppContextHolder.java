/*
 * Gives static access to the application Context through MyApplication.
 */
package app.web;

import android.content.Context;

import com.example.newjowinway.MyApplication;

public class AppContextHolder {

    public static Context getContext() {
        return MyApplication.getAppContext();
    }
}
