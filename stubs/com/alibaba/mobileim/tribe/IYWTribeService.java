// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;

/** Stand-in for the Alibaba IM SDK's tribe service; onSuccess hands over the YWTribe. */
public interface IYWTribeService {
    void createTribe(IWxCallback callback, String tribeName);

    void joinTribe(IWxCallback callback, long tribeId);

    /** The owner cannot leave; he disbands instead. */
    void exitFromTribe(IWxCallback callback, long tribeId);

    /** Only the owner may disband; every member loses the conversation. */
    void disbandTribe(IWxCallback callback, long tribeId);
}
