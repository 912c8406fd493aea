package com.evletix.originalring.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频封面: 从视频里均匀截取几帧, 点一帧存成图片, 带回 album_url
 */
public class SelectAlbumActivity extends Activity {
	private static final int FRAMES = 8;
	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_album);
		findViewById(R.id.select_album_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GridView grid = (GridView) findViewById(R.id.select_album_grid);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return frames.size();
			}

			@Override
			public Object getItem(int position) {
				return frames.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(SelectAlbumActivity.this);
					iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				iv.setImageBitmap(frames.get(position));
				return iv;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				saveFrame(frames.get(position));
			}
		});
		final String video = getIntent().getStringExtra("videofilename");
		final int seconds = getIntent().getIntExtra("during_seconds", 0);
		new Thread() {
			@Override
			public void run() {
				MediaMetadataRetriever r = new MediaMetadataRetriever();
				try {
					r.setDataSource(video);
					long ms = seconds > 0 ? seconds * 1000L : Long.parseLong(
							r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
					for (int i = 0; i < FRAMES; i++) {
						Bitmap b = r.getFrameAtTime(ms * 1000 * i / FRAMES);
						if (b != null) {
							addFrame(ThumbnailUtils.extractThumbnail(b, 360, 360,
									ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
						}
					}
					r.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void addFrame(final Bitmap b) {
		MyApp.handler.post(new Runnable() {
			@Override
			public void run() {
				frames.add(b);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void saveFrame(Bitmap b) {
		File f = new File(RingApi.imagesPath + "album_" + System.currentTimeMillis() + ".png");
		try {
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			RingUtils.showToast(this, e.getMessage());
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("album_url", f.getAbsolutePath()));
		finish();
	}
}
