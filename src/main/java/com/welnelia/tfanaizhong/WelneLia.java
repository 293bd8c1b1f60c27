/*
 * Holds the app-wide constants: server endpoint addresses, paging and countdown numbers, local
 * file paths, activity request codes and broadcast action names. Each endpoint is BASE_URL plus a
 * path, and many end in "/", "=" or "?" so a caller can concatenate an id or query pairs onto
 * them. Several constants share the same text but are separate fields, so changing one never
 * changes the other. These are compile-time constants, so classes that read them must be rebuilt
 * to pick up a new value.
 */
package com.welnelia.tfanaizhong;

/**
 * 静态变量
 */
public class WelneLia {
    /**
     * Every endpoint below is built from this value, so changing it moves all of them at once.
     */
    public final static String BASE_URL = "https://www.campus-portal.example";
    /**
     * The logout constant uses the same path but ends in a slash, so a segment can be added after
     * it; this one is used as written.
     */
    public final static String LOGIN_URL = BASE_URL + "/app_user_sessions";// 登陆地址

    /*修改密码*/
    public final static String UPDATE_PASSWORD_URL = BASE_URL + "/api/v2/user/reset_password";
    /*退出登录*/
    public final static String EXIT_URL = BASE_URL + "/app_user_sessions/";
    /*找回密码*/
    public final static String LOGIN_FIND_PSD_URL = BASE_URL + "/security/ensure_password";
    /**
     * Used as written: there is no trailing slash or open query parameter.
     */
    public final static String APK_URL = BASE_URL + "/app/last_version"; // 获取服务器的版本信息


    /*通讯录*/
    public final static String CONTACTS_STUDENTS_S_URL = BASE_URL + "/students/";//学生通讯录地址
    /**
     * Has the same text as ACCOUNT_TEACHER_URL, and the student variant above matches
     * ACCOUNT_STUDENT_URL; each pair is still two separate fields.
     */
    public final static String CONTACTS_STUDENTS_T_URL = BASE_URL + "/teachers/";
    /**
     * A complete path, unlike its neighbours, which end in "/" and need a segment added.
     */
    public final static String CONTACTS_STUDENTS_URL = BASE_URL + "/students/address_books";//学生通讯录地址
    /**
     * Ends in "/", so the caller adds a path segment before sending.
     */
    public final static String CONTACTS_TEACHER_S_URL = BASE_URL + "/klasses/";//教师通讯录本班同学
    public final static String CONTACTS_TEACHER_T_URL = BASE_URL + "/departments/";//教师通讯录部门成员

    /**
     * The search address below is this path plus "/search", written out again in full rather than
     * built from this field.
     */
    public final static String CONTACTS_TEACHER_URL = BASE_URL + "/teachers/address_books";//教师通讯录
    public final static String CONTACTS_TEACHER_SEARCH_URL = BASE_URL + "/teachers/address_books/search";//教师通讯录搜索

