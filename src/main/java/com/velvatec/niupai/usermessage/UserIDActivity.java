/*
 * Lets the user review and update their ID-card name, number and front and back photos. On start,
 * the name and number come from the locally stored UserMessage, and both photos are fetched from
 * the backend through BitmapUtils. Tapping a photo records the side in frontOrBehind and opens a
 * source dialog. The camera or gallery image then goes through a crop activity that writes to
 * imageUri. onActivityResult decodes that image, shows it and saves it as user_id_front.jpg or
 * user_id_behind.jpg. The upload button validates the fields, posts whichever saved photo files
 * exist, posts the name and number, and on success writes the number into the local database.
 */
package com.velvatec.niupai.usermessage;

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
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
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
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserIDActivity extends Activity implements View.OnClickListener {

	private ImageButton mUserBackButton;
	/**
	 * user reg name
	 */
	private TextView mUserIDName;
	/**
	 * user reg numb
	 */
	private TextView mUserIDNumb;
	/**
	 * Dialog
	 */
	private AlertDialog mPictureSlectDialog;
	/**
	 * 0 and 1
	 */
	private int frontOrBehind = 1;

	/**
	 * String const
	 */
	private static final String PLEASE_CHOOSE_PICTURE = "请选择图片来源";
	/**
	 * Request codes for startActivityForResult: PHOTOHRAPH returns from the camera, PHOTOZOOM from
	 * the gallery picker, and PHOTORESOULT from the crop step; onActivityResult tells the three
	 * steps apart by these values.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	/**
	 * Passed as EXTRA_OUTPUT to the crop activity in startPhotoZoom and read back with
	 * decodeUriAsBitmap once the crop finishes, so the cropped image travels through this file
	 * rather than through the result intent.
	 */
	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	/**
	 * user image to upload
	 */
	private ImageView mUserImageFront, mUserImageBehind;
	/**
	 * BitmapUtils
	 */
	private BitmapUtils mBitmapUtils;
	/**
	 * HttpUtils
	 */
	private HttpUtils mHttpUtils;
	/**
	 * DbUtils
	 */
	private DbUtils mDbUtils;
	/**
	 * User yhId
	 */
	private String mYhId;
	/**
	 * Read once in bindWidget to prefill the name and number; it is not re-read after an upload.
	 */
	private UserMessage mMessageFromDBUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_id);

		getActionBar().hide();

		// Must follow setContentView, because bindWidget looks up views that exist only once the
		// layout is inflated.
		bindWidget();

	}

	/**
	 * Creates the HTTP, database and bitmap helpers and looks up the views. It routes every
	 * clickable view, including the back layout, back button, both photos and upload, to this
	 * activity's onClick, then starts the initial load.
	 */
	private void bindWidget() {

		mHttpUtils = new HttpUtils();
		mDbUtils = AllDBUtiltools.getDbUtils(this);
		mBitmapUtils = new BitmapUtils(this);

		// Has to be set before initUserIdPhoto, which dereferences it to fill in the name and
		// number.
		mMessageFromDBUtils = AllDBUtiltools.getMessageFromDBUtils(this);

		mUserIDName = (TextView) findViewById(R.id.user_id_name);
		mUserIDNumb = (TextView) findViewById(R.id.user_id_numb);

		mUserImageFront = (ImageView) findViewById(R.id.user_id_add_photo_front);
		mUserImageBehind = (ImageView) findViewById(R.id.user_id_add_photo_behind);

		mUserBackButton = (ImageButton) findViewById(R.id.user_id_head_back_button);
		findViewById(R.id.user_id_head_back_layout).setOnClickListener(this);
		findViewById(R.id.user_id_upload_photo).setOnClickListener(this);
		mUserImageBehind.setOnClickListener(this);
		mUserImageFront.setOnClickListener(this);
		mUserBackButton.setOnClickListener(this);

		initUserIdPhoto();

	}

	/**
	 * init uidPhoto
	 */
	private void initUserIdPhoto() {

		// Closed only by the back-photo callback, on success or on failure; the front-photo load
		// below has no callback and does not touch it.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("loading...");
		pd.show();

		/**
		 * 初始化名字和身份证信息
		 */
		if (!TextUtils.isEmpty(mMessageFromDBUtils.getYhMc())) {
			mUserIDName.setText(mMessageFromDBUtils.getYhMc());
		}
		if (!TextUtils.isEmpty(mMessageFromDBUtils.getYhSfzh())) {
			mUserIDNumb.setText(mMessageFromDBUtils.getYhSfzh());
		}

		// A hidden throwaway view serves as the load target for the back photo, so the bitmap
		// arrives in the callback, which copies it into mUserImageBehind and closes the dialog.
		ImageView image = new ImageView(this);
		image.setVisibility(View.GONE);

		// type=1 fetches the front photo straight into its view; the requested 800x600 size
		// matches the crop output size in startPhotoZoom.
		mBitmapUtils.display(
				mUserImageFront,
				"https://app.backend.example/np/restf/np-user-getYhID?"
						+ "yhId=" + AllDBUtiltools.getYhIdByDb()
						+ "&type=1&width=800&height=600");

		// type=0 fetches the back photo, matching the type value that uploadUserIdPhoto sends for
		// user_id_behind.jpg.
		mBitmapUtils
				.display(
						image,
						"https://app.backend.example/np/restf/np-user-getYhID?"
								+ "yhId=" + AllDBUtiltools.getYhIdByDb()
								+ "&type=0&width=800&height=600",
						new BitmapLoadCallBack<ImageView>() {

							@Override
							public void onLoadFailed(ImageView container,
									String uri, Drawable drawable) {

								pd.cancel();

							}

							@Override
							public void onLoadCompleted(ImageView container,
									String uri, Bitmap bitmap,
									BitmapDisplayConfig config,
									BitmapLoadFrom from) {
								mUserImageBehind.setImageBitmap(bitmap);

								pd.cancel();
							}
						});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_id, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Runs for every click, whichever view was tapped, before the switch picks the action.
		mBitmapUtils.clearCache();
		switch (v.getId()) {
		case R.id.user_id_head_back_layout:
		case R.id.user_id_head_back_button:
			finish();
			break;

		case R.id.user_id_add_photo_front:
			// frontOrBehind is the only link between this tap and the later onActivityResult: 1
			// sends the cropped image to the front view and file, 0 to the back.
			frontOrBehind = 1;
			toDialogPictureSelectFrom();
			break;

		case R.id.user_id_add_photo_behind:
			frontOrBehind = 0;
			toDialogPictureSelectFrom();
			break;

		case R.id.user_id_upload_photo:

			// Rejects an empty name before anything is sent.
			if (mUserIDName.getText().toString().equals("")) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
				break;
			}

			// Only the length is checked: a number of exactly 18 characters passes, whatever
			// characters it contains, while 17 or 19 characters show the format error and stop
			// here.
			if (mUserIDNumb.getText().length() != 18) {
				Toast.makeText(this, "输入的身份证号格式有错", Toast.LENGTH_SHORT).show();
				break;
			}

			// Photo uploads start first, then the name/number request; all are asynchronous, so
			// the order in which they complete is not fixed.
			uploadUserIdPhoto();

			mYhId = AllDBUtiltools.getYhIdByDb();

			RequestParams params = new RequestParams();
			params.addBodyParameter("yhId", mYhId);
			params.addBodyParameter("yhMc", mUserIDName.getText().toString());
			params.addBodyParameter("yhSfzh", mUserIDNumb.getText().toString());
			mHttpUtils.send(HttpRequest.HttpMethod.POST,
					"https://app.backend.example/np/restf/np-user-update", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							Log.i("aaa", msg + "----name-numb------XXXXXX");
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							Log.i("aaa",
									info.result + "----name-numb------VVVVV");
							try {
								// Re-reads the stored UserMessage and updates only the yhSfzh
								// column of the row with id 1; the name is sent to the server but
								// not written locally here.
								UserMessage userMessage = AllDBUtiltools
										.getMessageFromDBUtils(UserIDActivity.this);
								userMessage.setYhSfzh(mUserIDNumb.getText()
										.toString());
								mDbUtils.update(
										userMessage,
										WhereBuilder.b("id", "=", 1),
										"yhSfzh");
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					});

			// With no saved back photo there is no back upload to finish the activity, so it
			// closes here. Otherwise it stays open until the back upload's onSuccess calls finish.
			if (!FileUtils.photoExists(this, "user_id_behind.jpg")) {
				finish();
			}
			break;

		// Clicks from the source dialog land here because toDialogPictureSelectFrom registers this
		// activity as their listener; the picked gallery image comes back under PHOTOZOOM.
		case R.id.dialog_photo_from_select:

			Intent intentPhoto = new Intent(Intent.ACTION_PICK, null);
			intentPhoto.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			startActivityForResult(intentPhoto, PHOTOZOOM);

			mPictureSlectDialog.dismiss();

			break;

		case R.id.dialog_photo_from_take:

			// The camera writes the full image to temp.jpg in the external storage root, which the
			// PHOTOHRAPH branch of onActivityResult reopens for cropping.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "temp.jpg")));
			startActivityForResult(intent, PHOTOHRAPH);

			mPictureSlectDialog.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * 上传用户的身份证头像
	 */
	private void uploadUserIdPhoto() {

		// Each side is sent only if its saved file exists, with type 0 for the back and type 1 for
		// the front. Only the back upload shows progress, reports failure and finishes the
		// activity; the front upload only logs.
		if (FileUtils.photoExists(this, "user_id_behind.jpg")) {

			// Refreshes mYhId from the first stored UserMessage; if the table is empty, mYhId
			// keeps whatever value it already had.
			getYhIdByDb();

			RequestParams params = new RequestParams();
			params.addBodyParameter("yhId", mYhId);
			params.addBodyParameter("type", "0");
			File f = new File(Environment.getExternalStorageDirectory()
					.toString()
					+ "/Niupai/photo/"
					+ "user_id_behind"
					+ ".jpg");
			params.addBodyParameter("imgFile", f);
			mHttpUtils.send(HttpRequest.HttpMethod.POST,
					"https://app.backend.example/np/restf/np-user-uploadYhID",
					params, new RequestCallBack<String>() {

						// Created in onStart, so onFailure and onSuccess rely on onStart having
						// run before them to have a dialog to dismiss.
						private ProgressDialog pd;

						@Override
						public void onStart() {
							super.onStart();
							pd = new ProgressDialog(UserIDActivity.this);
							pd.setMessage("正在上传图片。。。");
							pd.show();
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Log.i("aaa", arg1 + "----00------XXXXX");
							pd.dismiss();
							Toast.makeText(UserIDActivity.this, "上传失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {

							Log.i("aaa", arg0.result + "----00------VVVVV");
							pd.dismiss();
							finish();

						}
					});
		}

		if (FileUtils.photoExists(this, "user_id_front.jpg")) {

			getYhIdByDb();

			RequestParams params1 = new RequestParams();
			params1.addBodyParameter("yhId", mYhId);
			params1.addBodyParameter("type", "1");
			File f1 = new File(Environment.getExternalStorageDirectory()
					.toString()
					+ "/Niupai/photo/"
					+ "user_id_front" + ".jpg");
			params1.addBodyParameter("imgFile", f1);
			mHttpUtils.send(HttpRequest.HttpMethod.POST,
					"https://app.backend.example/np/restf/np-user-uploadYhID",
					params1, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Log.i("aaa", arg1 + "-----11-----XXXXX");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Log.i("aaa", arg0.result + "----111------VVVVV");
						}
					});
		}

	}

	/**
	 * get yhId from db into mYhId
	 */
	private void getYhIdByDb() {

		try {
			// Takes the first row of the UserMessage table as the current user; any further rows
			// are ignored.
			List<UserMessage> list = mDbUtils.findAll(UserMessage.class);
			if (list != null && !list.isEmpty()) {
				UserMessage meName = list.get(0);
				mYhId = meName.getYhId();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * select
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// A cancelled camera, picker or crop ends the whole chain at that step, leaving the views
		// and saved files unchanged.
		if (resultCode == RESULT_CANCELED)
			return;

		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// 设置文件保存路径这里放在跟目录下
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp.jpg");
			// Handled before the null-intent check because the camera result carries its image in
			// the EXTRA_OUTPUT file, not in the returned intent.
			startPhotoZoom(Uri.fromFile(picture));
		}

		// The gallery and crop results need the returned intent, so both stop here without one.
		if (intent == null)
			return;

		if (requestCode == PHOTOZOOM) {

			// The picked image's content URI goes straight into the same crop step the camera path
			// uses.
			startPhotoZoom(intent.getData());

		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			Bundle extras = intent.getExtras();
			// Requires extras on the crop result, yet the bitmap is read from imageUri, because
			// the crop was asked not to return data.
			if (extras != null) {
				Bitmap photo = decodeUriAsBitmap(imageUri);
				if (photo == null) {
					return;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
				String ss = "";
				try {
					// Any value of frontOrBehind other than 1 or 0 leaves both views and files
					// untouched.
					if (frontOrBehind == 1) {
						mUserImageFront.setImageBitmap(photo);
						ss = Environment.getExternalStorageDirectory()
								.toString()
								+ "/Niupai/photo/"
								+ "user_id_front" + ".jpg";
						saveMyBitmap("user_id_front", photo);
					} else if (frontOrBehind == 0) {
						ss = Environment.getExternalStorageDirectory()
								.toString()
								+ "/Niupai/photo/"
								+ "user_id_behind" + ".jpg";
						mUserImageBehind.setImageBitmap(photo);
						saveMyBitmap("user_id_behind", photo);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 4:3 region scaled to 800x600. With return-data false
		// the result is written to imageUri, and the reply arrives under PHOTORESOULT.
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
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * 显示图片选择来源dialog
	 */
	private void toDialogPictureSelectFrom() {
		View view = getLayoutInflater().inflate(R.layout.two_picture_horizontal,
				null);

		ImageView takePicture = (ImageView) view
				.findViewById(R.id.dialog_photo_from_take);
		ImageView seletPicture = (ImageView) view
				.findViewById(R.id.dialog_photo_from_select);
		// Kept in a field so that onClick can dismiss it once a source is chosen.
		mPictureSlectDialog = new AlertDialog.Builder(this).setView(view)
				.setTitle(PLEASE_CHOOSE_PICTURE).show();

		// Both choices are routed to this activity's onClick, which handles them by their view
		// ids.
		takePicture.setOnClickListener(this);
		seletPicture.setOnClickListener(this);
	}

	/**
	 * 保存用户选择的图片并压缩
	 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {

		// Makes sure the Niupai/photo directory exists before the file is created inside it.
		FileUtils.makeFileDir(Environment.getExternalStorageDirectory()
				.toString() + "/Niupai/photo/");

		File f = new File(Environment.getExternalStorageDirectory().toString()
				+ "/Niupai/photo/" + bitName + ".jpg");

		if (!f.exists()) {
			f.createNewFile();
		}

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Writes at JPEG quality 100 into a stream opened without append, so each save replaces
		// the earlier photo of the same name; uploadUserIdPhoto later reads these files.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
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
	 * 按URI解析出图片Bitmap
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			// Returns null when the file cannot be opened or decoded; onActivityResult then stops
			// without updating anything.
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	@SuppressWarnings("unused")
	private void saveYhLxToDb(ResponseInfo<String> arg0) {

		// The body must be a JSON array; each element whose result is "1" has its user object
		// read, and only yhSfzh and yhMc are carried into the UserMessage passed to updateDbData.
		String json = arg0.result;
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				String result = obj.getString("result");
				if (result.equals("1")) {
					JSONObject user = obj.getJSONObject("user");
					String yhId = user.getString("yhId"); // 用户id
					String yhDm = user.getString("yhDm"); // 用户代码
					String yhMc = user.getString("yhMc"); // 用户名称
					String mm = user.getString("mm"); // 用户密码
					int xb = user.getInt("xb"); // 用户性别
					String yhSr = user.getString("yhSr"); // 用户生日
					String phone = user.getString("phone"); // 用户电话
					int yhLx = user.getInt("yhLx"); // 用户类型
					int xh = user.getInt("xh"); // 序号
					int yxBj = user.getInt("yxBj"); // 有效标记
					int scBj = user.getInt("scBj"); // 删除标记
					String yhSfzh = user.getString("yhSfzh"); // 用户身份证号
					double la = user.getDouble("la"); // 纬度
					double lo = user.getDouble("lo"); // 经度
					String email = user.getString("email"); // 邮箱
					String bz = user.getString("bz"); // 备注
					String regionId = user.getString("regionId"); // 行政区域编号
					String regionName = user.getString("regionName"); // 行政区域名称
					String appId = user.getString("appId"); // app授权码
					String code = user.getString("code"); // 验证码
					String photoPath = user.getString("photoPath"); // 图像文件路径
					String shopName = user.getString("shopName"); // 归属商铺名称
					UserMessage userMessage = new UserMessage();
					userMessage.setYhSfzh(yhSfzh);
					userMessage.setYhMc(yhMc);
					updateDbData(userMessage);

					Log.i("aaa", "数据库保存完成");

				}

			}
		} catch (JSONException e) {
			// A missing key or a bad element throws JSONException, which skips every element after
			// it as well.
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	private void updateDbData(UserMessage userMessage) throws DbException {

		if (mDbUtils == null) {
			// Opens User.db lazily when no database helper has been set yet.
			mDbUtils = DbUtils.create(this, "User.db");
		}

		// A new row is saved only when findAll returns null. The update by id 1 of yhSfzh and yhMc
		// then runs either way, including right after such a save.
		List<UserMessage> list = mDbUtils.findAll(UserMessage.class);
		if (list == null) {
			mDbUtils.save(userMessage);
		}
		Log.i("aaa", "数据马上就要保存了，嘎嘎");
		mDbUtils.update(userMessage, WhereBuilder.b("id", "=", 1), "yhSfzh",
				"yhMc");
	}

}
