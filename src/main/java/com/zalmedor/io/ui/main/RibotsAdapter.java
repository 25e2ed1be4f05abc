package com.zalmedor.io.ui.main;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.Ribot;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Lists ribots by name and e-mail; setRibots replaces the list (the caller notifies).
 */
public class RibotsAdapter extends RecyclerView.Adapter<RibotsAdapter.RibotViewHolder> {

    private List<Ribot> mRibots;

    @Inject
    public RibotsAdapter() {
        mRibots = new ArrayList<>();
    }

    public void setRibots(List<Ribot> ribots) {
        mRibots = ribots;
    }

    @Override
    public RibotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ribot, parent, false);
        return new RibotViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RibotViewHolder holder, int position) {
        Ribot ribot = mRibots.get(position);
        try {
            holder.hexColorView.setBackgroundColor(Color.parseColor(ribot.profile().hexColor()));
        } catch (Exception ex) {
            holder.hexColorView.setBackgroundResource(R.color.indigo_500);
            ex.printStackTrace();
        }
        holder.nameTextView.setText(String.format("%s %s",
                ribot.profile().name().first(), ribot.profile().name().last()));
        holder.emailTextView.setText(ribot.profile().email());
    }

    @Override
    public int getItemCount() {
        return mRibots.size();
    }

    static class RibotViewHolder extends RecyclerView.ViewHolder {
        View hexColorView;
        TextView nameTextView;
        TextView emailTextView;

        RibotViewHolder(View itemView) {
            super(itemView);
            hexColorView = itemView.findViewById(R.id.view_hex_color);
            nameTextView = itemView.findViewById(R.id.text_name);
            emailTextView = itemView.findViewById(R.id.text_email);
        }
    }
}