    /**
     * The entries from here down are complete paths, except the survey address, which ends in "/".
     */
    public final static String DISCIPLINE_LIST_URL = BASE_URL + "/discipline_checks"; // 纪律检查
    public final static String HYGIENE_LIST_URL = BASE_URL + "/health_checks"; // 卫生检查
    public final static String REPAIRS_LIST_URL = BASE_URL + "/repairs";// 报修
    public final static String VOTE_LIST_URL = BASE_URL + "/question_texts/";// 问卷调查
    /**
     * Holds the same text as HOME_XYDT_URL.
     */
    public final static String SCHOOL_NEWS_LIST_URL = BASE_URL + "/events";// 学校动态
    public final static String MESSAGE_URL = BASE_URL + "/notifications";// 通知中心
    /**
     * MESSAGES_RECEIVER_URL and GRADE_URL hold this same "/schools/" prefix, and each caller adds
     * its own segments.
     */
    public final static String VACATE_AUDIT_URL = BASE_URL + "/schools/";// 请假审批
    public final static String VACATE_MY_URL = BASE_URL + "/leaves";//我的请假信息
    public final static String HOME_XYDT_URL = BASE_URL + "/events";//首页学校动态
    /**
     * Already carries a query, so any further parameter must be joined with "&", not "?".
     */
    public final static String COURSE_TABLE_URL = BASE_URL + "/course2/list?mobile=1"; //课程表接口
    public final static String CLASS_URL = BASE_URL + "/grades/";//生成课件地址
    /**
     * The id goes straight after "=", so student id 42 gives
     * ".../get_by_student_id?student_id=42".
     */
    public final static String HOME_GRADE_URL = BASE_URL + "/exams/get_by_student_id?student_id=";//成绩  在后面添加学生id
    /**
     * Ends in "?", so the caller adds "key=value" pairs, joined with "&".
     */
    public final static String STUDENT_ATTENDANCE_URL = BASE_URL + "/kqj/checkworks?";//学生考勤
    public final static String TEACHER_STATISTICS_URL = BASE_URL + "/kqj/checkworks?klass_id=";//班级考勤
    /**
     * Both date parameters are already present and empty; adding "&start_date=..." to the end
     * would send that parameter twice, so a filtered request must rebuild the query.
     */
    public final static String MESSAGES_SEND_URL = BASE_URL + "/message_texts/sent?start_date=&end_date=";//发送信息地址 尾部位空表示全部
    public final static String MESSAGES_RECEIVED_URL = BASE_URL + "/message_texts/received_sms?start_date=&end_date=";//接收信息地址 尾部位空表示全部
    /**
     * The message id is added straight after "=".
     */
    public final static String MESSAGES_REPLY_LIST_URL = BASE_URL + "/message_texts/replied?message_id=";// 短信息回复列表
    public final static String MESSAGES_URL = BASE_URL + "/message_texts";// 短信息
    public final static String MESSAGES_REPLY_INFO_URL = BASE_URL + "/message_texts/reply";//短信息回复
    public final static String MESSAGES_ATTACH_URL = BASE_URL + "/message_attachs";//短信息上传附件
    public final static String MESSAGES_RECEIVER_URL = BASE_URL + "/schools/";// 短信息接收人
    public final static String GRADE_URL = BASE_URL + "/schools/";
    /**
     * Unlike the "/grades/" prefix above, this is a full path.
     */
    public final static String GRADE_STATISTICS_URL = BASE_URL + "/grades/mobile_klasses";//成绩统计
    /**
     * The entries down to the appointments address share the "/api/v2" prefix.
     */
    public final static String KJ_URL = BASE_URL + "/api/v2/course_ware";//获取列表信息
    public final static String TK_URL = BASE_URL + "/api/v2/test_bank";//题库
    public final static String WK_URL = BASE_URL + "/api/v2/micro_lecture";//获取微课列表
    /**
     * Same path as WK_URL plus a trailing "/", so an id and a sub-path can be added.
     */
    public final static String WK_COMMENTS_URL = BASE_URL + "/api/v2/micro_lecture/"; //发表评论
    public final static String WK_YUEKE_URL = BASE_URL + "/api/v2/micro_lecture/appointments";// 约课

    /**
     * The three collection lists differ only in their last path segment.
     */
    public final static String MY_KJ_COLLECT_URL = BASE_URL + "/api/v2/my/collect/course_ware"; // 获取我的课件收藏列表
    public final static String MY_WK_COLLECT_URL = BASE_URL + "/api/v2/my/collect/micro_lecture";
    public final static String MY_TK_COLLECT_URL = BASE_URL + "/api/v2/my/collect/test_bank";
    public final static String MY_CONSULT_URL = BASE_URL + "/api/v2/my/consults";
    public final static String OBTAIN_CONSULT_OBJECT_URL = BASE_URL + "/api/v2/consultations/get_teachers";
    public final static String SOURCE_CONSULT_URL = BASE_URL + "/api/v2/consultations";
    public final static String MY_PACT_URL = BASE_URL + "/api/v2/my/appointments";
    /**
     * Ends in "/", so an appointment id is added.
     */
    public final static String MY_PACT_DETAIL_URL = BASE_URL + "/api/v2/micro_lecture_appointment/";
    /*  学分值接口*/
    public final static String ALLBEAN_URL = BASE_URL + "/credit_shop/api/credit_shops"; // 首页
    public final static String BEAN_URL = BASE_URL + "/credit_shop/api/credit_shops?product_category_id=";//根据商品分类ID获取商品，在后面拼接
    public final static String BEAN_DETAILS_URL = BASE_URL + "/credit_shop/api/products/"; // 获取商品详情，后面拼接product_id
    public final static String BEAN_MY = BASE_URL + "/credit_shop/api/credit_shops/user_credit"; // 获取学分值
    /**
     * The "tp" value is fixed in the query, so callers send this address unchanged.
     */
    public final static String BEAN_RECORD = BASE_URL + "/credit_shop/api/credit_shops/my_credit_deatil?tp=8,9"; // 获取兑换记录
    public final static String ACTIVITY_DETAILS_URL = BASE_URL + "/credit_shop/api/activities/";// 获取描述信息地址+ activity_id
    /**
     * Has the same text as ACTIVITY_DETAILS_URL, so the two requests differ only in what callers
     * add after it.
     */
    public final static String ACTIVITY_DETAILS_LOTTERY_DRAW_URL = BASE_URL + "/credit_shop/api/activities/";// 参与抽奖
    public final static String ALLACTIVITY_URL = BASE_URL + "/credit_shop/api/activities";// 获取活动列表
    public final static String CARD_ORDER_URL = BASE_URL + "/credit_shop/api/credit_shops/add_cart_to_order";// 购物车生成订单
    /**
     * The order number is added after the trailing "/".
     */
    public final static String GET_CREDIT_ORDER_URL = BASE_URL + "/credit_shop/api/orders/";// 获取实物学分兑换订单,订单编号
    public final static String ACCOUNT_STUDENT_URL = BASE_URL + "/students/";// 学生账户接口 students/:id
    public final static String ACCOUNT_TEACHER_URL = BASE_URL + "/teachers/";// 教师账户接口 teachers/:id
    public final static String ACCOUNT_FEEDBACK_URL = BASE_URL + "/feedbacks";// 意见反馈
    public final static String ADDRESS_URL = BASE_URL + "/addresses";// 我的地址接口

