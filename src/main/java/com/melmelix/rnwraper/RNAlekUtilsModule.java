/*
 * Exposes to JavaScript, under the name "RNAlekUtilsModule", one method that ends the whole
 * process with exit status 0.
 */
package com.melmelix.rnwraper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNAlekUtilsModule extends ReactContextBaseJavaModule {
  public RNAlekUtilsModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNAlekUtilsModule";
  }

  @ReactMethod
  public void appExit() {
    System.exit(0);
  }
}
