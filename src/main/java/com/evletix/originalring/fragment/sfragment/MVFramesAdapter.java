/*
 * Shows a horizontal strip of frame tiles. Position 0 is a "download more" tile, position 1 a "no
 * effect" tile, and each later position shows entry position-2 of dataList with its name and a
 * Glide-loaded picture. effect_select holds the tile picture that currently carries the orange
 * border. A click on any tile except position 0 moves the border there and passes its FileInfo,
 * null for the no-effect tile, to the fragment, which must implement MVFramesView. Position 0
 * starts PhotoFrameListActivity instead.
 */
package com.evletix.originalring.fragment.sfragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.PhotoFrameListActivity;
import com.evletix.originalring.model.FileInfo;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.view.CircleImageView;

import java.util.List;

public class MVFramesAdapter extends RecyclerView.Adapter<MVFramesAdapter.ViewHolder> {
    private static final String TAG = MVFramesAdapter.class.getSimpleName();
    private List<FileInfo> dataList;
    private Fragment mFragment;
    /**
     * Set whenever position 1 is bound, so the no-effect tile starts as the selected one.
     */
    private CircleImageView effect_select;

    public MVFramesAdapter(Fragment pFragment, List<FileInfo> pDataList) {
        dataList = pDataList;
        mFragment = pFragment;
    }

    @Override
    public MVFramesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mvframes, parent, false);
        return new MVFramesAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MVFramesAdapter.ViewHolder holder, final int position) {
        Logger.log(TAG, "count_:" + getItemCount() + " position_:" + position);
        // Data entries are offset by the two fixed tiles: with three entries getItemCount is 5 and
        // position 4 shows dataList.get(2).
        if (position == 0) {
            Logger.log(TAG, "set effect more");
            holder.getFname().setText(mFragment.getResources().getString(R.string.downmore));
            holder.getFpic().setImageResource(R.mipmap.effect_more);
        } else if (1 == position) {
            Logger.log(TAG, "set effect none");
            holder.getFname().setText(mFragment.getResources().getString(R.string.noeffect));
            holder.getFpic().setImageResource(R.mipmap.effect_none);
            // Rebinding position 1 marks it selected again, whatever was clicked before.
            effect_select = holder.fpic;
            effect_select.setBorderColor(mFragment.getResources().getColor(R.color.orange));
        } else {
            holder.getFname().setText(dataList.get(position - 2).name);
            com.bumptech.glide.Glide.with(mFragment)
                    .load(dataList.get(position - 2).pic)
                    .placeholder(R.mipmap.effect_none)
                    .centerCrop()
                    .crossFade()
                    .into(holder.getFpic());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 opens the frame list and leaves the selection unchanged.
                if (position == 0) {
                    mFragment.startActivity(new Intent(mFragment.getContext(), PhotoFrameListActivity.class));
                } else {
                    // The old border is cleared with color _0 before the border moves to the
                    // clicked tile.
                    effect_select.setBorderColor(mFragment.getResources().getColor(R.color._0));
                    effect_select = holder.getFpic();
                    effect_select.setBorderColor(mFragment.getResources().getColor(R.color.orange));
                    // position 1 is the "no effect" item and has no FileInfo
                    ((MVFramesView) mFragment).onItemClick(dataList == null || position < 2 ? null : dataList.get(position-2));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The two fixed tiles are always counted, so a null list gives 2 and three entries give 5.
        return dataList == null ? 2 : dataList.size() + 2;
    }

    /**
     * Looks up the picture and name views once per inflated item so binding does not search again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final CircleImageView fpic;
        private final TextView fname;

        public ViewHolder(View v) {
            super(v);
            fpic = (CircleImageView) v.findViewById(R.id.mv_frames_pic);
            fname = (TextView) v.findViewById(R.id.mv_frames_name);

        }

        public CircleImageView getFpic() {
            return fpic;
        }

        public TextView getFname() {
            return fname;
        }

    }
}
