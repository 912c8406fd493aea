/*
 * Supplies frame data; loadData reports results through the listener callbacks.
 */
package com.evletix.originalring.fragment.sfragment;

import java.util.List;

public interface MVFramesDataManager {
    void loadData(OnEventHandleListener<List> listener);
}
