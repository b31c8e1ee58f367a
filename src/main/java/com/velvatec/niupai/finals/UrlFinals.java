/*
 * Holds server addresses and endpoint names as public static final String constants, so callers
 * build request URLs by string concatenation rather than through any method. Three base URLs end
 * in a slash and take a relative endpoint name appended directly, while the photo base ends at the
 * host and takes a path that begins with a slash. Some endpoint names carry a person/ segment or a
 * query fragment that must be joined in the right order. Because these are compile-time constants,
 * Java inlines them into the classes that use them, so a changed value takes effect only once
 * those classes are recompiled.
 */
package com.velvatec.niupai.finals;

/**
 * URL地址
 */
public class UrlFinals {
    /**
     * 域名
     */
    public static final String HTTP_DOMAIN = "http://app.market.example/np/restf/";
    /**
     * Differs from HTTP_DOMAIN only by a new segment before restf, so one relative endpoint name
     * can be sent to either service tree by switching the base. The trailing slash means names
     * must not start with a slash, or the joined path would contain a double slash.
     */
    public static final String HTTP_DOMAIN_NEW = "http://app.market.example/np/new/restf/";
    /**
     * Third base, with a person segment in place of new. Appending PRODUCT_NEW_ADD gives a path
     * ending in np/person/restf/np-person-goods-new-add.
     */
    public static final String HTTP_DOMAIN_PERSON = "http://app.market.example/np/person/restf/";
    // 获图片域名
    public static final String HTTP_DOMAIN_PHOTO = "http://app.market.example";
    /**
     * Already contains the query start, so HTTP_DOMAIN + HTTP_UPDATE_VERSION ends in
     * restf/np-version-getVersion?type=android. Any further parameter added to this URL has to
     * begin with an ampersand, not a question mark.
     */
    public static final String HTTP_UPDATE_VERSION = "np-version-getVersion?type=android";
    /**
     * 网页地址
     */
    public static final String HTTPWEB_XIEYI = "http://app.market.example/np/web/np-xy-detail";// 协议
    /**
     * Unlike the endpoint names below, these web addresses are complete URLs and are used as they
     * stand, with no base prepended.
     */
    public static final String HTTPWEB_STUDY = "http://app.market.example/np/web/np-xt-detail";// 学堂
    /**
     * Ends in an open id= parameter, so the caller appends the goods id directly: for an id of 42
     * the URL ends in np-goods-detail?id=42. This address sits under the person web tree, while
     * the other detail pages in this group do not.
     */
    public static final String HTTPWEB_PRODUCT_DETAIL_NEW = "http://app.market.example/np/person/web/np-goods-detail?id=";// 商品详情
    /**
     * Keyed by yhId rather than id, so the value appended here must be the one this shop page
     * expects, not a goods or resource id.
     */
    public static final String HTTPWEB_SHOP_DETAIL = "http://app.market.example/np/web/np-shop-get?yhId=";// 店铺详情
    public static final String HTTPWEB_RESOURCE_DETAIL = "http://app.market.example/np/web/np-zy-detail?id=";// 资源详情
    /**
     * 支付宝回调地址
     */
    public static final String ALIPAY_NOTIFY = "/np/restf/np-alipay-notify";
    /**
     * These two return names have no leading slash and fit after a base ending in restf/, whereas
     * ALIPAY_NOTIFY above is an absolute path meant for a host-only base.
     */
    public static final String ALIPAY_RETURN_NOTIFY = "np-alipay-return-notify";
    public static final String ALIPAY_RETURN = "np-alipay-return";
    /**
     * Starts with a slash, so HTTP_DOMAIN_PHOTO + ALIPAY_NEW_NOTIFY gives the same string as
     * HTTP_DOMAIN_NEW + np-alipay-notify; likewise ALIPAY_NOTIFY on the photo base equals
     * HTTP_DOMAIN + np-alipay-notify.
     */
    public static final String ALIPAY_NEW_NOTIFY = "/np/new/restf/np-alipay-notify";

    /**
     * 登录接口
     */
    public static final String HTTP_USER_LOGIN = "np-user-login";
    public static final String HTTP_USER_REGIST = "np-user-regist";
    public static final String HTTP_USER_SNS = "np-user-sns";
    public static final String HTTP_USER_VALIDATE = "np-user-validate";
    public static final String HTTP_USER_UPDATEMM = "np-user-updateMM";
    public static final String HTTP_USER_FORGET = "np-user-reset";
    public static final String HTTP_WETHER_GET_WETHER = "np-wether-getWether";

