/*
 * Plays the uni-app host on Robolectric's Android: it reads the plugin list from package.json and
 * a list of calls, then runs each call in file order and prints one line for it. For each call,
 * call creates the module on first use and caches it, finds a public JS-annotated method by name,
 * fills the arguments from the JSON args and the callback, and invokes it. If the method started
 * an activity for result, runForResult drives that screen: it starts its services, waits for its
 * lists, taps the rows named in pick, presses OK and hands the result back to the module. Modules
 * and services live in shared maps across all calls and are torn down only after the last call.
 * MediaStoreOfStorage answers MediaStore queries from the storage folder.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import hpl.kivii.choosefile.R;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The example: plays the uni-app host for the modules that package.json names, on Robolectric's Android.
 * It reads a calls file (-Dcalls), calls each module method with its JSON args and a callback, and prints
 * what the callback gets, one line a call. External storage is the folder -Dstorage (default example/storage).
 * <pre>mvn -q test -Dtest=ExampleHost -Dcalls=example/calls.json -Dstorage=example/storage</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * Keyed by the module name used in the calls file, so later calls reach the same instance and
     * its state.
     */
    private final Map<String, UniModule> modules = new HashMap<>();
    /**
     * Keyed by service class name; keeping the controller lets a second start reach the running
     * instance.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    /**
     * The activity every module is bound to and starts screens from; run sets it before the first
     * call.
     */
    private Activity page;

    @Test
    public void run() throws Exception {
        ShadowEnvironment.addExternalDir(storage().toString());
        ShadowEnvironment.setExternalStorageDirectory(storage());
        // Registered under the MediaStore authority, so any module query against MediaStore is
        // answered by MediaStoreOfStorage.
        Robolectric.setupContentProvider(MediaStoreOfStorage.class, MediaStore.AUTHORITY);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // Each plugin entry must carry a name and a class.
        JSONArray plugins = JSON.parseObject(Files.readString(Path.of("package.json")))
                .getJSONObject("_dp_nativeplugin").getJSONObject("android").getJSONArray("plugins");
        for (Object item : JSON.parseArray(Files.readString(Path.of(System.getProperty("calls", "example/calls.json"))))) {
            JSONObject call = (JSONObject) item;
            String name = call.getString("module") + "." + call.getString("method");
            try {
                System.out.println(name + " " + call(plugins, call));
            } catch (Exception e) {
                // A host-side failure, such as a class that can't be loaded or an argument that
                // can't be cast, spoils only this call; the loop goes on.
                System.out.println(name + " failed in the host: " + e);
            }
        }
        // Only modules that implement UniDestroyableModule get a teardown call.
        for (UniModule module : modules.values()) {
            if (module instanceof UniDestroyableModule) ((UniDestroyableModule) module).destroy();
        }
        services.values().forEach(ServiceController::destroy);
    }

    /**
     * Returns the text printed after the call's name: the first answer as JSON, or a short reason
     * when there is none.
     */
    private String call(JSONArray plugins, JSONObject call) throws Exception {
        UniModule module = modules.get(call.getString("module"));
        if (module == null) {
            // The loop does not stop at a match, so with two entries of one name the last wins.
            for (JSONObject plugin : plugins.toJavaList(JSONObject.class)) {
                if (plugin.getString("name").equals(call.getString("module"))) {
                    // The plugin class needs a public no-argument constructor.
                    module = (UniModule) Class.forName(plugin.getString("class")).getConstructor().newInstance();
                }
            }
            if (module == null) return "no such module";
            // Both instance fields get the same object, so module code reading either one reaches
            // the host activity.
            module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(page);
            modules.put(call.getString("module"), module);
        }
        Method method = null;
        // getMethods includes inherited public methods; a method counts only if it carries one of
        // the two JS annotations.
        for (Method m : module.getClass().getMethods()) {
            boolean js = m.isAnnotationPresent(JSMethod.class) || m.isAnnotationPresent(UniJSMethod.class);
            if (js && m.getName().equals(call.getString("method"))) method = m;
        }
        if (method == null) return "no such method";
        // the JS callback answers once, as uni-app's does: later answers go to a queue that nobody reads
        LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        JSCallback callback = answers::offer;
        Class<?>[] types = method.getParameterTypes();
        // A missing args field is treated as no arguments.
        JSONArray args = call.getJSONArray("args") == null ? new JSONArray() : call.getJSONArray("args");
        Object[] values = new Object[types.length];
        // Args are matched by parameter position, callback slot included: for (JSONObject options,
        // JSCallback cb) with args [{...}], index 0 is cast from args[0] and index 1 gets the
        // callback. Any parameter that can hold the callback gets it, an Object parameter too;
        // positions past the end of args are cast from null.
        for (int i = 0; i < types.length; i++) {
            values[i] = types[i].isInstance(callback) ? callback
                    : TypeUtils.cast(i < args.size() ? args.get(i) : null, types[i], ParserConfig.getGlobalInstance());
        }
        try {
            method.invoke(module, values);
        } catch (InvocationTargetException e) {
            // the uni-app host logs what a module method throws and goes on
            System.err.println(call.getString("method") + " threw " + e.getCause());
        }
        // Only one screen started for result is handled per call.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        if (started != null) {
            runForResult(module, started, call.getJSONArray("pick"));
        }
        // A call is awaited only when its last parameter takes the callback.
        if (!types[types.length - 1].isInstance(callback)) return "(no callback)";
        // Waits up to 10 s while running the main looper, so answers posted from other threads
        // arrive.
        waitFor(() -> !answers.isEmpty());
        // WriteMapNullValue keeps null-valued keys in the printed JSON instead of dropping them.
        return answers.isEmpty() ? "(no answer)" : JSON.toJSONString(answers.poll(), SerializerFeature.WriteMapNullValue);
    }

    /** Android's part: starts the screen, taps the rows named in pick and OK, hands the result to the module. */
    @SuppressWarnings("unchecked")
    private void runForResult(UniModule module, ShadowActivity.IntentForResult started, JSONArray pick) throws Exception {
        // The intent must name an explicit component, whose class is loaded here.
        Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        // setup runs the screen through create, start and resume with the module's own intent and
        // extras.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screenClass, started.intent).setup();
        Activity screen = controller.get();
        Intent service;
        // Drains every service the screen started during setup.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // as on Android, a running service is not created again: it only gets the new start
            String name = service.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
            }
            services.get(name).withIntent(service).startCommand(0, 0);
        }
        // These views come from the screen's own layout; the wait below needs them to exist.
        View empty = screen.findViewById(R.id.tv_empty);
        ViewGroup pages = screen.findViewById(R.id.vp_content);
        // Ready means the screen finished itself, shows its empty view or has at least one page.
        waitFor(() -> screen.isFinishing() || empty.getVisibility() == View.VISIBLE || pages.getChildCount() > 0);
        for (String name : pick == null ? new ArrayList<String>() : pick.toJavaList(String.class)) {
            // Once the screen finishes, the remaining names are skipped without a message.
            if (!screen.isFinishing() && !tap(pages, name)) System.err.println("not listed: " + name);
        }
        // When pick is missing or empty, OK is still pressed, so the result carries no tapped
        // rows.
        if (!screen.isFinishing()) screen.findViewById(R.id.tv_ok).performClick();
        // The result code and intent the screen set are delivered as Android would deliver them.
        module.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        controller.pause().stop().destroy();
    }

    /** Scrolls each tab's list row by row, as a person looks for a file, and taps the row of that name. */
    private boolean tap(ViewGroup pages, String name) {
        // Tabs are searched in order and the first row of that name is tapped, even if a later tab
        // lists it too.
        for (int p = 0; p < pages.getChildCount(); p++) {
            RecyclerView list = (RecyclerView) pages.getChildAt(p);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                // Scrolling and idling lay the row out first; findViewHolderForAdapterPosition
                // returns null for rows not bound.
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                TextView rowName = row == null ? null : row.itemView.findViewById(R.id.tv_name);
                // The match is exact and case-sensitive against the row's shown text.
                if (rowName != null && name.contentEquals(rowName.getText())) {
                    row.itemView.performClick();
                    // Idling lets the work the click posted run before the next tap.
                    shadowOf(Looper.getMainLooper()).idle();
                    return true;
                }
            }
        }
        return false;
    }

    private static Path storage() {
        // Made absolute so the storage paths and the paths the provider returns do not depend on
        // the working directory.
        return Path.of(System.getProperty("storage", "example/storage")).toAbsolutePath();
    }

    /** Runs the main looper until the condition holds or 10 s have passed (background threads answer meanwhile). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to post before the next idle.
            TimeUnit.MILLISECONDS.sleep(20);
        }
        // A last idle runs whatever was posted during the final sleep, even after time ran out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's MediaStore: every non-empty file of the external storage folder, as a media scanner lists them. */
    public static class MediaStoreOfStorage extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has exactly the requested columns; only DATA is filled, the others stay
            // null.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Each query walks the whole tree again and ignores the uri, selection and sort order.
            try (Stream<Path> files = Files.walk(storage())) {
                // Zero-length files and directories are left out.
                files.map(Path::toFile).filter(f -> f.isFile() && f.length() > 0).forEach(f -> {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < row.length; i++) {
                        if (MediaStore.Files.FileColumns.DATA.equals(projection[i])) row[i] = f.getAbsolutePath();
                    }
                    cursor.addRow(row);
                });
            } catch (Exception e) {
                // Wrapped because query cannot throw checked exceptions.
                throw new IllegalStateException(e);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts are dropped and no uri is returned.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is ever deleted, so the count is 0.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
