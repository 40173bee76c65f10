package com.android.sensu.medical.control;

/**
 * Topics passed to Watcher.notify; each constant's comment names the change it signals.
 */
public enum IssueKey {
    FRESH_USER_INFO,//更新用户信息
    FRESH_ARTICLE_COLLECT,//文章收藏变化
    FRESH_ARTICLE_PRISE,//文章点赞变化
    TO_MAIN_PRODUCT,//到产品界面
    FRESH_ORDER_CASE,//刷新医疗检查订单
    FRESH_ORDER_BILL,//刷新收费记录
    FRESH_ORDER_INQUIRY,//刷新问诊
    PAPER_REPORT_BTN_GONE, //影像不上传底片  隐藏上传按钮
    KEYWORD, //获取商城关键词
    INTO_DOCTOR_INQUIRY, //从商城跳转至 预约问诊
    FRESH_ADDRESS, //刷新地址信息
    REFRESH_ORDER, //刷新订单列表
    REFRESH_COUPON, //刷新优惠券信息
    CHAT_FINISH, //关闭会话页面
    PAY_SUCCESS_WX, //微信支付成功
    MAIN_TO_HOME, //到首页
}
