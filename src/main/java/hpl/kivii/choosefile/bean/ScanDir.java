/*
 * One directory to scan, with a deep flag for subdirectories. The no-argument constructor and
 * setters fill it field by field, leaving deep false and path null until set.
 */
package hpl.kivii.choosefile.bean;

/**
 * 扫描目录，path 相对于外部存储根目录，deep 为是否扫描子目录
 */
public class ScanDir {

    private boolean deep;
    private String path;

    public ScanDir() {
    }

    public ScanDir(boolean deep, String path) {
        this.deep = deep;
        this.path = path;
    }

    public boolean isDeep() {
        return deep;
    }

    public void setDeep(boolean deep) {
        this.deep = deep;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
