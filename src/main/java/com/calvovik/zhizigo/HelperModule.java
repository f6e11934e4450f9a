/*
 * Gives JavaScript one promise method, on module HelperModule, that opens this app's own page in
 * the system app settings. It resolves with null once the activity has been started.
 */
package com.calvovik.zhizigo;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class HelperModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    private static final String TAG = HelperModule.class.getCanonicalName();

    public HelperModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "HelperModule";
    }

    @ReactMethod
    public void openAppSettings(Promise promise) {
        // Uri.fromParts builds package:<this app's package>, which the details-settings action
        // uses to pick which app's page it shows.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", reactContext.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Required if we call it from "outside" of an Activity context.
        reactContext.startActivity(intent);
        promise.resolve(null);
    }
}
