/*
 * Binds a list of menu items to card views for a RecyclerView. Each card's title and icon are
 * looked up as resources named by the item's initial and icon fields. A tap on a card is passed to
 * the single listener the host registers, together with the item and its position.
 */
package com.zalmedor.io.ui.modules.add;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.DataMenuAppItem;
import com.zalmedor.io.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class MenuAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DataMenuAppItem> items = new ArrayList<>();
    private Context ctx;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, DataMenuAppItem obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public MenuAppAdapter(Context context, List<DataMenuAppItem> items) {
        // The caller's list is stored by reference, so later changes to it show up in the grid
        // only after the adapter is notified. A null list makes getItemCount throw.
        this.items = items;
        ctx = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            title = (TextView) v.findViewById(R.id.title);
            lyt_parent = (View) v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever builds OriginalViewHolder, so this check passes for every
        // holder it makes.
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;
            DataMenuAppItem dataObj = items.get(position);

            String title = Tools.getStringResourceByName(ctx, dataObj.getMenuAppInitial());
            Drawable image = Tools.getDrawableResourceByName(ctx, dataObj.getMenuAppIcon());

            view.title.setText(title);
            view.image.setImageDrawable(image);

            // The listener reads the position captured at bind time and fetches the item again on
            // each click.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps that arrive before setOnItemClickListener is called are ignored.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, items.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_menu_card, parent, false);
        return new OriginalViewHolder(v);
    }

}
