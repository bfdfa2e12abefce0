package com.obtaren.example;

import android.app.Application;

import com.obtaren.easdk.ObtarenEaConfig;
import com.obtaren.easdk.ObtarenEaManager;

/**
 * The example host app: starts the SDK when the app starts, against the server whose base URL
 * the system property "example.server.url" names (ExampleRun sets it to the local stand-in).
 */
public class ExampleApplication extends Application {

    public static final String APP_KEY = "example-app-key";
    public static final String SERVER_URL_PROPERTY = "example.server.url";

    @Override
    public void onCreate() {
        super.onCreate();
        String serverUrl = System.getProperty(SERVER_URL_PROPERTY, "http://127.0.0.1:8080");
        ObtarenEaConfig config = new ObtarenEaConfig();
        config.setAppKey(APP_KEY);
        config.setUrl(serverUrl + "/");
        config.setUploadURL(serverUrl + "/uba");
        // Dialogs of type 0 open on a $pageview of this page.
        config.setMainPage(ExampleActivity.class.getName());
        ObtarenEaManager.init(this, config);
    }
}
