/*
 * Lets the user pick intermediate links for the current product and attach orders and resources to
 * each one. Every onResume calls getDataFromNet, which chains two POSTs: the first fills the grid
 * list datas, and the second rebuilds names, childs and childsMessage and marks matching grid
 * items as selected. Index i of names, childs and childsMessage all describe the same list group,
 * and each childs list ends with a "点我添加" placeholder row. onChildClick opens a dialog whose item
 * clicks reach onClick, which may start a delete request that reloads the screen by calling
 * onResume. A "tag" extra of 100 turns the next button into a save button that only finishes the
 * screen.
 */
package com.velvatec.niupai.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.adapter.MainExpandableListAdapter;
import com.velvatec.niupai.adapter.ProductAddSixGridViewAdapter;
import com.velvatec.niupai.bean.AddProSixDeleteMessage;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.ZjhjListMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.view.MainExpandableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加产品 
 */
public class AddProductSixActivity extends Activity implements View.OnClickListener, ProductAddSixGridViewAdapter.OnBackCall,
                    ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
                    MainExpandableListView.OnRefreshListener {
	
	/**
	 * Label is switched to 保存 in onCreate when mTag is 100, and onClick then treats a press as
	 * save-and-return.
	 */
	private Button mButton;
	//额外添加的 动态
	private GridView mGridView;
	//额外添加的适配器 动态
	private ProductAddSixGridViewAdapter mGridViewAdapter;
	/**从网络获取的数据集合*/
	private ArrayList<ZjhjListMessage> datas;
	/**
	 * One entry per list group. Groups loaded from the server come first and groups added locally
	 * in onMarkCheck are appended after them.
	 */
	private ArrayList<ZjhjListMessage> names;
	/**
	 * Each inner list ends with the "点我添加" placeholder, so a size of 1 means the group has no
	 * order or resource yet.
	 */
	private ArrayList<ArrayList<String>> childs;
	/**每个子项对应的删除信息 */
	private ArrayList<ArrayList<AddProSixDeleteMessage>> childsMessage;
	//网络请求
	private HttpUtils mHttpUtils;
	//列表适配器
	private MainExpandableListAdapter mListAdapter;
	private MainExpandableListView mListView;
	/**
	 * Holds the most recent dialog built in onChildClick; onClick dismisses it for the dialog item
	 * ids, which only exist once such a dialog has been shown.
	 */
	private AlertDialog mShow;
	/**
	 * Taken from the "tag" extra, with -1 when the extra is absent; 100 marks entry from the edit
	 * screen.
	 */
	private int mTag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only wires views and adapters here; no data is loaded until onResume runs
		// getDataFromNet.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_product_six);
		//隐藏标题栏
		getActionBar().hide();
		//添加产品头部监听 返回按钮和返回文字
		findViewById(R.id.product_add_head_back_button_six).setOnClickListener(this);
		findViewById(R.id.product_add_head_back_text_six).setOnClickListener(this);
		//下一步按钮
		mButton = (Button) findViewById(R.id.product_add_six_next_button);
		mButton.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.prodcut_add_six_gridview);
		mListView = (MainExpandableListView) findViewById(R.id.product_add_six_listView);
		datas = new ArrayList<ZjhjListMessage>();
		names = new ArrayList<ZjhjListMessage>();
		childs = new ArrayList<ArrayList<String>>();
		childsMessage = new ArrayList<ArrayList<AddProSixDeleteMessage>>();
		mHttpUtils = new HttpUtils();
		// The grid adapter holds the same datas list that the network callbacks mutate, so
		// notifyDataSetChanged is enough to show the changes.
		mGridViewAdapter = new ProductAddSixGridViewAdapter(datas, this, this);
		mGridView.setAdapter(mGridViewAdapter);
		// Built over the shared names and childs lists but not attached yet; setAdapter is called
		// only after those lists are rebuilt.
		mListAdapter = new MainExpandableListAdapter(this, names, childs);
		//监听
		mListView.setOnChildClickListener(this);
		mListView.setOnGroupClickListener(this);
		mListView.setOnRefreshListener(this);

		//得到标记
		mTag = getIntent().getIntExtra("tag", -1);
		Log.i("aaa", mTag + "=tag-----");
		//如果是编辑过来
		if(mTag == 100){
			mButton.setText("保存");
		}
	}
	
	
	/**
	 * 从网络获取中间环节列表和已添加的资源
	 */
	private void getDataFromNet() {
		//获得本地个人yhId
		RequestParams params = new RequestParams();
		// First request, keyed by the locally stored user id, returns every intermediate link the
		// user can choose from.
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/np/restf/np-zjhj-list", params, new RequestCallBack<String>(){
			
			// Created in onStart and reused by the nested second request, which shows and cancels
			// this same dialog.
			private ProgressDialog pd;
			@Override
			public void onStart() {
				super.onStart();
				pd = new ProgressDialog(AddProductSixActivity.this);
				pd.setMessage("loading...");
				pd.show();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				pd.cancel();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("aaa",responseInfo.result+"------");
				//清空 防止重复
				datas.clear();
				String json =responseInfo.result;
				//解析字符串得到对象,再解析对象,再解析集合
				try{
					JSONArray jsonArray = new JSONArray(json);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String result = jsonObject.getString("result");
					if(result.equals("1")){
						JSONArray jsonArray2 = jsonObject.getJSONArray("zjhjList");
						for (int i = 0; i < jsonArray2.length(); i++) {
							//得到每一个对象
							JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
							//得到 元素
							String name = jsonObject2.getString("name");
							String zjhjId = jsonObject2.getString("id");
							// getString throws JSONException when "xh" is missing, so the key is
							// required, but its value is dropped: each item starts at "0" and only
							// the second request sets "1".
							jsonObject2.getString("xh");//0 代表没选 ，1代表选
							ZjhjListMessage zjhjListMessage = new ZjhjListMessage();
							zjhjListMessage.setId(zjhjId);//id
							zjhjListMessage.setName(name);//中间环节名字
							zjhjListMessage.setXh("0");
							datas.add(zjhjListMessage);
						}
					}
					// Reached even when result is not "1", so the grid can end up holding only the
					// custom entry added next. onMarkCheck relies on that entry being last in
					// datas.
					pd.cancel();
					//最后添加自定义按钮
					datas.add(new ZjhjListMessage("", "", "", "自定义", ""));
					//更新界面
					mGridViewAdapter.notifyDataSetChanged();
					
					
					
					//请求中间环节二级列表
					RequestParams params2 = new RequestParams();
					// This second request, for the product's own links with their orders and
					// resources, is sent only if parsing the first response threw no
					// JSONException.
					params2.addBodyParameter("goodsId",AllDBUtiltools.getCpIdByDb());
					mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/np/restf/np-goods-zjhj-person-list", params2, new RequestCallBack<String>(){
						@Override
						public void onFailure(HttpException error, String msg) {
							Log.i("aaa","--000--"+msg);
							pd.cancel();
						}

						@Override
						public void onStart() {
							super.onStart();
							// Shows the outer progress dialog again, since the first callback
							// cancelled it before sending this request.
							pd.show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("aaa","--000--"+responseInfo.result);
							pd.cancel();
							//刷新界面
							//清空原有数据
							childs.clear();
							names.clear();
							childsMessage.clear();
							//解析字符串得到对象,再解析对象,再解析集合
							String json =responseInfo.result;
							try{
								JSONArray jsonArray = new JSONArray(json);
								JSONObject jsonObject = jsonArray.getJSONObject(0);
								String result = jsonObject.getString("result");
								if(result.equals("1")){
									JSONArray jsonArray2 = jsonObject.getJSONArray("zjhjs");
									for (int i = 0; i < jsonArray2.length(); i++) {
										//clear
										ArrayList<AddProSixDeleteMessage> listId = new ArrayList<AddProSixDeleteMessage>();
										listId.clear();
										AddProSixDeleteMessage addProSixDeleteMessage = new AddProSixDeleteMessage();
										//得到每一个对象
										JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
										//得到 元素
										String name = jsonObject2.getString("name");
										String zjhjId = jsonObject2.getString("id");
										String xh = jsonObject2.getString("xh");
										addProSixDeleteMessage.setZjhjId(zjhjId);
										// The server's xh is kept on the group entry, unlike the
										// grid entries built by the first request.
										names.add(new ZjhjListMessage(zjhjId, xh, "", name, ""));
										//对比名字是否一样,如果一样
										for (int j = 0; j < datas.size(); j++) {
											if(name.equals(datas.get(j).getName())){
												ZjhjListMessage localZjhjListMessage = datas.get(j);
												//设置状态为选中
												localZjhjListMessage.setXh("1");
												//删除原来的数据
												datas.remove(j);
												//重新加入
												datas.add(j, localZjhjListMessage);
												mGridViewAdapter.notifyDataSetChanged();
											}
										}
										//子项name集合
										ArrayList<String> list = new ArrayList<String>();
										// Order rows come first in the group. Their delete entries
										// carry the order id in cpId, which onClick uses to send
										// the delete to deleteOrder.
										JSONArray orList = jsonObject2.getJSONArray("orList");
										for (int j = 0; j < orList.length(); j++) {
											AddProSixDeleteMessage addProSixDeleteMessage2 = new AddProSixDeleteMessage();
											JSONObject orListObject = orList.getJSONObject(j);
											String id = orListObject.getString("id");
											// An order without personOrder is shown as an error row,
											// so every delete entry in listId has a matching row in
											// list.
											if(!orListObject.isNull("personOrder")){
												JSONObject jsonObject3 = orListObject.getJSONObject("personOrder");
												if(jsonObject3.isNull("shop")){
													//说明错误
													list.add("出错订单");
												}else{
													JSONObject jsonObject4 = jsonObject3.getJSONObject("shop");
													String title = jsonObject4.getString("title");
													// The row label joins the shop title and the person
													// order id, e.g. title "Mill" and id "42" give
													// "Mill-42".
													String id2  = jsonObject3.getString("id");
													//子项集合
													list.add(title+"-"+id2);
												}
											}else{
												list.add("出错订单");
											}
											addProSixDeleteMessage2.setCpId(id);
											addProSixDeleteMessage2.setZjhjId(zjhjId);
											listId.add(addProSixDeleteMessage2);
										}
										// Resource rows follow the orders. Their delete entries
										// get a zyId and no cpId, so onClick sends them to
										// deleteData.
										JSONArray zyList = jsonObject2.getJSONArray("zyList");
										for (int j = 0; j < zyList.length(); j++) {
											AddProSixDeleteMessage addProSixDeleteMessage3 = new AddProSixDeleteMessage();
											JSONObject zyObject = zyList.getJSONObject(j);
											String title2 = zyObject.getString("title");
											String zyId = zyObject.getString("zyId");
											//子项集合
											list.add(title2);
											addProSixDeleteMessage3.setZyId(zyId);
											addProSixDeleteMessage3.setZjhjId(zjhjId);
											listId.add(addProSixDeleteMessage3);
										}
										// The placeholder is added only to the labels. With 2
										// orders and 1 resource, childs gets 4 rows and
										// childsMessage gets 3, so child positions 0 to 2 map to
										// delete entries and position 3 is the add row.
										list.add("点我添加");
										childs.add(list);
										Log.i("aaa", listId.toString());
										childsMessage.add(listId);
									}
									
								}
								// Attached after the rebuild, and also when result is not "1", in
								// which case the list shows no groups.
								mListView.setAdapter(mListAdapter);
								
							}catch (JSONException e) {
								e.printStackTrace();
							}
							//遍历
							int groupCount = mListView.getCount();
							Log.i("aaa", "groupCount="+groupCount);
							// Expands indexes 0 to groupCount-2, so a count of 3 expands groups 0
							// and 1.
							for (int i = 0; i < groupCount-1; i++) {
								//展开
								mListView.expandGroup(i);
							}
						}
					});
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		Log.i("aaa", "0000000000000000000000000000000000000000000");
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_product_six, menu);
		return true;
	}
	
	@Override
	protected void onResume() {
		// Also called directly by the delete callbacks, so a successful delete reloads both the
		// grid and the list from the server.
		super.onResume();
		//解析数据
		getDataFromNet();
	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		//获得当前产品的cpId
		String cpId = AllDBUtiltools.getCpIdByDb();
		switch (v.getId()) {
		case R.id.product_add_head_back_button_six:
		case R.id.product_add_head_back_text_six:
			finish();
			break;
		case R.id.product_add_six_next_button:
			//判断来源,如果是编辑界面,则点击保存后直接跳转回去 就OK了
			if(mTag == 100){
				// Calls finish when there are no groups; with names empty the loop below does not
				// run, so the screen just closes.
				if(names.size() == 0){
					finish();
				}
				//判断所有项是否都选择了资源
				for (int i = 0; i < names.size(); i++) {
					// A group of size 1 holds only the placeholder, so saving is refused until
					// every chosen link has at least one order or resource.
					if(childs.get(i).size() == 1){
						Toast.makeText(this, "有未添加的中间环节", Toast.LENGTH_SHORT).show();
						break;
					}
					// finish runs only when the loop reaches the last group without breaking.
					if(i == names.size() - 1){
						finish();
					}
				}
				break;
			}else{
				// Outside edit mode the flow moves on to the preview screen for the current
				// product, with tag 106.
				intent.setClass(this, ProductPreviewActivity.class);
				intent.putExtra("tag", 106);
				intent.putExtra("id", AllDBUtiltools.getCpIdByDb());
				startActivity(intent);
				break;
			}
		case R.id.item_list_one:
		{
			// The view's tag is the group's link entry, set in onChildClick. When cpId is null the
			// screen still opens, but without any extras.
			intent.setClass(this, ProductResourceListActivity.class);
			//每一个item 下面隐藏的tag携带中间环节信息,用于定位是哪个属性
			ZjhjListMessage name2 = (ZjhjListMessage) v.getTag();
			if (cpId != null) {
				intent.putExtra("cpId", cpId);
				intent.putExtra("zjhjId", name2.getId());
				intent.putExtra("zjhjName", name2.getName());
				intent.putExtra("tag", 106);
				Log.i("aaa", cpId + "-------mCpId---------");
			}
			startActivity(intent);
			mShow.dismiss();
			break;
		}
		case R.id.item_list_two:
		{
			// Same as the branch above, except tag 107 is passed for the collected-resources
			// choice instead of 106.
			intent.setClass(this, ProductResourceListActivity.class);
			//每一个item 下面隐藏的tag携带中间环节信息,用于定位是哪个属性
			ZjhjListMessage name3 = (ZjhjListMessage) v.getTag();
			if (cpId != null) {
				intent.putExtra("cpId", cpId);
				intent.putExtra("tag", 107);
				intent.putExtra("zjhjId", name3.getId());
				intent.putExtra("zjhjName", name3.getName());
				Log.i("aaa", cpId + "-------mCpId---------");
			}
			startActivity(intent);
			mShow.dismiss();
			break;
		}
			
		case R.id.item_list_five:
		{
			//订单
			ZjhjListMessage name5 = (ZjhjListMessage) v.getTag();
			// Opens the order screen for the link; only the link id is passed.
			intent.setClass(this, ProductOrderActivity.class);
			intent.putExtra("zjhjId", name5.getId());
			startActivity(intent);
			mShow.dismiss();
			break;
		}
			
		case R.id.item_list_three:
			mShow.dismiss();
			break;
		case R.id.two_item_list_one:
		{
			//得到tag 得到当前选中 的位置name tag
			LocationTag tags = (LocationTag) v.getTag();
			int tags2 = tags.getTags();
			int position = tags.getPosition();
			Log.i("aaa", tags2 +"-------"+position);
			ArrayList<AddProSixDeleteMessage> arrayList = childsMessage.get(tags2);
			Log.i("aaa", arrayList.size()+"= group.size()-------"+position);
			AddProSixDeleteMessage addProSixDeleteMessage = arrayList.get(position);
			Log.i("aaa", addProSixDeleteMessage.toString());
			//判断是否是订单,如果是订单则删除订单
			if(addProSixDeleteMessage.getCpId() != null){
				deleteOrder(addProSixDeleteMessage);
			}else{
				//是资源
				deleteData(addProSixDeleteMessage, 0);
			}
			//关闭dialog
			mShow.dismiss();
			break;
		}
		case R.id.two_item_list_two:
			mShow.dismiss();
			break;
		default:
			break;
		}
	}
	
	/*删除订单*/
	private void deleteOrder(AddProSixDeleteMessage addProSixDeleteMessage) {
		// The order id stored in cpId is the only parameter. On success the screen reloads through
		// onResume; a failure is only logged.
		RequestParams params = new RequestParams();
		params.addBodyParameter("id",addProSixDeleteMessage.getCpId());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/np/restf/np-goodsOrder-delete", params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("aaa", "删除订单-----"+error.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("aaa", "删除订单-----"+responseInfo.result);
				
				AddProductSixActivity.this.onResume();
			}
		});
	}


	/*自己定义的接口 选择删除  选择添加*/
	@Override
	public void onMarkCheck(View v,boolean flag) {
		// The tag is the grid position. The last position is the custom entry appended after each
		// load, so it opens the custom screen instead of toggling a group.
		int tag = (Integer) v.getTag();
		Log.i("aaa", tag + "--------tag-----------datas.size()="+datas.size());
		if (tag == datas.size() - 1) {// 自定义按钮
			// 跳转到工艺资源管理界面
			Intent intent = new Intent();
			intent.setClass(this, ProductGongYiZiDingYiActivity.class);
			startActivity(intent);
		} else {
			if (flag) {// 如果选中
				//第一次执行,第一次为空
				if(names.size() == 0){
					names.add(datas.get(tag));
					ArrayList<String> listC = new ArrayList<String>();
					listC.add("点我添加");
					childs.add(listC);
				}else{
					// Adds a group only when no existing name matches. With names [A, B] and C
					// checked, i=0 and i=1 find no match, and at i=1, the last index, C is added;
					// checking A stops at i=0.
					for (int i = 0; i < names.size(); i++) {
						//判断名字集合里面是否是同样名字 是就跳过不加入
						if(names.get(i).getName().equals(datas.get(tag).getName())){
							break;
						}
						// 如果没找 到
						if(i == names.size()-1){
							//名字集合
							names.add(datas.get(tag));
							//名子下面的子项集合数据
							ArrayList<String> list = new ArrayList<String>();
							//假数据
							list.add("点我添加");
							//加入子项
							childs.add(list);
						}
					}
				}
			} else {//如果没有选中
					// Unchecking removes the group only when it holds just the placeholder.
					// Otherwise a toast is shown and the checkbox is set checked again, so groups
					// with content stay.
					String name = datas.get(tag).getName();
				for (int i = 0; i < names.size(); i++) {
					//判断名字集合里面是否是同样名字 
					if(name.equals(names.get(i).getName())){
						//判断是否只剩下最后一个点我添加
						if(childs.get(i).size() == 1){
							//从中删除名字和item集合元素
							names.remove(i);
							// childsMessage is shrunk with names so its group indexes stay
							// aligned; groups added locally have no entry in it.
							childs.remove(i);
							// Locally added groups sit after all server groups and have no
							// childsMessage entry, so only indexes below its size are removed.
							if(i < childsMessage.size()){
								childsMessage.remove(i);
							}
						}else{
							//大于一个
							Toast.makeText(this,"该项目里面有资源。不能删除", Toast.LENGTH_SHORT).show();
							CheckBox box = (CheckBox) v;
							//再选中
							box.setChecked(true);
						}
					}
				}
			}
		}
		// Re-attaching the adapter redraws the list from the changed names and childs. Nothing
		// here is sent to the server; only the delete calls reach it.
		mListView.setAdapter(mListAdapter);
		//遍历
		int groupCount = mListView.getCount();
		Log.i("aaa", "groupCount="+groupCount);
		for (int i = 0; i < groupCount-1; i++) {
			//展开
			mListView.expandGroup(i);
		}
	}


	/**
	 * childPosition 意思是item的下标
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Log.i("aaa", groupPosition +"-------"+childPosition);
		View view;
		Log.i("aaa", "-------"+childPosition);
		// 点击最后一个
		if (childPosition == childs.get(groupPosition).size() -1) {
			view = getLayoutInflater().inflate(R.layout.items_list,null);
			TextView one = (TextView) view.findViewById(R.id.item_list_one);
			TextView two = (TextView) view.findViewById(R.id.item_list_two);
			TextView five = (TextView) view.findViewById(R.id.item_list_five);
			TextView three = (TextView) view.findViewById(R.id.item_list_three);
			// Only item_list_four is not tagged; it is set to GONE, and onClick has no case for
			// its id.
			TextView four = (TextView) view.findViewById(R.id.item_list_four);
			one.setVisibility(View.VISIBLE);
			two.setVisibility(View.VISIBLE);
			five.setVisibility(View.GONE);
			three.setVisibility(View.VISIBLE);
			four.setVisibility(View.GONE);
			//每一个item下面隐藏的tag携带中间环节信息
			ZjhjListMessage name = names.get(groupPosition);
			one.setTag(name);
			two.setTag(name);
			five.setTag(name);
			three.setTag(name);
			one.setText("我的资源");
			two.setText("收藏资源");
			five.setText("订单资源");
			three.setText("取消");
			// 设置点击监听
			one.setOnClickListener(this);
			two.setOnClickListener(this);
			three.setOnClickListener(this);
			four.setOnClickListener(this);
			five.setOnClickListener(this);
			// Kept in mShow so the clicked option in onClick can dismiss this dialog.
			mShow = new AlertDialog.Builder(this).setView(view)
					.setTitle("产品编辑").show();
			mShow.setCancelable(true);

		} else {
			//点击的是已经添加了资源的子项
			view = getLayoutInflater().inflate(R.layout.two_item_list_select,
					null);
			TextView one = (TextView) view.findViewById(R.id.two_item_list_one);
			TextView two = (TextView) view.findViewById(R.id.two_item_list_two);
			one.setVisibility(View.VISIBLE);
			two.setVisibility(View.VISIBLE);
			//子tag携带位置
			LocationTag lo = new LocationTag(groupPosition, childPosition);
			LocationTag lo2 = new LocationTag(groupPosition, childPosition);
			one.setTag(lo);
			two.setTag(lo2);
			one.setText("删除");
			two.setText("取消");
			// 设置点击监听
			one.setOnClickListener(this);
			two.setOnClickListener(this);
			mShow = new AlertDialog.Builder(this).setView(view)
					.setTitle("产品编辑").show();
			mShow.setCancelable(true);
		}
		mListView.setAdapter(mListAdapter);
		return false;
	}


					/**
					 *  删除服务器数据
					 */
					private void deleteData(AddProSixDeleteMessage addProSixDeleteMessage,int tag) {
						// Sends two requests with the same product, resource and link ids: the
						// second one is sent only after the first succeeds, and only the second's
						// success reloads the screen. The int parameter is not read.
						RequestParams params = new RequestParams();
						params.addBodyParameter("goodsId",AllDBUtiltools.getCpIdByDb());
						params.addBodyParameter("zyId",addProSixDeleteMessage.getZyId());
						params.addBodyParameter("zjhjId",addProSixDeleteMessage.getZjhjId());
							mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/np/restf/np-taskRule-delete", params, new RequestCallBack<String>(){
								
								@Override
								public void onFailure(HttpException error, String msg) {
									Log.i("aaa",msg);
								}
					
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									Log.i("aaa",responseInfo.result);
									// The first response is logged but not checked, so the second
									// delete is sent whatever its content says.
									String result = responseInfo.result;
									Log.i("aaa", "-------将要删除另一个了-------");
											Log.i("aaa", "------进去了-------");
											//执行删除通知
											RequestParams params2 = new RequestParams();
											params2.addBodyParameter("goodsId",AllDBUtiltools.getCpIdByDb());
											params2.addBodyParameter("zyId",addProSixDeleteMessage.getZyId());
											params2.addBodyParameter("zjhjId",addProSixDeleteMessage.getZjhjId());
											mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/np/restf/np-goods-zjhj-zy-delete", params2, new RequestCallBack<String>(){

												@Override
												public void onFailure(HttpException error, String msg) {
													Log.i("aaa", "------失败了-------");
												}
									
												@Override
												public void onSuccess(ResponseInfo<String> responseInfo) {
													Log.i("aaa",responseInfo.result);
													Log.i("aaa", "------成功了-------");
													//刷新界面
													AddProductSixActivity.this.onResume();
												}
											});
									
								}
							});
	}


	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false leaves group expand and collapse to the list's default handling.
		return false;
	}


	@Override
	public void onRefresh() {
		// Only logs; a pull to refresh does not reload data, which happens only through onResume.
		Log.i("aaa", "刷新");
	}

	
}
