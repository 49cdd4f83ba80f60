/*
 * Application subclass that sets up Firebase Analytics at startup and counts live activities
 * through lifecycle callbacks. The static logEvent uses the instance stored in onCreate, so it
 * works only after the application is created; before that mFirebaseAnalytics is null.
 */
package com.belvanex.xyzprinthub.fcm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Size;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belvanex.XyzApplication;

public class XyzAnalyticsApplication extends XyzApplication {
    private final String TAG="XyzAnalyticsApplication";
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Rises on each activity creation and falls on each destruction, counting activities not yet
     * destroyed; a rotation that recreates one activity leaves it unchanged.
     */
    private int ActivityCount=0;
    private static final boolean IsDebug =false;

    @Override
    public void onCreate() {
        super.onCreate();
         mFirebaseAnalytics= FirebaseAnalytics.getInstance(getApplicationContext());
         registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    ActivityCount++;
                    Log.e(TAG,"onActivityCreated, Current Activity Count: "+ActivityCount);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                 }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    ActivityCount--;
                }
            };

    public  static void logEvent(@NonNull @Size(min = 1, max = 32) String id, Bundle bundle){
       mFirebaseAnalytics.logEvent(id, bundle);
    }
}
