/*
 * Shows a list of rings two per row, so adapter row p covers list indices 2p and 2p+1, and the
 * second half of the last row is hidden when the count is odd. getView binds both halves and wires
 * their taps. A tap opens either a share dialog or a detail screen, chosen by the static
 * PersonalRingListActivity.isSelect flag. A long press offers deletion when canDelete is set.
 * Deletion runs on a worker thread and reports success through the Handler given by setHandler,
 * and a confirmed share also signals that Handler, so setHandler must be called before either
 * dialog is confirmed.
 */
package com.evletix.originalring.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.PersonalRingListActivity;
import com.evletix.originalring.activity.RingDetailActivity;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.view.CustomDialog;
import com.evletix.originalring.view.umeng.ChattingOperationCustomSample;
import com.evletix.originalring.view.umeng.ChattingUICustomSample;

import java.util.List;

public class PersonalRingListAdapter extends MyBaseAdapter {

    /**
     * Flat list of rings, not rows; setData swaps the reference without calling
     * notifyDataSetChanged.
     */
    private List<RingItem> list;

    /**
     * Gates the long-press delete dialog; while false, a long press is still consumed but does
     * nothing.
     */
    private boolean canDelete = false;
    private PersonalRingListAdapter adapter;
    /**
     * Receives UPDATE_DATA after a successful delete and END_THIS after a confirmed share.
     */
    private Handler handler;

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setAdapter(PersonalRingListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setData(List<RingItem> list) {
        this.list = list;
    }

    public PersonalRingListAdapter(Context context, List<RingItem> list) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // Rounds half the ring count up so a leftover odd ring still gets a row: 5 rings give
        // (int)(2.5 + 0.5) = 3 rows, 4 rings give (int)(2.0 + 0.5) = 2, and 0 rings give 0.
        return (int)(list.size() / 2.0 + 0.5) ;
    }

    @Override
    public Object getItem(int i) {
        // A row holds two rings, so there is no single row object and null is returned.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        // Row p always has a first ring at 2p because getCount never yields a row past the last
        // ring; the second ring at 2p+1 exists only while that index is inside the list.
        final RingItem ringItem = list.get(position * 2);
        RingItem ringItem_2 = null;
        if(position * 2 + 1 < list.size()) {
            ringItem_2 = list.get(position * 2 + 1);
        }

        RingItemHolder viewholder;

        // Inflates once per recycled view and caches the four image views in a holder; both halves
        // reuse the same child ids, so each is looked up inside its own body layout.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_ring_list_item, null);

            RelativeLayout body1 = (RelativeLayout) convertView.findViewById(R.id.personal_ring_item_body_1);
            RelativeLayout body2 = (RelativeLayout) convertView.findViewById(R.id.personal_ring_item_body_2);

            viewholder = new RingItemHolder();

            viewholder.body2 = body2;
            viewholder.icon1 = (ImageView) body1.findViewById(R.id.person_info_ring_iv);
            viewholder.play1 = (ImageView) body1.findViewById(R.id.person_info_ring_play);

            viewholder.icon2 = (ImageView) body2.findViewById(R.id.person_info_ring_iv);
            viewholder.play2 = (ImageView) body2.findViewById(R.id.person_info_ring_play);

            convertView.setTag(viewholder);

        } else {

            viewholder = (RingItemHolder) convertView.getTag();
        }

        // Everything below, listeners included, is reassigned on every call, because a recycled
        // view still carries the previous row's images and click targets.
        loadImage(ringItem.getRingIcon(), R.mipmap.icon_music, viewholder.icon1);

