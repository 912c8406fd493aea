/*
 * Lists photo frames, each row showing a FrameItem's cover image, title and subtitle. Tapping the
 * cover opens ShowVideoActivity with the item's video, icon, price and download values as extras.
 * Tapping the progress bar shows the unlock dialog only when the price parses to a positive
 * integer.
 */
package com.evletix.originalring.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.ShowVideoActivity;
import com.evletix.originalring.model.FrameItem;
import com.evletix.originalring.view.DownloadProgressBar;

import java.util.List;

public class PhotoFrameAdapter extends MyBaseAdapter {

    private List<FrameItem> list;

    /**
     * The raw List is stored as a list of FrameItem without a check, so a wrong element type fails
     * only when getView reads it.
     */
    public PhotoFrameAdapter(Context context, List list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoFrameHolder holder;
        final FrameItem item = list.get(position);
        if (convertView == null) {
            holder = new PhotoFrameHolder();
            convertView = View.inflate(mContext, R.layout.photo_frame_item_layout, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.imageView);
            holder.progressBar = (DownloadProgressBar) convertView.findViewById(R.id.progressbar);
            holder.titleView = (TextView) convertView.findViewById(R.id.textView);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.textView1);
            convertView.setTag(holder);
        } else {
            holder = (PhotoFrameHolder) convertView.getTag();
        }
        loadImage(item.getIconUrl(), holder.cover);
        // Listeners are reset on every bind so a recycled row acts on the item it now shows, not
        // the one it was first built for.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShowVideoActivity.class);
                intent.putExtra("video_url", item.getVideoUrl());
                intent.putExtra("icon_url", item.getIconUrl());
                intent.putExtra("price", item.getPrice());
                intent.putExtra("down_url", item.getDownUrl());
                mContext.startActivity(intent);
            }
        });

        holder.progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Price arrives as a string: "0", a negative number, or a value that fails to
                    // parse, such as null or "free", shows nothing, because the exception is
                    // swallowed.
                    int price = Integer.parseInt(item.getPrice());
                    if (price > 0) { //如果超过0 则开始收费
                        ShowVideoActivity.unlockDialog(mContext, item.getPrice());
                    }
                } catch (Exception e) {
                }
            }
        });

        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getSubtitle());
        return convertView;
    }

    class PhotoFrameHolder {
        ImageView cover;
        TextView titleView;
        TextView subtitleView;
        DownloadProgressBar progressBar;
    }

}
