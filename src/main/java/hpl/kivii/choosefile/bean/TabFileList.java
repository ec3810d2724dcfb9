/*
 * Pairs a FileType with its list of FileBean entries and offers a static in-place sort for such
 * lists. The six SORT_ constants choose the sort key (modification time, name or size) and the
 * direction.
 */
package hpl.kivii.choosefile.bean;

import hpl.kivii.choosefile.enums.FileType;

import java.util.ArrayList;
import java.util.Collections;

public class TabFileList {
    /**
     * Codes passed to sort: each even value is descending and each odd value ascending on the same
     * key.
     */
    public static final int SORT_TIME_DESC = 0;
    public static final int SORT_TIME_ASC = 1;
    public static final int SORT_NAME_DESC = 2;
    public static final int SORT_NAME_ASC = 3;
    public static final int SORT_SIZE_DESC = 4;
    public static final int SORT_SIZE_ASC = 5;

    private FileType fileType;

    private ArrayList<FileBean> fileBeans;

    public TabFileList() {
    }

    public TabFileList(FileType fileType, ArrayList<FileBean> fileBeans) {
        this.fileType = fileType;
        this.fileBeans = fileBeans;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public ArrayList<FileBean> getFileBeans() {
        return fileBeans;
    }

    public void setFileBeans(ArrayList<FileBean> fileBeans) {
        this.fileBeans = fileBeans;
    }

    public static void sort(ArrayList<FileBean> fileBeans, int sortType) {
        if (fileBeans == null || fileBeans.isEmpty()) {
            return;
        }
        // Sorts the caller's list in place; an unknown sortType makes every pair compare equal, so
        // the stable sort leaves the order as it was.
        Collections.sort(fileBeans, (o1, o2) -> {
            switch (sortType) {
                case SORT_TIME_DESC:
                    // Arguments are swapped for descending order: a file modified at 2000 ms sorts
                    // before one modified at 1000 ms.
                    return Long.compare(o2.getLastModified(), o1.getLastModified());
                case SORT_TIME_ASC:
                    return Long.compare(o1.getLastModified(), o2.getLastModified());
                case SORT_NAME_DESC:
                    // Names compare with String.compareTo, which is case-sensitive: in ascending
                    // mode "Zeta" comes before "alpha".
                    return o2.getName().compareTo(o1.getName());
                case SORT_NAME_ASC:
                    return o1.getName().compareTo(o2.getName());
                case SORT_SIZE_DESC:
                    return Long.compare(o2.getSize(), o1.getSize());
                case SORT_SIZE_ASC:
                    return Long.compare(o1.getSize(), o2.getSize());
            }
            return 0;
        });
    }
}
