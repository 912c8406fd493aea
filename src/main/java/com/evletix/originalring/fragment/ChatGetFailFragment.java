/*
 * Failure screen shown in ChatFragment's container when the IM kit is unavailable. Its visible
 * button hands the stored handler to the IM manager and then asks it to log in again, so the login
 * result can reach whoever owns the handler.
 */
package com.evletix.originalring.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evletix.originalring.R;
import com.evletix.originalring.view.umeng.UmengImManager;

public class ChatGetFailFragment  extends Fragment{
    private Handler handler;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_chatlist_init_fail, null);
        Button btn = (Button) v.findViewById(R.id.jump_button);
        btn.setVisibility(View.VISIBLE);
        btn.setText("重试");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is registered before relogin so the login attempt can report through
                // it.
                UmengImManager.getInstance().setLoginHandler(handler);
                UmengImManager.relogin();
            }
        });


        return v;
    }

    /**
     * ChatFragment calls this with its handler before putting the fragment into its container.
     */
    public void setHandler(Handler mhandler)
    {
        handler = mhandler;
    }
}
