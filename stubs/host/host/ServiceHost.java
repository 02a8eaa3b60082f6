/* Stand-in of Android's service host and media decoder: runs the app's services and reads its media. */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jaudiotagger.audio.AudioFileIO;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric records startService and bindService but runs no service. Here a service of the
 * app's manifest is created once, on its first start or bind, gets onStartCommand for each start,
 * onBind once per intent (onUnbind when its last client leaves, onRebind after) and is destroyed
 * by stopService or stopSelf. The media decoder is Robolectric's ShadowMediaPlayer, told the
 * length of each source the app opens.
 */
public final class ServiceHost {
	private static Application app;
	private static ShadowInstrumentation instrumentation;
	private static final Map<ComponentName, Running> running = new HashMap<>();
	/** The intents of binds, which Robolectric lists among the started services too. */
	private static final Set<Intent> bindIntents = Collections.newSetFromMap(new IdentityHashMap<>());
	private static final List<ShadowMediaPlayer> players = new ArrayList<>();

	private ServiceHost() {
	}

	private static final class Running {
		ComponentName component;
		ServiceController<? extends Service> controller;
		Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
		int lastStartId;
		boolean bound;
		boolean rebind;
	}

	/**
	 * Robolectric looks up the answer to a bind here (as ShadowInstrumentation's
	 * ServiceConnectionDataWrapper, a class of its own): a manifest service answers with its own
	 * binder.
	 */
	private static final class BindAnswers extends HashMap<Object, Object> {
		@Override
		public Object getOrDefault(Object key, Object fallback) {
			if (containsKey(key)) {
				return get(key);
			}
			Intent intent = ((Intent.FilterComparison) key).getIntent();
			Running r = create(intent);
			if (r == null) {
				return fallback;
			}
			Intent.FilterComparison filter = new Intent.FilterComparison(intent);
			IBinder binder = r.binders.get(filter);
			if (binder == null) {
				binder = r.controller.get().onBind(intent);
				r.binders.put(filter, binder);
			} else if (!r.bound && r.rebind) {
				r.controller.get().onRebind(intent);
			}
			r.bound = true;
			bindIntents.add(intent);
			return ReflectionHelpers.callConstructor(dataClass(),
					ClassParameter.from(ComponentName.class, r.component), ClassParameter.from(IBinder.class, binder));
		}
	}

	public static void install(Application application) {
		app = application;
		running.clear();
		bindIntents.clear();
		players.clear();
		instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		ReflectionHelpers.setField(instrumentation, "serviceConnectionDataForIntent", new BindAnswers());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShadowMediaPlayer.setMediaInfoProvider(ServiceHost::decode);
	}

	/**
	 * Runs the main looper and delivers the service starts, stops and unbinds it leaves, until
	 * none is left.
	 */
	public static void idle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (deliver());
	}

	private static boolean deliver() {
		boolean delivered = false;
		ShadowApplication shadowApp = shadowOf(app);
		Intent intent;
		while ((intent = shadowApp.getNextStartedService()) != null) {
			if (bindIntents.remove(intent)) {
				continue;
			}
			Running r = create(intent);
			if (r != null) {
				r.controller.withIntent(intent).startCommand(0, ++r.lastStartId);
				delivered = true;
			}
		}
		while ((intent = shadowApp.getNextStoppedService()) != null) {
			Running r = running.get(intent.getComponent());
			if (r != null) {
				destroy(r);
				delivered = true;
			}
		}
		for (Running r : new ArrayList<>(running.values())) {
			if (r.bound && clients(r).isEmpty()) {
				r.bound = false;
				for (Intent.FilterComparison filter : r.binders.keySet()) {
					r.rebind = r.controller.get().onUnbind(filter.getIntent());
				}
				delivered = true;
			}
			if (shadowOf(r.controller.get()).isStoppedBySelf()) {
				// stopSelf(id) stops only for the latest start; stopSelf() always does
				int id = shadowOf(r.controller.get()).getStopSelfId();
				if (id <= 0 || id == r.lastStartId) {
					destroy(r);
					delivered = true;
				} else {
					ReflectionHelpers.setField(shadowOf(r.controller.get()), "selfStopped", false);
				}
			}
		}
		return delivered;
	}

	/** The running service the intent names, created if it is not running yet. */
	private static Running create(Intent intent) {
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		if (info == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
			return null;
		}
		ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
		Running r = running.get(component);
		if (r == null) {
			r = new Running();
			r.component = component;
			try {
				r.controller = Robolectric.buildService(
						Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			running.put(component, r);
		}
		return r;
	}

	private static Class<?> dataClass() {
		try {
			return Class.forName(ShadowInstrumentation.class.getName() + "$ServiceConnectionDataWrapper");
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's connections that are bound to the service. */
	private static List<ServiceConnection> clients(Running r) {
		Map<ServiceConnection, Object> byConnection =
				ReflectionHelpers.getField(instrumentation, "serviceConnectionDataForServiceConnection");
		List<ServiceConnection> clients = new ArrayList<>();
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			Object data = byConnection.get(connection);
			if (data != null && r.component.equals(ReflectionHelpers.getField(data, "componentNameForBindService"))) {
				clients.add(connection);
			}
		}
		return clients;
	}

	/** Takes the service down: its clients are told, it is unbound and destroyed. */
	private static void destroy(Running r) {
		running.remove(r.component);
		if (r.bound) {
			for (ServiceConnection connection : clients(r)) {
				connection.onServiceDisconnected(r.component);
			}
			for (Intent.FilterComparison filter : r.binders.keySet()) {
				r.controller.get().onUnbind(filter.getIntent());
			}
		}
		r.controller.destroy();
	}

	/**
	 * The decoder: it reads a file, or what a URL answers, as MP3 and takes the track's length from
	 * its frames. A missing file fails at once; a URL that does not answer 200, or data that is not
	 * MP3, fails while the player prepares, as on a device.
	 */
	private static MediaInfo decode(DataSource source) {
		String path = ReflectionHelpers.getField(source, "dataSource");
		File file = new File(path.replaceFirst("^file://", ""));
		try {
			if (path.startsWith("http:") || path.startsWith("https:")) {
				file = File.createTempFile("stream", ".mp3");
				file.deleteOnExit();
				try (InputStream in = new URL(path).openConnection().getInputStream()) {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			} else if (!file.isFile()) {
				return null;
			}
			double seconds = AudioFileIO.readAs(file, "mp3").getAudioHeader().getPreciseTrackLength();
			return new MediaInfo((int) Math.round(seconds * 1000), 0);
		} catch (Exception e) {
			new Handler(Looper.getMainLooper()).post(() -> {
				for (ShadowMediaPlayer player : players) {
					if (player.getState() == ShadowMediaPlayer.State.PREPARING && source.equals(player.getDataSource())) {
						player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
					}
				}
			});
			// never prepared: the error above ends the attempt
			return new MediaInfo(0, -1);
		}
	}
}
