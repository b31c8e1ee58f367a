/*
 * Drives a product create-or-edit form. onCreate reads the "tag" extra into mTags. It then either
 * asks the server for a new product id, when the local database holds none, or loads the existing
 * product's fields and delivery settings. The picture grid mirrors the static Bimp lists: drr
 * holds file paths, bmp holds bitmaps and picIds holds server ids, which stay empty until
 * uploaded. These lists must stay index-aligned with mBitmaps, whose last element is always the
 * add-button bitmap. Saving runs the checks in onClick, posts the fields in upToNet, and only
 * after that succeeds uploads pending pictures in upLoadPicture, whose last callback navigates
 * away.
 */
package com.velvatec.niupai.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.velvatec.niupai.adapter.RenWuGridViewAdapter2;
import com.velvatec.niupai.bean.ProductMessage;
import com.velvatec.niupai.bean.UpdatePictureMessage;
import com.velvatec.niupai.morepic.Bimp;
import com.velvatec.niupai.morepic.PhotoActivity;
import com.velvatec.niupai.morepic.PublishedActivity;
import com.velvatec.niupai.morepic.TestPicActivity;
import com.velvatec.niupai.resource.ResourceDanWeiActivity;
import com.velvatec.niupai.resource.ZyTypeListActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.BitmapTools;
import com.velvatec.niupai.tools.CalculationTools;
import com.velvatec.niupai.tools.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and for views inflated into its picture-source
 * dialogs, as the grid adapter's delete-badge callback through markClick, and as the grid's item
 * listener.
 */
