// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Alibaba IM SDK's chatting page: the title (the app's custom title view or the
 * conversation's name), the messages (custom ones drawn by the app's operation advice), the app's
 * reply-bar items and a text input. While it is in front its conversation has no unread messages.
 */
public class ChattingFragment extends Fragment implements IYWConversationUnreadChangeListener {
    private final List<YWMessage> messages = new ArrayList<>();
    private YWConversation conversation;
    private YWConversationManager manager;
    private IMChattingPageOperateion operation;
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        manager = WXAPI.getInstance().getConversationManager();
        String id = getActivity().getIntent().getStringExtra(ChattingActivity.EXTRA_CONVERSATION_ID);
        conversation = manager == null ? null : manager.getConversationByConversationId(id);
        if (conversation == null) {
            // not logged in, or no longer in this conversation
            getActivity().finish();
            return root;
        }
        IMChattingPageUI ui = AdviceBinder.getAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT);
        ui = ui != null ? ui : new IMChattingPageUI(null);
        operation = AdviceBinder.getAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT);
        operation = operation != null ? operation : new IMChattingPageOperateion(null);
        if (!ui.needHideTitleView(this, conversation)) {
            View title = ui.getCustomTitleView(this, context, inflater, conversation);
            if (title == null) {
                TextView name = new TextView(context);
                name.setText(conversation.getShowName());
                name.setGravity(Gravity.CENTER);
                name.setPadding(0, 24, 0, 24);
                title = name;
            }
            root.addView(title);
        }
        ListView list = new ListView(context);
        if (ui.getChattingBackgroundResId() != 0) {
            list.setBackgroundResource(ui.getChattingBackgroundResId());
        }
        adapter = new BaseAdapter() {
            public int getCount() { return messages.size(); }

            public Object getItem(int position) { return messages.get(position); }

            public long getItemId(int position) { return position; }

            public View getView(int position, View convertView, ViewGroup parent) {
                YWMessage m = messages.get(position);
                View v = m.isCustom() ? operation.getCustomMessageView(ChattingFragment.this, m) : null;
                if (v == null) {
                    TextView text = new TextView(context);
                    text.setText(m.getMessageBody().getSummary());
                    text.setPadding(16, 8, 16, 8);
                    v = text;
                }
                LinearLayout row = new LinearLayout(context);
                row.setGravity(conversation.getOwnerId().equals(m.getAuthorUserId()) ? Gravity.RIGHT : Gravity.LEFT);
                row.addView(v);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YWMessage m = messages.get(position);
                String text = m.getMessageBody().getContent();
                if (!operation.onMessageClick(ChattingFragment.this, m) && !m.isCustom()
                        && Patterns.WEB_URL.matcher(text).matches()) {
                    operation.onUrlClick(ChattingFragment.this, m, text, conversation);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                YWMessage m = messages.get(position);
                if (m.isCustom()) {
                    operation.onCustomMessageLongClick(ChattingFragment.this, m);
                    return true;
                }
                return operation.onMessageLongClick(ChattingFragment.this, m);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        List<ReplyBarItem> items = operation.getReplybarItems(this, conversation);
        if (items != null) {
            LinearLayout bar = new LinearLayout(context);
            for (final ReplyBarItem item : items) {
                Button b = new Button(context);
                b.setText(item.getItemLabel());
                b.setCompoundDrawablesWithIntrinsicBounds(0, item.getItemImageRes(), 0, 0);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        operation.onReplyBarItemClick(ChattingFragment.this, item, conversation);
                    }
                });
                bar.addView(b);
            }
            root.addView(bar);
        }
        LinearLayout input = new LinearLayout(context);
        final EditText edit = new EditText(context);
        input.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit.getText().toString().trim();
                if (text.length() > 0) {
                    conversation.getMessageSender().sendMessage(YWMessageChannel.createTextMessage(text), 120, new IWxCallback() {
                        public void onSuccess(Object... result) { edit.setText(""); }

                        public void onError(int code, String info) { }

                        public void onProgress(int progress) { }
                    });
                }
            }
        });
        input.addView(send);
        root.addView(input);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (conversation != null) {
            WXAPI.getInstance().markRead(conversation);
            manager.addTotalUnreadChangeListener(this);
            onUnreadChange();
        }
    }

    @Override
    public void onPause() {
        if (conversation != null) {
            manager.removeTotalUnreadChangeListener(this);
        }
        super.onPause();
    }

    @Override
    public void onUnreadChange() {
        messages.clear();
        messages.addAll(conversation.getMessages());
        adapter.notifyDataSetChanged();
    }
}
