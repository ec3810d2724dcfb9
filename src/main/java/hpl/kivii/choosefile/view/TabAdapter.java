/*
 * Renders a list of tab labels in a RecyclerView and tracks which one is selected. The tab at
 * index current gets dark text and a primary-coloured underline, and every other tab gets gray
 * text with a transparent underline. Tapping a different tab calls setCurrent, which rebinds every
 * item, and then reports the new index through Callback.
 */
package hpl.kivii.choosefile.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hpl.kivii.choosefile.R;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    private final Context context;
    private final List<String> tabs;
    /**
     * Starts at 0, so the first tab is selected initially; no bounds check is made, and a value
     * outside the list highlights no tab.
     */
    private int current;
    private final Callback callback;

    public interface Callback {
        void onChange(int position);
    }

    public TabAdapter(Context context, List<String> tabs, Callback callback) {
        this.context = context;
        this.tabs = tabs;
        this.callback = callback;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
        // The whole list is rebound because both the previously selected row and the newly
        // selected row change their appearance.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tab_gw, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int pos) {
        holder.tvTab.setText(tabs.get(pos));
        if (current == pos) {
            holder.tvTab.setTextColor(context.getResources().getColor(R.color.colorTextDark));
            holder.vLine.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.tvTab.setTextColor(context.getResources().getColor(R.color.colorTextGray));
            holder.vLine.setBackgroundColor(Color.TRANSPARENT);
        }
        // The listener captures the position this row was bound at; because every selection change
        // rebinds all rows, that position stays current.
        holder.tvTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tab that is already selected does nothing and fires no callback; for
                // example, with current 0, tapping position 2 sets current to 2, redraws the rows
                // and calls onChange(2).
                if (pos != current) {
                    setCurrent(pos);
                    if (callback != null) {
                        callback.onChange(current);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    /**
     * Looks up the label and underline views once per inflated row so that binding can reuse them.
     */
    public static class TabViewHolder extends RecyclerView.ViewHolder {

        TextView tvTab;
        View vLine;

        public TabViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTab = itemView.findViewById(R.id.tv_tab);
            vLine = itemView.findViewById(R.id.v_line);
        }
    }
}
