/*
 * Callback asking for a further page of items of a numeric file type.
 */
package hpl.kivii.choosefile.listener;

public interface OnLoadMoreListener {

    void onLoadMore(int type, int page);
}
