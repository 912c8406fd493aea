package com.evletix.originalring.fragment.sfragment;

import android.content.Context;

/**
 * The fragment forwards its lifecycle and click events to this presenter.
 */
public interface MVFramesPresenter {
    /**
     * Presenter 事件
     *
     * @param context
     */
    void onAttach(Context context);

    void onResume(Context context);

    void onDetach();

    /**
     * View 事件
     *
     * @param position
     */
    void onItemClicked(int position);
}
