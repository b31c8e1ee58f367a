/*
 * Lets the user view, add, delete and upload up to five shop pictures in a grid whose last cell is
 * a fixed add tile. The picture list lives in the static Bimp lists drr (file paths or URLs), bmp
 * (bitmaps) and picIds (server ids, empty for pictures added here), which are kept index-aligned
 * with mBitmaps minus its trailing placeholder. On create, when the local UpdatePictureMessage
 * table is empty, the shop's pictures are fetched from the server and appended to these lists.
 * Camera results append a path, and onResume rebuilds the bitmaps from Bimp.drr. Confirming
 * uploads each new picture and closes the screen once every picture is counted; the back controls
 * and a finished upload clear the Bimp lists and the table.
 */
package com.velvatec.niupai.shopsetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.adapter.RenWuGridViewAdapter;
import com.velvatec.niupai.adapter.RenWuGridViewAdapter2;
import com.velvatec.niupai.bean.UpdatePictureMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.morepic.Bimp;
import com.velvatec.niupai.morepic.PhotoActivity;
import com.velvatec.niupai.morepic.TestPicActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.BitmapTools;
import com.velvatec.niupai.tools.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopPicActivity extends Activity implements View.OnClickListener, RenWuGridViewAdapter.CallBackClick, AdapterView.OnItemClickListener, com.velvatec.niupai.adapter.RenWuGridViewAdapter2.CallBackClick {

	private AlertDialog mPictureSlectDialog;
	private GridView mGridView;
	private DbUtils mDbUtils;
	private RenWuGridViewAdapter2 adapter2;
	private boolean isFirst = true;
	/**
	 * Path of the file the camera was told to write into; set when the camera is launched and read
	 * back in onActivityResult, since the camera result carries no path here.
	 */
	private String takePhotoPath;
	private static final String PLEASE_CHOOSE_PICTURE="请选择图片来源";
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// 裁剪图片输出的uri

	/**
	 * Output target handed to the crop intent in startPhotoZoom, because that intent sets
	 * return-data to false.
	 */
	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	private HttpUtils mHttpUtils;
	private BitmapUtils mBitmapUtils;

	private ArrayList<UpdatePictureMessage> mPics;
	/**
	 * Bitmap for the add tile, decoded once in onCreate and always kept as the last element of
	 * mBitmaps.
	 */
	private Bitmap icLauncher;
	private String id;
	private AlertDialog mBigPictureDialog;
	/**
	 * Grid data: real pictures first, then icLauncher as the last element, so mBitmaps.size() - 1
	 * is the picture count.
	 */
	private ArrayList<Bitmap> mBitmaps;
	private static final int ZYTYPE = 12;
	public static final String IMAGE_UNSPECIFIED = "image/*";/* 以下是关于本类的常量设置 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果

	private ArrayList<UpdatePictureMessage> mUpdatePictureMessages;
	private boolean isClick = false;
/**
 * mFlags用来判断图片是否传输完毕，如果完毕那么就跳转到上一级的界面
 */
	private int mFlag=-1;
	private int mTag;
	/**
	 * Count of pictures handled by the current upload, starting at -1 so that after n pictures it
	 * equals n - 1, which is mBitmaps.size() - 2 (for example three pictures give size 4 and a
	 * target of 2).
	 */
	private int mFlags;
	/**
	 * Paths already sent successfully on this screen; a retry after a failed upload skips them
	 * instead of sending them again.
	 */
	private ArrayList<String> mUploadedPaths = new ArrayList<String>();

	private int attPositon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_pic);
		// Views are wired before the lists are built; the add tile and adapter are set up below.
		getActionBar().hide();
		findViewById(R.id.shop_pic_head_back_image).setOnClickListener(this);
		findViewById(R.id.shop_pic_head_back_text).setOnClickListener(this);
		findViewById(R.id.shop_pic_ok).setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.shop_pic_gridView);
		id = getIntent().getStringExtra("id");
		InputStream is=this.getResources().openRawResource(R.drawable.take_image_from);
		icLauncher = BitmapFactory.decodeStream(is);
		mBitmaps = new ArrayList<Bitmap>();
		mDbUtils = AllDBUtiltools.getDbUtils(ShopPicActivity.this);
		mHttpUtils = new HttpUtils();
		mBitmapUtils = new BitmapUtils(this);
		mPics = new ArrayList<UpdatePictureMessage>();
		mFlags=-1;

		// Caps the number of pictures at five, matching the size check of 6 (five pictures plus
		// the add tile) in onItemClick.
		Bimp.limitMax = 5;
		adapter2 = new RenWuGridViewAdapter2(mBitmaps, ShopPicActivity.this, this);
		// mBitmaps was just created empty, so this branch runs on every create.
		if (mBitmaps.size() <= 1) {
			Log.i("aaa", "通过从网络获取数据，给mPics赋值");
			try {
				// The server list is fetched only when no UpdatePictureMessage rows are stored; a
				// DbException skips the fetch and the grid shows only the add tile.
				List<UpdatePictureMessage> findAll = mDbUtils.findAll(UpdatePictureMessage.class);
				if (findAll == null) {
					Log.i("aaa", "findAll==null");
					getBitmapFromNet();
				} else if (findAll.size() == 0) {
					Log.i("aaa", "findAll.size()==0");
					getBitmapFromNet();

				}

			} catch (DbException e) {
				e.printStackTrace();
			}

			// The add tile must go in before the network callbacks run, because they insert each
			// picture at mBitmaps.size() - 1 to keep the tile last.
			mBitmaps.add(icLauncher);
			if (mBitmaps.size() == 0) {
				mBitmaps.set(mBitmaps.size() - 1, icLauncher);
			} else {
				mBitmaps.set(mBitmaps.size() - 1, icLauncher);
			}
			mGridView.setAdapter(adapter2);
			mGridView.setOnItemClickListener(this);
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shop_pic, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_pic_head_back_image:
		case R.id.shop_pic_head_back_text:
			deleteAllData();
			finish();
			break;
		case R.id.shop_pic_ok:
			// isClick stops a second tap from starting a parallel upload; it is set back to false
			// only when a request fails.
			if (isClick) {
				Toast.makeText(this, "正在上传图片", Toast.LENGTH_SHORT).show();
			} else {
				isClick = true;
				try {
					upLoadPicture();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.dialog_for_big_picture:
			mBigPictureDialog.dismiss();
			break;
		case R.id.dialog_photo_from_take:

			// The camera writes a full-size image to a new file in external storage named by the
			// current time in milliseconds.
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(Environment.getExternalStorageDirectory(),
					String.valueOf(System.currentTimeMillis()) + ".jpg");
			takePhotoPath = file.getPath();
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, PHOTOHRAPH);
			mPictureSlectDialog.dismiss();
			break;
		case R.id.dialog_photo_from_select:
			// Request code 10000 has no case in onActivityResult; the grid is rebuilt from
			// Bimp.drr in onResume instead.
			Intent intent =new Intent(this,TestPicActivity.class);
			startActivityForResult(intent, 10000);
			mPictureSlectDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the static Bimp lists and deletes every stored UpdatePictureMessage row, so no
	 * picture state carries over to the next time this screen or another Bimp user opens.
	 */
	private void deleteAllData() {
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.picIds.clear();
		Bimp.max = 0;
		try {
			List<UpdatePictureMessage> findAll = mDbUtils.findAll(UpdatePictureMessage.class);
			if (findAll != null) {
				mDbUtils.deleteAll(findAll);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void markClick(View v) {



		// The view's tag holds the picture's index, which is the same in mBitmaps and in all three
		// Bimp lists.
		int count = (Integer) v.getTag();
		String id = Bimp.picIds.get(count);


		// All four lists drop the same index so they stay aligned; the add tile stays last in
		// mBitmaps.
		Bimp.drr.remove(count);
		Bimp.bmp.remove(count);
		Bimp.picIds.remove(count);
		mBitmaps.remove(count);
		adapter2.notifyDataSetChanged();

		RequestParams params =new RequestParams();
		// Sends the server id of the removed picture; for a picture added on this device the id is
		// an empty string.
		params.addBodyParameter("id", id);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-shopAtt-delete",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa","删除图片"+arg0.result);
						Log.i("aaa",mBitmaps.size()+"=bitmaps111111");
						// The lists were already changed before the request, so success only
						// refreshes the grid again; a failure leaves the picture removed locally.
						adapter2.setBitmaps(mBitmaps);
						adapter2.notifyDataSetChanged();
					}
				});
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The last cell is always the add tile; any other position opens the viewer at that index.
		if (position == mBitmaps.size() - 1) {
			// A size of 6 means five pictures plus the add tile, the limit also set in
			// Bimp.limitMax.
			if (mBitmaps.size()==6) {
				Toast.makeText(this, "最多添加五张图片", Toast.LENGTH_SHORT).show();
			}else {
				toDialogPictureSelectFrom();
			}
		} else {
			toDialogBigPicture(position);
		}
	}




	/**
	 * 从网络获取图片
	 */
	private void getBitmapFromNet() {
		
		// Asks the server for the attachments of the shop whose id came in the launching intent.
		RequestParams params = new RequestParams();
		params.addBodyParameter("shopId", id);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-shop-attfile-list",
				params, new RequestCallBack<String>() {
					private ProgressDialog pd;

					@Override
					public void onStart() {
						super.onStart();
						pd = new ProgressDialog(ShopPicActivity.this);
						pd.setMessage("loading...");
						pd.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", arg1 + "----failer");
						pd.dismiss();
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						String json = arg0.result;
						pd.cancel();
						try {
							JSONArray jsonArray = new JSONArray(json);
							// Only the first object of the response array is read; any result
							// other than "1" leaves the grid unchanged.
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							String result = jsonObject.getString("result");
							if (result.equals("1")) {
								JSONArray jsonArray2 = jsonObject.getJSONArray("shopAttacheFiles");
								mPics.clear();

								for (int i = 0; i < jsonArray2.length(); i++) {
									JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
									String picId = jsonObject2.getString("id");
									String sourcePiaPath = jsonObject2.getString("attPath");
									// The value is read but not kept; only id and attPath are
									// stored.
									jsonObject2.getString("path");
									UpdatePictureMessage picMessage =new UpdatePictureMessage();
									picMessage.setPicId(picId);
									picMessage.setAttPath(sourcePiaPath);//以后取用这个路径
									picMessage.setIsNet("1");
									mPics.add(picMessage);
								}
						
								for (int i = 0; i < mPics.size(); i++) {
									// A hidden, unattached ImageView is used only as a target so
									// BitmapUtils downloads the image and reports it in the
									// callback.
									ImageView imageView = new ImageView(ShopPicActivity.this);
									imageView.setVisibility(View.GONE);
									final UpdatePictureMessage message = mPics.get(i);
									
									mBitmapUtils.display(imageView, "http://app.shop.example"+message.getAttPath(), new BitmapLoadCallBack<View>() {
										
										@Override
										public void onLoadCompleted(View container, String uri,
												Bitmap bitmap, BitmapDisplayConfig config,
												BitmapLoadFrom from) {
										
											UpdatePictureMessage updateResPictureMessage = new UpdatePictureMessage();
											updateResPictureMessage.setIsNet("1");
											updateResPictureMessage.setState("1");
											updateResPictureMessage.setPicId(message.getPicId());
											updateResPictureMessage.setName(message.getPicId());
											updateResPictureMessage.setAttPath(message.getAttPath());
								
											// Local path where FileUtils.saveBitmap below stores
											// the download, so Bimp.drr holds a file path the
											// upload and onResume can decode.
											String pictureUrl = Environment.getExternalStorageDirectory().toString()+"/Niupai/photo/"+message.getPicId()+".jpg";
											updateResPictureMessage.setPictureUrl(pictureUrl);
										
											pd.dismiss();
											
											
											// Each finished download appends to the three Bimp
											// lists together and inserts before the add tile;
											// downloads can finish in any order, so the grid order
											// follows arrival, not server order.
											Bimp.drr.add(pictureUrl);
											Bimp.bmp.add(bitmap);
											Bimp.picIds.add(message.getPicId());
											mBitmaps.add(mBitmaps.size()-1, bitmap);
											adapter2.notifyDataSetChanged();
											Log.i("aaa", Bimp.drr.size()+"--1");
											Log.i("aaa", Bimp.picIds.size()+"--2");
											Log.i("aaa", Bimp.bmp.size()+"--3");

											Log.i("aaa", mBitmaps.size()+"--4");
											
											com.velvatec.niupai.tools.FileUtils.saveBitmap(bitmap, message.getPicId());
											
											
										}


										@Override
										public void onLoadFailed(View container, String uri,
												Drawable drawable) {
											// On a failed download the remote URL is kept as the
											// path and the add tile image stands in as the bitmap,
											// so the lists still stay aligned.
											Bimp.drr.add(uri);
											Bimp.bmp.add(icLauncher);
											Bimp.picIds.add(message.getPicId());
											mBitmaps.add(mBitmaps.size()-1, icLauncher);
											adapter2.notifyDataSetChanged();
										}
									});
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * 上传图片，成功后更新用户类型
	 * @throws DbException 
	 */
	private void upLoadPicture() throws DbException {
		// Resetting to -1 makes the finish check in each success callback count from zero for this
		// attempt.
		mFlags = -1;
		for (int i = 0; i < Bimp.drr.size(); i++) {
			RequestParams params = new RequestParams();
			AllDBUtiltools.getYhIdByDb();
			AllDBUtiltools.getZyIdByDb();
			final String photoPath = Bimp.drr.get(i);
			// Each picture is shrunk and passed to the compression step before its file is
			// attached; the bitmap is recycled once compression returns.
			Bitmap bitmap = BitmapTools.getSmallBitmap(photoPath);
			try {
				//使用自定义的方法压缩图片
				BitmapTools.compressAndGenImage(this, bitmap, photoPath, 500);
				if (bitmap != null) {
					bitmap.recycle();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Picture ids index-match Bimp.drr, so Bimp.picIds.get(i) is the id of the path at i.
			attPositon = i;
			File f = new File(photoPath);
			params.addBodyParameter("imgFile", f);
			params.addBodyParameter("shopId", id);
			params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
			// Only pictures with an empty id, added on this device and not yet sent, are sent.
			// Server pictures and sent pictures are counted without any request.
			if (Bimp.picIds.get(i).equals("") && !mUploadedPaths.contains(photoPath)) {
				mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-shopAtt-upload",
						params, new RequestCallBack<String>() {
							private ProgressDialog pd;

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Toast.makeText(ShopPicActivity.this, "上传失败，请重新点击上传", Toast.LENGTH_SHORT).show();
								pd.dismiss();
								// 允许再次点击上传
								isClick = false;
							}

							@Override
							public void onStart() {
								super.onStart();
								pd = new ProgressDialog(ShopPicActivity.this);
								pd.setMessage("正在上传图片...");
								pd.show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								pd.dismiss();
						
								try {
									// Each success adds one to the count; when it reaches
									// mBitmaps.size() - 2, every picture has been counted and the
									// screen closes.
									mFlags++;
									mUploadedPaths.add(photoPath);
									
									// Each successful upload sets the stored user's type to 5 and
									// writes only the yhLx column of row id 1.
									UserMessage userMessage = AllDBUtiltools.getMessageFromDBUtils(ShopPicActivity.this);
									
									userMessage.setYhLx(5);
									
									 mDbUtils.update(userMessage, WhereBuilder.b("id", "=", 1),"yhLx");
									 
									 
									// Example: pictures 0 and 1 came from the server and picture 2
									// is new; the loop counts 0 and 1 at once (mFlags becomes 1),
									// and this success makes it 2, which equals 4 - 2, so the
									// screen closes.
									if (mFlags == mBitmaps.size()-2) {
										deleteAllData();
										finish();
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						});
			}else{
				// Pictures that need no request are counted at once; if such a picture is the last
				// index, the screen closes right here.
				mFlags++;
				if (i==Bimp.drr.size()-1) {
					deleteAllData();
					finish();
				}
			}
			
		}
	}

	/**
	 * 将图片加入列表并保存到本地
	 * @param photo
	 * @param name
	 */

	private void saveToBitmapList(Bitmap photo, String name) {
		try {
		// With only the add tile present, size - 1 is also 0, so both branches insert before the
		// tile.
		if (mBitmaps.size() == 1) {
				mBitmaps.add(0, photo);
				saveMyBitmap(name);
		} else {
				mBitmaps.add(mBitmaps.size() - 1, photo);
				saveMyBitmap(name);
		}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void saveMyBitmap(String bitName) throws IOException {
		// Writes the picture just before the add tile, at index size - 2, as a JPEG at quality 100
		// into Niupai/photo under external storage with the given name.
		FileUtils.makeFileDir(Environment.getExternalStorageDirectory().toString() + "/Niupai/photo/");
		File f = new File(Environment.getExternalStorageDirectory().toString() + "/Niupai/photo/" + bitName + ".jpg");
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// With fewer than two entries there is no real picture, so an empty file is left.
		if (mBitmaps.size()>=2) {
			mBitmaps.get(mBitmaps.size() - 2).compress(Bitmap.CompressFormat.JPEG, 100, fOut);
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

	/**
	 * 选择拍照还是从相册中选择
	 */
	private void toDialogPictureSelectFrom() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.two_picture_horizontal, null);
		ImageView takePicture = (ImageView) view.findViewById(R.id.dialog_photo_from_take);
		ImageView seletPicture = (ImageView) view.findViewById(R.id.dialog_photo_from_select);
		// Both image buttons route to onClick, which also dismisses this dialog after starting the
		// chosen source.
		mPictureSlectDialog = new AlertDialog.Builder(this).setView(view).setTitle(PLEASE_CHOOSE_PICTURE).show();
		takePicture.setOnClickListener(this);
		seletPicture.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTOZOOM:
			if (data != null)
				startPhotoZoom(data.getData());
			break;
		case PHOTORESOULT:
			break;
		case PHOTOHRAPH:
			if (requestCode == PHOTOHRAPH) {
				// Accepts the camera result only when it is RESULT_OK and fewer than nine paths
				// are held.
				if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {

					// The path comes from the field set when the camera was launched, not from the
					// result intent.
					String path = takePhotoPath;

					Bimp.drr.add(path);
					// An empty id marks the picture as new, so upLoadPicture sends it.
					Bimp.picIds.add("");

					// The whole grid is rebuilt from Bimp.drr: the add tile goes in first and each
					// decoded picture is inserted before it, keeping the tile last.
					mBitmaps.clear();
					mBitmaps.add(icLauncher);
					Bimp.bmp.clear();
					for (int i = 0; i < Bimp.drr.size(); i++) {
						try {
							Bitmap bm = Bimp.revitionImageSize(Bimp.drr.get(i));
							Bimp.bmp.add(bm);
							mBitmaps.add(mBitmaps.size() - 1, bm);
							adapter2.setBitmaps(mBitmaps);
							adapter2.notifyDataSetChanged();

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		case NONE:
			break;
		}
	}
	/**
	 * Returns null when the URI cannot be opened.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

	/**
	 * 裁剪图片
	 * return-data       是否直接返回所剪裁的图片，如果为true则直接返回data，否则将图片保存到uri所对应的路径地址
			output            所剪裁的图片所保存的路径地址
			
			aspectX&aspectY   图片在二维方向上的缩放比例
			outputX&outputY   图片的输出像素大小（图片的长宽）
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// A 4:3 ratio matches the 800 by 600 output size set below.
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		// aspectX aspectY 是宽高的比例
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 600);
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Passes the grid position as the index of the picture to show.
	 */
	private void toDialogBigPicture(int position) {
		Intent intent = new Intent(this, PhotoActivity.class);
		intent.putExtra("ID", position);
		startActivity(intent);
	}
	@Override
	public void onBackPressed() {
		// Clears the shared picture state before the normal back handling closes the screen.
		deleteAllData();
		super.onBackPressed();
	}
	/**
	 * 从数据库取出图片信息，然后添加到数据源中
	 */
	private void photoMessageFromDB() {
		try {
			// Each stored row's pictureUrl is decoded from disk and inserted before the add tile.
			mUpdatePictureMessages = (ArrayList<UpdatePictureMessage>) mDbUtils.findAll(UpdatePictureMessage.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (mUpdatePictureMessages != null) {
			for (int i = 0; i < mUpdatePictureMessages.size(); i++) {
				Bitmap bitmap = BitmapFactory.decodeFile(mUpdatePictureMessages.get(i).getPictureUrl());
				if (mBitmaps.size() == 1) {
					mBitmaps.add(0, bitmap);
				} else {
					mBitmaps.add(mBitmaps.size() - 1, bitmap);
				}
			}
		}
	}
	@Override
	protected void onRestart() {
		adapter2.update();
		super.onRestart();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Rebuilds the grid from Bimp.drr every time the screen returns to the front, so any
		// change made to Bimp.drr while it was away shows up; this also runs after
		// onActivityResult and repeats its rebuild.
		mBitmaps.clear();
		mBitmaps.add(icLauncher);
		Bimp.bmp.clear();
		for (int i = 0; i < Bimp.drr.size(); i++) {
			try {
				Bitmap bm = Bimp.revitionImageSize(Bimp.drr.get(i));
				Bimp.bmp.add(bm);
				mBitmaps.add(mBitmaps.size() - 1, bm);
				adapter2.setBitmaps(mBitmaps);
				adapter2.notifyDataSetChanged();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
