/*
 * Walks external storage and collects files as FileBean records, newest first. scan takes its
 * directories from ExtraOptions, or uses the whole storage root searched recursively when none are
 * given. scanFile lists each directory through a filter that drops hidden entries and empty files,
 * and recurses into subdirectories on deep scans. hasExtension applies the optional extension
 * whitelist, and toFileBean copies path, name, extension, size and modification time.
 */
package hpl.kivii.choosefile.util;

import android.os.Environment;

import hpl.kivii.choosefile.bean.ExtraOptions;
import hpl.kivii.choosefile.bean.FileBean;
import hpl.kivii.choosefile.bean.ScanDir;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

public class FileScanner {

    private final FileFilter DEF_FILTER;

    private final ExtraOptions options;
    private final String ROOT_PATH;

    public FileScanner(ExtraOptions options) {
        this.options = options;
        // Directories always pass so that they can be recursed into; files must exist, be regular
        // files and be longer than zero bytes.
        this.DEF_FILTER = file -> {
            if (file != null && !file.isHidden()) {
                if (file.isDirectory()) {
                    return true;
                } else {
                    return file.exists() && file.isFile() && file.length() > 0L;
                }
            }
            return false;
        };
        this.ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public ArrayList<FileBean> scan() {
        ScanDir[] scanDirs = options == null ? null : options.getPaths();
        if (scanDirs == null || scanDirs.length == 0) {
            // The fallback is a single deep ScanDir with an empty relative path, which resolves to
            // the storage root itself.
            scanDirs = new ScanDir[]{
                    new ScanDir(true, "")
            };
        }

        ArrayList<FileBean> fileBeans = new ArrayList<>();
        for (ScanDir scanDir : scanDirs) {
            scanFile(fileBeans, scanDir);
        }

        // Sorts by last-modified time, descending, so a file stamped 2000 comes before one stamped
        // 1000.
        Collections.sort(fileBeans, (o1, o2) -> Long.compare(o2.getLastModified(), o1.getLastModified()));

        return fileBeans;
    }

    private void scanFile(ArrayList<FileBean> fileBeans, ScanDir scanDir) {
        // ScanDir paths are relative to the storage root and are joined onto it here; a path that
        // is not an existing directory is skipped silently.
        File file = new File(ROOT_PATH, scanDir.getPath());
        if (!file.exists() || !file.isDirectory()) {
            return;
        }

        File[] files = file.listFiles(DEF_FILTER);
        if (files == null || files.length == 0) {
            return;
        }

        // Only at the storage root is the top-level Android folder skipped, compared without
        // regard to case.
        boolean isRoot = file.getAbsolutePath().equals(ROOT_PATH);
        for (File f : files) {
            if (isRoot && "Android".equalsIgnoreCase(f.getName())) {
                continue;
            }

            // Subdirectories are entered only on deep scans, and the child ScanDir is deep too.
            // Its path is made relative again by cutting off the root prefix, e.g.
            // /storage/emulated/0/Music becomes /Music. On shallow scans directories fail isFile
            // and are ignored.
            if (f.isDirectory() && scanDir.isDeep()) {
                ScanDir scDir = new ScanDir(true, f.getAbsolutePath().substring(ROOT_PATH.length()));
                scanFile(fileBeans, scDir);
            } else if (f.isFile() && hasExtension(f.getName())) {
                fileBeans.add(toFileBean(f));
            }
        }
    }

    private boolean hasExtension(String fileName) {
        String[] exts = options == null ? null : options.getExtension();
        // With no whitelist, every file that passed the filter is accepted.
        if (exts == null || exts.length == 0) {
            return true;
        }
        for (String ext : exts) {
            // Matches a dot-prefixed suffix without regard to case, so ext "mp3" matches
            // "Song.MP3" but not a file named "xmp3".
            if (fileName.toLowerCase().endsWith("." + ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private FileBean toFileBean(File file){
        FileBean fileBean = new FileBean();
        fileBean.setPath(file.getAbsolutePath());
        fileBean.setName(file.getName());
        fileBean.setExtension(FileTypeUtils.getExtension(file.getName()));
        fileBean.setSize(file.length());
        fileBean.setLastModified(file.lastModified());
        return fileBean;
    }
}