        // Ring type "2" gets the audio badge; any other type, null included, gets the play badge.
        if("2".equals(ringItem.getRingType())){
            viewholder.play1.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_audio));
        }else{
            viewholder.play1.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_play));
        }

        viewholder.play1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isSelect is read at click time, so the same row switches between sharing and
                // opening details without being rebound.
                if (PersonalRingListActivity.isSelect) {
                    showShareAlertDialog(ringItem);
                } else {
                    jumpRingDetail(ringItem);
                }
            }
        });

        viewholder.play1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if (canDelete) {

                    showAlertDialog(ringItem);
                }
                // Returning true consumes the long press so no click follows it, even when
                // deletion is disabled.
                return true;
            }
        });


        viewholder.icon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (PersonalRingListActivity.isSelect) {
                    showShareAlertDialog(ringItem);
                } else {
                    jumpRingDetail(ringItem);
                }
            }
        });

        viewholder.icon1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if (canDelete) {

                    showAlertDialog(ringItem);
                }
                return true;
            }
        });

        // ringItem_2 is null only on the last row of an odd-length list.
        if (ringItem_2 != null) {

            viewholder.body2.setVisibility(View.VISIBLE);

            loadImage(ringItem_2.getRingIcon(), R.mipmap.icon_music, viewholder.icon2);

            if("2".equals(ringItem_2.getRingType())){
                viewholder.play2.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_audio));
            }else{
                viewholder.play2.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_play));
            }

            viewholder.play2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (PersonalRingListActivity.isSelect) {
                        // The second ring is re-read from the list when tapped instead of captured
                        // from ringItem_2, so it comes from whatever list the adapter holds at
                        // that moment.
                        showShareAlertDialog(list.get(position * 2 + 1));
                    } else {
                        jumpRingDetail(list.get(position * 2 + 1));
                    }
                }
            });

            viewholder.play2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if (canDelete) {

                        showAlertDialog(list.get(position * 2 + 1));
                    }

                    return true;
                }
            });


            viewholder.icon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (PersonalRingListActivity.isSelect) {
                        showShareAlertDialog(list.get(position * 2 + 1));
                    } else {
                        jumpRingDetail(list.get(position * 2 + 1));
                    }
                }
            });

            viewholder.icon2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if (canDelete) {

                        showAlertDialog(list.get(position * 2 + 1));
                    }

                    return true;
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the empty half's space in the layout.
            viewholder.body2.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Only body2 is kept, since the first half is always visible and only the second half's
     * visibility changes.
     */
    private class RingItemHolder {
        ImageView icon1, icon2, play1, play2;
        RelativeLayout body2;
    }

    /**
     * Asks to confirm deleting one ring; the dialog is not cancelable, so only its buttons close
     * it.
     */
    private void showAlertDialog(final RingItem ringItem) {

        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.delete_ring))
                .setCancelable(false).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {

                // Deletion goes through RingApi on a new thread; on success the removed ring is
                // sent to the handler as Parcelable "obj" under UPDATE_DATA, while a false result
                // or any exception shows the same failure toast.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            RingApi.getInstance(mContext);
                            boolean deleteRing = RingApi.deleteRing(mContext, ringItem.getId(), ringItem.getRingType());

                            if (deleteRing) {

                                Message msg = new Message();
                                msg.what = PersonalRingListActivity.UPDATE_DATA;

                                Bundle bundle = new Bundle();
                                bundle.putParcelable("obj", ringItem);

                                msg.setData(bundle);

                                handler.sendMessage(msg);

                            } else {
                                RingUtils.showToast(mContext, "删除失败!");
                            }

                        } catch (Exception e) {

                            RingUtils.showToast(mContext, "删除失败!");
                        }
                        // Dismissal happens on the worker thread after either outcome, so the
                        // dialog stays up while the request is running.
                        dialog.dismiss();
                    }
                }).start();
            }
        }).setNegativeButton(R.string.zm_down_cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    private void showShareAlertDialog(final RingItem ringItem) {

        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        // The prompt formats R.string.share_ring with the ring's name, or with "铃声" when the name
        // is null or empty.
        builder.setMessage(String.format(mContext.getResources().getString(R.string.share_ring), TextUtils.isEmpty(ringItem.getRingName()) ? "铃声" : ringItem.getRingName()))
                .setCancelable(false).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {

                // The ring is stored in the static shareRing before SHARE_RING is sent, so the
                // chat side can read it when it handles the message; END_THIS then goes to this
                // adapter's handler.
                ChattingUICustomSample.shareRing = ringItem;
                ChattingOperationCustomSample.handler.sendEmptyMessage(ChattingOperationCustomSample.SHARE_RING);
                handler.sendEmptyMessage(PersonalRingListActivity.END_THIS);

            }
        }).setNegativeButton(R.string.zm_down_cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling clears the static shareRing so no ring stays queued for sharing.
                ChattingUICustomSample.shareRing = null;
            }
        });
        builder.create().show();

    }

    /**
     * Checks the ring's URL on a new thread. When RingApi.isUrlReachable is false it shows
     * R.string.is_checking through the application context; otherwise it opens RingDetailActivity
     * with the ring as a Serializable under RingDetailActivity.ITEM.
     */
    private void jumpRingDetail(final RingItem ringItem){

        new Thread(new Runnable() {
            @Override
            public void run() {


                Logger.log("XRF", "Url:" + ringItem.getRingUrl());

                if (!RingApi.isUrlReachable(ringItem.getRingUrl())) {
                    RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance().getResources().getString(R.string.is_checking));
                }else {

                    Intent intent = new Intent(mContext, RingDetailActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putSerializable(RingDetailActivity.ITEM, ringItem);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        }).start();

    }
}
