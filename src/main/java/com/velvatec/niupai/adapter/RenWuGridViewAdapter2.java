/*
 * Shows picked pictures as a square grid, one cell per path in the shared Bimp.drr list plus one
 * trailing extra cell, drawing each cell from the bitmaps list at the same index. The upload-done
 * badge follows the shared Bimp.picIds list, and the delete mark is hidden on the extra cell.
 * loading() walks Bimp.drr from index Bimp.max on a background thread, resizing and saving each
 * picture and advancing Bimp.max. After each step it posts message 1 to the handler, which
 * refreshes the grid on the handler's thread.
 */
package com.velvatec.niupai.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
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
import com.velvatec.niupai.morepic.Bimp;
import com.velvatec.niupai.tools.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

public class RenWuGridViewAdapter2 extends BaseAdapter implements
		View.OnClickListener {
	private ArrayList<Bitmap> bitmaps;
	private ArrayList<UpdatePictureMessage> mPicMessage;
	private Context context;
	private LayoutInflater inflater;
	private CallBackClick mCallBackClick;
	private DbUtils mDbUtils;
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that builds the
	 * adapter; that thread must have one, normally the main thread, for refreshes from loading()
	 * to run there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				notifyDataSetChanged();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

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

	public RenWuGridViewAdapter2(ArrayList<Bitmap> bitmaps, Context context,
			CallBackClick callBackClick) {
		this.bitmaps = bitmaps;
		this.context = context;
		inflater = LayoutInflater.from(context);
		mCallBackClick = callBackClick;
	}

	public RenWuGridViewAdapter2() {
	}

	// one extra cell after the selected pictures
	public int getCount() {
		return (Bimp.drr.size() + 1);
	}

	/**
	 * Indexes bitmaps, not Bimp.drr.
	 */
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
		// bitmaps needs an entry for every cell including the extra one: with three paths in
		// Bimp.drr, getCount is 4 and positions 0 to 3 are read here.
		holder.imageView.setImageBitmap(bitmaps.get(position));

		initDbUtils();
		ArrayList<UpdatePictureMessage> messages = null;
		

			holder.imageMark.setBackgroundResource(R.drawable.image_delete);
			try {
				messages = (ArrayList<UpdatePictureMessage>) mDbUtils
						.findAll(UpdatePictureMessage.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		
			// An empty id hides the badge and any other id shows it; a position past the end of
			// Bimp.picIds leaves the badge as it was. With picIds ["a", ""], cell 0 shows it, cell
			// 1 hides it and cell 2 is untouched.
			if(Bimp.picIds.size()!=0){
				if(Bimp.picIds.size()>position){
				if(Bimp.picIds.get(position).equals("")){
				holder.imageViewOK.setVisibility(View.GONE);
			}else{
				holder.imageViewOK.setVisibility(View.VISIBLE);
				holder.imageViewOK
						.setBackgroundResource(R.drawable.image_upload_ok);
			}
				}
				}
			
			
			
			// Runs after the picIds check, so on the extra cell both images are hidden whatever
			// picIds holds.
			if (position == Bimp.drr.size()) {
					holder.imageMark.setVisibility(View.GONE);
					holder.imageViewOK.setVisibility(View.GONE);
			} else {
				holder.imageMark.setVisibility(View.VISIBLE);
			}
			holder.imageMark.setOnClickListener(this);
			holder.imageMark.setTag(position);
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

	
	/**
	 * 更新View
	 */
	public void update() {
		loading();
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Each call starts a new thread that reads and advances the shared Bimp.max.
	 */
	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					// With two paths and max at 0, the loop saves path 0 and path 1, posting after
					// each, then finds max equal to 2 and posts once more before leaving, three
					// refreshes in all.
					if (Bimp.max >= Bimp.drr.size()) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						break;
					} else {
						try {
							String path = Bimp.drr.get(Bimp.max);
							System.out.println(path);
							Bitmap bm = Bimp.revitionImageSize(path);
							// The saved name is the text after the last slash up to the last dot:
							// "/sdcard/DCIM/a.jpg" gives "a"; when the last dot comes before the
							// last slash, as in "/x.d/photo", the name runs to the end, giving
							// "photo".
							int dot = path.lastIndexOf(".");
							String sfileName=path.substring(path.lastIndexOf("/") + 1,
							        dot > path.lastIndexOf("/") ? dot : path.length());
							FileUtils.saveBitmap(bm, "" + sfileName);
						
							// The counter is advanced after a successful save; on IOException
							// the path is skipped so the loop can finish.
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} catch (IOException e) {

							e.printStackTrace();
							Bimp.max += 1;
						}
					}
				}
			}
		}).start();
	}
}
