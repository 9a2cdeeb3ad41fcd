/*
 * Stand-in for com.kingdee.emp.commons.AsyncImageController (the shell framework's list-image
 * helpers; the framework is served by no registry): the shared HTTP client setter, the list
 * adapter base ImageAdatper and the item base AsynImageSupport.
 */
package com.kingdee.emp.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ch.boye.httpclientandroidlib.client.HttpClient;

public class AsyncImageController {

	private static HttpClient httpClient;

	public static void setupHttpClient(HttpClient client) {
		httpClient = client;
	}

	/** Item with an image: id, URL and the loaded bitmap. */
	public static class AsynImageSupport implements Serializable {
		public String imageID;
		public String imageUrl;
		public transient Bitmap imageBitmap;
	}

	/** List adapter that inflates one row layout per item and lets the subclass fill it. */
	public static abstract class ImageAdatper<T> extends BaseAdapter {

		private final Context context;
		private final int layoutResId;
		private final List<T> items = new ArrayList<T>();

		public ImageAdatper(Context context, int layoutResId) {
			this.context = context;
			this.layoutResId = layoutResId;
		}

		protected abstract void render(T item, View view, int position);

		public void reload(List<T> list) {
			items.clear();
			items.addAll(list);
			notifyDataSetChanged();
		}

		public void addAll(List<T> list) {
			items.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public T getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
			}
			render(getItem(position), view, position);
			return view;
		}
	}
}
