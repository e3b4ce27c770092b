/*
 * Holds the string keys under which a view event's fields are stored. Each constant's value is the
 * literal key text, so changing a value changes the key that is read or written.
 */
package com.valtelin.sdk.core.monitor.constants;

public class ViewParams {
    /**
     * 页面类型
     */
    public static final String VIEW_TYPE = "view_type";
    /**
     * 页面名称
     */
    public static final String SCREEN_NAME = "screen_name";
    /**
     * 控件id
     */
    public static final String VIEW_ID = "view_id";
    /**
     * 控件内容，用于标记点击了哪个按钮
     */
    public static final String VIEW_CONTENT = "view_content";
    /**
     * 控件位置
     */
    public static final String VIEW_POSITION = "view_position";
    /**
     * 扩展，后续有存储其他信息的话，放在这里，具体传什么，由你们来定
     */
    public static final String VIEW_INFO = "view_info";

    public static final String VIEW_CONTAINER = "view_container";
}
