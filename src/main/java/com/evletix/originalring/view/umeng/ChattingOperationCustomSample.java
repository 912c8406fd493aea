/*
 * Customizes the chat page. It decides what taps and long presses on messages do, adds reply-bar
 * items, and turns JSON-bodied custom messages into inflated views. There are three kinds of
 * custom message: ring shares, rose gifts and "AT" invitation cards. Sending runs through the
 * static main-looper handler. The target conversation is first stored in the static Conversation
 * field, then SEND_ROSE or SHARE_RING is posted, and the handler builds the message with one of
 * the static create methods and sends it. The JSON keys and "type" values written by the create
 * methods ("SHARE", "2", "5", "AT") are exactly the ones getCustomMessageView switches on, so
 * writer and reader must change together. Conversation and mUserInCallMode are static, so every
 * chat page shares them for the life of the process.
 */
package com.evletix.originalring.view.umeng;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.bumptech.glide.Glide;
import com.evletix.originalring.R;
import com.evletix.originalring.activity.IntrRoomListActivity;
import com.evletix.originalring.activity.PersonalRingListActivity;
import com.evletix.originalring.activity.RingDetailActivity;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.Gift;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.SeekRingItem;
import com.evletix.originalring.utils.AppConstants;
import com.evletix.originalring.utils.NewDialogUtils;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Demo类，aop使用demo<br>
 * <p/>
 * 聊天界面自定义操作类，可自定义pop操作面板点击事件及自定义展示view
 */
public class ChattingOperationCustomSample extends IMChattingPageOperateion {

    public ChattingOperationCustomSample(Pointcut pointcut) {
        super(pointcut);
    }

