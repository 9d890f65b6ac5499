/*
 * reset clears each singleton and static field by name through reflection, stops leftover
 * background work, then cancels and empties the file downloader's running calls. Fields are set to
 * null as in a freshly loaded class, and collections are emptied in place. Flags return to their
 * starting values. Singletons kept in a holder's static final field can't be replaced, so they get
 * the field values of a newly built copy instead. A renamed class or field makes reset throw
 * IllegalStateException, so a rename shows up as a failing test rather than as state that quietly
 * carries over.
 */
package com.gartatia.videomanager.app;

import com.jalmelio.sdk.imageloader.utils.AsyncTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Robolectric gives each test its own Application but keeps the JVM, so the app's process-wide singletons,
 * static flags and queues would carry the first test's context (its databases, preferences and files) and
 * earlier tests' state into the next one. Before each test's Application starts, this puts them back as a new
 * process has them.
 */
final class FreshProcess {

    private FreshProcess() {
    }

    static void reset() {
        try {
            // Collections are emptied rather than replaced, so any reference to the same list or
            // map held elsewhere also sees it empty.
            nulls("com.mx.zendezo.database.DownloadDbHelper", "instance");
            nulls("com.mx.zendezo.dao.DownloadDao", "instance");
            nulls("com.mx.zendezo.control.DownloadControl", "instance", "dao");
            nulls("com.mx.zendezo.control.NotificationControl", "instance");
            nulls("com.mx.zendezo.control.TaskQueue", "instance", "database");
            nulls("com.mx.zendezo.control.BroadcastControl", "taskQueue");
            nulls("com.mx.zendezo.DownloadManager", "instance", "scheduler", "store", "appContext");
            clears("com.mx.zendezo.control.TaskQueue", "tasks");
            clears("com.mx.zendezo.DownloadService", "pendingEntities", "downloadingEntities");

            nulls("com.jalmelio.sdk.imageloader.ImageLoader", "instance");
            nulls("com.jalmelio.sdk.imageloader.ImageCache", "instance");

            nulls("com.gartatia.videomanager.transcribe.utils.StickerSQLUtil", "mInstance");
            nulls("com.gartatia.videomanager.transcribe.utils.MusicSQLUtil", "mInstance");
            nulls("com.gartatia.videomanager.transcribe.utils.SoundPoolUtil", "mInstance");
            nulls("com.gartatia.videomanager.transcribe.data.CommonSticker", "mInstance");
            nulls("com.gartatia.videomanager.transcribe.activities.MediaPreviewActivity", "mInstance");
            nulls("com.gartatia.videomanager.transcribe.fragments.MusicBaseFragment", "mMediaPlayer");
            clears("com.gartatia.videomanager.transcribe.download.ThemeDownload", "downloadHashMap");
            clears("com.gartatia.videomanager.transcribe.utils.DefaultThemeUtil", "defaultPOJO");
            nulls("com.gartatia.videomanager.presentation.search.history.SearchHistoryDbHelper", "instance");
            nulls("com.gartatia.videomanager.presentation.subchannel.beans.ChannelManage", "channelManage");

            // From here on, flags return to false or 0 through set; 0L is a Long so it fits a long
            // field.
            clears("com.gartatia.videomanager.presentation.home.activities.IBaseActivity", "activityList");
            set("com.gartatia.videomanager.presentation.home.activities.IMainActivity", "exitArmed", false);
            set("com.gartatia.videomanager.presentation.home.activities.IMainActivity", "uploading", false);
            nulls("com.gartatia.videomanager.presentation.home.activities.IMainActivity", "mainViewPager", "uploadedItem");
            set("com.gartatia.videomanager.presentation.home.view.TwNewestMainView", "refreshPending", false);
            set("com.gartatia.videomanager.presentation.mine.activities.PersonalCenterActivity", "hasResult", false);
            set("com.gartatia.videomanager.presentation.home.media.MediaScanHelper", "lastScanTime", 0L);
            set("com.jalmelio.mxauth.ui.view.ProfileMainView", "avatarUpdated", false);

            // Nulled on its own because renew copies only instance fields, and this field is
            // static.
            nulls("com.galvatra.alc.sdk.service.DeviceInfo", "telephonyManager");
            // These singletons sit in a holder's static final field, which can't be set, so renew
            // overwrites their instance fields instead.
            renew(holder("com.galvatra.alc.sdk.service.DeviceInfo"));
            renew(holder("com.jalmelio.mxauth.srv.AuthManager"));
            renew(holder("com.galvatra.alc.sdk.service.AlcSdk"));

            // Runs here as well as when a test ends, so work that outlived the earlier test is
            // stopped before the new Application starts.
            stopBackgroundWork();

            Class<?> downloader = Class.forName("org.wlf.filedownloader.FileDownloader");
            clears(downloader.getName(), "sListeners");
            // Each call in the map is cancelled before the map is emptied, so none goes on running
            // with no entry left to find it.
            Map<?, ?> running = (Map<?, ?>) field(downloader, "sRunning").get(null);
            for (Object call : running.values()) {
                ((Call) call).cancel();
            }
            running.clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("a process-wide field was renamed; update FreshProcess", e);
        }
    }

