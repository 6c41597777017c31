// Stand-in for the local-notifications plugin's start parameter; the plugin is not served by any
// registry here.
package com.dexterous.flutterlocalnotifications;

import java.io.Serializable;

/** What the plugin's foreground service is started with, carried as an intent extra. */
public class ForegroundServiceStartParameter implements Serializable {
}
