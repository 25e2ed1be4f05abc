/*
 * Shows a paged list of payslip records in a RecyclerView, with an optional loading row at the
 * end. Records go into one backing list through add/addAll. Each add sends its own insert
 * notification, and clear and remove send removal notifications. The flag isLoadingAdded marks the
 * last list entry as a placeholder; getItemViewType reads it to choose between the progress row
 * and a payslip row. When a payslip row is bound, its start, end and payment dates are formatted,
 * the paid badge is shown or hidden, the row slides in the first time its position is reached, and
 * clicks are forwarded to the registered detail listener.
 */
package com.zalmedor.io.ui.modules.payslip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.PayslipRecordsData;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class PayslipListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "PayslipListAdapter";
    /**
     * Read once when the adapter is created; the value "in" switches the paid badge image for
     * every bound row.
     */
    private String lang = Tools.getLanguage();

    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * True while the last entry of recordsData is the empty placeholder added by addLoadingFooter
     * rather than a real record.
     */
    private boolean isLoadingAdded = false;
    /**
     * Highest position that has been animated so far; it starts at -1 so position 0 animates on
     * its first bind.
     */
    private int lastPosition = -1;

    private Context context;
    private List<PayslipRecordsData> recordsData;
    private OnItemClickListenerDetail mOnItemClickListenerDetail;
    private DataUser mDataUser;

    public PayslipListAdapter(Context context, DataUser dataUser) {
        this.context = context;
        this.recordsData = new ArrayList<>();
        this.mDataUser = dataUser;
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.item_payslip, parent, false);
        viewHolder = new dataVH(v1);
        return viewHolder;
    }

    /**
     * Animates a position only if it is above every position animated before. For example, binding
     * 0, 1 and 2 animates each one, while binding 1 again after scrolling back leaves lastPosition
     * at 2 and plays nothing.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Rotates the arrow and expands or collapses the given layout to match, then returns the same
     * flag it was given.
     */
    private boolean toggleLayoutExpand(boolean show, View view, View lyt_expand) {
        Tools.toggleArrow(show, view);
        if (show) {
            ViewAnimation.expand(lyt_expand);
        } else {
            ViewAnimation.collapse(lyt_expand);
        }
        return show;
    }

    public void add(PayslipRecordsData data) {
        recordsData.add(data);
        notifyItemInserted(recordsData.size() - 1);
    }

    /**
     * The parameter shadows the field, so the loop reads the caller's list and appends each item
     * through add, which sends one insert notification per item.
     */
    public void addAll(List<PayslipRecordsData> recordsData) {
        for (PayslipRecordsData data : recordsData) {
            add(data);
        }
    }

    /**
     * The footer is an empty record appended as the last entry; setting the flag first makes
     * getItemViewType report LOADING for that position.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new PayslipRecordsData());
    }

    public void clear() {
        isLoadingAdded = false;
        // Always removes the entry at index 0, because indexOf in remove finds no earlier match,
        // so each pass shrinks the list by one and sends one removal notification.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public PayslipRecordsData getItem(int position) {
        return recordsData.get(position);
    }

    @Override
    public int getItemCount() {
        return recordsData == null ? 0 : recordsData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the loading row, and only while the flag is set. For
        // example, with 3 records and a footer the size is 4, so position 3 is LOADING and
        // positions 0 to 2 are ITEM.
        return (position == recordsData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public List<PayslipRecordsData> getRecordsData() {
        return recordsData;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Loading rows have nothing to bind.
        if (getItemViewType(position) != ITEM) {
            return;
        }

        final PayslipRecordsData record = recordsData.get(position);
        final dataVH v1 = (dataVH) holder;
        String mSlipName = record.getSlipName();
        // Each date is converted and its string form is parsed again by Joda's DateTime.parse,
        // which throws if that string is not in a format it accepts, then printed as day, short
        // month and year.
        DateTime startDateTime = DateTime.parse(Tools.convertDateTimeToLocalDateTime(record.getStartDate(), "yyyy-MM-dd").toString());
        String mStartDateSlip = startDateTime.toString("dd MMM yyyy");
        DateTime endDateTime = DateTime.parse(Tools.convertDateTimeToLocalDateTime(record.getEndDate(), "yyyy-MM-dd").toString());
        String mEndDateSlip = endDateTime.toString("dd MMM yyyy");
        DateTime payDateTime = DateTime.parse(Tools.convertDateTimeToLocalDateTime(record.getPaymentDate(), "yyyy-MM-dd").toString());
        String mPaymentDateSlip = payDateTime.toString("dd MMM yyyy");
        int paymentStatus = record.getPaymentStatus();

        String textSlipPeriod = context.getString(R.string.payslip_date_period, mStartDateSlip, mEndDateSlip);
        String textSlipPaymentDate = context.getString(R.string.payslip_date_payment, mPaymentDateSlip);

        v1.tvSlipName.setText(mSlipName);
        v1.tvSlipPeriod.setText(textSlipPeriod);
        v1.tvSlipPaymentDate.setText(textSlipPaymentDate);

        if (lang.equals("in")) {
            v1.imgStatus.setImageResource(R.drawable.paid_in);
        }

        // A status of 0 hides the paid badge; any other value shows it.
        if (paymentStatus == 0) {
            v1.lytStatus.setVisibility(View.GONE);
        } else {
            v1.lytStatus.setVisibility(View.VISIBLE);
        }

        setAnimation(holder.itemView, position);

        v1.lytParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListenerDetail != null) {
                    // Reports the record and the position this row held when it was bound.
                    mOnItemClickListenerDetail.onItemClick(view, record, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // getItemViewType only returns ITEM or LOADING, so one of these two cases always sets the
        // holder.
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    public void refreshEvents() {
        isLoadingAdded = false;
        recordsData.clear();
        // One full refresh with no per-item animation. Like clear(), this resets isLoadingAdded.
        notifyDataSetChanged();
    }

    public void remove(PayslipRecordsData data) {
        int position = recordsData.indexOf(data);
        // indexOf relies on the record's equals; a record that is not in the list is ignored
        // without any notification.
        if (position > -1) {
            recordsData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // On an empty list getItem(-1) throws, and the exception is caught and logged. The flag
        // has already been cleared at that point.
        try {
            int position = recordsData.size() - 1;
            PayslipRecordsData data = getItem(position);
            // The footer is a new non-null record, so this removes whatever entry is currently
            // last.
            if (data != null) {
                recordsData.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListenerDetail(final OnItemClickListenerDetail evtItemClickDetail) {
        mOnItemClickListenerDetail = evtItemClickDetail;
    }

    public void setRecordsData(List<PayslipRecordsData> recordsData) {
        // Swaps the backing list by reference and sends no change notification; later add and
        // remove calls work on the list given here.
        this.recordsData = recordsData;
    }

    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListenerDetail {
        void onItemClick(View view, PayslipRecordsData obj, int pos);
    }

    protected class dataVH extends RecyclerView.ViewHolder {
        private LinearLayout lytParent;
        private CardView cvMain;
        private TextView tvSlipName;
        private TextView tvSlipPeriod;
        private TextView tvSlipPaymentDate;
        private LinearLayout lytStatus;
        private ImageView imgStatus;

        public dataVH(View v) {
            super(v);
            lytParent = (LinearLayout) v.findViewById(R.id.lyt_parent);
            cvMain = v.findViewById(R.id.cv_main);
            tvSlipName = (TextView) v.findViewById(R.id.tv_slip_name);
            tvSlipPeriod = (TextView) v.findViewById(R.id.tv_slip_period);
            tvSlipPaymentDate = (TextView) v.findViewById(R.id.tv_slip_payment_date);
            lytStatus = (LinearLayout) v.findViewById(R.id.lyt_status);
            imgStatus = v.findViewById(R.id.img_status);
        }
    }
}