    public final static int LIST_NUM = 10;// 列表一次加载10条
    public final static int CODE_TIME = 60;// 验证码记时

    /**
     * These paths begin with "/" and share the "/welnelia/" folder, so they are meant to be added
     * to a storage root directory.
     */
    public final static String IMAGE_CACHE_DIR = "/welnelia/image_cache/"; // 图片缓存目录
    public final static String IMAGE_CROP_PNG = "/welnelia/image_crop.png"; //  裁剪后的头像

    public final static String VOICE_DIR = "/welnelia/voice.amr"; // 录音文件
    /**
     * The request codes run from 50001 to 50007 and must stay distinct so a returned result can be
     * matched to its request. All of them fit in 16 bits (below 65536), the limit the support
     * FragmentActivity sets on request codes.
     */
    public final static int CAMERA_REQUEST_CODE = 50001;
    public final static int IMAGE_REQUEST_CODE = 50002;
    public final static int VOTE_CODE = 50003; // 问卷调查
    public final static int CLASS_CODE = 50004;//生成课件
    public final static int HYGIENE_CODE = 50005;//卫生检查
    public final static int DISCIPLINE_CODE = 50006;//纪律检查
    public final static int NOTICE_CONTACT_CODE = 50007;//通知联系人

    /**
     * 发送广播的标志
     */
    public final static String BROADCAST_NEWS_TAG = "com.welnelia.tfanaizhong.broadcast.add.news";     // 通知中心

    /*本校通知*/
    public final static String BROADCAST_MESSAGE_TAG = "com.welnelia.tfanaizhong.broadcast.add.message"; // 消息中心

    /**
     * Each action string starts with the app package name, and a receiver registered for one
     * action gets only that action.
     */
    public final static String BROADCAST_DISCIPLINE_HYGIENE_TAG = "com.welnelia.tfanaizhong.broadcast.add.dishyg"; // 纪律卫生检查

    public final static String BROADCAST_REPAIRS_TAG = "com.welnelia.tfanaizhong.broadcast.add.repairs"; // 报修

    public final static String BROADCAST_VACATE_TAG = "com.welnelia.tfanaizhong.broadcast.add.vacate"; // 请假

    public final static String BROADCAST_ADDRESS_TAG = "com.welnelia.tfanaizhong.broadcast.address"; // 收货地址

    /**
     * Action matching is case-sensitive, which matters for the mixed-case "KJcollect" action
     * below.
     */
    public final static String BROADCAST_MESSAGE_CONTACTS_TAG = "com.welnelia.tfanaizhong.broadcast.message.contacts"; //发短信的通讯录
    /*课件*/
    public final static String BROADCAST_KJ_TAG = "com.welnelia.tfanaizhong.broadcast.kjclass"; // 课件列表刷新

    public final static String BROADCAST_KJ_COLLECT_TAG = "com.welnelia.tfanaizhong.broadcast.KJcollect"; // 课件收藏

    public final static String BROADCAST_TK_COLLECT_TAG = "com.welnelia.tfanaizhong.broadcast.tkcollect"; // 题库收藏

    public final static String BROADCAST_WK_COLLECT_TAG = "com.welnelia.tfanaizhong.broadcast.wkcollect"; // 微课收藏

    /*题库*/
    public final static String BROADCAST_TK_TAG = "com.welnelia.tfanaizhong.broadcast.tkclass"; // 题库列表刷新

    /*微课*/
    public final static String BROADCAST_WK_TAG = "com.welnelia.tfanaizhong.broadcast.wkclass"; // 微课列表刷新
    /**
     * A separate action from the micro-lecture list refresh, so a receiver for one of them does
     * not get the other.
     */
    public final static String BROADCAST_WK_REPLAYS_TAG = "com.welnelia.tfanaizhong.broadcast.wkreplays"; // 微课回复列表刷新

    /*客服咨询*/
    public final static String BROADCAST_CONSULT_TAG = "com.welnelia.tfanaizhong.broadcast.consult";

    /*约课*/
    public final static String BROADCAST_PACT_TAG = "com.welnelia.tfanaizhong.broadcast.pact";

    /*问卷调查*/
    public final static String BROADCAST_VOTE_TAG = "com.welnelia.tfanaizhong.broadcast.vote";
}
