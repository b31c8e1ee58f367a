/*
 * Runs the last step of adding or editing a resource: a form with title, feature text and a type
 * chosen on another screen, plus a grid of up to four photos. The text lives in local DB row id 1
 * as a ResourceMessage. Photo paths, bitmaps and server ids live in the static parallel lists
 * Bimp.drr, Bimp.bmp and Bimp.picIds, and mBitmaps mirrors them with the add-picture icon in the
 * last slot. On Next the form is saved and checked, then a create or update request runs, and only
 * after it succeeds does upLoadPicture post each picture whose picIds entry is empty. Leaving
 * clears the Bimp lists and the stored picture rows.
 */
package com.velvatec.niupai.resource;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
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
import com.velvatec.niupai.adapter.RenWuGridViewAdapter2;
import com.velvatec.niupai.bean.ResourceMessage;
import com.velvatec.niupai.bean.UpdatePictureMessage;
import com.velvatec.niupai.morepic.Bimp;
import com.velvatec.niupai.morepic.PhotoActivity;
import com.velvatec.niupai.morepic.TestPicActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.BitmapTools;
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
 * 添加资源
 */
public class AddResourceThreeActivity extends Activity implements
	View.OnClickListener, RenWuGridViewAdapter.CallBackClick,
	AdapterView.OnItemClickListener, RenWuGridViewAdapter2.CallBackClick {
    /**
     * Dismissed in onClick when the dialog_for_big_picture view is clicked.
     */
    private AlertDialog mBigPictureDialog;
    /**
     * Grid data: photo thumbnails followed by the add-picture icon, so size minus one is the photo
     * count and size 5 means four photos.
     */
    private ArrayList<Bitmap> mBitmaps;
    /**
     * Camera/gallery chooser; it is dismissed after either choice is handled in onClick.
     */
    private AlertDialog mPictureSlectDialog;
    private BitmapUtils mBitmapUtils;
    private HttpUtils mHttpUtils;
    private DbUtils mDbUtils;
    /**
     * Attachments parsed from the server's detail response; cleared and refilled on each fetch.
     */
    private ArrayList<UpdatePictureMessage> mPics;
    /**
     * Counts pictures finished during one upLoadPicture run, whether skipped or uploaded; it
     * starts at -1, so after the nth picture it equals n-1.
     */
    private int mFlags;
    private EditText mTitle;
    private EditText mContent;
    private TextView mType;
    private GridView mGridView;
    /**
     * Picture rows read from the local DB; most methods reload it from the DB rather than trusting
     * its current contents.
     */
    private ArrayList<UpdatePictureMessage> mUpdatePictureMessages;

    private static final String PLEASE_CHOOSE_PICTURE = "请选择图片来源";
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// 临时文件
    /**
     * Temporary file passed to the crop screen as its output; decodeUriAsBitmap reads the cropped
     * image back from it.
     */
    Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
    /**
     * File the camera is told to write to; onActivityResult adds this path to Bimp.drr when the
     * camera returns RESULT_OK.
     */
    private String takePhotoPath;

    // 拍照的intent起始id
    public static final int PHOTOHRAPH = 1;
    /**
     * Request code whose result passes the picked image uri on to startPhotoZoom.
     */
    public static final int PHOTOZOOM = 2;
    // 照片的缩放的intent起始id
    public static final int PHOTORESOULT = 3;
    // 照片类型
    public static final String IMAGE_UNSPECIFIED = "image/*";
    // 从资源类型列表界面返回时的请求代码
    public static final int RESOURCETYPE = 11;

    /**
     * Guards the one-time setup in onCreate, which onActivityResult calls again via
     * onCreate(null); without it the tools and lists would be recreated and the network fetch
     * repeated.
     */
    private boolean isFirst = true;
    /**
     * Results arriving with this request code are ignored by onActivityResult.
     */
    public static final int NONE = 0;
    private ProgressDialog pd;
    /**
     * Add-picture icon for the grid's last slot, also used as the placeholder when a server image
     * fails to load.
     */
    private Bitmap icLauncher;
    private RenWuGridViewAdapter2 adapter2;

    /**
     * Read from the "tag" extra; 101 changes the button text and may fetch pictures from the
     * server, and 101 or 106 simply finish after upload instead of opening the web page.
     */
    private int mTag; // 101代表编辑已有资源
    private Button mNextButton;
    /**
     * True while a submit is running; each validation or network failure resets it so Next can be
     * tapped again.
     */
    private boolean isClick = false;
    /**
     * Type id loaded from the DB row or returned by the type list; submission is refused while it
     * is empty.
     */
    private String mZjhjId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_add_resource_three);
	getActionBar().hide();

	/************ 界面初始化，实例化控件 ************/
	findViewById(R.id.resource_add_three_head_back_button)
		.setOnClickListener(this);
	findViewById(R.id.resource_add_three_head_back).setOnClickListener(
		this);
	mNextButton = (Button) findViewById(R.id.resource_add_three_next_button);
	mNextButton.setOnClickListener(this);
	mTitle = (EditText) findViewById(R.id.resource_three_title);
	mContent = (EditText) findViewById(R.id.resource_three_content);
	mType = (TextView) findViewById(R.id.resource_three_type);
	mType.setOnClickListener(this);
	mGridView = (GridView) findViewById(R.id.resource_add_three_gridview);
	pd = new ProgressDialog(this);

	// Created only when null, because onCreate can run again on the same instance.
	if (mUpdatePictureMessages == null) {
	    mUpdatePictureMessages = new ArrayList<UpdatePictureMessage>();
	}

	DisplayMetrics dm = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(dm);
	// Five fixed 100dp columns with 5px gaps fit inside the 520dp grid width, and NO_STRETCH keeps
	// them from widening; at density 2 the grid is 1040px and each column 200px.
	int coloumWidth = 100;
	float density = dm.density;
	int allWidth = (int) (520 * density);
	int itemWidth = (int) (coloumWidth * density);
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
	mGridView.setLayoutParams(params);
	mGridView.setColumnWidth(itemWidth);
	mGridView.setHorizontalSpacing(5);
	mGridView.setStretchMode(GridView.NO_STRETCH);
	int count = 5; // 列数
	mGridView.setNumColumns(count);
	// Bimp.limitMax is set to 4, the same number as the four-photo cap checked in onItemClick.
	Bimp.limitMax = 4;

	mGridView.setSelector(new ColorDrawable(0));
	// This listener is replaced by the activity's own onItemClick before setup ends.
	mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View v, int position,
		    long id) {
		if (position != Bimp.bmp.size()) { // 除了最后一个
		    Intent intent = new Intent(AddResourceThreeActivity.this,
			    PhotoActivity.class);
		    intent.putExtra("ID", position);
		    startActivity(intent);
		}
	    }
	});

	// One-time setup; later onCreate(null) calls skip it and reuse the existing tools and lists.
	if (isFirst) {
	    isFirst = false;
	    icLauncher = BitmapFactory.decodeStream(getResources()
		    .openRawResource(R.drawable.take_image_from));

	    /************ 初始化工具和列表 ************/
	    mDbUtils = AllDBUtiltools.getDbUtils(this); // 数据
	    mHttpUtils = new HttpUtils();
	    mFlags = -1;
	    mBitmaps = new ArrayList<Bitmap>();
	    mBitmapUtils = new BitmapUtils(this);
	    mPics = new ArrayList<UpdatePictureMessage>();

	    Intent mIntent = getIntent();
	    // -1 when the extra is missing, which selects the new-resource path.
	    mTag = mIntent.getIntExtra("tag", -1);
	    if (mTag == 101) {
		mNextButton.setText("完成");

		if (mBitmaps.size() > 1) {
		    return;
		}

		Log.i("aaa", "通过从网络获取数据，给mPics赋值");
		List<UpdatePictureMessage> findAll;
		try {
		    // The server copy is fetched only when no picture rows are cached locally (null or
		    // empty), so a saved draft takes precedence.
		    findAll = mDbUtils.findAll(UpdatePictureMessage.class);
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

	    }

	}

	// Makes sure the last slot holds the icon, adding it on an empty list or overwriting the last
	// entry otherwise.
	if (mBitmaps.size() == 0) {
	    mBitmaps.add(icLauncher);
	    mBitmaps.set(mBitmaps.size() - 1, icLauncher);
	} else {
	    mBitmaps.set(mBitmaps.size() - 1, icLauncher);
	}
	/*************************** 加载文本内容 **************************/
	try {
	    // The first stored ResourceMessage row fills the title, feature text, type name and type
	    // id.
	    List<ResourceMessage> findAll = mDbUtils
		    .findAll(ResourceMessage.class);
	    if (findAll != null) {
		ResourceMessage mResourceMessage = findAll.get(0);
		mTitle.setText(mResourceMessage.getTitle());
		mContent.setText(mResourceMessage.getZytd());
		mType.setText(mResourceMessage.getZjhjName());
		mZjhjId = mResourceMessage.getZjhjId();
	    }
	} catch (DbException e) {
	    e.printStackTrace();
	}

	/*************************** 关于图片的操作 **************************/
	adapter2 = new RenWuGridViewAdapter2(mBitmaps, this, this);
	adapter2.update();
	mGridView.setAdapter(adapter2);
	// Replaces the anonymous listener set above; grid taps now go to onItemClick.
	mGridView.setOnItemClickListener(this);

	String state = Environment.getExternalStorageState();
	boolean equals = state.equals(Environment.MEDIA_MOUNTED);
	String absolutePath = Environment.getExternalStorageDirectory()
		.getAbsolutePath();
	Log.i("aaa", "状态---------------------------------------------------------------");
	Log.i("aaa", "----" + state);
	Log.i("aaa", "--------" + equals);
	Log.i("aaa", absolutePath + "/temp.jpg");
	Log.i("aaa", "---11111111111-----" + Environment.getExternalStorageState());
	Log.i("aaa", "---222222-----" + Environment.getDataDirectory());
	Log.i("aaa", "---333333-----" + Environment.getDownloadCacheDirectory());
	Log.i("aaa", "---444444-----" + Environment.getExternalStorageDirectory());
	Log.i("aaa", "---444444--+++++++---"
		+ Environment.getExternalStorageDirectory().getAbsolutePath());
	Log.i("aaa", "---555555-----"
		+ Environment.getExternalStoragePublicDirectory(state));
	Log.i("aaa", "---666666-----" + Environment.getRootDirectory());

	// Inserts a bitmap for each cached picture row before the icon; an IOException here stops the
	// remaining rows and is only printed.
	try {
	    photoMessageFromDB(); // 当以前的资源存在时
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.add_resource_three, menu);
	return true;
    }

    @Override
    public void onClick(View arg0) {
	switch (arg0.getId()) {
	case R.id.resource_add_three_head_back:
	case R.id.resource_add_three_head_back_button: // 头部 返回按钮被点击
	    // Anything beyond the icon means photos were added, so the user must confirm before they
	    // are discarded.
	    if (mBitmaps.size() > 1) { // 判断是否有添加图片
		new AlertDialog.Builder(this).setMessage("确认要放弃本次修改？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog,
				    int which) {
				// 删除图片，文本
				pressedBackButton();
				finish();
			    }
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog,
				    int which) {
			    }
			}).show();
	    } else {
		pressedBackButton();
		finish();
	    }
	    break;
	case R.id.resource_three_type: // 第三个文本布局
	    Intent intent3 = new Intent();
	    intent3.setClass(this, ResourceServiceListActivity.class);
	    // The chosen type comes back through onActivityResult under RESOURCETYPE.
	    startActivityForResult(intent3, RESOURCETYPE);
	    break;
	case R.id.resource_add_three_next_button: // 下一步被点击
	    // Blocks a second submit while uploads are running.
	    if (isClick) {
		Toast.makeText(this, "正在上传图片", Toast.LENGTH_SHORT).show();
		return;
	    }
	    isClick = true; //防止用户在上传图片时继续点击
	    // 获取文本数据

	    saveResToDB();

	    ResourceMessage message = null;
	    try {
		List<ResourceMessage> findAll = mDbUtils
			.findAll(ResourceMessage.class);
		message = findAll.get(0);
	    } catch (DbException e1) {
		e1.printStackTrace();
	    }

	    // Checked in this order: title, type id, features; each failure resets isClick so the user
	    // can retry.
	    if (TextUtils.isEmpty(message.getTitle())) { // 判空，并提示
		Toast.makeText(this, "请填写资源名称", Toast.LENGTH_SHORT).show();
		isClick = false;
		break;
	    }
	    if (TextUtils.isEmpty(message.getZjhjId())) { // 判空，并提示
		Toast.makeText(this, "请选择资源类型", Toast.LENGTH_SHORT).show();
		isClick = false;
		break;
	    }
	    if (TextUtils.isEmpty(message.getZytd())) { // 判空，并提示
		Toast.makeText(this, "请填写资源特点", Toast.LENGTH_SHORT).show();
		isClick = false;
		break;
	    }

	    // 没有zyId时先新建资源，再上传图片
	    if (message.getZyId() == null) { // 为空
		RequestParams params = new RequestParams();

		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("title", message.getTitle());
		params.addBodyParameter("zjhjId", message.getZjhjId());
		params.addBodyParameter("zjhjName", message.getZjhjName());
		params.addBodyParameter("zytd", message.getZytd());

		// The response is a JSON array whose first object has "result"; "1" means success and
		// carries npZy.zyId.
		mHttpUtils.send(
			HttpRequest.HttpMethod.POST,
			"http://app.server.example/np/restf/np-zy-add",
			params, new RequestCallBack<String>() {
			    @Override
			    public void onStart() {
				pd.setTitle("准备上传图片。。。");
				pd.show();
				super.onStart();
			    }

			    @Override
			    public void onFailure(HttpException arg0,
				    String arg1) {
				pd.cancel();
				isClick = false;
				Toast.makeText(AddResourceThreeActivity.this,
					"请检查您的网络状况", Toast.LENGTH_SHORT).show();
			    }

			    @Override
			    public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("aaa", arg0.result);
				String result = arg0.result;
				pd.cancel();
				try {
				    JSONArray jsonArray = new JSONArray(result);
				    JSONObject jsonObject = jsonArray
					    .getJSONObject(0);
				    String code = jsonObject
					    .getString("result");
				    if (code.equals("1")) {
					JSONObject npZy = jsonObject
						.getJSONObject("npZy");
					String zyId = npZy
						.getString("zyId");

					// 将zyId存入数据库
					ResourceMessage message = AllDBUtiltools
						.getResourcesMessageFromDBUtils(AddResourceThreeActivity.this);
					// Only the zyId column of row id 1 is updated, leaving the text fields as
					// saved; upLoadPicture then reads this id through getZyIdByDb.
					message.setZyId(zyId);
					mDbUtils.update(message,
						WhereBuilder.b("id", "=", "1"),
						"zyId");

					upLoadPicture();
				    } else {
					// A non-"1" result only clears isClick; the progress dialog was already
					// cancelled above.
					isClick = false;
				    }

				} catch (JSONException e) {
				    isClick = false;
				    e.printStackTrace();
				} catch (DbException e) {
				    isClick = false;
				    e.printStackTrace();
				}
			    }
			});

		break;
	    } else {
		hasZyId(message);
	    }

	    break;

	case R.id.dialog_for_big_picture: // dialog 中大图被点击
	    mBigPictureDialog.dismiss();
	    break;

	case R.id.dialog_photo_from_take: // 从相机获取
	    // 激活照相机
	    Intent openCameraIntent = new Intent(
		    MediaStore.ACTION_IMAGE_CAPTURE);
	    // The file name is the current time in milliseconds under the external storage root, and
	    // the path is kept so onActivityResult can add it.
	    File file = new File(Environment.getExternalStorageDirectory(),
		    System.currentTimeMillis() + ".jpg");
	    takePhotoPath = file.getPath();
	    Uri imageUri = Uri.fromFile(file);
	    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	    startActivityForResult(openCameraIntent, PHOTOHRAPH);
	    mPictureSlectDialog.dismiss();
	    break;
	case R.id.dialog_photo_from_select: // 从图库选择
	    Intent intent1 = new Intent(this, TestPicActivity.class);
	    // onActivityResult has no branch for 10000; onResume rebuilds the grid from Bimp.drr when
	    // this activity returns.
	    startActivityForResult(intent1, 10000);

	    mPictureSlectDialog.dismiss();
	    break;
	}

    }

    @Override
    protected void onRestart() {
	// Refreshes the adapter's data before the activity is shown again.
	adapter2.update();
	super.onRestart();
    }

    @Override
    protected void onResume() {
	super.onResume();

	// Runs after onCreate, so this rebuild replaces whatever onCreate put into mBitmaps. Starting
	// from the icon and inserting each bitmap before it gives, for two paths, [a, b, icon], with
	// Bimp.bmp in the same order as Bimp.drr.
	mBitmaps.clear();
	mBitmaps.add(icLauncher);
	Bimp.bmp.clear();
	for (int i = 0; i < Bimp.drr.size(); i++) {
	    Bitmap bm;
	    try {
		bm = Bimp.revitionImageSize(Bimp.drr.get(i));
		Bimp.bmp.add(bm);
		mBitmaps.add(mBitmaps.size() - 1, bm);
		adapter2.setBitmaps(mBitmaps);
		adapter2.notifyDataSetChanged();
	    } catch (IOException e) {
		// A path that fails to decode is skipped and leaves no entry in either list.
		e.printStackTrace();
	    }
	}

    }

    /**
     * 已有zyId时更新资源并上传图片
     * 
     * @param message
     */
    private void hasZyId(ResourceMessage message) {
	// The picture upload starts only after the update request has succeeded.
	RequestParams params = new RequestParams();
	// Both ids come from the local DB; zyId was stored there when the resource was created.
	params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
	params.addBodyParameter("zyId", AllDBUtiltools.getZyIdByDb());
	params.addBodyParameter("title", message.getTitle());
	params.addBodyParameter("zjhjName", message.getZjhjName());
	params.addBodyParameter("zjhjId", message.getZjhjId());
	params.addBodyParameter("zytd", message.getZytd());

	mHttpUtils.send(HttpRequest.HttpMethod.POST,
		"http://app.server.example/np/restf/np-zy-update", params,
		new RequestCallBack<String>() {

		    @Override
		    public void onSuccess(ResponseInfo<String> arg0) {
			Log.i("aaa", arg0.result);
			Log.i("aaa", arg0.result);
			Log.i("aaa", arg0.result);
			// The response body is only logged, so any success callback leads straight to the
			// picture upload.
			try {
			    upLoadPicture();
			} catch (DbException e) {
			    e.printStackTrace();
			}
		    }

		    @Override
		    public void onFailure(HttpException arg0, String arg1) {
			// Clears isClick so Next can be tapped again after a network failure.
			isClick = false;
			Toast.makeText(AddResourceThreeActivity.this,
				"请检查您的网络状况", Toast.LENGTH_SHORT).show();
		    }

		});
    }

    /**
     * 存入本地数据库
     */
    private void saveResToDB() {

	// Text is taken from the views as shown, including the type name set after a type was picked.
	String title = mTitle.getText().toString(); // get Title
	String content = mContent.getText().toString(); // get Content
	String type = mType.getText().toString(); // get type

	ResourceMessage message;
	message = new ResourceMessage();

	message.setTitle(title);
	message.setZytd(content);
	message.setZjhjName(type);
	// A fresh object is written into row id 1 through the where clause.
	message.setZjhjId(mZjhjId);

	try {
	    // Only these four columns are written, so the stored zyId is kept.
	    mDbUtils.update(message, WhereBuilder.b("id", "=", "1"), "title",
		    "zjhjName", "zjhjId", "zytd");
	} catch (DbException e1) {
	    e1.printStackTrace();
	}

    }

    /**
     * ----------------- 删除图片的回调事件
     */
    @Override
    public void markClick(final View v) {
	// The form is saved first so the typed text survives when it is reloaded from the DB later.
	saveResToDB();

	// The view tag holds the thumbnail's index, which is used in all four lists, so they must stay
	// aligned for the right picture to be removed.
	final int count = (Integer) v.getTag();

	// 服务器上图片的id
	final String id = Bimp.picIds.get(count);

	// 删除本地的图片和列表
	Bimp.drr.remove(count);
	Bimp.bmp.remove(count); // bmp
	Bimp.picIds.remove(count);
	mBitmaps.remove(count);
	adapter2.notifyDataSetChanged();

	RequestParams params = new RequestParams();
	params.addBodyParameter("zyAttId", id);

	mHttpUtils.send(HttpRequest.HttpMethod.POST,
		"http://app.server.example/np/restf/np-zyAtt-delete", params,
		new RequestCallBack<String>() {

		    @Override
		    public void onSuccess(ResponseInfo<String> arg0) {

			Log.i("aaa", "删除图片" + arg0.result);
			Log.i("aaa", "" + mBitmaps.size() + "=bitmaps111111");
			adapter2.setBitmaps(mBitmaps);
			adapter2.notifyDataSetChanged();
		    }

		    // A failed delete is ignored; the picture is already gone locally.
		    @Override
		    public void onFailure(HttpException arg0, String arg1) {
		    }

		});

    }

    /**
     * -------------------OnItemClick事件--------------------------.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {

	// The last position is always the add icon in the adapter's data.
	if (position == mBitmaps.size() - 1) {
	    // Five entries means four photos plus the icon, the maximum.
	    if (mBitmaps.size() == 5) {
		Toast.makeText(this, "最多添加四张图片", Toast.LENGTH_SHORT).show();
	    } else {
		// The form is saved before leaving for the camera or gallery so the text is restored on
		// return.
		saveResToDB();
		toDialogPictureSelectFrom();
	    }
	} else {
	    // Opens the viewer at the tapped index, which counts from 0 in grid order.
	    toDialogBigPicture(position);
	}

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

	// The type list returns both the id and the display name; the darker color marks a chosen
	// value.
	if (requestCode == RESOURCETYPE && data != null) { // 返回资源类型列表，并设置
	    mZjhjId = data.getStringExtra("zjhjId");
	    String fwfl = data.getStringExtra("fwfl");
	    mType.setText(fwfl);
	    mType.setTextColor(getResources().getColor(R.color.gray_nine_six));
	}

	if (requestCode == NONE) {
	    return;
	}

	if (requestCode == PHOTOHRAPH) { // 外部相机拍照后返回, 将照片添加到数组中去
	    // The new photo gets "" in picIds, which marks it for upload, and the grid is rebuilt from
	    // Bimp.drr the same way onResume does it.
	    if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
		Bimp.drr.add(takePhotoPath);
		Bimp.picIds.add("");
		mBitmaps.clear();
		mBitmaps.add(icLauncher);
		Bimp.bmp.clear();
		for (int i = 0; i < Bimp.drr.size(); i++) {
		    Bitmap bm;
		    try {
			bm = Bimp.revitionImageSize(Bimp.drr.get(i));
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

	if (requestCode == PHOTOZOOM) { // 从系统相册选取图片后的返回
	    // 获取到用户所选图片的Uri
	    startPhotoZoom(data.getData());
	}

	if (data == null) {
	    return;
	}

	// The crop screen was asked not to return data, so the image is read back from imageUri, and
	// only when the result carries extras.
	if (requestCode == PHOTORESOULT) { // 裁剪照片
	    Log.i("aaa", "--------extras-------");
	    Bundle extras = data.getExtras();
	    if (extras != null) {
		Log.i("aaa", "-------------1-------------");
		Bitmap photo = decodeUriAsBitmap(imageUri); // setPicToView
		if (photo == null) {
			return;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);// (0, 100)压缩文件

		// 将拍照或选择的图片存入本地数据库
		String name = System.currentTimeMillis() + "";
		UpdatePictureMessage updateResPictureMessage = new UpdatePictureMessage();
		updateResPictureMessage.setState("0");
		updateResPictureMessage.setIsNet("0");
		updateResPictureMessage.setName(name);
		String pictureUrl = Environment.getExternalStorageDirectory()
			.toString() + "/Niupai/photo/" + name + ".jpg";
		updateResPictureMessage.setPictureUrl(pictureUrl);

		if (mUpdatePictureMessages == null) {
		    mUpdatePictureMessages = new ArrayList<UpdatePictureMessage>();
		}
		mUpdatePictureMessages.add(new UpdatePictureMessage());
		try {
		    mDbUtils.save(updateResPictureMessage);
		} catch (DbException e1) {
		    e1.printStackTrace();
		}

		// 将bitmap存放到sd卡上去
		try {
		    // Both branches append the photo and then write the file under the same name as the
		    // row's pictureUrl.
		    if (mBitmaps.size() == 1) {
			mBitmaps.add(photo);
			saveMyBitmap(name);
		    } else {
			mBitmaps.add(photo);
			saveMyBitmap(name);
		    }

		} catch (IOException e) {
		    e.printStackTrace();

		}
	    }

	    // Re-runs the view setup with isFirst already false, so the form is reloaded from the DB
	    // and a new adapter is built over the same mBitmaps.
	    onCreate(null);
	}
    }

    /**
     * Rebuilds picture state from Bimp.drr: it deletes all stored picture rows, resets mBitmaps to
     * the icon, then for each path inserts a thumbnail before the icon and saves a new local row
     * with that path.
     */
    private void getBitmapFromDrr() {
	// 当点击完成的时候
	try {
	    // When the field is null, an empty list is passed to deleteAll instead of rows read from
	    // the DB.
	    if (mUpdatePictureMessages == null) {
		mUpdatePictureMessages = new ArrayList<UpdatePictureMessage>();
	    } else { // 从数据库中查找数据
		mUpdatePictureMessages = (ArrayList<UpdatePictureMessage>) mDbUtils
			.findAll(UpdatePictureMessage.class);
	    }
	    mDbUtils.deleteAll(mUpdatePictureMessages); // 删除数据
	    mUpdatePictureMessages.clear(); // 清空此项列表
	    mBitmaps.clear();// 清空此项列表
	    mBitmaps.add(icLauncher);
	} catch (DbException e) {
	    e.printStackTrace();
	}

	for (int i = 0; i < Bimp.drr.size(); i++) {
	    Bitmap bm;
	    try {
		String string = Bimp.drr.get(i);
		System.out.println(string);
		bm = Bimp.revitionImageSize(string);
		mBitmaps.add(mBitmaps.size() - 1, bm);
	    } catch (IOException e) {
		e.printStackTrace();
	    }

	    UpdatePictureMessage updateResPictureMessage = new UpdatePictureMessage();

	    updateResPictureMessage.setState("0");
	    updateResPictureMessage.setIsNet("0");
	    updateResPictureMessage.setPictureUrl(Bimp.drr.get(i));

	    if (mUpdatePictureMessages == null) {
		mUpdatePictureMessages = new ArrayList<UpdatePictureMessage>();
	    }
	    mUpdatePictureMessages.add(new UpdatePictureMessage());
	    try {
		mDbUtils.save(updateResPictureMessage);
	    } catch (DbException e1) {
		e1.printStackTrace();
	    }

	}

	adapter2.update();
	adapter2.notifyDataSetChanged();
	mGridView.setAdapter(adapter2);
    }

    /**
     * 从网络获取数据
     */
    private void getBitmapFromNet() {

	RequestParams params = new RequestParams();
	// The detail request uses the zyId stored in the local DB.
	params.addBodyParameter("zyId", AllDBUtiltools.getZyIdByDb());
	mHttpUtils.send(HttpRequest.HttpMethod.POST,
		"http://app.server.example/np/restf/np-zy-getById", params,
		new RequestCallBack<String>() {

		    @Override
		    public void onSuccess(ResponseInfo<String> arg0) {
			// 网络返回数据的操作
			Log.i("aaa", arg0.result + "资源详情");

			String result = arg0.result;

			try {
			    JSONArray jsonArray = new JSONArray(result);
			    JSONObject jsonObject = jsonArray.getJSONObject(0);
			    String code = jsonObject.getString("result");

			    // Pictures are added only on result "1"; other codes and network failures leave
			    // the grid unchanged.
			    if (code.equals("1")) { // 获取成功

				JSONObject goods = jsonObject
					.getJSONObject("npZy");

				// 附件 列表
				JSONArray attacheFiles = goods
					.getJSONArray("attacheList");
				mPics.clear();
				for (int i = 0; i < attacheFiles.length(); i++) {

				    JSONObject pictureJsonObject = attacheFiles
					    .getJSONObject(i);
				    String picId = pictureJsonObject
					    .getString("zyAttId");
				    // The attachment id later becomes a file name under Niupai/photo, so ids that
				    // would not resolve to a file directly in that folder are skipped.
				    if (!isPhotoFileName(picId)) {
					continue;
				    }
				    String attPath = pictureJsonObject
					    .getString("attPath");
				    int isGt = pictureJsonObject.getInt("isGt");
				    int isSj = pictureJsonObject.getInt("isSj");
				    // The value is discarded, but a missing "path" key throws JSONException and
				    // stops parsing of the remaining attachments.
				    pictureJsonObject.getString("path");

				    UpdatePictureMessage picMessage = new UpdatePictureMessage();
				    picMessage.setPicId(picId);
				    picMessage.setAttPath(attPath);
				    picMessage.setIsGt(isGt);
				    picMessage.setIsSj(isSj);
				    mPics.add(picMessage);
				}

				// 根据获取的网络图片地址，加载图片
				for (int i = 0; i < mPics.size(); i++) {
				    // A hidden view serves only as the load target; the callback receives the
				    // bitmap. Loads finish independently, so the grid order follows completion
				    // order.
				    final ImageView imageView = new ImageView(
					    AddResourceThreeActivity.this);
				    imageView.setVisibility(View.GONE); // 只用于加载图片，不显示
				    final UpdatePictureMessage message = mPics
					    .get(i);
				    mBitmapUtils
					    .display(
						    imageView,
						    "http://app.server.example"
							    + message.getAttPath(),
						    new BitmapLoadCallBack<View>() {

							@Override
							public void onLoadCompleted(
								View arg0,
								String arg1,
								Bitmap arg2,
								BitmapDisplayConfig arg3,
								BitmapLoadFrom arg4) {
							    // The row is marked as a network picture (isNet "1", state "1")
							    // and named by its server id, the same name passed to
							    // FileUtils.saveBitmap below.
							    UpdatePictureMessage updateResPictureMessage = new UpdatePictureMessage();
							    updateResPictureMessage
								    .setIsNet("1");
							    updateResPictureMessage
								    .setState("1");

							    updateResPictureMessage
								    .setPicId(message
									    .getPicId());
							    updateResPictureMessage
								    .setName(message
									    .getPicId());
							    updateResPictureMessage
								    .setAttPath(message
									    .getAttPath());
							    String pictureUrl = Environment
								    .getExternalStorageDirectory()
								    .toString()
								    + "/Niupai/photo/"
								    + message
									    .getPicId()
								    + ".jpg";
							    updateResPictureMessage
								    .setPictureUrl(pictureUrl);

							    if (mUpdatePictureMessages == null) {
								mUpdatePictureMessages = new ArrayList<UpdatePictureMessage>();
							    }
							    mUpdatePictureMessages
								    .add(new UpdatePictureMessage());
							    try {
								// All three Bimp lists grow together and the bitmap goes before
								// the icon, keeping indexes aligned for markClick; the non-empty
								// picId makes upLoadPicture skip this picture.
								Bimp.drr.add(pictureUrl);
								Bimp.bmp.add(arg2);
								Bimp.picIds.add(message
									.getPicId());

								mBitmaps.add(
									mBitmaps.size() - 1,
									arg2);
								adapter2.notifyDataSetChanged();

								// 存入数据库
								mDbUtils.save(updateResPictureMessage);

								Log.i("aaa", ""
									+ Bimp.drr
										.size()
									+ "--1");
								Log.i("aaa", ""
									+ Bimp.picIds
										.size()
									+ "--2");
								Log.i("aaa", ""
									+ Bimp.bmp
										.size()
									+ "--3");
								Log.i("aaa", ""
									+ mBitmaps
										.size()
									+ "--4");

								FileUtils
									.saveBitmap(
										arg2,
										message.getPicId());
								Log.i("aaa",
									message.getPicId());
							    } catch (DbException e1) {
								e1.printStackTrace();
							    }
							}

							@Override
							public void onLoadFailed(
								View arg0,
								String arg1,
								Drawable arg2) {
							    // On failure the URL stands in as the path and the icon as the
							    // bitmap, but the real picId is kept, so the entry can still be
							    // deleted on the server and is never uploaded again.
							    Bimp.drr.add(arg1);
							    Bimp.bmp.add(icLauncher);
							    Bimp.picIds
								    .add(message
									    .getPicId());

							    mBitmaps.add(
								    mBitmaps.size() - 1,
								    icLauncher);
							    adapter2.notifyDataSetChanged();
							}

						    });
				}
			    }

			} catch (JSONException e) {
			    e.printStackTrace();
			}

		    }

		    @Override
		    public void onFailure(HttpException arg0, String arg1) {

		    }

		});
    }

    /**
     * 判断名称对应的图片文件是否直接位于图片目录下
     */
    private static boolean isPhotoFileName(String name) {
	// Rejects a null name. Example: "123" resolves to Niupai/photo/123.jpg and is accepted, while
	// "../x" resolves to the storage root and "a/b" to Niupai/photo/a, so both are rejected.
	if (name == null) {
	    return false;
	}
	File dir = new File(Environment.getExternalStorageDirectory(),
		"Niupai/photo");
	try {
	    // Canonical paths resolve ".." and links before the parent folders are compared; an
	    // IOException counts as a rejection.
	    File parent = new File(dir, name + ".jpg").getCanonicalFile()
		    .getParentFile();
	    return parent != null && parent.equals(dir.getCanonicalFile());
	} catch (IOException e) {
	    return false;
	}
    }

    /**
     * 当有草稿的时候，从数据库中取得图片
     * 
     * @throws IOException
     */
    private void photoMessageFromDB() throws IOException {
	try {
	    mUpdatePictureMessages = (ArrayList<UpdatePictureMessage>) mDbUtils
		    .findAll(UpdatePictureMessage.class);
	} catch (DbException e) {
	    e.printStackTrace();
	}

	// Each stored row's pictureUrl is decoded and inserted before the icon; when only the icon
	// exists, index 0 is also size-1, so both branches place the photo before it.
	if (mUpdatePictureMessages != null) {
	    for (int i = 0; i < mUpdatePictureMessages.size(); i++) {

		// 根据地址加载bitmap
		BitmapFactory.decodeFile(mUpdatePictureMessages
			.get(i).getPictureUrl());
		Bitmap bit = Bimp.revitionImageSize(mUpdatePictureMessages.get(i)
			.getPictureUrl());
		if (mBitmaps.size() == 1) {
		    mBitmaps.add(0, bit);
		} else {
		    mBitmaps.add(mBitmaps.size() - 1, bit);
		}
	    }
	}

    }

    /**
     * 跳转到dialog 大图界面
     * 
     * @param position
     */
    private void toDialogBigPicture(int position) {
	Intent intent = new Intent(this, PhotoActivity.class);
	intent.putExtra("ID", position);
	startActivity(intent);
    }

    /**
     * dialog 图片选取界面
     */
    private void toDialogPictureSelectFrom() {

	// Both image views use this activity as their click listener, so the choice is handled in
	// onClick by view id.
	View dialogPicture = getLayoutInflater().inflate(
		R.layout.two_picture_horizontal, null);

	ImageView takePicture = (ImageView) dialogPicture
		.findViewById(R.id.dialog_photo_from_take);
	ImageView seletPicture = (ImageView) dialogPicture
		.findViewById(R.id.dialog_photo_from_select);

	mPictureSlectDialog = new AlertDialog.Builder(this)
		.setView(dialogPicture).setTitle(PLEASE_CHOOSE_PICTURE).show();

	takePicture.setOnClickListener(this);
	seletPicture.setOnClickListener(this);
    }

    /**
     * 将bitmap 存放到sd卡上去
     * 
     * @param bitName
     * @throws IOException
     */
    public void saveMyBitmap(String bitName) throws IOException {
	// Creates the photo folder if needed and writes Niupai/photo/<bitName>.jpg.
	FileUtils.makeFileDir(Environment.getExternalStorageDirectory()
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

	// Writes the entry just before the last slot of mBitmaps at quality 100; with fewer than two
	// entries the file is left empty.
	if (mBitmaps.size() >= 2) {
	    Bitmap bitmap = mBitmaps.get(mBitmaps.size() - 2);
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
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
     * 上传图片
     * 
     * @throws DbException
     */
    private void upLoadPicture() throws DbException {

	// The counter restarts each time, so a retry after a failure counts every picture again,
	// including ones already marked as uploaded.
	mFlags = -1;
	HttpUtils httpUtils = new HttpUtils();
	ArrayList<UpdatePictureMessage> list;
	try {
	    list = (ArrayList<UpdatePictureMessage>) mDbUtils
		    .findAll(UpdatePictureMessage.class);
	} catch (DbException e1) {
	    e1.printStackTrace();
	}

	// Warns and clears isClick when only the icon is present; the loop below still runs over
	// Bimp.drr.
	if (mBitmaps.size() == 1) {
	    if (mTag == 101) {
		Toast.makeText(this, "至少一张图片!", Toast.LENGTH_SHORT).show();
	    } else {
		Toast.makeText(this, "至少一张图片!", Toast.LENGTH_SHORT).show();
	    }
	    isClick = false;
	}

	for (int i = 0; i < Bimp.drr.size(); i++) {

	    final RequestParams params = new RequestParams();

	    Log.i("aaa", mFlags + "-----mFlags----");

	    // The index is captured for the callback so it can mark the matching picIds entry.
	    final int count = i;

	    String yhId = AllDBUtiltools.getYhIdByDb();
	    String zyId = AllDBUtiltools.getZyIdByDb();

	    String photoPath = Bimp.drr.get(i);
	    // The picture is recompressed in place at photoPath (target 500) before being attached,
	    // and the scaled bitmap is recycled afterwards.
	    Bitmap smallBitmap = BitmapTools.getSmallBitmap(photoPath);
	    
	    try {
		BitmapTools.compressAndGenImage(this, smallBitmap, photoPath, 500);
		if (smallBitmap!=null) {
		    smallBitmap.recycle();
		}
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    
	    params.addBodyParameter("imgFile", new File(photoPath));
	    params.addBodyParameter("yhId", yhId);
	    params.addBodyParameter("zyId", zyId);
	    params.addBodyParameter("isGt", "1");
	    params.addBodyParameter("width", 800 + "");
	    params.addBodyParameter("height", 600 + "");

	    // 如果这个图片的id是不空的，代表已经上传了
	    if (!Bimp.picIds.get(i).equals("")) { // 已经上传过的图片就略过去吧
		mFlags++;
		if (mFlags == Bimp.drr.size() - 1) {
		    finish();
		    pressedBackButton();
		}
	    } else {

		// Each upload is sent at once without waiting for the others, so callbacks may arrive in
		// any order.
		httpUtils.send(HttpRequest.HttpMethod.POST,
			"http://app.server.example/np/restf/np-zyAtt-upload", params,
			new RequestCallBack<String>() {
			    @Override
			    public void onFailure(HttpException arg0,
				    String arg1) {
				// Pictures marked "id" by earlier successes are skipped when Next is tapped again.
				Toast.makeText(AddResourceThreeActivity.this,
					"上传失败，请重新点击下一步上传", Toast.LENGTH_SHORT)
					.show();
				Log.i("aaa", arg1);
				isClick = false;
				if (pd.isShowing()) {
				    pd.dismiss();
				}
			    }

			    @Override
			    public void onStart() {
				super.onStart();
				pd.setMessage("正在上传图片...");
				if (!pd.isShowing()) {
				    pd.show();
				}
			    }

			    @Override
			    public void onSuccess(ResponseInfo<String> arg0) {

				Log.i("aaa", "上传图片成功------" + arg0.result);
				mFlags++;
				Log.i("aaa", "-----mFlags---111----" + mFlags);

				Log.i("aaa", "-----bitmaps---" + mBitmaps.size());
				// 标记该图片已上传
				Bimp.picIds.remove(count);
				Bimp.picIds.add(count, "id");

				// Done when the counter reaches the photo count minus one; for example two photos
				// plus the icon give size 3, so it completes at 1, after both pictures are
				// counted.
				if (mFlags == mBitmaps.size() - 2) {
				    Log.i("aaa", "-----mFlags----" + mFlags);
				    Toast.makeText(AddResourceThreeActivity.this,
					    "最后一个上传完成了", Toast.LENGTH_SHORT)
					    .show();
				    // Clears the Bimp lists and picture rows before leaving; tags 101 and 106 just
				    // close, any other tag opens the resource web page with zyId and tag 14.
				    pressedBackButton();
				    if (mTag == 101) {
					finish();
				    } else if (mTag == 106) {
					finish();
				    } else { // 跳转到资源的web界面
					Intent intent = new Intent(
						AddResourceThreeActivity.this,
						ResourceWebActivity.class);
					intent.putExtra("zyId",
						AllDBUtiltools.getZyIdByDb());
					intent.putExtra("tag", 14);
					startActivity(intent);
					finish();
				    }
				    pressedBackButton();
				    if (pd.isShowing()) {
					pd.dismiss();
				    }

				}

			    }

			});
	    }

	}

    }

    /**
     * 裁剪图片方法实现
     * 
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
	// Asks the system crop screen for a 4:3 crop scaled to 800x600, written to imageUri rather
	// than returned in the intent; the result arrives as PHOTORESOULT.
	Intent intent = new Intent("com.android.camera.action.CROP");
	intent.setDataAndType(uri, "image/*");
	// 设置裁剪
	intent.putExtra("crop", "true");
	// aspectX aspectY 是宽高的比例
	intent.putExtra("aspectX", 4);
	intent.putExtra("aspectY", 3);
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
     * 保存拍照或者选择的图片到sd卡
     * 
     * @param photo
     * @param name
     */
    private void saveToBitmapList(Bitmap photo, String name) {
	// Both branches call saveMyBitmap(name), which writes from mBitmaps rather than from photo.
	try {
	    if (mBitmaps.size() == 1) {
		saveMyBitmap(name);
	    } else {
		saveMyBitmap(name);
	    }

	} catch (IOException e) {
	    e.printStackTrace();

	}
    }

    /**
     * Writes the given bitmap as Niupai/photo/<name>.jpg at quality 100, creating the folder
     * first.
     */
    public void saveBitmap(Bitmap bitmap, String name) throws IOException {

	FileUtils.makeFileDir(Environment.getExternalStorageDirectory()
		.toString() + "/Niupai/photo/");

	File f = new File(Environment.getExternalStorageDirectory().toString()
		+ "/Niupai/photo/" + name + ".jpg");
	f.createNewFile();
	FileOutputStream fOut = null;
	try {
	    fOut = new FileOutputStream(f);
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	}

	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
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

    @Override
    public void onBackPressed() { // 按返回键触发
	super.onBackPressed();

	// The system back key gets the same cleanup as the header back button.
	pressedBackButton();
    }

    /**
     * 当点击返回的时候，一些操作
     */
    private void pressedBackButton() {
	// The three parallel lists are cleared together, and deleting every picture row means the next
	// screen starts with no draft pictures; the ResourceMessage row is left as it is.
	Bimp.bmp.clear();
	Bimp.drr.clear();
	Bimp.picIds.clear();
	Bimp.max = 0;
	try {
	    mUpdatePictureMessages = (ArrayList<UpdatePictureMessage>) mDbUtils
		    .findAll(UpdatePictureMessage.class);
	    mDbUtils.deleteAll(mUpdatePictureMessages);
	} catch (DbException e) {
	    e.printStackTrace();
	}
    }

    /**
     * 图片Bitmap
     * 
     * @param uri
     * @return
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
	Bitmap bitmap = null;
	try {
	    // Returns null when the uri cannot be opened; onActivityResult then stops without adding a
	    // photo.
	    bitmap = BitmapFactory.decodeStream(getContentResolver()
		    .openInputStream(uri));
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	    return null;
	}
	return bitmap;
    }

    @Override
    protected void onDestroy() {
	// Dismisses the progress dialog before the window goes away.
	if (pd != null) {
	    pd.dismiss();
	}

	super.onDestroy();
    }

}
