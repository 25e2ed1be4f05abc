package com.zalmedor.io.ui.modules.geofences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.GeofencesScheduleData;

import java.util.List;

/**
 * Cards of the geofence schedule, one per geofence: "#" plus indexNr, its title and its type label
 * (types 1 and 2 have their own label, any other type geofences_type_3, as on the map markers).
 * A tap is reported to the OnItemClickListener.
 */
public class GeofencesListAdapter extends RecyclerView.Adapter<GeofencesListAdapter.ViewHolder> {

    private final Context context;
    private final List<GeofencesScheduleData> items;
    private final int layout;
    private OnItemClickListener mOnItemClickListener;

    public GeofencesListAdapter(Context context, List<GeofencesScheduleData> items, int layout) {
        this.context = context;
        this.items = items;
        this.layout = layout;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvIndex;
        final TextView tvTitle;
        final TextView tvType;

        ViewHolder(View v) {
            super(v);
            tvIndex = v.findViewById(R.id.tv_index);
            tvTitle = v.findViewById(R.id.tv_title);
            tvType = v.findViewById(R.id.tv_type);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final GeofencesScheduleData obj = items.get(position);
        int type = obj.getType();
        holder.tvIndex.setText("#" + obj.getIndexNr());
        holder.tvTitle.setText(obj.getTitle());
        holder.tvType.setText(type == 1 ? R.string.geofences_type_1 : type == 2 ? R.string.geofences_type_2 : R.string.geofences_type_3);
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(v, obj, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, GeofencesScheduleData obj, int position);
    }
}