    /**
     * 任务管理
     */
    public static final String HTTP_TASK_UPLOAD = "np-taskAtt-upload"; // 上传任务图片
    public static final String HTTP_TASK_GET_TASK = "np-persion-task-getTask"; // 返回我的任务
    public static final String HTTP_TASK_GET_TASK_ATTS = "np-taskAtt-get"; // 获取任务文件信息集合
    public static final String HTTP_TASK_DELETE_TASK_ATTS = "np-taskAtt-delete";
    public static final String HTTP_TASK_ATT_UPDATE = "np-taskAtt-update";
    public static final String HTTP_TAKS_GET_TASK_ATT_LIST = "np-taskAtt-getByTaskInstanceId"; // 根据任务实例ID查找任务文件
    /**
     * Same name as the endpoint above plus a -list suffix, so the two are separate endpoints and
     * are not interchangeable.
     */
    public static final String HTTP_TASK_GET_TASK_ATT_LIST_NEXT = "np-taskAtt-getByTaskInstanceId-list";
    /**
     * 发布商品服务接口
     */
    public static final String PRODUCT_ADD_PRESON_PRODUCT = "np-person-goods-add";
    public static final String PRODUCT_GET_PERSON_LIST = "np-person-goods-list";
    public static final String PRODUCT_UPDATE_PRODUCT_DELIVERY = "np-goodsDelivery-update";
    public static final String PRODUCT_ADD_PRODUCT_DELIVERY = "np-goodsDelivery-add";
    public static final String PRODUCT_GET_PRODUCT_DELIVERY = "np-goodsDelivery-get";
    public static final String PRODUCT_GET_PRODUCT_RESOURCE = "np-goodsZy-get";
    public static final String PRODUCT_UPDATE_PRODUCR_RESOURCE = "np-goodsZy-update";
    public static final String PRODUCT_ADD_PRODUCT_RESOURCE = "np-goodsZy-add";
    public static final String PRODUCT_DELETE_PRODUCT_RESOURCE = "np-goodsZy-delete";
    public static final String PRODUCT_UPDATE_PRODUCT_ORDER = "np-goodsOrder-update";
    public static final String PRODUCT_DELETE_PRODUCT_ORDER = "np-goodsOrder-delete";
    public static final String PRODUCT_ADD_PRODUCT_ORDER = "np-goodsOrder-add";
    public static final String PRODUCT_GET_PRODUCT_ORDER = "np-goodsOrder-get";
    public static final String PRODUCT_GET_RENWU_BYREFID = "np-taskRule-getById";
    public static final String PRODUCT_ADD_RENWU = "np-taskRule-add";
    public static final String PRODUCT_GET_RENWU = "np-taskRule-get";
    public static final String PRODUCT_DELETE_RENWU_RULE = "np-taskRule-delete";
    public static final String PRODUCT_UPDATE_RENWU_RULE = "np-taskRule-update";
    /**
     * The person/ prefix adds a path segment after the base, so on HTTP_DOMAIN this resolves to
     * restf/person/np-orders-forsure; the other person/ names in this class resolve the same way.
     */
    public static final String PRODUCT_GET_ENSURE_PRODUCT_ORDER = "person/np-orders-forsure";// 确认商品订单信息
    public static final String PRODUCT_UPDATE_PERSON_PRODUCT = "np-person-goods-update";
    public static final String PRODUCT_DELETE = "np-person-goods-delete";
    public static final String PRODUCT_STATE = "np-person-goods-state";
    public static final String PRODUCT_COPY = "np-person-goods-copy";
    public static final String PRODUCT_PERSON_ORDER_ADD = "person/np-orders-add"; //商品引用
    public static final String PRODUCT_PERSON_GUANLIAN_NEW = "person/np-orders-goods-add"; //新增商品关联
    public static final String PRODUCT_NEW_COPY = "np-person-goods-new-copy"; //拷贝加引用商品
    /**
     * Holds the same string as PRODUCT_GET_PRODUCT_ORDER, so both constants reach one endpoint and
     * changing one without the other makes them diverge.
     */
    public static final String PRODUCT_NEW_GOODSORDER_LIST = "np-goodsOrder-get"; //获取下单规则
    /**
     * Holds the same string as PRODUCT_ADD_PRODUCT_ORDER, so both names reach one endpoint.
     */
    public static final String PRODUCT_NEW_GOODSORDER_ADD = "np-goodsOrder-add"; //新增商品下单规则
    public static final String PRODUCT_NEW_ADD = "np-person-goods-new-add"; // 新增商品
    public static final String PRODUCT_NEW_GETID = "np-person-goods-new-getId"; //获取商品编号ID
    public static final String PRODUCT_NEW_UPDATE = "np-person-goods-new-update"; //修改商品
    public static final String PRODUCT_ORDER_SYNCHRO = "np-orders-synchro"; //同步商品下单信息到商品名下所有订单
    public static final String PRODUCT_UPDATE_ORDER = "person/np-orders-update"; //修改订单商品控制
    public static final String PRODUCT_GET_GT_PICTURE = "np-goodsGt-getByGoodsId"; //获取商品关联图片
    public static final String SHOP_STATE = "np-shop-state-new"; //店铺状态新
    public static final String PRODUCT_UPDATE_ORDER_ADDRESS = "person/np-orders-goods-address-add"; //订单关联地址
    /**
     * 用户接口
     */
    public static final String USER_GET_USER_PHOTO = "np-user-getPhoto";
    public static final String USER_UPLOAD_USER_PHOTO_HEAD = "np-user-uploadPhoto";
    public static final String USER_GET_PROVICE_LIST = "np-region-list";
    public static final String USER_GET_PROVICE_CHILD_LIST = "np-region-getChildren";
    // 用户ID照片接口
    public static final String USER_GET_USER_PHOTO_YhId = "np-user-getYhID";
    /**
     * Pairs with the getter above: one reads and one uploads the user's ID photo.
     */
    public static final String USER_UPLOAD_USER_PHOTO_YhId = "np-user-uploadYhID";
    // 修改个人信息
    public static final String USER_UPDATE_MESSAGE = "np-user-update";
    /**
     * 收藏接口
     */
    public static final String FAVORITE_LIST_GET = "np-favorite-list";
    public static final String FAVORITE_ADD = "np-favorite-add";
    public static final String FAVORITE_DELETE = "np-favorite-delete";
    public static final String FAVORITE_DELETE_BY_ZYID = "np-favorite-delete_byZyId";
    /**
     * 购物车接口
     */
    public static final String SHOPPING_CAR_LIST = "np-purchase-list";
    public static final String SHOPPING_CAR_ADD = "np-purchase-add";
    public static final String SHOPPING_CAR_UPDATE = "np-purchase-update";
    public static final String SHOPPING_CAR_DELETE = "np-purchase-delete";
    public static final String SHOPPING_CAR_COUNT = "np-purchase-count";
    public static final String SHOPPING_CAR_NEW_LIST = "np-purchase-get"; // 获取购物车列表
    /**
     * 收货地址接口
     */
    public static final String ADDRESS_LIST = "np-address-list";
    public static final String ADDRESS_DELETE = "np-address-delete";
    public static final String ADDRESS_ADD = "np-address-add";
    public static final String ADDRESS_UPDATE = "np-address-update";
    public static final String ADDRESS_DEFAULT = "np-address-default";
    public static final String ADDRESS_GET_NEW = "person/np-orders-getSHFS"; // 获取收货方式
    /**
     * 资源接口
     */
    public static final String RESURCES_GET_BIG_LIST = "np-zy-types-list";
    public static final String RESURCES_GET_SMALL_LIST = "np-zy-types-getChildren";
    public static final String RESURCES_GET_ACTION_LIST = "np-action-list";
    public static final String RESURCES_ADD_RESURCES_TYPE = "np-zy-types-add";
    public static final String RESOURCES_GET_DW_LIST = "np-dw-list"; // 获取资源单位
    public static final String RESOURCES_GET_LIST = "np-zy-list"; // 获取资源列表
    public static final String RESURCES_GET_BYID = "np-zy-getById"; // 通过id获取资源信息
    public static final String RESOURCES_UPDATE = "np-zy-update"; // 修改资源
    public static final String RESOURCES_UPDATE_DINGJIA = "np-zy-update-zydj";
    public static final String RESOURCES_ADD = "np-zy-add";
    public static final String RESOURCES_DELETE = "np-zy-delete";
    public static final String RESOURCES_PUT_ON = "np-zy-put-on"; // 上架
    public static final String RESOURCES_PUT_OFF = "np-zy-put-off"; // 下架
    public static final String RESOURCES_PHOTO_UPLOAD = "np-zyAtt-upload"; // 资源图片上传
    public static final String RESOURCES_PHOTO_DELETE = "np-zyAtt-delete"; // 资源图片删除
    public static final String RESOURCES_PHOTO_DOWNLOAD = "np-zyAtt-get"; // 资源图片下载
    public static final String RESOURCES_PHOTO_UPDATE = "np-zyAtt-update"; // 资源图片修改
    // 图片下载
    public static final String HTTP_PHOTO_DOWNLOAD_11 = "&width=1&height=1";
    /**
     * Both size fragments start with an ampersand, so they go after a URL that already has a query
     * string: a URL ending in ?x=1 becomes ?x=1&width=4&height=3 with the 4:3 fragment, or
     * ?x=1&width=1&height=1 with the square one.
     */
    public static final String HTTP_PHOTO_DOWNLOAD_43 = "&width=4&height=3";

