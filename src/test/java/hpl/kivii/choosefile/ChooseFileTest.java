/*
 * Robolectric tests that run the file chooser end to end. ChooseFileModule.chooseFile gets JSON
 * options and starts ChooseFileActivity for a result. The test builds that screen from the started
 * intent and drives its views: list rows, tabs, search, the sort popup, OK and close. It then
 * feeds the finished screen's result back into module.onActivityResult and reads the answer from a
 * queue. Files are real files written under a temporary directory registered as external storage.
 * Some tests first fill the index through FilePool.loadAllFiles or MediaStore rows. settle runs
 * the loader threads' work so lists show their data before they are read.
 */
package hpl.kivii.choosefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import hpl.kivii.choosefile.db.FileDao;
import hpl.kivii.choosefile.db.FilePool;
import hpl.kivii.choosefile.enums.FileType;
import hpl.kivii.choosefile.service.FileScannerService;
import hpl.kivii.choosefile.view.ChooseFileActivity;
import hpl.kivii.choosefile.view.FileListFragment;
import hpl.kivii.choosefile.view.TabAdapter;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The chooser's jobs as the host joins them: ChooseFileModule -> ChooseFileActivity -> onActivityResult. */
@RunWith(RobolectricTestRunner.class)
public class ChooseFileTest {

    /**
     * One path scanned deep, so files in its subfolders are listed too.
     */
    private static final String DOCS = "{paths:[{path:'Docs',deep:true}]}";

