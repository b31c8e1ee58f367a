/*
 * Manages a task's photos in a grid whose last tile is a camera icon. Tapping that tile offers
 * camera or gallery, and either result goes through the system crop action. The cropped bitmap is
 * inserted before the icon, written to a file under Niupai/photo, and recorded in the xUtils
 * "User.db" table with state "0". The upload button posts every recorded photo whose state is not
 * "1", and each success marks its record "1". Marking a tile deletes its record only while it is
 * not uploaded. The photo order in mBitmaps, in mUpdatePictureMessages and in the database is
 * assumed to match.
 */
package com.velvatec.niupai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.adapter.RenWuGridViewAdapter;
import com.velvatec.niupai.bean.UpdatePictureMessage;
import com.velvatec.niupai.tools.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class RenWuDetailActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, RenWuGridViewAdapter.CallBackClick{

	private GridView mRenWuGridView;
	private RenWuGridViewAdapter mRenWuPhotoAdapter;
	private AlertDialog mBigPictureDialog;
	private AlertDialog mPictureSlectDialog;
	private static final String PLEASE_CHOOSE_PICTURE = "请选择图片来源";
	
	/**
	 * Holds the photos followed by the camera icon, which stays in the last slot; onItemClick and
	 * saveMyBitmap both depend on that position.
	 */
	private ArrayList<Bitmap> mBitmaps;
	public static final int NONE = 0;
	// 照相
	public static final int PHOTOHRAPH = 1;
	
	/**
	 * PHOTOZOOM is the request code for a gallery pick and PHOTORESOULT is the request code for
	 * the crop result.
	 */
	public static final int PHOTOZOOM = 2; 
	public static final int PHOTORESOULT = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private DbUtils mDbUtils;
	/**
	 * Records loaded from the database, removed by the same index as mBitmaps in markClick.
	 */
	private ArrayList<UpdatePictureMessage> mUpdatePictureMessages;
	private Button mUpLoadButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ren_wu_detail);
		mBitmaps = new ArrayList<Bitmap>();
		mUpdatePictureMessages = new ArrayList<UpdatePictureMessage>();
		mRenWuGridView = (GridView) findViewById(R.id.renwu_activity_gridview);
		mUpLoadButton = (Button) findViewById(R.id.renwu_activity_upload_button);
		mUpLoadButton.setOnClickListener(this);
		//设置中间的设置图片的照相机图标
		InputStream is = getResources().openRawResource(R.drawable.camera);
		Bitmap icLauncher = BitmapFactory.decodeStream(is);
		// The list now holds only the icon, and both branches below write the icon back into that
		// single slot, leaving [icon].
		mBitmaps.add(icLauncher);
		if(mBitmaps.size() == 0){
			mBitmaps.set(mBitmaps.size()-1,icLauncher);
		}else {
			mBitmaps.set(mBitmaps.size()-1,icLauncher);
		}
		// The adapter must exist before photoMessageFromDB runs, because that method calls
		// notifyDataSetChanged on it.
		mRenWuPhotoAdapter = new RenWuGridViewAdapter(mBitmaps, this,this);
		mRenWuGridView.setAdapter(mRenWuPhotoAdapter);
		mRenWuGridView.setOnItemClickListener(this);
		//对数据库中图片的处理
		photoMessageFromDB();
		//初始化数据库的操作类
		initDbUtils();
	}

	/**
	 * Decodes each stored record's file and inserts it just before the icon. For example, [icon]
	 * becomes [A, icon], then [A, B, icon]. In both branches the insert index works out to size-1.
	 * A null result from findAll skips loading.
	 */
	private void photoMessageFromDB() {
		//初始化数据库的操作类
		initDbUtils();
		try {
			mUpdatePictureMessages = (ArrayList<UpdatePictureMessage>) mDbUtils.findAll(UpdatePictureMessage.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(mUpdatePictureMessages!=null){
			for (int i = 0; i < mUpdatePictureMessages.size(); i++) {
				Bitmap bitmap = BitmapFactory.decodeFile(mUpdatePictureMessages.get(i).getPictureUrl());
				//只有照相机图标时插入到最前面
				if(mBitmaps.size()==1){
					mBitmaps.add(0,bitmap);
				}else {//两个以上就插入到照相机图标之前
					mBitmaps.add(mBitmaps.size()-1,bitmap);
				}
				mRenWuPhotoAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Appends dirName directly to the external storage root with no separator, so "/Niupai" gives
	 * root+"/Niupai"; a null dirName returns the root.
	 */
	private static String getExternDir(String dirName) {
		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (dirName != null) {
			sdPath += dirName;
		}
		return sdPath;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ren_wu_detail, menu);
		return true;
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The last position is the camera tile, and every other position indexes a photo in
		// mBitmaps.
		if(position == mBitmaps.size()-1){
			toDialogPictureSelectFrom();
		}else {
			toDialogBigPicture(position);
		}
	}

	/**
	 * 跳出图片的大图
 	 * @param position
	 */
	private void toDialogBigPicture(int position) {
		// The dialog window's size is fixed at 500×500 pixels with alpha 0.9, applied before show;
		// tapping the image routes to onClick, which dismisses it.
		View dialogPicture = getLayoutInflater().inflate(R.layout.renwu_big_imageview, null);
		ImageView bigPicture = (ImageView) dialogPicture.findViewById(R.id.dialog_for_big_picture);
		mBigPictureDialog = new AlertDialog.Builder(this).setView(dialogPicture).create();
		Window dialogWindow = mBigPictureDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = 500; // 宽度
		lp.height = 500; // 高度
		lp.alpha = 0.9f; // 透明度
		dialogWindow.setAttributes(lp);
		mBigPictureDialog.show();
		bigPicture.setImageBitmap(mBitmaps.get(position));
		bigPicture.setOnClickListener(this);
	}
	
	/**
	 * 弹出选择图片来源的对话框
	 */
	private void toDialogPictureSelectFrom() {
		// The dialog is kept in a field so onClick can dismiss it after starting the camera or
		// gallery intent.
		View dialogPicture = getLayoutInflater().inflate(R.layout.two_picture_horizontal, null);
		ImageView takePicture = (ImageView) dialogPicture.findViewById(R.id.dialog_photo_from_take);
		ImageView seletPicture = (ImageView) dialogPicture.findViewById(R.id.dialog_photo_from_select);
		mPictureSlectDialog = new AlertDialog.Builder(this).setView(dialogPicture).setTitle(PLEASE_CHOOSE_PICTURE).show();
		takePicture.setOnClickListener(this);
		seletPicture.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.renwu_activity_upload_button:
			upLoadPicture();
			break;
		case R.id.dialog_for_big_picture:
			mBigPictureDialog.dismiss();
			break;
		case R.id.dialog_photo_from_take:
			// The camera writes its full image to temp.jpg at the external storage root, and
			// onActivityResult reads that same path back.
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定调用相机拍照后照片的储存路径
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"temp.jpg")));
			startActivityForResult(intent1, PHOTOHRAPH);
			mPictureSlectDialog.dismiss();
			break;
		case R.id.dialog_photo_from_select:
			Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent2, PHOTOZOOM);
			mPictureSlectDialog.dismiss();
			break;
		
		default:
			break;
		}
	}

	/**
	 * Reads the records from the database instead of the in-memory list. Each record whose state
	 * is not "1" is sent as the multipart field "imgFile" in its own asynchronous request, so
	 * requests can finish in any order. Records saved by this class start with state "0".
	 */
	private void upLoadPicture() {
		HttpUtils httpUtils = new HttpUtils();
		//把要上传的图片全部找出来存放起来
		ArrayList<UpdatePictureMessage> findAll = null;
		try {
			findAll = (ArrayList<UpdatePictureMessage>) mDbUtils.findAll(UpdatePictureMessage.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if (findAll == null) {
			return;
		}
		for (int i = 0; i < findAll.size(); i++) {
			RequestParams params = new RequestParams();
			// final so the callback can update this exact record when its request succeeds.
			final UpdatePictureMessage updatePictureMessage = findAll.get(i);
			params.addBodyParameter("imgFile", new File(updatePictureMessage.getPictureUrl()));
			//判断一下图片在没在网络上上传
			if(!updatePictureMessage.getState().equals("1")){
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-taskAtt-upload", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(RenWuDetailActivity.this, msg+"---failure", Toast.LENGTH_SHORT).show();
					}
	
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Toast.makeText(RenWuDetailActivity.this, "success----"+responseInfo.result, Toast.LENGTH_SHORT).show();
						try {
							//已经上传 的图片 status 就会被置为1 通过字符串判断
							updatePictureMessage.setState("1");
							// Only the state column is written, matched by the record's name.
							mDbUtils.update(updatePictureMessage, WhereBuilder.b("name", "=", updatePictureMessage.getName()),"state");
							mRenWuPhotoAdapter.notifyDataSetChanged();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// With EXTRA_OUTPUT the camera usually returns null data, so the camera branch is placed
		// before the null check on data.
		if (resultCode == RESULT_CANCELED)
			return;

		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// 设置文件保存路径这里放在跟目录下
			File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
			startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null)
			return;

		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			// Because the crop was started with return-data true, the cropped bitmap arrives under
			// the "data" extra.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				//把图片的地址放入到数据库中
				initDbUtils();
				// The current millisecond count is the record's key for later update and delete,
				// and also its file name, giving ".../Niupai/photo/<millis>.jpg".
				String name = System.currentTimeMillis()+"";
				UpdatePictureMessage updatePictureMessage = new UpdatePictureMessage();
				updatePictureMessage.setState("0");
				updatePictureMessage.setIsNet("0");
				updatePictureMessage.setName(name);
				String path = Environment.getExternalStorageDirectory().toString()+"/Niupai/photo/"+name+".jpg";
				updatePictureMessage.setPictureUrl(path);
				if(mUpdatePictureMessages==null){
					mUpdatePictureMessages = new ArrayList<UpdatePictureMessage>();
				}
				mUpdatePictureMessages.add(new UpdatePictureMessage());
				try {
					mDbUtils.save(updatePictureMessage);
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				
				try {
					// The photo goes in just before the icon so saveMyBitmap, which writes element
					// size-2, saves this new photo. For example, [A, icon] becomes [A, P, icon],
					// and index 1 is P.
					if(mBitmaps.size() == 1){
						mBitmaps.add(0,photo);
						saveMyBitmap(name);
					}else {
						mBitmaps.add(mBitmaps.size()-1,photo);
						saveMyBitmap(name);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mRenWuPhotoAdapter.notifyDataSetChanged();
			onCreate(null);
		}

	}
	/**
	 * 初始化xutils的数据库操作类
	 */
	private void initDbUtils() {
		if(mDbUtils==null){
			mDbUtils = DbUtils.create(this,"User.db");
		}
	}
	/**
	 * 对图片截取
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks the crop activity for a square 500×500 result returned inline, delivered back to
		// onActivityResult as PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	/**
	 * Creates the folder if needed, creates bitName.jpg, and writes the second-to-last bitmap into
	 * it in PNG format. PNG ignores the quality value. The caller must insert the new photo before
	 * calling, or a different bitmap is written.
	 */
	public void saveMyBitmap(String bitName) throws IOException {
		//判断文件夹存不存在不存在则创造文件夹
		FileUtils.makeFileDir(Environment.getExternalStorageDirectory().toString()+"/Niupai/photo/");
		File f = new File(Environment.getExternalStorageDirectory().toString()+"/Niupai/photo/" + bitName + ".jpg");
		Toast.makeText(this, Environment.getExternalStorageDirectory().toString(), Toast.LENGTH_SHORT).show();
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// With fewer than two entries (only the icon) nothing is compressed and the file stays
		// empty.
		if(mBitmaps.size()>=2){
			mBitmaps.get(mBitmaps.size()-2).compress(Bitmap.CompressFormat.PNG, 100, fOut);
		}
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	// 下面处理图片的删除
	/**
	 * CallBack接口在GridView里传递过来 标记 的点击事件
	 * @param v
	 */
	@Override
	public void markClick(View v) {
		// The view's tag is the tile index. The database record at that index is checked, and an
		// uploaded record (state "1") makes this return without deleting anything. Otherwise the
		// record is deleted by the name of the entry at the same index in mUpdatePictureMessages,
		// and both lists drop that index.
		initDbUtils();
		try {
			//进行一次判断 只能删除没有上传到网络的图片
			ArrayList<UpdatePictureMessage> list = (ArrayList<UpdatePictureMessage>) mDbUtils.findAll(UpdatePictureMessage.class);
			if(list.get((Integer)v.getTag()).getState().equals("1")){
				return;
			}
			mDbUtils.delete(UpdatePictureMessage.class, WhereBuilder.b("name", "=", mUpdatePictureMessages.get((Integer)v.getTag()).getName()));
			
			// intValue() selects remove(int), so the element is removed by position rather than by
			// equality with an Integer.
			mBitmaps.remove(((Integer)v.getTag()).intValue());
			//对可编辑数据集也删除掉
			mUpdatePictureMessages.remove(((Integer)v.getTag()).intValue());
			mRenWuPhotoAdapter.notifyDataSetChanged();
			ArrayList<UpdatePictureMessage> list2 = (ArrayList<UpdatePictureMessage>) mDbUtils.findAll(UpdatePictureMessage.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		onCreate(null);
	}
}
