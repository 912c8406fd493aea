/*
 * Hosts the messages tab: three rows open the mention list, the comment list (MessageActivity with
 * a flag) or the gift list, each with an unread-count badge. A child container shows the IM kit's
 * conversation fragment, or ChatGetFailFragment when no kit is available. The handler given
 * through setHandler is stored statically and passed to the failure fragment, so it must be set
 * before onCreateView for a retry there to report back. The badge setters can be called at any
 * time and do nothing until the view exists.
 */
package com.evletix.originalring.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.evletix.originalring.R;
import com.evletix.originalring.activity.MessageActivity;
import com.evletix.originalring.activity.PersonalGiftListActivity;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.view.umeng.UmengImManager;

public class ChatFragment extends Fragment{
	private RelativeLayout at_layout;
	private RelativeLayout comment_layout;
	private RelativeLayout gift_layout;
	private Context mContext;
	private FragmentTransaction mTransaction = null;
	/**
	 * Static, so every instance shares the handler from the most recent setHandler call.
	 */
	private static Handler handler;
	private ChatGetFailFragment failFragment;
	private TextView unread_1,unread_2,unread_3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						Bundle savedInstanceState) {
		mContext = getActivity();
		View v = inflater.inflate(R.layout.chat_fragment_layout, null);
        unread_1 = (TextView) v.findViewById(R.id.unread_tv1);
        unread_2 = (TextView) v.findViewById(R.id.unread_tv2);
        unread_3 = (TextView) v.findViewById(R.id.unread_tv3);
		at_layout = (RelativeLayout) v.findViewById(R.id.relativelayout);
		at_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MessageActivity.class);
				intent.putExtra("flag",MessageActivity.FLAG_ATME);
				startActivity(intent);
				
			}
		});
		comment_layout = (RelativeLayout) v.findViewById(R.id.relativelayout1);
		comment_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MessageActivity.class);
				intent.putExtra("flag",MessageActivity.FLAG_COMMENT);
				startActivity(intent);
			}
			
		});
		
		gift_layout = (RelativeLayout) v.findViewById(R.id.relativelayout2);
		gift_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),PersonalGiftListActivity.class);
				startActivity(intent);
			}
			
		});
		
		// A null kit means chat cannot be shown yet, so the failure fragment with its retry button
		// is placed in the container instead.
		YWIMKit mIMKit = UmengImManager.getInstance().getImKit();
				if(mIMKit != null){
					Logger.log("XRF","chat model succ");
					Fragment conversationFragment = mIMKit.getConversationFragment();
					initView(conversationFragment);
				}else{
					Logger.log("XRF","chat model fail");
					failFragment = new ChatGetFailFragment();
					failFragment.setHandler(handler);
					initView(failFragment);
				}
		return v;
	}
	
	public void setHandler(Handler mhandler)
	{
		handler = mhandler;
	}
	
    /**
     * Replaces whatever is in R.id.framelayout and adds the change to the back stack;
     * commitAllowingStateLoss avoids an exception if state is already saved, and clearing
     * mTransaction makes each call start a fresh transaction, since a transaction can be committed
     * only once.
     */
    private void initView(Fragment fragment){
        if(mTransaction == null ){
            mTransaction = getChildFragmentManager()
                    .beginTransaction();
        }
        mTransaction.replace(R.id.framelayout,fragment);
        mTransaction.addToBackStack(null);
        mTransaction.commitAllowingStateLoss();
        mTransaction = null;
    }

    /**
     * Counts of 0 or below hide the badge, and counts above 99 show "99+": 5 shows "5", 150 shows
     * "99+"; calls before onCreateView find a null TextView and do nothing.
     */
    public void setAtMeCount(int curCount){
        if(unread_1 !=null) {
            if (curCount > 0) {
                unread_1.setVisibility(View.VISIBLE);
                if(curCount > 99){
                    unread_1.setText("99+");
                }else{
                    unread_1.setText("" + curCount);
                }
            }else{
                unread_1.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Same rules as setAtMeCount, applied to the comment badge.
     */
    public void setCommentCount(int count){
        if(unread_2 !=null) {
            if (count > 0) {
                unread_2.setVisibility(View.VISIBLE);
                if(count > 99){
                    unread_2.setText("99+");
                }else{
                    unread_2.setText("" + count);
                }
            }else{
                unread_2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rules as setAtMeCount, applied to the gift badge.
     */
    public void setGiftCount(int count){
        if(unread_3 !=null) {
            if (count > 0) {
                unread_3.setVisibility(View.VISIBLE);
                if(count > 99){
                    unread_3.setText("99+");
                }else{
                    unread_3.setText("" + count);
                }
            }else{
                unread_3.setVisibility(View.GONE);
            }
        }
    }
}
