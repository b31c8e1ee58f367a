/*
 * Application subclass that adds no behaviour to the platform default.
 */
package com.velvatec.niupai.activity;

import android.app.Application;

public class MyApplication extends Application {

}
