/*
 * Four file categories, each pairing a numeric type code with a string resource id for its label;
 * valueOf(int) maps a code back to its constant.
 */
package hpl.kivii.choosefile.enums;

import hpl.kivii.choosefile.R;

public enum FileType {
    DOCUMENT(1, R.string.cf87_document),
    IMAGE(2, R.string.cf87_picture),
    VIDEO(3, R.string.cf87_video),
    VOICE(4, R.string.cf87_audio),
    ;

    public final int type;
    public final int name;

    FileType(int type, int name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Linear search over values(); a code with no constant, such as 0 or 5, yields null, so
     * callers must check the result.
     */
    public static FileType valueOf(int type) {
        for(FileType fileType : values()) {
            if(fileType.type == type) {
                return fileType;
            }
        }
        return null;
    }
}
