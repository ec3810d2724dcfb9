/*
 * Shows one file type's files a page at a time and tracks paging with mHasMore, mPage and mState.
 * It is created through newInstance with the type and the already checked files as arguments. If
 * the host context implements the listener interfaces, it receives check callbacks and load-more
 * requests. Results come back through setData for the first page and loadMoreResult for later
 * pages. A page with fewer than FileLoader.PAGE_SIZE items ends paging.
 */
package hpl.kivii.choosefile.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hpl.kivii.choosefile.R;
import hpl.kivii.choosefile.bean.FileBean;
import hpl.kivii.choosefile.listener.OnCheckChangeListener;
import hpl.kivii.choosefile.listener.OnLoadMoreListener;
import hpl.kivii.choosefile.util.FileLoader;

import java.util.ArrayList;

public class FileListFragment extends Fragment {

    /**
     * Shared by reference with the adapter. It is changed here and the adapter is then notified.
     */
    private final ArrayList<FileBean> mFileList = new ArrayList<>();
    private int fileType;
    private FileAdapter mFileAdapter;
    private OnCheckChangeListener mListener;
    private ArrayList<FileBean> mCheckList;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean mHasMore;
    private int mPage;
    /**
     * Kept in the fragment so a view created after setData still shows the right footer.
     */
    private int mState = FileAdapter.STATE_NORMAL;

    /**
     * The values are stored as fragment arguments, so they survive recreation of the fragment.
     */
    public static FileListFragment newInstance(int fileType, ArrayList<FileBean> checkList) {
        Bundle bundle = new Bundle();
        bundle.putInt("fileType", fileType);
        bundle.putParcelableArrayList("checkList", checkList);
        FileListFragment fragment = new FileListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public int getFileType() {
        return fileType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            fileType = arguments.getInt("fileType");
            // This list goes to the adapter, which adds and removes checked files in it directly.
            mCheckList = arguments.getParcelableArrayList("checkList");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Listeners come only from the host context. Without an OnLoadMoreListener, a load-more
        // attempt ends paging at once.
        if (context instanceof OnCheckChangeListener) {
            mListener = (OnCheckChangeListener) context;
        }
        if (context instanceof OnLoadMoreListener) {
            onLoadMoreListener = (OnLoadMoreListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        mFileAdapter = new FileAdapter(requireContext(), mFileList, mCheckList, mListener);
        // Applies any state recorded before the view existed.
        mFileAdapter.setState(mState);
        recyclerView.setAdapter(mFileAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int contentHeight = recyclerView.computeVerticalScrollRange();
                int fullHeight = recyclerView.computeVerticalScrollExtent();
                int scrollY = recyclerView.computeVerticalScrollOffset();
                // Fires when the bottom edge is reached. For example, range 2000, extent 800 and
                // offset 1200 give 0. It fires on every scroll event there, and the guard in
                // onLoadMore drops the repeats.
                if (contentHeight - (fullHeight + scrollY) <= 0) {
                    onLoadMore();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        mFileList.clear();
        mListener = null;
        super.onDestroy();
    }

    /**
     * 更新数据
     */
    public void setData(ArrayList<FileBean> data) {
        mFileList.clear();
        mFileList.addAll(data);
        // A page exactly PAGE_SIZE long still counts as having more. If the next page is then
        // empty, loadMoreResult ends paging.
        mHasMore = data.size() >= FileLoader.PAGE_SIZE;
        // Resetting to 0 makes the next load-more request page 1.
        mPage = 0;
        mState = mHasMore ? FileAdapter.STATE_NORMAL : FileAdapter.STATE_NO_MORE;
        // Before the view exists only the fields change, and onViewCreated applies them later.
        if (mFileAdapter != null) {
            mFileAdapter.notifyDataSetChanged();
            mFileAdapter.setState(mState);
        }
    }

    /**
     * 取消所有选中状态
     */
    public void clearCheck() {
        if (mFileAdapter != null) {
            mFileAdapter.clearCheck();
        }
    }

    /**
     * 加载更多
     */
    private void onLoadMore() {
        // Blocks a second request while one is pending, and any request after paging has ended.
        if (!mHasMore || mState == FileAdapter.STATE_LOADING) {
            return;
        }
        // Increments before the request, so the first load-more asks for page 1.
        mPage++;
        mState = FileAdapter.STATE_LOADING;
        mFileAdapter.setState(mState);
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore(fileType, mPage);
        } else {
            // With no listener nothing can answer, so the footer goes straight to no-more.
            mHasMore = false;
            mState = FileAdapter.STATE_NO_MORE;
            mFileAdapter.setState(mState);
        }
    }

    /**
     * 加载更多结果
     *
     * @param data 加载更多数据
     */
    public void loadMoreResult(ArrayList<FileBean> data) {
        if (mFileAdapter == null) {
            return;
        }
        // A null or empty result ends paging.
        if (data == null || data.isEmpty()) {
            mHasMore = false;
        } else {
            int size = mFileList.size();
            int count = data.size();
            mFileList.addAll(data);
            mHasMore = count >= FileLoader.PAGE_SIZE;
            // The insert starts at the old size, which was the footer's position, so the footer
            // moves down below the new rows.
            mFileAdapter.notifyItemRangeInserted(size, count);
        }
        mState = mHasMore ? FileAdapter.STATE_NORMAL : FileAdapter.STATE_NO_MORE;
        mFileAdapter.setState(mState);
    }
}
