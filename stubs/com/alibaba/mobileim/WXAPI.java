// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.tribe.YWTribe;
import com.alibaba.mobileim.ui.ChattingActivity;
import com.alibaba.wxlib.util.SysUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Alibaba IM SDK's core (WXAPI) and, in its place, the IM server, kept in the
 * app's process: users' conversations, tribes, message delivery, unread counts and the
 * notifications of the logged-in user. One user (kit) is logged in at a time; he alone can send.
 * The operator's tribes are the rooms of the backend stand-in's data file (tribe id = room code).
 */
public class WXAPI {
    private static final WXAPI instance = new WXAPI();
    private static final String CHANNEL = "im";
    private final Map<String, YWConversationManager> managers = new HashMap<>();
    private final Map<Long, YWTribe> tribes = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private YWIMKit current;
    private long lastTribeId;

    private WXAPI() {
        File data = new File("stubs/backend-data.json");
        try {
            JSONArray rooms = new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8")).getJSONArray("rooms");
            for (int i = 0; i < rooms.length(); i++) {
                JSONObject room = rooms.getJSONObject(i);
                YWTribe tribe = new YWTribe(room.getLong("roomcode"), room.getString("title"), "operator");
                tribes.put(tribe.getTribeId(), tribe);
                manager("operator").put(new YWConversation("operator", String.valueOf(tribe.getTribeId()),
                        YWConversationType.Tribe, new YWTribeConversationBody(tribe)));
            }
        } catch (Exception e) {
            // no operator tribes
        }
    }

    public static WXAPI getInstance() {
        return instance;
    }

    /** The logged-in user's conversations; null when nobody is logged in. */
    public synchronized YWConversationManager getConversationManager() {
        return current == null ? null : manager(current.getUserId());
    }

    /** No profile callbacks: the app registers none. */
    public IYWCrossContactProfileCallback getCrossContactProfileCallback() {
        return null;
    }

    public IYWContactProfileCallback getContactProfileCallback() {
        return null;
    }

    /** IM accounts carry no nick here: a contact shows its user id. */
    public IYWContact getWXIMContact(final String userId) {
        return new IYWContact() {
            public String getUserId() { return userId; }

            public String getAppKey() { return current == null ? null : current.getAppKey(); }

            public String getShowName() { return userId; }
        };
    }

    public synchronized YWConversationManager manager(String userId) {
        YWConversationManager m = managers.get(userId);
        if (m == null) {
            m = new YWConversationManager(userId);
            managers.put(userId, m);
        }
        return m;
    }

    synchronized boolean isOnline(YWIMKit kit) {
        return current == kit;
    }

    /** Logs the kit's user in; the messages that came while he was away are notified. */
    void login(YWIMKit kit, IWxCallback callback) {
        if (kit.getUserId() == null || kit.getUserId().length() == 0) {
            callback.onError(1, "no user id");
            return;
        }
        synchronized (this) {
            current = kit;
        }
        callback.onSuccess();
        for (YWConversation c : manager(kit.getUserId()).getConversationList()) {
            List<YWMessage> messages = c.getMessages();
            if (c.getUnreadCount() > 0 && !messages.isEmpty()) {
                notify(kit, c, messages.get(messages.size() - 1));
            }
        }
        changed(kit.getUserId());
    }

