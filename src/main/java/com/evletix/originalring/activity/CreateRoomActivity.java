/*
 * Lets the user create a room by typing a title, picking one of four content kinds (video, music,
 * picture or text) and choosing a cover, then uploads the files and passes a RoomItem to
 * createTribe. The chosen kind is held in currentResource, and tapping a kind tab clears any
 * earlier pick. Picture picks come back through onActivityResult, while video and sound picks
 * arrive through the static FinishBroadcast receiver, which writes into the static fields path,
 * icon, hasData, hasIcon and chose_iv. Because that state is static, the receiver relies on an
 * instance having run initView, and onCreate resets both flags so an earlier screen's choice does
 * not carry over. btn_ok checks the title, the content and the cover before any upload, and closes
 * the screen on success or on any exception.
 */
package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.download.UploadManager;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RoomItem;
import com.evletix.originalring.utils.Constants;
import com.evletix.originalring.utils.DensityUtils;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.view.umeng.UmengImManager;

public class CreateRoomActivity extends Activity implements
        View.OnClickListener {
    /**
     * Request code for choosing a cover in video or music mode; picture and text modes use the
     * literal request codes 3 and 4 instead.
     */
    private static final int MUSIC_GET_ICON = 0x123;
    /**
     * True once content exists: a video or sound file from the broadcast, or a picture in picture
     * mode. Text mode never sets it and checks word_et instead.
     */
    private static boolean hasData = false;
    /**
     * True once a cover exists, either a picked picture or a video thumbnail. btn_ok refuses to
     * create a room in any mode while it is false.
     */
    private static boolean hasIcon = false;
    /**
     * Path of the chosen content file. In text mode it holds the picked cover's path instead, and
     * clearSelect resets it to empty.
     */
    private static String path = "";
    /**
     * Decoded cover bitmap. btn_ok writes it to Constants.publishAlbumPath before uploading the
     * cover.
     */
    private static Bitmap icon = null;
    private EditText chat_name_edit_area;
    private ImageView btn_back;
    private Button btn_ok;
    private TextView chat_video_tv, chat_music_tv, chat_pic_tv, chat_word_tv;
    private LinearLayout chat_edit_area;
    private EditText word_et;
    private Drawable normaldDrawable;
    private Drawable selectedDrawable;
    /**
     * Static so that FinishBroadcast, which has no reference to the activity, can update the
     * preview tile.
     */
    private static ImageView chose_iv;
    /**
     * Set in onCreate and used by the static receiver to load resources.
     */
    private static Context mContext;
    /**
     * Selected kind: 1 video, 2 music, 3 picture, 4 text. Its number is also written into RoomItem
     * as the type string. The screen starts in video mode.
     */
    private int currentResource = 1;
    /**
     * Logged-in user, who becomes the room creator; btn_ok reads its name and pid.
     */
    private Person pdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_create_room_activity);
        mContext = this;
        // The static flags outlive any single activity, so they are cleared on each new screen.
        hasData = hasIcon = false;
        pdata = Person.getPersonData(mContext);
        // With no user data, only a toast is shown and initView is skipped, so no click listeners
        // are attached.
        if (pdata == null) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        } else {
            initView();
        }
    }

    private void initView() {
        // setCompoundDrawables draws with the drawable's existing bounds, so both drawables get
        // bounds from their minimum size; without bounds nothing would appear.
        normaldDrawable = getResources().getDrawable(
                R.mipmap.target_normal);
        normaldDrawable.setBounds(0, 0, normaldDrawable.getMinimumWidth(),
                normaldDrawable.getMinimumHeight());
        selectedDrawable = getResources().getDrawable(
                R.mipmap.target_selected);
        selectedDrawable.setBounds(0, 0, selectedDrawable.getMinimumWidth(),
                selectedDrawable.getMinimumHeight());
        chat_name_edit_area = (EditText) findViewById(R.id.chat_name_edit_area);

        chat_video_tv = (TextView) findViewById(R.id.chat_video_tv);
        chat_video_tv.setOnClickListener(this);

        chat_music_tv = (TextView) findViewById(R.id.chat_music_tv);
        chat_music_tv.setOnClickListener(this);

        chat_pic_tv = (TextView) findViewById(R.id.chat_pic_tv);
        chat_pic_tv.setOnClickListener(this);

        chat_word_tv = (TextView) findViewById(R.id.chat_word_tv);
        chat_word_tv.setOnClickListener(this);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        chat_edit_area = (LinearLayout) findViewById(R.id.chat_edit_area);
        word_et = (EditText) findViewById(R.id.chose_text);

        chose_iv = (ImageView) findViewById(R.id.chose_pic);
        // What the preview tile opens depends on the mode. In video or music mode, the first tap
        // opens SelectPublishActivity with startActivity, so the content comes back through
        // FinishBroadcast rather than onActivityResult. Once hasData is true, later taps open the
        // picture chooser to replace the cover. Picture and text modes always open the picture
        // chooser.
        chose_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentResource == 1) {
                    if (!hasData) {
                        Intent intent = new Intent(CreateRoomActivity.this,
                                SelectPublishActivity.class);
                        // The needshow and publishtype extras differ between video (2, "4") and
                        // music (3, "5").
                        intent.putExtra("needshow", 2);
                        intent.putExtra("publishtype", "4");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CreateRoomActivity.this,
                                SelectPictureActivity.class);
                        startActivityForResult(intent, MUSIC_GET_ICON);
                    }
                }
                if (currentResource == 2) {
                    if (!hasData) {
                        Intent intent = new Intent(CreateRoomActivity.this,
                                SelectPublishActivity.class);
                        intent.putExtra("publishtype", "5");
                        intent.putExtra("needshow", 3);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CreateRoomActivity.this,
                                SelectPictureActivity.class);
                        startActivityForResult(intent, MUSIC_GET_ICON);
                    }
                }
                if (currentResource == 3) {
                    Intent intent = new Intent(CreateRoomActivity.this,
                            SelectPictureActivity.class);
                    startActivityForResult(intent, 3);
                }
                if (currentResource == 4) {
                    Intent intent = new Intent(CreateRoomActivity.this,
                            SelectPictureActivity.class);
                    startActivityForResult(intent, 4);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In picture mode the picked picture is both content and cover, so path, icon and both
        // flags are set together.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            path = data.getStringExtra("selectedpicPath");
            Logger.log("", path + "");
            icon = RingUtils.decodeSampledBitmap(path, -1, -1);
            chose_iv.setImageBitmap(icon);
            hasIcon = true;
            hasData = true;
        } else if (requestCode == MUSIC_GET_ICON && resultCode == RESULT_OK) {
            // 音乐文件和视频文件的封面: path keeps the content, the cover goes up from icon
            String cover = data.getStringExtra("selectedpicPath");
            // The cover path goes into a local variable so that path keeps the video or sound file
            // chosen earlier.
            icon = RingUtils.decodeSampledBitmap(cover, -1, -1);
            Logger.log("", "MUSIC_GET_ICON" + icon);
            chose_iv.setImageBitmap(icon);
            hasIcon = true;
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            // In text mode the picture is only the cover; hasData stays false because the content
            // is the typed text.
            path = data.getStringExtra("selectedpicPath");
            icon = RingUtils.decodeSampledBitmap(path, -1, -1);
            Logger.log("", "TYPE_WORD" + path);
            chose_iv.setImageBitmap(icon);
            hasIcon = true;
        }
    }

    /**
     * Only the flags, path, text box and images are reset; icon and currentResource are left as
     * they are. Callers set the new mode right after this call.
     */
    private void clearSelect() {
        // 将之前选择的内容置空
        hasData = false;
        hasIcon = false;
        path = "";
        word_et.setVisibility(View.GONE);
        chose_iv.setImageDrawable(getResources().getDrawable(
                R.mipmap.choose_source));
        chat_video_tv.setCompoundDrawables(normaldDrawable, null, null, null);
        chat_music_tv.setCompoundDrawables(normaldDrawable, null, null, null);
        chat_pic_tv.setCompoundDrawables(normaldDrawable, null, null, null);
        chat_word_tv.setCompoundDrawables(normaldDrawable, null, null, null);
    }

    @Override
    public void onClick(View view) {

        // Handles back, confirm and the four kind tabs; the preview tile has its own listener in
        // initView.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:
                // Because the title is trimmed, a title of only spaces counts as empty and is
                // rejected.
                String name = chat_name_edit_area.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(mContext, "一个好房间需要一个吸引人的标题~", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Everything from building the item to createTribe runs inside this try, so
                    // any exception shows a failure toast and closes the screen without creating a
                    // room.
                    try {
                        RoomItem roomItem = new RoomItem();
                        // For example, music mode gives the type "2".
                        roomItem.setType(currentResource + "");
                        roomItem.setCreatorName(pdata.getUserName());
                        roomItem.setCreatorPid(pdata.getUserPid());
                        roomItem.setTitle(name);

                        // Each case returns early without finishing when content or cover is
                        // missing, so the user stays on the screen. createTribe is reached only
                        // after a case fills in the item.
                        switch (currentResource) {
                            case 1:
                                // 选择了video
                                if (!hasData) {
                                    Toast.makeText(mContext, "", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                } else {
                                    if (!hasIcon) {
                                        // 缺少图片
                                        Toast.makeText(mContext, "房间缺少封面",
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        // 将Bitmap保存成文件上传
                                        DensityUtils.saveBitmap(Constants.publishAlbumPath, icon);
                                        // The cover bitmap is saved to the fixed publishAlbumPath
                                        // file and uploaded from there. The room stores the name
                                        // from getFileSavePath, not the local path, and kind "3"
                                        // is used for every cover upload.
                                        String albumName = UploadManager
                                                .getFileSavePath("3");
                                        UploadManager.uploadInBackground(
                                                albumName, Constants.publishAlbumPath, "3");
                                        // 并且上传源文件
                                        String filename = UploadManager
                                                .getFileSavePath("1");
                                        // The video file at path is uploaded under its own name
                                        // with kind "1", and that name becomes the room content.
                                        UploadManager.uploadInBackground(
                                                filename, path, "1");

                                        // Sets an app-wide flag on MyApp before the room is
                                        // created; the same line is repeated in every mode.
                                        MyApp.getInstance().FromOtherActivityToMainActivity = true;
                                        roomItem.setMediaType("TYPE_VIDEO");
                                        roomItem.setContent(filename);
                                        roomItem.setCover(albumName);
                                    }
                                }
                                break;
                            case 2:
                                // 选择了music
                                if (!hasData) {
                                    Toast.makeText(mContext, "", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                } else {
                                    if (!hasIcon) {
                                        // 缺少图片
                                        Toast.makeText(mContext, "房间缺少封面",
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        // 将Bitmap保存成文件上传
                                        DensityUtils.saveBitmap(Constants.publishAlbumPath, icon);
                                        String albumName = UploadManager
                                                .getFileSavePath("3");
                                        UploadManager.uploadInBackground(
                                                albumName, Constants.publishAlbumPath, "3");
                                        // 并且上传源文件
                                        String filename = UploadManager
                                                .getFileSavePath("2");
                                        // Same as the video case, except the sound file goes up
                                        // with kind "2" and the media type is TYPE_MUSIC.
                                        UploadManager.uploadInBackground(
                                                filename, path, "2");

                                        MyApp.getInstance().FromOtherActivityToMainActivity = true;
                                        roomItem.setMediaType("TYPE_MUSIC");
                                        roomItem.setContent(filename);
                                        roomItem.setCover(albumName);
                                    }
                                }
                                break;
                            case 3:
                                // 选择了图片
                                if (!hasData) {
                                    Toast.makeText(mContext, "", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                } else {
                                    if (!hasIcon) {
                                        // 缺少图片
                                        Toast.makeText(mContext, "房间缺少封面",
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        // 将Bitmap保存成文件上传
                                        DensityUtils.saveBitmap(Constants.publishAlbumPath, icon);
                                        String albumName = UploadManager
                                                .getFileSavePath("3");
                                        // Picture mode uploads the picked file at path rather than
                                        // the saved bitmap, and one uploaded name serves as both
                                        // content and cover.
                                        UploadManager.uploadInBackground(
                                                albumName, path, "3");

                                        MyApp.getInstance().FromOtherActivityToMainActivity = true;
                                        // Picture rooms get an empty media type, while the other
                                        // modes get TYPE_VIDEO, TYPE_MUSIC or TYPE_WORD.
                                        roomItem.setMediaType("");
                                        roomItem.setContent(albumName);
                                        roomItem.setCover(albumName);
                                    }
                                }
                                break;
                            case 4:
                                // 选择了文字
                                String words = word_et.getText().toString().trim();
                                // Text mode requires non-empty trimmed text in place of hasData,
                                // but it still needs a cover.
                                if (TextUtils.isEmpty(words)) {
                                    Toast.makeText(mContext, "", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                } else {
                                    if (!hasIcon) {
                                        // 缺少图片
                                        Toast.makeText(mContext, "房间缺少封面",
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        // 将Bitmap保存成文件上传
                                        DensityUtils.saveBitmap(Constants.publishAlbumPath, icon);
                                        String albumName = UploadManager
                                                .getFileSavePath("3");
                                        UploadManager.uploadInBackground(
                                                albumName, Constants.publishAlbumPath, "3");
                                        MyApp.getInstance().FromOtherActivityToMainActivity = true;
                                        roomItem.setMediaType("TYPE_WORD");
                                        // The content is the typed text itself rather than an
                                        // uploaded file name; only the cover is uploaded.
                                        roomItem.setContent(words);
                                        roomItem.setCover(albumName);
                                    }
                                }
                                break;
                        }

                        // createTribe receives the finished item, and the screen closes right
                        // after it returns.
                        UmengImManager.createTribe(mContext, roomItem);
                        finish();
                    } catch (Exception ex) {
                        Toast.makeText(CreateRoomActivity.this, "创建失败!稍后重试",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;
            case R.id.chat_video_tv:
                // clearSelect must run first because it resets all four tabs to the normal marker;
                // marking the tab before it would be undone.
                clearSelect();
                chat_video_tv.setCompoundDrawables(selectedDrawable, null, null,
                        null);
                currentResource = 1;
                break;
            case R.id.chat_music_tv:
                clearSelect();
                chat_music_tv.setCompoundDrawables(selectedDrawable, null, null,
                        null);
                currentResource = 2;
                break;
            case R.id.chat_pic_tv:
                clearSelect();
                chat_pic_tv.setCompoundDrawables(selectedDrawable, null, null,
                        null);
                currentResource = 3;
                break;
            case R.id.chat_word_tv:
                clearSelect();
                // The text box is shown only in text mode; clearSelect hides it again when another
                // tab is chosen.
                word_et.setVisibility(View.VISIBLE);
                word_et.requestFocus();
                chat_word_tv.setCompoundDrawables(selectedDrawable, null, null,
                        null);
                currentResource = 4;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // The analytics agent gets matching resume and pause calls on each visible period, both
        // using mContext.
        MobclickAgent.onResume(mContext);
        super.onResume();

    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(mContext);
        super.onPause();
    }

    /**
     * Receives the chosen video or sound file name and writes it into the static selection state.
     * Both extras are checked separately, so if an intent carries both, the sound branch runs last
     * and its path wins.
     */
    public static class FinishBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String video_path = intent.getStringExtra("videofilename");
            Logger.log("", "onReceive...");
            // For a video, a 360 by 360 mini thumbnail becomes the cover, so both flags turn true;
            // a later tap on the tile can replace that cover.
            if (video_path != null) {
                path = video_path;
                Logger.log("", "TYPE_VIDEO" + path);
                // 预览视频的缩略图
                icon = PublishRingActivity.getVideoThumbnail(path, 360, 360,
                        MediaStore.Images.Thumbnails.MINI_KIND);
                chose_iv.setImageBitmap(icon);
                hasData = true;
                hasIcon = true;
            }
            String voice_path = intent.getStringExtra("soundfilename");
            // For a sound file, the tile shows a default shape and both flags are set, so btn_ok
            // goes on to upload icon as the cover.
            if (voice_path != null) {
                path = voice_path;
                Logger.log("", "TYPE_MUSIC" + path);
                // 音频类型的封面使用默认图片显示
                chose_iv.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.list_icon_shape));
                hasData = true;
                hasIcon = true;
            }
        }
    }
}