    /**
     * Run when a test ends: cancels the requests the app's HTTP clients still have on their way and waits (up to
     * 3 s in all) until they, the image loader's downloads and the work left on Rx's threads (unpacking, database
     * writes) have ended, so none of it lands in the next test (it would write through the static contexts above
     * into that test's preferences, databases and lists, or show its toasts there).
     */
    static void stopBackgroundWork() {
        // All clients are gathered first, so every queued and running call is cancelled before the
        // wait starts.
        List<OkHttpClient> clients = new ArrayList<>();
        try {
            for (String type : new String[] {"com.gartatia.videomanager.data.api.ApiRequest",
                    "com.jalmelio.mxauth.srv.AuthClient", "com.galvatra.alc.sdk.service.UploadClient",
                    "com.galvatra.alc.sdk.network.NetworkClient", "com.jalmelio.sdk.push.PushManager",
                    "org.wlf.filedownloader.FileDownloader"}) {
                clients(Class.forName(type), clients);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("an HTTP client's holder was renamed; update FreshProcess", e);
        }
        // The 3 s budget covers the whole wait; when it runs out, the method returns even if work
        // is still going.
        long end = System.currentTimeMillis() + 3000;
        for (OkHttpClient client : clients) {
            client.dispatcher().cancelAll();
        }
        // The image loader's pool counts as busy while a task runs or one is queued.
        ThreadPoolExecutor images = (ThreadPoolExecutor) AsyncTask.EXECUTOR;
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            boolean busy = images.getActiveCount() > 0 || !images.getQueue().isEmpty();
            for (OkHttpClient client : clients) {
                busy |= client.dispatcher().runningCallsCount() > 0;
            }
            // Rx worker threads are found by name prefix. Only RUNNABLE or BLOCKED ones count as
            // busy, because idle pool threads stay alive waiting and would otherwise keep the loop
            // going until the deadline.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                String name = thread.getName();
                Thread.State state = thread.getState();
                busy |= (name.startsWith("RxIoScheduler-") || name.startsWith("RxComputationScheduler-")
                        || name.startsWith("RxNewThreadScheduler-"))
                        && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED);
            }
            // twice idle in a row: a cancelled call's error handling is posted right after the call ends
            quiet = busy ? 0 : quiet + 1;
            // quiet counts idle checks in a row; for example the sequence busy, idle, busy, idle,
            // idle ends on the fifth check.
            if (quiet == 2) {
                break;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The HTTP clients the class keeps in its static fields or in its singleton's fields. */
    private static void clients(Class<?> type, List<OkHttpClient> clients) throws ReflectiveOperationException {
        // Static fields of the class and of its nested classes are checked. A static field holding
        // an instance of the class itself, as a holder keeps, is opened and that object's instance
        // fields are checked as well.
        List<Class<?>> types = new ArrayList<>(Arrays.asList(type.getDeclaredClasses()));
        types.add(type);
        for (Class<?> holder : types) {
            for (Field f : holder.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                Object value = f.get(null);
                // getClass() == type matches the class exactly, so an instance of a subclass is
                // only checked as a possible client and not opened.
                if (value != null && value.getClass() == type) {
                    for (Field inner : type.getDeclaredFields()) {
                        if (!Modifier.isStatic(inner.getModifiers())) {
                            inner.setAccessible(true);
                            add(inner.get(value), clients);
                        }
                    }
                } else {
                    add(value, clients);
                }
            }
        }
    }

    private static void add(Object client, List<OkHttpClient> clients) {
        // A Retrofit instance stands for its call factory, which counts only when that factory is
        // an OkHttpClient.
        if (client instanceof Retrofit) {
            client = ((Retrofit) client).callFactory();
        }
        if (client instanceof OkHttpClient) {
            clients.add((OkHttpClient) client);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void nulls(String type, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            // A null target works only for a static field; an instance field named here fails with
            // an exception.
            field(Class.forName(type), name).set(null, null);
        }
    }

    private static void set(String type, String name, Object value) throws ReflectiveOperationException {
        field(Class.forName(type), name).set(null, value);
    }

    private static void clears(String type, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            // Values that are neither a Collection nor a Map, null included, are left as they are.
            Object value = field(Class.forName(type), name).get(null);
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            }
        }
    }

    /** The singleton a holder class keeps (its static final instance), without binding it to a context. */
    private static Object holder(String type) throws ReflectiveOperationException {
        // Takes the first static field in a nested class whose type is the class itself. Reading
        // it runs the holder's initializer if it hasn't run yet, which creates the singleton.
        Class<?> cls = Class.forName(type);
        for (Class<?> inner : cls.getDeclaredClasses()) {
            for (Field f : inner.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == cls) {
                    f.setAccessible(true);
                    return f.get(null);
                }
            }
        }
        throw new NoSuchFieldException(type + " holder instance");
    }

    /** Gives a held singleton the fields a newly made one has. */
    private static void renew(Object singleton) throws ReflectiveOperationException {
        // Needs a no-argument constructor; the new object only supplies starting values and is
        // then dropped.
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field f : singleton.getClass().getDeclaredFields()) {
            // Static and synthetic fields are skipped; every other instance field, private or
            // final, takes the new copy's value.
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                f.setAccessible(true);
                // The copy is shallow, so the singleton now holds the new object's field values,
                // its collections included, by reference.
                f.set(singleton, f.get(fresh));
            }
        }
    }
}
