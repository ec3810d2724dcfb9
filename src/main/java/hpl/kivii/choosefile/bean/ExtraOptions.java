/*
 * Holds the picker's options: extension filters, directories to scan, a count and a lan value,
 * each set through a plain setter. Until set, the arrays and lan are null and count is 0, so
 * readers must allow for null arrays.
 */
package hpl.kivii.choosefile.bean;

/**
 * 可选参数，由 js 传入的 options 解析而来
 */
public class ExtraOptions {

    private String[] extension;
    private ScanDir[] paths;
    private int count;
    private String lan;

    public String[] getExtension() {
        return extension;
    }

    public void setExtension(String[] extension) {
        this.extension = extension;
    }

    public ScanDir[] getPaths() {
        return paths;
    }

    public void setPaths(ScanDir[] paths) {
        this.paths = paths;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLan() {
        return lan;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }
}
