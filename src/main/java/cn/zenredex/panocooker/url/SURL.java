/*
 * Holds the app's server endpoint addresses as public static final strings, one constant per
 * server action, grouped by area such as shop settings, activities, goods, demands, messages,
 * statistics and accounts. Most are built by appending a path to COMMONURL_SHOP, so moving the
 * shop host means changing only that base; the login, search and documentation addresses are
 * separate literals and would not follow. Because each value is a compile-time constant, javac
 * copies it into every class that reads it, so after an edit all callers must be recompiled, not
 * just this class. VerificationCode_URL is spelled out in full and resolves to the same address as
 * registerCode_ROOT_URL, so the two must be changed together.
 */
package cn.zenredex.panocooker.url;

/**
 * Holds no instance state, only static constants that callers read directly, such as
 * SURL.GOODS_LIST_ROOT_URL. Worked example: the shop base followed by /app/goods/getAllGoods gives
 * the goods list address, and every other COMMONURL_SHOP entry is formed the same way.
 */
public class SURL {

    //common
    public static final String VerificationCode_URL = "https://shop2.app.example/app/reserve/sendVerificationCode";

    //shop(easy)
    public static final String COMMONURL_SHOP = "https://shop2.app.example"; // Main ROOT_URL of the shop(easy)

    // save share 分享保存接口
    public static final String saveShare_ROOT_URL = COMMONURL_SHOP + "/app/share/saveShare";

    // 获取分享内容
    public static final String ShareContent_ROOT_URL = COMMONURL_SHOP + "/app/share/getShareContent";

    // Obtain shop message
    public static final String OBTAIN_SHOP_MESSAGE_ROOT_URL = COMMONURL_SHOP + "/app/getShop";

    /**
     * ROOT_URL for register of shop(easy)
     */
    public static final String regist_ROOT_URL = COMMONURL_SHOP + "/app/reserve/regist";

    // Functioning switch
    public static final String SWITCH_ROOT_URL = COMMONURL_SHOP + "/app/getShopSwitch";

    // Functioning switch
    public static final String CS_ROOT_URL = COMMONURL_SHOP + "/app/getInfoSwitch";
    // Update Functioning switch
    public static final String UP_SWITCH_ROOT_URL = COMMONURL_SHOP + "/app/updateDefaultSwitch";
    // Update Functioning switch
    public static final String updateInfoSwitch_ROOT_URL = COMMONURL_SHOP + "/app/updateInfoSwitch";


    // updateShop
    public static final String UPDATE_SHOP_ROOT_URL = COMMONURL_SHOP + "/app/updateShop";
    // 版本更新检查
    public static final String version_ROOT_URL = COMMONURL_SHOP + "/app/getNewVersion";
    // add activity
    public static final String addActivity_ROOT_URL = COMMONURL_SHOP + "/app/addActivity";
    //update activity
    public static final String updateActivity_ROOT_URL = COMMONURL_SHOP + "/app/updateActivity";
    // delete activity
    public static final String deleteActivity_ROOT_URL = COMMONURL_SHOP + "/app/deleteActivity";

    // add goods
    public static final String addGoods_ROOT_URL = COMMONURL_SHOP + "/app/goods/addGoods";

    // deleteGoods
    public static final String DLT_GOODS_ROOT_URL = COMMONURL_SHOP + "/app/goods/deleteGoods";
    // 置顶商品
    public static final String TOP_GOODS_ROOT_URL = COMMONURL_SHOP + "/app/goods/setSortIndexMAX";

    // 删除商品选择规格
    public static final String deleteGoodsNorms_ROOT_URL = COMMONURL_SHOP + "/app/goods/deleteGoodsNorms";

    // 需求列表
    public static final String NOTES_ROOT_URL = COMMONURL_SHOP + "/app/demand/getAllDemand";

    // 删除需求
    public static final String deleteDemand_ROOT_URL = COMMONURL_SHOP + "/app/demand/deleteDemand";

    // 清空需求提醒
    public static final String deleteAllByShopId_ROOT_URL = COMMONURL_SHOP + "/app/demand/deleteAllByShopId";

    // forgetPwd
    public static final String setForgetPwd_ROOT_URL = "https://login.app.example/setting/setForgetPwd";

    // registerCode
    public static final String registerCode_ROOT_URL = COMMONURL_SHOP + "/app/reserve/sendVerificationCode";

    /**
     * Like its neighbours this is the shop base plus a fixed path with no query string of its own,
     * so whatever values the call carries are not part of this constant.
     */
    public static final String  updateRegistrationId_ROOT_URL= COMMONURL_SHOP + "/app/updateRegistrationId";

    /************************************用户-消息*************************/
    // 获取消息id
    public static final String getList_ROOT_URL = COMMONURL_SHOP + "/app/info/getList";
    // 系统消息接口
    public static final String userGetSystemList_ROOT_URL = COMMONURL_SHOP + "/app/info/userGetSystemList";
    // 消息详情
    public static final String sysDt_ROOT_URL = COMMONURL_SHOP + "/app/info/detail";
    // 获取消息中心未读数目
    public static final String MESSAGE_ROOT_URL = COMMONURL_SHOP + "/app/info/getUnReadNum";

