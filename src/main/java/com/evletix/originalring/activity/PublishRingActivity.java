/*
 * Collects a caption, cover picture, remind list, price or free list and a share target for a
 * recorded video or sound, then uploads the files and publishes them on a worker thread. onCreate
 * reads the intent extras, and whether a video file name is present sets isVideo; that flag picks
 * the cover source, the back behaviour (save or update a workspace draft) and the upload type. The
 * picker activities return through onActivityResult, which rewrites remindList, freeList, price
 * and their labels; publishRunable later reads them all. The emoji panel is a PopupWindow that
 * only enablePopUpView creates, first when initFaceList finishes loading. It is sized from
 * keyboardHeight, which a global layout listener keeps updating.
 */
package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zm.ffmpeg.FFmpegSperate;
import com.evletix.originalring.R;
import com.evletix.originalring.database.RingDbHelper;
import com.evletix.originalring.database.WorkSpaceDao;
import com.evletix.originalring.adapter.EmoticonsPagerAdapter;
import com.evletix.originalring.adapter.FaceAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.download.DownloadItem;
import com.evletix.originalring.download.DownloadStatusCache;
import com.evletix.originalring.download.UploadManager;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.WorkSpaceItem;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.utils.AppConfig;
import com.evletix.originalring.utils.DensityUtils;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.view.CustomDialog;
import com.evletix.originalring.view.umeng.UmengImManager;
import com.evletix.originalring.wxapi.ShareHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One onClick handles every view that initView registers with this activity, switching on the view
 * id.
 */
public class PublishRingActivity extends Activity implements OnClickListener
{
    public static final String TAG = PublishRingActivity.class.getSimpleName();

    /**
     * Rebuilt each time enablePopUpView runs; changeKeyboardHeight pushes a new per-page emoji
     * count into whichever instance is current.
     */
    EmoticonsPagerAdapter Pageradapter;

    FaceAdapter adapter;

    ArrayList<String> facelist;

    /**
     * Recomputed from the default display whenever the emoji page size is calculated.
     */
    int Screen_width;

    private View popUpView;

    private PopupWindow popupWindow;

    /**
     * Seeded from the otherprice extra and replaced by the price returned from
     * PublishLimitActivity; it is sent to that activity, to publishRing and to the cached upload
     * item.
     */
    int price;

    RelativeLayout rl_face, rl_parent;

    /**
     * When true, the video and audio are combined through FFmpegSperate before a draft save or a
     * publish, and videofilename is replaced with the combined output path.
     */
    boolean haveMusicCombine;

    RadioButton iv_face;

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the returning picker
     * apart by these distinct values.
     */
    public static final int PIC_REQUST_CODE = 1;

    public static final int REMIND_CODE = 2;

    public static final int VIDEO_ALBUM_CODE = 3;

    public static final int LIMIT_CODE = 4;

    /**
     * Path of the cover image that is uploaded and decoded for sharing; set from iconpath, a
     * random album image, the video thumbnail file or a picker result.
     */
    String selectedPicPath = "";

    boolean hasSelectPic = false;

    /**
     * Replaced wholesale by the list that PublishRemindActivity returns; publishRunable joins it
     * with commas and AtSomeBody sends one notice per entry.
     */
    ArrayList<String> remindList = new ArrayList<String>();

    /**
     * Replaced by the list that PublishLimitActivity returns and joined with commas as the free
     * names sent on publish.
     */
    ArrayList<String> freeList = new ArrayList<String>();

    /**
     * First display name returned with each list; used only to build the label text.
     */
    String remind_first_name = "";

    String free_first_name = "";

    ImageView btn_pic;

    Button btn_publish;

    EditText et_content;

    Button btn_delete_pic;

    TextView tv_title, tv_remind_who, tv_limit;

    ImageView iv_choose_circle, iv_choose_friend;

    RelativeLayout rl_remind, rl_free, rl_circle, rl_friend;

    /**
     * publishtype defaults to "1" when the extra is missing; "2" changes the paid label and adds
     * otherpid to the remind list after a publish.
     */
    String videofilename, soundfilename, publishtype, iconpath, memo, ringid;

    String otherpid;

    /**
     * otherpricetype comes from the intent and is overwritten by the "pricetype" result of
     * PublishLimitActivity.
     */
    int otherprice, otherpricetype;

    /**
     * -1 when the extra is absent; a positive id marks an existing workspace draft, so back offers
     * an update instead of a save and a successful publish deletes the draft.
     */
    int workspace_id;

    int during_seconds;

    Context mContext;

    String wordContent;

    /**
     * At most one of these is true: selecting one share target in onClick always clears the other.
     */
    boolean Together_Circle = false, Together_Friend = false;

    /**
     * Starts as the intent extra; publishRunable overwrites it with the path from before combining
     * when haveMusicCombine is set.
     */
    String videofilename_bak;

    static boolean isover = false;

    private boolean isFirst = true;//第一次点击表情按钮时需要显示键盘

    private boolean isKeyBoardVisible;

    /**
     * Height in pixels used for the emoji panel and its page size; starts at the keyboard_height
     * dimension and follows the measured keyboard height.
     */
    int keyboardHeight;

