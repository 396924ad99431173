package co.elvetix.loja.android;

import android.app.Application;

import com.parse.Parse;

/**
 * Sets up Parse with the local datastore on, since the screens pin results and read the pins
 * when offline. App id and server come from string resources.
 */
public class LojaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The datastore is switched on through the configuration: Parse.enableLocalDatastore
        // throws once Parse is initialized, while a second initialize only logs a warning.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
    }
}
