/*
 * Lets the user edit the first page of a product: title, description, category and up to five
 * pictures. A working copy is kept in a local xUtils database, and text changes are posted to a
 * server. Two grids show pictures. mGridView uses RenWuGridViewAdapter over mBitmaps, which keeps
 * a plus-sign image as its last element. mGridView2 uses GridAdapter over the static Bimp.bmp
 * list, which a background thread fills from the paths in Bimp.drr. Cropped photos are written as
 * JPEG files and recorded as UpdatePictureMessage rows. Many handlers end with onCreate(null),
 * which re-inflates the layout and rebuilds mBitmaps from those rows, so a change survives the
 * rebuild only if it reached the database.
 */
package com.velvatec.niupai.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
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
import com.velvatec.niupai.adapter.RenWuGridViewAdapter.CallBackClick;
import com.velvatec.niupai.bean.ProductMessage;
import com.velvatec.niupai.bean.UpdatePictureMessage;
import com.velvatec.niupai.morepic.Bimp;
import com.velvatec.niupai.morepic.PhotoActivity;
import com.velvatec.niupai.morepic.TestPicActivity;
import com.velvatec.niupai.resource.ZyTypeListActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also receives three kinds of callback: view clicks, delete-mark clicks from
 * RenWuGridViewAdapter, and item clicks on mGridView.
 */
