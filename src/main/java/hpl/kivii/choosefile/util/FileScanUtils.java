/*
 * Recursively collects every non-hidden, non-empty file under the given directories. The top-level
 * entries of each directory are listed on the calling thread; each top-level subdirectory except
 * those named "Android" is then walked on a five-thread pool. The caller blocks until the walk
 * finishes or 60 seconds pass, and it gets a thread-safe list whose order depends on thread
 * timing.
 */
package hpl.kivii.choosefile.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 文件扫描工具<br/>
 * 通过该类获取文件列表
 */
public class FileScanUtils {

    private FileScanUtils() {
    }

    /**
     * Directories always pass so the walk can descend into them, while files must exist and be
     * non-empty; anything hidden, including dot-directories, is skipped.
     */
    private static final FileFilter DEF_FILTER = file -> {
        if (file != null && !file.isHidden()) {
            if (file.isDirectory()) {
                return true;
            } else {
                return file.exists() && file.isFile() && file.length() > 0L;
            }
        }
        return false;
    };

    /**
     * 扫描指定目录下所有文件
     *
     * @param dirs 需要扫描的目录
     * @return 返回扫描到的文件
     */
    public static List<File> scanFile(String... dirs) {
        // A CopyOnWriteArrayList lets the pool threads and the calling thread add to the list at
        // the same time.
        List<File> files = new CopyOnWriteArrayList<>();

        if (dirs != null && dirs.length != 0) {
            List<File> tmpList = new ArrayList<>();
            for (String dir : dirs) {
                File[] fs = new File(dir).listFiles(DEF_FILTER);
                if (fs != null) {
                    tmpList.addAll(Arrays.asList(fs));
                }
            }

            if (tmpList.isEmpty()) {
                return files;
            }

            ExecutorService pool = Executors.newFixedThreadPool(5);
            for (File file : tmpList) {
                // The "Android" name is skipped only at the top level; a nested folder with that
                // name is still walked.
                if ("Android".equalsIgnoreCase(file.getName())) {
                    continue;
                }

                if (file.isDirectory()) {
                    pool.execute(() -> scan(files, file));
                } else {
                    // Loose top-level files are added right away by the calling thread, in between
                    // the walkers' additions.
                    files.add(file);
                }
            }

            awaitAfterShutdown(pool);
        }

        return files;
    }

    private static void awaitAfterShutdown(ExecutorService pool) {
        pool.shutdown();
        try {
            // If the walk is still running after 60 seconds, shutdownNow interrupts the workers,
            // and the caller gets the files found up to that point.
            if (!pool.awaitTermination(60L, TimeUnit.SECONDS)) {
                pool.shutdownNow();
            }
        } catch (InterruptedException ie) {
            pool.shutdownNow();
            // The interrupt flag is restored so that code further up the caller's stack can still
            // see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Depth-first recursion, so the stack grows with directory depth. The interrupt check runs
     * once per directory, so a timed-out walk stops at the next directory it enters.
     */
    private static void scan(List<File> files, File file) {
        //超时后线程池已中断，不再修改已返回的列表
        if (Thread.currentThread().isInterrupted()) return;
        File[] fs = file.listFiles(DEF_FILTER);
        if(fs == null || fs.length == 0) return;

        for(File f : fs) {
            if(f.isDirectory()) {
                scan(files, f);
            } else {
                files.add(f);
            }
        }
    }
}
