package com.valtelin.sdk.core.review;

/**
 * 自定义上报事件
 */
public class ReportConstantName {
    /**
     * 评分弹框打开
     */
    public static final String DISPLAY = "display";
    /**
     * 点击评分弹框关闭
     */
    public static final String CLOSE = "close";
    /**
     * 点击评分弹框确定
     */
    public static final String CONFIRM = "confirm";
    /**
     * 点击评分弹窗"取消"按钮
     */
    public static final String CANCEL = "cancel";
    /**
     * 手动输入评价点击提交
     */
    public static final String SUBMIT = "submit";
    /**
     * 去商店评分
     */
    public static final String GO_TO_STORE = "store";
    /**
     * 打开内部评分弹窗
     */
    public static final String IN_APP_SCORE = "in_app_score";
    /**
     * 填写好评
     */
    public static final String RATE_SCORE = "score";
    /**
     * 去投诉
     */
    public static final String GO_TO_COMPLAIN = "complain";
    /**
     * 空文本
     */
    public static final String TEXT_EMPTY = "text_empty";
    /**
     * 立即更新
     */
    public static final String UPDATE = "update";
    
}
