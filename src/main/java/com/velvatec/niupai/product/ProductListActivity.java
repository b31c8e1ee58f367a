/*
 * Shows the signed-in user's product list with paging, drag-to-reorder and a per-item action
 * dialog, and backs each action with a POST to the market service through xUtils HttpUtils.
 * getDataFromNet loads one page into the shared datas list, which the DragListAdapter renders;
 * every successful edit (reorder, copy, delete, state change) reloads from page 1. onResume either
 * sends the user to login or starts that first-page load, so the list is refreshed on every return
 * to the screen. Edit and add hand the product to NewProductAddOneActivity through the local
 * database row with id 1 rather than through the Intent.
 */
package com.velvatec.niupai.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.velvatec.niupai.adapter.DragListAdapter;
import com.velvatec.niupai.bean.ProductMessage;
import com.velvatec.niupai.bean.UpdatePictureMessage;
import com.velvatec.niupai.login.LoginActivity;
import com.velvatec.niupai.surround.SurroundWebActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.CalculationTools;
import com.velvatec.niupai.view.DragListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private DragListView mPullTo;
	private HttpUtils mHttpUtils;
	/**
	 * Page number last requested; reset to 1 before every full reload and incremented only by the
	 * scroll listener.
	 */
	protected int mPage;
	/**
	 * Backing list shared with mDragAdapter; the adapter, the drag listener and all item actions
	 * index into it by position.
	 */
	private ArrayList<ProductMessage> datas;
	private DragListAdapter mDragAdapter;
	private DbUtils mDbUtils;
	/**
	 * Action dialog built in onItemClick; each action in onClick dismisses it, so those actions
	 * assume an item was tapped first.
	 */
	private AlertDialog mShow;
	private TextView mEndText;
	/**
	 * Starts true so reaching the bottom before the first response cannot request page 2; each
	 * page response then sets it from the server's "end" flag.
	 */
	private boolean isEnd=true;
	private LinearLayout emptyLayout;
	private TextView text;
	/**
	 * -1 means no drag is in progress; set from the first drag event and reset after each drop.
	 */
	private int startPosition=-1;
	/**
	 * Updated on every intermediate drag event, so at drop time it holds the last position
	 * reported.
	 */
	private int endPosition=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		// The header buttons below take the place of the hidden action bar.
		getActionBar().hide();
		//返回和添加按钮
		findViewById(R.id.product_list_head_back_button).setOnClickListener(this);
		findViewById(R.id.product_list_head_back_textview).setOnClickListener(this);
		findViewById(R.id.product_list_add_product).setOnClickListener(this);
		//尾部显示
		mEndText=(TextView) findViewById(R.id.product_listview_endtext);
		//网络请求工具类
		mHttpUtils = new HttpUtils();
		//拖动列表
		mPullTo = (DragListView) findViewById(R.id.product_listView);
		// Container that receives the inflated empty-list message; its text is shown or hidden by
		// getDataFromNet from totalRows.
		LinearLayout mLayout=(LinearLayout) findViewById(R.id.user_location_manager_empty_view);
		//产品列表
		datas=new ArrayList<ProductMessage>();
		mDragAdapter=new DragListAdapter(ProductListActivity.this,datas);
		mPullTo.setAdapter(mDragAdapter);
		//列表点击监听
		mPullTo.setOnItemClickListener(this);
		mDbUtils = AllDBUtiltools.getDbUtils(this);
		//请求第一页
		mPage=1;
		//空数据显示
		emptyLayout = (LinearLayout) LayoutInflater.from(ProductListActivity.this).inflate(R.layout.empty_order,null);
		text = (TextView) emptyLayout.findViewById(R.id.empty_order_text);
		text.setText("您还没有商品，请点击右上角添加按钮添加商品。");
		mLayout.addView(emptyLayout);
		//拖动监听事件
		mDragAdapter.setmDragChangeListener(new DragListAdapter.DragChangeListener() {
			
			@Override
			public void onDragChange(int startPostion, int endPostion,boolean isOk) {
				Log.i("aaa","startPosition=="+startPostion+";endPosition=="+endPostion+";isOk="+isOk);
				// Intermediate events keep the first start position and track the latest end; a
				// final event with isOk true triggers the save.
				if(!isOk){
					if(startPosition==-1){
						startPosition=startPostion;
					}
					endPosition=endPostion;
				}else{
					Log.i("aaa","要保存到网络了：startPosition="+startPosition+";endPosition="+endPosition);
					if(startPosition==endPosition){
						Log.i("aaa","没有移动位置");
					}else{
					//根据相邻产品计算新的排序值
						ProductMessage messageStart=datas.get(endPosition);
						double SortXh=0;
						try {
							// The sort value is derived from neighbours, so a larger value places
							// a product nearer the top: the top slot passes the value below it and
							// 2 to mul, the bottom slot passes the value above it and 2 to div. In
							// the middle the two neighbours are summed first, e.g. 4.0 and 2.0
							// give 6.0, which is passed to div with 2.
							if(endPosition==0){//如果拖到最上位置
								ProductMessage messageZero=datas.get(1);
								SortXh=CalculationTools.mul(messageZero.getSortXh(), 2);
							}else if(endPosition==datas.size()-1){//如果拖到最下位置
								ProductMessage messageEnd=datas.get(datas.size()-2);
								SortXh=CalculationTools.div(messageEnd.getSortXh(), 2, 1);
							}else{
								ProductMessage messageEnd1=datas.get(endPosition-1);
								ProductMessage messageEnd2=datas.get(endPosition+1);
								SortXh=CalculationTools.div(messageEnd1.getSortXh()+messageEnd2.getSortXh(), 2, 1);
							}
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						Log.i("aaa", "SortXh="+SortXh);
						//请求更新
						RequestParams params=new RequestParams();
						params.addBodyParameter("id", messageStart.getCpId());
						params.addBodyParameter("sortXh", SortXh+"");
						mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.market-service.example/np/new/restf/np-person-goods-new-update", params,new RequestCallBack<String>(){

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Log.i("aaa", "sortXh更新失败=="+msg);
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> response) {
								Log.i("aaa", "sortXh更新成功=="+response.result);
								// Reloads from page 1 so the list shows the order the server now
								// holds.
								getDataFromNet(mPage = 1);
							}
							
						});
					}
					// Only the start is reset; endPosition keeps its old value until the next drag
					// event overwrites it.
					startPosition=-1;
				}
				}
			});
	mPullTo.setOnScrollListener(new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			//滑到尾，
			if(firstVisibleItem+visibleItemCount==totalItemCount){
			Log.i("aaa", "111111111");
	//已是最后一页
			if(isEnd){ 
				Log.i("aaa", "2222222");
			if(!mEndText.isShown()){
				mEndText.setVisibility(View.VISIBLE);
			}
			}else{
			//请求下一页
				Log.i("aaa", "33333333");
				// Set before the request so further onScroll calls do not request the same next
				// page again; the response restores the real value.
				isEnd=true;
				if(mEndText.isShown()){
					mEndText.setVisibility(View.GONE);
				}
				mPage++;
				getDataFromNet(mPage);
			}
			}else{
				Log.i("aaa", "4444444"+mEndText.isShown());
				//隐藏尾部
				if(mEndText.isShown()){
					mEndText.setVisibility(View.GONE);
					// Also hides the empty-list message while the user is scrolling away from the
					// end.
					text.setVisibility(View.GONE);
				}
			}
		}
	});
	}

	/**
	 * Posts the user id and page number and appends the returned products to datas. The response
	 * is expected to be a JSON array whose first object holds "page" with "end", "totalRows" and a
	 * "results" array.
	 */
	private void getDataFromNet(final int page) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("currentPage", page+"");
		// Page 1 means a full reload, so old rows are dropped and the adapter told before the
		// request goes out.
		if(page==1){
			datas.clear();
			mDragAdapter.notifyDataSetChanged();
		}
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.market-service.example/np/restf/np-person-goods-list", params,new RequestCallBack<String>(){
			// Shown from onStart and dismissed on failure, success or parse error.
			private ProgressDialog pd;

			@Override
			public void onStart() {
				super.onStart();
				pd=new ProgressDialog(ProductListActivity.this);
				pd.setMessage("loading...");
				pd.show();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				pd.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.i("aaa", response.result);
				String json=response.result;
				// Captured here because the parameter name page is shadowed by the JSONObject
				// declared just below.
				boolean firstPage = page == 1;
				try {
					JSONArray jsonArray = new JSONArray(json);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					JSONObject page = jsonObject.getJSONObject("page");
					isEnd=page.getBoolean("end");
					// totalRows of 0 shows the "no products" hint; any other count hides it.
					if(page.getInt("totalRows")==0){
						text.setVisibility(View.VISIBLE);
					}else{
						text.setVisibility(View.GONE);
					}
					JSONArray results = page.getJSONArray("results");
					// Every field is read with getX, so a missing key throws JSONException and
					// stops the loop, keeping only the products added before it.
					for (int i = 0; i < results.length(); i++) {
						JSONObject goods = results.getJSONObject(i);
						double lo=goods.getDouble("lo");
						String dw = goods.getString("dw");
						String cityName = goods.getString("cityName");
						int state = goods.getInt("state");
						String discription = goods.getString("discription");
						String endTime = goods.getString("endTime");
						String startTime = goods.getString("startTime");
						String gybz = goods.getString("gybz");
						String cpId = goods.getString("id");
						String title = goods.getString("title");
						double jg=goods.getDouble("jg");
						String yhId = goods.getString("yhId");
						double cl=goods.getDouble("cl");
						String gg = goods.getString("gg");
						double la=goods.getDouble("la");
						int scBj=goods.getInt("scBj");
						String typeId = goods.getString("typeId");
						String typeName = goods.getString("typeName");
						String addressSelf = goods.getString("addressSelf");
						int isGh=goods.getInt("isGh");
						double discut=goods.getDouble("discut");
						double sortXh=goods.getDouble("sortXh");
						ProductMessage productMessage=new ProductMessage();
						productMessage.setLo(lo);
						productMessage.setDw(dw);
						productMessage.setCityName(cityName);
						productMessage.setState(state);
						productMessage.setDiscription(discription);
						productMessage.setEndTime(endTime);
						productMessage.setStartTime(startTime);
						productMessage.setGybz(gybz);
						productMessage.setCpId(cpId);
						productMessage.setTitle(title);
						productMessage.setJg(jg);
						productMessage.setYhId(yhId);
						productMessage.setCl(cl);
						productMessage.setGg(gg);
						productMessage.setLa(la);
						productMessage.setScBj(scBj);
						productMessage.setTypeId(typeId);
						productMessage.setTypeName(typeName);
						productMessage.setAddressSelf(addressSelf);
						productMessage.setIsGh(isGh);
						productMessage.setDiscut(discut);
						productMessage.setSortXh(sortXh);
						datas.add(productMessage);
					}
					if(firstPage){
						// Resetting the adapter on the first page returns the list to its top.
						mPullTo.setAdapter(mDragAdapter);
					}
					mDragAdapter.notifyDataSetChanged();
					pd.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					pd.dismiss();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.product_list, menu);
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		String yhId = AllDBUtiltools.getYhIdByDb();
		// No stored user id means not signed in: this screen closes and login opens instead of
		// loading.
		if (TextUtils.isEmpty(yhId)) {
			//为空，转去登陆
			Intent intent = new Intent(ProductListActivity.this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		}else{
			//已登陆，请求网络
			mPage=1;
			getDataFromNet(mPage);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_list_head_back_button:
		case R.id.product_list_head_back_textview:
			ProductListActivity.this.finish();
			break;
		case R.id.product_list_add_product:
			//添加产品
			Intent intent = new Intent(ProductListActivity.this,NewProductAddOneActivity.class);
			intent.putExtra("tag", 100);
			try {
				// Overwrites the listed columns of stored row id 1 with the values of a fresh
				// ProductMessage before the add screen opens with tag 100.
				mDbUtils.update(new ProductMessage(),WhereBuilder.b("id", "=", 1), "lo",
						"dw", "cityName", "state", "discription", "endTime",
						"startTime", "gybz", "cpId", "title", "jg", "yhId",
						"cl", "gg", "la", "scBj","typeId","typeName","isGh","discut");
			} catch (DbException e) {
				e.printStackTrace();
			}
			startActivity(intent);
			break;
		case R.id.item_list_one:
			//查看产品
			Intent intentone = new Intent(ProductListActivity.this,SurroundWebActivity.class);
			// The tag holds the list position set in onItemClick.
			intentone.putExtra("id",datas.get(((Integer)v.getTag()).intValue()).getCpId());
			intentone.putExtra("tag", 103);
			startActivity(intentone);
			mShow.dismiss();
			break;
		case R.id.item_list_two:
			//点击编辑
			try {
				// Its return value is not used; the selected product is written into row id 1 on
				// the next line, and the edit screen opens with tag 104.
				AllDBUtiltools.getProductMessageFromDBUtils(this);
				ProductMessage message=datas.get(((Integer)v.getTag()).intValue());
				mDbUtils.update(message,WhereBuilder.b("id", "=", 1), "lo",
						"dw", "cityName", "state", "discription", "endTime",
						"startTime", "gybz", "cpId", "title", "jg", "yhId",
						"cl", "gg", "la", "scBj","typeId","typeName","isGh","discut");
				Intent intent1 = new Intent(ProductListActivity.this,NewProductAddOneActivity.class);
				intent1.putExtra("tag", 104);//编辑
				startActivity(intent1);
			} catch (DbException e) {
				e.printStackTrace();
			}
			// This local variable shadows the field; it is used to delete every stored
			// UpdatePictureMessage row after the edit screen is started.
			DbUtils mDbUtils = AllDBUtiltools.getDbUtils(ProductListActivity.this);
			try {
				List<UpdatePictureMessage> mUpdatePictureMessages = mDbUtils.findAll(UpdatePictureMessage.class);
				mDbUtils.deleteAll(mUpdatePictureMessages);
			} catch (DbException e2) {
				e2.printStackTrace();
			}
			mShow.dismiss();
			break;
		case R.id.item_list_three:
			//点击删除
			final ProductMessage deleteMessage=datas.get(((Integer)v.getTag()).intValue());
			// Asks for confirmation; both buttons close the action dialog, and only the positive
			// one sends the delete.
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setIcon(R.drawable.ic_launcher)
					.setMessage("是否要删除" + deleteMessage.getTitle())
					.setPositiveButton("确定",
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									deleteProduct(deleteMessage);
									mShow.dismiss();
								}
							})
					.setNegativeButton("取消",
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mShow.dismiss();
								}
							}).show();
			break;
		case R.id.item_list_four:
			//点击复制产品
			ProductMessage message=datas.get(((Integer)v.getTag()).intValue());
			RequestParams params=new RequestParams();
			params.addBodyParameter("id", message.getCpId());
			// On success the list reloads from page 1 so the copy appears.
			mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.market-service.example/np/new/restf/np-person-goods-new-copy", params,new RequestCallBack<String>(){
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.i("aaa", msg);
				}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					Log.i("aaa", response.result);
					getDataFromNet(mPage = 1);
				}
			});
			mShow.dismiss();
			break;
		case R.id.item_list_five:
			//上架、下架
			ProductMessage product=datas.get(((Integer)v.getTag()).intValue());
			// States map to requests as 0, -2 and 3 to "2", 2 to "-2"; states 1 and -1 send
			// nothing, but the dialog still closes.
			if(product.getState()==0){
				goUpAndDown(product,"2");
			}else if(product.getState()==1||product.getState()==-1){//不动
				
			}else if(product.getState()==2){
				goUpAndDown(product,"-2");
			}else if(product.getState()==-2){
				goUpAndDown(product,"2");
			}else if(product.getState()==3){
				goUpAndDown(product,"2");
			}
			mShow.dismiss();
		}
		
	}

	/**
	 * Posts the product id for deletion; on success the list reloads from page 1, and failures are
	 * ignored.
	 */
	private void deleteProduct(ProductMessage message) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("id", message.getCpId());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.market-service.example/np/restf/np-person-goods-delete", params,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.i("aaa", response.result);
				getDataFromNet(mPage = 1);
			}
		});
	}

	/**
	 * Posts the product id with the target state string chosen in onClick.
	 */
	private void goUpAndDown(ProductMessage message1,String state) {
		RequestParams param=new RequestParams();
		param.addBodyParameter("id", message1.getCpId());
		param.addBodyParameter("state", state);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.market-service.example/np/restf/np-person-goods-state", param,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("aaa", msg);
				Toast.makeText(ProductListActivity.this, "", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.i("aaa", response.result+"-------上架、下架成功");
				String json=response.result;
				try {
					JSONArray jsonArray = new JSONArray(json);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String result = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					// The reload runs for every parsed response; result codes "-2", "-3" and "-4"
					// also show the server's msg in a dialog.
					getDataFromNet(mPage = 1);
					if(result.equals("-2")){
						responseDialog(msg);
					}else if(result.equals("-3")){
						responseDialog(msg);
					}else if(result.equals("-4")){
						responseDialog(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Informational dialog only; its button does nothing beyond closing it.
			private void responseDialog(String msg) {
				new AlertDialog.Builder(ProductListActivity.this).setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		ProductMessage message=datas.get(position);
		View layout = getLayoutInflater().inflate(
				R.layout.items_list, null);
		//查看
		TextView text1 = (TextView) layout.findViewById(R.id.item_list_one);
		//编辑
		TextView text2 = (TextView) layout.findViewById(R.id.item_list_two);
		//上架下架
		TextView text5 = (TextView) layout.findViewById(R.id.item_list_five);
		//删除
		TextView text3 = (TextView) layout.findViewById(R.id.item_list_three);
		//复制
		TextView text4 = (TextView) layout.findViewById(R.id.item_list_four);
		
		// All five options start visible because a new layout is inflated on each tap; states then
		// hide some.
		text1.setVisibility(View.VISIBLE);
		text2.setVisibility(View.VISIBLE);
		text3.setVisibility(View.VISIBLE);
		text4.setVisibility(View.VISIBLE);
		text5.setVisibility(View.VISIBLE);
		
		// States 0, -1, -2 and 3 label the state option "上架"; 2 labels it "下架" and hides edit and
		// delete; 1 leaves only view and copy. Any other state keeps all options with the layout's
		// default label.
		if(message.getState()==0){
			text5.setText("上架");
		}else if(message.getState()==1){
			text2.setVisibility(View.GONE);
			text3.setVisibility(View.GONE);
			text5.setVisibility(View.GONE);
		}else if(message.getState()==-1){
			text5.setText("上架");
		}else if(message.getState()==2){
			text5.setText("下架");
			text2.setVisibility(View.GONE);
			text3.setVisibility(View.GONE);
		}else if(message.getState()==-2){
			text5.setText("上架");
		}else if(message.getState()==3){
			text5.setText("上架");
		}
		
		text1.setText("查看");
		text2.setText("编辑");
		text3.setText("删除");
		text4.setText("复制产品");
		
		text1.setTag(position);
		text2.setTag(position);
		text3.setTag(position);
		text4.setTag(position);
		text5.setTag(position);
		
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		text3.setOnClickListener(this);
		text4.setOnClickListener(this);
		text5.setOnClickListener(this);
		
		// The new dialog replaces the previous reference in mShow, which onClick dismisses after
		// each action.
		mShow = new AlertDialog.Builder(this).setView(layout).setTitle("产品编辑")
				.show();
		mShow.setCancelable(true);
		
	}
}
