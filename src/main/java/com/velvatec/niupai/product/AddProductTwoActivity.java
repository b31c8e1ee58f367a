/*
 * Drives the second step of adding or editing a product: the user picks a category, enters a name
 * and a description, and collects pictures shown in a one-row grid. Each picture is tracked in
 * three places: a bitmap in mBitmaps, whose final entry is the add-picture icon; an
 * UpdatePictureMessage row in the local database holding its file path, server origin and upload
 * state; and a JPEG file under Niupai/photo on external storage. Pictures come from the camera or
 * the gallery through a crop step. In edit mode (tag 100) they can also come from the server's
 * picture list. The next button sends the text fields to the server and then uploads each row not
 * yet uploaded, opening the following screen once the count of finished pictures reaches the
 * number of real pictures. Several paths reload the screen by calling onCreate(null), which
 * rebuilds the grid from the database rows.
 */
package com.velvatec.niupai.product;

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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.velvatec.niupai.bean.ProductMessage;
import com.velvatec.niupai.bean.UpdatePictureMessage;
import com.velvatec.niupai.resource.ZyTypeListActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.FileUtils;

import java.io.ByteArrayOutputStream;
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

/**
 * 添加产品第二步：分类、名称、特点和图片
 * 操控按钮：返回、下一步
 */
