/*
 * Lets the user pick one picture for the caller, either from the device image library grouped by
 * folder or from a new camera shot, and returns its path in the "selectedpicPath" result extra.
 * searchPics fills imageFolders once at start, with a catch-all folder at index 0. MyListAdapter
 * shows the folders, and MyGridAdapter shows the current folder's pictures behind a leading camera
 * tile. ok() copies the chosen file into a temp folder, then either returns it or sends it to a
 * crop activity when "needcut" is true. Camera and crop results come back through
 * onActivityResult, told apart by request code, and filePath and IMAGE_FILE_LOCATION_CUT carry the
 * output paths from each launch to its result.
 */
package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.evletix.originalring.R;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectPictureActivity extends Activity {

	/**
	 * Index 0 is always imageAll, added before searchPics runs; each later entry is one parent
	 * directory, in the order the query first meets it.
	 */
	private ArrayList<ImageFolder> imageFolders = new ArrayList<ImageFolder>();// 图片文件夹列表
	private ContentResolver contentResolver;// 内容解析器
	private ListView folderList;// 选择文件夹的列表
	private GridView picGrid;// 选择图片的网格
	private TextView selectBtn;// 选择按钮
	private Button okBtn;// 完成按钮
	private Context context;
	/**
	 * Gets every image path the query accepts, so its pictures list is the union of all other
	 * folders.
	 */
	private ImageFolder imageAll;// 所有图片的对象
	private ImageFolder currentImageFolder;// 当前选中的图片文件夹
	/**
	 * Holds at most one path after any grid click, since both click handlers clear it before
	 * adding; ok() reads only element 0.
	 */
	private ArrayList<String> selectedPic = new ArrayList<String>();// 被选中的图片
	/**
	 * Maps a directory path to its index in imageFolders, so searchPics can find an existing
	 * folder without scanning the list.
	 */
	private HashMap<String, Integer> dirs = new HashMap<String, Integer>();// 存放文件夹路径和文件夹在集合中的位置
	private int currentFolderIndex = 0;// 当前选中的文件夹下标
	/**
	 * Read from the "needcut" extra, default true; when set, both camera and library picks go
	 * through the 1:1 crop step before returning.
	 */
	private boolean needCut = true;
	/**
	 * Target file the camera is told to write to; set in getUriFromCamera before the capture
	 * starts and read back in onActivityResult.
	 */
	private String filePath;
	/**
	 * Crop output path, chosen just before each crop launch and returned when the crop comes back
	 * with RESULT_OK.
	 */
	private String IMAGE_FILE_LOCATION_CUT;// 最终裁剪的图像路径
	/**
	 * The two request codes must differ, because onActivityResult routes camera and crop results
	 * by them alone.
	 */
	private static final int TAILOR_PIC_CODE = 11;// 裁剪图像的请求码
	private int GET_PIC_FROM_CAMERA = 12;
	private ImageView backbtn;// 返回按钮
	/**
	 * Check views that have been marked selected, kept so clearSelected can unmark them even after
	 * the grid has rebound their cells.
	 */
	private List<View> selectBtns = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_layout);
		context = this;
		contentResolver = getContentResolver();
		needCut = getIntent().getBooleanExtra("needcut", true);
		initView();
	}

	private void initView() {
		// The catch-all folder is created first and made current, so the grid opens showing every
		// picture.
		imageAll = new ImageFolder();
		imageAll.setPath("/所有图片");
		imageFolders.add(imageAll);
		currentImageFolder = imageAll;

		// Runs the media query synchronously before the adapters are attached, so both adapters
		// see full lists on first layout.
		searchPics();

		picGrid = (GridView) findViewById(R.id.gridview);
		mga = new MyGridAdapter();
		picGrid.setAdapter(mga);
		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only position 0 is handled here; taps on picture cells go to the listeners
				// MyGridAdapter sets on each cell's views.
				if (position == 0) {
					goCamera();
				}
			}
		});

		folderList = (ListView) findViewById(R.id.listview);
		mla = new MyListAdapter();
		folderList.setAdapter(mla);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Switching folder rebinds the grid from the new folder; selectedPic is kept, so a
				// pick made in another folder stays selected.
				currentImageFolder = imageFolders.get(position);
				currentFolderIndex = position;
				hideListAnimation();
				mga.notifyDataSetChanged();
				// The button shows folderName as stored, leading slash included, e.g. "/Camera".
				selectBtn.setText(currentImageFolder.getFolderName());
			}
		});

		selectBtn = (TextView) findViewById(R.id.btn_select);// 用于当前选中文件的相关信息展示
		selectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				select();
			}
		});

		okBtn = (Button) findViewById(R.id.btn_ok);
		backbtn = (ImageView) findViewById(R.id.btn_back);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 显示动画
	 */
	public void showListAnimation() {
		// Slides the list from one own-height below its place up to its place (Y from 1 to 0,
		// relative to self) over 200 ms; select() makes it VISIBLE first.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		folderList.startAnimation(animation);
	}

	/**
	 * 隐藏动画
	 */
	public void hideListAnimation() {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1f);
		animation.setDuration(200);
		folderList.startAnimation(animation);
		// GONE is set only when the slide ends, so the list stays drawn while moving out and
		// select() still sees VISIBLE until then.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				folderList.setVisibility(View.GONE);
			}
		});
	}

	private void goCamera() {
		// The capture writes under RingApi.picPath, so it starts only when external storage is
		// mounted; otherwise a toast is shown and nothing launches.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// getUriFromCamera also stores the target in filePath; onActivityResult reads the file
			// from there, not from the result Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromCamera());
			startActivityForResult(intent, GET_PIC_FROM_CAMERA);
		} else {
			Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	private Uri getUriFromCamera() {
		File file = new File(RingApi.picPath + "temp/");
		// A failed mkdirs is only logged; the file URI is still built and returned.
		if (!file.exists()) {
			boolean result = file.mkdirs();
			if (!result) {
				Logger.d("XRF", "create dir error!");
			}
		}
		// Each capture gets a fresh name from the current time in milliseconds, temp/<millis>.jpg.
		File f = new File(RingApi.picPath + "temp/"
				+ System.currentTimeMillis() + ".jpg");

		filePath = f.getAbsolutePath();
		return Uri.fromFile(f);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("XRF", "selectPic onActivityResult...");
		// Camera result: with needCut the file at filePath goes to the crop activity, otherwise
		// its path is returned directly; a cancelled capture does nothing and the picker stays
		// open.
		if (requestCode == GET_PIC_FROM_CAMERA) {
			Logger.d("XRF", "selectPic onActivityResult...GET_PIC_FROM_CAMERA");
			if (resultCode == RESULT_OK && filePath != null) {
				Logger.d("XRF", "selectPic onActivityResult...GET_PIC_FROM_CAMERA...RESULT_OK");
				if (needCut) {
					Uri uri = Uri.fromFile(new File(filePath));
					// Asks for a square crop (aspect 1:1) scaled to 480 x 480, saved as JPEG into
					// a new file in picPath rather than temp/, with return-data false so the image
					// comes back only as that file.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 480);// 裁剪图像的绝对大小
					intent.putExtra("outputY", 480);
					intent.putExtra("scale", true);
					intent.putExtra("scaleUpIfNeeded", true);
					// 输出的文件位置
					IMAGE_FILE_LOCATION_CUT = RingApi.picPath
							+ System.currentTimeMillis() + ".jpg";
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IMAGE_FILE_LOCATION_CUT)));
					intent.putExtra("return-data", false);
					intent.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("noFaceDetection", true); // no face
					startActivityForResult(intent, TAILOR_PIC_CODE);
				} else {
					Intent cameraIntent = new Intent();
					cameraIntent.putExtra("selectedpicPath", filePath);
					setResult(RESULT_OK, cameraIntent);
					finish();
				}
			}
		} else if (requestCode == TAILOR_PIC_CODE) {
			// Only a successful crop ends the activity; a cancelled crop leaves the picker open.
			if (resultCode == RESULT_OK) {// 图片裁剪成功
				Logger.d("XRF", "selectPic onActivityResult...TAILOR_PIC_CODE...RESULT_OK");
				Intent cameraIntent = new Intent();
				cameraIntent.putExtra("selectedpicPath",
						IMAGE_FILE_LOCATION_CUT);
				setResult(RESULT_OK, cameraIntent);
				finish();
			}
		}
	}

	/**
	 * 选择文件夹
	 */
	private void select() {
		// Toggles the folder list: hide when shown, otherwise show with the slide-in.
		if (folderList.getVisibility() == View.VISIBLE) {
			hideListAnimation();
		} else {
			folderList.setVisibility(View.VISIBLE);
			showListAnimation();
			// Rebinds the folder rows so the check mark sits on the current folder.
			mla.notifyDataSetChanged();
		}
	}

	/**
	 * 完成按钮的点击事件，即选择完成
	 * 
	 * @param view
	 */
	public void ok(View view) {
		// With nothing selected the activity finishes without setResult, so the caller gets the
		// default RESULT_CANCELED.
		if (selectedPic == null || selectedPic.size() == 0) {
			finish();
		} else {
			// The chosen picture is copied into temp/ first, and the crop or the return uses that
			// copy rather than the library file.
			File file = new File(RingApi.picPath + "temp/");
			if (!file.exists()) {
				file.mkdirs();
			}
			File f = new File(RingApi.picPath + "temp/"
					+ System.currentTimeMillis() + ".jpg");
			// A failed copy is only logged; the branch below still runs with f.
			try {
				RingUtils.copyFile(new File(selectedPic.get(0)), f);
			} catch (Exception e) {
				Logger.d("XRF", "copyfile exception:" + e.getMessage());
			}
			if (needCut) {
				Intent intent = new Intent();
				Uri uri = Uri.fromFile(f);
				intent.setAction("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
				intent.putExtra("aspectY", 1);// x:y=1:1
				intent.putExtra("outputX", 480);// 裁剪图像的绝对大小
				intent.putExtra("outputY", 480);
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				// A fresh millisecond-based name for each crop, so repeated crops write separate
				// files.
				IMAGE_FILE_LOCATION_CUT = RingApi.picPath
						+ System.currentTimeMillis() + ".jpg";
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						IMAGE_FILE_LOCATION_CUT)));// 输出文件的位置
				intent.putExtra("return-data", false);
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("noFaceDetection", true); // no face
				startActivityForResult(intent, TAILOR_PIC_CODE);// 跳转到剪切Activity
			} else {
				Intent cameraIntent = new Intent();
				// Without cropping, the copy's absolute path is what the caller receives.
				cameraIntent.putExtra("selectedpicPath", f.getAbsolutePath());
				setResult(RESULT_OK, cameraIntent);
				finish();
			}
		}
	}

	/**
	 * 搜索图片
	 */
	private void searchPics() {
		// Reads only the file path column of every external image, newest first by DATE_ADDED, so
		// each folder list keeps that order and its element 0 is its newest picture.
		Cursor cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Images.Media.DATA, }, "", null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor or an empty result leaves imageAll as the only folder, with no pictures.
		if (cursor != null && cursor.moveToFirst()) {
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			do {
				String filePath = cursor.getString(index);
				// Rows with an empty path or no parent directory are skipped, and
				// RingUtils.isImage filters the rest.
				if (!TextUtils.isEmpty(filePath)) {
					File parentFile = new File(filePath).getParentFile();
					if (parentFile != null) {
						String path = parentFile.getPath();
						if (RingUtils.isImage(filePath)) {
							imageAll.pictures.add(filePath);
							ImageFolder folder;
							// The first picture of a directory creates its folder and records its
							// index: with imageAll at 0, the first directory seen gets 1, the next
							// new one 2, and so on.
							if (!dirs.containsKey(path)) {
								folder = new ImageFolder();
								folder.setPath(path);
								imageFolders.add(folder);
								dirs.put(path, imageFolders.indexOf(folder));
							} else {
								folder = imageFolders.get(dirs.get(path));
							}
							folder.pictures.add(filePath);
						}
					}
				}
			} while (cursor.moveToNext());
		}
	}

	private MyListAdapter mla;

	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per folder, imageAll included.
			return imageFolders.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			FolderItemHolder folderItemHolder = null;
			ImageFolder folder = imageFolders.get(position);
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.list_dir_item, null);
				folderItemHolder = new FolderItemHolder();
				folderItemHolder.nameText = (TextView) convertView
						.findViewById(R.id.id_dir_item_name);
				folderItemHolder.countText = (TextView) convertView
						.findViewById(R.id.id_dir_item_count);
				folderItemHolder.cover = (ImageView) convertView
						.findViewById(R.id.id_dir_item_image);
				folderItemHolder.check = (ImageView) convertView
						.findViewById(R.id.choose);
				convertView.setTag(folderItemHolder);
			} else {
				folderItemHolder = (FolderItemHolder) convertView.getTag();
			}
			// Only non-empty folders are bound; every folder but imageAll has at least one
			// picture, since searchPics creates each together with its first picture.
			if (folder.pictures.size() != 0) {
				String folderName = folder.getFolderName();
				// folderName starts with "/", so substring(1) drops it: "/Camera" shows as
				// "Camera".
				folderItemHolder.nameText.setText(folderName.substring(1,
						folderName.length()));
				folderItemHolder.countText.setText(folder.pictures.size()
						+ " 张");

				// The cover is the folder's first picture, its newest given the query order.
				Glide.with(context)
						.load("file://" + folder.pictures.get(0)).centerCrop()
						.placeholder(R.color._db)
						.crossFade()
						.into(folderItemHolder.cover);
				// A reference check works because currentImageFolder always points at an element
				// of imageFolders.
				if (currentImageFolder == folder) {
					folderItemHolder.check.setVisibility(View.VISIBLE);
				} else {
					folderItemHolder.check.setVisibility(View.GONE);
				}

			}

			return convertView;
		}

		class FolderItemHolder {
			ImageView cover;
			TextView nameText;
			TextView countText;
			ImageView check;
		}

	}

	private MyGridAdapter mga;

	class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the camera tile at position 0, so even an empty folder shows that
			// tile.
			return currentImageFolder.pictures.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return currentImageFolder.pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			PictureItemHolder pictureItemHolder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.grid_item_picture, null);
				pictureItemHolder = new PictureItemHolder();
				pictureItemHolder.check = (Button) convertView
						.findViewById(R.id.check);
				pictureItemHolder.image = (ImageView) convertView
						.findViewById(R.id.iv);
				convertView.setTag(pictureItemHolder);
			} else {
				pictureItemHolder = (PictureItemHolder) convertView.getTag();
			}

			if (position == 0) {
				pictureItemHolder.check.setVisibility(View.GONE);
				pictureItemHolder.image.setVisibility(View.VISIBLE);
				pictureItemHolder.image
						.setImageResource(R.mipmap.pickphotos_to_camera_normal);
				// The camera tile opens the camera from its own image click.
				pictureItemHolder.image.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								goCamera();
							}
						});
			} else {
				// Shifts past the camera tile: grid position 3 shows pictures.get(2).
				final int pictureIndex = position - 1;
				final PictureItemHolder item = pictureItemHolder;
				item.check.setVisibility(View.VISIBLE);
				Glide.with(context)
						.load("file://"
								+ currentImageFolder.pictures
										.get(pictureIndex))
						.centerCrop().placeholder(R.color._db)
						.crossFade()
						.into(item.image);

				final String imagePath = currentImageFolder.pictures
						.get(pictureIndex);

				// The check button and the picture both select this path; each clears earlier
				// picks first, so one tap leaves exactly this picture selected and enables okBtn.
				item.check.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clearSelected();
						if (selectedPic.contains(imagePath)) {
							selectedPic.remove(imagePath);
						} else {
							selectBtns.add(v);
							selectedPic.add(imagePath);
						}
						okBtn.setEnabled(selectedPic.size() > 0);
						v.setSelected(selectedPic.contains(imagePath));
					}
				});
				// Every bind re-marks the check from selectedPic, so the mark follows the path
				// rather than the recycled view.
				item.check.setSelected(selectedPic.contains(imagePath));

				item.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clearSelected();
						if (selectedPic.contains(imagePath)) {
							selectedPic.remove(imagePath);
						} else {
							selectBtns.add(item.check);
							selectedPic.add(imagePath);
						}
						okBtn.setEnabled(selectedPic.size() > 0);
						item.check.setSelected(selectedPic.contains(imagePath));
					}
				});
			}

			return convertView;
		}

		class PictureItemHolder {
			Button check;
			ImageView image;
		}

	}

	/**
	 * Empties the selection and unmarks every check view recorded in selectBtns.
	 */
	private void clearSelected() {
		selectedPic.clear();
		for (View button : selectBtns) {
			button.setSelected(false);
		}
	}

	/**
	 * A directory and the picture paths found in it; searchPics fills pictures directly.
	 */
	class ImageFolder {
		public ArrayList<String> pictures = new ArrayList<String>();
		private String folderName;
		private String path;

		public void setPath(String path) {
			this.path = path;
			// folderName is the path from its last "/" on, slash kept: "/storage/DCIM/Camera"
			// gives "/Camera", and "/所有图片" stays whole.
			this.folderName = this.path.substring(this.path.lastIndexOf("/"));
		}

		private String getFolderName() {
			return folderName;
		}

	}

	@Override
	protected void onResume() {
		// Analytics agent calls paired across resume and pause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

}