    /**
     * 提现接口
     */
    public static final String WITHDRAW_LIST = "np-withdraw-list";
    public static final String WITHDRAW_ADD = "np-withdraw-add";
    public static final String WITHDRAW_DELETE = "np-withdraw-delete";
    public static final String WITHDRAW_UPDATE = "np-withdraw-update";
    /**
     * 周边服务接口
     */
    public static final String SURROUND_AD_LIST = "np-advert-list";
    public static final String SURROUND_LOCAL_HOT = "np-goods-hots";
    public static final String SURROUND_LOCAL_FRESH = "np-goods-fresh";
    public static final String SURROUND_LOCAL_NEW = "np-goods-news";
    public static final String SURROUND_LOCAL_TEJIA = "np-goods-special";
    public static final String SURROUND_LOCAL_TUIJIAN_SHOP = "np-shop-list-new";
    public static final String SURROUND_LOCAL_TUIJIAN_PRODUCT = "np-goods-recommends";
    public static final String SURROUND_LOCAL_TUIJIAN_PRODUCT_DISTANCE = "np-goods-recommends-distance";
    public static final String SURROUND_LOCAL_TUIJIAN_RESOURCE = "np-zy-zb-recommends";
    public static final String SURROUND_LOCAL_SEARCH_PRODUCT = "np-goods-search";
    public static final String SURROUND_LOCAL_SEARCH_SHOP = "np-shop-search";
    public static final String SURROUND_LOCAL_SEARCH_RESOURCE = "np-zy-zb-search";
    public static final String SURROUD_LOCAL_DETAIL = "np-goods-detail";
    public static final String SURROUND_RESOURCE_NEW = "np-zy-zb-news"; //推荐资源列表
    /**
     * 我的订单接口
     */
    public static final String ORDER_GET_LIST = "np-orders-list";
    /**
     * Each order operation that has a _NEW twin differs from it only by the person/ prefix, so the
     * two names reach different paths under the same base.
     */
    public static final String ORDER_GET_LIST_NEW = "person/np-orders-list";
    public static final String ORDER_SHOP_GET_LIST = "np-shop-orders-list";
    public static final String ORDER_SHOP_GET_LIST_NEW = "person/np-shop-orders-list";
    public static final String ORDER_ADD = "np-orders-add";
    public static final String ORDER_UPDATE = "np-orders-update";
    public static final String ORDER_UPDATE_NEW = "person/np-orders-update";
    public static final String ORDER_DELETE = "np-orders-delete";
    public static final String ORDER_DELETE_NEW = "person/np-orders-delete";
    public static final String ORDER_ZY_LIST = "np-ZyOrder-list";
    public static final String ORDER_DELIVERY_PRIVE_GET = "np-goodsDeliveryPrice-get";
    public static final String ORDER_UPDATE_STATUS = "np-orders-update-status";
    public static final String ORDER_UPDATE_STATUS_NEW = "person/np-orders-update-status";
    /**
     * Unlike its neighbours, this order name has no person/ variant in this class.
     */
    public static final String ORDER_LIMIT = "np-orders-limit";

