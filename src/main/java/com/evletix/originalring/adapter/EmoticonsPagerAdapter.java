package com.evletix.originalring.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.evletix.originalring.utils.RingUtils;

import java.util.ArrayList;

/**
 * The emoticon keyboard: pages of seven-column grids, perPage faces a page. A tap hands the
 * face to the listener, or without one puts its tag into the edit text at the cursor.
 */
public class EmoticonsPagerAdapter extends PagerAdapter {
	public interface KeyClickListener {
		void keyClickedIndex(String face);
	}

	private static final int COLUMNS = 7;
	private final Context context;
	private final ArrayList<String> faces;
	private final KeyClickListener listener;
	private final EditText editText;
	private int perPage;

	public EmoticonsPagerAdapter(Context context, ArrayList<String> faces,
			KeyClickListener listener, EditText editText, int perPage) {
		this.context = context;
		this.faces = faces == null ? new ArrayList<String>() : faces;
		this.listener = listener;
		this.editText = editText;
		this.perPage = perPage;
	}

	public void Every_page_num(int perPage) {
		this.perPage = perPage;
	}

	private int pageSize() {
		return perPage > 0 ? perPage : Math.max(1, faces.size());
	}

	@Override
	public int getCount() {
		return (faces.size() + pageSize() - 1) / pageSize();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int from = position * pageSize();
		final ArrayList<String> page = new ArrayList<String>(
				faces.subList(from, Math.min(faces.size(), from + pageSize())));
		GridView grid = new GridView(context);
		grid.setNumColumns(COLUMNS);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		grid.setAdapter(new FaceAdapter(context, page, width / COLUMNS));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.keyClickedIndex(page.get(position));
				} else if (editText != null) {
					RingUtils.insertEmojiAtCursor("<img src=" + page.get(position) + ">", editText);
				}
			}
		});
		container.addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
