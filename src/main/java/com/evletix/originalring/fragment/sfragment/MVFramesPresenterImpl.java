/*
 * Links an MVFramesView to an MVFramesDataLoader. Each onResume starts a new load, and onComplete
 * hands the result, which may be null, to view.setData on the main handler. The other presenter
 * callbacks and onError do nothing.
 */
package com.evletix.originalring.fragment.sfragment;

import android.content.Context;

import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.utils.Logger;

import java.util.List;

public class MVFramesPresenterImpl implements MVFramesPresenter, OnEventHandleListener {
    private static final String TAG = MVFramesPresenterImpl.class.getSimpleName();
    private MVFramesView view;
    private MVFramesDataManager dataManager;

    public MVFramesPresenterImpl(MVFramesView pView) {
        view = pView;
        dataManager = new MVFramesDataLoader();
    }

    @Override
    public void onItemClicked(int position) {
    }

    @Override
    public void onAttach(Context context) {
    }

    @Override
    public void onResume(Context context) {
        // The task is started from this new thread, so its onPreExecute, and with it onStart, runs
        // on this thread rather than the main one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                dataManager.loadData(MVFramesPresenterImpl.this);
            }
        }).start();
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onStart() {
        Logger.log(TAG, "load data start");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onComplete(Object result) {
        showData((List) result);
    }

    @Override
    public void onError() {
    }

    public void showData(final List list) {
        Logger.log(TAG, "load data end result_:" + list);
        // setData changes the RecyclerView, so it is posted to the main handler whatever thread
        // delivers the result.
        MyApp.handler.post(new Runnable() {
            @Override
            public void run() {
                view.setData(list);
            }
        });
    }

}
