/*
 * Shows a list of HomeVideo items, each row with a title, a thumbnail and a date formatted as day,
 * short month name and four-digit year. The date is hidden when the item's showDate flag is off. A
 * tap anywhere on a row passes the item and its position to the registered listener. The adapter
 * holds the caller's list directly and has no filtering or paging logic of its own.
 */
package com.zalmedor.io.ui.modules.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.HomeVideo;
import com.zalmedor.io.util.PicassoTrustAll;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Adapter : Home videos.
 */
public class HomeVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /********** Variable Global **********/
    private static final String TAG = "HomeVideoAdapter";

    private Context context;

    /**
     * Replaced in the constructor by the caller's own list; any later change to that list needs
     * the caller to notify the adapter.
     */
    private List<HomeVideo> items = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    /********** On load more **********/
    private OnLoadMoreListener onLoadMoreListener;

    /***********************************************************************************************
     ******************************************** Method ******************************************
     **********************************************************************************************/

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public View lyt_main;

        public TextView tvTitle;
        public TextView tvDate;
        public ImageView imgThumbnail;

        public OriginalViewHolder(View v) {

            super(v);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            lyt_main = v.findViewById(R.id.lyt_main);

            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvDate = (TextView) v.findViewById(R.id.tv_date);
            imgThumbnail = (ImageView) v.findViewById(R.id.img_thumbnail);


        }

    }

    public HomeVideoAdapter(Context context, List<HomeVideo> items) {

        this.items = items;
        this.context = context;

    }

    @Override
    public int getItemCount() {

        return items.size();

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof OriginalViewHolder) {

            final OriginalViewHolder view = (OriginalViewHolder) holder;
            HomeVideo data = items.get(position);

            // value
            String title = data.getTitle();
            String url = data.getUrl();
            String thumbnail = data.getThumbnail();
            // getDate must hold text Joda's DateTime.parse accepts (ISO 8601) or binding throws.
            // The parse runs for every item, even those whose date is hidden.
            String date = DateTime.parse(data.getDate()).toString("dd MMM yyyy");
            boolean showDate = data.isShowDate();

            view.tvTitle.setText(title);
            view.tvDate.setText(date);

            // Placeholder values "-", "no-image.png", empty or null skip loading. The else branch
            // cancels any pending load on a recycled view and shows the app's default image
            // instead.
            if(thumbnail != null &&
                    !thumbnail.isEmpty() &&
                    !thumbnail.equals("-") &&
                    !thumbnail.equals("no-image.png")) {
                PicassoTrustAll.getInstance(context).load(thumbnail).into(view.imgThumbnail);
            }else {
                PicassoTrustAll.getInstance(context).cancelRequest(view.imgThumbnail);
                view.imgThumbnail.setImageResource(R.drawable.zalmedor_palm_solid_mipmap);
            }

            // Visibility is set in both branches so a recycled row never keeps the previous item's
            // setting.
            if (showDate) {
                view.tvDate.setVisibility(View.VISIBLE);
            }else {
                view.tvDate.setVisibility(View.GONE);
            }

            // The item is looked up when the row is tapped, using the position captured when the
            // row was bound.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(v, items.get(position), position);

                }

            });

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated without attaching, because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_video, parent, false);
        return new OriginalViewHolder(view);

    }

    /**
     * Only one listener is kept; setting a new one replaces the previous one.
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {

        this.mOnItemClickListener = onItemClickListener;

    }

    public interface OnItemClickListener {

        void onItemClick(View view, HomeVideo obj, int pos);

    }

    public interface OnLoadMoreListener {

        void onLoadMore(int current_page);

    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {

        this.onLoadMoreListener = onLoadMoreListener;

    }

}
