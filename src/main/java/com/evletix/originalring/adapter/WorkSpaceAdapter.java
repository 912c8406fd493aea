/*
 * Adapts a list of workspace items into list rows, choosing one of three renderings (video, audio,
 * picture) from each item's type string. getView reuses recycled rows through a ViewHolder kept in
 * the row tag, then a type-specific init method fills the thumbnail, date, memo and duration, and
 * wires click listeners that open a viewer, an edit screen or a publish screen for that item.
 * Deleting goes through a confirmation dialog whose worker thread removes the row from
 * WorkSpaceDao and posts an UPDATE_DATA message to the handler given by setHandler, so that
 * handler must be set before any delete is confirmed.
 */
package com.evletix.originalring.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.database.WorkSpaceDao;
import com.evletix.originalring.activity.EditSoundActivity;
import com.evletix.originalring.activity.EditVideoActivity;
import com.evletix.originalring.activity.PublishPicActivity;
import com.evletix.originalring.activity.PublishRingActivity;
import com.evletix.originalring.activity.WorkSpaceActivity;
import com.evletix.originalring.model.WorkSpaceItem;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.view.CustomDialog;

import java.io.File;
import java.util.List;

/**
 * mContext is not declared here; it is inherited from MyBaseAdapter and assigned in the
 * constructor, and every inflate, resource lookup, toast and startActivity goes through it.
 */
public class WorkSpaceAdapter extends MyBaseAdapter {

	/**
	 * Backing list read on every getCount, getItem and getView call; it must be non-null, since
	 * getCount calls size() on it directly.
	 */
	private List<WorkSpaceItem> list;
	/**
	 * Receives the UPDATE_DATA message after a delete; it stays null until setHandler is called,
	 * and the delete thread dereferences it.
	 */
	private Handler handler;

