package com.tormetro.utils;

/**
 * Integer message codes for handler messages.
 */
public interface MainHandlerConstant {
	// ===========================================================
	// Final Fields
	// ===========================================================
	
	/**
	 * 打印
	 */
	public static final int PRINT = 0;
	
	// =====================UI======================================
    /**
     * 改变键盘的状态
     */
    public static final int UI_CHANGE_INPUT_TEXT_SELECTION = 1;

    /**
     * 改變顯示合成文本
     */
    public static final int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
    
	// ===========================================================
	// MainActivtiy
	// ===========================================================

    /**
     * 初始化成功
     */
    public static final int INIT_SUCCESS = 2;
    
}