public class NewProductAddOneActivity extends Activity implements
		View.OnClickListener, RenWuGridViewAdapter2.CallBackClick,
		AdapterView.OnItemClickListener {

	/**
	 * Product name. It must be non-empty to save, and in non-add modes it is compared with the
	 * draft title to decide whether leaving needs a prompt.
	 */
	private EditText mTitle;
	private EditText mContent;// 商品特点
	/**
	 * Parsed with Double.parseDouble only when non-empty, both for the draft and for the exit
	 * comparison. upToNet sends the raw text as "jg".
	 */
	private EditText mPrice;// 单价
	/**
	 * Sent raw as "cl". The draft and the exit comparison read it as a double, so "300" compares
	 * equal to a stored 300.0.
	 */
	private EditText mChanLiang;// 一共的数量
	/**
	 * Sent as "gybz" and compared as a string with the draft's gybz on exit.
	 */
	private EditText mJlCount;// 规格/一头的重量
	/**
	 * All three show the same unit: the unit picker and getMessagFromNet write each of them. Only
	 * mDw1 is read when saving, with a default unit used when it is empty.
	 */
	private TextView mDw1, mDw2, mDw3;// 货物单位
	/**
	 * Sent as "gg". An empty value is replaced by a default measure word in upToNet.
	 */
	private TextView mJlDw;// 计量单位

	/**
	 * Filled by setMoRenTime for a new product, by getMessagFromNet for an existing one, or by
	 * dataSelectDialog. The save check only requires it to be non-empty.
	 */
	private TextView mStartTime;
	private TextView mEndTime;

	/**
	 * Holds the chosen category name. Saving is refused while it still shows the placeholder text
	 * that onClick compares against.
	 */
	private TextView mFenLei;

	/**
	 * The four delivery icons start hidden. getPeisongDataFromNet shows each one when its matching
	 * flag in the server reply is 1.
	 */
	private ImageView mPeiSongZiTi;// 自提
	private ImageView mPeiSongTongCheng;// 同城
	private ImageView mPeiSongKuaiDi;// 快递
	private ImageView mPeiSongPeiSong;// 配送
	private TextView mZjhj;// 添加环节
	/**
	 * Its text doubles as a flag: saving is refused while it still reads the prompt.
	 * getPeisongDataFromNet replaces the text and hides the view once any delivery mode is
	 * enabled.
	 */
	private TextView mPeiSong;// 配送的显示
	/**
	 * Opens the discount screen. Its text is set from isGh and discut after that screen returns or
	 * after getMessagFromNet loads the product.
	 */
	private TextView mSale;// 设置优惠
	private GridView mGridView;
	// 存放多张图片
	private ArrayList<Bitmap> mBitmaps;
	// 多张图片的适配器
	private RenWuGridViewAdapter2 adapter2;

	// 标记来源的一些参数
	private static final int DANWEI = 11;
	/**
	 * JILIANG is also reused as the "tag" extra when opening PublishedActivity for the scroll
	 * image.
	 */
	private static final int JILIANG = 10;
	private static final int ZYTYPE = 12;
	private static final int PEISONG = 15;
	private static final int SALE = 14;
	/**
	 * Sized in onCreate to the full screen width with a 4:3 height. It receives the downloaded
	 * scroll image bitmap.
	 */
	private ImageView mGunTuBack;// 滚图的背景
	private ImageView mGunTuImage;// 点击滚图进入发布条滚图
	/**
	 * While this prompt is visible the product has no scroll image. onClick blocks saving on it,
	 * and saveAndExit treats it together with an empty title as an untouched form.
	 */
	private TextView mGunTuText;// 设置滚图的提示
	// gridview中添加图片的按钮图
	private Bitmap icLauncher;
	private AlertDialog mBigPictureDialog;
	/**
	 * Holds whichever picture-source dialog was shown last, so the click cases for its buttons can
	 * dismiss it.
	 */
	private AlertDialog mPictureSlectDialog;
	// 标记从何而来
	private int mTags;

	/**
	 * Request code for the camera intent. onActivityResult adds takePhotoPath to the grid when the
	 * camera returns RESULT_OK.
	 */
	public static final int PHOTOHRAPH = 1;

	// 已上传图片的计数
	private int mFlags;
	/**
	 * Local database holding the single draft row with id 1, written by saveToDb and by
	 * getNewGoodsId.
	 */
	private DbUtils mDbUtils;
	/**
	 * One progress dialog shared by every request and image load. Each callback shows or cancels
	 * this same instance.
	 */
	private ProgressDialog pd;

	private FrameLayout mFrameLayout;// 滚图的外层frameLayout
	/**
	 * Starts equal to mTags and is set to 104 once the server reports delivery settings. It is
	 * passed as "tag" to the delivery screen.
	 */
	private int mPeiSongTags;
	private HttpUtils mHttpUtils;
	private BitmapUtils mBitmapUtils;
	/**
	 * Set when the link-step screen is opened. The next onResume then refreshes only the link-step
	 * text through getMessagFromNet2 and clears the flag.
	 */
	private boolean isZjhj = false;
	private LinearLayout mZjhjLayout;
	/**
	 * Raw discount value as sent to the server. The label shows CalculationTools.mul of it with
	 * 10, followed by the discount suffix.
	 */
	private double discut;
	/**
	 * Discount switch: 1 shows the discount label, and any other value shows the not-offered text.
	 * The sale screen result sets it to -1 when the extra is missing.
	 */
	private int isGh;
	/**
	 * Category id sent as "typeId". It is set by the category screen or by getMessagFromNet.
	 */
	private String mTypeId;

	/**
	 * Wires views and listeners, sizes the scroll image and grid, and seeds the grid with the add
	 * button. It then chooses between fetching a new id and loading an existing product, depending
	 * on whether the local draft already has a product id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_product_add_one);
		// Back, title and save controls come from the layout's own header views, wired just below.
		getActionBar().hide();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Button mButton = (Button) findViewById(R.id.product_new_one_next);
		mButton.setOnClickListener(this);
		findViewById(R.id.product_new_one_back_button).setOnClickListener(this);
		findViewById(R.id.product_new_one_back_text).setOnClickListener(this);
		TextView mActivityTitle = (TextView) findViewById(R.id.product_new_one_head_title);

		mGunTuText = (TextView) findViewById(R.id.new_product_guntu_text);
		mGunTuText.setOnClickListener(this);
		mFrameLayout = (FrameLayout) findViewById(R.id.product_new_guntu_background);

		mGunTuBack = (ImageView) findViewById(R.id.product_new_guntu_image);
		mGunTuBack.setBackgroundResource(R.drawable.product_new_background);
		mGunTuImage = (ImageView) findViewById(R.id.new_product_guntu_image);
		mGunTuImage.setOnClickListener(this);
		// Integer division happens before the multiplication: a 1080-pixel-wide screen gives 1080
		// / 4 = 270, times 3 = 810 pixels high.
		ViewGroup.LayoutParams layoutParams = mGunTuBack.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		layoutParams.width = dm.widthPixels;
		layoutParams.height = dm.widthPixels / 4 * 3;
		mGunTuBack.setLayoutParams(layoutParams);
		mGunTuBack.setOnClickListener(this);
		mHttpUtils = new HttpUtils();
		mBitmapUtils = new BitmapUtils(this);
		mDbUtils = AllDBUtiltools.getDbUtils(this);
		// Starts with no product id, no camera path and the upload counter at -1. goodsId is
		// filled later by the id request or from the draft.
		goodsId = "";
		takePhotoPath = "";
		mFlags = -1;
		// Caps the shared picture picker at three images, matching the three-picture limit that
		// onItemClick enforces.
		Bimp.limitMax = 3;
		Bimp.max = 3;
		pd = new ProgressDialog(this);

		mGridView = (GridView) findViewById(R.id.product_new_one_suiji_gridview);
		mTitle = (EditText) findViewById(R.id.product_new_one_title);
		mContent = (EditText) findViewById(R.id.product_new_one_content);
		mPrice = (EditText) findViewById(R.id.product_new_one_price);
		mChanLiang = (EditText) findViewById(R.id.product_new_one_chanliang);
		mDw1 = (TextView) findViewById(R.id.product_new_one_dw1);
		mDw2 = (TextView) findViewById(R.id.product_new_one_dw2);
		mDw3 = (TextView) findViewById(R.id.product_new_one_dw3);
		mJlDw = (TextView) findViewById(R.id.product_new_one_jldw);
		mJlCount = (EditText) findViewById(R.id.product_new_one_jl_count);
		mStartTime = (TextView) findViewById(R.id.product_new_one_starttime);
		mEndTime = (TextView) findViewById(R.id.product_new_one_endtime);
		mFenLei = (TextView) findViewById(R.id.product_new_one_fenlei);

		findViewById(R.id.product_new_one_peisong).setOnClickListener(this);
		mPeiSong = (TextView) findViewById(R.id.product_new_one_peison_text);
		mPeiSongZiTi = (ImageView) findViewById(R.id.product_new_one_peison_image1);
		mPeiSongPeiSong = (ImageView) findViewById(R.id.product_new_one_peison_image2);
		mPeiSongTongCheng = (ImageView) findViewById(R.id.product_new_one_peison_image3);
		mPeiSongKuaiDi = (ImageView) findViewById(R.id.product_new_one_peison_image4);

		mZjhj = (TextView) findViewById(R.id.product_new_one_zjhj);
		mZjhjLayout = (LinearLayout) findViewById(R.id.product_new_one_zjhj_layout);
		mZjhj.setOnClickListener(this);
		// 优惠
		mSale = (TextView) findViewById(R.id.product_new_one_sale);

		mDw1.setOnClickListener(this);
		mJlDw.setOnClickListener(this);
		mStartTime.setOnClickListener(this);
		mEndTime.setOnClickListener(this);
		mFenLei.setOnClickListener(this);
		mSale.setOnClickListener(this);
		// The caller's mode: 104 selects the edit titles and shows the link-step row, and 100
		// selects the add-mode branches in saveAndExit and upToNet. -1 is the default when no
		// extra is given.
		mTags = getIntent().getIntExtra("tag", -1);
		mPeiSongTags = mTags;
		if (mTags == 104) {
			mZjhjLayout.setVisibility(View.VISIBLE);
			mActivityTitle.setText("编辑商品");
			mButton.setText("保存");
		} else {
			mButton.setText("保存并预览");
			mActivityTitle.setText("添加商品");
		}
		// 获取gridView中4个格子的宽
		int mGridWidth = 0;
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		mGridWidth = (int) (416 * density);
		int mColumnWidth = (int) (100 * density);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				mGridWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		mGridView.setLayoutParams(linearParams);
		mGridView.setColumnWidth(mColumnWidth);
		mGridView.setHorizontalSpacing(5);
		mGridView.setStretchMode(GridView.NO_STRETCH);
		mGridView.setNumColumns(4);
		// Decodes the add-button image once. This same Bitmap instance is appended as the last
		// grid cell every time the list is rebuilt.
		InputStream is = getResources().openRawResource(
				R.drawable.take_image_from);
		icLauncher = BitmapFactory.decodeStream(is);
		// The grid list always ends with icLauncher, so pictures are inserted at mBitmaps.size() -
		// 1 and the last position means "add".
		mBitmaps = new ArrayList<Bitmap>();
		mBitmaps.add(icLauncher);
		mBitmaps.set(mBitmaps.size() - 1, icLauncher);
		adapter2 = new RenWuGridViewAdapter2(mBitmaps, this, this);
		adapter2.update();
		mGridView.setAdapter(adapter2);
		mGridView.setOnItemClickListener(this);

		// An empty stored product id means a new product, so the server supplies an id and default
		// dates. Otherwise the stored id is reused, and the delivery settings and product fields
		// are loaded from the server.
		if (TextUtils.isEmpty(AllDBUtiltools.getCpIdByDb())) {
			// 从网络获取新商品的id
			getNewGoodsId();
		} else {
			// 从我没本地数据库里面取出商品的id
			goodsId = AllDBUtiltools.getCpIdByDb();
			// 如果是修改则从网上获取配送数据
			getPeisongDataFromNet();
			// 从网络获取商品的详情
			getMessagFromNet();
		}
	}

	/**
	 * Requests a fresh product id. The reply is a JSON array whose first object carries "result"
	 * and "goodsId". On result "1" it fills default start and end dates, keeps the id in goodsId
	 * and writes it into the cpId column of draft row 1. A failure or any other result only hides
	 * the progress dialog.
	 */
	private void getNewGoodsId() {
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.shop.example/np/new/restf/np-person-goods-new-getId",
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						pd.setMessage("loading...");
						pd.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", arg1);
						pd.cancel();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						String json = arg0.result;
						pd.cancel();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONArray(json).getJSONObject(0);
							if (jsonObject.getString("result").equals("1")) {
								setMoRenTime();
								goodsId = jsonObject.getString("goodsId");
								ProductMessage mMsg = new ProductMessage();
								mMsg.setCpId(goodsId);
								try {
									mDbUtils.update(mMsg, WhereBuilder.b("id",
											"=", "1"), "cpId");
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.new_product_add_one, menu);
		return true;
	}

	/**
	 * Handles clicks from the form and from both picture-source dialogs. One Intent is built per
	 * click, and only the matching case uses it.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.product_new_one_back_button:
		case R.id.product_new_one_back_text:
			saveAndExit();// 标题栏的退出按钮
			break;
		case R.id.product_new_guntu_image:// 图片的点击事件
			// The scroll image only opens the editor once one exists, which is when the prompt
			// text is hidden.
			if (!mGunTuText.isShown()) {
				// Empties the shared picture lists before leaving. When this screen resumes,
				// onResume finds Bimp.drr empty and downloads the pictures and scroll image again.
				pressedBackButton();
				intent.setClass(NewProductAddOneActivity.this,
						PublishedActivity.class);
				intent.putExtra("tag", JILIANG);
				intent.putExtra("goodsId", goodsId);
				startActivity(intent);
			}
			break;
		case R.id.new_product_guntu_text:
			// 弹出对话框选择上传图片还是拍摄一张
			toDialogPictureSelectFrom2();
			break;
		case R.id.new_product_guntu_image:
			pressedBackButton();
			intent.setClass(NewProductAddOneActivity.this,
					PublishedActivity.class);
			intent.putExtra("tag", JILIANG);
			intent.putExtra("goodsId", goodsId);
			startActivity(intent);
			break;
		// All three unit labels open the same picker. Its result is written to all three in
		// onActivityResult.
		case R.id.product_new_one_dw1:// 货物单位
		case R.id.product_new_one_dw2:
		case R.id.product_new_one_dw3:
			// 跳转到单位选择页面，并让他回传选择的单位
			intent.setClass(NewProductAddOneActivity.this,
					ResourceDanWeiActivity.class);
			startActivityForResult(intent, DANWEI);
			break;
		case R.id.product_new_one_jldw:// 计量单位
			// 跳转到计量的选择页面，并让他回传选择的计量
			intent.setClass(NewProductAddOneActivity.this,
					ProductJiLiangListActivity.class);
			intent.putExtra("tag", 140);
			startActivityForResult(intent, JILIANG);
			break;
		case R.id.product_new_one_starttime:
			dataSelectDialog(mStartTime);
			break;
		case R.id.product_new_one_endtime:
			dataSelectDialog(mEndTime);
			break;
		case R.id.product_new_one_fenlei:
			// 跳转选择分类
			intent.setClass(NewProductAddOneActivity.this,
					ZyTypeListActivity.class);
			startActivityForResult(intent, ZYTYPE);
			break;
		case R.id.product_new_one_peisong:
			// 跳转到配送选择
			intent.setClass(NewProductAddOneActivity.this,
					AddProductFiveActivity.class);
			// Passes mPeiSongTags, which getPeisongDataFromNet sets to 104 when the server already
			// holds delivery settings.
			intent.putExtra("tag", mPeiSongTags);
			startActivityForResult(intent, PEISONG);
			break;
		case R.id.product_new_one_sale:
			intent.setClass(this, ProductSaleActivity.class);
			// Hands the current isGh and the raw discut to the sale screen. Its reply comes back
			// under SALE.
			intent.putExtra("isGh", isGh);
			intent.putExtra("discut", discut);
			startActivityForResult(intent, SALE);
			break;
		case R.id.product_new_one_zjhj:
			intent.setClass(this, AddProductSixActivity.class);
			intent.putExtra("tag", 100);
			// Set before starting because this screen is not started for a result. onResume uses
			// the flag to refresh the link-step text.
			isZjhj = true;
			startActivity(intent);
			break;
		// Checks run in this order, and the first failure shows its message and stops. Only when
		// all pass does upToNet(1) save and then upload pictures.
		case R.id.product_new_one_next:
			if (mGunTuText.isShown()) {
				Toast.makeText(this, "请添加产品图片", Toast.LENGTH_SHORT).show();
				break;
			}
			String mTitleContent = mTitle.getText().toString();
			if (mTitleContent.equals("")) {
				Toast.makeText(this, "请填写产品名称", Toast.LENGTH_SHORT).show();
				break;
			}
			String mContentContent = mContent.getText().toString();
			if (mContentContent.equals("")) {
				Toast.makeText(this, "请填写产品特点", Toast.LENGTH_SHORT).show();
				break;
			}

			// At least one notes picture must be in the shared list, either downloaded in
			// getBitmapFromNet or added from the camera or gallery.
			if (Bimp.drr.size() == 0) {
				Toast.makeText(this, "请添加至少一张随记图片", Toast.LENGTH_SHORT).show();
				break;
			}
			String mPriceContent = mPrice.getText().toString();
			if (mPriceContent.equals("")) {
				Toast.makeText(this, "填写产品价格", Toast.LENGTH_SHORT).show();
				break;
			}
			String mChanLiangContent = mChanLiang.getText().toString();
			if (mChanLiangContent.equals("")) {
				Toast.makeText(this, "请填写产品产量", Toast.LENGTH_SHORT).show();
				break;
			}
			String mJlCountContent = mJlCount.getText().toString();
			if (mJlCountContent.equals("")) {
				Toast.makeText(this, "请填写产品规格", Toast.LENGTH_SHORT).show();
				break;
			}
			String mStartTimeContent = mStartTime.getText().toString();
			if (mStartTimeContent.equals("")) {
				Toast.makeText(this, "请选择开始供应时间", Toast.LENGTH_SHORT).show();
				break;
			}
			String mEndTimeContent = mEndTime.getText().toString();
			if (mEndTimeContent.equals("")) {
				Toast.makeText(this, "请选择结束供应时间", Toast.LENGTH_SHORT).show();
				break;
			}
			String mFenLeiContent = mFenLei.getText().toString();
			// The category view still showing its placeholder text means no category has been
			// chosen.
			if (mFenLeiContent.equals("如：生猪")) {
				Toast.makeText(this, "请选择商品分类", Toast.LENGTH_SHORT).show();
				break;
			}

			String mPeiSongContent = mPeiSong.getText().toString();
			// The delivery label keeps this prompt text until getPeisongDataFromNet finds at least
			// one enabled delivery mode.
			if (mPeiSongContent.equals("请选择配送方式")) {
				Toast.makeText(this, "请选择配送方式", Toast.LENGTH_SHORT).show();
				break;
			}
			upToNet(1);
			break;
		case R.id.dialog_for_big_picture:// 大图dialog的点击事件
			mBigPictureDialog.dismiss();
			break;
		// The camera writes into a new file in external storage named by the current time in
		// milliseconds. Its path is kept in takePhotoPath because the result intent is not read
		// for it.
		case R.id.dialog_photo_from_take:
			// 拍照获取产品图片
			// 启动相机拍照
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(Environment.getExternalStorageDirectory(),
					String.valueOf(System.currentTimeMillis()) + ".jpg");
			takePhotoPath = file.getPath();
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, PHOTOHRAPH);
			mPictureSlectDialog.dismiss();
			break;
		// The gallery screen's result case does nothing. onResume rebuilds the grid from Bimp.drr
		// after the gallery screen returns.
		case R.id.dialog_photo_from_select:
			// 从本地获取产品
			intent.setClass(this, TestPicActivity.class);
			startActivityForResult(intent, 10000);
			mPictureSlectDialog.dismiss();
			break;
		// Both scroll-image choices open PublishedActivity after clearing the shared lists. They
		// differ only in the tag extra, 11 or 12.
		case R.id.dialog_photo_from_take2:
			pressedBackButton();
			intent.setClass(NewProductAddOneActivity.this,
					PublishedActivity.class);
			intent.putExtra("tag", 11);
			intent.putExtra("goodsId", goodsId);
			startActivity(intent);
			mPictureSlectDialog.dismiss();
			break;
		case R.id.dialog_photo_from_select2:
			pressedBackButton();
			intent.setClass(NewProductAddOneActivity.this,
					PublishedActivity.class);
			intent.putExtra("tag", 12);
			intent.putExtra("goodsId", goodsId);
			startActivity(intent);
			mPictureSlectDialog.dismiss();

			break;
		default:
			break;
		}
	}

	/**
	 * Mode 100 (adding): leaving with no title and no scroll image quits without saving. Other
	 * modes compare the form with the saved draft and quit silently when they match. Anything else
	 * asks before calling upToNet(0). An empty price or yield field counts as a change from the
	 * draft.
	 */
	private void saveAndExit() {
		if (mTags == 100) {
			if (mTitle.getText().toString().equals("") && mGunTuText.isShown()) {
				pressedBackButton();
				finish();
			} else {
				// A positive answer saves with mode 0, and cancel keeps the user on the form.
				new AlertDialog.Builder(NewProductAddOneActivity.this)
						.setTitle("提示！").setIcon(R.drawable.ic_launcher)
						.setMessage("确定保存退出么？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								upToNet(0);
							}
						}).setNegativeButton("取消", null).show();
			}
		} else {
			ProductMessage mNewResPicMessage = AllDBUtiltools
					.getProductMessageFromDBUtils(this);
			// A draft without a title gives nothing to compare against, so the screen closes
			// without asking.
			if (mNewResPicMessage.getTitle() == null) {
				pressedBackButton();
				finish();
			} else if (mNewResPicMessage.getTitle().equals(
					mTitle.getText().toString())
					&& mNewResPicMessage.getDiscription().equals(
							mContent.getText().toString())
					&& !mPrice.getText().toString().equals("")
					&& mNewResPicMessage.getJg() == Double
							.parseDouble(mPrice.getText().toString())
					&& !mChanLiang.getText().toString().equals("")
					&& mNewResPicMessage.getCl() == Double
							.parseDouble(mChanLiang.getText().toString())
					&& mNewResPicMessage.getGybz().equals(mJlCount.getText().toString())) {
				// Every compared field matches the draft, with exact double equality on price and
				// yield. For example, "12.50" parses to 12.5 and matches a stored 12.5.
				pressedBackButton();
				finish();
			} else {
				new AlertDialog.Builder(NewProductAddOneActivity.this)
						.setTitle("提示！").setIcon(R.drawable.ic_launcher)
						.setMessage("确定保存退出么？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								upToNet(0);
							}
						}).setNegativeButton("取消", null).show();
			}
		}
	}

	/**
	 * Sends the form to the add URL when mTags is 100 and to the update URL otherwise, always
	 * using the goods id stored in the local database. Picture upload starts only after the form
	 * request succeeds. mode 0 means "save and exit"; 1 means "save and
	 * preview". The navigation in onSuccess runs only when there are no pictures; otherwise
	 * upLoadPicture's last callback decides where to go.
	 */
	private void upToNet(final int mode) {
		RequestParams params = new RequestParams();
		String url;
		// Both URLs receive the same id, the product id held in the draft.
		if (mTags == 100) {
			url = "http://app.shop.example/np/new/restf/np-person-goods-new-add";
			params.addBodyParameter("id", AllDBUtiltools.getCpIdByDb());
		} else {
			url = "http://app.shop.example/np/new/restf/np-person-goods-new-update";
			params.addBodyParameter("id", AllDBUtiltools.getCpIdByDb());
		}
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("title", mTitle.getText().toString());
		params.addBodyParameter("discription", mContent.getText().toString());
		params.addBodyParameter("jg", mPrice.getText().toString());
		// An unchosen unit falls back to a fixed default unit, so the field is never sent empty.
		if (mDw1.getText().toString().equals("")) {
			params.addBodyParameter("dw", "份");
		} else {
			params.addBodyParameter("dw", mDw1.getText().toString());
		}
		params.addBodyParameter("cl", mChanLiang.getText().toString());
		params.addBodyParameter("gybz", mJlCount.getText().toString());
		if (mJlDw.getText().toString().equals("")) {
			params.addBodyParameter("gg", "个");
		} else {
			params.addBodyParameter("gg", mJlDw.getText().toString());
		}
		params.addBodyParameter("startTime", mStartTime.getText().toString());
		params.addBodyParameter("endTime", mEndTime.getText().toString());
		params.addBodyParameter("typeName", mFenLei.getText().toString());
		params.addBodyParameter("typeId", mTypeId);
		// Numbers are sent as text: isGh 1 becomes "1", a discut of 0.85 becomes "0.85", and 0
		// becomes "0.0".
		params.addBodyParameter("isGh", isGh + "");

		params.addBodyParameter("discut", discut + "");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", arg1);
						// On failure nothing is uploaded and the form stays open, so the user can
						// save again.
						Toast.makeText(NewProductAddOneActivity.this,
								"保存失败，请重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						// With no pictures, navigation happens here, and the loop in upLoadPicture
						// then runs zero times.
						if (Bimp.drr.size() == 0) {
							if (mTags == 100) {
								if (mode == 0) {
									finish();
								} else {
									Intent intent = new Intent();
									intent.setClass(
											NewProductAddOneActivity.this,
											ProductPreviewActivity.class);
									intent.putExtra("id",
											AllDBUtiltools.getCpIdByDb());
									intent.putExtra("tag", 15);
									pressedBackButton();
									startActivity(intent);
								}
							} else {
								pressedBackButton();
								finish();
							}
							pressedBackButton();
						}
						try {
							// With pictures, navigation is left to the upload callbacks. A
							// DbException from it is only printed.
							upLoadPicture(mode);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Applies each sub-screen's reply by request code. A null data intent leaves the field as it
	 * was, and an unrecognised code just saves the draft.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTOHRAPH:// 拍一张添加照片
			// The empty picIds entry marks the new photo as not yet uploaded so that upLoadPicture
			// will send it. The grid is rebuilt from Bimp.drr, inserting each image before the
			// trailing add button.
			if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
				Bimp.drr.add(takePhotoPath);
				Bimp.picIds.add("");
				// Rebuilds from scratch rather than appending, regenerating Bimp.bmp and mBitmaps
				// from every path. With two paths the list becomes [p0, p1, add].
				mBitmaps.clear();
				mBitmaps.add(icLauncher);
				Bimp.bmp.clear();
				for (int i = 0; i < Bimp.drr.size(); i++) {
					Bitmap bm;
					try {
						bm = Bimp.revitionImageSize(Bimp.drr.get(i));
						// 将从本地获取的图片保存到全局，让adapter显示
						Bimp.bmp.add(bm);
						mBitmaps.add(mBitmaps.size() - 1, bm);
						adapter2.setBitmaps(mBitmaps);
						adapter2.notifyDataSetChanged();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case JILIANG:
			// 获得计量的单位
			if (data == null) break;
			String mJiLList = data.getStringExtra("name");
			mJlDw.setText(mJiLList);
			mJlDw.setTextColor(getResources().getColor(R.color.black_three));
			break;
		// One unit choice fills all three unit labels.
		case DANWEI:
			if (data == null) break;
			String mDanWeiList = data.getStringExtra("danwei");
			mDw1.setText(mDanWeiList);
			mDw2.setText(mDanWeiList);
			mDw3.setText(mDanWeiList);
			break;
		// Keeps the id for upToNet and shows the name, which also replaces the placeholder that
		// blocks saving.
		case ZYTYPE:
			if (data == null) break;
			mTypeId = data.getStringExtra("id");
			String mParentId = data.getStringExtra("parentId");
			String mTypeName = data.getStringExtra("name");
			mFenLei.setText(mTypeName);
			break;
		// Reloads the delivery settings from the server whatever the result code, refreshing the
		// icons and the save check.
		case PEISONG:
			getPeisongDataFromNet();
			break;
		// Nothing is read here; onResume rebuilds the grid from Bimp.drr.
		case 10000:
			break;
		case 0:
			break;
		// When isGh is 1, the label is built from CalculationTools.mul(discut, 10) plus the
		// discount suffix; otherwise it shows the not-offered text. discut keeps the raw value for
		// upToNet.
		case SALE:
			if (data == null) break;
			isGh = data.getIntExtra("isGh", -1);
			discut = data.getDoubleExtra("discut", 0);
			if (isGh == 1) {
				StringBuilder append = new StringBuilder(String
						.valueOf(CalculationTools.mul(discut, 10)))
						.append("折");
				mSale.setText(append);
			} else {
				mSale.setText("不提供");
			}
			break;
		default:
			saveToDb();
		}
	}

	/**
	 * Looks up the scroll image for the stored product id. A reply with result "1" and a non-empty
	 * goodsAttacheFiles array hides the prompt, shows the edit icon and loads the first entry's
	 * image into mGunTuBack. An empty array restores the prompt and the default background, and
	 * failures change nothing but the progress dialog.
	 */
	private void getGunTuFromNet() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("goodsId", AllDBUtiltools.getCpIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.shop.example/np/restf/np-goodsGt-getByGoodsId", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", arg0.toString());
						pd.cancel();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						String json = arg0.result;
						pd.cancel();
						try {
							JSONObject jsonObject = new JSONArray(json)
									.getJSONObject(0);
							String result = jsonObject.getString("result");
							if (result.equals("1")) {
								JSONArray mJson = jsonObject
										.getJSONArray("goodsAttacheFiles");
								if (mJson.length() != 0) {
									JSONObject childJson = mJson
											.getJSONObject(0);
									String attPath = childJson
											.getString("attPath");
									mGunTuText.setVisibility(View.GONE);
									mGunTuImage.setVisibility(View.VISIBLE);
									if (mGunTuText.isShown()) {
									}
									// A detached, hidden ImageView serves only as the load target,
									// so the callback can hand the bitmap to mGunTuBack.
									ImageView mTest = new ImageView(
											NewProductAddOneActivity.this);
									mTest.setVisibility(View.GONE);
									// Only the part of attPath before the first "&" is kept, and a
									// fixed size query is appended. For "/img?id=7&w=1" the
									// request path becomes "/img?id=7&width=4&height=3".
									String[] mBack = attPath.split("&");
									mBitmapUtils
											.display(
													mTest,
													"http://app.shop.example"
															+ mBack[0]
															+ "&width=4&height=3",
													new BitmapLoadCallBack<View>() {

														@Override
														public void onLoadFailed(
																View arg0,
																String arg1,
																Drawable arg2) {
														}

														@Override
														public void onLoadCompleted(
																View arg0,
																String arg1,
																Bitmap arg2,
																BitmapDisplayConfig arg3,
																BitmapLoadFrom arg4) {
															mGunTuBack
																	.setImageBitmap(arg2);

														}
													});
								} else {
									mGunTuText.setVisibility(View.VISIBLE);
									mGunTuImage.setVisibility(View.GONE);
									mGunTuBack
											.setBackgroundResource(R.drawable.product_new_background);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Downloads the stored product's notes pictures into the shared lists and the grid. It reads
	 * the same goods reply as getMessagFromNet but acts only on attacheFilesSj entries whose id
	 * passes isInsidePhotoFolder. Each such picture is fetched by id and, on completion, appended
	 * to Bimp.drr, Bimp.bmp, Bimp.picIds and mBitmaps in the order the loads finish. It is then
	 * written out with FileUtils.saveBitmap.
	 */
	private void getBitmapFromNet() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("goodsId", AllDBUtiltools.getCpIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.shop.example/np/new/restf/np-goods-new-getById", params,
				new RequestCallBack<String>() {
					private ArrayList<UpdatePictureMessage> mPics;
					private ArrayList<UpdatePictureMessage> mSjPics;

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", arg0.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						String json = arg0.result;
						// 滚图的信息
						mPics = new ArrayList<UpdatePictureMessage>();
						// 随记图片的信息
						mSjPics = new ArrayList<UpdatePictureMessage>();
						JSONObject jsonObject;
						try {
							JSONArray jsonArray = new JSONArray(json);
							jsonObject = jsonArray.getJSONObject(0);
							String result = jsonObject.getString("result");
							if (result.equals("1")) {
								JSONObject mGoodsObject = jsonObject
										.getJSONObject("goods");
								String dw = mGoodsObject.getString("dw");
								String endTime = mGoodsObject
										.getString("endTime");
								String startTime = mGoodsObject
										.getString("startTime");
								String discription = mGoodsObject
										.getString("discription");
								String title = mGoodsObject.getString("title");
								String typeName = mGoodsObject
										.getString("typeName");
								String typeId = mGoodsObject.getString("typeId");
								String gybz = mGoodsObject.getString("gybz");
								double jg = mGoodsObject.getInt("jg");
								String gg = mGoodsObject.getString("gg");
								int cl = mGoodsObject.getInt("cl");
								JSONArray mPicsObject = mGoodsObject
										.getJSONArray("attacheFiles");
								mPics.clear();
								mSjPics.clear();
								for (int i = 0; i < mPicsObject.length(); i++) {
									JSONObject mSmallPic = mPicsObject
											.getJSONObject(i);
									String id = mSmallPic.getString("id");
									String attPath = mSmallPic
											.getString("attPath");
									int isGt = mSmallPic.getInt("isGt");
									int isSj = mSmallPic.getInt("isSj");
									String path = mSmallPic.getString("path");
									String content = mSmallPic
											.getString("content");
									UpdatePictureMessage mPicMessage = new UpdatePictureMessage();
									mPicMessage.setPicId(id);
									mPicMessage.setAttPath(attPath);
									mPicMessage.setIsGt(isGt);
									mPicMessage.setIsSj(isSj);
									mPicMessage.setPath(path);
									mPicMessage.setContent(content);
									if (isGt == 1) {
										mPics.add(mPicMessage);
									}
								}
								mPicsObject = mGoodsObject
										.getJSONArray("attacheFilesSj");
								for (int i = 0; i < mPicsObject.length(); i++) {
									JSONObject mSmallPic = mPicsObject
											.getJSONObject(i);
									String id = mSmallPic.getString("id");
									String attPath = mSmallPic
											.getString("attPath");
									int isGt = mSmallPic.getInt("isGt");
									int isSj = mSmallPic.getInt("isSj");
									String path = mSmallPic.getString("path");
									String content = mSmallPic
											.getString("content");
									UpdatePictureMessage mPicMessage = new UpdatePictureMessage();
									mPicMessage.setPicId(id);
									mPicMessage.setAttPath(attPath);
									mPicMessage.setIsGt(isGt);
									mPicMessage.setIsSj(isSj);
									mPicMessage.setPath(path);
									mPicMessage.setContent(content);
									// Only pictures flagged as notes and not as scroll images go
									// into the grid. This matches the isGt "0", isSj "1" pair that
									// upLoadPicture sends.
									if (isGt != 1 && isSj == 1) {
										mSjPics.add(mPicMessage);
									}
								}

								// 下载随记图片
								for (int i = 0; i < mSjPics.size(); i++) {
									ImageView mTest = new ImageView(
											NewProductAddOneActivity.this);
									mTest.setVisibility(View.GONE);
									final UpdatePictureMessage message = mSjPics
											.get(i);
									Log.i("aaa",
											message.getAttPath().split("&")[0]);
									// An id that would resolve outside the photo folder is neither
									// downloaded nor saved.
									if (!isInsidePhotoFolder(message.getPicId())) {
										continue;
									}
									mBitmapUtils
											.display(
													mTest,
													"http://app.shop.example/np/restf/np-goodsAtt-downloadPhoto?goodsAttId="
															+ message
																	.getPicId(),
													new BitmapLoadCallBack<View>() {
														@Override
														public void onLoadStarted(
																View arg0,
																String arg1,
																BitmapDisplayConfig arg2) {
															pd.show();
														}

														@Override
														public void onLoadFailed(
																View arg0,
																String arg1,
																Drawable arg2) {
															pd.cancel();
														}

														@Override
														public void onLoadCompleted(
																View arg0,
																String arg1,
																Bitmap arg2,
																BitmapDisplayConfig arg3,
																BitmapLoadFrom arg4) {
															pd.cancel();
															UpdatePictureMessage resPictureMessage = new UpdatePictureMessage();
															resPictureMessage
																	.setIsNet("1");
															resPictureMessage
																	.setState("1");
															resPictureMessage
																	.setPicId(message
																			.getPicId());
															resPictureMessage
																	.setName(message
																			.getPicId());
															resPictureMessage
																	.setAttPath(message
																			.getAttPath());
															// The local path is built from the picture id in the
															// same folder that isInsidePhotoFolder checks, and
															// FileUtils.saveBitmap is called with that id below.
															String mUrl = Environment
																	.getExternalStorageDirectory()
																	.toString()
																	+ "/Niupai/photo/"
																	+ message
																			.getPicId()
																	+ ".jpg";
															resPictureMessage
																	.setPictureUrl(mUrl);

															// All four lists grow by one together, keeping
															// indexes aligned. The non-empty picIds entry makes
															// upLoadPicture skip this picture, and inserting at
															// mBitmaps.size() - 1 keeps the add button last.
															Bimp.drr.add(mUrl);
															Bimp.bmp.add(arg2);
															Bimp.picIds
																	.add(message
																			.getPicId());
															mBitmaps.add(
																	mBitmaps.size() - 1,
																	arg2);
															adapter2.notifyDataSetChanged();
															Log.i("aaa",
																	Bimp.drr
																			.size()
																			+ "--1");
															Log.i("aaa",
																	Bimp.picIds
																			.size()
																			+ "--2");
															Log.i("aaa",
																	Bimp.bmp
																			.size()
																			+ "--3");
															Log.i("aaa",
																	mBitmaps
																			.size()
																			+ "--4");
															Log.i("aaa", message
																	.getPicId());
															FileUtils
																	.saveBitmap(
																			arg2,
																			message.getPicId());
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
	 * Fills the form with the stored product's fields. The reply is a JSON array whose first
	 * object has "result" and a "goods" object, and only result "1" is applied. A missing key
	 * throws JSONException and stops parsing at that point, so the text fields, which are written
	 * last, stay unchanged. mTypeId, isGh and discut are set here too, and upToNet sends them
	 * back.
	 */
	private void getMessagFromNet() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("goodsId", AllDBUtiltools.getCpIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.shop.example/np/new/restf/np-goods-new-getById", params,
				new RequestCallBack<String>() {
					private ArrayList<UpdatePictureMessage> mPics;
					private ArrayList<UpdatePictureMessage> mSjPics;

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pd.cancel();
					}

					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						String json = arg0.result;
						// 滚图的信息
						mPics = new ArrayList<UpdatePictureMessage>();
						// 随记图片的信息
						mSjPics = new ArrayList<UpdatePictureMessage>();
						pd.cancel();
						JSONObject jsonObject;
						try {
							JSONArray jsonArray = new JSONArray(json);
							jsonObject = jsonArray.getJSONObject(0);
							String result = jsonObject.getString("result");
							if (result.equals("1")) {
								JSONObject mGoodsObject = jsonObject
										.getJSONObject("goods");
								String dw = mGoodsObject.getString("dw");
								String endTime = mGoodsObject
										.getString("endTime");
								String startTime = mGoodsObject
										.getString("startTime");
								String discription = mGoodsObject
										.getString("discription");
								String title = mGoodsObject.getString("title");
								String typeName = mGoodsObject
										.getString("typeName");
								mTypeId = mGoodsObject.getString("typeId");
								String gybz = mGoodsObject.getString("gybz");
								double jg = mGoodsObject.getDouble("jg");
								String gg = mGoodsObject.getString("gg");
								int cl = mGoodsObject.getInt("cl");

								isGh = mGoodsObject.getInt("isGh");
								double doubDiscut = mGoodsObject
										.getDouble("discut");
								// A non-zero discount is shown as CalculationTools.mul(d, 10) plus
								// the suffix. discut is then set back to the raw server value, so
								// upToNet sends what it received. Zero shows the not-offered text
								// and leaves discut unchanged.
								if (doubDiscut != 0) {
									discut = CalculationTools
											.mul(doubDiscut, 10);
									StringBuilder append = new StringBuilder(
											String.valueOf(discut))
											.append("折");
									mSale.setText(append);
									if (discut == 0) {
										mSale.setText("不提供");
									}
									discut = doubDiscut;
								} else {
									mSale.setText("不提供");
								}

								JSONArray mJsonArray = mGoodsObject
										.getJSONArray("zjhjs");
								int mLength;
								// At most three link-step names are shown. Four names A, B, C, D
								// give "A,B,C...", exactly three also give "A,B,C...", two give
								// "A,B", and none gives the add prompt.
								if (mJsonArray.length() > 3) {
									mLength = 3;
								} else {
									mLength = mJsonArray.length();
								}
								StringBuffer buffer = new StringBuffer();
								for (int i = 0; i < mLength; i++) {
									JSONObject mZjHj = mJsonArray
											.getJSONObject(i);
									String name = mZjHj.getString("name");
									if (i == 0) {
										buffer.append(name);
									} else if (i == 1) {
										buffer.append("," + name);
									} else if (i == 2) {
										buffer.append("," + name + "...");
									}
								}
								if (mJsonArray.length() == 0) {
									buffer.append("点击添加");
								}
								mTitle.setText(title);
								mContent.setText(discription);
								// Numbers become text through string concatenation: a price of
								// 12.0 shows "12.0" and a yield of 300 shows "300".
								mPrice.setText(jg + "");
								mDw1.setText(dw);
								mDw2.setText(dw);
								mDw3.setText(dw);
								mChanLiang.setText(cl + "");
								mJlCount.setText(gybz);
								mJlDw.setText(gg);
								mStartTime.setText(startTime);
								mEndTime.setText(endTime);
								mFenLei.setText(typeName);
								mZjhj.setText(buffer);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 只用来改变添加环节的。只用来处理网络数据，其它不需要处理
	private void getMessagFromNet2() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("goodsId", AllDBUtiltools.getCpIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.shop.example/np/new/restf/np-goods-new-getById", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pd.cancel();
					}

					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						String json = arg0.result;
						pd.cancel();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONArray(json).getJSONObject(0);
							String result = jsonObject.getString("result");
							// Uses the same parsing and three-name joining rules as
							// getMessagFromNet, but only the link-step label is updated.
							if (result.equals("1")) {
								JSONObject mGoodsObject = jsonObject
										.getJSONObject("goods");
								JSONArray mJsonArray = mGoodsObject
										.getJSONArray("zjhjs");
								int mLength;
								if (mJsonArray.length() > 3) {
									mLength = 3;
								} else {
									mLength = mJsonArray.length();
								}
								StringBuffer buffer = new StringBuffer();
								for (int i = 0; i < mLength; i++) {
									JSONObject mZjHj = mJsonArray
											.getJSONObject(i);
									String name = mZjHj.getString("name");
									if (i == 0) {
										buffer.append(name);
									} else if (i == 1) {
										buffer.append("," + name);
									} else if (i == 2) {
										buffer.append("," + name + "...");
									}
								}
								if (mJsonArray.length() == 0) {
									buffer.append("点击添加");
								}
								mZjhj.setText(buffer);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 从网络获取配送方式
	private void getPeisongDataFromNet() {
		// The label is shown and all icons are hidden before the request. A failed request, or a
		// reply with every flag 0, therefore leaves the prompt in place.
		mPeiSong.setVisibility(View.VISIBLE);
		mPeiSongKuaiDi.setVisibility(View.GONE);
		mPeiSongPeiSong.setVisibility(View.GONE);
		mPeiSongTongCheng.setVisibility(View.GONE);
		mPeiSongZiTi.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("goodsId", AllDBUtiltools.getCpIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.shop.example/np/restf/np-goodsDelivery-get", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						String json = arg0.result;
						JSONObject jsonObject;
						try {
							// Unlike the other replies, this one is a single JSON object, not an
							// array.
							jsonObject = new JSONObject(json);
							String result = jsonObject.getString("result");
							if (result.equals("1")) {
								// A null goodsDelivery keeps mPeiSongTags unchanged. getJSONObject
								// on it then throws JSONException, which skips the flag checks.
								if (!jsonObject.isNull("goodsDelivery")) {
									mPeiSongTags = 104;
								}
								JSONObject mGoodsObject = jsonObject
										.getJSONObject("goodsDelivery");
								String addressSelf = mGoodsObject
										.getString("addressSelf");
								String psfw = mGoodsObject.getString("psfw");
								String pssm = mGoodsObject.getString("pssm");
								double tcyf = mGoodsObject.getDouble("tcyf");
								double tsyf = mGoodsObject.getDouble("tsyf");
								double qgyf = mGoodsObject.getDouble("qgyf");
								int isSelf = mGoodsObject.getInt("isSelf");
								int isSend = mGoodsObject.getInt("isSend");
								int isTcDelivery = mGoodsObject
										.getInt("isTcDelivery");
								int isqgDelivery = mGoodsObject
										.getInt("isqgDelivery");
								// Each enabled mode shows its icon. Any one of them hides the
								// label and replaces its prompt text, which lets the save check in
								// onClick pass.
								if (isSelf == 1) {
									mPeiSong.setVisibility(View.GONE);
									mPeiSong.setText("已设置");
									mPeiSongZiTi.setVisibility(View.VISIBLE);
								}
								if (isSend == 1) {
									mPeiSong.setVisibility(View.GONE);
									mPeiSong.setText("已设置");
									mPeiSongPeiSong.setVisibility(View.VISIBLE);
								}
								if (isTcDelivery == 1) {
									mPeiSong.setVisibility(View.GONE);
									mPeiSong.setText("已设置");
									mPeiSongTongCheng
											.setVisibility(View.VISIBLE);
								}
								if (isqgDelivery == 1) {
									mPeiSong.setVisibility(View.GONE);
									mPeiSong.setText("已设置");
									mPeiSongKuaiDi.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Deletes the picture whose grid position is stored in the badge view's tag. The draft is
	 * saved first, then the same index is removed from Bimp.drr, Bimp.bmp, Bimp.picIds and
	 * mBitmaps; with [p0, p1, p2, add], a tag of 1 leaves [p0, p2, add]. The picture's server id
	 * is then sent to the delete endpoint, and that id is empty for a picture never uploaded. The
	 * reply only refreshes the adapter.
	 */
	@Override
	public void markClick(View v) {
		// 页面点击图片上的删除小标
		saveToDb();
		int mTagId = (Integer) v.getTag();
		String current2 = Bimp.picIds.get(mTagId);
		Bimp.drr.remove(mTagId);
		Bimp.bmp.remove(mTagId);
		Bimp.picIds.remove(mTagId);
		mBitmaps.remove(mTagId);
		adapter2.notifyDataSetChanged();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", current2);
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.shop.example/np/restf/np-goodsAtt-delete",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", "删除图片" + arg0.result);
						Log.i("aaa", mBitmaps.size() + "=bitmaps111111");
						adapter2.setBitmaps(mBitmaps);
						adapter2.notifyDataSetChanged();
					}
				});
	}

	// 点击最后一格添加图片（最多三张），点击其它格子查看大图
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The add button is always the last cell, and a size of 4 means three pictures already.
		// With two pictures (size 3), position 2 opens the source dialog and positions 0 and 1
		// open the viewer.
		if (arg2 == mBitmaps.size() - 1) {
			if (mBitmaps.size() == 4) {
				Toast.makeText(this, "最多添加三张图片", Toast.LENGTH_SHORT).show();
			} else {
				saveResToDB();
				toDialogPictureSelectFrom();
			}
		} else {
			toDialogBigPicture(arg2);
		}
	}

	private void saveResToDB() {
	}

	// 打开大图页面
	private void toDialogBigPicture(int mPos) {
		Intent intent = new Intent(this, PhotoActivity.class);
		// The grid position equals the picture's index in the shared lists, because the add button
		// comes last.
		intent.putExtra("ID", mPos);
		startActivity(intent);
	}

	// dialog选择图片来源
	private void toDialogPictureSelectFrom() {
		View view = getLayoutInflater().inflate(
				R.layout.two_picture_horizontal, null);
		ImageView mTakePicture = (ImageView) view
				.findViewById(R.id.dialog_photo_from_take);
		ImageView mSeletPicture = (ImageView) view
				.findViewById(R.id.dialog_photo_from_select);
		// The dialog is kept so the click cases for its two images in onClick can dismiss it.
		mPictureSlectDialog = new AlertDialog.Builder(this).setView(view)
				.setTitle("请选择图片来源").show();
		mTakePicture.setOnClickListener(this);
		mSeletPicture.setOnClickListener(this);
	}

	/**
	 * Same dialog for the scroll image, using the second layout, whose two images lead to
	 * PublishedActivity with tag 11 or 12.
	 */
	private void toDialogPictureSelectFrom2() {
		View view = getLayoutInflater().inflate(
				R.layout.two_picture_horizontal2, null);
		ImageView mTakePicture = (ImageView) view
				.findViewById(R.id.dialog_photo_from_take2);
		ImageView mSeletPicture = (ImageView) view
				.findViewById(R.id.dialog_photo_from_select2);
		mPictureSlectDialog = new AlertDialog.Builder(this).setView(view)
				.setTitle("请选择图片来源").show();
		mTakePicture.setOnClickListener(this);
		mSeletPicture.setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		// adapter2.update runs before the restart, so it precedes the grid rebuild in onResume.
		adapter2.update();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the draft every time the screen stops, including when another screen opens on top
		// of it, so saveAndExit compares against the latest values.
		saveToDb();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the shared progress dialog if a request left it showing when the screen is
		// destroyed.
		if (pd.isShowing()) {
			pd.cancel();
		}
	}

	/**
	 * Copies the form into a new ProductMessage and updates draft row id 1 with the listed
	 * columns. Price and yield are set only when their fields are non-empty, and mDw1 is the one
	 * unit label stored. Database errors are printed and otherwise ignored.
	 */
	private void saveToDb() {
		// 这里面直接进行保存到数据库里面去
		ProductMessage mNewResPicMessage = new ProductMessage();
		mNewResPicMessage.setTitle(mTitle.getText().toString());
		mNewResPicMessage.setDiscription(mContent.getText().toString());
		if (!mPrice.getText().toString().equals("")) {
			mNewResPicMessage.setJg(Double.parseDouble(mPrice.getText()
					.toString()));
		}
		if (!mChanLiang.getText().toString().equals("")) {
			mNewResPicMessage.setCl(Double.parseDouble(mChanLiang.getText()
					.toString()));
		}
		mNewResPicMessage.setDw(mDw1.getText().toString());
		mNewResPicMessage.setGg(mJlDw.getText().toString());
		mNewResPicMessage.setGybz(mJlCount.getText().toString());
		mNewResPicMessage.setStartTime(mStartTime.getText().toString());
		mNewResPicMessage.setEndTime(mEndTime.getText().toString());
		mNewResPicMessage.setTypeName(mFenLei.getText().toString());
		try {
			mDbUtils.update(mNewResPicMessage,
					WhereBuilder.b("id", "=", "1"), "dw", "cityName",
					"discription", "endTime", "startTime", "gybz", "title",
					"jg", "cl", "gg", "typeId", "typeName","isGh","discut");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the grid each time the screen becomes visible. If Bimp.drr is empty, as after
		// pressedBackButton or on first start, the notes pictures and scroll image are fetched;
		// otherwise every stored path is decoded again and inserted before the add button.
		mBitmaps.clear();
		mBitmaps.add(icLauncher);
		Bimp.bmp.clear();
		// Restores the three-picture cap, which pressedBackButton and other screens may have
		// changed through Bimp.max.
		Bimp.limitMax = 3;
		if (Bimp.drr.size() == 0) {
			getBitmapFromNet();
			getGunTuFromNet();
		} else {
			for (int i = 0; i < Bimp.drr.size(); i++) {
				Bitmap bm;
				try {
					bm = Bimp.revitionImageSize(Bimp.drr.get(i));
					// 将从本地获取的图片保存到全局，让adapter显示
					Bimp.bmp.add(bm);
					mBitmaps.add(mBitmaps.size() - 1, bm);
					adapter2.setBitmaps(mBitmaps);
					adapter2.notifyDataSetChanged();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// After the link-step screen, only the link-step label is reloaded.
		if (isZjhj) {
			isZjhj = false;
			getMessagFromNet2();
		}
	}

	@Override
	public void onBackPressed() {
		// The system back key takes the same path as the header back controls.
		saveAndExit();
	}

	// 请选择日期
	private String[] datas;

	/**
	 * Path of the file the camera was told to write; onActivityResult adds it to Bimp.drr.
	 */
	private String takePhotoPath;
	/**
	 * Product id from the server or the draft, passed to PublishedActivity.
	 */
	private String goodsId;

	/**
	 * Shows a date picker opened at today and writes the chosen date into v. A date already
	 * started is replaced by today's date, and this includes today itself, because the pick is
	 * parsed at midnight. A later date is written as chosen, without zero padding, e.g. year-6-5.
	 */
	private void dataSelectDialog(final TextView v) {
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		String birthDay = simple.format(new Date());
		// Fallback parts, replaced at once when the formatted date is non-empty.
		datas = new String[] { "2015", "06", "15" };
		if (!TextUtils.isEmpty(birthDay)) {
			datas = birthDay.split("-");
		}

		DatePickerDialog dpd = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					private int mTimeYear;
					private int mTimeMonth;
					private int mTimeDay;
					private String mdate;

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mTimeYear = year;
						mTimeMonth = monthOfYear;
						mTimeDay = dayOfMonth;
						// monthOfYear is 0-based, hence the + 1; the - 1 where the dialog is
						// opened undoes the same offset.
						mdate = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						try {
							Date st = sdf.parse(mdate);
							Calendar c1 = Calendar.getInstance();
							c1.setTime(st);
							long startTime = c1.getTimeInMillis();
							long now = System.currentTimeMillis();
							Log.i("aaa", "开始时间====" + c1.getTimeInMillis());
							Log.i("aaa", "现在时间====" + now);
							Log.i("aaa", "-------=" + (now >= startTime));
							// When the pick is not later than now, today's parts are written:
							// Integer.parseInt drops the month's zero padding, "06" becomes 6,
							// while a day of "05" stays "05".
							if (now >= startTime) {
								Log.i("aaa", "早于今天");
								v.setText(datas[0] + "-"
										+ Integer.parseInt(datas[1]) + "-"
										+ datas[2]);
							} else {
								Log.i("aaa", "比今天晚。。。");
								v.setText(year + "-" + +(monthOfYear + 1) + "-"
										+ dayOfMonth);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

				}, Integer.parseInt(datas[0]), Integer.parseInt(datas[1]) - 1,
				Integer.parseInt(datas[2]));
		dpd.show();
	}

	private void pressedBackButton() {
		// Empties the shared picture lists and sets Bimp.max to 0, so the next onResume finds
		// Bimp.drr empty and reloads from the server.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.picIds.clear();
		Bimp.max = 0;
	}

	/**
	 * Uploads every picture in Bimp.drr one request at a time, with xh as the 1-based position.
	 * Entries whose picIds value is non-empty already exist on the server and are skipped; a
	 * successful upload records its new id there, so saving again after a failure sends only the
	 * rest. Each skip or successful upload adds one to mFlags, which starts at -1. When mFlags reaches
	 * mBitmaps.size() - 2 the last picture is done, because mBitmaps holds the pictures plus the
	 * trailing add-button bitmap. Example: 3 pictures give mBitmaps.size() 4, so completion is at
	 * mFlags == 2 after three increments from -1.
	 */
	private void upLoadPicture(final int mode) throws DbException {
		// Reset on every call, so a repeated save after a partial failure counts from the start
		// again.
		mFlags = -1;
		Log.i("aaa", mFlags + "-----mFlags----");
		for (int i = 0; i < Bimp.drr.size(); i++) {
			final int mTagI = i;
			RequestParams params = new RequestParams();
			String yhId = AllDBUtiltools.getYhIdByDb();
			AllDBUtiltools.getZyIdByDb();
			// The same path is the compression input and the file attached below, so the attached
			// file is whatever is at that path after BitmapTools.compressAndGenImage runs with
			// 500.
			String photoPath = Bimp.drr.get(mTagI);
			File f = new File(photoPath);
			Log.i("aaa", photoPath + "----上传图片的位置-photoPath----");
			Bitmap smallBitmap = BitmapTools.getSmallBitmap(photoPath);
			try {
				BitmapTools.compressAndGenImage(this, smallBitmap, photoPath,
						500);
				if (smallBitmap != null) {
					// The scaled bitmap is recycled right away, since only the file is sent.
					smallBitmap.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			params.addBodyParameter("imgFile", f);
			params.addBodyParameter("yhId", yhId);
			// xh is the 1-based position: index 0 sends "1".
			params.addBodyParameter("xh", i + 1 + "");
			params.addBodyParameter("goodsId", AllDBUtiltools.getCpIdByDb());
			// These two flags mark the upload as a notes picture, the same pair getBitmapFromNet
			// filters on when loading.
			params.addBodyParameter("isGt", "0");
			params.addBodyParameter("isSj", "1");
			if (!Bimp.picIds.get(mTagI).equals("")) {
				Log.i("aaa", "----上传图片的位置-continue----");
				mFlags += 1;
				// When every picture is already uploaded this clears the shared picture state and
				// finishes the activity directly, since no upload callback will arrive to do it.
				if (mFlags == mBitmaps.size() - 2) {
					pressedBackButton();
					finish();
				}
				continue;
			}
			mHttpUtils.send(HttpRequest.HttpMethod.POST,
					"http://app.shop.example/np/restf/np-goodsAtt-upload", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							pd.setMessage("正在上传图片。。。");
							if (!pd.isShowing()) {
								pd.show();
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Log.i("aaa", arg1 + "---" + arg0.toString());
							// The number shown is mFlags + 1, the count of finished pictures plus
							// one; after one success a failure reports 2.
							Toast.makeText(NewProductAddOneActivity.this,
									"第" + (mFlags + 1) + "张图片上传失败，请重新上传",
									Toast.LENGTH_SHORT).show();
							pd.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Log.i("aaa", "上传图片成功------" + arg0.result);
							pd.dismiss();
							try {
								// the shared lists are emptied once a save completes
								if (mTagI < Bimp.picIds.size()) {
									// The server's new id is stored at this picture's index, so a
									// later save skips it as already uploaded.
									Bimp.picIds.set(mTagI, new JSONArray(arg0.result).getJSONObject(0).getString("id"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mFlags += 1;
							Log.i("aaa", "-----mFlags---111----" + mFlags);
							Log.i("aaa", "-----bitmaps---" + mBitmaps.size());
							if (mFlags == mBitmaps.size() - 2) {
								Log.i("aaa", "-----mFlags----" + mFlags);
								Toast.makeText(NewProductAddOneActivity.this,
										"最后一个上传完成了", Toast.LENGTH_SHORT)
										.show();
								// In add mode with mode 1 the preview opens for the stored product
								// id; every other combination finishes the screen. The shared
								// lists are cleared either way.
								if (mTags == 100 && mode == 1) {
									Intent intent = new Intent();
									intent.setClass(NewProductAddOneActivity.this,
											ProductPreviewActivity.class);
									intent.putExtra("id",
											AllDBUtiltools.getCpIdByDb());
									intent.putExtra("tag", 15);
									startActivity(intent);
								} else {
									finish();
								}
								Bimp.drr.clear();
								Bimp.bmp.clear();
								Bimp.picIds.clear();
								Bimp.max = 0;
							}
						}
					});
		}
	}

	/**
	 * Reports whether picId + ".jpg" resolves, after canonicalisation, to a path under the
	 * Niupai/photo folder of external storage. "42" resolves inside and returns true, while "../x"
	 * resolves to Niupai/x.jpg and returns false. A null id or an IOException from
	 * canonicalisation also returns false. The trailing separator on basePath keeps a sibling
	 * folder whose name merely starts with "photo" from matching.
	 */
	private static boolean isInsidePhotoFolder(String picId) {
		if (picId == null) {
			return false;
		}
		File base = new File(Environment.getExternalStorageDirectory(),
				"Niupai/photo");
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			String filePath = new File(base, picId + ".jpg").getCanonicalPath();
			return filePath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Fills default supply dates: today as the start and the same day one month later as the end,
	 * both as zero-padded yyyy-MM-dd. Calendar.add clamps to the last day of a shorter month, so a
	 * 31st followed by a 30-day month ends on the 30th.
	 */
	private void setMoRenTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);

		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());// 设置时间为当前时间
		ca.add(Calendar.MONTH, 1); // 月份加一
		Date nextMonth = ca.getTime(); // 结果
		String endTime = formatter.format(nextMonth);

		mStartTime.setText(str);
		mEndTime.setText(endTime);
	}
}