    // 获取帐户信息
    public static final String AccountInfo_ROOT_URL = COMMONURL_SHOP + "/app/getAccountInfo";

    // 全景帐号绑定
    public static final String bindPano_ROOT_URL = COMMONURL_SHOP + "/app/info/bindPano";


    // 发送验证码
    public static final String verificationCode_ROOT_URL = COMMONURL_SHOP + "/app/verificationCode";

    // 全部删除消息
    public static final String deleteAll_ROOT_URL = COMMONURL_SHOP + "/app/info/deleteAll";
    // 全部删除系统消息
    public static final String deleteAllSystemInfo_ROOT_URL = COMMONURL_SHOP + "/app/info/deleteAllSystemInfo";
    // 全部删除其他消息
    public static final String deleteAllOtherInfo_ROOT_URL = COMMONURL_SHOP + "/app/info/deleteAllOtherInfo";

    // 删除选中的消息
    public static final String deleteInfo_ROOT_URL = COMMONURL_SHOP + "/app/info/deleteInfo";
    /**
     * Sits under /app/info beside deleteInfo_ROOT_URL for selected messages and
     * deleteAllSystemInfo_ROOT_URL for clearing every system message; keep the three paths in step
     * if the message API moves.
     */
    public static final String deleteSystemInfo_ROOT_URL = COMMONURL_SHOP + "/app/info/deleteSystemInfo";
    // 品牌故事
    public static final String Brand_STORY_ROOT_URL = COMMONURL_SHOP + "/app/getBrandStory";
    /**
     * Paired with Brand_STORY_ROOT_URL: both sit directly under /app on the shop host and differ
     * only in the get and save prefix.
     */
    public static final String saveBrandStory_ROOT_URL = COMMONURL_SHOP + "/app/saveBrandStory";
    /**
     * Built from a literal host rather than from LOGIN_ROOT_URL, although both name the same login
     * host; changing LOGIN_ROOT_URL alone leaves this address and setForgetPwd_ROOT_URL unchanged.
     */
    public static final String logoutAjaxROOT_URL = "https://login.app.example/logoutAjax";

    // 客户端数据展示状态
    public static final String NOW_DATA_ROOT_URL = COMMONURL_SHOP +"/app/comprehensive/getcomprehensiveByToday";

    // 总数据展示接口
    public static final String TOTAL_DATA_ROOT_URL = COMMONURL_SHOP +"/app/comprehensive/getcomprehensive";
    // 5 关注点赞
    public static final String PRAISE_ROOT_URL = COMMONURL_SHOP +"/app/comprehensive/getcomprehensiveByList";

    // 3 全景浏览
    public static final String SCATTER_ROOT_URL = COMMONURL_SHOP +"/app/comprehensive/getBrowseByList";


    // left
    public static final String MUSIC_ROOT_URL = COMMONURL_SHOP +"/app/getMusic";
    // 功能介绍
    public static final String function_ROOT_URL = "https://www.docs.example/androidgongneng/html/";
    // 帮助中心
    public static final String help_ROOT_URL = "https://www.docs.example/androidhelp/html/";

    // exercise
    public static final String EXERCISE_ROOT_URL = COMMONURL_SHOP +"/app/getActivityList";
    // exercise
    public static final String EXERCISE_DETAIL_ROOT_URL = COMMONURL_SHOP +"/app/getActivity";

    //editPwd
    public static final String modifyPwd_ROOT_URL = COMMONURL_SHOP +"/app/modifyPwd";

    // 文件上传接口地址
    public static final String FILEUPLOAD_ROOT_URL = COMMONURL_SHOP +"/file/fileUpload";

    // 客户-网络搜索
    public static final String authorCk_ROOT_URL = "https://search.app.example/plugin/selectUserByKeyword";

    // 运营预约预约信息提交
    public static final String BOOK_PHOTO_ROOT_URL = COMMONURL_SHOP + "/app/reserve/reserve";


    // 获取制作进度
    public static final String BOOK_PRO_ROOT_URL = COMMONURL_SHOP + "/app/getAPPStage";


    // 申诉接口
    public static final String apply_ROOT_URL = COMMONURL_SHOP + "/app/appeal/insert";

    // 标签接口
    public static final String tag_ROOT_URL = COMMONURL_SHOP + "/app/appeal/tagList";


    // 场景体验接口
    public static final String SCENE_EXPERIENCE_ROOT_URL = COMMONURL_SHOP + "/show/getShopList";

    // 建议提交接口
    public static final String ADDSUGGEST_ROOT_URL = COMMONURL_SHOP + "/app/addSuggest";


    // *************************************账号****************************************
    // 账号
    public static final String LOGIN_ROOT_URL = "https://login.app.example";





    // list goods
    public static final String GOODS_LIST_ROOT_URL = COMMONURL_SHOP + "/app/goods/getAllGoods";
    // details goods
    public static final String GOOD_DETIAL_ROOT_URL = COMMONURL_SHOP + "/app/goods/getGoodsDetail";
    /**
     * Last of the shop-host endpoints; unlike the goods entries above it lives under /app/business
     * rather than /app/goods.
     */
    public static final String BUSINESS_LIST_ROOT_URL = COMMONURL_SHOP + "/app/business/getList";
}
