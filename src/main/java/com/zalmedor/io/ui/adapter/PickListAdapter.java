package com.zalmedor.io.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line rows of a picker list, shared by the FragmentDialog* pickers. getFilter keeps the rows
 * whose label contains the search text (case ignored, text not trimmed). With a checked test set,
 * each row also shows a check box that follows it.
 */
public class PickListAdapter<T> extends RecyclerView.Adapter<PickListAdapter.ViewHolder> implements Filterable {

    public interface Label<T> { String of(T obj); }
    public interface Click<T> { void onClick(View view, T obj, int position); }
    public interface Checked<T> { boolean of(T obj); }

    private final Context context;
    private final List<T> items;
    private List<T> itemsFiltered;
    private final Label<T> label;
    private Click<T> click;
    private Checked<T> checked;

    public PickListAdapter(Context context, List<T> items, Label<T> label) {
        this.context = context;
        this.items = items;
        this.itemsFiltered = items;
        this.label = label;
    }

    public void setOnClick(Click<T> click) {
        this.click = click;
    }

    public void setChecked(Checked<T> checked) {
        this.checked = checked;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final CheckBox cbCheck;

        ViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tv_name);
            cbCheck = v.findViewById(R.id.cb_check);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dialogs_pick, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final T obj = itemsFiltered.get(position);
        holder.tvName.setText(label.of(obj));
        holder.cbCheck.setVisibility(checked == null ? View.GONE : View.VISIBLE);
        if (checked != null)
            holder.cbCheck.setChecked(checked.of(obj));
        holder.itemView.setOnClickListener(v -> {
            if (click != null)
                click.onClick(v, obj, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return itemsFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString().toLowerCase();
                List<T> list = new ArrayList<>();
                for (T obj : items) {
                    String name = label.of(obj);
                    if (name != null && name.toLowerCase().contains(query))
                        list.add(obj);
                }
                FilterResults results = new FilterResults();
                results.values = query.isEmpty() ? items : list;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                itemsFiltered = (List<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
