/*
 * Classifies file names by extension. getExtension takes the text after the last dot in lower
 * case, and contains compares it to an extension list. The isImage, isVideo and isVoice checks
 * built on that drive two lookups. getFileType maps a name to a FileType, with DOCUMENT as the
 * catch-all. getDrawable picks an icon resource, falling back to per-extension cases and then to a
 * generic icon.
 */
package hpl.kivii.choosefile.util;

import hpl.kivii.choosefile.R;
import hpl.kivii.choosefile.enums.FileType;

/**
 * 文件类型工具类
 */
public class FileTypeUtils {

    /**
     * Entries are lower case because contains compares them exactly against the already lowercased
     * extension.
     */
    public static final String[] IMAGE_EXTENSIONS = new String[]{"jpeg", "jpg", "png", "gif", "bmp", "pic", "tif", "tga", "svg"};
    public static final String[] VIDEO_EXTENSIONS = new String[]{"mp4", "avi", "mpg", "mov", "swf", "rm", "ogg", "rmvb", "wmv", "asf", "asx", "mpeg", "mpe", "3gp", "m4v", "mkv", "flv", "vob"};
    public static final String[] VOICE_EXTENSIONS = new String[]{"aac", "alac", "flac", "mp3", "wma", "m4a", "ape"};

    /**
     * 获取文件的扩展名
     */
    public static String getExtension(String fileName) {
        // A null name or a name without a dot gives an empty extension, which matches no list.
        // "archive.tar.gz" gives "gz", and "a." gives an empty extension.
        String extension = "";
        if (fileName != null && fileName.contains(".")) {
            extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        }
        return extension;
    }

    public static int getDrawable(String fileName) {
        // Media checks come first, so the switch below only sees names that are not image, video
        // or audio.
        if (isImage(fileName)) {
            return R.drawable.ic_file_image;
        } else if (isVideo(fileName)) {
            return R.drawable.ic_file_video;
        } else if (isVoice(fileName)) {
            return R.drawable.ic_file_voice;
        } else {
            String extension = getExtension(fileName);
            // Extensions not listed here, including the empty one, fall through to the generic
            // icon.
            switch (extension) {
                case "pdf":
                    return R.drawable.ic_file_pdf;
                case "doc":
                case "rtf":
                case "docx":
                    return R.drawable.ic_file_word;
                case "et":
                case "ett":
                case "wps":
                case "xls":
                case "xlsx":
                    return R.drawable.ic_file_excel;
                case "dps":
                case "ppt":
                case "pptx":
                    return R.drawable.ic_file_ppt;
                case "zip":
                case "cab":
                case "rar":
                case "tar":
                case "7z":
                case "iso":
                    return R.drawable.ic_file_zip;
                case "apk":
                    return R.drawable.ic_file_apk;
                case "html":
                case "htm":
                case "xml":
                    return R.drawable.ic_file_web;
                case "txt":
                case "log":
                case "csv":
                    return R.drawable.ic_file_text;
                default:
                    return R.drawable.ic_file_other;
            }
        }
    }

    /**
     * 是否为图片类型
     */
    public static boolean isImage(String fileName) {
        return contains(IMAGE_EXTENSIONS, fileName);
    }

    /**
     * 是否为视频类型
     */
    public static boolean isVideo(String fileName) {
        return contains(VIDEO_EXTENSIONS, fileName);
    }

    /**
     * 是否为音频类型
     */
    public static boolean isVoice(String fileName) {
        return contains(VOICE_EXTENSIONS, fileName);
    }

    public static boolean contains(String[] exts, String fileName) {
        String extension = getExtension(fileName);
        // Case-sensitive equality, so a list entry only matches when it is in lower case.
        for(String ext : exts) {
            if(ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取文件类型
     */
    public static FileType getFileType(String fileName) {
        // The lists do not overlap, so the order of checks does not change the result; "ogg"
        // appears only among video extensions, so .ogg files count as VIDEO.
        if (isImage(fileName)) {
            return FileType.IMAGE;
        } else if (isVideo(fileName)) {
            return FileType.VIDEO;
        } else if (isVoice(fileName)) {
            return FileType.VOICE;
        } else {
            return FileType.DOCUMENT;
        }
    }

}
