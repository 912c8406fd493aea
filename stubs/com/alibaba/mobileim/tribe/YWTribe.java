// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.tribe;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for the Alibaba IM SDK's tribe (group): id, name, owner and members. */
public class YWTribe {
    private final long tribeId;
    private final String tribeName;
    private final String owner;
    public final Set<String> members = new LinkedHashSet<>();

    public YWTribe(long tribeId, String tribeName, String owner) {
        this.tribeId = tribeId;
        this.tribeName = tribeName;
        this.owner = owner;
        members.add(owner);
    }

    public long getTribeId() { return tribeId; }

    public String getTribeName() { return tribeName; }

    public String getTribeMasterId() { return owner; }
}