    /** Delivers a message to every member of the conversation; the sender must be logged in. */
    public void send(YWConversation from, YWMessage message, IWxCallback callback) {
        Set<String> users = new LinkedHashSet<>();
        YWMessage mine = null;
        synchronized (this) {
            String me = from.getOwnerId();
            long now = System.currentTimeMillis();
            List<YWConversation> targets = new ArrayList<>();
            if (current == null || !current.getUserId().equals(me)) {
                callback.onError(2, "not logged in");
                return;
            }
            if (from.getConversationType() == YWConversationType.Tribe) {
                YWTribe tribe = tribes.get(Long.parseLong(from.getConversationId()));
                if (tribe == null || !tribe.members.contains(me)) {
                    callback.onError(3, "not a member of the tribe");
                    return;
                }
                for (String member : tribe.members) {
                    targets.add(manager(member).getConversationByConversationId(from.getConversationId()));
                }
            } else {
                targets.add(from);
                targets.add(manager(from.getConversationId()).getConversationByUserId(me));
            }
            for (YWConversation c : targets) {
                YWMessage copy = c.receive(message, me, now, !c.getOwnerId().equals(me));
                if (c == from) {
                    mine = copy;
                }
                users.add(c.getOwnerId());
            }
        }
        changed(users.toArray(new String[0]));
        callback.onSuccess(mine);
    }

    /** The conversation's chatting page is in front: its messages count as read. */
    public void markRead(YWConversation conversation) {
        synchronized (this) {
            conversation.clearUnread();
        }
        changed(conversation.getOwnerId());
    }

    synchronized YWTribe createTribe(String owner, String name) {
        lastTribeId = Math.max(lastTribeId + 1, System.currentTimeMillis());
        YWTribe tribe = new YWTribe(lastTribeId, name, owner);
        tribes.put(tribe.getTribeId(), tribe);
        manager(owner).put(new YWConversation(owner, String.valueOf(tribe.getTribeId()), YWConversationType.Tribe,
                new YWTribeConversationBody(tribe)));
        return tribe;
    }

    synchronized YWTribe joinTribe(String user, long tribeId) {
        YWTribe tribe = tribes.get(tribeId);
        if (tribe != null) {
            tribe.members.add(user);
            manager(user).put(new YWConversation(user, String.valueOf(tribeId), YWConversationType.Tribe,
                    new YWTribeConversationBody(tribe)));
        }
        return tribe;
    }

    /** Removes the users from the tribe (all of them and the tribe itself when disbanding). */
    YWTribe leaveTribe(String user, long tribeId, boolean disband) {
        YWTribe tribe;
        List<String> gone = new ArrayList<>();
        synchronized (this) {
            tribe = tribes.get(tribeId);
            if (tribe == null || !tribe.members.contains(user) || disband != user.equals(tribe.getTribeMasterId())) {
                return null;
            }
            gone.addAll(disband ? tribe.members : java.util.Collections.singletonList(user));
            for (String u : gone) {
                manager(u).remove(String.valueOf(tribeId));
            }
            tribe.members.removeAll(gone);
            if (disband) {
                tribes.remove(tribeId);
            }
        }
        changed(gone.toArray(new String[0]));
        return tribe;
    }

    /** Tells the users' listeners, on the main thread, that their conversations changed. */
    public void changed(final String... users) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (String u : users) {
                    manager(u).fireChanged();
                }
            }
        });
    }

    private void notify(YWIMKit kit, YWConversation c, YWMessage message) {
        IMNotification advice = AdviceBinder.getAdvice(PointCutEnum.NOTIFICATION_POINTCUT);
        if (!kit.isEnableNotification() || (advice != null && advice.needQuiet(c, message))) {
            return;
        }
        String tips = advice == null ? null : advice.getNotificationTips(c, message, c.getUnreadCount());
        if (tips == null) {
            tips = c.getShowName() + ": " + message.getMessageBody().getSummary();
        }
        int defaults = 0;
        if (advice == null || advice.needSound(c, message)) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (advice == null || advice.needVibrator(c, message)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        Context context = SysUtil.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, kit.getAppName(), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        int id = c.getConversationId().hashCode();
        builder.setSmallIcon(kit.getResId() != 0 ? kit.getResId() : android.R.drawable.sym_action_chat)
                .setContentTitle(kit.getAppName()).setContentText(tips).setAutoCancel(true).setDefaults(defaults)
                .setContentIntent(PendingIntent.getActivity(context, id,
                        ChattingActivity.intent(context, c.getConversationId()),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        nm.notify(id, builder.build());
    }
}
