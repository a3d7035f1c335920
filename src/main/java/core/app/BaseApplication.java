/*
 * Application base whose onCreate loads LaunchData right after the framework setup, before any
 * activity or receiver of the process runs.
 */
package core.app;

import android.app.Application;

import engine.app.launch.data.LaunchData;

/**
 * Base of the engine's application class. The stored launch count is read at process start, so
 * screens and requests see it even when the process starts without the splash screen.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LaunchData.load(this);
    }
}
