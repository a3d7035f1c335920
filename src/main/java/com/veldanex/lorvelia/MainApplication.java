/*
 * Application entry point; all startup work is inherited from EngineApplication.
 */
package com.veldanex.lorvelia;

import engine.app.EngineApplication;

public class MainApplication extends EngineApplication{

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