    //handler消息类型
    public final static int SHARE_RING = 2;
    /**
     * Handler message codes. SEND_ROSE expects a Parcelable Gift in the message data under the key
     * "gift". SHARE_RING carries no payload and reads the ring from
     * ChattingUICustomSample.shareRing when it is handled.
     */
    public final static int SEND_ROSE = 1;
    /**
     * Target of every send made by the handler. It is assigned in sendRoseMessage and in the
     * ITEM_ID_2 branch of onReplyBarItemClick. It must be set before SEND_ROSE or SHARE_RING is
     * posted, because handleMessage dereferences it directly.
     */
    public static YWConversation Conversation;
    /**
     * Reply-bar item ids. getReplybarItems assigns them and onReplyBarItemClick compares against
     * them: ITEM_ID_1 is the rose item and ITEM_ID_2 the tribe-only share item.
     */
    private static int ITEM_ID_1 = 1;
    private static int ITEM_ID_2 = 2;
    /**
     * Bound to the main looper, so the sends and the failure toast always run on the UI thread,
     * whatever thread posts the message.
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_ROSE) {

                // Put there by putParcelable in the completion listener registered in
                // sendRoseMessage.
                final Gift gift = (Gift) msg.getData().get("gift");
                Logger.log("XRF", "onCommplete....1");

                // The conversation type picks the message factory. Tribe gets a tribe custom
                // message with type "2"; P2P gets a plain custom message with type "5". Any other
                // type falls through both branches and nothing is sent.
                if (Conversation.getConversationType() == YWConversationType.Tribe) {
                    // The same timeout argument, 2 * 60 = 120, is passed to every send in this
                    // handler. The callbacks only log, so a failed send gives the user no feedback
                    // and is not retried.
                    Conversation.getMessageSender().sendMessage(createTribeSendRoseCustomMessage(gift), 2 * 60, new IWxCallback() {
                        @Override
                        public void onSuccess(Object... arg0) {
                            Logger.log("XRF", "send onSuccess");

                        }

                        @Override
                        public void onProgress(int arg0) {
                            Logger.log("XRF", "send onProgress");

                        }

                        @Override
                        public void onError(int arg0, String info) {
                            Logger.log("XRF", "send onError:" + "错误:" + info);

                        }
                    });
                    Logger.log("XRF", "onCommplete....2");

                } else if (Conversation.getConversationType() == YWConversationType.P2P) {
                    Conversation.getMessageSender().sendMessage(createP2PSendRoseCustomMessage(gift), 2 * 60, new IWxCallback() {

                        @Override
                        public void onSuccess(Object... arg0) {
                            Logger.log("XRF", "send onSuccess");

                        }

                        @Override
                        public void onProgress(int arg0) {
                            Logger.log("XRF", "send onProgress");

                        }

                        @Override
                        public void onError(int arg0, String info) {
                            Logger.log("XRF", "send onError:" + "错误:" + info);

                        }
                    });
                    Logger.log("XRF", "onCommplete....2");

                }
            } else if (msg.what == SHARE_RING) {
                // The ring is read when the message is handled, not when it was posted. If
                // shareRing is null at that moment, only a failure toast is shown and no message
                // is built.
                if (ChattingUICustomSample.shareRing != null) {
                    Conversation.getMessageSender().sendMessage(createShareRingCustomMessage(ChattingUICustomSample.shareRing), 2 * 60, new IWxCallback() {

                        @Override
                        public void onSuccess(Object... arg0) {
                            Logger.log("XRF", "send onSuccess");

                        }

                        @Override
                        public void onProgress(int arg0) {
                            Logger.log("XRF", "send onProgress");

                        }

                        @Override
                        public void onError(int arg0, String info) {
                            Logger.log("XRF", "send onError:" + "错误:" + info);

                        }
                    });
                } else {
                    RingUtils.showToast(MyApp.getAppContext(), "分享铃声失败");
                }

            }
        }
    };

    /**
     * 消息列表点击事件
     *
     * @param fragment fragment
     * @param message  点击的消息
     * @param url      url
     * @return 是否拦截事件处理(return true:自定义处理；return false:默认处理)
     */
    @Override
    public boolean onUrlClick(final Fragment fragment, final YWMessage message, final String url, YWConversation conversation) {
        // Only P2P and SHOP conversations open the URL in an external ACTION_VIEW activity.
        // Because the method still returns false, the library's default URL handling runs
        // afterwards in every case.
        if (isP2PChat(conversation) || isShopChat(conversation)) {
            Toast.makeText(fragment.getActivity(), "用户点击了url:" + url, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            fragment.startActivity(intent);
        }
        return false;
    }

    /**
     * Speaker/earpiece playback flag. The subtype 2 long-press menu flips it and useInCallMode
     * reports it. Being static, it applies to all conversations until the process ends.
     */
    private static boolean mUserInCallMode = false;

    /**
     * 消息列表长按事件
     *
     * @param fragment fragment
     * @param message  长按的消息
     * @return 是否处理该长按事件(return true:自定义处理; return false:默认处理不做任何操作)
     */
    @Override
    public boolean onMessageLongClick(final Fragment fragment, final YWMessage message) {
        // Starts true so that each handled subtype reports the event as consumed. Only the last
        // else branch sets it to false.
        boolean result = true;
        int subType = message.getSubType();
        // Subtypes 1 and 4 get a menu with a single delete item. Subtype 2 gets a playback-mode
        // toggle plus delete. Every other subtype returns false and is left to the library.
        if (subType == 1 || subType == 4) {
            // The dialog title comes from getShowName on the message's conversation, looked up by
            // id. If the lookup yields null, the title is an empty string.
            new WxAlertDialog.Builder(fragment.getActivity())
                    .setTitle(getShowName(WXAPI.getInstance().getConversationManager().getConversationByConversationId(message.getConversationId())))
                    .setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {
                        /**
                         * This method will be invoked when a button in the dialog is clicked.
                         *
                         * @param dialog The dialog that received the click.
                         * @param which  The button that was clicked (e.g.
                         *               {@link DialogInterface#BUTTON1}) or the position
                         */
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The conversation is looked up again by id at click time, and the
                            // message is removed through its message loader.
                            WXAPI.getInstance().getConversationManager()
                                    .getConversationByConversationId(message.getConversationId()).getMessageLoader()
                                    .deleteMessage(message);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).create().show();
        } else if (subType == 2) {
            // Slot 0 is left empty and filled just below. It names the mode a tap would switch to:
            // in call mode it offers speaker mode, otherwise earpiece mode. Slot 1 is always
            // delete.
            String[] items = new String[] { "", "删除" };
            if (mUserInCallMode) {
                items[0] = "使用扬声器模式";
            } else {
                items[0] = "使用听筒模式";
            }
            new WxAlertDialog.Builder(fragment.getActivity())
                    .setTitle(getShowName(WXAPI.getInstance().getConversationManager().getConversationByConversationId(message.getConversationId())))
                    .setItems(items, new DialogInterface.OnClickListener() {
                        /**
                         * This method will be invoked when a button in the dialog is clicked.
                         *
                         * @param dialog The dialog that received the click.
                         * @param which  The button that was clicked (e.g.
                         *               {@link DialogInterface#BUTTON1}) or the position
                         */
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.log("XRF", "which:" + which);
                            // Index 0 flips mYserInCallMode; any other index (only 1 is offered)
                            // deletes the message. The new mode is read through useInCallMode.
                            if (which == 0) {
                                if (mUserInCallMode) {
                                    mUserInCallMode = false;
                                } else {
                                    mUserInCallMode = true;
                                }
                            } else {
                                WXAPI.getInstance().getConversationManager()
                                        .getConversationByConversationId(message.getConversationId()).getMessageLoader()
                                        .deleteMessage(message);
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).create().show();
        } else {
            // Unhandled subtypes return false so the library keeps its default long-press
            // behaviour.
            result = false;
        }
        return result;
    }

    @Override
    public boolean onMessageClick(Fragment fragment, YWMessage ywMessage) {
        Logger.log("XRF", "onMessageClick...");

        // Only logs; returning false leaves the click to the default handling.
        return false;
    }

    @Override
    public void onCustomMessageLongClick(final Fragment fragment, final YWMessage message) {
        Logger.log("XRF", "onCustomMessageLongClick...");
    }

    /**
     * 消息自定义view
     *
     * @param fragment    fragment
     * @param ywMessage   每条条目的message
     * @return message自定义view
     */
    @Override
    public View getCustomMessageView(final Fragment fragment, final YWMessage ywMessage) {
        // Stays null, and is returned as null, when the body has no "type", the type matches no
        // case, or any exception is thrown while parsing or inflating; exceptions are only
        // printed. For example, {"type":"2","rosenum":"2"} yields the tribe layout reading " × 2".
        View customView = null;
        try {
            String msgStr = ywMessage.getMessageBody().getContent();
            final JSONObject json = new JSONObject(msgStr);
            if (!json.isNull("type")) {
                String type = json.getString("type");
                switch (type) {
                    case "SHARE":
                        // A missing or JSON-null key becomes "", so the empty checks below hide
                        // the matching view instead of failing.
                        String summary = json.isNull("ringmemo") ? "" : json.getString("ringmemo");
                        String url = json.isNull("ringurl") ? "" : json.getString("ringurl");
                        String ringType = json.isNull("ringtype") ? "" : json.getString("ringtype");
                        String ringName = json.isNull("ringname") ? "" : json.getString("ringname");
                        String ringIcon = json.isNull("ringicon") ? "" : json.getString("ringicon");
                        LinearLayout customShareView = (LinearLayout) View.inflate(MyApp.getAppContext(),R.layout.demo_custom_share_msg_layout,null);
                        TextView tv_name= (TextView) customShareView.findViewById(R.id.textView);
                        TextView tv_memo= (TextView) customShareView.findViewById(R.id.textView1);
                        ImageView img_icon= (ImageView) customShareView.findViewById(R.id.imageView);
                        ImageView img_type= (ImageView) customShareView.findViewById(R.id.imageView1);
                        // Ring type "2" shows the audio icon. Every other value, including "",
                        // shows the play icon.
                        if("2".equals(ringType)){
                            img_type.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.mipmap.icon_audio));
                        }else{
                            img_type.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.mipmap.ic_play));
                        }
                        // An empty name hides the name view entirely rather than leaving a blank
                        // line.
                        if(TextUtils.isEmpty(ringName)){
                            tv_name.setVisibility(View.GONE);
                        }else{
                            tv_name.setVisibility(View.VISIBLE);
                            RingUtils.setEmojiText(ringName,tv_name);
                        }
                        if(TextUtils.isEmpty(summary)){
                            tv_memo.setVisibility(View.GONE);
                        }else{
                            tv_memo.setVisibility(View.VISIBLE);
                            RingUtils.setEmojiText(summary,tv_memo);// 设置文本显示表情（emoji表情和文字）到TextView.
                        }
                        // 加载铃声图标
                        Glide.with(ChattingUICustomSample.mContext).load(ringIcon).crossFade()
                                .placeholder(R.mipmap.ic_launcher)
                                .into(img_icon);
                        // Final copies so the anonymous click listener can capture the values
                        // parsed above.
                        final String shareUrl = url;
                        final String shareType = ringType;
                        final String shareIcon = ringIcon;
                        // A tap forwards the share url, type and icon in a Bundle to
                        // ChattingUICustomSample.handler, not to this class's handler, so
                        // ChattingUICustomSample decides what happens next.
                        customShareView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Message msg = new Message();
                                msg.what = SHARE_RING;
                                Bundle bundle = new Bundle();
                                bundle.putString("shareurl", shareUrl);
                                bundle.putString("sharetype", shareType);
                                bundle.putString("shareicon", shareIcon);
                                msg.setData(bundle);
                                ChattingUICustomSample.handler.sendMessage(msg);
                            }
                        });
                        // The long press shows the same delete dialog as onMessageLongClick and
                        // returns true, so it does not also count as a click.
                        customShareView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                new WxAlertDialog.Builder(fragment.getActivity())
                                        .setTitle(getShowName(WXAPI.getInstance().getConversationManager().getConversationByConversationId(ywMessage.getConversationId())))
                                        .setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {
                                            /**
                                             * This method will be invoked when a button in the dialog is clicked.
                                             *
                                             * @param dialog The dialog that received the click.
                                             * @param which  The button that was clicked (e.g.
                                             *               {@link DialogInterface#BUTTON1}) or the position
                                             */
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                WXAPI.getInstance().getConversationManager()
                                                        .getConversationByConversationId(ywMessage.getConversationId()).getMessageLoader()
                                                        .deleteMessage(ywMessage);
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).create().show();
                                return true;
                            }
                        });
                        customView = customShareView;
                        break;
                    // The braces keep customTribeSystem and textView local to this case, which
                    // lets case "5" declare variables with the same names.
                    case "2": {
                        String rosenum = json.isNull("rosenum") ? "" : json.getString("rosenum");
                        LinearLayout customTribeSystem = (LinearLayout) View.inflate(MyApp.getAppContext(),
                                R.layout.demo_custom_tribe_msg_layout, null);
                        TextView textView = (TextView) customTribeSystem.findViewById(R.id.textView);
                        // The count is shown as given; rosenum "5" renders as " × 5", and a
                        // missing count renders as " × ".
                        textView.setText(" × " + rosenum);
                        customView = customTribeSystem;
                        break;
                    }
                    // P2P rose message, written by createP2PSendRoseCustomMessage. It uses the
                    // same layout and format as the tribe case.
                    case "5":
                        String num = json.isNull("rosenum") ? "" : json.getString("rosenum");
                        LinearLayout customTribeSystem = (LinearLayout) View.inflate(MyApp.getAppContext(),
                                R.layout.demo_custom_tribe_msg_layout, null);
                        TextView textView = (TextView) customTribeSystem.findViewById(R.id.textView);
                        textView.setText(" × " + num);
                        customView = customTribeSystem;
                        break;
                    // Invitation card written by createAtMessage. Its fields are declared final so
                    // the click listener can capture them; price arrives as "0" whenever the
                    // sender's price was empty.
                    case "AT":
                        String title = json.isNull("title") ? "" : json.getString("title");
                        String memo = json.isNull("memo") ? "" : json.getString("memo");
                        String ringurl = json.isNull("icon") ? "" : json.getString("icon");
                        final String upid = json.isNull("upid") ? "" : json.getString("upid");
                        final String ringId = json.isNull("ringid") ? "" : json.getString("ringid");
                        final String rtype = json.isNull("ringtype") ? "" : json.getString("ringtype");
                        final String price = json.isNull("price") ? "" : json.getString("price");
                        LinearLayout customAtSystem = (LinearLayout) View.inflate(MyApp.getAppContext(),
                                R.layout.demo_custom_at_msg_layout, null);
                        TextView tv = (TextView) customAtSystem.findViewById(R.id.textView);
                        TextView tv1 = (TextView) customAtSystem.findViewById(R.id.textView1);
                        ImageView img = (ImageView) customAtSystem.findViewById(R.id.imageView);
                        if(TextUtils.isEmpty(title)){
                            tv.setVisibility(View.GONE);
                        }else{
                            tv.setVisibility(View.VISIBLE);
                            RingUtils.setEmojiText(title,tv);
                        }
                        // This runs after the title check, so the title view always ends up hidden
                        // and only the memo and icon show.
                        tv.setVisibility(View.GONE);
                        if(TextUtils.isEmpty(memo)){
                            tv1.setVisibility(View.GONE);
                        }else{
                            tv1.setVisibility(View.VISIBLE);
                            RingUtils.setEmojiText(memo,tv1);
                        }
                        Logger.log("XRF","url:"+ringurl);
                        // An empty icon URL hides the image instead of loading the placeholder.
                        if(!TextUtils.isEmpty(ringurl)){
                            img.setVisibility(View.VISIBLE);
                        Glide.with(ChattingUICustomSample.mContext).load(ringurl).crossFade()
                                .placeholder(R.mipmap.ic_launcher)
                                .into(img);
                        }else{
                            img.setVisibility(View.GONE);
                        }
                        // memo itself is not final, so this copy lets the click listener use it.
                        final String memo1 =memo;
                        customAtSystem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 跳转到 需求界面 或者 详情界面
                                if("5".equals(rtype)){
                                    // Ring type "5" opens the room list in mode 2. It passes a
                                    // SeekRingItem rebuilt from the card's id, price and memo; the
                                    // item's date is the moment of the tap and its person is the
                                    // current user's data from ChattingUICustomSample.mContext.
                                    Intent intent = new Intent(fragment.getActivity(), IntrRoomListActivity.class);
                                    intent.putExtra(AppConstants.ROOM_LIST_TYPE, 2);
                                    intent.putExtra("MYDEMANDID", ringId);
                                    intent.putExtra("SEEKMONEY", price);
                                    SeekRingItem seekringItem=new SeekRingItem();
                                    seekringItem.setSeekId(ringId);
                                    seekringItem.setSeekMoneyReward(price);
                                    seekringItem.setSeekMemo(memo1);
                                    //按发布时间
                                    Date date = new Date(System.currentTimeMillis());
                                    String pushTime=  RingUtils.formatDate(date);
                                    seekringItem.setSeekDate(pushTime);
                                    seekringItem.setPersonData(Person.exchange(Person.getPersonData(ChattingUICustomSample.mContext)));
                                    intent.putExtra("SEEKITEM",seekringItem);
                                    fragment.getActivity().startActivity(intent);
                                }else{
                                    // Any other ring type opens the ring detail screen, keyed by
                                    // type, id and upid.
                                    Intent intent=new Intent(fragment.getActivity(), RingDetailActivity.class);
                                    intent.putExtra(RingDetailActivity.RINGTYPE, rtype);
                                    intent.putExtra(RingDetailActivity.RINGID, ringId);
                                    intent.putExtra(RingDetailActivity.RINGUPID, upid);
                                    fragment.getActivity().startActivity(intent);
                                }

                            }
                        });
                        customAtSystem.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                new WxAlertDialog.Builder(fragment.getActivity())
                                        .setTitle(getShowName(WXAPI.getInstance().getConversationManager().getConversationByConversationId(ywMessage.getConversationId())))
                                        .setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {
                                            /**
                                             * This method will be invoked when a button in the dialog is clicked.
                                             *
                                             * @param dialog The dialog that received the click.
                                             * @param which  The button that was clicked (e.g.
                                             *               {@link DialogInterface#BUTTON1}) or the position
                                             */
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                WXAPI.getInstance().getConversationManager()
                                                        .getConversationByConversationId(ywMessage.getConversationId()).getMessageLoader()
                                                        .deleteMessage(ywMessage);
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).create().show();
                                return true;
                            }
                        });
                        customView = customAtSystem;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result means the library gets no custom view for this message.
        return customView;
    }

    @Override
    public int getRecordResId(YWConversation conversation) {
        // Returns 0 for every conversation.
        return 0;
    }

    @Override
    public boolean onRecordItemClick(Fragment fragment, YWConversation conversation) {
        return false;
    }

    /**
     * FastReply框资源文件
     *
     * @return 资源id
     */
    @Override
    public int getFastReplyResId(YWConversation ywconversation) {
        // The same drawable is returned for every conversation.
        return R.drawable.aliwx_reply_bar_face_bg;
    }

    /**
     * FastReply条目点击事件
     *
     * @param fragment fragment
     * @return 是否拦截事件处理(return true:自定义处理；return false:默认处理)
     */
    @Override
    public boolean onFastReplyClick(Fragment fragment, YWConversation ywconversation) {
        return false;
    }

    @Override
    public List<ReplyBarItem> getReplybarItems(Fragment fragment, YWConversation ywconversation) {
        // The rose item is always added; the share item only for Tribe conversations. A P2P chat
        // therefore gets one item and a tribe chat two.
        List<ReplyBarItem> items = new ArrayList<>();

        //自定义送花
        ReplyBarItem sendRose = new ReplyBarItem();
        sendRose.setItemId(ITEM_ID_1);
        sendRose.setItemImageRes(R.mipmap.demo_input_plug_ico_hi_nor);
        sendRose.setItemLabel("送花");
        items.add(sendRose);

        //自定义加入 分享铃声条目
        if (ywconversation.getConversationType() == YWConversationType.Tribe) {
            ReplyBarItem item = new ReplyBarItem();
            item.setItemId(ITEM_ID_2);
            item.setItemImageRes(R.mipmap.demo_input_plug_ico_share_nor);
            item.setItemLabel("视频");
            items.add(item);
        }
        return items;
    }

    /**
     * 自定义ReplyBar条目点击事件
     *
     * @param fragment       fragment
     * @param replybaritem   点击的条目
     * @param ywconversation 当前会话
     */
    @Override
    public void onReplyBarItemClick(Fragment fragment, ReplyBarItem replybaritem, YWConversation ywconversation) {
        //判断条目点击id
        if (replybaritem.getItemId() == ITEM_ID_1) {
            // The rose flow shows the gift dialog; the actual send happens later through the
            // handler.
            sendRoseMessage(ywconversation);

        } else if (replybaritem.getItemId() == ITEM_ID_2) {
            // The conversation is stored first so the handler knows where to send once a ring is
            // picked. The ring list then opens in select mode with the current user's name and
            // pid.
            Conversation = ywconversation;
            Intent it = new Intent(ChattingUICustomSample.mContext, PersonalRingListActivity.class);
            it.putExtra("name", Person.getPersonData(ChattingUICustomSample.mContext).getUserName());
            it.putExtra("pid", Person.getPersonData(ChattingUICustomSample.mContext).getUserPid());
            it.putExtra("select", true);
            // Started from ChattingUICustomSample.mContext rather than from the fragment's
            // activity.
            ChattingUICustomSample.mContext.startActivity(it);
        }
    }

    /**
     * Writes the keys that the "SHARE" case of getCustomMessageView reads. A JSONException is
     * swallowed, so whatever was put before it is still sent. The summary is the fixed preview
     * text for the message.
     */
    public static YWMessage createShareRingCustomMessage(RingItem ring) {
        YWMessageBody body = new YWMessageBody();
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("ringtype", ring.getRingType());
            jsonobj.put("ringurl", ring.getRingUrl());
            jsonobj.put("ringmemo", ring.getRingMemo());
            jsonobj.put("ringname", ring.getRingName());
            jsonobj.put("ringicon", ring.getRingIcon());
            jsonobj.put("type", "SHARE");
            Logger.log("XRF", "jsonobj:" + jsonobj.toString());
        } catch (JSONException e) {

        }
        body.setContent(jsonobj.toString());
        body.setSummary("有好东西,快来看看吧!");
        return YWMessageChannel.createTribeCustomMessage(body);
    }

    /**
     * Writes type "2" with the rose count, which getCustomMessageView renders with the tribe
     * layout. The summary combines the sender's display name and the count.
     */
    public static YWMessage createTribeSendRoseCustomMessage(Gift gift) {
        YWMessageBody body = new YWMessageBody();
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("rosenum", gift.getRoseNum());
            jsonobj.put("type", "2");
        } catch (JSONException e) {

        }
        body.setContent(jsonobj.toString());
        body.setSummary(gift.getDisplayName() + "送了群主" + gift.getRoseNum() + "朵花!");
        return YWMessageChannel.createTribeCustomMessage(body);
    }

    /**
     * Same body as the tribe version but with type "5", and it is built with createCustomMessage
     * instead of createTribeCustomMessage. The summary also names the receiver.
     */
    public static YWMessage createP2PSendRoseCustomMessage(Gift gift) {
        YWMessageBody body = new YWMessageBody();
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("rosenum", gift.getRoseNum());
            jsonobj.put("type", "5");
        } catch (JSONException e) {

        }
        body.setContent(jsonobj.toString());
        body.setSummary(gift.getDisplayName() + "送了" + gift.getReceiverName() + gift.getRoseNum() + "朵花!");
        return YWMessageChannel.createCustomMessage(body);
    }

    /**
     * True only for P2P conversations.
     */
    private boolean isP2PChat(YWConversation ywconversation) {
        if (ywconversation.getConversationType() == YWConversationType.P2P) {
            return true;
        }

        return false;
    }

    /**
     * True only for SHOP conversations.
     */
    private boolean isShopChat(YWConversation ywconversation) {

        if (ywconversation.getConversationType() == YWConversationType.SHOP) {
            return true;
        }

        return false;
    }

    /**
     * Builds the "AT" card read by getCustomMessageView. Ring type "5" gets the request-style
     * title and every other type the view-style title. An empty price is stored as "0", so a ring
     * with price "" arrives with price "0".
     */
    public static YWMessage createAtMessage(RingItem ring) {
        YWMessageBody body = new YWMessageBody();
        JSONObject jsonobj = new JSONObject();
        try {
            Logger.log("XRF", "createAtMessage:" + ring.getRingType());
            if ("5".equals(ring.getRingType())) {
                jsonobj.put("title", "快来帮我制作铃声吧!");
            } else {
                jsonobj.put("title", "快来看看吧！点击查看");
            }
            jsonobj.put("memo", ring.getRingMemo());
            jsonobj.put("icon", ring.getRingIcon());
            jsonobj.put("upid", ring.getRingUpid());
            jsonobj.put("ringid", ring.getRingId());
            jsonobj.put("price",TextUtils.isEmpty(ring.getPrice())?"0":ring.getPrice());
            jsonobj.put("ringtype", ring.getRingType());
            jsonobj.put("type", "AT");
        } catch (JSONException e) {

        }
        body.setContent(jsonobj.toString());
        Logger.log("XRF", "createAtMessage...");
        body.setSummary(ring.getRingUserName() + "发出了邀请,快去看看吧!");
        return YWMessageChannel.createCustomMessage(body);
    }

    /**
     * Stores the conversation for the handler, then fills a Gift according to the conversation
     * type. Tribe targets ChattingUICustomSample.currentroom with rose count "2"; P2P targets
     * currentperson with "5". Other types leave the Gift unfilled but still show the dialog.
     */
    public static void sendRoseMessage(final YWConversation ywconversation) {
        Conversation = ywconversation;
        final Gift gift = new Gift();
        if (ywconversation.getConversationType() == YWConversationType.Tribe) {
            gift.setSenderName(Person.getPersonData(ChattingUICustomSample.mContext).getUserName());
            gift.setTargetId(ChattingUICustomSample.currentroom.getTribeId());
            gift.setTargetPid(ChattingUICustomSample.currentroom.getTribePid());
            gift.setTargetName(ChattingUICustomSample.currentroom.getTribeName());
            gift.setRoseNum("2");
        } else if (ywconversation.getConversationType() == YWConversationType.P2P) {
            gift.setSenderName(Person.getPersonData(ChattingUICustomSample.mContext).getUserName());
            gift.setTargetId(ywconversation.getConversationId());
            gift.setTargetPid(ChattingUICustomSample.currentperson.getUserPid());
            // When the current person has no user name, the receiver falls back to the
            // conversation's display name from getShowName.
            gift.setTargetName(TextUtils.isEmpty(ChattingUICustomSample.currentperson.getUserName())? getShowName(ywconversation):ChattingUICustomSample.currentperson.getUserName());
            gift.setRoseNum("5");
        }
        // Nothing is sent here. The SEND_ROSE message carrying this gift is posted only when the
        // completion listener registered next fires.
        NewDialogUtils.showGiftDialog(ChattingUICustomSample.mContext, gift);
        NewDialogUtils.setOnCompleteListener(new NewDialogUtils.OnCompleteListener() {
            @Override
            public void onCommplete(int num) {
                final Message msg = new Message();
                msg.what = SEND_ROSE;
                Bundle bundle = new Bundle();
                bundle.putParcelable("gift", gift);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Resolves a display name for a conversation. null returns "". A tribe returns its tribe name.
     * Any other conversation starts from the contact's user id and tries profile callbacks, then
     * the IM contact's show name, keeping the user id if none gives a non-empty name.
     */
    public static String getShowName(YWConversation conversation) {
        if (conversation == null) {
            return "";
        }
        String messageSender = "";
        if (conversation.getConversationType() == YWConversationType.Tribe) {
            messageSender = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeName();
        } else {
            IYWContact contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
            messageSender = contact.getUserId();
            String appkey = contact.getAppKey();
            IYWCrossContactProfileCallback cb = WXAPI.getInstance().getCrossContactProfileCallback();
            // When a cross-profile callback is registered, it alone is asked, with both the user
            // id and the app key; the plain profile callback is consulted only when it is absent.
            if (cb != null) {
                IYWContact tempContact = cb.onFetchContactInfo(messageSender, appkey);
                if (tempContact != null && !TextUtils.isEmpty(tempContact.getShowName())) {
                    return tempContact.getShowName();
                }
            } else {
                IYWContactProfileCallback callback;
                if ((callback = WXAPI.getInstance().getContactProfileCallback()) != null) {
                    IYWContact contact1 = callback.onFetchContactInfo(messageSender);
                    if (contact1 != null && !TextUtils.isEmpty(contact1.getShowName())) {
                        return contact1.getShowName();
                    }
                }
            }

            // Last lookup; it runs only when neither callback returned a non-empty show name.
            IYWContact tContact = WXAPI.getInstance().getWXIMContact(messageSender);
            if (tContact != null && !TextUtils.isEmpty(tContact.getShowName())) {
                messageSender = tContact.getShowName();
            }

        }
        return messageSender;
    }

    @Override
    public View getCustomUrlView(Fragment fragment, YWMessage message, String url, YWConversation conversation) {
        // Only a URL exactly equal to this constant, trailing space included, gets a custom view.
        // Every other URL returns null and keeps the default rendering.
        String TEST_URL = "https://www.baidu.com/ ";
        View linkView = null;
        if (url.equals(TEST_URL)) {
            linkView = (LinearLayout) View.inflate(MyApp.getAppContext(), R.layout.demo_custom_tribe_msg_layout, null);
            TextView textView = (TextView) linkView.findViewById(R.id.msg_content);
            textView.setText("I'm from getCustomUrlView!");
        }
        return linkView;
    }

    @Override
    public boolean useInCallMode(Fragment fragment, YWMessage ywMsg) {
        // Reports the static flag toggled from the long-press menu, so every conversation gets the
        // same answer.
        return mUserInCallMode;
    }
}
