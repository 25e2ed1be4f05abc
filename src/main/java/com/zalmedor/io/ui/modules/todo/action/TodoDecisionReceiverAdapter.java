package com.zalmedor.io.ui.modules.todo.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.TodoDecisionReceiverData;
import com.zalmedor.io.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TodoDecisionReceiverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = TodoDecisionReceiverAdapter.class.getSimpleName();

    /**
     * The empty list is replaced by the constructor argument; if that argument is null,
     * getItemCount throws a NullPointerException.
     */
    private List<TodoDecisionReceiverData> items = new ArrayList<>();

    /**
     * Stays null until setOnItemClickListener is called, and clicks are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    private OnLoadMoreListener onLoadMoreListener;
    private Context context;

    public TodoDecisionReceiverAdapter(Context context, List<TodoDecisionReceiverData> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;

            TodoDecisionReceiverData data = items.get(position);

            String receiverPin = data.getReceiverPin();
            String receiverName = data.getReceiverName();
            String note = data.getNote();

            // The done time goes through Tools and is turned into a string, which Joda's
            // DateTime.parse must accept; if it does not, parse throws IllegalArgumentException
            // and the bind fails.
            String doneAtFrom = Tools.convertDateTimeToLocalDateTime(data.getDoneAt(), "yyyy-MM-dd HH:mm:ss").toString();
            DateTime doneAtDate = DateTime.parse(doneAtFrom);
            // The pattern gives a two-digit day, the short month name in the default locale, the
            // year and 24-hour time.
            String doneAt = doneAtDate.toString("dd MMM yyyy HH:mm");

            // For receiver name A and pin 7, the row reads "A (7) - " followed by that formatted
            // time.
            String name = receiverName + " (" + receiverPin + ") - " + doneAt;

            view.tvName.setText(name);
            view.tvNote.setText(note);

            // A new listener is set on each bind. It keeps this bind's position and reads the item
            // from the list only when the click happens.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_todo_action_decision_receiver, parent, false);
        return new OriginalViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, TodoDecisionReceiverData obj, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int total);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Finds the row's views once per inflated layout, so binding does not repeat findViewById.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public View lyt_main;
        public TextView tvName;
        public TextView tvNote;

        public OriginalViewHolder(View v) {
            super(v);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            lyt_main = v.findViewById(R.id.lyt_main);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvNote = (TextView) v.findViewById(R.id.tv_note);
        }
    }

}
