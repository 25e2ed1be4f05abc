/*
 * Shows to-do records in a RecyclerView, with an optional progress footer at the end for paged
 * loading. All rows come from one list: the footer is a blank placeholder record appended while
 * isLoadingAdded is true, and getItemViewType gives the last position the progress layout only
 * while that flag is set. For each real record, onBindViewHolder works out a label, separator,
 * visible fields, a colour scheme and a status icon. These come from the record's type, whether
 * the signed-in user's PIN matches the sender PIN, and its status fields. It then loads the sender
 * photo, plays a one-time slide-in and wires the detail click. Remove the footer before adding the
 * next page, because add appends after it and only the last position counts as loading.
 */
package com.zalmedor.io.ui.modules.todo;

import android.content.Context;
import android.content.res.Resources;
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
import com.zalmedor.io.data.model.TodoRecordsData;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TodoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = TodoListAdapter.class.getSimpleName();

    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * True while a placeholder footer record sits at the end of recordsData; set by
     * addLoadingFooter, cleared by removeLoadingFooter, clear and refreshEvents.
     */
    private boolean isLoadingAdded = false;
    /**
     * Highest position that has already played the slide-in animation; starting at -1 lets
     * position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    private List<TodoRecordsData> recordsData;
    private Context context;
    private OnItemClickListener mOnItemClickListenerDetail;
    private OnItemClickListener mOnItemClickListenerPhoto;
    private DataUser mDataUser;

    /**
     * Display mode given by the caller: 1 hides the due date on every row, any other value shows
     * it.
     */
    private int mType;

    public void setOnItemClickListenerDetail(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListenerDetail = mItemClickListener;
    }

    public void setOnItemClickListenerPhoto(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListenerPhoto = mItemClickListener;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, TodoRecordsData obj, int position);
    }

    /**
     * Starts with an empty list, so add and addAll work before setRecordsData is ever called.
     */
    public TodoListAdapter(Context context, DataUser dataUser, int type) {
        this.context = context;
        recordsData = new ArrayList<>();
        mDataUser = dataUser;
        mType = type;
    }

    public List<TodoRecordsData> getRecordsData() {
        return recordsData;
    }

    /**
     * Stores the caller's list reference as is and sends no change notification, so the caller
     * must notify the RecyclerView itself.
     */
    public void setRecordsData(List<TodoRecordsData> recordsData) {
        this.recordsData = recordsData;
    }


    @Override
    public int getItemViewType(int position) {
        // Example: with three real records plus a footer, size is 4, so only position 3 is
        // LOADING, and only while the flag is set.
        return (position == recordsData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two codes above.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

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


    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.item_todo, parent, false);
        viewHolder = new dataVH(v1);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int textColor;
        int mainColor;
        int separatorColor;
        String title = "-";
        String separator = "-";

        // Uses the same footer rule that chose the holder type in onCreateViewHolder, so the cast
        // to dataVH below matches the created holder.
        switch (getItemViewType(position)) {
            case ITEM:
                final TodoRecordsData record = recordsData.get(position);
                dataVH dataVH = (dataVH) holder;

                // The signed-in user's PIN, compared with senderPin below to decide whether this
                // user sent the task.
                String pin = mDataUser.getDataEmp().getEmpPin();
                int todoType = record.getTodoType();
                int approveStatus = record.getApproveStatus();
                int senderStatus = record.getSenderDone();
                int finalStatus = record.getFinalDone();
                int receiverStatus = record.getReceiverStatus();
                String senderPhotoURL = record.getSenderPhoto();
                String senderPin = record.getSenderPin();
                String senderName = record.getSenderName();
                String todoName = record.getTodoName();

                // The due date string must be in a form DateTime.parse accepts; it is shown as
                // two-digit day, short month name and four-digit year.
                String dueDate = DateTime.parse(record.getDueDate()).toString("dd MMM yyyy");
                String publishDate = record.getPublishDate();
                String startTime = record.getStartTime();
                String endTime = record.getEndTime();
                // Keeps hours and minutes only, so "08:30:00" becomes "08:30"; a time string
                // shorter than five characters would throw here.
                String startTimeFormat = startTime.substring(0, 5);
                String endTimeFormat = endTime.substring(0, 5);

                Resources resources = context.getResources();
                separatorColor = resources.getColor(R.color.colorPrimary);
                textColor = resources.getColor(R.color.white);
                mainColor = resources.getColor(R.color.colorAccent);
                // These are only defaults: the sender/receiver branch below sets all three colours
                // again for every real row.
                separatorColor = resources.getColor(R.color.grey_40);

                // Types 1 to 6 get a fixed label and separator from string resources and always
                // hide the start time; any other type keeps "-" for both.
                if (todoType == 1) {
                    title = context.getString(R.string.fragment_todo_type_1_label);
                    separator = context.getString(R.string.fragment_todo_type_1_separator);
                    separatorColor = context.getResources().getColor(R.color.colorPrimary);
                    dataVH.tvStartTime.setVisibility(View.GONE);
                } else if (todoType == 2) {
                    title = context.getString(R.string.fragment_todo_type_2_label);
                    separator = context.getString(R.string.fragment_todo_type_2_separator);
                    separatorColor = context.getResources().getColor(R.color.colorPrimary);
                    dataVH.tvStartTime.setVisibility(View.GONE);

                } else if (todoType == 3) {
                    title = context.getString(R.string.fragment_todo_type_3_label);
                    separator = context.getString(R.string.fragment_todo_type_3_separator);
                    separatorColor = context.getResources().getColor(R.color.colorPrimary);
                    dataVH.tvStartTime.setVisibility(View.GONE);

                } else if (todoType == 4) {
                    title = context.getString(R.string.fragment_todo_type_4_label);
                    separator = context.getString(R.string.fragment_todo_type_4_separator);
                    separatorColor = context.getResources().getColor(R.color.colorPrimary);
                    dataVH.tvStartTime.setVisibility(View.GONE);

                } else if (todoType == 5) {
                    title = context.getString(R.string.fragment_todo_type_5_label);
                    separator = context.getString(R.string.fragment_todo_type_5_separator);
                    separatorColor = context.getResources().getColor(R.color.colorPrimary);
                    dataVH.tvStartTime.setVisibility(View.GONE);

                } else if (todoType == 6) {
                    title = context.getString(R.string.fragment_todo_type_6_label);
                    separator = context.getString(R.string.fragment_todo_type_6_separator);
                    separatorColor = context.getResources().getColor(R.color.colorPrimary);
                    dataVH.tvStartTime.setVisibility(View.GONE);
                } else {
                    // A range of 00:00 to 23:59 counts as all-day, so no start time is shown; a
                    // range of 09:00 to 17:00 shows "09:00".
                    if (startTimeFormat.equals("00:00") && endTimeFormat.equals("23:59")){
                        dataVH.tvStartTime.setVisibility(View.GONE);
                    }else{
                        dataVH.tvStartTime.setVisibility(View.VISIBLE);
                    }
                }

                if (mType == 1) {
                    dataVH.tvTodoDate.setVisibility(View.GONE);
                } else {
                    dataVH.tvTodoDate.setVisibility(View.VISIBLE);
                }


                // Sender rows get a white card with primary-coloured text; rows received from
                // others get a primary-coloured card with white text. The status icon follows
                // finalStatus for senders (0 one tick, 1 double tick) and receiverStatus for
                // receivers (0 dot, 1 one tick, 2 double tick). Other values leave whatever icon
                // the recycled holder last showed.
                if (pin.equals(senderPin)) {
                    textColor = context.getResources().getColor(R.color.white);
                    mainColor = context.getResources().getColor(R.color.colorPrimary);
                    separatorColor = context.getResources().getColor(R.color.colorAccent);
                    if (finalStatus == 0) {
                        dataVH.imgTodoStatusIcon.setImageResource(R.drawable.ic_done);
                    } else if (finalStatus == 1) {
                        dataVH.imgTodoStatusIcon.setImageResource(R.drawable.ic_done_all);
                    }
                } else {
                    textColor = context.getResources().getColor(R.color.colorPrimary);
                    mainColor = context.getResources().getColor(R.color.white);
                    separatorColor = context.getResources().getColor(R.color.colorAccent);
                    if (receiverStatus == 0) {
                        dataVH.imgTodoStatusIcon.setImageResource(R.drawable.ic_fiber_manual_recor);
                    } else if (receiverStatus == 1) {
                        dataVH.imgTodoStatusIcon.setImageResource(R.drawable.ic_done);
                    } else if (receiverStatus == 2) {
                        dataVH.imgTodoStatusIcon.setImageResource(R.drawable.ic_done_all);
                    }
                }

                // Despite the names, textColor fills the card and status circle, and mainColor is
                // the foreground for text, icon and photo border.
                dataVH.imgTodoStatusBg.setColorFilter(textColor);
                dataVH.imgTodoStatusIcon.setColorFilter(mainColor);

                dataVH.imgPhoto.setBorderColor(mainColor);
                dataVH.tvStartTime.setText(startTimeFormat);
                dataVH.tvStartTime.setTextColor(mainColor);
                dataVH.cvMain.setBackgroundColor(textColor);
                dataVH.tvTodoDate.setText(dueDate);
                dataVH.tvTodoDate.setTextColor(mainColor);
                dataVH.tvSenderName.setText(senderName);
                dataVH.tvSenderName.setTextColor(mainColor);
                dataVH.tvTodoSeparator.setText(separator);
                dataVH.tvTodoSeparator.setTextColor(separatorColor);
                dataVH.tvTodoTypeName.setText(title);
                dataVH.tvTodoTypeName.setTextColor(mainColor);

                dataVH.tvTodoName.setText(todoName);
                dataVH.tvTodoName.setTextColor(mainColor);

                // Empty, "-" and "no-image.png" all count as no photo. In that case any pending
                // Picasso request is cancelled, so a late load started for a recycled row cannot
                // replace the default avatar.
                if (senderPhotoURL != null && !senderPhotoURL.isEmpty() && !(senderPhotoURL.equals("-")) && !senderPhotoURL.equals("no-image.png")) {
                    PicassoTrustAll.getInstance(context).load(senderPhotoURL).into(dataVH.imgPhoto);
                } else {
                    PicassoTrustAll.getInstance(context).cancelRequest(dataVH.imgPhoto);
                    dataVH.imgPhoto.setImageResource(R.drawable.avatar_general);
                }

                // Plays only the first time a position is reached while scrolling down; see
                // setAnimation.
                setAnimation(holder.itemView, position);
                // The listener captures this bind's record and position; with no detail listener
                // set, taps do nothing.
                dataVH.lytParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mOnItemClickListenerDetail != null) {
                            mOnItemClickListenerDetail.onItemClick(v, record, position);
                        }
                    }
                });


                break;

            // The footer row has no data to bind; its layout shows progress on its own.
            case LOADING:
//                Do nothing
                break;
        }

    }

    private boolean toggleLayoutExpand(boolean show, View arrow, View lyt_expand) {
        Tools.toggleArrow(show, arrow);
        if (show) {
            ViewAnimation.expand(lyt_expand);
        } else {
            ViewAnimation.collapse(lyt_expand);
        }
        return show;
    }

    /**
     * Only a position above lastPosition animates, and lastPosition then moves up to it. Rows at
     * or below the highest position already animated never animate again for this adapter,
     * including after clear or refreshEvents.
     */
    private void setAnimation(View view, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null list stored through setRecordsData.
        return recordsData == null ? 0 : recordsData.size();
    }


    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    /**
     * Appends at the end and notifies only that one insertion, so existing rows are not rebound.
     */
    public void add(TodoRecordsData r) {
        recordsData.add(r);
        notifyItemInserted(recordsData.size() - 1);
    }

    /**
     * Adds records one at a time, so the RecyclerView gets one insertion notice per record.
     */
    public void addAll(List<TodoRecordsData> moveResults) {
        for (TodoRecordsData result : moveResults) {
            add(result);
        }
    }

    /**
     * indexOf matches by equals and only the first match is removed; a record not in the list is
     * ignored without notifying.
     */
    public void remove(TodoRecordsData r) {
        int position = recordsData.indexOf(r);
        if (position > -1) {
            recordsData.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Drops the footer flag first, then removes from the front one row at a time, each with its
     * own removal notice.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public TodoRecordsData getItem(int position) {
        return recordsData.get(position);
    }

    /**
     * Empties the list with a single full refresh instead of per-row notices.
     */
    public void refreshEvents() {
        isLoadingAdded = false;
        recordsData.clear();
        notifyDataSetChanged();
    }

    /**
     * The flag is set before the blank record is added, so when that insertion is bound its
     * position already reports LOADING.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new TodoRecordsData());
    }

    /**
     * Removes whatever non-null record is last, whether or not it is the footer. On an empty list
     * getItem throws, and the exception is caught and printed instead of propagating.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        try {
            int position = recordsData.size() - 1;
            TodoRecordsData result = getItem(position);
            if (result != null) {
                recordsData.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the item_todo views, each looked up once when the holder is created and reused on
     * every rebind.
     */
    protected class dataVH extends RecyclerView.ViewHolder {
        private TextView tvStartTime, tvSenderName, tvTodoDate, tvTodoName, tvTodoTypeName, tvTodoSeparator;
        private CircularImageView imgPhoto;
        private ImageView imgTodoDetail, imgTodoStatusBg, imgTodoStatusIcon;
        private LinearLayout lytParent;
        private CardView cvMain;

        public dataVH(View v) {
            super(v);
            lytParent = (LinearLayout) v.findViewById(R.id.lyt_parent);
            cvMain = (CardView) v.findViewById(R.id.cv_main);
            imgTodoStatusBg = (ImageView) v.findViewById(R.id.img_todo_status_bg);
            imgTodoStatusIcon = (ImageView) v.findViewById(R.id.img_todo_status_icon);
            imgTodoDetail = (ImageView) v.findViewById(R.id.img_todo_detail);
            imgPhoto = (CircularImageView) v.findViewById(R.id.img_photo);
            tvStartTime = (TextView) v.findViewById(R.id.tv_start_time);
            tvSenderName = (TextView) v.findViewById(R.id.tv_sender_name);
            tvTodoSeparator = (TextView) v.findViewById(R.id.tv_todo_separator);
            tvTodoDate = (TextView) v.findViewById(R.id.tv_todo_date);
            tvTodoTypeName = (TextView) v.findViewById(R.id.tv_todo_type_name);
            tvTodoName = (TextView) v.findViewById(R.id.tv_todo_name);
        }
    }

    /**
     * Holder for the item_progress footer row; it needs no view references.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }
}
