/*
 * Keeps one shared xUtils DbUtils handle on the local User.db database and reads single-row
 * records from it. Each get...FromDBUtils method first makes sure the handle exists. It then
 * returns the first stored row of its table, or, when the table is empty, saves and returns a new
 * default row, so later calls see that same row. The three get...IdByDb methods read one id from
 * the first row of their table but use the shared handle directly, so getDbUtils or one of the
 * other getters must have run before them. Database errors are printed and give a null result.
 */
package com.velvatec.niupai.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.velvatec.niupai.bean.ProductMessage;
import com.velvatec.niupai.bean.ProductTaskRule;
import com.velvatec.niupai.bean.ResourceMessage;
import com.velvatec.niupai.bean.SurroundLocationMessage;
import com.velvatec.niupai.bean.UserMessage;

import java.util.List;

/**
 * 
 * @数据库工具类 获取用户本地相关信息
 */
public class AllDBUtiltools {
	/**
	 * Created once by getDbUtils and then reused by every method; the database stays bound to the
	 * Context passed on that first call.
	 */
	private static DbUtils mDbUtils;
	private static SQLiteDatabase db;

	/**
	 * Creates the handle only on the first call; later calls return the same object and ignore
	 * their context argument.
	 */
	public static DbUtils getDbUtils(Context context) {
		if (mDbUtils == null) {
			mDbUtils = DbUtils.create(context, "User.db");
		}
		return mDbUtils;
	}

	/**
	 * @返回用户数据库保存的用户信息数据
	 */
	public static UserMessage getMessageFromDBUtils(Context context) {
		UserMessage message = null;
		// Called only to fill mDbUtils; the return value is not needed because the field is read
		// directly below.
		getDbUtils(context);
		try {
			List<UserMessage> userMessages = mDbUtils.findAll(UserMessage.class);
			// Only row 0 is used; any further stored rows are ignored.
			if (userMessages != null && userMessages.size() != 0) {
				UserMessage userMessageFromDb = userMessages.get(0);
				message = userMessageFromDb;
			} else {
				// On an empty table, a row with an empty yhId is inserted. The next call then
				// finds and returns this row instead of inserting another.
				message = new UserMessage();
				message.setYhId("");
				mDbUtils.save(message);
			}
		} catch (DbException e) {
			e.printStackTrace();
			// A failed query or save makes the method return null, so callers must handle a null
			// message.
			message = null;
		}
		return message;
	}

	/**
	 * @返回用户数据同时保存的定位信息
	 */
	public static SurroundLocationMessage getLocationFromDBUtils(Context context) {
		SurroundLocationMessage message = null;
		getDbUtils(context);
		try {
			List<SurroundLocationMessage> userMessages = mDbUtils.findAll(SurroundLocationMessage.class);
			if (userMessages != null && userMessages.size() != 0) {
				SurroundLocationMessage userMessageFromDb = userMessages.get(0);
				message = userMessageFromDb;
			} else {
				message = new SurroundLocationMessage();
				// The default location row is stored with a preset city name rather than an empty
				// one.
				message.setName("北京市");
				mDbUtils.save(message);
			}
		} catch (DbException e) {
			e.printStackTrace();
			message = null;
		}
		return message;
	}

	/**
	 * @返回用户数据的投放资源信息
	 */
	public static ResourceMessage getResourcesMessageFromDBUtils(Context context) {
		ResourceMessage message = null;
		getDbUtils(context);
		try {
			List<ResourceMessage> userMessages = mDbUtils.findAll(ResourceMessage.class);
			if (userMessages != null && userMessages.size() != 0) {
				ResourceMessage userMessageFromDb = userMessages.get(0);
				message = userMessageFromDb;
			} else {
				message = new ResourceMessage();
				message.setYhId("");
				mDbUtils.save(message);
			}
		} catch (DbException e) {
			e.printStackTrace();
			message = null;
		}
		return message;
	}

	/**
	 * @返回用户数据的产品信息
	 */
	public static ProductMessage getProductMessageFromDBUtils(Context context) {
		ProductMessage message = null;
		getDbUtils(context);
		try {
			List<ProductMessage> userMessages = mDbUtils.findAll(ProductMessage.class);
			if (userMessages != null && userMessages.size() != 0) {
				ProductMessage userMessageFromDb = userMessages.get(0);
				message = userMessageFromDb;
			} else {
				message = new ProductMessage();
				message.setYhId("");
				mDbUtils.save(message);
			}
		} catch (DbException e) {
			e.printStackTrace();
			message = null;
		}
		return message;
	}

	/**
	 * @返回数据库的用户任务答题信息
	 */
	public static ProductTaskRule getProductTaskRuleFromDBUtils(Context context){
		ProductTaskRule message = null;
		getDbUtils(context);
		try {
			List<ProductTaskRule> userMessages = mDbUtils.findAll(ProductTaskRule.class);
			if (userMessages != null && userMessages.size() != 0) {
				ProductTaskRule userMessageFromDb = userMessages.get(0);
				message = userMessageFromDb;
			} else {
				message = new ProductTaskRule();
				message.setYhId("");
				mDbUtils.save(message);
			}
		} catch (DbException e) {
			e.printStackTrace();
			message = null;
		}
		return message;
	}
	
	/**
	 * 从数据库得到用户的yhId
	 * 
	 * @return
	 */
	public static String getYhIdByDb() {
		String mYhId = null;
		try {
			// Reads mDbUtils without creating it. Returns null when the table has no rows or the
			// query fails.
			List<UserMessage> userMessages = mDbUtils.findAll(UserMessage.class);
			if (userMessages != null && userMessages.size() != 0) {
				UserMessage userMessageFromDb = userMessages.get(0);
				mYhId = userMessageFromDb.getYhId();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mYhId;
	}

	/**
	 * 从数据库得到用户投放上传资源的ZyId
	 * 
	 * @return
	 */
	public static String getZyIdByDb() {
		String mYhId = null;
		try {
			List<ResourceMessage> userMessages = mDbUtils.findAll(ResourceMessage.class);
			if (userMessages != null && userMessages.size() != 0) {
				ResourceMessage userMessageFromDb = userMessages.get(0);
				mYhId = userMessageFromDb.getZyId();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mYhId;
	}

	/**
	 * 从数据库得到用户产品的CpId
	 * 
	 * @return
	 */
	public static String getCpIdByDb() {
		String mYhId = null;
		try {
			List<ProductMessage> userMessages = mDbUtils.findAll(ProductMessage.class);
			if (userMessages != null && userMessages.size() != 0) {
				ProductMessage userMessageFromDb = userMessages.get(0);
				mYhId = userMessageFromDb.getCpId();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mYhId;
	}

	/**
	 * 判断表是否存在（始终返回false）
	 * 
	 * @return
	 */
	public static boolean isExist() {
		return false;
	}
}