    /**
     * A new temporary directory for each test, so files never carry over between tests.
     */
    private File storage;
    private Activity host;
    private final ChooseFileModule module = new ChooseFileModule();
    /**
     * Collects what the module's callback gets; result reads it after each screen finishes.
     */
    private final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        storage = Files.createTempDirectory("storage").toFile();
        // The directory is registered both as an external dir and as the storage root, so lookups
        // of external storage in either form resolve to it.
        ShadowEnvironment.addExternalDir(storage.getAbsolutePath());
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the module a host activity whose shadow records the screen it starts for result.
        module.mUniSDKInstance = new UniSDKInstance(host);
    }

    private File file(String path, int size, long lastModified) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        // Files hold size zero bytes, so the byte count is the file's size.
        Files.write(file.toPath(), new byte[size]);
        // The time in milliseconds drives the sort order and the lastModified that the answer
        // reports.
        file.setLastModified(lastModified);
        return file;
    }

    /** chooseFile as JavaScript calls it, and the screen that it asks for started as Android starts it. */
    private ChooseFileActivity open(String options) {
        module.chooseFile(JSON.parseObject(options), answers::offer);
        // Robolectric records the start instead of launching the screen, so the intent is taken
        // from the host's shadow and the screen is built from it.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        ChooseFileActivity screen = Robolectric.buildActivity(ChooseFileActivity.class, intent).setup().get();
        // Lets the first load finish before the test reads the lists.
        settle();
        return screen;
    }

    /** Lets the loader's thread finish its work and the main thread take its answer. */
    private static void settle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Background loopers run first so the results they post reach the main looper; idling
            // main first would run before those results exist.
            if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the module's callback gets once the screen has finished. */
    private JSONObject result(ChooseFileActivity screen) {
        // Only a finished screen has handed over its final result code and data.
        assertTrue(screen.isFinishing());
        // The same request code that chooseFile used, with the result as Android would deliver it.
        module.onActivityResult(ChooseFileModule.REQUEST_CODE, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // No timeout: null if the callback was not called.
        return (JSONObject) answers.poll();
    }

    /** A row as the list binds it on screen. */
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding through the adapter gives a row as it would appear even if it is
        // not laid out on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static RecyclerView list(ChooseFileActivity screen, FileType type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // getFileType is compared with the enum's type value to find the tab's fragment.
            if (fragment instanceof FileListFragment && ((FileListFragment) fragment).getFileType() == type.type) {
                // The fragment's root view is the list itself.
                return (RecyclerView) fragment.getView();
            }
        }
        // No tab for that type; names then gives an empty list.
        return null;
    }

    /** The names that a tab lists, in order (the last row is the load-more row). */
    private static List<String> names(ChooseFileActivity screen, FileType type) {
        RecyclerView list = list(screen, type);
        List<String> names = new ArrayList<>();
        // Stops one short of the count to skip the load-more row; a missing list gives no names.
        for (int i = 0; list != null && i < list.getAdapter().getItemCount() - 1; i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void tap(ChooseFileActivity screen, FileType type, String name) {
        // Taps the row where the name is bound, as a user would.
        row(list(screen, type), names(screen, type).indexOf(name)).performClick();
    }

    private static List<String> tabs(ChooseFileActivity screen) {
        RecyclerView tabs = screen.findViewById(R.id.rv_tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(tabs, i).findViewById(R.id.tv_tab)).getText().toString());
        }
        return names;
    }

    private static String text(ChooseFileActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shows(ChooseFileActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void allFilesAccess(int mode) {
        // Sets the all-files access app op for this app; tests switch it between errored and
        // allowed to steer the screen's permission path.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, host.getApplicationInfo().uid, host.getPackageName(), mode);
    }

    @Test
    public void screenInflatesItsLayoutFromTheBuiltResources() {
        ChooseFileActivity screen = open("{}");
        // Each id must resolve in the screen's inflated layout.
        for (int id : new int[]{R.id.et_search, R.id.tv_info, R.id.iv_close, R.id.tv_ok, R.id.iv_sort, R.id.tv_search, R.id.tv_empty, R.id.ll_content}) {
            assertNotNull(screen.findViewById(id));
        }
        assertNotNull(screen.<RecyclerView>findViewById(R.id.rv_tabs));
        assertNotNull(screen.<ViewPager>findViewById(R.id.vp_content));
    }

    @Test
    public void okAnswersState200WithTheChosenFiles() throws Exception {
        // The file sits in a subfolder, so only a deep scan finds it.
        File report = file("Docs/Reports/report.txt", 300, 3_000_000L);
        file("Docs/a.pdf", 100, 1_000_000L);
        ChooseFileActivity screen = open(DOCS);
        tap(screen, FileType.DOCUMENT, "report.txt");
        screen.findViewById(R.id.tv_ok).performClick();
        JSONObject result = result(screen);
        assertEquals(200, result.getIntValue("state"));
        JSONArray files = result.getJSONArray("files");
        assertEquals(1, files.size());
        JSONObject chosen = files.getJSONObject(0);
        // The answer gives the absolute path, the extension without its dot, the size in bytes and
        // lastModified as written: 300 and 3_000_000.
        assertEquals(report.getAbsolutePath(), chosen.getString("path"));
        assertEquals("report.txt", chosen.getString("name"));
        assertEquals("txt", chosen.getString("extension"));
        assertEquals(300, chosen.getLongValue("size"));
        assertEquals(3_000_000L, chosen.getLongValue("lastModified"));
    }

    @Test
    public void aLoadErrorAnswersState500() {
        // A paths entry without path makes the load throw a NullPointerException, which reaches
        // the callback as state 500 with the exception text under e.
        JSONObject result = result(open("{paths:[{deep:false}]}"));
        assertEquals(500, result.getIntValue("state"));
        assertTrue(result.getString("e").startsWith("java.lang.NullPointerException"));
    }

    @Test
    public void withoutAllFilesAccessAPromptAsksAndAuthorizeLoadsOnceGranted() throws Exception {
        file("Docs/a.pdf", 100, 1_000L);
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        ChooseFileActivity screen = open(DOCS);
        // No tabs while access is refused; the screen shows a prompt instead of loading.
        assertEquals(0, tabs(screen).size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The positive button opens the system screen for all-files access.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // The result code is canceled, yet the screen loads: it checks access again rather than
        // relying on the result.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(Arrays.asList("a.pdf"), names(screen, FileType.DOCUMENT));
    }

    @Test
    public void unauthorizedOrStillNotGrantedClosesTheScreen() {
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        ChooseFileActivity refused = open(DOCS);
        // The negative button closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(refused.isFinishing());
        ChooseFileActivity notGranted = open(DOCS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent settings = shadowOf(notGranted).getNextStartedActivityForResult().intent;
        // Returning from settings with access still refused also closes it.
        shadowOf(notGranted).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(notGranted.isFinishing());
    }

    @Test
    public void tabsByTypeFollowThePagerAndNoFileShowsEmpty() throws Exception {
        ChooseFileActivity empty = open(DOCS);
        // No files yet, so only the empty view shows.
        assertTrue(shows(empty, R.id.tv_empty));
        file("Docs/song.mp3", 1, 1_000L);
        file("Docs/a.pdf", 1, 1_000L);
        file("Docs/clip.mp4", 1, 1_000L);
        file("Docs/b.jpg", 1, 1_000L);
        // The files were written after the first screen, and this screen lists them, so each open
        // scans again.
        ChooseFileActivity screen = open("{paths:[{path:'Docs',deep:true}],lan:'en'}");
        assertTrue(shows(screen, R.id.ll_content));
        // Tabs follow a fixed type order, not the order the files were written in (the mp3 came
        // first).
        assertEquals(Arrays.asList("Documents", "Pictures", "Videos", "Audio"), tabs(screen));
        ViewPager pager = screen.findViewById(R.id.vp_content);
        // Tapping tab 2 moves the pager, and moving the pager to 3 moves the tab highlight, so the
        // two stay in step.
        row(screen.findViewById(R.id.rv_tabs), 2).findViewById(R.id.tv_tab).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(3, ((TabAdapter) screen.<RecyclerView>findViewById(R.id.rv_tabs).getAdapter()).getCurrent());
    }

    @Test
    public void pathsAreScannedFlatOrDeepAndFilteredByExtension() throws Exception {
        file("Docs/top.pdf", 1, 2_000L);
        file("Docs/sub/deep.pdf", 1, 1_000L);
        file("Docs/sub/deep.txt", 1, 1_000L);
        file("Docs/.hidden.pdf", 1, 1_000L);
        file("Docs/empty.pdf", 0, 1_000L);
        // A flat scan leaves out sub/deep.pdf; 'PDF' still matches '.pdf', so case is ignored; the
        // hidden file, the zero-byte file and deep.txt do not appear.
        assertEquals(Arrays.asList("top.pdf"), names(open("{paths:[{path:'Docs'}],extension:['PDF']}"), FileType.DOCUMENT));
        // Deep scan: top.pdf (2_000) before deep.pdf (1_000), newest first; the empty extension
        // adds neither deep.txt nor empty.pdf.
        assertEquals(Arrays.asList("top.pdf", "deep.pdf"), names(open("{paths:[{path:'Docs',deep:true}],extension:['pdf','']}"), FileType.DOCUMENT));
        // No file matches 'xyz', so the empty view shows.
        assertTrue(shows(open("{paths:[{path:'Docs',deep:true}],extension:['xyz']}"), R.id.tv_empty));
    }

    /** A file as the device's MediaStore has it: the row first, then the file at the path that MediaStore gave it. */
    private String mediaStoreFile(String name) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // The row is placed in Download/ of external storage.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/");
        values.put(MediaStore.MediaColumns.SIZE, 1);
        Uri uri = host.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        // The DATA column gives the file path MediaStore assigned to the row.
        try (Cursor cursor = host.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            // The file is written where the row points so the chooser finds a real file behind it.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[1]);
            // Tests compare against this returned name rather than the one asked for.
            return file.getName();
        }
    }

    @Test
    public void withoutPathsTheIndexIsFilledFromMediaStoreOnFirstUseAndFilteredByExtension() throws Exception {
        String pdf = mediaStoreFile("a.pdf");
        String jpg = mediaStoreFile("b.jpg");
        // Without paths the screen reads the index, which is filled from MediaStore on first use;
        // the pdf filter leaves one tab.
        ChooseFileActivity filtered = open("{extension:['pdf']}");
        assertEquals(Arrays.asList(pdf), names(filtered, FileType.DOCUMENT));
        assertEquals(1, tabs(filtered).size());
        ChooseFileActivity all = open("{}");
        // Without a filter, the jpg appears under the image tab.
        assertEquals(Arrays.asList(jpg), names(all, FileType.IMAGE));
    }

    @Test
    public void searchListsTheNamesThatContainTheTextCaseAside() throws Exception {
        file("Docs/Report.txt", 1, 1_000L);
        file("Docs/notes.txt", 1, 1_000L);
        file("Docs/b.jpg", 1, 1_000L);
        ChooseFileActivity scanned = open(DOCS);
        // 'rE' matches Report.txt with case ignored; notes.txt has no 're', and b.jpg drops out,
        // leaving one tab.
        scanned.<EditText>findViewById(R.id.et_search).setText("rE");
        scanned.findViewById(R.id.tv_search).performClick();
        settle();
        assertEquals(Arrays.asList("Report.txt"), names(scanned, FileType.DOCUMENT));
        assertEquals(1, tabs(scanned).size());
        // Fills the index so the next screen, without paths, searches indexed files.
        new FilePool(host).loadAllFiles();
        ChooseFileActivity indexed = open("{}");
        EditText search = indexed.findViewById(R.id.et_search);
        search.setText("NOTE");
        // The keyboard's search action starts a search just as the search button does.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(Arrays.asList("notes.txt"), names(indexed, FileType.DOCUMENT));
    }

    @Test
    public void eachSortChoiceReordersTheScannedAndTheIndexedFiles() throws Exception {
        // Sizes and times differ per file: a 3 bytes at 2_000, b 1 byte at 3_000, c 2 bytes at
        // 1_000.
        file("Docs/a.txt", 3, 2_000L);
        file("Docs/b.txt", 1, 3_000L);
        file("Docs/c.txt", 2, 1_000L);
        new FilePool(host).loadAllFiles();
        // Popup choices 0 to 5: newest first (bac), oldest first (cab), name descending (cba),
        // name ascending (abc), largest first (acb), smallest first (bca).
        String[] expected = {"bac", "cab", "cba", "abc", "acb", "bca"};
        // The same expectations hold for a scanned screen and for the indexed one.
        for (String options : new String[]{DOCS, "{}"}) {
            ChooseFileActivity screen = open(options);
            for (int sort = 0; sort < expected.length; sort++) {
                screen.findViewById(R.id.iv_sort).performClick();
                View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                // Each popup choice carries its number as a string tag.
                popup.findViewWithTag(String.valueOf(sort)).performClick();
                settle();
                StringBuilder order = new StringBuilder();
                for (String name : names(screen, FileType.DOCUMENT)) order.append(name.charAt(0));
                assertEquals(options + " sort " + sort, expected[sort], order.toString());
            }
        }
    }

    @Test
    public void countOneReplacesTheChoiceAndAHigherCountStopsThereWithAToast() throws Exception {
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) file("Docs/" + name, 1, 1_000L);
        ChooseFileActivity one = open("{paths:[{path:'Docs',deep:true}],count:1}");
        tap(one, FileType.DOCUMENT, "a.txt");
        // With count 1, a second tap replaces the choice rather than adding to it.
        tap(one, FileType.DOCUMENT, "b.txt");
        assertEquals("1 files chosen", text(one, R.id.tv_info));
        one.findViewById(R.id.tv_ok).performClick();
        JSONArray files = result(one).getJSONArray("files");
        assertEquals(1, files.size());
        // Only b.txt, the last tapped, is returned.
        assertEquals("b.txt", files.getJSONObject(0).getString("name"));
        ChooseFileActivity two = open("{paths:[{path:'Docs',deep:true}],count:2}");
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) tap(two, FileType.DOCUMENT, name);
        // The third tap goes past count 2, so it is refused with a toast and the choice stays at
        // two.
        assertEquals("You can choose at most 2 files", ShadowToast.getTextOfLatestToast());
        assertEquals("2 files chosen", text(two, R.id.tv_info));
        // Tapping a chosen file again removes it from the choice.
        tap(two, FileType.DOCUMENT, "a.txt");
        assertEquals("1 files chosen", text(two, R.id.tv_info));
    }

    @Test
    public void closeClearsTheChoiceOrLeavesWhenNothingIsChosen() throws Exception {
        file("Docs/a.txt", 1, 1_000L);
        ChooseFileActivity screen = open(DOCS);
        tap(screen, FileType.DOCUMENT, "a.txt");
        screen.findViewById(R.id.iv_close).performClick();
        // The first close clears the choice and its text but keeps the screen open.
        assertEquals("", text(screen, R.id.tv_info));
        assertTrue(!screen.isFinishing());
        screen.findViewById(R.id.iv_close).performClick();
        // With nothing chosen, close leaves the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilNoneIsLeft() throws Exception {
        List<String> expected = new ArrayList<>();
        for (int i = 44; i >= 0; i--) {
            // Times rise with the number, so newest first lists d44 down to d00, the order
            // expected is built in.
            file(String.format("Docs/d%02d.txt", i), 1, 1_000_000L + i * 1000L);
            expected.add(String.format("d%02d.txt", i));
        }
        new FilePool(host).loadAllFiles();
        ChooseFileActivity screen = open("{}");
        // The first page holds 20 files.
        assertEquals(expected.subList(0, 20), names(screen, FileType.DOCUMENT));
        RecyclerView list = list(screen, FileType.DOCUMENT);
        // scrolling on at the end while the next page loads asks for it once
        list.scrollBy(0, 100_000);
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
        // the load-more row, bound while loading and bound again, as a reused row is, once the page is in
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder loadMore = adapter.createViewHolder(list, adapter.getItemViewType(20));
        adapter.bindViewHolder(loadMore, 20);
        // While a page loads, the load-more row's progress image is animating.
        assertNotNull(loadMore.itemView.findViewById(R.id.iv_progress).getAnimation());
        settle();
        assertEquals(expected.subList(0, 40), names(screen, FileType.DOCUMENT));
        adapter.bindViewHolder(loadMore, 40);
        // Rebound once the page is in, the row's animation is cleared.
        assertNull(loadMore.itemView.findViewById(R.id.iv_progress).getAnimation());
        list.scrollToPosition(adapter.getItemCount() - 1);
        // Running the main looper first lets the scroll callback post its load before settle runs
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        // The third page holds the last 5 files, giving 45 in all.
        assertEquals(expected.subList(0, 45), names(screen, FileType.DOCUMENT));
        // At position 45, after the last file, the load-more row reports that nothing is left.
        assertEquals("No more", ((TextView) row(list, 45).findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void lanSetsTheScreensLanguage() throws Exception {
        file("Docs/a.txt", 1, 1_000L);
        // 'zh_CN' gives Chinese tab and button text, 'en' English, for screens opened in the same
        // run.
        ChooseFileActivity chinese = open("{paths:[{path:'Docs'}],lan:'zh_CN'}");
        assertEquals(Arrays.asList("文档"), tabs(chinese));
        assertEquals("确定", text(chinese, R.id.tv_ok));
        ChooseFileActivity english = open("{paths:[{path:'Docs'}],lan:'en'}");
        assertEquals(Arrays.asList("Documents"), tabs(english));
        assertEquals("OK", text(english, R.id.tv_ok));
    }

    @Test
    public void theScreensScannerServiceIndexesStorageAfterTenSecondsAndDropsGoneFiles() throws Exception {
        File gone = file("Docs/gone.txt", 1, 1_000L);
        // The index holds gone.txt before the service runs.
        new FilePool(host).loadAllFiles();
        open("{}");
        // Opening the screen starts FileScannerService; its intent is used to build the service
        // below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FileScannerService.class.getName(), started.getComponent().getClassName());
        assertTrue(gone.delete());
        File added = file("Docs/new.txt", 2, 2_000L);
        FileDao dao = new FileDao(host);
        long start = System.currentTimeMillis();
        ServiceController<FileScannerService> service = Robolectric.buildService(FileScannerService.class, started).create();
        // Polls for up to 20 seconds until the index holds only the new file.
        while (!dao.loadAllPath().equals(Arrays.asList(added.getAbsolutePath())) && System.currentTimeMillis() - start < 20_000) {
            Thread.sleep(200);
        }
        service.destroy();
        assertEquals(Arrays.asList(added.getAbsolutePath()), dao.loadAllPath());
        // At least 9 seconds passed, showing the service waits about ten seconds before it
        // indexes.
        assertTrue(System.currentTimeMillis() - start >= 9_000);
    }

    @Test
    public void theProviderGivesAndAnswersAContentUriForAFileInStorage() throws Exception {
        File report = file("Docs/report.txt", 5, 1_000L);
        Uri uri = FileProvider.getUriForFile(host, "hpl.kivii.choosefile.provider", report);
        // The provider maps the storage root to the external segment, followed by the file's path
        // under storage.
        assertEquals("content://hpl.kivii.choosefile.provider/external/Docs/report.txt", uri.toString());
        try (Cursor cursor = host.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("report.txt", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            // Querying the content uri gives the file's display name and its size, 5 bytes.
            assertEquals(5, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        // The type comes from the file's txt extension.
        assertEquals("text/plain", host.getContentResolver().getType(uri));
    }
}
