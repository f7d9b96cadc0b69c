/* Stand-in for the banner ad network SDK (tv.superawesome.sdk.publisher.AwesomeAds): init, recorded. */
package tv.superawesome.sdk.publisher;

import android.app.Application;

public class AwesomeAds {

    private static Application application;
    private static boolean loggingEnabled;
    private static int initCount = 0;

    public static void init(Application app, boolean loggingEnabled) {
        application = app;
        AwesomeAds.loggingEnabled = loggingEnabled;
        initCount++;
    }

    public static boolean isInitialized() {
        return application != null;
    }

    /**
     * How many times init was called in this process.
     */
    public static int getInitCount() {
        return initCount;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
