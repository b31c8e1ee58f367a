/*
 * Shows one task's detail as a title, an editable text and a grid of pictures, and sends text and
 * pictures to the task server. Pictures live in three parallel static lists on Bimp: paths,
 * bitmaps and server ids, where an empty id marks a picture not yet uploaded. They are mirrored in
 * mBitmaps, whose last element is always the add-picture tile. onResume rebuilds the grid from the
 * path list, so the camera, the picker and remote loads all take effect through those lists. The
 * complete button creates, updates or deletes the text, then uploads each picture with an empty id
 * and finishes once every picture is counted.
 */
package com.velvatec.niupai.task;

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
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.velvatec.niupai.bean.JinHuoCountMessageShop;
import com.velvatec.niupai.bean.ProductMessage;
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
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论Activity
 * 
 * 在任务列表中点击一条任务进入到详情中，进行查看、编辑和评论
 */
public class MyTaskDetailActivity extends Activity implements View.OnClickListener,RenWuGridViewAdapter.CallBackClick,AdapterView.OnItemClickListener,RenWuGridViewAdapter2.CallBackClick{

	/**
	 * Shows the task title, or the date in time when the task has no title or none was passed.
	 */
	private TextView mTitle;
	private GridView mGridView;
	private EditText mEditText;

	/**
	 * Backing list of adapter2. Real pictures come first and the add tile stays last, so new
	 * pictures are inserted at size()-1; with [p0, p1, tile] the next one goes in at index 2.
	 */
	private ArrayList<Bitmap> mBitmaps;
	/**
	 * Decoded from take_image_from; used both as the add-picture tile and as the placeholder for a
	 * remote picture that fails to load.
	 */
	private Bitmap icLauncher;

	// 大图片弹窗
	private AlertDialog mBigPictureDialog;
	// 选择图片来源
	private static final String PLEASE_CHOOSE_PICTURE = "请选择图片来源";
	private AlertDialog mPictureSlectDialog;

	// Get Picture from Camera
	public static final int NONE = 0;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: camera, crop source
	 * and crop result. The picker uses 10000, which has no branch there; its effect shows up
	 * through onResume's rebuild from Bimp.drr.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	// Get Picture from ABlum
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";

	// 获取拍照的图片路径
	private String takePhotoPath = null;

	private boolean isFirst = true;

	private RenWuGridViewAdapter2 adapter2;

