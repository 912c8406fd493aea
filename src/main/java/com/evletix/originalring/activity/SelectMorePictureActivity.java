/*
 * Lets the user pick up to a set number of photos, either from the device's MediaStore images
 * grouped by folder or by taking a new one with the camera, then joins the picks into a video and
 * opens EditVideoActivity with it. onCreate reads the limit from the "num" extra, and initView
 * builds the views and scans images through searchPics into an all-pictures folder plus one folder
 * per directory. Taps in the grid or results from the camera change selectedPic and checkBtns
 * together, then call observePics to refresh the strip of picks and the OK label. ok starts two
 * threads that share the static isover and process fields: one shows fake progress while the other
 * runs the FFmpeg concatenation and launches the editor.
 */
package com.evletix.originalring.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zm.ffmpeg.FFmpegSperate;
import com.evletix.originalring.R;
import com.evletix.originalring.adapter.HorizontalListViewAdapter;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.utils.DensityUtils;
import com.evletix.originalring.utils.ErrorLog;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SelectMorePictureActivity extends Activity {

    private String TAG = SelectMorePictureActivity.class.getSimpleName();

    private TextView selectBtn;
    private GridView picGrid;
    private ListView folderList;
    private ImageFolder imageAll;
    /**
     * Index 0 always holds imageAll, because initView adds it before searchPics creates the
     * per-directory folders.
     */
    private ArrayList<ImageFolder> imageFolders = new ArrayList<ImageFolder>();
    /**
     * Absolute paths of the picked images, in pick order. The grid toggles by contains, so a path
     * picked there never appears twice.
     */
    private ArrayList<String> selectedPic = new ArrayList<String>();
    private ImageFolder currentImageFolder;
    /**
     * Maps a directory path to its index in imageFolders, so searchPics can find an existing
     * folder without scanning the list.
     */
    private HashMap<String, Integer> dirs = new HashMap<String, Integer>();
    private int currentFolderIndex = 0;
    /**
     * The message code that the handler treats as a request to drop msg.obj from the picks.
     */
    public static final int REMOVE_IMG = 0x10;

    private Button okBtn;
    private ImageView backbtn;
    private MyGridAdapter mga;
    private MyListAdapter mla;
    private Context context;
    private ContentResolver contentResolver;

    private GridView horizontallistview;
    private HorizontalListViewAdapter horizontaladapter;

    private RelativeLayout select_pic_showhide;
    private ImageView select_pic_showhide_iv;
    /**
     * True while the strip of picks is expanded to 250dp, false while it is collapsed to 90dp.
     */
    private boolean isShow = false;
    /**
     * Upper bound on picks. Every add path refuses when size + 1 > MAX_NUM; with MAX_NUM 1 and one
     * pick, 2 > 1 blocks the add.
     */
    private int MAX_NUM = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_layout);

        context = this;
        contentResolver = this.getContentResolver();
        Intent intent = getIntent();
        // Falls back to 1 when the launching intent has no "num" extra.
        MAX_NUM = intent.getIntExtra("num", 1);
        initView();
        ActivityStack.getInstance(this).addClosableActivity(TAG, this);
    }

    private void initView() {

        horizontallistview = (GridView) findViewById(R.id.horizontallistview);

        select_pic_showhide_iv = (ImageView) findViewById(R.id.select_pic_showhide_iv);
        select_pic_showhide = (RelativeLayout) findViewById(R.id.select_pic_showhide);
        select_pic_showhide.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips between the collapsed 90dp height with the up arrow and the expanded 250dp
                // height with the down arrow.
                if (isShow) {
                    ViewGroup.LayoutParams lp = horizontallistview.getLayoutParams();
                    lp.height = DensityUtils.dpToPx(context, 90);
                    horizontallistview.setLayoutParams(lp);
                    select_pic_showhide_iv.setImageDrawable(getResources().getDrawable(R.mipmap.select_pic_up));
                } else {
                    ViewGroup.LayoutParams lp = horizontallistview.getLayoutParams();
                    lp.height = DensityUtils.dpToPx(context, 250);
                    horizontallistview.setLayoutParams(lp);
                    select_pic_showhide_iv.setImageDrawable(getResources().getDrawable(R.mipmap.select_pic_down));
                }
                isShow = !isShow;
            }
        });
        horizontaladapter = new HorizontalListViewAdapter(context, selectedPic);
        horizontaladapter.setHandler(handler);
        horizontallistview.setAdapter(horizontaladapter);
        // The pseudo folder gets a leading slash so that setPath's last-'/' split yields a name,
        // which the folder list shows with the slash removed.
        imageAll = new ImageFolder();
        imageAll.setPath("/所有图片");
        imageFolders.add(imageAll);
        currentImageFolder = imageAll;
        // Runs before the grid adapter is attached, so the first layout already counts the scanned
        // images.
        searchPics();
        picGrid = (GridView) findViewById(R.id.gridview);
        mga = new MyGridAdapter();
        picGrid.setAdapter(mga);
        picGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera cell. Picture cells handle their own taps through
                // listeners set in MyGridAdapter.getView.
                if (position == 0) {
                    if (selectedPic.size() + 1 > MAX_NUM) {
                        Toast.makeText(context, "最多只能选择" + MAX_NUM + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    goCamera();
                }
            }
        });
        folderList = (ListView) findViewById(R.id.listview);
        mla = new MyListAdapter();
        folderList.setAdapter(mla);
        folderList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps directly into imageFolders, so row 0 switches back to all
                // pictures.
                currentImageFolder = imageFolders.get(position);
                currentFolderIndex = position;
                hideListAnimation();
                mga.notifyDataSetChanged();
                // selectBtn is assigned later in initView, but this click can only arrive after
                // initView has returned.
                selectBtn.setText(currentImageFolder.getName());
            }
        });
        selectBtn = (TextView) findViewById(R.id.btn_select);
        selectBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                select();
            }
        });

        okBtn = (Button) findViewById(R.id.btn_ok);
        okBtn.setTextSize(11);
        backbtn = (ImageView) findViewById(R.id.btn_back);
        backbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fades in over 500ms. The caller must make the list visible first, as select does.
     */
    public void showListAnimation() {
    	AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
    	aa.setDuration(500);
    	folderList.startAnimation(aa);
    }
    
    /**
     * The list is set to GONE only when the fade ends, so it stays on screen and clickable while
     * it fades out.
     */
    public void hideListAnimation() {
    	AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
    	aa.setDuration(500);
    	folderList.startAnimation(aa);
    	aa.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				folderList.setVisibility(View.GONE);
			}
		});
    }
    
    /**
     * Request code that onActivityResult matches against the camera result.
     */
    private int GET_PIC_FROM_CAMERA = 12;
    /**
     * Set by getUriFromCamera just before the camera starts and read back in onActivityResult.
     */
    private String filePath;

    private void goCamera() {
        // The camera is launched only when external storage is mounted. Otherwise a toast is shown
        // and nothing changes.
        String status = Environment.getExternalStorageState();

        if (status.equals(Environment.MEDIA_MOUNTED)) {

            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            it.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromCamera());
            SelectMorePictureActivity.this.startActivityForResult(it, GET_PIC_FROM_CAMERA);

        } else {
            Toast.makeText(SelectMorePictureActivity.this, "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Names the target file with the pattern yyyyMMdd_HHmmss in the public Pictures directory, so
     * two shots taken in the same second get the same path. filePath records it for the result.
     */
    private Uri getUriFromCamera() {
        File saveDir = null;
        String filename = "";
        String timeStamp;
        File image;
        saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        timeStamp = format.format(new Date());
        filename = timeStamp + ".jpg";

        image = new File(saveDir, filename);
        filePath = image.getAbsolutePath();
        return Uri.fromFile(image);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("XRF", "selectPic onActivityResult...");
        if (requestCode == GET_PIC_FROM_CAMERA) {
            Logger.debug("XRF", "selectPic onActivityResult...GET_PIC_FROM_CAMERA");
            // A cancelled capture, or one with no recorded target, leaves the selection unchanged.
            if (resultCode == Activity.RESULT_OK && filePath != null) {
                Logger.debug("XRF", "selectPic onActivityResult...GET_PIC_FROM_CAMERA...RESULT_OK");
                selectedPic.add(filePath);
                // The photo has no check button in the grid; null keeps checkBtns in step.
                checkBtns.add(null);
                observePics();
            }
        }
    }

    /**
     * Toggles the folder list. Showing it also refreshes the check mark that points at the current
     * folder.
     */
    private void select() {
        if (folderList.getVisibility() == View.VISIBLE) {
            hideListAnimation();
        } else {
            folderList.setVisibility(View.VISIBLE);
            showListAnimation();
            mla.notifyDataSetChanged();
        }
    }

    /**
     * With nothing picked this just closes the screen. Otherwise it shows a wait dialog and joins
     * the picks on two background threads.
     */
    public void ok(View view) {
        if (selectedPic == null || selectedPic.size() == 0) {
            finish();
            return;
        }
        RingUtils.postWaitDialogCancelable(context, "正在合成...", "", false);
        final Intent intent = new Intent(this, EditVideoActivity.class);
        // Carries every extra of the launching intent, "num" included, over to the editor.
        intent.putExtras(getIntent());
        // Resets the shared static progress state before either thread reads it.
        isover = false;
        process = 0;
        // Fake progress shown while the images are being concatenated
        new Thread(new Runnable() {

			@Override
			public void run() {
				// Each second adds round(100 / (2n)) for n picks. With n = 3 that is 16.67 + 0.5,
				// giving 17, which reaches 102 after six ticks and is clamped to 100. With 101 or
				// more picks the step rounds to 0, so the text stays at 0% until the other thread
				// sets isover.
				while (!isover) {
					if (process >= 100) {
						isover = true;
					} else {
						int val = (int) (100f / (selectedPic.size() * 2) + 0.5);
						process += val;
						if (process >= 100) {
							process = 100;
							isover = true;
						}
						RingUtils.updateWaitDialogText("合成中 " + process + "%");
					}

					try {
						Logger.debug("GBMV", "SLEEP");
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Runs once the loop ends, whether the progress reached 100 or the concat thread
				// set isover.
				RingUtils.updateWaitDialogText( "合成成功请稍候...");
				isover = false;
				process = 0;

			}
		}).start();
        
		// The concatenation call blocks this thread. time and time2 bracket it for the debug log,
		// and setting isover afterwards stops the progress loop at its next check.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Tells the editor that its input is a video built from pictures.
				intent.putExtra("isMV", true);

				// Creates the output directory before FFmpeg writes concat.mp4 into it.
				File file = new File(RingApi.filesDir);
				if (!file.exists()) {
					Logger.debug("XRF", "create dir "+RingApi.filesDir);
					file.mkdirs();
				}

				long time = System.currentTimeMillis();


				FFmpegSperate.doConcat_img(selectedPic,RingApi.filesDir + "concat.mp4",RingApi.rootDir);

				long time2 = System.currentTimeMillis();
				
				
				isover = true;
				process = 0;
				
				// Success is judged only by whether concat.mp4 exists after the call.
				File f = new File(RingApi.filesDir + "concat.mp4");
				if(f.exists()) {
					//合成成功
					Logger.debug("GBMV", "TIME_:" + (time2 - time) + " PICS_:" + selectedPic.size() + " RETSIZE_:" + new File(RingApi.filesDir + "concat.mp4").length());

					// If normal.m4a is present, its path becomes FFmpegSperate.mediaFile.
					// Otherwise the bundled resource files are copied into filesDir and the file
					// is checked again below.
					File normalAudioFile = new File(RingApi.filesDir+"normal.m4a");
					if(normalAudioFile.exists()){
						Logger.debug("XRF", "文件存在:"+normalAudioFile.getAbsoluteFile());
						FFmpegSperate.mediaFile = normalAudioFile.getAbsolutePath();
					}
					else{
						Logger.debug("XRF", "文件不存在...复制...");
						ErrorLog.copyResourceFiles(SelectMorePictureActivity.this.context, RingApi.filesDir);
					}
					if(!normalAudioFile.exists()) {
						RingUtils.showToast(context, "解压资源文件失败!");
					} else {
						// Makes sure the recording directory exists before the editor opens.
						File af = new File(RingApi.recordPath);
						if(!af.exists()) {
							af.mkdirs();
						}
						intent.putExtra("videofilename", RingApi.filesDir + "concat.mp4");
						RingUtils.dismissWaitDialog();
						SelectMorePictureActivity.this.startActivity(intent);
					}
				} else {
					//合成失败
					RingUtils.dismissWaitDialog();
					RingUtils.showToast(context, "合成视频失败!");
					SelectMorePictureActivity.this.finish();
				}
			}
		}).start();

    }
    
    

    /**
     * Queries only the DATA column of external images, newest first by DATE_ADDED. Every row whose
     * path is non-empty, has a parent directory and passes RingUtils.isValidImage goes into
     * imageAll and into the folder for its directory.
     */
    private void searchPics() {
        Cursor mCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA }, "",
                null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        // A null cursor or an empty result leaves only the empty all-pictures folder.
        if (mCursor == null || !mCursor.moveToFirst()) {
            return;
        }
        int index = mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
        do {
            String path = mCursor.getString(index);
            if (TextUtils.isEmpty(path)) {
                // Inside a do-while, continue jumps to the moveToNext condition, so the cursor
                // still advances.
                continue;
            }
            File file = new File(path);
            File parentFile = file.getParentFile();
            if (parentFile == null) {
                continue;
            }
            String dirPath = parentFile.getPath();
            if (RingUtils.isValidImage(path)) {
                imageAll.images.add(path);
                ImageFolder imageFolder = null;
                if (!dirs.containsKey(dirPath)) {
                    imageFolder = new ImageFolder();
                    imageFolder.setPath(dirPath);
                    imageFolders.add(imageFolder);
                    // The folder was just appended, so indexOf returns size - 1.
                    dirs.put(dirPath, imageFolders.indexOf(imageFolder));
                } else {
                    imageFolder = imageFolders.get(dirs.get(dirPath));
                }
                imageFolder.images.add(path);
            }

        } while (mCursor.moveToNext());

    }

    /**
     * One row per entry of imageFolders, with the all-pictures entry first.
     */
    class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageFolder imageFolder = imageFolders.get(position);
            FolderViewHolder holder = null;
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.list_dir_item, null);
                holder = new FolderViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.id_dir_item_name);
                holder.countText = (TextView) convertView.findViewById(R.id.id_dir_item_count);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.choose);
                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }
            // Only imageAll can be empty, because searchPics creates a directory folder only when
            // it adds a path to it. Such a row is returned without binding.
            if (imageFolder.images.size() == 0) {
                return convertView;
            }
            String name = imageFolder.getName();
            // Names begin with '/', so the first character is skipped. "/DCIM" is shown as "DCIM".
            holder.nameText.setText(name.substring(1, name.length()));
            holder.countText.setText(imageFolder.images.size() + " 张");

            // The first image is the newest one, because of the DESC query order, and it serves as
            // the folder thumbnail.
            com.bumptech.glide.Glide.with(context).load("file://" + imageFolder.images.get(0)).centerCrop()
                    .placeholder(R.color._db).crossFade().into(holder.thumbnail);

            // A reference comparison, so only the exact ImageFolder object in use gets the check
            // mark.
            holder.checkIcon.setVisibility(currentImageFolder == imageFolder ? View.VISIBLE : View.GONE);

            return convertView;
        }

        class FolderViewHolder {
            ImageView thumbnail;
            TextView nameText;
            TextView countText;
            ImageView checkIcon;
        }
    }

    /**
     * The count is the number of images plus 1, because of the camera cell, so a picture sits at
     * position - 1 in currentImageFolder.images.
     */
    class MyGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentImageFolder.images.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return currentImageFolder.images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PictureViewHolder holder;
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.grid_item_picture, null);
                holder = new PictureViewHolder();
                holder.checkBox = (Button) convertView.findViewById(R.id.check);
                holder.photo = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                holder = (PictureViewHolder) convertView.getTag();
            }
            // The camera cell hides its check button and returns early, before any picture
            // binding.
            if (position == 0) {
                holder.checkBox.setVisibility(View.GONE);
                holder.photo.setVisibility(View.VISIBLE);
                holder.photo.setImageResource(R.mipmap.pickphotos_to_camera_normal);
                holder.photo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedPic.size() + 1 > MAX_NUM) {
                            Toast.makeText(context, "最多只能选择" + MAX_NUM + "张图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        goCamera();
                    }
                });
                return convertView;
            }
            final int position2 = position - 1;
            holder.checkBox.setVisibility(View.VISIBLE);

            com.bumptech.glide.Glide.with(context).load("file://" + currentImageFolder.images.get(position2)).centerCrop()
                    .placeholder(R.color._db).crossFade().into(holder.photo);

            final String imagePath = currentImageFolder.images.get(position2);

            holder.checkBox.setOnClickListener(new OnClickListener() {


				@Override
                public void onClick(View v) {
                    // The limit is checked only when adding. Unchecking a picked image is always
                    // allowed.
                    if (!v.isSelected()) {
                        if (selectedPic.size() + 1 > MAX_NUM) {
                            Toast.makeText(context, "最多只能选择" + MAX_NUM + "张图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Membership in selectedPic decides between removing and adding, and checkBtns
                    // is changed in the same step so both lists keep the same order.
                    if (selectedPic.contains(imagePath)) {
                        checkBtns.remove((Button) v);
                        selectedPic.remove(imagePath);
                        observePics();
                    } else {
                        checkBtns.add((Button) v);
                        selectedPic.add(imagePath);
                        observePics();
                    }
                    // OK is enabled exactly when at least one picture is picked.
                    okBtn.setEnabled(selectedPic.size() > 0);
                    v.setSelected(selectedPic.contains(imagePath));

                }
            });

            final Button checkBox = holder.checkBox;

            // Cells are recycled, so the check state is rebuilt from selectedPic on every bind.
            holder.checkBox.setSelected(selectedPic.contains(imagePath));

            // Tapping the photo toggles the pick just as the check button does, and updates that
            // same button.
            holder.photo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkBox.isSelected()) {
                        if (selectedPic.size() + 1 > MAX_NUM) {
                            Toast.makeText(context, "最多只能选择" + MAX_NUM + "张图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (selectedPic.contains(imagePath)) {
                        checkBtns.remove(checkBox);
                        selectedPic.remove(imagePath);
                        observePics();
                    } else {
                        checkBtns.add(checkBox);
                        selectedPic.add(imagePath);
                        observePics();
                    }
                    okBtn.setEnabled(selectedPic.size() > 0);
                    checkBox.setSelected(selectedPic.contains(imagePath));
                }
            });

            return convertView;
        }

        class PictureViewHolder {
            ImageView photo;
            Button checkBox;
        }
    }

    /**
     * Holds a folder's path, its display name and the image paths found in it.
     */
    class ImageFolder {
        private String name;
        private String path;
        public ArrayList<String> images = new ArrayList<String>();

        public void setPath(String path) {
            this.path = path;
            // Keeps the last slash, so "/storage/x/DCIM" gives the name "/DCIM".
            this.name = this.path.substring(this.path.lastIndexOf("/"));
        }

        @SuppressWarnings("unused")
        private String getName() {
            return name;
        }

    }

    /**
     * Created as a field while the Activity is constructed on the main thread, so messages are
     * handled on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case REMOVE_IMG:
                // Uses the index within selectedPic to remove the matching entry of checkBtns.
                int index = selectedPic.indexOf(msg.obj);
                selectedPic.remove(msg.obj);
                // Takes the index before removing: checkBtns gets an entry with each picked picture.
                // Grid cells are recycled, so a stored button may show another picture by now:
                // the grid binds its cells again, each check from selectedPic.
                mga.notifyDataSetChanged();
                checkBtns.remove(index);
                observePics();
                return;
            }
        }
    };

    /**
     * Parallel to selectedPic, with the same size and order. A camera photo has a null entry here.
     */
    private List<Button> checkBtns = new ArrayList<Button>();

    /**
     * Refreshes the OK label as "(n/MAX)" and shows the strip of picks only when something is
     * picked. The expand toggle is offered only above 4 picks, and at 4 or fewer the strip is
     * reset to its collapsed 90dp state.
     */
    private void observePics() {

        if (selectedPic.size() == 0) {
            okBtn.setText("完成");
            horizontallistview.setVisibility(View.GONE);
        } else {
            horizontallistview.setVisibility(View.VISIBLE);
            okBtn.setText("完成(" + selectedPic.size() + "/" + MAX_NUM + ")");
            if (selectedPic.size() > 4) {
                select_pic_showhide.setVisibility(View.VISIBLE);
            } else {

                ViewGroup.LayoutParams lp = horizontallistview.getLayoutParams();
                lp.height = DensityUtils.dpToPx(context, 90);
                horizontallistview.setLayoutParams(lp);
                select_pic_showhide_iv.setImageDrawable(getResources().getDrawable(R.mipmap.select_pic_up));
                isShow = false;
                select_pic_showhide.setVisibility(View.GONE);
            }

        }
        horizontaladapter.setData(selectedPic);
        horizontaladapter.notifyDataSetChanged();
        // Scrolls the strip toward its end, where the newest pick is.
        horizontallistview.smoothScrollToPositionFromTop(selectedPic.size(), 0, 500);

    };

    /**
     * Static, so these two fields are shared by both threads that ok starts and by every instance
     * of this screen.
     */
    private static boolean isover = false;
    private static int process = 0;

    @Override
    protected void onResume() {
        // Reports the page to Umeng analytics on resume, paired with onPause below.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }


}
