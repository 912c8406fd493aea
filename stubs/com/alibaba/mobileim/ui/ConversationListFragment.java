// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;

/**
 * Stand-in for the Alibaba IM SDK's conversation list page: the logged-in user's conversations,
 * newest first, each with its name, unread count and last message; a tap opens its chatting page.
 */
public class ConversationListFragment extends Fragment implements IYWConversationUnreadChangeListener {
    private ArrayAdapter<YWConversation> adapter;
    private YWConversationManager manager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<YWConversation>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                YWConversation c = getItem(position);
                int unread = c.getUnreadCount();
                ((TextView) v.findViewById(android.R.id.text1)).setText(c.getShowName() + (unread > 0 ? "  (" + unread + ")" : ""));
                ((TextView) v.findViewById(android.R.id.text2)).setText(c.getLatestSummary());
                return v;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(ChattingActivity.intent(getActivity(), adapter.getItem(position).getConversationId()));
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        manager = WXAPI.getInstance().getConversationManager();
        if (manager != null) {
            manager.addTotalUnreadChangeListener(this);
        }
        onUnreadChange();
    }

    @Override
    public void onPause() {
        if (manager != null) {
            manager.removeTotalUnreadChangeListener(this);
        }
        super.onPause();
    }

    @Override
    public void onUnreadChange() {
        adapter.clear();
        if (manager != null) {
            adapter.addAll(manager.getConversationList());
        }
    }
}
