package com.rscja.infowedge.input;

import java.util.Map;

/**
 * Input source contract: bind the backing service, open the device, start and stop scans, and
 * deliver each result map to the listener.
 */
public interface IInput {

    void bindService();

    void unbindService();

    /**
     * 返回条码结果
     */
    interface OnInputListener {

        /**
         *
         * @param resultMap 解码结果
         * source - 数据来源
         * result - 解码结果码
         * symbology - 条码码制类型
         * decode_time - 解码时间
         * decode_data - 解码数据
         * code_string - 解码数据字符串
         */
        void onInputResult(Map<String, Object> resultMap);
    }

    /**
     * 打开设备
     *
     * @return 打开成功：true 打开失败：false
     */
    public boolean open();

    /**
     * 关闭设备
     */
    public void close();

    /**
     * 扫描
     */
    public boolean start();

    /**
     * 停止扫描
     */
    public void stop();

    /**
     * 设置系统输入监听
     */
    public void setInputListener(OnInputListener onInputListener);

    /**
     * 初始化相关配置
     */
    public boolean init();
}