	public WorkSpaceAdapter(Context mContext, List<WorkSpaceItem> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void setHandler(Handler h) {
		this.handler = h;
	}

	/**
	 * Only swaps the reference; the adapter does not call notifyDataSetChanged itself, so the
	 * caller has to do that for the list to redraw.
	 */
	public void setData(List<WorkSpaceItem> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the row id, so ids shift when items before a row are removed and are
	 * not tied to the item's own id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final WorkSpaceItem item = list.get(position);
		ViewHolder holder = null;
		// A row is inflated and its children looked up only when no recycled view is offered;
		// otherwise the cached holder is taken from the tag, so every field below must be reset
		// for the new item.
		if (view == null) {
			view = View.inflate(mContext, R.layout.layout_work_space_item, null);
			holder = new ViewHolder();
			holder.thumbnailView = (ImageView) view.findViewById(R.id.imageView);
			holder.playIcon = (ImageView) view.findViewById(R.id.imageView1);
			holder.dateText = (TextView) view.findViewById(R.id.textView);
			holder.memoText = (TextView) view.findViewById(R.id.textView1);
			holder.durationText = (TextView) view.findViewById(R.id.textView2);
			holder.publishButton = (TextView) view.findViewById(R.id.textView3);
			holder.deleteLayout = (RelativeLayout) view.findViewById(R.id.relativelayout);
			holder.editLayout = (RelativeLayout) view.findViewById(R.id.relativelayout1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Dispatch on the type string: "1" and any unrecognised value render as video, "2" as
		// audio, "3" and "4" as picture. A null type would throw a NullPointerException, as a Java
		// switch on a null String does.
		switch (item.getType()) {
		case "1":
			/**
			 * 视频展示
			 */
			initVideoData(holder, item);
			break;
		case "2":
			/**
			 * 音频展示
			 */
			initAudioData(holder, item);
			break;
		case "3":
			/**
			 * 图文展示
			 */
			initPicData(holder, item);
			break;
		case "4":
			initPicData(holder, item);
			break;
		default:
			initVideoData(holder, item);
			break;
		}
		return view;
	}

	/**
	 * Builds the thumbnail through PublishRingActivity.getVideoThumbnail at 360 by 360 with kind
	 * 1; when that returns null the bundled default video image is shown instead.
	 */
	private void initVideoData(ViewHolder holder, final WorkSpaceItem item) {
		Bitmap bitmap = PublishRingActivity.getVideoThumbnail(item.getFilePath(), 360, 360, 1);
		if (bitmap != null) {
			holder.thumbnailView.setImageBitmap(bitmap);
		} else {
			holder.thumbnailView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.default_video));
		}
		holder.playIcon.setVisibility(View.VISIBLE);
		holder.playIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_play));
		holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(item.getFilePath())) {
					RingUtils.showToast(mContext, "数据错误!");
					return;
				}
				File file = new File(item.getFilePath());
				if (!file.exists()) {
					RingUtils.showToast(mContext, "本地文件已被删除!");
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, "video/*");
				mContext.startActivity(intent);
			}
		});
		holder.playIcon.setVisibility(View.VISIBLE);
		holder.playIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_play));
		// A view holds one click listener at a time, so this registration replaces the identical
		// one set just above and is the one that stays active.
		holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(item.getFilePath())) {
					RingUtils.showToast(mContext, "数据错误!");
					return;
				}
				File file = new File(item.getFilePath());
				if (!file.exists()) {
					RingUtils.showToast(mContext, "本地文件已被删除!");
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, "video/*");
				mContext.startActivity(intent);
			}
		});
		holder.dateText.setText(RingUtils.formatRelativeTime(item.getTime()));
		RingUtils.setEmojiText(TextUtils.isEmpty(item.getMemo()) ? "还未添加视频描述" : item.getMemo(), holder.memoText);
		// Made visible again because a recycled row last used for a picture item has the duration
		// hidden.
		holder.durationText.setVisibility(View.VISIBLE);
		holder.durationText.setText(RingUtils.formatPlaybackTime(item.getDuring()));
		holder.publishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Publishing passes the item's id, video path, duration and memo to
				// PublishRingActivity; the audio branch uses the same screen with different keys.
				Intent intent = new Intent(mContext, PublishRingActivity.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("videofilename", item.getFilePath());
				intent.putExtra("during_seconds", Integer.valueOf(item.getDuring()));
				intent.putExtra("memo", item.getMemo());
				Logger.log("XRF", "item:" + item.toString());
				mContext.startActivity(intent);
			}
		});
		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteWorkSpaceDialog(item);
			}
		});
		// Editing hands the path and total duration to EditVideoActivity inside a Bundle rather
		// than as separate extras.
		holder.editLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, EditVideoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("videofilename", item.getFilePath());
				bundle.putInt("total_during", Integer.valueOf(item.getDuring()));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * The thumbnail is decoded from the item's icon path when that file exists and the default
	 * audio image is used when the path is empty; a non-empty path whose file is absent leaves the
	 * thumbnail untouched.
	 */
	private void initAudioData(ViewHolder holder, final WorkSpaceItem item) {
		if (!TextUtils.isEmpty(item.getIconPath())) {
			File file = new File(item.getIconPath());
			if (file.exists()) {
				Drawable draw = Drawable.createFromPath(item.getIconPath());
				holder.thumbnailView.setImageDrawable(draw);
			}
		} else {
			holder.thumbnailView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.default_audio));
		}
		holder.playIcon.setVisibility(View.VISIBLE);
		holder.playIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_audio));
		holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(item.getFilePath())) {
					RingUtils.showToast(mContext, "数据错误!");
					return;
				}
				File file = new File(item.getFilePath());
				if (!file.exists()) {
					RingUtils.showToast(mContext, "本地文件已被删除!");
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				Uri uri = Uri.fromFile(file);
				// The audio file is offered to viewers under the fixed MIME type audio/MP3,
				// whatever the file's real format.
				intent.setDataAndType(uri, "audio/MP3");
				mContext.startActivity(intent);
			}
		});
		holder.playIcon.setVisibility(View.VISIBLE);
		holder.playIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_audio));
		holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(item.getFilePath())) {
					RingUtils.showToast(mContext, "数据错误!");
					return;
				}
				File file = new File(item.getFilePath());
				if (!file.exists()) {
					RingUtils.showToast(mContext, "本地文件已被删除!");
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, "audio/MP3");
				mContext.startActivity(intent);
			}
		});
		holder.dateText.setText(RingUtils.formatRelativeTime(item.getTime()));
		RingUtils.setEmojiText(TextUtils.isEmpty(item.getMemo()) ? "还未添加音频描述" : item.getMemo(), holder.memoText);
		holder.durationText.setVisibility(View.VISIBLE);
		holder.durationText.setText(RingUtils.formatPlaybackTime(item.getDuring()));
		// Unlike the video branch, the path goes under soundfilename and the icon path is passed
		// as well, so PublishRingActivity can tell the two kinds apart by which extras are
		// present.
		holder.publishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PublishRingActivity.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("soundfilename", item.getFilePath());
				intent.putExtra("during_seconds", Integer.valueOf(item.getDuring()));
				intent.putExtra("iconpath", item.getIconPath());
				intent.putExtra("memo", item.getMemo());
				Logger.log("XRF", "item:" + item.toString());
				mContext.startActivity(intent);
			}
		});
		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteWorkSpaceDialog(item);
			}
		});
		// Only the sound file path is passed; EditSoundActivity gets no duration here.
		holder.editLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, EditSoundActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("soundfilename", item.getFilePath());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Picture rows take their thumbnail from the icon path the same way as audio rows, falling
	 * back to the icon_shape drawable when the path is empty.
	 */
	private void initPicData(ViewHolder holder, final WorkSpaceItem item) {
		if (!TextUtils.isEmpty(item.getIconPath())) {
			File file = new File(item.getIconPath());
			if (file.exists()) {
				Drawable draw = Drawable.createFromPath(item.getIconPath());
				holder.thumbnailView.setImageDrawable(draw);
			}
		} else {
			holder.thumbnailView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_shape));
		}
		// Picture items have no playback, so the play badge and the duration are hidden, and the
		// thumbnail and the edit area drop the listeners a recycled row may still hold.
		holder.playIcon.setVisibility(View.GONE);
		holder.playIcon.setVisibility(View.GONE);
		holder.thumbnailView.setOnClickListener(null);
		holder.editLayout.setOnClickListener(null);
		holder.dateText.setText(RingUtils.formatRelativeTime(item.getTime()));
		RingUtils.setEmojiText(TextUtils.isEmpty(item.getMemo()) ? "还未添加图文描述" : item.getMemo(), holder.memoText);
		holder.durationText.setVisibility(View.GONE);
		// Picture publishing goes to PublishPicActivity and carries only the id, icon path and
		// memo, since these items have no media file or duration.
		holder.publishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PublishPicActivity.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("iconpath", item.getIconPath());
				intent.putExtra("memo", item.getMemo());
				Logger.log("XRF", "item:" + item.toString());
				mContext.startActivity(intent);
			}
		});
		// Every rendering shares the same delete path, so the confirmation and the database call
		// live in one place.
		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteWorkSpaceDialog(item);
			}
		});
	}

	/**
	 * Asks for confirmation before deleting; only the positive button touches the database, and
	 * the negative button just closes the dialog.
	 */
	private void deleteWorkSpaceDialog(final WorkSpaceItem item) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setMessage(mContext.getString(R.string.save_to_workspace)).setPositiveButton(R.string.deletetip, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				// The database delete runs on a new thread so the click handler returns at once
				// and the dialog callback is not blocked by storage work.
				new Thread() {
					@Override
					public void run() {
						RingUtils.showWaitDialogWithMessage(mContext, mContext.getResources().getString(R.string.clear_wait));
						// The row is removed by the item's id, so the id must match the one stored
						// when the item was saved.
						WorkSpaceDao.getInstance(mContext).deleteById(item.getId());
						Message msg = new Message();
						msg.what = WorkSpaceActivity.UPDATE_DATA;
						Bundle bundle = new Bundle();
						// The deleted item travels back as a Parcelable under the key obj, letting
						// the handler's owner know which entry to drop from its own list.
						bundle.putParcelable("obj", item);
						msg.setData(bundle);
						handler.sendMessage(msg);
						// The wait dialog and the confirmation dialog are closed only after the
						// message has been posted.
						RingUtils.dismissWaitDialog();
						dialog.dismiss();
					}
				}.start();
			}
		}).setNegativeButton(R.string.zm_down_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The builder creates the dialog and shows it at once; nothing keeps a reference to it
		// beyond the button callbacks.
		builder.create().show();
	}

	/**
	 * Caches the eight child views of one row so getView does the findViewById lookups only when a
	 * row is first inflated.
	 */
	class ViewHolder {
		ImageView thumbnailView;
		ImageView playIcon;
		TextView dateText;
		TextView memoText;
		TextView durationText;
		TextView publishButton;
		RelativeLayout deleteLayout;
		RelativeLayout editLayout;
	}
}
