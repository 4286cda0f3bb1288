/*
 * Stand-in for androidx.multidex (not served here): on a VM with native multidex, as every
 * supported one is, the application class needs nothing more.
 */
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
