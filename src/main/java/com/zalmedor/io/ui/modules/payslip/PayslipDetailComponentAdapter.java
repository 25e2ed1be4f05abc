/*
 * Binds a list of payslip components to rows that each show a label and an amount. The label is
 * resolved from the component name through a string-resource lookup, and the amount is shown as
 * received. Its colour follows the type given at construction: 2 gives red and any other value the
 * accent colour. One row layout and one holder class serve every view type. A click on a row
 * reaches the listener set through setOnItemClickListener, if one is set.
 */
package com.zalmedor.io.ui.modules.payslip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.PayslipDetailComponent;
import com.zalmedor.io.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class PayslipDetailComponentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, PayslipDetailComponent obj, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int currentPage);
    }

    /**
     * Caches the row's views once at creation so binding does no repeated lookups.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public LinearLayout lyt_main;
        public TextView tvLabel;
        public TextView tvValue;

        public OriginalViewHolder(View v) {
            super(v);
            lyt_parent = (View) v.findViewById(R.id.lyt_parent);
            lyt_main = (LinearLayout) v.findViewById(R.id.lyt_main);
            tvLabel = (TextView) v.findViewById(R.id.tv_label);
            tvValue = (TextView) v.findViewById(R.id.tv_value);
        }
    }

    private List<PayslipDetailComponent> items = new ArrayList<>();
    /**
     * Chooses the amount colour. Only the value 2 switches to red.
     */
    private int type = 1;

    private Context ctx;
    private OnItemClickListener mOnItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    // constructor
    public PayslipDetailComponentAdapter(Context context, List<PayslipDetailComponent> items, int type) {
        // The list is kept as given and must not be null, because getItemCount calls size() on it.
        this.items = items;
        this.type = type;
        ctx = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            final PayslipDetailComponent p = items.get(position);

            // The component name is used as a resource name to find a display label, while the
            // total is used as the amount text unchanged.
            String label = Tools.getStringResourceByName(ctx, p.getComponentName());
            String value = p.getTotal();

            int green = ctx.getResources().getColor(R.color.colorAccent);
            int selectedColor = green;
            // Colours are re-applied on every bind, because recycled rows keep whatever colour
            // they had before.
            if(type == 2) {
                selectedColor = ctx.getResources().getColor(R.color.red_400);
            } else {
                selectedColor = green;
            }

            view.tvLabel.setText(label);
            view.tvValue.setText(value);
            view.tvValue.setTextColor(selectedColor);


            // The listener field is checked at click time, so one set after binding still receives
            // clicks. The item is looked up with the position captured when the row was bound.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, items.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payslip_detail_component, parent, false);
        RecyclerView.ViewHolder vh;
        vh = new OriginalViewHolder(v);
        return vh;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }
}