    /**
     * 收钱包接口
     */
    public static final String ACCOUNT_COUNT = "np-account-count";
    public static final String ACCOUNT_CASH = "np-account-cash";

    /**
     * 店铺服务接口
     */
    // 店铺图片
    public static final String SHOPATT_UPLOAD = "np-shopAtt-upload";
    public static final String SHOPATT_GET = "np-shopAtt-get";
    public static final String SHOPATT_DELETE = "np-shopAtt-delete";
    public static final String SHOPATT_GET_LIST = "np-shop-attfile-list"; // 获取店铺文件列表

    /**
     * Shop record operations, kept apart from the shop picture endpoints above, which use the
     * shopAtt names.
     */
    public static final String SHOP_UPDATE = "np-shop-update";
    public static final String SHOP_GET_LIST = "np-shop-list"; // 获取店铺列表
    public static final String SHOP_DELETE = "np-shop-delete";

    // 获取服务中心
    public static final String PRODUCT_GET_PRODUCT_ZJHJ_LIST = "np-goods-zjhj-list";
    /**
     * Differs from the list above by a person segment inside the name itself, not by a person/
     * path prefix.
     */
    public static final String PRODUCT_GET_PRODUCT_ZJHJ_LIST_NEW = "np-goods-zjhj-person-list";
    public static final String PRODUCT_GET_PRODUCT_BYID = "np-goods-getById";
    public static final String PRODUCT_NEW_GET_PRODUCT_BYID = "np-goods-new-getById"; // 获取商品详情新
    public static final String PRODUCT_GET_GG_LIST = "np-gg-list";
    public static final String PRODUCT_GET_JL_LIST = "np-jl-list";
    public static final String PRODUCT_GET_PRODUCT_ZJHJ_RESOURCE_LIST = "np-goods-zjhj-zy-list";
    public static final String PRODUCT_ADD_PRODUCT_ZJKJ_RESOURCE_LIST = "np-goods-zjhj-zy-add";
    public static final String PRODUCT_DELETE_ZJHJ_RESOURCE = "np-goods-zjhj-zy-delete";
    public static final String PRODUCT_ADD_ZJHJ = "np-zjhj-add";
    public static final String PRODUCT_GET_ZJHJ_LIST = "np-zjhj-list";
    public static final String PRODUCT_RESOURCE_ORDER_FOR_ENSURE_LIST = "np-ZyOrder-forSrue-list";
    public static final String PRODUCT_RESOURCE_ORDER_FOR_ENSURE_SET = "np-ZyOrder-forSrue-set";
    /**
     * Carries the person/ prefix while the other sqd names below do not, so it resolves one path
     * segment deeper under the same base.
     */
    public static final String PRODUCT_GET_SQD_ORDERS = "person/np-sqd-orders-list"; // 授权订单列表

