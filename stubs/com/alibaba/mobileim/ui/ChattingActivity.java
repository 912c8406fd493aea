// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** Stand-in for the Alibaba IM SDK's chatting activity: holds the chatting page of one conversation. */
public class ChattingActivity extends FragmentActivity {
    public static final String EXTRA_CONVERSATION_ID = "conversationId";

    public static Intent intent(Context context, String conversationId) {
        return new Intent(context, ChattingActivity.class).putExtra(EXTRA_CONVERSATION_ID, conversationId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChattingFragment()).commit();
        }
    }
}