    /**
     * True when a video file name was passed in; decides the cover source, the back dialog and
     * whether type "1" or "2" is uploaded.
     */
    boolean isVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_pic);
        // Registered in both lists so that closeClosableActivities can close this screen after a
        // draft save or a publish; onDestroy removes both entries.
        ActivityStack.getInstance(this).addActivity(TAG, this);
        ActivityStack.getInstance(this).addClosableActivity(TAG, this);
        mContext = this;
        // Views must be bound before the extras are applied, because the memo is written into
        // et_content and the cover into btn_pic.
        initView();
        Intent getIntent = getIntent();
        this.videofilename = getIntent.getStringExtra("videofilename");
        this.videofilename_bak = getIntent.getStringExtra("videofilename_bak");
        this.soundfilename = getIntent.getStringExtra("soundfilename");
        this.publishtype = getIntent.getStringExtra("publishtype");
        this.iconpath = getIntent.getStringExtra("iconpath");
        this.memo = getIntent.getStringExtra("memo");

        if (!TextUtils.isEmpty(memo))
        {
            // The saved memo is shown with emoji rendering instead of as plain text.
            RingUtils.setTextWithEmoji(memo, et_content);
        }
        this.workspace_id = getIntent.getIntExtra("id", -1);
        this.ringid = getIntent.getStringExtra("ringid");
        this.otherpid = getIntent.getStringExtra("otherpid");
        this.otherprice = getIntent.getIntExtra("otherprice", 0);
        this.otherpricetype = getIntent.getIntExtra("otherpricetype", 0);
        this.during_seconds = getIntent.getIntExtra("during_seconds", 0);
        this.haveMusicCombine = getIntent.getBooleanExtra("haveMusicCombine", false);
        Logger.log("dev", "during_seconds " + during_seconds);
        // The price starts at the incoming price and only changes when PublishLimitActivity
        // returns a result.
        price = otherprice;

        if (publishtype == null || "".equals(publishtype))
        {
            publishtype = "1";
        }

        // Drops the last character of imagesPath, so a path that ends in a separator yields the
        // directory itself, which is created when missing.
        File f = new File(RingApi.imagesPath.substring(0, RingApi.imagesPath.length() - 1));
        if (!f.exists())
        {
            f.mkdirs();
        }

        if (videofilename != null && !"".equals(videofilename))
        {
            isVideo = true;
            // Video mode: the cover is a thumbnail of the video, written to publishAlbumPath by
            // initImage.
            initImage();
        }
        else
        {
            isVideo = false;
            // Sound mode uses the supplied icon only when that file exists; otherwise it falls
            // back to a random album image.
            if (!TextUtils.isEmpty(iconpath) && RingUtils.fileExists(iconpath))
            {
                selectedPicPath = iconpath;
                Drawable d = Drawable.createFromPath(selectedPicPath);
                // createFromPath returns null for a file it cannot decode, and the placeholder
                // picture is shown in that case.
                if (d != null)
                {
                    btn_pic.setBackgroundDrawable(d);
                }
                else
                {
                    btn_pic.setBackgroundResource(R.mipmap.choose_source);
                }
            }
            else
            {
                selectedPicPath = RingUtils.pickRandomAlbumImage();
                if (RingUtils.fileExists(selectedPicPath))
                {
                    Logger.log("dev", "selectedPicPath " + selectedPicPath);
                    Drawable d = Drawable.createFromPath(selectedPicPath);
                    if (d != null)
                    {
                        btn_pic.setBackgroundDrawable(d);
                    }
                    else
                    {
                        btn_pic.setBackgroundResource(R.mipmap.choose_source);
                    }
                }
                else
                {
                    btn_pic.setBackgroundResource(R.mipmap.choose_source);
                }
            }
        }
        // The dimension seeds the height; changeKeyboardHeight applies it only if it is above 100
        // px, and the layout listener later replaces it with the measured keyboard height.
        keyboardHeight = (int) getResources().getDimension(R.dimen.keyboard_height);
        changeKeyboardHeight(keyboardHeight);
        // Loads the emoji list off the main thread; the popup window exists only once that load
        // posts enablePopUpView.
        initFaceList();
        checkKeyboardHeight(rl_parent);
    }

    private void initView()
    {

        btn_publish = (Button) this.findViewById(R.id.btn_publish);
        et_content = (EditText) this.findViewById(R.id.et_content);
        // Tapping the text field closes the emoji panel, clears the emoji toggle and forces the
        // soft keyboard up.
        et_content.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                rl_face.setVisibility(View.GONE);
                iv_face.setChecked(false);
                // Dismissing the popup also fires its dismiss listener, which hides rl_face again.
                popupWindow.dismiss();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
                et_content.requestFocus();
            }
        });

        // Tapping outside the text area closes the keyboard through the tapped view's window token
        // and closes the emoji panel.
        findViewById(R.id.rl_content).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                rl_face.setVisibility(View.GONE);
                iv_face.setChecked(false);
                popupWindow.dismiss();
            }
        });
        btn_pic = (ImageView) this.findViewById(R.id.btn_pic);
        btn_delete_pic = (Button) findViewById(R.id.btn_delete_pic);

        iv_face = (RadioButton) findViewById(R.id.iv_face);

        // The emoji toggle and the relativelayout container both go to the same emoji/keyboard
        // switch in onClick.
        findViewById(R.id.relativelayout).setOnClickListener(this);
        iv_face.setOnClickListener(this);
        // The toggle starts checked; the isFirst path in onClick unchecks it on the first tap.
        iv_face.setChecked(true);

        rl_remind = (RelativeLayout) this.findViewById(R.id.rl_remind);
        tv_remind_who = (TextView) this.findViewById(R.id.tv_remind_who);
        rl_free = (RelativeLayout) this.findViewById(R.id.rl_free);
        tv_limit = (TextView) this.findViewById(R.id.tv_limit);
        tv_limit.setText(R.string.all_free);// 初始化没有价格，默认为全部免费

        rl_circle = (RelativeLayout) this.findViewById(R.id.rl_circle);
        rl_friend = (RelativeLayout) this.findViewById(R.id.rl_friend);

        iv_choose_circle = (ImageView) this.findViewById(R.id.iv_choose_circle);
        iv_choose_friend = (ImageView) this.findViewById(R.id.iv_choose_friend);

        tv_title = (TextView) this.findViewById(R.id.tv_title);

        tv_title.setText(R.string.edit);

        btn_publish.setOnClickListener(this);
        btn_pic.setOnClickListener(this);
        btn_delete_pic.setOnClickListener(this);
        rl_remind.setOnClickListener(this);
        rl_free.setOnClickListener(this);
        rl_circle.setOnClickListener(this);
        rl_friend.setOnClickListener(this);

        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        rl_face = (RelativeLayout) findViewById(R.id.rl_face);
        // Inflated once; every PopupWindow that enablePopUpView builds reuses this view and its
        // pager.
        popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_pic:
            // Both the cover image and its delete button open the picker, so picking a new cover
            // also replaces the old one.
            case R.id.btn_delete_pic://添加封面
                SelectPic();
                break;
            case R.id.rl_remind://提醒
                // The current remind list is passed under "remind_list"; the new list comes back
                // as REMIND_CODE.
                Intent intent = new Intent(PublishRingActivity.this, PublishRemindActivity.class);
                Bundle b = new Bundle();
                b.putStringArrayList("remind_list", remindList);
                intent.putExtras(b);
                startActivityForResult(intent, REMIND_CODE);
                break;
            case R.id.rl_free:
                // Sends the free list, the current price, the first free name and the publish type
                // (under "publish"); the result comes back as LIMIT_CODE.
                Intent intent2 = new Intent(PublishRingActivity.this, PublishLimitActivity.class);
                Bundle b2 = new Bundle();
                b2.putStringArrayList("free_list", freeList);
                b2.putInt("price", price);
                b2.putString("free_first_name", free_first_name);
                b2.putString("publish", publishtype);
                intent2.putExtras(b2);
                startActivityForResult(intent2, LIMIT_CODE);
                break;
            case R.id.rl_circle:
                // Clearing the friend target first keeps the two share targets exclusive; tapping
                // the circle again turns it off.
                iv_choose_friend.setBackgroundResource(R.mipmap.ic_choose_unchecked);
                Together_Friend = false;
                if (Together_Circle == true)
                {
                    iv_choose_circle.setBackgroundResource(R.mipmap.ic_choose_unchecked);
                    Together_Circle = false;
                }
                else
                {
                    iv_choose_circle.setBackgroundResource(R.mipmap.dir_choose);
                    Together_Circle = true;
                }
                break;
            case R.id.rl_friend:
                // Mirror of the circle case: clears the circle target, then toggles the friend
                // target.
                iv_choose_circle.setBackgroundResource(R.mipmap.ic_choose_unchecked);
                Together_Circle = false;
                if (Together_Friend == true)
                {
                    iv_choose_friend.setBackgroundResource(R.mipmap.ic_choose_unchecked);
                    Together_Friend = false;
                }
                else
                {
                    iv_choose_friend.setBackgroundResource(R.mipmap.dir_choose);
                    Together_Friend = true;
                }
                break;
            case R.id.btn_publish:
                publishContent();
                break;
            case R.id.iv_face:
            case R.id.relativelayout:
                // On the first tap after each resume, or while the panel is showing, this switches
                // to the keyboard; otherwise it builds and shows the emoji panel.
                if (popupWindow.isShowing() || isFirst)
                {
                    isFirst = false;
                    popupWindow.dismiss();
                    iv_face.setChecked(false);
                    // 显示键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
                    et_content.requestFocus();
                }
                else
                {
                    // 显示表情
                    enablePopUpView();
                    popupWindow.setHeight(keyboardHeight);
                    rl_face.setVisibility(View.VISIBLE);
                    iv_face.setChecked(true);
                    // Anchored to the bottom of rl_parent with the keyboard height, so the panel
                    // covers the area the keyboard used.
                    popupWindow.showAtLocation(rl_parent, Gravity.BOTTOM, 0, 0);
                }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PIC_REQUST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                // The picture picker returns its path under "selectedpicPath"; -1, -1 are the size
                // arguments passed to decodeSampledBitmap.
                selectedPicPath = data.getStringExtra("selectedpicPath");

                if (selectedPicPath != null)
                {
                    btn_pic.setImageBitmap(RingUtils.decodeSampledBitmap(selectedPicPath, -1, -1));
                }
                btn_delete_pic.setVisibility(View.VISIBLE);
                // After a successful pick the delete button is shown and the picture counts as
                // chosen.
                hasSelectPic = true;

            }
        }
        else if (requestCode == REMIND_CODE)
        {
            if (resultCode == RESULT_OK && data != null)
            {
                // The label rules: one person shows the name; several show the name plus
                // some_people formatted with the count, so three people give the name followed by
                // some_people with 3 filled in; with no name, the count plus people; with an empty
                // list, a blank label.
                remindList = data.getStringArrayListExtra("remind_list");
                remind_first_name = data.getStringExtra("first_name");

                if (remindList != null && remindList.size() > 0)
                {
                    // 相应名字且不为空字符
                    if (remind_first_name != null && !"".equals(remind_first_name))
                    {
                        // 只提醒了一个人
                        if (remindList.size() == 1)
                        {
                            tv_remind_who.setText(remind_first_name);
                        }
                        else
                        {
                            tv_remind_who.setText(remind_first_name
                                    + String.format(getResources().getString(R.string.some_people),
                                            remindList.size()));
                        }
                    }
                    else
                    {
                        // 相应人名为空
                        tv_remind_who
                                .setText(remindList.size() + getResources().getString(R.string.people));
                    }
                }
                else
                {
                    tv_remind_who.setText("");
                }
            }
        }
        else if (requestCode == VIDEO_ALBUM_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                // The video album picker returns its image path under "album_url" instead of
                // "selectedpicPath".
                selectedPicPath = data.getStringExtra("album_url");
                if (selectedPicPath != null)
                {
                    btn_pic.setImageBitmap(RingUtils.decodeSampledBitmap(selectedPicPath, -1, -1));
                }
                btn_delete_pic.setVisibility(View.VISIBLE);
                hasSelectPic = true;
            }
        }
        else if (requestCode == LIMIT_CODE)
        {
            if (resultCode == RESULT_OK && data != null)
            {
                // 价格限制
                freeList = data.getStringArrayListExtra("free_list");
                free_first_name = data.getStringExtra("free_first_name");
                // A missing price extra counts as 0, which later selects the all-free label.
                price = data.getIntExtra("price", 0);
                otherpricetype = data.getIntExtra("pricetype", 0);

                // The free-list label follows the same name/count rules as the remind label, using
                // the free strings.
                if (freeList != null && freeList.size() > 0)
                {
                    if (free_first_name != null && !"".equals(free_first_name))
                    {
                        if (freeList.size() == 1)
                        {
                            tv_limit.setText(
                                    free_first_name + getResources().getString(R.string.free));
                        }
                        else
                        {
                            tv_limit.setText(free_first_name
                                    + String.format(
                                            getResources().getString(R.string.some_people_free),
                                            freeList.size()));
                        }
                    }
                    else
                    {
                        tv_limit.setText(freeList.size()
                                + getResources().getString(R.string.people_free));
                    }
                }
                else
                {
                    // 没有人免费，但也不一定就是付费
                    if (price > 0)
                    {
                        // With a positive price and no free people, the label reads all_pay_money;
                        // publish type "2" replaces it with all_free_other_want.
                        tv_limit.setText(getResources().getString(R.string.all_pay_money));
                        if ("2".equals(publishtype))
                        {
                            tv_limit.setText(getResources().getString(R.string.all_free_other_want));
                        }
                    }
                    else
                    {
                        tv_limit.setText(getResources().getString(R.string.all_free));
                    }
                }
            }
        }

    }

    /**
     * Hides the keyboard. In video mode it asks whether to keep the work as a workspace draft,
     * updating it if workspace_id is positive; in sound mode it just finishes.
     */
    public void onBackPress(View v)
    {
        // back
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
        if (isVideo)
        {
            if (workspace_id > 0)
            {
                updateWorkSpaceDialog();
            }
            else
            {
                saveWorkSpaceDialog();
            }
        }
        else
        {
            finish();
        }
    }

    /**
     * Asks whether to save the current video as a new workspace draft. Saving runs on a worker
     * thread and closes every closable activity when it is done; declining finishes only this
     * activity.
     */
    private void saveWorkSpaceDialog()
    {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(getResources().getString(R.string.save_to_workspace))
                .setPositiveButton(R.string.menu_save, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which)
                    {
                        // The caption and duration are read on the main thread before the worker
                        // starts, and the worker uses these copies.
                        final String content = et_content.getText().toString();
                        final String duration = during_seconds + "";
                        new Thread() {
                            public void run()
                            {
                                // The wait dialog is not cancelable and is dismissed after the
                                // insert finishes.
                                RingUtils.postWaitDialogCancelable(PublishRingActivity.this,
                                        MyApp.getInstance().getResources()
                                                .getString(R.string.please_wait),
                                        "", false);
                                WorkSpaceItem item = new WorkSpaceItem();
                                if (isVideo)
                                {
                                    if (haveMusicCombine)
                                    {
                                        // Combining blocks the worker thread; the draft then
                                        // points at the combined output file instead of the
                                        // recorded video.
                                        FFmpegSperate.begin_Combine_Video_Audio();
                                        videofilename = FFmpegSperate
                                                .getCombineMusic_OutPutFilePath();
                                    }
                                    // Type "1" drafts keep only the video path; type "2" drafts
                                    // keep the cover and sound paths.
                                    item.setType("1");
                                    item.setFilePath(videofilename);
                                }
                                else
                                {
                                    item.setType("2");
                                    item.setIconPath(selectedPicPath);
                                    item.setFilePath(soundfilename);
                                }
                                item.setMemo(content);
                                item.setDuration(duration);
                                // The save time is stored as epoch milliseconds in string form.
                                item.setSaveTime(System.currentTimeMillis() + "");
                                Logger.log("", "item:" + item.toString());
                                WorkSpaceDao.getInstance(mContext).insert(item);
                                RingUtils.showToast(mContext, "");
                                RingUtils.dismissWaitDialog();
                                dialog.dismiss();
                                // Closes every activity registered as closable, including this
                                // one.
                                ActivityStack.getInstance(mContext).closeClosableActivities();
                            }
                        }.start();

                    }
                }).setNegativeButton(R.string.menu_not_save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
    }

    /**
     * Same flow as saveWorkSpaceDialog, but it rewrites the existing draft identified by
     * workspace_id instead of inserting a new one.
     */
    private void updateWorkSpaceDialog()
    {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(getResources().getString(R.string.update_to_workspace))
                .setPositiveButton(R.string.menu_update, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which)
                    {

                        final String content = et_content.getText().toString();
                        final String duration = during_seconds + "";
                        new Thread() {
                            public void run()
                            {
                                RingUtils.postWaitDialogCancelable(PublishRingActivity.this,
                                        MyApp.getInstance().getResources()
                                                .getString(R.string.please_wait),
                                        "", false);
                                WorkSpaceItem item = new WorkSpaceItem();
                                if (isVideo)
                                {
                                    if (haveMusicCombine)
                                    {
                                        FFmpegSperate.begin_Combine_Video_Audio();
                                        videofilename = FFmpegSperate
                                                .getCombineMusic_OutPutFilePath();
                                    }
                                    item.setType("1");
                                    item.setFilePath(videofilename);
                                }
                                else
                                {
                                    item.setType("2");
                                    item.setIconPath(selectedPicPath);
                                    item.setFilePath(soundfilename);
                                }
                                item.setMemo(content);
                                item.setDuration(duration);
                                item.setSaveTime(System.currentTimeMillis() + "");
                                // The id is what makes this an update of the existing row rather
                                // than a new draft.
                                item.setId(workspace_id);
                                Logger.log("", "item:" + item.toString());
                                WorkSpaceDao.getInstance(mContext).update(item);
                                RingUtils.showToast(mContext, "");
                                RingUtils.dismissWaitDialog();
                                dialog.dismiss();
                                ActivityStack.getInstance(mContext).closeClosableActivities();
                            }
                        }.start();
                    }
                }).setNegativeButton(R.string.menu_not_update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
    }

    /**
     * Shown when the caption is empty: the "发布" button still publishes through publishRunable on a
     * new thread, and "取消" does nothing except close the dialog.
     */
    private void commentEmptyDialog()
    {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        View layout = inflater.inflate(R.layout.ring_comment_empty_dialog_layout, null);
        builder.setTheme(R.style.WhiteBg_Dialog).setContentView(layout)
                .setNegativeButtonText("发布", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        new Thread(publishRunable).start();
                    }
                }).setPositiveButtonText("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
        builder.create().show();
        layout.setFocusable(true);
    }

    /**
     * 发表文章
     */
    public void publishContent()
    {
        // 收起软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is closed before the network check so that any toast or dialog is not
        // hidden behind it.
        imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
        // With no network, nothing is uploaded and only the no_net_tip toast appears.
        if (!NetworkUtil2.isNetworkAvailable(MyApp.getInstance()))
        {
            RingUtils.showToast(MyApp.getInstance(),
                    MyApp.getInstance().getResources().getString(R.string.no_net_tip));
        }
        else
        {
            // 没有输入文字
            if (TextUtils.isEmpty(et_content.getText()))
            {
                commentEmptyDialog();
            }
            else
            {
                new Thread(publishRunable).start();
            }
        }
    }

    /**
     * Runs on a worker thread: checks the caption length, joins the lists, starts the uploads,
     * calls publishRing, and on success sends notices, updates the cached upload item, deletes the
     * draft, closes the activities and shares.
     */
    private Runnable publishRunable = new Runnable() {

        @Override
        public void run()
        {
            // String.valueOf copies the Editable to a String; the same text is sent, used in the
            // notices and shared.
            wordContent = String.valueOf(et_content.getText());

            // Captions of 1000 characters or more are refused with a toast, so 999 characters pass
            // and 1000 do not.
            if (wordContent != null && wordContent.length() >= 1000)
            {
                RingUtils.showToast(mContext,
                        mContext.getResources().getString(R.string.comment_too_long));
            }
            else
            {
                // Builds comma-separated names, so ["a", "b", "c"] becomes "a,b,c", and an empty
                // or null list gives "".
                String remindNames = "", freeNames = "";
                if (remindList != null && remindList.size() > 0)
                {
                    for (int i = 0; i < remindList.size(); i++)
                    {
                        remindNames += remindList.get(i);
                        if (i < remindList.size() - 1)
                        {
                            remindNames += ",";
                        }
                    }
                }
                if (freeList != null && freeList.size() > 0)
                {
                    for (int i = 0; i < freeList.size(); i++)
                    {
                        freeNames += freeList.get(i);
                        if (i < freeList.size() - 1)
                        {
                            freeNames += ",";
                        }
                    }
                }
                // Before combining, the current path is kept in videofilename_bak and
                // videofilename is switched to the combined output, which is what gets uploaded.
                if (haveMusicCombine)
                {
                    RingUtils.postWaitDialogCancelable(PublishRingActivity.this,
                            MyApp.getInstance().getResources().getString(R.string.combine_wait),
                            "", false);
                    videofilename_bak = videofilename;
                    FFmpegSperate.begin_Combine_Video_Audio();

                    videofilename = FFmpegSperate.getCombineMusic_OutPutFilePath();
                    Logger.log("dev", "combining " + videofilename);
                }
                else
                {
                    RingUtils.showWaitDialog(PublishRingActivity.this);
                }

                Logger.log("dev", "videofilename " + videofilename);
                Logger.log("dev", "图片 selectedPicPath" + selectedPicPath);
                // The cover is uploaded under type tag "3"; its save path is sent to publishRing
                // and also used to build the icon URL as AppConfig.iconBaseUrl + path.
                String fileName = "3";
                String path = UploadManager.getFileSavePath(fileName);
                UploadManager.uploadInBackground(path, selectedPicPath, fileName);
                String filePath = "";
                // Ringtype is set before the upload and read later by AtSomeBody: "1" uploads the
                // video file and "2" uploads the sound file.
                if (isVideo)
                {
                    Ringtype = "1";
                    if (!TextUtils.isEmpty(RingUtils.getLdspxImagePath()))
                    {
                        String VideoFileType = videofilename
                                .substring(videofilename.lastIndexOf("."));
                        String ldspxFileName = RingApi.recordPath + "/" + System.currentTimeMillis()
                                + VideoFileType;
                        float ldspxFileSize = new File(videofilename).length();
                    }
                    // The file save path for the upload type is both the upload target and the key
                    // used later to find the cached upload item.
                    filePath = UploadManager.getFileSavePath(Ringtype);
                    Logger.log("dev", "" + filePath + "" + videofilename);
                    UploadManager.uploadInBackground(filePath, videofilename, Ringtype);
                }
                else
                {
                    Ringtype = "2";
                    filePath = UploadManager.getFileSavePath(Ringtype);
                    UploadManager.uploadInBackground(filePath, soundfilename, Ringtype);
                }

                MyApp.getInstance();
                // Sets an application-wide static flag read elsewhere in the app.
                MyApp.FromOtherActivityToMainActivity = true;
                try
                {
                    Logger.log("dev", "Publish");
                    RingApi.getInstance(mContext);
                    // publishRing returns a map of the response fields; a null map is reported as
                    // a network error below.
                    Map<String, String> map = RingApi.publishRing(mContext, publishtype, Ringtype,
                            wordContent, String.valueOf(price), otherpricetype + "", freeNames,
                            remindNames, path, filePath, ringid, otherpid, during_seconds + "");
                    // The wait dialog is closed before the response is checked, so every outcome
                    // below runs without it.
                    RingUtils.dismissWaitDialog();
                    if (map != null)
                    {
                        if (map.get("ret") != null)
                        {// 1：成功
                            // "ret" equal to "1" means success; any other value shows "desc" if it
                            // is present.
                            if (map.get("ret").equals("1"))
                            {
                                RingUtils.showToast(mContext,
                                        MyApp.getInstance().getResources()
                                                .getString(R.string.publishing));
                                if (map.get("rid") != null)
                                {
                                    String ringId = String.valueOf(map.get("rid"));
                                    // For publish type "2" the other user's pid is added to the
                                    // remind list once, so that user is notified too.
                                    if ("2".equals(publishtype) && !TextUtils.isEmpty(otherpid))
                                    {
                                        if (!remindList.contains(otherpid))
                                        {
                                            remindList.add(otherpid);
                                        }
                                    }
                                    AtSomeBody(wordContent, remindList, ringId, path);

                                    // The cached upload entry for the ring file gets the server
                                    // ring id and the publish details, then is saved through
                                    // RingDbHelper.
                                    DownloadItem downloadItem = DownloadStatusCache
                                            .getInstance(MyApp.getInstance())
                                            .getDownItem(filePath);
                                    if (downloadItem != null)
                                    {
                                        downloadItem.setUploadId(ringId);
                                        downloadItem.setPrice(String.valueOf(price));
                                        downloadItem.setPublishType(publishtype);
                                        downloadItem.setRingId(ringid);
                                        downloadItem.setOtherPid(otherpid);
                                        downloadItem.setRemindNames(remindNames);
                                        RingDbHelper.getInstance(MyApp.getInstance())
                                                .saveDownloadItem(downloadItem);
                                    }

                                    MyApp.getInstance();
                                    MyApp.main_square = true;
                                    // The temporary files are deleted only after a successful
                                    // publish; a failure leaves them in place.
                                    FFmpegSperate.deltmpFile();
                                    // A published draft is removed from the workspace.
                                    if (workspace_id > 0)
                                    {
                                        WorkSpaceDao.getInstance(mContext)
                                                .deleteById(workspace_id);
                                    }

                                    ActivityStack.getInstance(mContext).closeClosableActivities();

                                    // Sharing decodes the full-size cover from selectedPicPath and
                                    // sends it with the ring id, icon URL and caption.
                                    if (Together_Circle == true)
                                    {
                                        RingItem item = new RingItem();
                                        item.setRingId(ringId);
                                        item.setRingIcon(AppConfig.iconBaseUrl + path);
                                        item.setRingMemo(wordContent);
                                        Logger.log("", "wordContent:" + wordContent);
                                        Logger.log("", "RingId:" + ringId);
                                        Logger.log("", "" + path);
                                        Bitmap bm = BitmapFactory.decodeFile(selectedPicPath);
                                        ShareHelper.shareRingToTimeline(mContext, item, bm);
                                    }
                                    if (Together_Friend == true)
                                    {
                                        RingItem item = new RingItem();
                                        item.setRingId(ringId);
                                        item.setRingIcon(AppConfig.iconBaseUrl + path);
                                        item.setRingMemo(wordContent);
                                        Logger.log("", "wordContent:" + wordContent);
                                        Logger.log("", "RingId:" + ringId);
                                        Logger.log("", "" + path);
                                        Bitmap bm = BitmapFactory.decodeFile(selectedPicPath);
                                        ShareHelper.shareRingToSession(mContext, item, bm);
                                    }
                                }
                            }
                            else if (map.get("desc") != null)
                            {// 发表失败，提示原因
                                // An empty "desc" falls back to the generic publish_fail text.
                                String desc = map.get("desc");
                                if (desc == null || "".equals(desc))
                                {
                                    desc = MyApp.getInstance().getResources()
                                            .getString(R.string.publish_fail);
                                }
                                RingUtils.showToast(mContext, desc);
                            }
                        }
                    }
                    else
                    {// 网络断开，提示网络错误
                        // A null map from publishRing is treated as a lost connection.
                        RingUtils.showToast(mContext, MyApp.getInstance().getResources()
                                .getString(R.string.no_net_tip));
                    }
                }
                catch (Exception e)
                {
                    // Any exception during publishing closes the wait dialog and only logs the
                    // stack trace, with no message shown.
                    RingUtils.dismissWaitDialog();
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * 给某人发提示消息
     */
    public void AtSomeBody(final String content, final List<String> remindlist, final String ringId, final String path)
    {
        MyApp.handler.post(new Runnable() {

            @Override
            public void run()
            {
                Person user = Person.getPersonData(mContext);
                RingItem item = new RingItem();
                item.setRingId(ringId);
                item.setRingUpid(user.getUserPid());
                item.setRingUserName(user.getUserName());
                // Ringtype is the field set by publishRunable, read when the posted job runs.
                item.setRingType(Ringtype);
                item.setRingUserPhoto(user.getUserImageUrl());
                item.setRingMemo(content);
                item.setRingIcon(AppConfig.iconBaseUrl + path);
                if (remindlist != null && remindlist.size() > 0)
                {
                    for (int i = 0; i < remindlist.size(); i++)
                    {
                        Logger.log("dev", "remindlist " + remindlist.get(i));
                        UmengImManager.sendRingNotice(mContext, remindlist.get(i), item);
                    }
                }
            }
        });
    }

    /**
     * Upload type of the current ring: "1" for video and "2" for sound; it is null until
     * publishRunable runs.
     */
    String Ringtype;

    /**
     * Video mode picks a cover from SelectAlbumActivity, which is given the video path and
     * duration; sound mode uses SelectPictureActivity. Each result comes back under its own
     * request code.
     */
    public void SelectPic()
    {
        if (isVideo)
        {
            Intent intent = new Intent(PublishRingActivity.this, SelectAlbumActivity.class);
            Bundle b = new Bundle();
            b.putString("videofilename", videofilename);
            b.putInt("during_seconds", during_seconds);
            intent.putExtras(b);
            startActivityForResult(intent, VIDEO_ALBUM_CODE);
        }
        else
        {
            startActivityForResult(new Intent(PublishRingActivity.this, SelectPictureActivity.class),
                    PIC_REQUST_CODE);
        }
    }

    /**
     * Makes a 360x360 thumbnail of the video, shows it as the cover, and writes it as a PNG to
     * publishAlbumPath so that selectedPicPath has a file to upload. If no thumbnail can be made,
     * selectedPicPath keeps its previous value.
     */
    public void initImage()
    {
        Bitmap bitmap = null;
        bitmap = getVideoThumbnail(videofilename, 360, 360, Images.Thumbnails.MINI_KIND);
        if (bitmap != null)
        {
            try
            {
                btn_pic.setImageBitmap(bitmap);
                hasSelectPic = true;
                File f = new File(RingApi.publishAlbumPath);
                selectedPicPath = RingApi.publishAlbumPath;

                // An older file at the same path is deleted first, so the cover always comes from
                // the current video.
                if (f.exists())
                {
                    f.delete();
                }
                FileOutputStream fos = new FileOutputStream(f);
                // PNG ignores the quality value; 100 is simply passed through.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Grabs a frame of the requested kind, then center-crops and scales it to width by height;
     * OPTIONS_RECYCLE_INPUT recycles the intermediate frame, and a null frame gives a null result.
     */
    public static Bitmap getVideoThumbnail(String filePath, int width, int height, int kind)
    {
        Bitmap bitmap = null;
        // 获取视频的缩略图
        Bitmap bitmap2 = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap2, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause for session tracking.
        MobclickAgent.onResume(this);
        // Resetting isFirst makes the first emoji-button tap after each resume show the keyboard
        // instead of the panel.
        isFirst = true;
    }

    @Override
    protected void onDestroy()
    {
        // The keyboard is hidden only if the views were bound; the activity is then removed from
        // both lists it joined in onCreate.
        if (et_content != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
        }

        ActivityStack.getInstance(this).removeActivity(TAG);
        ActivityStack.getInstance(this).removeClosableActivity(TAG);
        super.onDestroy();
    }

    public void initFaceList()
    {
        // The emoji assets are listed on a background thread, and the popup is built on the main
        // thread through MyApp.handler once facelist is filled.
        new Thread() {
            @Override
            public void run()
            {
                facelist = RingUtils.listEmojiAssets();
                MyApp.handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        enablePopUpView();
                    }
                });
            };
        }.start();
    }

    /**
     * Applies a new keyboard height only when it is above 100 px: resizes rl_face and updates the
     * emoji count per page of the current adapter.
     */
    private void changeKeyboardHeight(int height)
    {
        if (height > 100)
        {
            keyboardHeight = height;
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, keyboardHeight);
            rl_face.setLayoutParams(params);

            Screen_width = getWindowManager().getDefaultDisplay().getWidth();
            // Emoji cells are one seventh of the screen width, and the page holds as many rows as
            // fit in the height, times 6 per row; for a width of 1080 the cell is 154 px, so a
            // height of 800 fits 5 rows, giving 30 per page (integer division throughout).
            int every_page_num = keyboardHeight / (Screen_width / 7) * 6;

            if (Pageradapter != null)
            {
                Pageradapter.Every_page_num(every_page_num);
                Pageradapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a fresh pager adapter and PopupWindow from the current facelist and keyboardHeight,
     * then rebuilds the page dots. It replaces the popupWindow field each time it runs.
     */
    private void enablePopUpView()
    {

        ViewPager pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
        // Keeps up to three pages on each side of the current one alive while swiping.
        pager.setOffscreenPageLimit(3);

        Screen_width = getWindowManager().getDefaultDisplay().getWidth();
        int every_page_num = keyboardHeight / (Screen_width / 7) * 6;
        Pageradapter = new EmoticonsPagerAdapter(PublishRingActivity.this, facelist, null,
                et_content, every_page_num);

        pager.setAdapter(Pageradapter);

        // The popup is created non-focusable, so the text field keeps input focus while emojis are
        // inserted.
        popupWindow = new PopupWindow(popUpView, LayoutParams.MATCH_PARENT, keyboardHeight, false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss()
            {
                // However the popup closes, the placeholder area is hidden and the toggle is
                // unchecked.
                rl_face.setVisibility(View.GONE);
                iv_face.setChecked(false);
            }
        });
        initDot(popUpView, pager);
    }

    /**
     * Links the pager's page changes to a row of dot buttons, one per adapter page. Old dots are
     * removed first, so calling it again does not duplicate them.
     */
    private void initDot(View popUpView, ViewPager pager)
    {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                SetselectBtn(position);

            }
        });
        // The count must come from the adapter just set by enablePopUpView, which is why this runs
        // after setAdapter.
        int count = pager.getAdapter().getCount();
        Logger.log("", "" + count);
        LinearLayout linearliyout = (LinearLayout) popUpView.findViewById(R.id.linearLayout);
        linearliyout.removeAllViews();
        btns.clear();

        for (int i = 0; i < count; i++)
        {
            // Each dot is a 10 dp circle with 2 dp margins on either side; its selected state
            // shows which page is current.
            Button button = new Button(mContext);
            button.setBackgroundResource(R.drawable.circle_btn_drawable);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtils.dpToPx(mContext, 10), DensityUtils.dpToPx(mContext, 10));
            params.setMargins(DensityUtils.dpToPx(mContext, 2), 0,
                    DensityUtils.dpToPx(mContext, 2), 0);
            button.setLayoutParams(params);
            linearliyout.addView(button);
            btns.add(button);
        }

        // The pager starts on page 0, so the first dot is marked at once.
        SetselectBtn(0);

    }

    /**
     * Dot buttons in page order; index i matches pager page i.
     */
    private List<Button> btns = new ArrayList<Button>();

    /**
     * Clears every dot and marks the one at index; an index beyond the list leaves every dot
     * cleared.
     */
    private void SetselectBtn(int index)
    {
        for (Button btn : btns)
        {
            btn.setSelected(false);
        }
        if (btns.size() > index)
        {
            btns.get(index).setSelected(true);
        }
    }

    /**
     * Measures the keyboard on each global layout as the root height minus the visible frame
     * height and passes any change to changeKeyboardHeight. The listener stays registered for the
     * life of the view.
     */
    private void checkKeyboardHeight(final View parentLayout)
    {

        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout()
                    {

                        Rect r = new Rect();
                        parentLayout.getWindowVisibleDisplayFrame(r);

                        int screenHeight = parentLayout.getRootView().getHeight();
                        // For example, a root height of 1920 with a visible frame from 0 to 1100
                        // gives a difference of 820.
                        int heightDifference = screenHeight - (r.bottom - r.top);

                        // Comparing the string forms is the same as comparing the two ints; only a
                        // change is passed on, and changeKeyboardHeight still ignores values of
                        // 100 or less.
                        if (!String.valueOf(keyboardHeight).equals(String.valueOf(heightDifference)))
                        {
                            changeKeyboardHeight(heightDifference);
                        }
                    }
                });
    }

    @Override
    protected void onPause()
    {
        // The analytics pause is recorded before the superclass pause, mirroring onResume.
        MobclickAgent.onPause(this);
        super.onPause();

    }

}
