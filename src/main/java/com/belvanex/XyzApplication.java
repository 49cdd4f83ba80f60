/*
 * Base Application of the app: keeps the application context where code without a Context of its
 * own (BelvaNex, the slicing screens' field initializers) can reach it.
 */
package com.belvanex;

import android.app.Application;
import android.content.Context;

public class XyzApplication extends Application {

    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
