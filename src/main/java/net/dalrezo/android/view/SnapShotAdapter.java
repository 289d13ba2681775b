/*
 * Fills a grid with thumbnails of the files in Env.FILE_DIR. loadFiles runs LoadFileTask off the
 * UI thread. The task lists the regular files in the directory, looks up each path's MediaStore
 * image id, then each id's thumbnail path, and builds ImageBeans in listing order. onPostExecute
 * puts the list in place on the UI thread and calls notifyDataSetChanged, and until then the
 * adapter reports zero items. getView reuses rows through ViewHolder and has Picasso load the
 * thumbnail, or the full image when no thumbnail was found, showing a placeholder while it loads.
 */
package net.dalrezo.android.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.dalrezo.android.R;
import net.dalrezo.android.config.Env;

/**
 * 数据适配器，数据加载
 */
public class SnapShotAdapter extends BaseAdapter {

	private Context mContext;

	private List<ImageBean> mImgFiles;

	private int mSize;

	public SnapShotAdapter(Context c) {
		this.mContext = c;
	}

	/**
	 * 设置宽度
	 * 
	 * @param size
	 */
	public void setImageSize(int size) {
		this.mSize = size;
	}

	public void loadFiles() {
		new LoadFileTask().execute(Env.FILE_DIR);
	}

	@Override
	public int getCount() {
		return mImgFiles != null ? mImgFiles.size() : 0;
	}

	@Override
	public ImageBean getItem(int position) {
		// This returns null before the first load completes.
		return mImgFiles != null ? mImgFiles.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_item, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// mImgFiles is non-null here because getCount reports 0 until the task has set it.
		Picasso.with(mContext)
				.load(new File(mImgFiles.get(position).getThumbPath()))
				.placeholder(R.drawable.default_image).into(holder.imgView);
		return convertView;
	}

	class LoadFileTask extends AsyncTask<String, String, List<ImageBean>> {

		@Override
		protected List<ImageBean> doInBackground(String... path) {

			File file = new File(path[0]);

			List<String> imgFiles = new ArrayList<String>();

			// listFiles returns null for a missing or unreadable directory, which leaves the list
			// empty and produces an empty result.
			if (file.listFiles() != null) {
				for (File f : file.listFiles()) {
					// Subdirectories are skipped, and every regular file is included whatever its
					// type.
					if (f.isFile()) {
						imgFiles.add(f.getAbsolutePath());
					}
				}
			}

			ArrayList<ImageBean> beans = new ArrayList<ImageBean>();

			if (imgFiles != null && imgFiles.size() > 0) {
				ContentResolver cr = mContext.getContentResolver();
				String[] files = new String[imgFiles.size()];
				int i = 0;
				for (String f : imgFiles) {
					files[i++] = f;
				}
				// Paths that MediaStore does not index are missing from this map.
				Map<String, Integer> imgIdsMap = getImageIds(cr, files);
				String[] imgIds = new String[imgIdsMap.size()];
				i = 0;
				// The order of the ids does not matter, because the thumbnails are keyed by id.
				Iterator<Integer> iter = imgIdsMap.values().iterator();
				while (iter.hasNext()) {
					imgIds[i++] = String.valueOf(iter.next());
				}
				Map<Integer, String> thumbPathsMap = getThumbPaths(cr, imgIds);
				for (String filePath : imgFiles) {
					// An unindexed file gives a null id, and HashMap.get(null) gives a null
					// thumbnail, so its ImageBean falls back to the image path.
					Integer imgId = imgIdsMap.get(filePath);
					String thumbPath = thumbPathsMap.get(imgId);
					beans.add(new ImageBean(filePath, thumbPath));
				}
			}
			return beans;
		}

		@Override
		protected void onPostExecute(List<ImageBean> result) {
			super.onPostExecute(result);
			// This runs on the UI thread, so the list that getView reads is replaced there.
			SnapShotAdapter.this.mImgFiles = result;
			SnapShotAdapter.this.notifyDataSetChanged();
		}

		public Map<String, Integer> getImageIds(ContentResolver cr,
				String[] paths) {
			String[] imageProjection = new String[] { Media._ID };
			// One parameterized query runs per path against the DATA column, and only the first
			// matching row's _ID is kept.
			String whereClause = Media.DATA + "=?";
			Map<String, Integer> map = new HashMap<String, Integer>();
			Cursor cursor = null;
			for (String path : paths) {
				try {
					cursor = cr.query(Media.EXTERNAL_CONTENT_URI,
							imageProjection, whereClause,
							new String[] { path }, null);
					if (cursor != null && cursor.moveToFirst()) {
						int idIndex = cursor.getColumnIndex(Media._ID);
						int id = cursor.getInt(idIndex);
						map.put(path, id);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return map;
		}

		public Map<Integer, String> getThumbPaths(ContentResolver cr,
				String[] ids) {
			String[] thumbProjection = new String[] { Thumbnails.IMAGE_ID,
					Thumbnails.DATA };
			// One query runs per id, and only the first thumbnail row is kept.
			String whereClause = Thumbnails.IMAGE_ID + "=?";
			Map<Integer, String> map = new HashMap<Integer, String>();
			Cursor cursor = null;
			for (String id : ids) {
				try {
					cursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI,
							thumbProjection, whereClause, new String[] { id },
							null);
					if (cursor != null && cursor.moveToFirst()) {
						int idIndex = cursor
								.getColumnIndex(Thumbnails.IMAGE_ID);
						int pathIndex = cursor.getColumnIndex(Thumbnails.DATA);
						int imgId = cursor.getInt(idIndex);
						String data = cursor.getString(pathIndex);

						// The map is keyed by the IMAGE_ID read from the row, which matches the
						// Integer ids in imgIdsMap.
						map.put(imgId, data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return map;
		}
	}

	/**
	 * Stored as the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		public ImageView imgView;

	}

}
