/*
 * Loads the chooser's file lists on a background HandlerThread and delivers the results to
 * OnFileLoadComplete on the main thread. When the options carry scan paths, all matching files are
 * scanned from disk at once and grouped into one TabFileList per FileType. Otherwise the files are
 * read from the FileDao database in pages of PAGE_SIZE, and the database is filled from the
 * content resolver first if it is empty. Callers send requests through loadFiles and loadMore, and
 * they must call onDestroy to stop the worker thread; requests sent after that are not delivered,
 * so no callback fires.
 */
package hpl.kivii.choosefile.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import hpl.kivii.choosefile.bean.ExtraOptions;
import hpl.kivii.choosefile.bean.FileBean;
import hpl.kivii.choosefile.bean.TabFileList;
import hpl.kivii.choosefile.db.FileDao;
import hpl.kivii.choosefile.db.FilePool;
import hpl.kivii.choosefile.enums.FileType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件加载器
 */
public class FileLoader {

    /**
     * These message codes route each request in handleMessage, and both the sender and the handler
     * must use the same value.
     */
    private static final int MSG_WHAT_LOAD_ALL = 25;
    private static final int MSG_WHAT_LOAD_MORE = 26;

    /**
     * Page n starts at row offset n * PAGE_SIZE. The first load reads page 0 (rows 0 to 19), so
     * loadMore with page 1 reads rows 20 to 39.
     */
    public static final int PAGE_SIZE = 20;

    private final Context context;

    /**
     * 主线程的handler
     */
    private final Handler mainHandler;

    /**
     * 加载数据用的工作线程
     */
    private HandlerThread handlerThread;

    /**
     * 工作线程中的handler
     */
    private final Handler handler;

    private final ExtraOptions options;

