/*
 * Feeds an image gallery from the caller's list, which is held by reference and read on every
 * call. getView binds a new or recycled ImageView to the "imgUrl" of the map at that position,
 * through the shared image loader with memory and disc caching.
 */
package com.drameto.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 图片画廊: one image per map, loaded from its "imgUrl".
 */
@SuppressWarnings("deprecation")
public class GalleryAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mData;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public GalleryAdapter(Context mContext, List<Map<String, Object>> mData) {
		super();
		this.mContext = mContext;
		this.mData = mData;
		// The loader is a process-wide singleton and must be initialised with a configuration
		// before displayImage is first called.
		this.imageLoader = ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only new views need the scale type and gallery layout params, because a recycled view
		// keeps them.
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (ImageView) convertView;
		}
		// The cast needs a String or null under "imgUrl", and any other type throws
		// ClassCastException.
		imageLoader.displayImage((String) mData.get(position).get("imgUrl"), imageView, options);
		return imageView;
	}

}
