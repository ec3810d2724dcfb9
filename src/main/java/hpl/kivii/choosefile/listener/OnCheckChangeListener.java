/*
 * Callback pair for selecting an item: a veto check before the item is checked, then a notice
 * after the change.
 */
package hpl.kivii.choosefile.listener;

import hpl.kivii.choosefile.bean.FileBean;

public interface OnCheckChangeListener {

    /**
     * 选择前处理
     * <p/>
     * 返回值代表是否可以选择
     */
    boolean beforeCheck(FileBean bean, int position);

    void onCheckedChange();
}
