package stubhost;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.app.bart.BartApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the part of Android that starts an app's content providers, which Robolectric
 * leaves out of tests: before the application's onCreate, each provider the manifest declares is
 * created, as on a device. This is how the start-up initialisers that the libraries' merged
 * manifests declare (WorkManager's among them) run. Listed in robolectric.properties.
 */
@Implements(BartApp.class)
public class ShadowBartApp extends ShadowApplication {

    @RealObject
    private BartApp application;

    @Implementation
    protected void onCreate() throws Exception {
        ProviderInfo[] providers = application.getPackageManager().getPackageInfo(
                application.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        // Providers start in manifest order here, while Android orders them by initOrder and
        // starts only those of the app's process.
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
            provider.attachInfo(application, info);
        }
        reflector(Real.class, application).onCreate();
    }

    @ForType(BartApp.class)
    interface Real {
        @Direct
        void onCreate();
    }
}
