/*
 * Shows a list of bitmaps as a grid of square cells, each a third of the screen wide, with a
 * delete mark and an upload-done badge per cell. On every bind it reads all UpdatePictureMessage
 * records from the User.db database and uses the record at the cell's index to decide the badge.
 * The last bitmap's cell gets neither mark nor badge. Mark clicks go to CallBackClick with the
 * cell position as the view's tag.
 */
package com.velvatec.niupai.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.UpdatePictureMessage;

import java.util.ArrayList;

public class RenWuGridViewAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Drives getCount; the cell for the last entry is treated as the extra cell without mark or
	 * badge.
	 */
	private ArrayList<Bitmap> bitmaps;
	private ArrayList<UpdatePictureMessage> mPicMessage;
	private Context context;
	private LayoutInflater inflater;
	private CallBackClick mCallBackClick;
	private DbUtils mDbUtils;

	public ArrayList<UpdatePictureMessage> getmPicMessage() {
		return mPicMessage;
	}

	public void setmPicMessage(ArrayList<UpdatePictureMessage> mPicMessage) {
		this.mPicMessage = mPicMessage;
	}

	public ArrayList<Bitmap> getBitmaps() {
		return bitmaps;
	}

	public void setBitmaps(ArrayList<Bitmap> bitmaps) {
		this.bitmaps = bitmaps;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public RenWuGridViewAdapter(ArrayList<Bitmap> bitmaps, Context context,
			CallBackClick callBackClick) {
		this.bitmaps = bitmaps;
		this.context = context;
		inflater = LayoutInflater.from(context);
		mCallBackClick = callBackClick;
	}

	/**
	 * Leaves every field null; the inflater that getView uses is set only by the three-argument
	 * constructor.
	 */
	public RenWuGridViewAdapter() {
	}

	public int getCount() {
		return bitmaps.size();
	}

	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.renwu_detail_gridview, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.renwu_detail_photo);
			holder.imageMark = (ImageView) convertView
					.findViewById(R.id.renwu_detail_mark);
			holder.imageViewOK = (ImageView) convertView
					.findViewById(R.id.renwu_detail_photo_ok);
			holder.imageView.getLayoutParams();
			// context must be an Activity, since its window manager supplies the screen width used
			// for the cell size.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			holder.imageMark.setBackgroundResource(R.drawable.image_cancel);

			// each cell is a square a third of the screen wide
			convertView.setLayoutParams(new AbsListView.LayoutParams(dm.widthPixels / 3,
					dm.widthPixels / 3));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imageView.setImageBitmap(bitmaps.get(position));

		// The database handle is created on the first bind and reused afterwards.
		initDbUtils();
		ArrayList<UpdatePictureMessage> messages = null;

		// Applied on every bind, so the image_cancel set at creation is replaced before any cell
		// is shown.
		holder.imageMark.setBackgroundResource(R.drawable.image_delete);
		try {
			// findAll reads the whole table for each cell; if it throws DbException, messages
			// stays null and the block below is skipped, leaving mark, badge and listener as they
			// were.
			messages = (ArrayList<UpdatePictureMessage>) mDbUtils
					.findAll(UpdatePictureMessage.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (messages != null) {
			// With four bitmaps, position 3 is the last cell and hides both images.
			if (position == bitmaps.size() - 1) {
				holder.imageMark.setVisibility(View.GONE);
				holder.imageViewOK.setVisibility(View.GONE);
			} else {
				holder.imageMark.setVisibility(View.VISIBLE);
				// When there are fewer records than cells, this cell shows no badge.
				if (position >= messages.size()) {
					holder.imageViewOK.setVisibility(View.GONE);
				} else {
					UpdatePictureMessage updatePictureMessage = messages
							.get(position);
					// Records pair with cells by index: a record shows the badge when getIsNet()
					// is "1" or, failing that, when getState() is "1", and hides it otherwise.
					if (updatePictureMessage.getIsNet().equals("1")) {
						holder.imageViewOK.setVisibility(View.VISIBLE);
						holder.imageViewOK
								.setBackgroundResource(R.drawable.image_upload_ok);
					} else {
						if (messages.get(position).getState().equals("1")) {
							holder.imageViewOK.setVisibility(View.VISIBLE);
							holder.imageViewOK
									.setBackgroundResource(R.drawable.image_upload_ok);
						} else {
							holder.imageViewOK.setVisibility(View.GONE);
						}

					}
				}
			}
			holder.imageMark.setOnClickListener(this);
			// The Integer position in the mark's tag lets the receiver of markClick find the cell.
			holder.imageMark.setTag(position);

		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView imageView;
		private ImageView imageViewOK;
		private ImageView imageMark;
	}

	private void initDbUtils() {

		if (mDbUtils == null) {
			mDbUtils = DbUtils.create(context, "User.db");
		}

	}

	@Override
	public void onClick(View v) {
		mCallBackClick.markClick(v);
	}

	public interface CallBackClick {
		public void markClick(View v);
	}
}
