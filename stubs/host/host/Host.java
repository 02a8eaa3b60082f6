/*
 * Host stand-in: what a device gives the app and Robolectric does not. Each test and the start
 * example call install() before they launch a screen.
 */
package host;

import android.app.Application;
import android.os.Environment;

import java.io.File;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public final class Host {
	private Host() {
	}

	public static void install() {
		// LocalActivityManager.startActivity throws under Robolectric with this flag on
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// a device's download cache partition, here a folder of the test's own, not the host's /cache
		ReflectionHelpers.setStaticField(Environment.class, "DIR_DOWNLOAD_CACHE",
				new File(RuntimeEnvironment.getApplication().getCacheDir(), "download"));
		Application app = RuntimeEnvironment.getApplication();
		MusicSite.start();
		ServiceHost.install(app);
		MediaStoreStub.install(app);
	}
}
