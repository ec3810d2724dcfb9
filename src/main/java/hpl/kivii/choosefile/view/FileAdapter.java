/*
 * Shows a list of files in a RecyclerView, followed by one extra footer row that reports the
 * paging state. The adapter keeps the file list and the checked list it is given and edits the
 * checked list in place when a row is tapped, so the owner sees each selection directly. A tap
 * first asks the OnCheckChangeListener whether the change is allowed, then toggles the file in or
 * out of the checked list, redraws that row and tells the listener. The footer state is changed
 * through setState, which posts a redraw of the last row to the main thread.
 */
package hpl.kivii.choosefile.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import hpl.kivii.choosefile.R;
import hpl.kivii.choosefile.bean.FileBean;
import hpl.kivii.choosefile.listener.OnCheckChangeListener;
import hpl.kivii.choosefile.util.FileTypeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Positions below fileList.size() use the file row layout, and the single position equal to
     * the size uses the footer layout.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_LOAD_MORE = 1;
    private final Context context;
    /**
     * 缓存数据
     */
    private final ArrayList<FileBean> fileList;
    /**
     * 选中数据
     */
    private final ArrayList<FileBean> checkedList;
    /**
     * check状态更改监听器
     */
    private final OnCheckChangeListener listener;
    /**
     * Glide管理器
     */
    private final RequestManager requestManager;
    /**
     * 主线程Handler
     */
    private final Handler mainHandler;
    /**
     * Loaded once here and shared by every footer holder.
     */
    private final Animation animation;

    /**
     * Footer states passed to setState and matched in LoadMoreViewHolder.setState. Any other value
     * leaves the footer as it was.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = -1;

    /**
     * 当前状态
     */
    private int state;

    /**
     * Both lists are stored by reference, not copied. checkedList is read on every bind, so it
     * must not be null.
     */
    public FileAdapter(Context context, ArrayList<FileBean> fileList, ArrayList<FileBean> checkedList, OnCheckChangeListener listener) {
        this.context = context;
        this.animation = AnimationUtils.loadAnimation(context, R.anim.progress);
        this.fileList = fileList;
        this.checkedList = checkedList;
        this.listener = listener;
        // One RequestManager serves every row holder for its thumbnail loads.
        requestManager = Glide.with(context);
        // Lets setState be called from any thread, because the redraw it triggers always runs on
        // the main looper.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 清空所有选中状态
     */
    public void clearCheck() {
        if (!checkedList.isEmpty()) {
            checkedList.clear();
        }
        // Redraws every row, because any row's check icon may have changed. The redraw happens
        // even when nothing was checked.
        notifyDataSetChanged();
    }

    /**
     * 设置当前状态
     *
     * @param state 当前状态
     */
    public void setState(int state) {
        this.state = state;
        // The footer index is getItemCount() - 1, worked out when the post runs. For example, with
        // 20 files the footer is position 20.
        mainHandler.post(() -> notifyItemChanged(getItemCount() - 1));
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 files, positions 0 to 2 are file rows and position 3 is the footer.
        if (position < fileList.size()) {
            return TYPE_NORMAL;
        } else {
            return TYPE_LOAD_MORE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_NORMAL) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
            return new FileViewHolder(itemView, checkedList, requestManager);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_load_more, parent, false);
            return new LoadMoreViewHolder(itemView, animation);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FileViewHolder) {
            FileBean bean = fileList.get(position);
            ((FileViewHolder) holder).bind(bean, view -> {
                if (listener != null) {
                    // A false result vetoes the toggle, so neither the list nor the listener is
                    // touched.
                    boolean canChange = listener.beforeCheck(bean, position);
                    if (!canChange) {
                        return;
                    }
                }
                // The toggle uses FileBean equality through contains and remove.
                if (checkedList.contains(bean)) {
                    checkedList.remove(bean);
                } else {
                    checkedList.add(bean);
                }
                // Redraws only this row, so its icon picks up the new membership.
                notifyItemChanged(position);
                if (listener != null) {
                    listener.onCheckedChange();
                }
            });
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).setState(state);
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer, so an empty list still shows one footer row.
        return fileList.size() + 1;
    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        Animation animation;
        ImageView ivProgress;
        TextView tvMessage;

        public LoadMoreViewHolder(@NonNull View itemView, Animation animation) {
            super(itemView);
            this.animation = animation;
            ivProgress = itemView.findViewById(R.id.iv_progress);
            tvMessage = itemView.findViewById(R.id.tv_message);
        }

        public void setState(int state) {
            Resources resources = tvMessage.getResources();
            if (state == STATE_NORMAL) {
                // Stops any spin left over from the loading state before the icon is hidden.
                ivProgress.clearAnimation();
                ivProgress.setVisibility(View.GONE);
                tvMessage.setText(resources.getString(R.string.cf87_load_more));
            } else if (state == STATE_LOADING) {
                ivProgress.setVisibility(View.VISIBLE);
                ivProgress.startAnimation(animation);
                tvMessage.setText(resources.getString(R.string.cf87_loading));
            } else if (state == STATE_NO_MORE) {
                ivProgress.clearAnimation();
                ivProgress.setVisibility(View.GONE);
                tvMessage.setText(resources.getString(R.string.cf87_no_more));
            }
        }

    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {

        ImageView ivType;
        TextView tvName;
        TextView tvInfo;
        ImageView ivCheck;
        ArrayList<FileBean> checkedList;
        RequestManager requestManager;
        /**
         * Each holder has its own formatter, which uses the device's default locale.
         */
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());

        public FileViewHolder(@NonNull View itemView, ArrayList<FileBean> checkedList, RequestManager requestManager) {
            super(itemView);
            ivType = itemView.findViewById(R.id.iv_type);
            tvName = itemView.findViewById(R.id.tv_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
            ivCheck = itemView.findViewById(R.id.iv_check);
            this.checkedList = checkedList;
            this.requestManager = requestManager;
        }

        public void bind(FileBean bean, View.OnClickListener listener) {
            // Read from the shared checked list each time the row is bound.
            boolean checked = checkedList.contains(bean);
            // The icon resource comes from the file name. For images it also serves as the
            // placeholder and the error fallback.
            int drawable = FileTypeUtils.getDrawable(bean.getName());
            // 判断是否为图片
            if (FileTypeUtils.isImage(bean.getName())) {
                // Image files show a thumbnail loaded from their path and centre-cropped to fill
                // the icon view.
                requestManager.load(bean.getPath())
                        .error(drawable)
                        .placeholder(drawable)
                        .centerCrop()
                        .into(ivType);
            } else {
                ivType.setImageResource(drawable);
            }
            tvName.setText(bean.getName());
            // Shows the last-modified time, read as milliseconds since the epoch, and a readable
            // size, separated by two spaces.
            tvInfo.setText(String.format("%s  %s", DATE_FORMAT.format(new Date(bean.getLastModified())), Formatter.formatFileSize(itemView.getContext(), bean.getSize())));
            ivCheck.setImageResource(checked ? R.drawable.ic_check : R.drawable.ic_circle);
            // The listener is set again on each bind, so a recycled view never keeps an earlier
            // row's click handler.
            itemView.setOnClickListener(listener);
        }

    }


}
