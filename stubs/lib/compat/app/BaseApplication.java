// Stands in for the made-up compat.app.BaseApplication (most likely androidx MultiDexApplication, which a
// JVM run does not need): the plain Android Application the app class extends.
package compat.app;

import android.app.Application;

public class BaseApplication extends Application {
}