public class ProductAddOneActivity extends Activity implements
		OnClickListener, CallBackClick, OnItemClickListener {

	/**
	 * Their text is copied into mProductMessage by savaDataToDB each time a picture is added or
	 * deleted.
	 */
	private EditText mTitle, mContent;
	private ImageView mSuiJiImage1, mSuiJiImage2, mSuiJiImage3;
	private TextView mSuiJiText1, mSuiJiText2, mSuiJiText3;
	/**
	 * Index 0 to 2 of these arrays pair each image slot with its caption, so getBitmapFromNet can
	 * fill the slots in one loop.
	 */
	private ImageView[] imageArray;
	private TextView[] textArray;

	/**
	 * The product row with id 1, loaded by photoMessageFromDB at the end of onCreate. savaDataToDB
	 * and updateTonet write only its typeName, typeId, title and discription columns.
	 */
	private ProductMessage mProductMessage;

	private DbUtils mDbUtils;
	private BitmapUtils mBitmapUtils;
	private HttpUtils mHttpUtils;


	/**
	 * Category id and name, taken either from the ZyTypeListActivity result or from the stored
	 * product row.
	 */
	private String mTypeName, mTypeId;
	private TextView mFenLei;
	/**
	 * Request code for the category picker, checked first in onActivityResult.
	 */
	private static final int ZYTYPE = 12;


	private GridView mGridView;
	private LinearLayout mGridViewLayout;
	private RenWuGridViewAdapter mRenWuPhotoAdapter;
	/**
	 * Thumbnails for mGridView, with photos inserted just before the trailing plus image. Example:
	 * with two photos the list is [p1, p2, plus], and a new photo goes in at index 2.
	 */
	private ArrayList<Bitmap> mBitmaps;
	/**
	 * Product pictures from the server (isGt == 1), plus attPath-only records for newly cropped
	 * photos.
	 */
	private ArrayList<UpdatePictureMessage> mPics;
	/**
	 * Pictures with isSj == 1 from the server; only the first three are shown.
	 */
	private ArrayList<UpdatePictureMessage> mSjPics;
	/**
	 * UpdatePictureMessage rows in display order. markClick uses one index into both this list and
	 * mBitmaps, so the two lists must stay in step.
	 */
	private ArrayList<UpdatePictureMessage> mUpdatePictureMessages;
	// 判断是不是加号
	private int mFlags;

	/**
	 * Stays false once the first onCreate has run, so later onCreate(null) rebuilds skip clearing
	 * the table and fetching from the server.
	 */
	private boolean isFirst = true;
	/**
	 * The "tag" extra, or -1 when absent; only 100 starts loading the product's pictures from the
	 * server.
	 */
	private int mTag;

	/**
	 * Builds both grids, clears the picture table on the first run and, for tag 100, fetches
	 * pictures from the server. It then appends the plus image and reloads stored rows and product
	 * text. Re-entered as onCreate(null) after picture changes, it recreates mBitmaps and the
	 * adapter from the database each time.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_add_one);
		getActionBar().hide();
		findViewById(R.id.product_add_one_next).setOnClickListener(this);
		findViewById(R.id.product_one_back_button).setOnClickListener(this);
		findViewById(R.id.product_one_back_text).setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.product_add_one_gridview);
		// mGridView2 is sized like mGridView below: five fixed 100 dp columns in a 520 dp wide
		// grid, with no stretching. At density 2.0 that gives 200 px columns in a 1040 px grid.
		mGridView2 = (GridView) findViewById(R.id.product_add_one_gridview2);
		WindowManager manager2 = this.getWindowManager();

		DisplayMetrics outMetrics2 = new DisplayMetrics();

		manager2.getDefaultDisplay().getMetrics(outMetrics2);

		float density2 = outMetrics2.density;
		int imageWidth2 = 100;

		// 设置列数，得到行数
		int cols2 = 5;
		int itemWidth2 = (int) (imageWidth2 * density2);
		// 这里得到GridView的长度，
		int gvWidth2 = (int) (520 * density2);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(gvWidth2,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// 为GridView设置属性

		mGridView2.setLayoutParams(params2);

		// 设置列表项宽
		mGridView2.setColumnWidth(itemWidth2);
		// 设置列表项水平间距
		mGridView2.setHorizontalSpacing(5);

		mGridView2.setStretchMode(GridView.NO_STRETCH);

		// 设置列数量
		mGridView2.setNumColumns(cols2);

		// Set to five, the same as the column count and the position at which GridAdapter hides
		// its add cell.
		Bimp.limitMax = 5;

		// 去掉点击时的选中背景
		mGridView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// update() starts a background decode of any Bimp.drr paths not yet in Bimp.bmp; the grid
		// refreshes through the adapter's handler.
		adapter = new GridAdapter(this);
		adapter.update();
		mGridView2.setAdapter(adapter);
		mGridView2.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// GridAdapter puts the add cell after all pictures, so the position equal to
				// Bimp.bmp.size() is the add cell and opens the source popup. Any other position
				// opens PhotoActivity with that index as "ID".
				if (position == Bimp.bmp.size()) {

					new PopupWindows(ProductAddOneActivity.this, mGridView2);

				} else {
					Intent intent = new Intent(ProductAddOneActivity.this,
							PhotoActivity.class);

					intent.putExtra("ID", position);

					startActivity(intent);
				}
			}
		});

		// 随机
		mSuiJiImage1 = (ImageView) findViewById(R.id.product_one_suiji_image1);
		mSuiJiImage2 = (ImageView) findViewById(R.id.product_one_suiji_image2);
		mSuiJiImage3 = (ImageView) findViewById(R.id.product_one_suiji_image3);

		mSuiJiText1 = (TextView) findViewById(R.id.product_one_suiji_text1);
		mSuiJiText2 = (TextView) findViewById(R.id.product_one_suiji_text2);
		mSuiJiText3 = (TextView) findViewById(R.id.product_one_suiji_text3);
		findViewById(R.id.product_one_fenlei1).setOnClickListener(this);
		mFenLei = (TextView) findViewById(R.id.product_one_fenlei2);
		mFenLei.setOnClickListener(this);
		mTitle = (EditText) findViewById(R.id.product_one_title);
		mContent = (EditText) findViewById(R.id.product_one_content);
		imageArray = new ImageView[] { mSuiJiImage1, mSuiJiImage2,
				mSuiJiImage3 };
		textArray = new TextView[] { mSuiJiText1, mSuiJiText2, mSuiJiText3 };

		WindowManager manager = this.getWindowManager();

		DisplayMetrics outMetrics = new DisplayMetrics();

		manager.getDefaultDisplay().getMetrics(outMetrics);

		float density = outMetrics.density;
		int imageWidth = 100;

		// 设置列数，得到行数
		int cols = 5;
		// Same sizing as mGridView2: at density 3.0, columns are 300 px and the grid is 1560 px
		// wide.
		int itemWidth = (int) (imageWidth * density);
		// 这里得到GridView的长度，
		int gvWidth = (int) (520 * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gvWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// 为GridView设置属性
		mGridView.setLayoutParams(params);
		// 设置列表项宽
		mGridView.setColumnWidth(itemWidth);
		// 设置列表项水平间距
		mGridView.setHorizontalSpacing(5);

		mGridView.setStretchMode(GridView.NO_STRETCH);

		// 设置gridview的列数
		mGridView.setNumColumns(cols);

		// 加号图片
		Bitmap bitmap = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.take_image_from));
		AllDBUtiltools.getProductMessageFromDBUtils(this);

		mFlags = -1;
		mDbUtils = AllDBUtiltools.getDbUtils(this);
		mHttpUtils = new HttpUtils();
		mBitmapUtils = new BitmapUtils(this);

		mPics = new ArrayList<UpdatePictureMessage>();
		mSjPics = new ArrayList<UpdatePictureMessage>();
		// A fresh list on every onCreate, so thumbnails added earlier are dropped and refilled
		// from the database by photoMessageFromDB.
		mBitmaps = new ArrayList<Bitmap>();
		mRenWuPhotoAdapter = new RenWuGridViewAdapter(mBitmaps, this, this);

		mGridView.setAdapter(mRenWuPhotoAdapter);
		mGridView.setOnItemClickListener(this);
		if (isFirst) {
			isFirst = false;
			// Starts the editing session with an empty local picture table.
			deleteAllData();

			// 得到从上个界面传过来的数据
			Intent intent = getIntent();
			mTag = intent.getIntExtra("tag", -1);
			Log.i("aaa", mTag + "=tag-----");
			if (mTag == 100) {
				isFirst = false;
				if (mBitmaps.size() > 1) {
					return;
				}
				Log.i("aaa", "通过从网络获取数据，给mPics赋值");

				// 数据库里没有图片数据时，从网络获取
				List<UpdatePictureMessage> pics;
				try {
					pics = mDbUtils.findAll(UpdatePictureMessage.class);
					// Pictures are fetched from the server only when findAll returns null or an
					// empty list, which is the usual case right after deleteAllData.
					if (pics == null) {
						// 获取网络数据,并给mPics赋值
						getBitmapFromNet();

					} else if (pics.size() == 0) {
						getBitmapFromNet();

					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
		// Appended after any start-up work in this method; photoMessageFromDB and later inserts
		// keep it as the last element.
		mBitmaps.add(bitmap);
		if (mBitmaps.size() == 0) {
			mBitmaps.set(mBitmaps.size() - 1, bitmap);
		} else {
			mBitmaps.set(mBitmaps.size() - 1, bitmap);
		}
		// 把数据库里图片的信息，显示出来
		photoMessageFromDB();

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.product_add_one, menu);
		return true;
	}

	/**
	 * Request code for photo(); onActivityResult adds path2 to Bimp.drr when this code returns
	 * RESULT_OK.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// temp
																					// file
	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

	/**
	 * Routes every click: next opens ProductAddTwoActivity, and the category views open
	 * ZyTypeListActivity for a result. Back discards the session, the big picture closes its
	 * dialog, and the two selection-dialog images start the camera or the gallery.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.product_add_one_next:
			intent.setClass(this, ProductAddTwoActivity.class);

			startActivity(intent);
			break;
		case R.id.product_one_fenlei1:
		case R.id.product_one_fenlei2:
		intent.setClass(this,ZyTypeListActivity.class);
			startActivityForResult(intent, ZYTYPE);

			break;
		case R.id.product_one_back_button:
		case R.id.product_one_back_text:
			// Bimp's lists and counter are static, so they outlive this activity; clearing them
			// here keeps pictures from showing when the screen is opened again.
			deleteAllData();
			Bimp.bmp.clear();
			Bimp.drr.clear();
			Bimp.max = 0;
			finish();
			break;
		case R.id.dialog_for_big_picture:
			mBigPictureDialog.dismiss();
			break;
		// The camera writes the full image to temp.jpg in external storage; path keeps that
		// location for the PHOTOHRAPH result.
		case R.id.dialog_photo_from_take:
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(Environment.getExternalStorageDirectory(),
					"temp.jpg");
			path = file.getPath();
			// This local URI is used only for the camera; the imageUri field still points to the
			// crop output.
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, PHOTOHRAPH);
			mPictureSlectDialog.dismiss();
			break;
		case R.id.dialog_photo_from_select:

			// The gallery returns a content URI in data, and onActivityResult passes it to
			// startPhotoZoom.
			Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");

			startActivityForResult(intent2, PHOTOZOOM);

			mPictureSlectDialog.dismiss();
			break;
		}
	}

	// 删除数据库里面的数据

	private void deleteAllData() {
		// Removes every UpdatePictureMessage row; a null from findAll is treated as nothing to
		// delete.
		List<UpdatePictureMessage> pictureMessages;
		try {
			pictureMessages = mDbUtils.findAll(UpdatePictureMessage.class);
			if (pictureMessages != null) {

				mDbUtils.deleteAll(pictureMessages);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called by RenWuGridViewAdapter when a picture's delete mark is tapped; the view's tag is
	 * that picture's index. The current text is saved first. Server pictures are deleted remotely
	 * and removed locally only in the success callback; local pictures are removed at once. The
	 * screen is then rebuilt.
	 */
	@Override
	public void markClick(final View v) {
		// 点击的时候，一个是对数据库操作；一个是对网络操作
		savaDataToDB();
		try {
			// Read fresh from the database and indexed by the same tag as mBitmaps, which relies
			// on table order matching display order.
			ArrayList<UpdatePictureMessage> pictureMessages = (ArrayList<UpdatePictureMessage>) mDbUtils
					.findAll(UpdatePictureMessage.class);

			// "1" marks pictures stored by getBitmapFromNet; cropped photos are saved with "0".
			if (pictureMessages.get((Integer) v.getTag()).getIsNet()
					.equals("1")) {
				// 这张图片是从网络获取的图片，删除网络中的图片
				Log.i("aaa", "走的是删除的第一步，也就是网络图片");
				RequestParams params = new RequestParams();

				String id = pictureMessages.get((Integer) v.getTag())
						.getPicId();

				Log.i("aaa", "id=" + id);

				params.addBodyParameter("id",
						pictureMessages.get((Integer) v.getTag()).getPicId());
				// Sends the picture's server id as the "id" body parameter.
				mHttpUtils.send(HttpRequest.HttpMethod.POST,
						"http://app.market.example/np/restf/np-goodsAtt-delete",
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {

							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									Log.i("aaa", arg0.result);

									Log.i("aaa", mBitmaps.size()
											+ "=bitmaps111111");
									// The int cast selects List.remove(int index); with an Integer
									// argument, remove(Object) would search for an equal element
									// instead.
									mBitmaps.remove((int) (Integer) v.getTag());
									Log.i("aaa", mBitmaps.size()
											+ "=bitmaps222222");

									mDbUtils.delete(UpdatePictureMessage.class,
											WhereBuilder.b(
													"name",
													"=",
													mUpdatePictureMessages.get(
															(Integer) v.getTag())
															.getName()));

									mUpdatePictureMessages.remove((int) (Integer) v
											.getTag());

									mRenWuPhotoAdapter.setBitmaps(mBitmaps);
									mRenWuPhotoAdapter
											.setmPicMessage(mUpdatePictureMessages);
									// Rebuilds the screen, and mBitmaps with it, from the rows
									// left in the database.
									onCreate(null);
									mRenWuPhotoAdapter.notifyDataSetChanged();
								} catch (DbException e) {
									e.printStackTrace();
								}

							}

						});

			} else {
				// 如果不是从网络获取的，就只删除数据库里的记录
				Log.i("aaa", "走的是删除的第2步，还没有向网络里面传递呢");

				// Local rows use the timestamp from the crop step as their name, so the row is
				// deleted by that name.
				mDbUtils.delete(UpdatePictureMessage.class, WhereBuilder.b(
						"name", "=",
						mUpdatePictureMessages.get((Integer) v.getTag())
								.getName()));
				mBitmaps.remove((int) (Integer) v.getTag());
				mUpdatePictureMessages.remove((int) (Integer) v.getTag());
				mRenWuPhotoAdapter.notifyDataSetChanged();

			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		// This runs as soon as the request is queued, before the server answers, so the screen is
		// rebuilt from the database; the success callback rebuilds it again after the delete.
		mRenWuPhotoAdapter.notifyDataSetChanged();

		onCreate(null);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The last cell is the plus image. A list of six means five photos plus the plus image,
		// which is the limit.
		if (arg2 == mBitmaps.size() - 1) {
			// 点击加号的时候先保存当前填写的数据
			savaDataToDB();
			// 走添加图片的方法
			if (mBitmaps.size() == 6) {
				Toast.makeText(ProductAddOneActivity.this, "最多添加5张图片",
						Toast.LENGTH_SHORT).show();
			} else {

				toDialogPictureSelectFrom();

			}
		} else {
			// 展示大图的方法
			toDialogBigPicture(arg2);
		}
	}

	// 把填写的数据保存到数据库并提交到网络

	private void savaDataToDB() {
		// Copies the three inputs and the current category into mProductMessage and updates only
		// those four columns of row id 1. The server call runs only if the local update does not
		// throw.
		mProductMessage.setTypeName(mTypeName);
		mProductMessage.setTypeId(mTypeId);
		mProductMessage.setTitle(mTitle.getText().toString());
		mProductMessage.setDiscription(mContent.getText().toString());
		try {
			mDbUtils.update(mProductMessage,
					WhereBuilder.b("id", "=", Integer.valueOf(1)), "typeName",
					"typeId", "title", "discription");

			updateTonet(mTitle.getText().toString(), mContent.getText()
					.toString(), mTypeId, mTypeName);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Handles four kinds of result. A category result sets the type fields and label. A camera
	 * result inserts a thumbnail, and a gallery result starts the crop screen. A crop result saves
	 * the picture as a row and a JPEG file, then rebuilds the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ZYTYPE) {
			// A picker closed without a choice returns no data, so the current category stays.
			if (data == null) {
				return;
			}
			mTypeId=data.getStringExtra("id");
			data.getStringExtra("parentId");
			mTypeName=data.getStringExtra("name");
			mFenLei.setText(mTypeName);

		} else {
			// Paths are only recorded while Bimp.drr holds fewer than nine entries.
			if (requestCode == TAKE_PICTURE && Bimp.drr.size() < 9
					&& resultCode == RESULT_OK) {
				Bimp.drr.add(path2);
			}

			// A cancelled camera, gallery or crop screen changes nothing here.
			if (resultCode != RESULT_CANCELED) {
				// 拍照
				if (requestCode == PHOTOHRAPH) {
					File picture_uri = new File(
							Environment.getExternalStorageDirectory()
									+ "/temp.jpg");
					Uri.fromFile(picture_uri);
					try {
						Bitmap bm = Bimp.revitionImageSize(path);
						// Inserted before the plus image; for example, with [p1, plus] the new
						// bitmap goes in at index 1.
						mBitmaps.add((mBitmaps.size() - 1), bm);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (data != null) {
					if (requestCode == PHOTOZOOM) {
						// The crop result comes back with request code PHOTORESOULT.
						startPhotoZoom(data.getData());

					}

					if (requestCode == PHOTORESOULT) {
						Bundle extras = data.getExtras();

						if (extras != null) {
							// The crop intent sets return-data to false, so the image is read back
							// from the imageUri file instead of from the extras.
							Bitmap photo = decodeUriAsBitmap(imageUri);
							if (photo == null) {
								return;
							}
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							photo.compress(Bitmap.CompressFormat.JPEG, 30,
									stream);
							// 保存
							String name = System.currentTimeMillis() + "";

							UpdatePictureMessage pictureMessage = new UpdatePictureMessage();

							// "0" makes markClick delete this picture only locally, with no server
							// call.
							pictureMessage.setIsNet("0");
							pictureMessage.setState("0");
							pictureMessage.setName(name);
							String newName = Environment
									.getExternalStorageDirectory().toString()
									+ "/Niupai/photo/" + name + ".jpg";
							// photoMessageFromDB later decodes the thumbnail from this file, so
							// the row is useful only after saveMyBitmap has written it.
							pictureMessage.setPictureUrl(newName);

							if (mUpdatePictureMessages == null) {
								mUpdatePictureMessages = new ArrayList<UpdatePictureMessage>();
							}
							mUpdatePictureMessages
									.add(pictureMessage);
							UpdatePictureMessage picMessage = new UpdatePictureMessage();
							picMessage.setAttPath(newName);
							// 要传递给服务器的道路
							mPics.add(picMessage);
							try {
								mDbUtils.save(pictureMessage);
							} catch (DbException e) {
								e.printStackTrace();
							}
							Log.i("aaa", "111111111111");
							try {
								// 肯定是从第一张开始
								if (mBitmaps.size() == 1) {

									Log.i("aaa", "-------bitmap.size()="
											+ mBitmaps.size());
									mBitmaps.add(0, photo);

									Log.i("aaa", "========bitmap.size()="
											+ mBitmaps.size());
									// saveMyBitmap writes the element at size - 2, which is the
									// photo just inserted.
									saveMyBitmap(name);

								} else {
									

									Log.i("aaa", "-------bitmap.size()="
											+ mBitmaps.size());
									mBitmaps.add((mBitmaps.size() - 1), photo);

									Log.i("aaa", "========bitmap.size()="
											+ mBitmaps.size());
									saveMyBitmap(name);

								}

								mRenWuPhotoAdapter.notifyDataSetChanged();
							} catch (IOException e) {

								e.printStackTrace();
							}

							Log.i("aaa", "2222222222");
						}
						mRenWuPhotoAdapter.notifyDataSetChanged();
						isFirst = false;
						// The rebuild reloads the new row from the database, so the photo still
						// shows after mBitmaps is replaced.
						onCreate(null);

					}
				}

			}
		}
	}

	/**
	 * 把图片显示成大图的方法，需要一个图片的接口就OK了
	 * 需要把大图的Bitmap传过去
	 * 
	 */
	private AlertDialog mBigPictureDialog;
	
	/**
	 * Shows the bitmap at index j of mBitmaps in a dialog. The image's id is handled in onClick,
	 * so tapping it closes the dialog. The 400 by 300 size and 0.9 alpha are set on the window
	 * attributes before show().
	 */
	private void toDialogBigPicture(int j) {
		View view = getLayoutInflater().inflate(R.layout.renwu_big_imageview,
				null);
		ImageView img = (ImageView) view
				.findViewById(R.id.dialog_for_big_picture);
		mBigPictureDialog = new AlertDialog.Builder(this).setView(view)
				.create();
		Window window = mBigPictureDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = 400;
		layoutParams.height = 300;
		layoutParams.alpha = .9f;
		mBigPictureDialog.show();
		// 给ImageView赋值
		img.setImageBitmap(mBitmaps.get(j));
		// 点击图片时关闭对话框
		img.setOnClickListener(this);

	}

	/**
	 * 选择从来的就是从相机和图库中选择，也就是说有两个ImageView
	 */
	private AlertDialog mPictureSlectDialog;

	/**
	 * Opens a dialog with a camera image and a gallery image; onClick starts the chosen source and
	 * dismisses this dialog.
	 */
	private void toDialogPictureSelectFrom() {
		View view2 = getLayoutInflater().inflate(
				R.layout.two_picture_horizontal, null);
		ImageView image1 = (ImageView) view2
				.findViewById(R.id.dialog_photo_from_take);
		ImageView image2 = (ImageView) view2
				.findViewById(R.id.dialog_photo_from_select);
		mPictureSlectDialog = new AlertDialog.Builder(this)
				.setView(view2).setTitle("请选择图片来源")
				.show();
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);

	}

	// 对网络上面的重新提交

	private void updateTonet(String title, String teDian, String lxType,
			String country) {

		// Posts the user id and product id read from the local database, together with the four
		// fields. The third argument is sent as typeId and the fourth as typeName. Row id 1 is
		// updated again on success.
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("id", AllDBUtiltools.getCpIdByDb());
		params.addBodyParameter("typeId", lxType);
		params.addBodyParameter("typeName", country);
		params.addBodyParameter("title", title);
		params.addBodyParameter("discription", teDian);

		mProductMessage.setTypeId(mTypeId);
		mProductMessage.setTitle(title);
		mProductMessage.setDiscription(teDian);
		mProductMessage.setTypeName(mTypeName);

		mHttpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://app.market.example/np/restf/np-person-goods-update",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result + "----g更新成功");
						try {
							mDbUtils.update(mProductMessage,
									WhereBuilder.b("id", "=",
											Integer.valueOf(1)), "typeName",
									"typeId", "title", "discription");
						} catch (DbException e) {
							e.printStackTrace();
						}

					}
				});

	}

	// 从网络获取数据

	private void getBitmapFromNet() {

		// Requests the product by its id from the local database. The response feeds mPics,
		// mSjPics, both grids and the three random slots.
		RequestParams params = new RequestParams();
		params.addBodyParameter("goodsId", AllDBUtiltools.getCpIdByDb());

		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.market.example/np/restf/np-goods-getById", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);

						String result = arg0.result;
						try {
							// Expects a JSON array whose first object holds "result" and "goods".
							// Any other shape throws JSONException, which is only logged.
							JSONArray array = new JSONArray(result);
							JSONObject object = array.getJSONObject(0);
							String status = object.getString("result");
							if (status.equals("1")) {
								// 赋值成功，给mPics赋值
								JSONObject goods = object
										.getJSONObject("goods");

								JSONArray jsonArray = goods
										.getJSONArray("attacheFiles");

								// 数组的赋值
								mPics.clear();
								mSjPics.clear();
								mRenWuPhotoAdapter.setmPicMessage(mPics);

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object2 = jsonArray
											.getJSONObject(i);
									String picId = object2.getString("id");
									String attPath = object2
											.getString("attPath");
									int isGt = object2.getInt("isGt");
									int isSj = object2.getInt("isSj");
									String path = object2.getString("path");
									String content = object2
											.getString("content");

									UpdatePictureMessage pictureMessage = new UpdatePictureMessage();

									pictureMessage.setPicId(picId);
									pictureMessage.setAttPath(attPath);
									pictureMessage.setIsGt(isGt);
									pictureMessage.setIsSj(isSj);
									pictureMessage.setPath(path);
									pictureMessage.setContent(content);
									// isGt is checked first, so a picture with both flags goes
									// only to mPics; a picture with neither flag is skipped.
									if (isGt == 1) {
										mPics.add(pictureMessage);
									} else if (isSj == 1) {
										mSjPics.add(pictureMessage);
									}

								}
								mRenWuPhotoAdapter.notifyDataSetChanged();

								// 当数组赋值完以后，再把这个数组值，给显示出来
								for (int i = 0; i < mPics.size(); i++) {

									final int j = i;
									final ImageView image = new ImageView(
											ProductAddOneActivity.this);
									// A hidden view used only as the load target; the bitmap
									// itself is taken from the completion callback.
									image.setVisibility(View.GONE);
									final UpdatePictureMessage message = mPics
											.get(i);
									mBitmapUtils
											.display(
													image,
													"http://app.market.example"
															+ message
																	.getAttPath(),
													new BitmapLoadCallBack<View>() {

														@Override
														public void onLoadFailed(
																View container,
																String uri,
																Drawable drawable) {

														}

														@Override
														public void onLoadCompleted(
																View container,
																String uri,
																Bitmap bitmap,
																BitmapDisplayConfig config,
																BitmapLoadFrom from) {
															// Stored with isNet "1" and the server id as its
															// name, so markClick sends a server delete for it.
															UpdatePictureMessage pictureMessage = new UpdatePictureMessage();
															pictureMessage
																	.setIsNet("1");
															pictureMessage
																	.setState("1");
															pictureMessage
																	.setPicId(message
																			.getPicId());
															pictureMessage
																	.setName(message
																			.getPicId());
															pictureMessage
																	.setAttPath(message
																			.getAttPath());
															String newName = Environment
																	.getExternalStorageDirectory()
																	.toString()
																	+ "/Niupai/photo/"
																	+ message
																			.getPicId()
																	+ ".jpg";
															pictureMessage
																	.setPictureUrl(newName);
															if (mUpdatePictureMessages == null) {
																mUpdatePictureMessages = new ArrayList<UpdatePictureMessage>();
															}
															mUpdatePictureMessages
																	.add(pictureMessage);
															try {
																mDbUtils.save(pictureMessage);
															} catch (DbException e) {
																e.printStackTrace();
															}
															// 给drr赋值（先把图片存到drr所指的文件）
															FileUtils.saveBitmap(bitmap, message.getPicId());
															Bimp.drr.add(Environment
																	.getExternalStorageDirectory()
																	.toString()
																	+ "/Niupai/photo/"
																	+ message
																			.getPicId()
																	+ ".jpg");

															// Inserted before the plus image, as with every
															// other insert.
															mBitmaps.add(
																	mBitmaps.size() - 1,
																	bitmap);
															adapter.update();
															if (j == mBitmaps
																	.size() - 1) {
																adapter.update();
															}
															Log.i("aaa",
																	message.getPicId());

														}
													});

								}

								int mSjTag;
								// Shows at most three random pictures, one per fixed slot; for
								// example, five in mSjPics gives 3, and two gives 2.
								if (mSjPics.size() > 3) {
									mSjTag = 3;
								} else {
									mSjTag = mSjPics.size();
								}

								for (int i = 0; i < mSjTag; i++) {
									UpdatePictureMessage picMessage = mSjPics
											.get(i);

									textArray[i].setText("nullkongzhizhen");
									textArray[i].setText(picMessage
											.getContent());
									// The caption and the image share index i, so slot i always
									// pairs a picture with its own content text.
									mBitmapUtils.display(imageArray[i],
											"http://app.market.example"
													+ picMessage.getAttPath());

								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});

	}

	/**
	 * path is the camera file for PHOTOHRAPH; path2 is the camera file for TAKE_PICTURE from
	 * photo().
	 */
	private String path = "";
	private String path2 = "";
	public static final int NONE = 0;
	/**
	 * Request codes for the camera, gallery and crop steps, matched in onActivityResult.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private static final String PLEASE_CHOOSE_PICTURE = "请选择图片来源";

	/**
	 * Camera launched from the popup. The photo is written to temp.jpg, and onActivityResult adds
	 * path2 to Bimp.drr when Bimp.drr holds fewer than nine entries.
	 */
	public void photo() {

		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Environment.getExternalStorageDirectory(),
				"temp.jpg");
		path2 = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Adds the photo to both grids' data: Bimp.bmp and Bimp.drr for mGridView2, and mBitmaps just
	 * before the plus image. It then writes the file with saveMyBitmap.
	 */
	private void saveToBitmapList(Bitmap photo, String name) {
		try {
			Bimp.bmp.add(photo);
			Bimp.drr.add(Environment.getExternalStorageDirectory().toString()
					+ "/Niupai/photo/" + name + ".jpg");
			adapter.notifyDataSetChanged();
			if (mBitmaps.size() == 1) {
				Log.i("aaa", "bitmap.size()=" + mBitmaps.size());
				mBitmaps.add(0, photo);
				saveMyBitmap(name);
			} else {
				Log.i("aaa", "bitmap.size()=" + mBitmaps.size());
				mBitmaps.add((mBitmaps.size() - 1), photo);
				saveMyBitmap(name);
			}
			mRenWuPhotoAdapter.notifyDataSetChanged();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 显示从数据库获取的图片
	private void photoMessageFromDB() {
		// Reloads the picture rows and the product row. Each picture is decoded from its stored
		// file path, and a file that cannot be decoded yields a null entry at that position.
		try {
			mUpdatePictureMessages = (ArrayList<UpdatePictureMessage>) mDbUtils
					.findAll(UpdatePictureMessage.class);
			mProductMessage = AllDBUtiltools
					.getProductMessageFromDBUtils(this);
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		if (mUpdatePictureMessages != null) {
			for (int i = 0; i < mUpdatePictureMessages.size(); i++) {
				UpdatePictureMessage pictureMessage = mUpdatePictureMessages
						.get(i);
				Bitmap bm = BitmapFactory.decodeFile(pictureMessage
						.getPictureUrl());
				// Keeps the plus image last; for example, three rows turn [plus] into [r1, r2, r3,
				// plus].
				if (mBitmaps.size() == 1) {
					mBitmaps.add(0, bm);
				} else {
					mBitmaps.add(mBitmaps.size() - 1, bm);
				}
				mRenWuPhotoAdapter.notifyDataSetChanged();
			}
		}
		// Refills the inputs and category from the stored row and restores mTypeId and mTypeName,
		// so the next save sends the same category.
		mTitle.setText(mProductMessage.getTitle());
		mContent.setText(mProductMessage.getDiscription());
		mFenLei.setText(mProductMessage.getTypeName());
		mTypeId = mProductMessage.getTypeId();
		mTypeName = mProductMessage.getTypeName();

	}

	/* 调剪的方法 */
	public void startPhotoZoom(Uri uri) {
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);


		// Asks the crop screen for a 4:3 image scaled to 800 by 600, written to imageUri; the
		// result returns as PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "false");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 600);

		// No bitmap travels in the result Intent; the PHOTORESOULT branch reads the file instead.
		intent.putExtra("return-data", false);

		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Returns null when the URI cannot be opened; BitmapFactory also returns null for data it
	 * cannot decode, and the caller stops on null.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Creates the photo folder if needed and writes the second-to-last element of mBitmaps, the
	 * newest photo before the plus image, as a JPEG at quality 30 named bitName.jpg. With fewer
	 * than two elements the file is left empty.
	 */
	public void saveMyBitmap(String bitName) throws IOException {
		FileUtils
				.makeFileDir(Environment.getExternalStorageDirectory()
						.toString() + "/Niupai/photo/");
		File f = new File(Environment.getExternalStorageDirectory().toString()
				+ "/Niupai/photo/" + bitName + ".jpg");
		f.createNewFile();
		FileOutputStream fOut = null;

		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (mBitmaps.size() >= 2) {
			mBitmaps.get((mBitmaps.size() - 2)).compress(
					Bitmap.CompressFormat.JPEG, 30, fOut);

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
	 * When this screen is restarted, update() decodes any paths added to Bimp.drr while it was
	 * hidden.
	 */
	@Override
	protected void onRestart() {
		adapter.update();
		super.onRestart();
	}

	/**
	 * Clears the static Bimp state but, unlike the on-screen back controls, leaves the database
	 * rows in place.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
	}

	/**
	 * Adapter for mGridView2 that reads the static Bimp.bmp list and adds one add-picture cell
	 * after it.
	 */
	private class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		/**
		 * One cell per picture plus the add cell; three pictures give four cells.
		 */
		public int getCount() {
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * Reuses a recycled cell's ViewHolder. The cell at index Bimp.bmp.size() shows the add
		 * icon; all others show their bitmap.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == Bimp.bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						ProductAddOneActivity.this.getResources(),
						R.drawable.icon_addpic_unfocused));
				// Five pictures fill all five columns, so the add cell is hidden.
				if (position == 5) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created with the adapter in onCreate on the UI thread, so messages sent from the loader
		 * thread refresh the grid on the UI thread.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Runs on a new thread and locks Bimp.class, so two update() calls never decode at the
		 * same time. Paths are decoded from index Bimp.max up to the end of Bimp.drr, and a
		 * refresh is posted after each one and at the end. Example: drr holds 3 and max is 1, so
		 * indices 1 and 2 are decoded and max ends at 3.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					synchronized (Bimp.class) {
					while (true) {
						// This is the only exit from the loop. If decoding throws an IOException,
						// that path is dropped from Bimp.drr and the loop moves on.
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								String path = Bimp.drr.get(Bimp.max);
								System.out.println(path);
								Bitmap bm = Bimp.revitionImageSize(path);
								Bimp.bmp.add(bm);
								// The file's base name without folder or extension; for example,
								// "/a/b/pic.jpg" gives "pic".
								String newStr = path.substring(
										path.lastIndexOf("/") + 1,
										path.lastIndexOf("."));
								FileUtils.saveBitmap(bm, "" + newStr);
								Bimp.max += 1;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} catch (IOException e) {
								e.printStackTrace();
								// Removing at max shifts later paths down by one, so the next pass
								// tries the next path at the same index.
								Bimp.drr.remove(Bimp.max);
							}
						}
					}
					}
				}
			}).start();
		}
	}

	/**
	 * 图片的容器
	 */
	private GridAdapter adapter;
	private GridView mGridView2;

	/**
	 * Full-screen bottom popup with camera, album and cancel buttons; each button dismisses it
	 * after acting.
	 */
	private class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable lets the focusable popup close on outside touches and the back
			// key.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ProductAddOneActivity.this,
							TestPicActivity.class);
					// Opens the multi-picture picker; the grid is refreshed when onRestart calls
					// adapter.update on return.
					startActivityForResult(intent, 10000);
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}
}
