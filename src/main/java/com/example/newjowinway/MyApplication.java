/*
 * Holds process-wide handles set once in onCreate: the application context, a Handler created on
 * the main thread so that its posts run there, and that thread's id. Before onCreate runs they
 * hold null and 0.
 */
package com.example.newjowinway;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        mainHandler=new Handler();
        mainThreadId= android.os.Process.myTid();

    }
    public static  Handler mainHandler;
    public static  int mainThreadId;
    public static Context appContext = null;

    public static Context getAppContext() {
        return appContext;
    }
}
