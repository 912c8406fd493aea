/*
 * Shows one page of background-music choices for BgMusicCombineActivity: either tracks found in
 * the device media store, or a list fetched from the server, depending on the page argument given
 * to newInstance. The view is inflated once in onCreate, after onAttach has set mContext, and
 * onCreateView hands back that same view. initFragment loads data on a worker thread, then posts
 * to MyApp.handler to switch between the loading, success, failure and no-data layouts and to
 * build or refresh the adapter. For the local page, onResume first calls scanLocal, which asks the
 * system media scanner to rescan storage and polls flags on MyApp before calling initFragment.
 */
package com.evletix.originalring.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Audio;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.activity.BgMusicCombineActivity;
import com.evletix.originalring.adapter.BgMusicCombineCutAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.SortItem;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.video.ScanSdInsideReceive;
import com.evletix.originalring.video.ScanSdOutsideReceive;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BgMusicCombineFragment extends BaseFragment implements View.OnClickListener {
    String TAG = "BgMusicCombineFragment";
    View rootview;
    /**
     * Bundle key under which newInstance stores the page type; the stored value is compared with
     * BgMusicCombineActivity.Local_music and Online_music.
     */
    private static String PageName = "1";
    BgMusicCombineCutAdapter adapter;
    ListView lv;
    private Button freshbtn;
    private TextView nonet_tv;
    RelativeLayout loadinglay;
    RelativeLayout faillay;
    RelativeLayout successlay;
    RelativeLayout ll_nodata;
    /**
     * Last loaded result, written by the worker thread and read by the posted runnable and by
     * onResume; while it is null or empty, onResume starts another load.
     */
    List<SortItem> list;
    Context mContext;
    BgMusicCombineActivity parentActivity;
    SimpleDateFormat sdf;

    /**
     * The fragment must be created here, because initFragment and onResume read the page type from
     * getArguments().
     */
    public static BgMusicCombineFragment newInstance(String aPageNum) {
        BgMusicCombineFragment fragment = new BgMusicCombineFragment();
        Bundle mbundle = new Bundle();
        mbundle.putString(PageName, aPageNum);
        fragment.setArguments(mbundle);
        return fragment;
    }

    /**
     * The container is ignored and the view built in onCreate is returned as is, so the same view
     * instance is used every time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootview;
    }

    /**
     * Set when a load starts and cleared only inside the posted main-thread runnable, so calls
     * made while a load is running are ignored.
     */
    private boolean isloading = false;
    int indexPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mContext already holds the activity here.
        rootview = View.inflate(mContext, R.layout.fragment_activity, null);
        initView();
        parentActivity = (BgMusicCombineActivity) getActivity();
    }

    /**
     * Resolves the four state layouts, the list and the retry button, and starts in the loading
     * state with the failure layout hidden.
     */
    public void initView() {
        loadinglay = (RelativeLayout) rootview.findViewById(R.id.loadinglay);
        faillay = (RelativeLayout) rootview.findViewById(R.id.faillay);
        successlay = (RelativeLayout) rootview.findViewById(R.id.successlay);
        ll_nodata = (RelativeLayout) rootview.findViewById(R.id.rl_no_data);
        lv = (ListView) rootview.findViewById(R.id.new_lv);
        freshbtn = (Button) rootview.findViewById(R.id.net_err_button);
        freshbtn.setOnClickListener(this);
        nonet_tv = (TextView) rootview.findViewById(R.id.net_err_text);
        loadinglay.setVisibility(View.VISIBLE);
        faillay.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onClick(View v) {
        // The retry button opens Wi-Fi settings when there is no network; otherwise it starts the
        // load again.
        switch (v.getId()) {
        case R.id.net_err_button:
            if (!NetworkUtil2.isNetworkAvailable(mContext)) {
                Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                mContext.startActivity(wifiSettingsIntent);
            } else {
                initFragment();
            }


            break;
        default:
            break;
        }
    }

    /**
     * Loads the page's data off the main thread, then shows the result; the isloading check makes
     * overlapping calls from onResume, retry and scanLocal start only one load.
     */
    public void initFragment() {
        if (!isloading) {
            isloading = true;
            // Falls back to getActivity() when onAttach has not stored a context; with no context
            // at all nothing happens, but isloading stays true.
            if (mContext == null)
                mContext = getActivity();
            if (mContext != null) {
                if (rootview == null) {
                    rootview = View.inflate(mContext, R.layout.fragment_activity, null);
                    initView();
                }
                loadinglay.setVisibility(View.VISIBLE);
                faillay.setVisibility(View.GONE);
                successlay.setVisibility(View.GONE);
                ll_nodata.setVisibility(View.GONE);
                new Thread() {
                    public void run() {
                        indexPage = 0;
                        // Only the Local_music page reads the media store; every other page value
                        // fetches page indexPage (always 0 here) from the server.
                        if (BgMusicCombineActivity.Local_music.equals(getArguments().getString(PageName)))
                            list = getLocalMusicList();
                        else
                            list = getListData(indexPage);
                        // View changes are posted to the main thread because the data was loaded
                        // on a worker thread.
                        MyApp.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                isloading = false;
                                loadinglay.setVisibility(View.GONE);
                                if (list != null && list.size() != 0) {
                                    successlay.setVisibility(View.VISIBLE);
                                    // The online page gets a footer view and a ScrListener on the
                                    // list, and the adapter's last flag is false; the local page
                                    // gets neither, and the flag is true.
                                    if (BgMusicCombineActivity.Online_music.equals(getArguments().getString(PageName))) {
                                        // The adapter is built once with the list from the first
                                        // load; later loads only call notifyDataSetChanged.
                                        if (adapter == null) {
                                            adapter = new BgMusicCombineCutAdapter(mContext, list, parentActivity.TAG, parentActivity, false);
                                            adapter.setSelectedMusic(parentActivity.getSelected_music());
                                            adapter.setListView(lv);
                                            adapter.setDataList(list);
                                            // The footer is added before setAdapter, which older
                                            // ListView versions require.
                                            lv.addFooterView(initFooterView(MyApp.getInstance()));
                                            lv.setAdapter(adapter);
                                            lv.setOnScrollListener(new ScrListener(adapter));
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        if (adapter == null) {
                                            adapter = new BgMusicCombineCutAdapter(mContext, list, parentActivity.TAG, parentActivity, true);
                                            adapter.setSelectedMusic(parentActivity.getSelected_music());
                                            adapter.setListView(lv);
                                            adapter.setDataList(list);
                                            lv.setAdapter(adapter);
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // On an empty or null result, an offline online page shows the
                                    // failure layout with network text and a settings button;
                                    // otherwise the no-data layout is shown.
                                    if (!NetworkUtil2.isNetworkAvailable(MyApp.getInstance())) {
                                        if (BgMusicCombineActivity.Online_music.equals(getArguments().getString(PageName))) {
                                            nonet_tv.setText(R.string.no_network);
                                            freshbtn.setText(R.string.set_net);
                                            faillay.setVisibility(View.VISIBLE);
                                        } else {
                                            ll_nodata.setVisibility(View.VISIBLE);
                                        }

                                    } else {
                                        ll_nodata.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                }.start();
            }
        }
    }

    /**
     * Sends the page index as a string; any exception becomes null, which initFragment treats like
     * an empty list.
     */
    public List getListData(int indexPage) {
        try {
            return RingApi.getDubTagList(MyApp.getInstance(), String.valueOf(indexPage));
        } catch (Exception ex) {

        }

        return null;
    }

    /**
     * Reads every row of the external audio media store ordered by "title_key" and turns usable
     * rows into RingItems; a null cursor gives null, which initFragment treats as no data.
     */
    public List getLocalMusicList() {

        List list = new ArrayList();
        Cursor cursor = mContext.getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title_key");

        if (cursor == null) {
            return null;
        } else {
            cursor.moveToFirst();
        }

        if (cursor.moveToFirst()) {
            do {

                RingItem item = new RingItem();
                long id = 0;
                String title = null;
                String artist = null;
                String album = null;
                long duration = 0;
                String url = null;
                String ping = null;
                // Each column is looked up by name and read only if the cursor has it, so missing
                // columns leave the defaults of 0 or null.
                if (cursor.getColumnIndex(Audio.Media._ID) != -1)
                    id = cursor.getLong(cursor.getColumnIndex(Audio.Media._ID));

                if (cursor.getColumnIndex(Audio.Media.TITLE) != -1)
                    title = cursor.getString(cursor.getColumnIndex(Audio.Media.TITLE));

                if (cursor.getColumnIndex(Audio.Media.ARTIST) != -1)
                    artist = cursor.getString(cursor.getColumnIndex(Audio.Media.ARTIST));
                // The media store uses "<unknown>" for a missing artist; it is replaced by the
                // app's localized label.
                if ("<unknown>".equals(artist)) {
                    artist = MyApp.getInstance().getResources().getString(R.string.unknow_artist);
                }
                if (cursor.getColumnIndex(Audio.Media.ALBUM) != -1)
                    album = cursor.getString(cursor.getColumnIndex(Audio.Media.ALBUM));

                if (cursor.getColumnIndex(Audio.Media.SIZE) != -1)
                    cursor.getLong(cursor.getColumnIndex(Audio.Media.SIZE));

                if (cursor.getColumnIndex(Audio.Media.DURATION) != -1)
                    duration = cursor.getLong(cursor.getColumnIndex(Audio.Media.DURATION));

                if (cursor.getColumnIndex(Audio.Media.DATA) != -1)
                    url = cursor.getString(cursor.getColumnIndex(Audio.Media.DATA));

                if (cursor.getColumnIndex(Audio.Media.DISPLAY_NAME) != -1)
                    ping = cursor.getString(cursor.getColumnIndex(Audio.Media.DISPLAY_NAME));



                // Only rows with a path, a duration of at least 3000 ms and a file that still
                // exists on disk are kept; a 2500 ms clip or a deleted file is skipped.
                if (url != null && duration >= 3000 && (new File(url)).exists()) {
                    item.setRingId(String.valueOf(id));
                    // The display name is used only when the title text is empty.
                    if (!"".equals(String.valueOf(title)))
                        item.setRingName(String.valueOf(title));
                    else
                        item.setRingName(String.valueOf(ping));
                    item.setRingUserName(artist);
                    item.setRingIcon(album);
                    // The millisecond duration is formatted with the pattern mm:ss, so only
                    // minutes and seconds are shown and hours are not.
                    sdf = new SimpleDateFormat("mm:ss");
                    item.setRingSize(String.valueOf(sdf.format(duration)));
                    Logger.log("ryan", "url " + url);
                    item.setRingUrl(url);
                    list.add(item);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Shows the loading state, requests scans of external storage and the data directory, then
     * waits on a worker thread for both to finish before calling initFragment.
     */
    private void scanLocal() {

        loadinglay.setVisibility(View.VISIBLE);
        faillay.setVisibility(View.GONE);
        successlay.setVisibility(View.GONE);
        ll_nodata.setVisibility(View.GONE);
        SendReceive_Scand_inside_Music();
        SendReceive_Scand_outside_Music();
        running = true;
        timeoutCount = 0;
        // Poll every 500 ms until both media scans report done; after 10 polls treat them as done.
        new Thread() {

            public void run() {
                // The loop runs until both MyApp flags are true; it then loads the list and resets
                // both flags to false, so the next scan waits again.
                while (running) {
                    try {
                        Thread.sleep(500);
                        timeoutCount++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // timeoutCount counts half-second polls, so both flags are forced true on the
                    // 11th poll, about 5.5 seconds after the scan starts.
                    if (timeoutCount > 10) {
                        Logger.log("ryan", "time out");
                        MyApp.getInstance();
                        MyApp.HaveScanSDCard_finish_out = true;
                        MyApp.getInstance();
                        MyApp.HaveScanSDCard_finish_in = true;
                    }
                    MyApp.getInstance();
                    if (MyApp.HaveScanSDCard_finish_out) {
                        MyApp.getInstance();
                        if (MyApp.HaveScanSDCard_finish_in) {
                            Logger.log("ryan", "both OK");
                            running = false;
                            initFragment();
                            MyApp.getInstance();
                            MyApp.HaveScanSDCard_finish_out = false;
                            MyApp.getInstance();
                            MyApp.HaveScanSDCard_finish_in = false;

                        }
                    }

                }
            }
        }.start();
    }

    /**
     * Registered on the application context by the two scan methods and unregistered in onDestroy.
     */
    ScanSdOutsideReceive scanSdReceiver;
    ScanSdInsideReceive scanInReceiver;
    /**
     * Keeps the scanLocal polling loop alive; it is set to false once both scans count as
     * finished.
     */
    boolean running;
    int timeoutCount = 0;

    /**
     * Registers a receiver for ACTION_MEDIA_SCANNER_FINISHED on file URIs, then asks the scanner
     * to scan the external storage directory; scanLocal treats MyApp.HaveScanSDCard_finish_out as
     * this scan's completion.
     */
    public void SendReceive_Scand_outside_Music() {
        Logger.logDebug("test", "run out");
        IntentFilter scanSdFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        scanSdFilter.addDataScheme("file");
        scanSdReceiver = new ScanSdOutsideReceive();
        MyApp.getInstance().registerReceiver(scanSdReceiver, scanSdFilter);
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }

    /**
     * Same as the outside scan but for the data directory; its completion is read from
     * MyApp.HaveScanSDCard_finish_in.
     */
    public void SendReceive_Scand_inside_Music() {
        Logger.logDebug("test", "run in");
        IntentFilter scanSdFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        scanSdFilter.addDataScheme("file");
        scanInReceiver = new ScanSdInsideReceive();
        MyApp.getInstance().registerReceiver(scanInReceiver, scanSdFilter);
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getDataDirectory())));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A receiver is unregistered only if it was registered, so a fragment that never scanned
        // skips both calls.
        if (scanSdReceiver != null)
            MyApp.getInstance().unregisterReceiver(scanSdReceiver);
        if (scanInReceiver != null)
            MyApp.getInstance().unregisterReceiver(scanInReceiver);
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        // Nothing loaded yet: the local page rescans media first, and the other pages load
        // directly.
        if (list == null || list.size() <= 0)
            if (BgMusicCombineActivity.Local_music.equals(getArguments().getString(PageName)))
                scanLocal();
            else
                initFragment();
        super.onResume();
    }
}
