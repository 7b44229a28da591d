/*
 * Supplies WorkManager with a default Configuration, built fresh on each request with nothing set
 * on the builder.
 */
package base;

import android.app.Application;

import androidx.work.Configuration;

/**
 * Gives WorkManager its configuration on demand. The library's own startup provider is not merged
 * into the manifest, so WorkManager.getInstance initialises itself from this provider.
 */
public class BaseApplication extends Application implements Configuration.Provider {

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