    public static final String PRODUCT_GET_PICTURE = "np-goodsAtt-get";
    public static final String PRODUCT_DELETE_PICTURE = "np-goodsAtt-delete";
    public static final String PRODUCT_UPDATE_PICTURE = "np-goodsAtt-update";
    public static final String PRODUCT_UPLOAD_PICTURE = "np-goodsAtt-upload"; // 上传商品图片

    // sqd 获取店铺
    public static final String SQD_GET_SHOP = "np-sqd-getShops";
    public static final String SQD_GET_PRODUCT = "np-sqd-shop-goods";
    /**
     * Holds the same string as SHOPPING_CAR_ADD, so adding to the cart from this flow reaches the
     * ordinary cart endpoint.
     */
    public static final String SQD_ADD_SHOPPING = "np-purchase-add";
    public static final String SQD_GET_SHOPPING_STATE = "np-purchase-getState";
    /**
     * Despite the IS_ prefix this is an endpoint name like the others, not a flag.
     */
    public static final String IS_SQD = "np-sqd-getRole";

    // 获取银行
    public static final String PAY_GET_BANK_LIST = "np-bank-list";
    // 获取支付类型
    public static final String PAY_GET_TYPE_LIST = "np-pay-type-list";

    // 结算账号类型
    public static final String PAY_GET_ACCOUNT_TYPE_LIST = "np-account-type-list";

    // 获取结算账号
    public static final String PAY_GET_ACCOUNT_LIST = "np-account-list";

    // 添加结算账号
    public static final String PAY_ADD_ACCOUNT = "np-account-add";

    // 删除结算账号
    public static final String PAY_DELETE_ACCOUNT = "np-account-delete";

    // 更新结算账号
    public static final String PAY_UPDATA_ACCOUNT = "np-account-update";
}