public class AddProductTwoActivity extends Activity implements View.OnClickListener, RenWuGridViewAdapter.CallBackClick, AdapterView.OnItemClickListener {
	/**
	 * The crop activity writes its output to this fixed location; imageUri is parsed from it and
	 * decoded again when the crop result arrives.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// temp file
	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int NONE = 0;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: camera capture,
	 * gallery pick, and the crop result.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	/**
	 * 对话框所需控件
	 */
	private AlertDialog mPictureSlectDialog;
	/**
	 * Both dialogs are kept as fields so onClick can dismiss them when one of their image views is
	 * tapped.
	 */
	private AlertDialog mBigPictureDialog;
	/**
	 * 从那张相册选取和从哪里获取选项
	 */
	private static final String PLEASE_CHOOSE_PICTURE = "请选择图片来源";
	private DbUtils mDbUtils;
	private ProductMessage mProductMessage;
	private HttpUtils mHttpUtils;
	/**
	 * Holds the picture rows loaded by photoMessageFromDB; markClick indexes it with a grid
	 * position.
	 */
	private ArrayList<UpdatePictureMessage> mUpdatePictureMessages;
	private RenWuGridViewAdapter mRenWuPhotoAdapter;
	private GridView mGridView;
	/**
	 * Bitmaps shown in the grid; the add-picture icon sits at the end, so the number of real
	 * pictures is size minus one, which the size()<=1 and size()==9 checks depend on.
	 */
	private ArrayList<Bitmap> mBitmaps;
	private LinearLayout mGridViewLayout;
	private EditText mTeDian;
	private BitmapUtils mBitmapUtils;
	private TextView mFenLeiText1;
	private TextView mFenLeiText2;
	private TextView mTitleText1;
	/**
	 * 产品名称
	 */
	private EditText mTitleText2;
	/**
	 * Request code for the category picker, whose result carries "id" and "name" extras.
	 */
	private static final int ZYTYPE = 12;
	private String mTypeId;
	private String mTypeName;
	/**
	 * Picture entries parsed from the server response and handed to the adapter in
	 * getBitmapFromNet.
	 */
	private ArrayList<UpdatePictureMessage> mPics;
	/**
	 * The "tag" intent extra: 100 means an existing product is being edited, and -1 means the
	 * extra was absent.
	 */
	private int mTag;
	/**
	 * Counts finished pictures during an upload, starting at -1, so after all N pictures it equals
	 * N-1, which is mBitmaps.size()-2.
	 */
	private int mFlags;
	/**
	 * Cleared the first time onCreate runs, so later onCreate(null) calls on the same instance
	 * keep the picture table instead of wiping it.
	 */
	private boolean isFirst=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_product_two);
		/**
		 * 隐藏ActionBar
		 */
		getActionBar().hide();
		/**
		 * 控件
		 */
		findViewById(R.id.product_add_head_back_button_two).setOnClickListener(this);
		findViewById(R.id.product_add_head_back_text_two).setOnClickListener(this);

		findViewById(R.id.product_add_two_next_button).setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.prodcut_add_two_gridview);
		// Decodes the add-picture icon that becomes the last grid item.
		InputStream is = getResources().openRawResource(R.drawable.take_image_from);
		Bitmap icLauncher = BitmapFactory.decodeStream(is);
		/**
		 * 分类和输入框
		 */
		mFenLeiText1 = (TextView) findViewById(R.id.product_two_fenlei_textview1);
		mFenLeiText2 = (TextView) findViewById(R.id.product_two_fenlei_edittext2);
		/**
		 * 名称和输入框
		 */
		mTitleText1 = (TextView) findViewById(R.id.product_two_title_textview1);
		mTitleText2 = (EditText) findViewById(R.id.product_two_title_edittext2);

		mTeDian = (EditText) findViewById(R.id.product_two_tedian);

		/**
		 * 设置点击事件
		 */
		mFenLeiText1.setOnClickListener(this);
		mFenLeiText2.setOnClickListener(this);

		AllDBUtiltools.getProductMessageFromDBUtils(this);
		/**
		 * 初始化
		 */
		mFlags = -1;
		mDbUtils = AllDBUtiltools.getDbUtils(this);
		mHttpUtils = new HttpUtils();
		/**
		 * 显示图片的工具类
		 */
		mBitmapUtils = new BitmapUtils(this);
		/**
		 * 数据源
		 */
		mPics = new ArrayList<UpdatePictureMessage>();
		mBitmaps = new ArrayList<Bitmap>();

		// Wipes the picture table only on the first creation, so a fresh screen starts without
		// leftover rows while reloads keep them.
		if(isFirst){
			isFirst=false;
			deleteAllData();
		}

		/**
		 * 设置GridView
		 */
		/**
		 * 这里的整个数值都是跟屏幕密度相关的
		 */
		int imageWidth = 100;
		int gridWidth = 936;

		int columns = 9;
		float itemWidth = 0;
		float horizontalSpacing = 5;
		LinearLayout.LayoutParams params;

		DisplayMetrics dm;
		float density;
		int gridviewWidth;
		/**
		 * 得到像素密度
		 */
		dm = new DisplayMetrics();
		/**
		 * 获取屏幕高和宽
		 */
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		/**
		 * 获取像素密度--为了兼容各种机型
		 */
		density = dm.density;
		/**
		 * 动态设置Gridview的宽度和每个item的宽度
		 */
		gridviewWidth = (int) (gridWidth * density);
		itemWidth = imageWidth * density;
		params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);

		mGridView.setLayoutParams(params);
		mGridView.setColumnWidth((int) itemWidth);
		mGridView.setHorizontalSpacing((int) horizontalSpacing);
		// NO_STRETCH keeps the computed column width instead of widening columns to fill the grid.
		mGridView.setStretchMode(GridView.NO_STRETCH);
		mGridView.setNumColumns(columns);

		/**
		 * 初始化适配器
		 */
		mRenWuPhotoAdapter = new RenWuGridViewAdapter(mBitmaps, this, this);
		/**
		 * 设置适配器
		 */
		mGridView.setAdapter(mRenWuPhotoAdapter);
		/**
		 * 设置GridView点击事件
		 */
		mGridView.setOnItemClickListener(this);
		/**
		 * 判断是从添加界面进入还是从修改界面进入
		 */
		Intent intent = getIntent();
		mTag = intent.getIntExtra("tag", -1);
		Log.i("aaa", mTag + "=tag-----");
		Button mButton = (Button) findViewById(R.id.product_add_two_next_button);
		// In edit mode the button saves instead of continuing, and server pictures are fetched
		// when nothing is stored locally.
		if (mTag == 100) {
			mButton.setText("保存");
			isFirst=false;
			/**
			 * 说明从修改跳转过来
			 */
			/**
			 * 判断图片是不是为空，不为空就说明走的是修改的时候的图片显示
			 */
			if (mBitmaps.size() > 1) {
				return;
			} else {
				/**
				 * 本地没有图片数据时从网络获取
				 */
				Log.i("aaa", "通过从网络获取数据，给mPics赋值");
				// The server fetch runs only when the table lookup returns null or an empty list,
				// so a reload after pictures were saved does not fetch again.
				try {
					List<UpdatePictureMessage> findAll = mDbUtils.findAll(UpdatePictureMessage.class);
					if (findAll == null) {
						getBitmapFromNet();
					} else {
						if (findAll.size() == 0) {
							getBitmapFromNet();
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}

		// The icon is appended before stored pictures are loaded, so photoMessageFromDB can insert
		// each picture in front of it.
		mBitmaps.add(icLauncher);
		if (mBitmaps.size() == 0) {
			mBitmaps.set(mBitmaps.size() - 1, icLauncher);
		} else {
			mBitmaps.set(mBitmaps.size() - 1, icLauncher);
		}

		photoMessageFromDB();
	}

	/**
	 * 从网络中获取数据库资源-------之后还需要重新显示到我们修改界面的GridView中
	 */
	private void getBitmapFromNet() {
		// Posts the product id read from the local database. On result "1" the method parses
		// goods.attacheFiles into mPics and then downloads each picture.
		RequestParams params = new RequestParams();
		params.addBodyParameter("goodsId", AllDBUtiltools.getCpIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop-backend.example/np/restf/np-goods-getById", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("aaa", arg0.result);
				String json = arg0.result;
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(json);
					// The response is a JSON array whose first object holds "result", "msg" and
					// "goods".
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					if (jsonObject.getString("result").equals("1")) {
						// {"result":"1","msg":"请求成功！","goods":{"attacheFiles":[{"id":"81","attPath":"/userdata/default/goods/original/2014041623241017309115.jpg"},
						// {"id":"77","attPath":"/userdata/default/goods/original/20140312084600842821446.jpg"}]}}
						JSONObject goods = jsonObject.getJSONObject("goods");
						JSONArray attacheFiles = goods.getJSONArray("attacheFiles");
						/**
						 * 解析数据
						 */
						mPics.clear();
						mRenWuPhotoAdapter.setmPicMessage(mPics);
						for (int i = 0; i < attacheFiles.length(); i++) {
							JSONObject jsonObject2 = attacheFiles.getJSONObject(i);
							String id = jsonObject2.getString("id");
							String attPath = jsonObject2.getString("attPath");
							// getInt and getString throw JSONException when a key is missing,
							// which aborts the whole parse in the catch below.
							int isGt = jsonObject2.getInt("isGt");
							int isSj = jsonObject2.getInt("isSj");
							String path = jsonObject2.getString("path");

							UpdatePictureMessage picMessage = new UpdatePictureMessage();
							picMessage.setPicId(id);
							picMessage.setAttPath(attPath);
							picMessage.setIsGt(isGt);
							picMessage.setIsSj(isSj);
							picMessage.setPath(path);

							mPics.add(picMessage);
						}
						mRenWuPhotoAdapter.notifyDataSetChanged();
						/**
						 * 加载网络图片
						 */
						for (int j = 0; j < mPics.size(); j++) {
							// A hidden ImageView that is never added to a layout serves only as
							// the download target; the callback receives the decoded bitmap.
							final ImageView imageView = new ImageView(AddProductTwoActivity.this);
							imageView.setVisibility(View.GONE);
							final UpdatePictureMessage message = mPics.get(j);
							mBitmapUtils.display(imageView, "http://app.shop-backend.example" + message.getAttPath(), new BitmapLoadCallBack<View>() {
								@Override
								public void onLoadCompleted(View convertView, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
									/**
									 * 在这里保存这个bitmap到本地sdcard中--路径为/sdcard/Niupai/photo
									 */
									UpdatePictureMessage updateResPictureMessage = new UpdatePictureMessage();
									updateResPictureMessage.setIsNet("1");
									updateResPictureMessage.setState("1");
									updateResPictureMessage.setPicId(message.getPicId());
									updateResPictureMessage.setName(message.getPicId());
									updateResPictureMessage.setAttPath(message.getAttPath());
									String pictureUrl;
									try {
										// photoFile throws when the id would resolve outside the
										// photo folder; the picture is then dropped, with no row
										// and no bitmap.
										pictureUrl = photoFile(message.getPicId()).getPath();
									} catch (IOException e) {
										e.printStackTrace();
										return;
									}
									updateResPictureMessage.setPictureUrl(pictureUrl);
									if (mUpdatePictureMessages == null) {
										mUpdatePictureMessages = new ArrayList<UpdatePictureMessage>();
									}
									mUpdatePictureMessages.add(new UpdatePictureMessage());
									try {
										mDbUtils.save(updateResPictureMessage);
									} catch (DbException e) {
										e.printStackTrace();
									}
									// Inserts the bitmap before the icon and writes it to
									// Niupai/photo/<id>.jpg, the same path stored in the row.
									saveToBitmapList(bitmap, message.getPicId());
									Log.i("aaa", message.getPicId());
								}

								@Override
								public void onLoadFailed(View container, String uri, Drawable drawable) {

								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_product_two, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// This one Intent serves the category picker; the camera and gallery cases build their
		// own.
		Intent intent = new Intent();
		switch (v.getId()) {
		/**
		 * 分类按钮
		 */
		case R.id.product_two_fenlei_textview1:
		case R.id.product_two_fenlei_edittext2:
			intent.setClass(this, ZyTypeListActivity.class);
			startActivityForResult(intent, ZYTYPE);
			break;
		/**
		 * 返回按钮
		 */
		case R.id.product_add_head_back_button_two:
		case R.id.product_add_head_back_text_two:
			// Clears the picture table before leaving, so the next visit starts without pictures.
			deleteAllData();
			finish();
			break;
		/**
		 * 下一步按钮
		 */
		case R.id.product_add_two_next_button:
			String typeName = mFenLeiText2.getText().toString();
			String title = mTitleText2.getText().toString();
			String teDian = mTeDian.getText().toString();
			String typeId = mTypeId;

			// The placeholder example text counts as no category chosen.
			if (typeName.equals("如：生猪") || TextUtils.isEmpty(typeName)) {
				Toast.makeText(this, "请选择产品分类！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(title)) {
				Toast.makeText(this, "请输入名称！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The 300 limit is measured with String.length, which counts UTF-16 units.
			if (teDian.length()>300) {
				Toast.makeText(this, "特点限制300字", Toast.LENGTH_SHORT).show();
				return;
			}
			// A size of 1 means only the add icon is present, so at least one real picture is
			// required.
			if (mBitmaps.size()<=1) {
				Toast.makeText(this, "至少输入一张图片！", Toast.LENGTH_SHORT).show();
				return;
			}

			// Both modes send the text fields and then start the uploads. HttpUtils requests are
			// asynchronous, so the uploads do not wait for the text update to finish.
			if(mTag==100){
				updateTonet(title, teDian, typeId, typeName);
				try {
					upLoadPicture();
				} catch (DbException e) {
					e.printStackTrace();
				}
					/**
					 * 之后就是上传图片
					 */
				return;
			}
			updateTonet(title, teDian, typeId, typeName);
				/**
				 * 之后就是上传图片
				 */
			try {
				upLoadPicture();
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		case R.id.dialog_for_big_picture:
			/**
			 * 关闭大图片对话框
			 */
			mBigPictureDialog.dismiss();
			break;
		case R.id.dialog_photo_from_take:
			/**
			 * 从拍照中获取图片
			 */
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 下面这句指定调用相机拍照后的照片存储的路径
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
			startActivityForResult(intent1, PHOTOHRAPH);
			mPictureSlectDialog.dismiss();
			break;
		case R.id.dialog_photo_from_select:
			/**
			 * 从相册中获取图片
			 */
			Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			startActivityForResult(intent2, PHOTOZOOM);
			mPictureSlectDialog.dismiss();
			break;
		}
	}

	private void updateTonet(final String title, final String teDian, final String typeId, final String typeName) {
		// Sends the text fields together with the user id and product id from the local database.
		// The local ProductMessage fields are set now, but they are written to the table only when
		// the server reports success, and only those four columns of the row with id 1.
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("id", AllDBUtiltools.getCpIdByDb());
		params.addBodyParameter("typeId", typeId);
		params.addBodyParameter("typeName", typeName);
		params.addBodyParameter("title", title);
		params.addBodyParameter("discription", teDian);
		/**
		 * 修改数据库，保存字段
		 */
		mProductMessage.setTypeId(mTypeId);
		mProductMessage.setTitle(title);
		mProductMessage.setDiscription(teDian);
		mProductMessage.setTypeName(mTypeName);
		/**
		 * 网络更新成功后将数据保存到数据库中
		 */
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop-backend.example/np/restf/np-person-goods-update", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("aaa", arg0.result + "----g更新成功");
				try {
					mDbUtils.update(mProductMessage, WhereBuilder.b("id", "=", 1), "typeName", "typeId", "title", "discription");
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String s) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The category picker returns its choice in extras; a null intent leaves the current
		// category as it was.
		if (requestCode == ZYTYPE) {
			/**
			 * 从资源分类跳转，返回数据
			 */
			if (data == null)
				return;
			mTypeId = data.getStringExtra("id");
			data.getStringExtra("parentId");
			mTypeName = data.getStringExtra("name");
			/**
			 * 将数据更新到mFenLeiText2的TextView中去
			 */
			mFenLeiText2.setText(mTypeName);
		} else {
			// A cancelled camera, gallery or crop activity leaves everything unchanged.
			if (resultCode == RESULT_CANCELED)
				return;
			/**
			 * 拍照获取图片
			 */
			if (requestCode == PHOTOHRAPH) {
				// 设置文件保存路径这里放在跟目录下
				File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				Uri.fromFile(picture);
				startPhotoZoom(Uri.fromFile(picture));
			}
			if (data == null){
				return;
			}
			/**
			 * 从相册中获取图片
			 */
			if (requestCode == PHOTOZOOM) {
				startPhotoZoom(data.getData());
			}
			/**
			 * 处理结果
			 */
			if (requestCode == PHOTORESOULT) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = decodeUriAsBitmap(imageUri);
					if (photo == null) {
						return;
					}
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 30, stream);
					// The current time in milliseconds names the picture, its row and its file.
					String name = System.currentTimeMillis() + "";
					/**
					 * 保存图片,在这里调用两个方法，一个是保存，一个是刷新界面数据，还有个什么数据库的保存
					 */
					UpdatePictureMessage updateResPictureMessage = new UpdatePictureMessage();
					updateResPictureMessage.setIsNet("0");
					updateResPictureMessage.setState("0");
					updateResPictureMessage.setName(name);
					String pictureUrl = Environment.getExternalStorageDirectory().toString() + "/Niupai/photo/" + name + ".jpg";
					updateResPictureMessage.setPictureUrl(pictureUrl);
					if (mUpdatePictureMessages == null) {
						mUpdatePictureMessages = new ArrayList<UpdatePictureMessage>();
					}
					mUpdatePictureMessages.add(new UpdatePictureMessage());
					UpdatePictureMessage message = new UpdatePictureMessage();
					message.setAttPath(pictureUrl);
					mPics.add(new UpdatePictureMessage());
					try {
						mDbUtils.save(updateResPictureMessage);
					} catch (DbException e1) {
						e1.printStackTrace();
					}
					Log.i("aaa", "111111111111");
					try {
						// Pictures go in front of the icon: with only the icon (size 1) the photo
						// goes to index 0; otherwise at size-1, so [a, b, icon] becomes [a, b,
						// photo, icon]. saveMyBitmap then writes the entry at size-2, which is the
						// photo just inserted.
						if (mBitmaps.size() == 1) {
							Log.i("aaa", "-------bitmap.size()=" + mBitmaps.size());
							mBitmaps.add(0, photo);
							Log.i("aaa", "========bitmap.size()=" + mBitmaps.size());
							saveMyBitmap(name);
						} else {
							Log.i("aaa", "-------bitmap.size()=" + mBitmaps.size());
							mBitmaps.add(mBitmaps.size() - 1, photo);
							Log.i("aaa", "========bitmap.size()=" + mBitmaps.size());
							saveMyBitmap(name);
						}
						mRenWuPhotoAdapter.notifyDataSetChanged();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Log.i("aaa", "2222222222");
				}
				mRenWuPhotoAdapter.notifyDataSetChanged();

				// With isFirst false, the onCreate(null) below keeps the table. It rebuilds
				// mBitmaps from the rows, so the grid matches what is stored.
				isFirst=false;
				/**
				 * 重新从数据库加载界面数据
				 */
				onCreate(null);
			}
		}

	}

	/**
	 * 将uri对应的图片加入适配器
	 * @param uri
	 */
	private void addPicToAdapter(Uri uri) {
		Bitmap photo = decodeUriAsBitmap(uri);
		/**
		 * 将Bitmap转为byte的方法
		 */
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		photo.compress(Bitmap.CompressFormat.JPEG, 30, stream);
		/**
		 * 保存图片,在这里调用两个方法，一个是保存，一个是刷新界面数据，还有个什么数据库的保存
		 */
		/**
		 * 以当前时间为名称来命名图片
		 */
		String name = System.currentTimeMillis() + "";
		// Builds the same local-picture row, file and grid entry as the crop-result branch of
		// onActivityResult, here for any uri.
		UpdatePictureMessage updateResPictureMessage = new UpdatePictureMessage();
		updateResPictureMessage.setIsNet("0");
		updateResPictureMessage.setState("0");
		updateResPictureMessage.setName(name);
		String pictureUrl = Environment.getExternalStorageDirectory().toString() + "/Niupai/photo/" + name + ".jpg";
		updateResPictureMessage.setPictureUrl(pictureUrl);
		if (mUpdatePictureMessages == null) {
			mUpdatePictureMessages = new ArrayList<UpdatePictureMessage>();
		}
		mUpdatePictureMessages.add(new UpdatePictureMessage());
		UpdatePictureMessage message = new UpdatePictureMessage();
		message.setAttPath(pictureUrl);
		mPics.add(new UpdatePictureMessage());
		try {
			mDbUtils.save(updateResPictureMessage);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		Log.i("aaa", "111111111111");
		try {
			if (mBitmaps.size() == 1) {
				Log.i("aaa", "-------bitmap.size()=" + mBitmaps.size());
				mBitmaps.add(0, photo);
				Log.i("aaa", "========bitmap.size()=" + mBitmaps.size());
				saveMyBitmap(name);
			} else {
				Log.i("aaa", "-------bitmap.size()=" + mBitmaps.size());
				mBitmaps.add(mBitmaps.size() - 1, photo);
				Log.i("aaa", "========bitmap.size()=" + mBitmaps.size());
				saveMyBitmap(name);
			}
			mRenWuPhotoAdapter.notifyDataSetChanged();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("aaa", "2222222222");
		mRenWuPhotoAdapter.notifyDataSetChanged();

		isFirst=false;
		/**
		 * 重新从数据库加载界面数据
		 */
		onCreate(null);
	}

	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null when the content resolver cannot open the uri; BitmapFactory also returns
		// null for data it cannot decode.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	private void saveToBitmapList(Bitmap bitmap, String name) {
		try {
			// Uses the same rule as the crop result: insert before the icon, then save the entry
			// at size-2. An IOException while saving leaves the bitmap in the list but skips the
			// refresh.
			if (mBitmaps.size() == 1) {
				Log.i("aaa", "bitmap.size()=" + mBitmaps.size());
				mBitmaps.add(0, bitmap);
				saveMyBitmap(name);
			} else {
				Log.i("aaa", "bitmap.size()=" + mBitmaps.size());
				mBitmaps.add(mBitmaps.size() - 1, bitmap);
				saveMyBitmap(name);
			}
			mRenWuPhotoAdapter.notifyDataSetChanged();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除GridView中的小图标
	 *
	 * @param v
	 */
	@Override
	public void markClick(View v) {
		try {
			// The view's tag is the grid position of the tapped delete mark, and it is used as an
			// index into the rows returned by findAll. Table order must therefore match grid
			// order, which photoMessageFromDB builds.
			ArrayList<UpdatePictureMessage> findAll = (ArrayList<UpdatePictureMessage>) mDbUtils.findAll(UpdatePictureMessage.class);
			// Rows with isNet "1" also exist on the server, so they are removed locally only after
			// the server delete request succeeds; local-only rows are removed right away.
			if (findAll.get((Integer) v.getTag()).getIsNet().equals("1")) {
				Log.i("aaa", "走的是删除的第一步，也就是网络图片");
				// 发一个http请求到网络，删除数据，要不然永远都删不了。
				RequestParams params = new RequestParams();
				String id = findAll.get((Integer) v.getTag()).getPicId();
				Log.i("aaa", "id=" + id);
				params.addBodyParameter("id", findAll.get((Integer) v.getTag()).getPicId());
				mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop-backend.example/np/restf/np-goodsAtt-delete", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							Log.i("aaa", arg0.result);
							Log.i("aaa", mBitmaps.size() + "=bitmaps111111");
							mBitmaps.remove((Integer) v.getTag());
							Log.i("aaa", mBitmaps.size() + "=bitmaps222222");
							mUpdatePictureMessages.remove((Integer) v.getTag());
							mDbUtils.delete(UpdatePictureMessage.class, WhereBuilder.b("name", "=", mUpdatePictureMessages.get((Integer) v.getTag()).getName()));
							mRenWuPhotoAdapter.setBitmaps(mBitmaps);
							mRenWuPhotoAdapter.setmPicMessage(mUpdatePictureMessages);
							onCreate(null);
							mRenWuPhotoAdapter.notifyDataSetChanged();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}
				});

			} else {
				Log.i("aaa", "走的是删除的第2步，还没有向网络里面传递呢");
				/**
				 * 删除我们数据库中的数据--图片路径都存在里面了
				 */
				mDbUtils.delete(UpdatePictureMessage.class, WhereBuilder.b("name", "=", mUpdatePictureMessages.get((Integer) v.getTag()).getName()));
				mBitmaps.remove((Integer) v.getTag());
				mUpdatePictureMessages.remove((Integer) v.getTag());
				mRenWuPhotoAdapter.notifyDataSetChanged();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Both branches end in a reload from the table; for a server picture this runs before the
		// delete reply arrives.
		mRenWuPhotoAdapter.notifyDataSetChanged();
		/**
		 * 重新从数据库加载界面数据
		 */
		onCreate(null);
	}

	/**
	 * GridView点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The last position is the add-picture icon. Tapping it first stores the typed fields
		// locally and on the server, so the reload that follows a new picture restores them.
		if (position == mBitmaps.size() - 1) {
			/**
			 * 先保存当前输入的分类、名称和特点
			 */
			mProductMessage.setTypeName(mTypeName);
			mProductMessage.setTypeId(mTypeId);
			mProductMessage.setTitle(mTitleText2.getText().toString());
			mProductMessage.setDiscription(mTeDian.getText().toString());
			try {
				mDbUtils.update(mProductMessage, WhereBuilder.b("id", "=", 1), "typeName", "typeId", "title", "discription");
				updateTonet(mTitleText2.getText().toString(), mTeDian.getText().toString(), mTypeId, mTypeName);
			} catch (DbException e) {
				e.printStackTrace();
			}

			// Nine entries means eight pictures plus the icon, which is the limit.
			if (mBitmaps.size() == 9) {
				Toast.makeText(AddProductTwoActivity.this, "最多添加八张图片", Toast.LENGTH_SHORT).show();
			} else {
				toDialogPictureSelectFrom();
			}

		} else {
			/**
			 * 显示大图片
			 */
			toDialogBigPicture(position);
		}
	}

	/**
	 * 显示对话框，让用户选择照片来源（照相机或相册）
	 */
	private void toDialogPictureSelectFrom() {
		// 获取对话框界面视图
		View dialogPicture = this.getLayoutInflater().inflate(R.layout.two_picture_horizontal, null);
		// Both image views route to this activity's onClick, which starts the camera or gallery
		// and dismisses this dialog.
		ImageView takePicture = (ImageView) dialogPicture.findViewById(R.id.dialog_photo_from_take);
		ImageView seletPicture = (ImageView) dialogPicture.findViewById(R.id.dialog_photo_from_select);
		/**
		 * 显示对话框
		 */
		mPictureSlectDialog = new AlertDialog.Builder(this).setView(dialogPicture).setTitle(PLEASE_CHOOSE_PICTURE).show();

		/**
		 * 两个按钮的点击事件
		 */
		takePicture.setOnClickListener(this);
		seletPicture.setOnClickListener(this);

	}

	/**
	 * 显示大图片的对话框
	 *
	 * @param position
	 */
	private void toDialogBigPicture(int position) {
		/**
		 * 获取对话框界面视图
		 */
		View dialogPicture = this.getLayoutInflater().inflate(R.layout.renwu_big_imageview, null);
		/**
		 * 对话框里的按钮
		 */
		ImageView bigPicture = (ImageView) dialogPicture.findViewById(R.id.dialog_for_big_picture);

		/**
		 * 显示对话框
		 */
		mBigPictureDialog = new AlertDialog.Builder(this).setView(dialogPicture).create();

		// A width of 400, a height of 300 and 0.9 alpha are written into the dialog window's
		// attribute object before it is shown. Tapping the picture closes the dialog through
		// onClick.
		Window dialogWindow = mBigPictureDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.width = 400;
		lp.height = 300;
		lp.alpha = 0.9f;
		mBigPictureDialog.show();

		/**
		 * 将图片显示到imageview中
		 */
		bigPicture.setImageBitmap(mBitmaps.get(position));
		/**
		 * 设置点击事件
		 */
		bigPicture.setOnClickListener(this);
	}

	/**
	 * 裁剪图片，结果保存到imageUri
	 *
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		/**
		 * 获取屏幕尺寸
		 */
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		// Uses the crop action with a 4:3 box and 800x600 output. "return-data" is false, so the
		// result is written to imageUri instead of being returned in the intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);

		intent.putExtra("crop", "false");
		/**
		 * 如果要保持比例，则 aspectX: aspectY=画面宽度: 画面高度
		 */
		intent.putExtra("aspectX", 4); // 裁剪框比例
		intent.putExtra("aspectY", 3);
		/**
		 * outputX,outputY 是剪裁图片的宽高
		 */
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 600);
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);// 黑边
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // 将剪切的图片保存到目标Uri中

		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * 保存图片到Niupai/photo文件夹中，保存的是列表中倒数第二张图片
	 * @param bitName
	 * @throws IOException
	 */
	public void saveMyBitmap(String bitName) throws IOException {
		// Writes the entry at size-2, the last real picture just before the icon, as a quality-30
		// JPEG named bitName. Callers insert the new picture there first. With fewer than two
		// entries, nothing is compressed into the new file.
		FileUtils.makeFileDir(Environment.getExternalStorageDirectory().toString() + "/Niupai/photo/");
		File f = photoFile(bitName);
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (mBitmaps.size() >= 2) {
			mBitmaps.get(mBitmaps.size() - 2).compress(Bitmap.CompressFormat.JPEG, 30, fOut);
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

	public void saveBitmap(Bitmap bitmap, String name) throws IOException {
		// Uses the same file handling as saveMyBitmap but writes the given bitmap instead of a
		// list entry.
		FileUtils.makeFileDir(Environment.getExternalStorageDirectory().toString() + "/Niupai/photo/");
		File f = photoFile(name);
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fOut);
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
	 * 返回Niupai/photo文件夹中名为name的jpg文件，名称不能指向该文件夹之外
	 */
	private static File photoFile(String name) throws IOException {
		// Comparing canonical paths rejects names that resolve outside the folder: "../x" gives
		// .../Niupai/x.jpg and throws. The appended separator also rejects sibling folders whose
		// names start with "photo".
		File dir = new File(Environment.getExternalStorageDirectory().toString() + "/Niupai/photo/");
		File f = new File(dir, name + ".jpg");
		if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid picture name: " + name);
		}
		return f;
	}

	/**
	 * 这是从本地获取东西
	 *
	 */
	private void photoMessageFromDB() {
		try {
			// Loads every picture row and the saved product. Each row's file is decoded and
			// inserted before the icon in table order, which is the order markClick indexes by.
			mUpdatePictureMessages = (ArrayList<UpdatePictureMessage>) mDbUtils.findAll(UpdatePictureMessage.class);
			mProductMessage = AllDBUtiltools.getProductMessageFromDBUtils(this);
		} catch (DbException e) {
			e.printStackTrace();
		}

		/**
		 * 当mUpdatePictureMessages不为null时，说明本地有图片数据保存
		 */
		if (mUpdatePictureMessages != null) {
			for (int i = 0; i < mUpdatePictureMessages.size(); i++) {
				Bitmap bitmap = BitmapFactory.decodeFile(mUpdatePictureMessages.get(i).getPictureUrl());
				if (mBitmaps.size() == 1) {
					mBitmaps.add(0, bitmap);
				} else {
					mBitmaps.add(mBitmaps.size() - 1, bitmap);
				}
				mRenWuPhotoAdapter.notifyDataSetChanged();
			}
		}
		// Restores the text fields and the category id and name from the stored product, so values
		// saved before a reload reappear.
		mTitleText2.setText(mProductMessage.getTitle());
		mTeDian.setText(mProductMessage.getDiscription());
		mFenLeiText2.setText(mProductMessage.getTypeName());
		mTypeId = mProductMessage.getTypeId();
		mTypeName = mProductMessage.getTypeName();

	}

	/**
	 * 上传图片
	 * @throws DbException
	 */
	private void upLoadPicture() throws DbException {
		// Resets the counter before any request starts; every row gets its own request.
		mFlags = -1;
		Log.i("aaa", mFlags + "-----mFlags----");
		ArrayList<UpdatePictureMessage> findAll1 = null;
		try {
			findAll1 = (ArrayList<UpdatePictureMessage>) mDbUtils.findAll(UpdatePictureMessage.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		for (int i = 0; i < findAll1.size(); i++) {
			RequestParams params = new RequestParams();
			final UpdatePictureMessage updatePictureMessage = findAll1.get(i);
			String yhId = AllDBUtiltools.getYhIdByDb();
			AllDBUtiltools.getZyIdByDb();
			String photoPath = updatePictureMessage.getPictureUrl();
			File f = new File(photoPath);

			Log.i("aaa", photoPath + "----上传图片的位置-photoPath----");

			params.addBodyParameter("imgFile", f);
			params.addBodyParameter("yhId", yhId);
			// "xh" is the 1-based position of the row in the table.
			params.addBodyParameter("xh", (i + 1) + "");
			params.addBodyParameter("goodsId", AllDBUtiltools.getCpIdByDb());
			/**
			 * 添加isGt和isSj信息：前5张isGt为1，其余isSj为1
			 */
			if (i < 5) {
				params.addBodyParameter("isGt", "1");
				params.addBodyParameter("isSj", "0");
			} else {
				params.addBodyParameter("isGt", "0");
				params.addBodyParameter("isSj", "1");
			}

			// Already uploaded rows count toward mFlags without a request. If the last real
			// picture (index size-2) is such a row, the activity finishes here.
			if (updatePictureMessage.getState().equals("1")) {
				Log.i("aaa", "----上传图片的位置-continue----");
				/**
				 * 已上传的图片只计数，不再上传
				 */
				mFlags++;
				if (i == mBitmaps.size() - 2) {
					finish();
				}
				continue;
			}

			// Requests run concurrently, and each success raises mFlags. When it reaches
			// mBitmaps.size()-2, the table is wiped and the revise screen (edit mode) or step
			// three opens. Example: three pictures with one already uploaded gives -1→0 in the
			// loop, then 1 and 2 in callbacks, and 2 equals 5-3... that is, 2 equals 4-2 with
			// mBitmaps holding three pictures plus the icon.
			mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop-backend.example/np/restf/np-goodsAtt-upload", params, new RequestCallBack<String>() {
				private ProgressDialog pd;

				@Override
				public void onStart() {
					super.onStart();
					pd = new ProgressDialog(AddProductTwoActivity.this);
					pd.setMessage("正在上传图片。。。");
					if (!pd.isShowing())
						pd.show();
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Log.i("aaa", arg1 + "---" + arg0.toString());
					// The number shown is derived from mFlags, the count finished so far, not from
					// this row's position.
					Toast.makeText(AddProductTwoActivity.this, "第" + (mFlags + 1) + "张图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
					pd.dismiss();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					Log.i("aaa", "上传图片成功------" + arg0.result);
					pd.dismiss();
					try {
						mFlags++;
						Log.i("aaa", "-----mFlags---111----" + mFlags);
						Log.i("aaa", "-----bitmaps---" + mBitmaps.size());

						updatePictureMessage.setState("1");
						/**
						 * 修改图片是否上传的标示--state
						 */
						mDbUtils.update(updatePictureMessage, WhereBuilder.b("name", "=", updatePictureMessage.getName()), "state");
						mRenWuPhotoAdapter.notifyDataSetChanged();
						/**
						 * 全部上传完成后提示并清除本地图片数据
						 */
						if (mFlags == mBitmaps.size() - 2) {
							Log.i("aaa", "-----mFlags----" + mFlags);
							Toast.makeText(AddProductTwoActivity.this, "最后一个上传完成了", Toast.LENGTH_SHORT).show();
							deleteAllData();
							if (mTag == 100) {
								startActivity(new Intent(AddProductTwoActivity.this, ProductReviseActivity.class));
								finish();
							} else {
								/**
								 * 跳转到ProductThree
								 */
								Intent intent = new Intent(AddProductTwoActivity.this, AddProductThreeActivity.class);
								startActivity(intent);
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Performs the same table cleanup as the back button.
		deleteAllData();
	}

	/**
	 * 删除图片上传表的所有数据
	 */
	private void deleteAllData() {
		try {
			// Nothing is deleted when the lookup returns null.
			List<UpdatePictureMessage> findAll2 = mDbUtils.findAll(UpdatePictureMessage.class);
			if (findAll2 != null) {
				mDbUtils.deleteAll(findAll2);
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}

	public static Bitmap getBitmapByWidth(String localImagePath, int width, int addedScaling) {
		// Reads the bounds first without allocating pixels, then decodes with a sample size when
		// the image is wider than width. Example: 2000 px wide, width 800, addedScaling 0 gives
		// 2000/800 + 1 = 3. Any Throwable, including running out of memory, yields null, as does
		// an empty path.
		if (TextUtils.isEmpty(localImagePath))
			return null;
		Bitmap bitmapResult = null;
		try {

			BitmapFactory.Options outOptions = new BitmapFactory.Options();
			outOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localImagePath, outOptions);

			// 源图片的宽度
			int initialW = outOptions.outWidth;
			// 如果超过指定大小的话就缩小它
			if (initialW > width) {
				outOptions.inSampleSize = initialW / width + 1 + addedScaling;
				outOptions.outWidth = width;// 降低分辨率
				outOptions.outHeight = outOptions.outHeight / outOptions.inSampleSize;
			}

			outOptions.inJustDecodeBounds = false;
			outOptions.inPurgeable = true;
			outOptions.inInputShareable = true;

			bitmapResult = BitmapFactory.decodeFile(localImagePath, outOptions);

		} catch (Throwable t) {
			t.printStackTrace();
		}
		return bitmapResult;
	}
}
