/*
 * Shows a list of comments as rows with the commenter's name, avatar, relative posting time and
 * text, and reports taps on a row to an optional listener. The list passed to the constructor is
 * kept by reference, so changes the caller makes to it appear once the caller notifies the
 * adapter. Every row uses the same layout and holder type.
 */
package com.zalmedor.io.ui.modules.social.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.SocialCommentData;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.TimeAgo;
import com.zalmedor.io.util.Tools;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class SocialCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "SocialCommentAdapter";

    private List<SocialCommentData> items = new ArrayList<>();

    private OnLoadMoreListener onLoadMoreListener;

    private Context context;
    private OnItemClickListener mOnItemClickListener;

    public interface OnLoadMoreListener {
        /**
         * Receives the page number to fetch next.
         */
        void onLoadMore(int current_page);

    }

    public interface OnItemClickListener {
        void onItemClick(View view, SocialCommentData obj, int pos);
    }

    public SocialCommentAdapter(Context context, List<SocialCommentData> items) {
        // Replaces the list from the field initializer with the caller's list.
        this.items = items;
        this.context = context;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvCreatedAt, tvComment;
        private CircularImageView imgPhoto;
        public View lyt_parent, lyt_main;

        public OriginalViewHolder(View v) {
            super(v);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            lyt_main = v.findViewById(R.id.lyt_main);

            imgPhoto = itemView.findViewById(R.id.img_photo);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvCreatedAt = (TextView) v.findViewById(R.id.tv_created_at);
            tvComment = (TextView) v.findViewById(R.id.tv_comment);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Binds only holders of the comment type, which onCreateViewHolder always returns.
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder vh = (OriginalViewHolder) holder;
            SocialCommentData comment = items.get(position);
            comment.getCommentPin();
            String name = comment.getCommentName();
            String photo = comment.getCommentPhoto();
            String strComment = comment.getComment();

            // The comment timestamp is parsed by Tools.stringToDate and rendered as relative text
            // with the context.
            String strTimeAgo = TimeAgo.getTimeAgo(Tools.stringToDate(comment.getCommentAt()), context);

            // display data
            vh.tvName.setText(name);
            vh.tvComment.setText(strComment);
            vh.tvCreatedAt.setText(strTimeAgo);
            // Null, empty, "-" and "no-image.png" all fall back to the default avatar; any other
            // value is loaded as an image URL.
            if (photo != null && !photo.isEmpty() && !photo.equals("-") && !photo.equals("no-image.png")) {
                PicassoTrustAll.getInstance(context).load(photo).into(vh.imgPhoto);
            } else {
                vh.imgPhoto.setImageResource(R.drawable.avatar_general);
            }

            vh.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // Looks up the item when the tap happens, using the position captured when
                        // the row was bound.
                        mOnItemClickListener.onItemClick(view, items.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not checked, so every row is inflated from item_social_comment.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_comment, parent, false);
        return new OriginalViewHolder(view);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
