package com.zalmedor.io.ui.notif;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.Notif;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification rows with title (bold while unread), content and date. A tap and a long press are
 * reported to their listeners; the host toggles the selection by position (selected rows are
 * shaded), and removeSelectedItem deletes the selected rows. getFilter keeps the rows whose title
 * or content contains the search text (case ignored).
 */
public class NotifListAdapter extends RecyclerView.Adapter<NotifListAdapter.ViewHolder> implements Filterable {

    private final Context ctx;
    private final List<Notif> items;
    private List<Notif> itemsFiltered;
    private final SparseBooleanArray selected_items = new SparseBooleanArray();

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public NotifListAdapter(Context context, List<Notif> items) {
        this.ctx = context;
        this.items = items;
        this.itemsFiltered = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvContent;
        final TextView tvDate;

        ViewHolder(View v) {
            super(v);
            tvTitle = v.findViewById(R.id.tv_title);
            tvContent = v.findViewById(R.id.tv_content);
            tvDate = v.findViewById(R.id.tv_date);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_dialogs_notif, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Notif obj = itemsFiltered.get(position);
        holder.tvTitle.setText(obj.getTitle());
        holder.tvTitle.setTypeface(null, obj.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.tvContent.setText(obj.getContent());
        holder.tvDate.setText(obj.getDate());
        holder.itemView.setBackgroundColor(selected_items.get(position, false)
                ? ctx.getResources().getColor(R.color.dialogs_selected) : 0);
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(v, obj, holder.getAdapterPosition());
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (mOnItemLongClickListener == null)
                return false;
            mOnItemLongClickListener.onItemClick(v, obj, holder.getAdapterPosition());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return itemsFiltered.size();
    }

    public void toggleSelection(int pos) {
        if (selected_items.get(pos, false))
            selected_items.delete(pos);
        else
            selected_items.put(pos, true);
        notifyItemChanged(pos);
    }

    public int getSelectedItemCount() {
        return selected_items.size();
    }

    public void clearSelections() {
        selected_items.clear();
        notifyDataSetChanged();
    }

    /** Deletes the selected rows from the list shown and from the full list, then clears the selection. */
    public void removeSelectedItem() {
        List<Notif> removed = new ArrayList<>();
        for (int i = 0; i < selected_items.size(); i++)
            removed.add(itemsFiltered.get(selected_items.keyAt(i)));
        if (itemsFiltered != items)
            itemsFiltered.removeAll(removed);
        items.removeAll(removed);
        selected_items.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString().toLowerCase();
                List<Notif> list = new ArrayList<>();
                for (Notif obj : items) {
                    if (String.valueOf(obj.getTitle()).toLowerCase().contains(query)
                            || String.valueOf(obj.getContent()).toLowerCase().contains(query))
                        list.add(obj);
                }
                FilterResults results = new FilterResults();
                results.values = query.isEmpty() ? items : list;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                itemsFiltered = (List<Notif>) results.values;
                selected_items.clear();
                notifyDataSetChanged();
            }
        };
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Notif obj, int position);
    }

    public interface OnItemLongClickListener {
        void onItemClick(View view, Notif obj, int pos);
    }
}
