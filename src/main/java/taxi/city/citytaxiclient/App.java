/*
 * Sets up process-wide state at start: a static context, the ActiveAndroid database, the mapsforge
 * graphic factory and the offline map file copied out of the assets. getContext and
 * getDefaultTracker hand the context and a lazily built analytics tracker to the rest of the app.
 */
package taxi.city.citytaxiclient;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import taxi.city.citytaxiclient.utils.MapHelper;

public class App extends Application {

    private static Context context;
    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else so that code run during start-up can already call
        // getContext.
        context = this;
        ActiveAndroid.initialize(this);
        AndroidGraphicFactory.createInstance(this);
        copyMapFile();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * No tracking id of the app's is known here, so hits are built but not sent.
     */
    public static synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            analytics.setDryRun(true);
            tracker = analytics.newTracker(context.getString(R.string.ga_tracking_id));
        }
        return tracker;
    }

    /**
     * The offline map ships in the assets; MapHelper opens it from storage.
     */
    private void copyMapFile() {
        File file = new MapHelper(null, this, null).getMapFile();
        // The copy runs only while the file is absent, so a finished copy is never redone.
        if (file.exists()) {
            return;
        }
        try (InputStream in = getAssets().open(MapHelper.MAP_FILE);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A copy broken by an IO error is removed, so the exists check above doesn't take it
            // for a whole map and the next start tries again.
            file.delete();
        }
    }
}
