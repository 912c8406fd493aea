package com.evletix.originalring.fragment.sfragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evletix.originalring.R;
import com.evletix.originalring.model.FileInfo;
import com.evletix.originalring.utils.RingUtils;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MVFramesFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MVFramesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MVFramesFragment extends Fragment implements MVFramesView {
    private List dataList;
    private MVFramesPresenter mvFramesPresenter;
    private LinearLayoutManager llayoutMgr;
    private RecyclerView recyclerView;
    private MVFramesAdapter mAdapter;
    private OnFragmentInteractionListener mListener;
    private Context mContext;
    private View rootView;

    public MVFramesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MVFramesFragment.
     */
    public static MVFramesFragment newInstance() {
        MVFramesFragment fragment = new MVFramesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // onCreate replaces this presenter with a new instance, and later lifecycle calls go to
        // that one.
        mvFramesPresenter = new MVFramesPresenterImpl(this);
        mvFramesPresenter.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mvFramesPresenter = new MVFramesPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is inflated once and reused across view re-creation. initView still runs every
        // time to rebind recyclerView and its layout manager.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mvfrmes, container, false);
        }
        initView(rootView);
        return rootView;
    }

    /**
     * This forwards to the host only while attached, because onDetach nulls mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        mvFramesPresenter.onDetach();
        super.onDetach();
    }


    /**
     * The adapter is built around the list from the first call, and again around each new list
     * that a later load delivers. Null data shows just the two fixed tiles.
     */
    @Override
    public void setData(List data) {
        if (mAdapter == null || data != dataList) {
            dataList = data;
            mAdapter = new MVFramesAdapter(this, data);
            recyclerView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 条目点击事件
     *
     * @param f 点击的FileInfo
     */
    @Override
    public void onItemClick(FileInfo f) {
        // Null comes from the "no effect" tile.
        if (f == null)
            RingUtils.showToast(mContext, "无主题");
        else
            RingUtils.showToast(mContext, "" + f.name);
    }

    @Override
    public void onResume() {
        // Frame data is reloaded on every resume.
        mvFramesPresenter.onResume(mContext);
        super.onResume();
    }

    private void initView(View v) {
        // A fallback view inflated here is not returned. Only the fields set below keep a
        // reference to it.
        if (v == null) v = View.inflate(mContext, R.layout.fragment_mvfrmes, null);
        recyclerView = (RecyclerView) v.findViewById(R.id.mv_recyclerview);
        llayoutMgr = new LinearLayoutManager(mContext);
        llayoutMgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llayoutMgr);
        // Returning false leaves the event unconsumed, so the RecyclerView still scrolls.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