    public FileLoader(Context context, ExtraOptions options, OnFileLoadComplete onFileLoadComplete) {
        // The application context is kept so that the loader, which lives on a worker thread,
        // holds no reference to the caller's shorter-lived context.
        this.context = context.getApplicationContext();
        this.options = options;

        mainHandler = new Handler(Looper.getMainLooper());

        // The thread must be started before getLooper, which blocks until the thread's looper
        // exists.
        handlerThread = new HandlerThread("FileLoader");
        handlerThread.start();

        // This handler is bound to the worker looper, so handleMessage and all scanning and
        // database work run off the main thread.
        handler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == MSG_WHAT_LOAD_ALL) {
                    try {
                        // 加载全部
                        @SuppressWarnings("unchecked")
                        Map<String, Object> map = (Map<String, Object>) msg.obj;
                        // The map keys and boxed types must match those put in loadFiles; a
                        // missing key unboxes null and throws, which ends up in onError.
                        final int sortType = (int) map.get("sortType");
                        final String text = (String) map.get("text");

                        final ArrayList<TabFileList> tabFileLists = callLoadAll(sortType, text);

                        // Each result is posted to the main looper, so every callback runs on the
                        // UI thread. The callback is null-checked at delivery time.
                        mainHandler.post(() -> {
                            if (onFileLoadComplete != null) {
                                onFileLoadComplete.onPost(tabFileLists);
                            }
                        });
                    } catch (Exception e) {
                        mainHandler.post(() -> {
                            if (onFileLoadComplete != null) {
                                onFileLoadComplete.onError(e);
                            }
                        });
                    }
                } else if (msg.what == MSG_WHAT_LOAD_MORE) {
                    try {
                        // 加载更多
                        @SuppressWarnings("unchecked")
                        Map<String, Object> map = (Map<String, Object>) msg.obj;
                        final int fileType = (int) map.get("fileType");
                        final int sortType = (int) map.get("sortType");
                        final int page = (int) map.get("page");
                        final String text = (String) map.get("text");

                        // The fileType comes back in onLoadMore so the receiver knows which tab
                        // the page belongs to.
                        final ArrayList<FileBean> moreFiles = callLoadMore(fileType, sortType, page, text);

                        mainHandler.post(() -> {
                            if (onFileLoadComplete != null) {
                                onFileLoadComplete.onLoadMore(fileType, moreFiles);
                            }
                        });
                    } catch (Throwable e) {
                        mainHandler.post(() -> {
                            if (onFileLoadComplete != null) {
                                onFileLoadComplete.onError(e);
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * 释放资源
     */
    public void onDestroy() {
        if (handlerThread != null) {
            // quit drops any requests still queued, and the reference is cleared so that a
            // repeated onDestroy call does nothing.
            handlerThread.quit();
            handlerThread = null;
        }
    }

    /**
     * 加载文件
     */
    public void loadFiles(int sortType, String text) {
        // Message.obtain reuses a pooled message, and the payload map carries the arguments across
        // to the worker thread.
        Message msg = Message.obtain();

        Map<String, Object> map = new HashMap<>(2);
        map.put("sortType", sortType);
        map.put("text", text);

        msg.what = MSG_WHAT_LOAD_ALL;
        msg.obj = map;

        handler.sendMessage(msg);
    }

    /**
     * 加载更多
     */
    public void loadMore(int fileType, int sortType, String text, int page) {
        Message msg = Message.obtain();

        Map<String, Object> map = new HashMap<>(4);
        map.put("fileType", fileType);
        map.put("sortType", sortType);
        map.put("text", text);
        map.put("page", page);

        msg.what = MSG_WHAT_LOAD_MORE;
        msg.obj = map;

        handler.sendMessage(msg);
    }

    /**
     * Builds the tabs in one of two ways: a full filesystem scan with in-memory filtering when
     * scan paths are given, or the first database page for each file type otherwise.
     */
    private ArrayList<TabFileList> callLoadAll(int sortType, String text) {
        ArrayList<TabFileList> tabFileLists = new ArrayList<>();
        if (options != null && options.getPaths() != null && options.getPaths().length > 0) {
            ArrayList<FileBean> fileBeans = new FileScanner(options).scan();
            for (FileBean fileBean : fileBeans) {
                if (filterName(fileBean.getName(), text)) {
                    putFile(tabFileLists, fileBean);
                }
            }
            // Tabs are created in the order their first file appears, so they are re-ordered here
            // by ascending FileType.type, and then each tab's files are sorted by sortType.
            Collections.sort(tabFileLists, (o1, o2) -> Integer.compare(o1.getFileType().type, o2.getFileType().type));
            for (TabFileList tabFileList : tabFileLists) {
                TabFileList.sort(tabFileList.getFileBeans(), sortType);
            }
        } else {
            FileDao dao = new FileDao(context);
            int count = dao.count();
            L.i("count: " + count);
            // The database is filled from the content resolver only when it holds no rows, so
            // later loads read from the existing rows.
            if (count == 0) {
                FilePool pool = new FilePool(context);
                pool.loadByContentResolver();
            }
            // Each FileType gets its own query, and a type whose first page is empty gets no tab.
            for (FileType item : FileType.values()) {
                ArrayList<FileBean> list = dao.load(item.type, sortType, text, options == null ? null : options.getExtension(), PAGE_SIZE, 0);
                if(list != null && !list.isEmpty()) {
                    tabFileLists.add(new TabFileList(item, list));
                }
            }
        }
        return tabFileLists;
    }

    private ArrayList<FileBean> callLoadMore(int fileType, int sortType, int page, String text) {
        // Path mode has no pages because callLoadAll already returned every matching file, so
        // "more" is always empty.
        if (options != null && options.getPaths() != null && options.getPaths().length > 0) {
            return new ArrayList<>();
        } else {
            FileDao dao = new FileDao(context);
            return dao.load(fileType, sortType, text, options == null ? null : options.getExtension(), PAGE_SIZE, page * PAGE_SIZE);
        }
    }

    /**
     * Does a linear search for the tab matching the file's type. On the first file of a new type
     * it creates an empty tab and appends it to the list.
     */
    private TabFileList getTabFileList(List<TabFileList> tabFileLists, String fileName) {
        FileType fileType = FileTypeUtils.getFileType(fileName);
        for (TabFileList item : tabFileLists) {
            if (item.getFileType() == fileType) {
                return item;
            }
        }
        TabFileList tabFileList = new TabFileList();
        tabFileList.setFileType(fileType);
        tabFileList.setFileBeans(new ArrayList<>());
        tabFileLists.add(tabFileList);
        return tabFileList;
    }

    private void putFile(List<TabFileList> tabFileLists, FileBean fileBean) {
        getTabFileList(tabFileLists, fileBean.getName()).getFileBeans().add(fileBean);
    }

    /**
     * A null or empty extension list accepts every file. Matching ignores case and adds the dot:
     * with ext "pdf", "Doc.PDF" matches, but an ext given as ".pdf" would look for "..pdf" and
     * match nothing.
     */
    private boolean hasExtension(String fileName) {
        String[] exts = options == null ? null : options.getExtension();
        if (exts == null || exts.length == 0) {
            return true;
        }
        for (String ext : exts) {
            if (fileName.toLowerCase().endsWith("." + ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty search text matches every name; otherwise it is a case-insensitive substring
     * test, so "rep" matches "Report.docx".
     */
    private boolean hasSearchName(String fileName, String text) {
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        return fileName.toLowerCase().contains(text.toLowerCase());
    }

    private boolean filterName(String fileName, String text) {
        return hasExtension(fileName) && hasSearchName(fileName, text);
    }

    /**
     * The loader invokes each method on the main thread.
     */
    public interface OnFileLoadComplete {
        void onPost(ArrayList<TabFileList> allFiles);

        void onError(Throwable throwable);

        void onLoadMore(int fileType, ArrayList<FileBean> moreFiles);
    }
}