	/**
	 * Sends every POST in this activity; its callbacks run after the handlers that started them
	 * have returned.
	 */
	private HttpUtils mHttpUtils;
	private JinHuoCountMessageShop messageShop;
	/**
	 * Loads remote pictures into hidden ImageViews only so its callbacks can hand over the
	 * bitmaps.
	 */
	private BitmapUtils mBitmapUtils;
	/**
	 * Filled by getBitmapFromNet from the server's attachment list before each entry is loaded.
	 */
	private ArrayList<UpdatePictureMessage> mPics;
	/**
	 * Rows read from the database by photoMessageFromDB, and added to by the crop result.
	 */
	private ArrayList<UpdatePictureMessage> mUpdatePictureMessages;
	private DbUtils mDbUtils;
	/**
	 * Shared progress dialog shown while a remote picture loads and dismissed by each load
	 * callback.
	 */
	private ProgressDialog pd;
	/**
	 * Date sent with text creation and every upload: today as yyyy-MM-dd when tag is 100, the
	 * intent's "time" when it is 101, otherwise null.
	 */
	private String time;
	/**
	 * Set true when complete starts an upload pass and reset only by an upload failure, so later
	 * presses only show a toast.
	 */
	private boolean isClick = false;
	// 新内容是否已提交
	private boolean isContentSent = false;
	/**
	 * From the "taskId" extra; sent as taskInstanceId with text creation, uploads and the picture
	 * query.
	 */
	private String mTaskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task_detail);
		
		// The layout has its own header with back and complete views, which are wired below.
		getActionBar().hide();

		findViewById(R.id.task_detail_head_back_button).setOnClickListener(this);
		findViewById(R.id.task_detail_head_back_textview)
				.setOnClickListener(this);
		findViewById(R.id.task_detail_complete).setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.task_detail_title);
		mGridView = (GridView) findViewById(R.id.task_detail_gridView);
		mEditText = (EditText) findViewById(R.id.task_detail_editText);

		// The Bimp lists are static and outlive this activity, so they are emptied here before
		// this task's pictures are added.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.picIds.clear();
		Bimp.max = 0;
		Bimp.limitMax = 20;
		
		Intent intent = getIntent();
		// -1 when the extra is missing; then neither branch below sets time.
		int tag = intent.getIntExtra("tag", -1);
		mTaskId = intent.getStringExtra("taskId");

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = format.format(new Date());
		if(tag == 100){
			time = nowDate;
		}else if(tag == 101){
			time = intent.getStringExtra("time");
		}
		
		pd = new ProgressDialog(this);
		mDbUtils = AllDBUtiltools.getDbUtils(this);
		mHttpUtils = new HttpUtils();
		mBitmapUtils = new BitmapUtils(this);
		mPics = new ArrayList<UpdatePictureMessage>();
		mBitmaps = new ArrayList<Bitmap>();
		adapter2 = new RenWuGridViewAdapter2(mBitmaps, this, this);
		isFirst = false;
		
		InputStream is = getResources().openRawResource(
				R.drawable.take_image_from);
		icLauncher = BitmapFactory.decodeStream(is);
		mBitmaps.add(icLauncher);
		if (mBitmaps.size() == 0) {
			mBitmaps.set(mBitmaps.size() - 1, icLauncher);
		} else {
			mBitmaps.set(mBitmaps.size() - 1, icLauncher);
		}
		// Upload counting starts from -1; upLoadPicture sets the same value again before each
		// pass.
		mFlags = -1;

		// mBitmaps holds only the tile at this point, so this block runs on each creation.
		if (mBitmaps.size() <= 1) {// 需要从网络获取图片
			Log.i("aaa", "通过从网络获取数据，给mPics赋值");
			try {
				List<UpdatePictureMessage> tempPics = mDbUtils
						.findAll(UpdatePictureMessage.class);
				if (tempPics != null) {
					int size = tempPics.size();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			// The adapter is attached before photoMessageFromDB inserts stored pictures ahead of
			// the tile.
			mGridView.setAdapter(adapter2);
			mGridView.setOnItemClickListener(this);
			
			// gridview 中添加图片
			photoMessageFromDB();
			
			
			// A task with null content has no text record yet, so complete creates one; otherwise
			// the text is shown with the cursor at its end, and complete updates or deletes it.
			messageShop = (JinHuoCountMessageShop) intent.getSerializableExtra("task");
			if(messageShop!=null){
				if(messageShop.getContent()==null){
					isNew = true;
				}else{
					isNew=false;
					mEditText.setText(messageShop.getContent());
					mEditText.setSelection(messageShop.getContent().length());
				}
				
				String title = messageShop.getTitle();
				if(title==null){
					mTitle.setText(time);
				}else{
					mTitle.setText(title);
				}
				
				// Each child entry is one attached picture; saveToBitmp loads it and appends it to
				// the shared lists as it arrives.
				ArrayList<JinHuoCountMessageShop> list = messageShop.getList();
				if(list!=null){
					for (int i = 0; i < list.size(); i++) {
						JinHuoCountMessageShop message = list.get(i);
						saveToBitmp(message);
					}
				}
				
			}else{
				mTitle.setText(time);
				
			}
		}

	}
/**
 * 将网络上的图片加载到列表中，并保存到SD卡
 * @param message
 */
	private void saveToBitmp(final JinHuoCountMessageShop message) {
		// The ImageView is never attached to a layout; the callbacks below do all the work.
		ImageView imageView= new ImageView(this);
		imageView.setVisibility(View.GONE);
		mBitmapUtils.display(imageView, "http://app.taskshop.example"+message.getAttPath(),
				new BitmapLoadCallBack<View>() {
					
					
					@Override
					public void onLoadStarted(View container, String uri,
							BitmapDisplayConfig config) {
						pd.show();
					}
					
					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						// Records a local path named by the picture id, the same id given to
						// FileUtils.saveBitmap, and appends path, bitmap and id at the same index
						// of the three lists.
						String picId = message.getId();
						String pictureUrl = Environment
								.getExternalStorageDirectory().toString() + "/Niupai/photo/"+picId+".jpg";
						Bimp.drr.add(pictureUrl);
						Bimp.bmp.add(bitmap);
						Bimp.picIds.add(message.getId());
						
						// Inserted just before the tile so the tile stays last.
						mBitmaps.add(mBitmaps.size() - 1, bitmap);
						adapter2.notifyDataSetChanged();
						
						Log.i("aaa", Bimp.drr.size()+"--1");
						Log.i("aaa", Bimp.picIds.size()+"--2");
						Log.i("aaa", Bimp.bmp.size()+"--3");
						Log.i("aaa", mBitmaps.size()+"--4");
						// 保存bitmap到SD卡中
						FileUtils.saveBitmap(bitmap, picId);
						pd.dismiss();
					}
					
					@Override
					public void onLoadFailed(View container, String uri, Drawable drawable) {
						// On failure the remote URI and the placeholder still take a slot, so the
						// three lists keep the same length and the id can still be deleted.
						pd.dismiss();
						Bimp.drr.add(uri);
						Bimp.bmp.add(icLauncher);
						Bimp.picIds.add(message.getId());
						
						mBitmaps.add(mBitmaps.size() - 1, icLauncher);
						adapter2.notifyDataSetChanged();
					}
				});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_task_detail, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			// 任务标题栏返回键
		case R.id.task_detail_head_back_button:
		case R.id.task_detail_head_back_textview:
			deleteAllData();// 删除数据库中所有的图片数据，包括集合、bitmap集合和drr集合
			finish();
			break;
			
			// 任务标题栏完成键
		case R.id.task_detail_complete:
			// A second press after a create request is under way sends nothing for the text.
			if(isNew && isContentSent){
				// 新内容已提交，不再重复创建
			}else if(isNew){
				
				// 创建新内容
				Log.i("aaa", "添加");
				// isContentSent is set before the request goes out, so presses during the request
				// don't create a second record; onFailure clears it so a later press retries.
				RequestParams params = new RequestParams();
				params.addBodyParameter("taskInstanceId", mTaskId);
				params.addBodyParameter("time", time);
				params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
				params.addBodyParameter("content", mEditText.getText()
						.toString());
				isContentSent = true;
				mHttpUtils.send(HttpRequest.HttpMethod.POST,"http://app.taskshop.example/np/restf/np-taskAtt-upload", params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						isContentSent = false;
						Log.i("aaa", arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", responseInfo.result);
					}
				});
			}else{
				// An existing record whose text was emptied is deleted rather than updated with
				// empty content.
				if(mEditText.getText().toString().equals("")){
					// 删除内容
					Log.i("aaa", "删除");
					deleteContent();
				}else{
					// 更新内容
					Log.i("aaa", "更新");
					upDateContent();
				}
			}
			
			// isClick lets pictures upload only on the first press of the complete button, or on
			// the next press after an upload failed. Text updates are sent before this check, so
			// they go out on every press; a new record is created only once.
			if(isClick){
				Toast.makeText(this, "正在上传图片", Toast.LENGTH_SHORT).show();
				return;
			}
			isClick=true;
			// upLoadPicture may call finish() itself, either at once when there are no pictures or
			// once the last picture is counted.
			try {
				upLoadPicture();
			} catch (DbException e) {
				e.printStackTrace();
			}

			break;
			
			// 大图弹窗被点击
		case R.id.dialog_for_big_picture:
			mBigPictureDialog.dismiss();
			break;
			
			// 拍照获取照片
		case R.id.dialog_photo_from_take:
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 用来保存拍摄的照片
			File file = new File(Environment.getExternalStorageDirectory(),
					System.currentTimeMillis() + ".jpg");
			takePhotoPath = file.getPath();
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, PHOTOHRAPH);
			mPictureSlectDialog.dismiss();
			break;
			
			// 从照片库中选择图片
		case R.id.dialog_photo_from_select:
			// 打开手机中的相册
			Intent intent = new Intent(MyTaskDetailActivity.this,
					TestPicActivity.class);
			// The picker's result is not handled in onActivityResult; onResume shows whatever
			// Bimp.drr holds afterwards.
			startActivityForResult(intent, 10000);
			mPictureSlectDialog.dismiss();
			break;
		}
	}
	
	/**
	 * Sends the task's getYhId() value as id; the result is only logged and a failure is ignored.
	 */
	private void deleteContent() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", messageShop.getYhId());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.taskshop.example/np/restf/np-taskAtt-delete", params,new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("aaa", "删除文字"+responseInfo.result);
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
		
	}

	/**
	 * Uses the same id as deleteContent and sends the current text as the new content; both
	 * outcomes are only logged.
	 */
	private void upDateContent() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", messageShop.getYhId());
		params.addBodyParameter("content", mEditText.getText()
				.toString());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.taskshop.example/np/restf/np-taskAtt-update", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", responseInfo.result);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled camera or crop returns here.
		if (resultCode == RESULT_CANCELED)
			return;

		// 调用相机返回结果
		if (requestCode == PHOTOHRAPH) {
			// Only nine paths fit, so a tenth shot is dropped without notice; an empty picId marks
			// the new photo as not yet uploaded.
			if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
				Bimp.drr.add(takePhotoPath);
				// 新拍摄的照片在picIds里添加空标记，表示尚未上传
				Bimp.picIds.add("");
				// Rebuilds the whole grid from the path list: the tile is re-added first, and each
				// decoded picture is inserted before it in path order.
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
		// Crop flow: a PHOTOZOOM result opens the crop screen, and its PHOTORESOULT result carries
		// the cropped bitmap under "data" because return-data is set.
		if (data != null) {
			if (requestCode == PHOTOZOOM) {
				startPhotoZoom(data.getData());
			}
			if (requestCode == PHOTORESOULT) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
					String name = System.currentTimeMillis() + "";
					UpdatePictureMessage updateResPictureMessage = new UpdatePictureMessage();
					// Stored as a database row with state and isNet "0", named by the current
					// milliseconds; photoMessageFromDB reads these rows back by pictureUrl.
					updateResPictureMessage.setState("0");
					updateResPictureMessage.setIsNet("0");
					updateResPictureMessage.setName(name);
					String pictureUrl = Environment
							.getExternalStorageDirectory().toString() + "/Niupai/photo/"+name+".jpg";
					updateResPictureMessage.setPictureUrl(pictureUrl);
					if (null == mUpdatePictureMessages) {
						mUpdatePictureMessages = new ArrayList<UpdatePictureMessage>();
					}

					mUpdatePictureMessages.add(new UpdatePictureMessage());
					// 保存更新资源对象的信息到数据库 -----数据库保存对象信息
					try {
						mDbUtils.save(updateResPictureMessage);
					} catch (DbException e) {
						e.printStackTrace();
					}

					// 保存图片到本地中
					try {
						// The photo must be inserted before saveMyBitmap runs, since that method
						// writes the second-to-last element of mBitmaps.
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
				onCreate(null);
			}
		}
	}

	@Override
	public void markClick(View v) {
		// The tag holds the grid position, which is also the index in the Bimp lists because real
		// pictures come before the tile.
		int count = (Integer) v.getTag();

		// The id is read before removal because remove shifts later entries down.
		String id = Bimp.picIds.get(count);
		Bimp.drr.remove(count);
		Bimp.bmp.remove(count);
		Bimp.picIds.remove(count);
		mBitmaps.remove(count);
		adapter2.notifyDataSetChanged();
		
		// The server delete is sent after the local removal; a failure is ignored, so the picture
		// stays gone locally either way.
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.taskshop.example/np/restf/np-taskAtt-delete", params,new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("aaa", "删除图片"+responseInfo.result);
				Log.i("aaa", mBitmaps.size()+"=bitmaps111111");
				adapter2.setBitmaps(mBitmaps);
				adapter2.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});

	}

	/**
	 * 从哪儿获取图片
	 */
	private void toDialogPictureSelectFrom() {
		// Both choices route to onClick, which dismisses this stored dialog after launching the
		// camera or the picker.
		View view = getLayoutInflater().inflate(
				R.layout.two_picture_horizontal, null);
		ImageView takePic = (ImageView) view
				.findViewById(R.id.dialog_photo_from_take);
		ImageView selectPic = (ImageView) view
				.findViewById(R.id.dialog_photo_from_select);
		mPictureSlectDialog = new AlertDialog.Builder(this).setView(view)
				.setTitle(PLEASE_CHOOSE_PICTURE).show();
		takePic.setOnClickListener(this);
		selectPic.setOnClickListener(this);
	}

	/**
	 * 点击显示大图
	 * 
	 * @param position
	 */
	private void toDialogBigPicture(int position) {

		// PhotoActivity receives the grid position as "ID", which matches the index in the Bimp
		// lists.
		Intent intent = new Intent(this, PhotoActivity.class);
		intent.putExtra("ID", position);
		startActivity(intent);
	}

	// 裁剪图片
	public void startPhotoZoom(Uri uri) {
		// Requests a 4:3 crop scaled to 800 by 600 and returned in the result extras.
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
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true);// 去除黑边
		intent.putExtra("scaleUpIfNeeded", true);// 去除黑边
		startActivityForResult(intent, PHOTORESOULT);
	}

	// 将Bitmap保存到本地中
	public void saveMyBitmap(String bitName) throws IOException {

		// Creates the photo folder, then writes mBitmaps[size-2] at JPEG quality 100. With [p0,
		// newPhoto, tile], size 3 gives index 1, the photo just inserted. With fewer than two
		// elements the file is created but nothing is written to it.
		String b = Environment.getExternalStorageDirectory().toString()
				+ "/Niupai/photo/";
		// 首先要创建文件夹，否则创建文件时会报 FileNotFoundException
		FileUtils.makeFileDir(b);
		File f = new File(Environment.getExternalStorageDirectory().toString()
				+ "/Niupai/photo/" + bitName + ".jpg");
		// 创建文件后，通过传输逐一写入
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// 最后一项是添加图片的按钮，所以取倒数第二张
		if (mBitmaps.size() >= 2) {
			mBitmaps.get(mBitmaps.size() - 2).compress(Bitmap.CompressFormat.JPEG,
					100, fOut);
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
		}// 关闭流

	}

	/**
	 * Loaded from the database with the stored pictures and written back when the add tile is
	 * tapped.
	 */
	private ProductMessage mProductMessage;// 用作更新用的bean。

	/**
	 * Decodes each stored row's pictureUrl and inserts it before the tile;
	 * BitmapFactory.decodeFile returns null for an unreadable file.
	 */
	private void photoMessageFromDB() {
		try {
			mUpdatePictureMessages = (ArrayList<UpdatePictureMessage>) mDbUtils
					.findAll(UpdatePictureMessage.class);
			mProductMessage = AllDBUtiltools.getProductMessageFromDBUtils(this);
		} catch (DbException e) {
			e.printStackTrace();
		}

		if (mUpdatePictureMessages != null) {
			for (int i = 0; i < mUpdatePictureMessages.size(); i++) {
				Bitmap bitmap = BitmapFactory
						.decodeFile(mUpdatePictureMessages.get(i)
								.getPictureUrl());
				// Both branches insert just before the tile, because with size 1 index 0 equals
				// size-1.
				if (mBitmaps.size() == 1) {
					mBitmaps.add(0, bitmap);
				} else {
					mBitmaps.add(mBitmaps.size() - 1, bitmap);
				}
			}
		}
	}

	private boolean isNew = true;

	/**
	 * 发送网络请求，获得该任务的图片
	 */
	private void getBitmapFromNet() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("taskInstanceId", mTaskId);
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.taskshop.example/np/restf/np-taskAtt-getByTaskInstanceId", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						pd.setMessage("loading...");
						pd.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pd.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", responseInfo.result);
						String json = responseInfo.result;
						try {
							JSONArray array = new JSONArray(json);
							JSONObject object = array.getJSONObject(0);
							String result = object.getString("result");
							if (result.equals("1")) {
								JSONArray taskResultAttacheFiles = object
										.getJSONArray("taskResultAttacheFiles");
								// No load callback will run for an empty list, so the dialog is
								// dismissed here.
								if (taskResultAttacheFiles.length() == 0) {
									// 没有图片数据
									pd.dismiss();
								}

								mPics.clear();
								for (int i = 0; i < taskResultAttacheFiles
										.length(); i++) {
									JSONObject jsonObject = taskResultAttacheFiles
											.getJSONObject(i);
									String id = jsonObject.getString("id");
									String attPath = jsonObject
											.getString("attPath");
									String path = jsonObject.getString("path");
									UpdatePictureMessage updateResPictureMessage = new UpdatePictureMessage();
									updateResPictureMessage.setPicId(id);
									updateResPictureMessage.setAttPath(attPath);

									mPics.add(updateResPictureMessage);
								}

								for (int i = 0; i < mPics.size(); i++) {
									ImageView imageView = new ImageView(
											MyTaskDetailActivity.this);
									imageView.setVisibility(View.GONE);
									final UpdatePictureMessage message = mPics
											.get(i);
									
									mBitmapUtils
											.display(
													imageView ,
													"http://app.taskshop.example"
															+ message.getAttPath(),
													new BitmapLoadCallBack<View>() {
														
														@Override
														public void onLoadStarted(
																View container,
																String uri,
																BitmapDisplayConfig config) {
															pd.show();
														}

														@Override
														public void onLoadCompleted(
																View container,
																String uri,
																Bitmap bitmap,
																BitmapDisplayConfig config,
																BitmapLoadFrom from) {
															// Builds a row marked isNet and state "1" that is
															// kept only locally in this callback and not saved.
															UpdatePictureMessage updateResPictureMessage = new UpdatePictureMessage();
															updateResPictureMessage.setIsNet("1");
															updateResPictureMessage.setState("1");
															updateResPictureMessage.setPicId(message.getPicId());
															updateResPictureMessage.setName(message.getPicId());
															updateResPictureMessage.setAttPath(message.getAttPath());
															String pictureUrl = Environment
																	.getExternalStorageDirectory()
																	.toString() + "/Niupai/photo/"+message.getPicId()+".jpg";
															updateResPictureMessage.setPictureUrl(pictureUrl);
															
															Bimp.drr.add(pictureUrl);
															Bimp.bmp.add(bitmap);
															Bimp.picIds.add(message.getPicId());
															
															mBitmaps.add(mBitmaps.size() - 1, bitmap);
															adapter2.notifyDataSetChanged();
															
															Log.i("aaa", Bimp.drr.size()+"--1");
															Log.i("aaa", Bimp.picIds.size()+"--2");
															Log.i("aaa", Bimp.bmp.size()+"--3");
															Log.i("aaa", mBitmaps.size()+"--4");
															
															// 保存bitmap到SD卡中
															FileUtils.saveBitmap(bitmap, message.getPicId());
															pd.dismiss();
														}

														@Override
														public void onLoadFailed(
																View container,
																String uri,
																Drawable drawable) {
															pd.dismiss();
															// As in saveToBitmp, a failed load keeps all three
															// lists the same length.
															Bimp.drr.add(uri);
															Bimp.bmp.add(icLauncher);
															Bimp.picIds.add(message.getPicId());
															
															mBitmaps.add(mBitmaps.size() - 1, icLauncher);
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
	 * Same insert-then-save order as the crop result, so saveMyBitmap writes the photo just added.
	 */
	private void saveToBitmapList(Bitmap photo,String name){
		try {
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
	

	/**
	 * Counts pictures handled in the current upload pass, counting up from -1. A pass is done when
	 * it equals mBitmaps.size()-2; with 3 pictures that is 2, reached after three increments.
	 */
	private int mFlags = 0;

	/**
	 * 上传图片，并给予相应提示
	 * @throws DbException
	 */
	private void upLoadPicture() throws DbException {

		// With no pictures the activity finishes and the loop below has nothing to do.
		if (Bimp.drr.size() == 0) {
			finish();
		}

		mFlags = -1;
		for (int i = 0; i < Bimp.drr.size(); i++) {
			final int index = i;
			RequestParams params = new RequestParams();
			
			
			String yhId = AllDBUtiltools.getYhIdByDb();
			String zyId = AllDBUtiltools.getZyIdByDb();

			// 压缩图片并转换file类型
			String photoPath = Bimp.drr.get(i);
			// Each path is compressed in place through BitmapTools before the upload check, so
			// already uploaded files are compressed as well, and the resulting file is what is
			// sent.
			Bitmap bitmap = BitmapTools.getSmallBitmap(photoPath);
			try {
				BitmapTools
						.compressAndGenImage(this, bitmap, photoPath, 500);
				if (bitmap != null) {
					bitmap.recycle();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			File f= new File(photoPath);
			
			params.addBodyParameter("imgFile",f);
			params.addBodyParameter("taskInstanceId", mTaskId);
			params.addBodyParameter("time", time);
			params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
			
			// picIds中不等于""说明已经上传过，不需要重复上传；等于""说明是新增的图片
			if (!Bimp.picIds.get(i).equals("")) {
				mFlags++;

				// mBitmaps.size() - 2 is the index of the last real picture, because the
				// add-picture tile is always last. With 3 pictures plus the tile, size is 4 and
				// the last index is 2; the count reaches it here only when no picture is sent.
				if (mFlags == mBitmaps.size()-2) {
					finish();
				}
				continue;
			}

			mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.taskshop.example/np/restf/np-taskAtt-upload", params,new RequestCallBack<String>() {
				
				// Each request has its own dialog, which hides the activity's pd inside this
				// callback.
				private ProgressDialog pd;

				@Override
				public void onStart() {
					super.onStart();
					pd = new ProgressDialog(MyTaskDetailActivity.this);
					pd.setMessage("loading...");
					pd.show();
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(MyTaskDetailActivity.this, "上传失败一张",
							Toast.LENGTH_SHORT).show();
					pd.dismiss();
					isClick = false;
					Log.i("aaa", "上传失败------" + arg1);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					Log.i("aaa", "上传图片成功------" + responseInfo.result);
					try {
						// the shared lists are emptied once the last picture is in
						if (index < Bimp.picIds.size()) {
							// The server answers with a JSON array whose first object's id
							// replaces the empty marker, so a later pass skips this picture.
							Bimp.picIds.set(index, new JSONArray(responseInfo.result).getJSONObject(0).getString("id"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					mFlags++;

					Log.i("aaa", "-----mFlags---111----" + mFlags);
					Log.i("aaa", "-----bitmaps---" + mBitmaps.size());

					// 如果这是最后一张图片，清理数据并结束页面
					if (mFlags == mBitmaps.size()-2) {
						Log.i("aaa", "-----mFlags----" + mFlags);
						Toast.makeText(
								MyTaskDetailActivity.this,
								"最后一个上传完成了", Toast.LENGTH_SHORT).show();

						// The shared lists are cleared so the next task detail opened starts
						// empty.
						Bimp.bmp.clear();
						Bimp.drr.clear();
						Bimp.picIds.clear();
						Bimp.max = 0;
						finish();
					}
					pd.dismiss();
				}
			});
		}
	}

	/**
	 * gridview item被点击后，如果是最后一个则弹出选择图片来源的窗口，否则显示大图
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		// The last position is the add tile. The product row with id 1 is updated from
		// mProductMessage before the source dialog opens.
		if (position == mBitmaps.size() - 1) {
			try {
				mDbUtils.update(mProductMessage,
						WhereBuilder.b("id", "=", 1), "typeId", "title",
						"discription");
			} catch (DbException e) {
				e.printStackTrace();
			}
			toDialogPictureSelectFrom();
		} else {
			toDialogBigPicture(position);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Clears the same state as the header back button before leaving.
		deleteAllData();
		super.onBackPressed();
	}

	/**
	 * Empties the shared lists and removes every stored UpdatePictureMessage row, so pictures from
	 * this task don't reach the next photoMessageFromDB.
	 */
	private void deleteAllData() {
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.picIds.clear();
		Bimp.max = 0;
		try {
			List<UpdatePictureMessage> findAll = mDbUtils.findAll(UpdatePictureMessage.class);
			if(findAll!=null){
				mDbUtils.deleteAll(findAll);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onRestart() {
		adapter2.update();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and after every return from the camera, picker or PhotoActivity. It
		// rebuilds mBitmaps from Bimp.drr alone, so entries that exist only in mBitmaps are
		// replaced. Remote loads that finish later still append before the tile.
		super.onResume();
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
