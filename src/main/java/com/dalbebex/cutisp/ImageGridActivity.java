/*
 * Shows a grid of photos whose URLs come from the fragment's arguments under the key held in the
 * key field. onCreateView reads that array and builds the display options before it inflates the
 * layout, so the inner adapter, which reads both fields of the enclosing fragment, finds them set.
 * Subclasses set layout, cell and key in their constructor to reuse the same grid.
 */
package com.dalbebex.cutisp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fragment for the "Clinic" tab: the photo URLs of the "image" argument in a grid, loaded by the
 * image loader that CutiesCosmetic initialises.
 */
public class ImageGridActivity extends Fragment {
	/**
	 * Field initialisers run before a subclass constructor body, so a subclass's assignments
	 * replace these defaults.
	 */
	int layout = R.layout.ac_image_grid;
	int cell = R.layout.item_grid_image;
	String key = "image";
	String[] imageUrls;
	DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must hold a String array under key; without it imageUrls stays null and
		// getCount cannot size the grid.
		imageUrls = getArguments().getStringArray(key);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).build();

		View view = inflater.inflate(layout, container, false);
		GridView grid = (GridView) view.findViewById(R.id.gridview_clinic);
		grid.setAdapter(new ImageAdapter(inflater));
		return view;
	}

	public class ImageAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public ImageAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return imageUrls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell layout is a single ImageView.
			ImageView imageView = (ImageView) convertView;
			// A recycled cell from the grid is reused, and a new one is inflated only when none is
			// offered.
			if (imageView == null)
				imageView = (ImageView) inflater.inflate(cell, parent, false);
			ImageLoader.getInstance().displayImage(imageUrls[position], imageView, options);
			return imageView;
		}
	}
}
