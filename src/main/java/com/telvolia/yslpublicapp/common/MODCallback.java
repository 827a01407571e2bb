/*
 * Receives the outcome of asynchronous work as an ERRORCODE with an untyped payload, plus
 * download-size updates.
 */
package com.telvolia.yslpublicapp.common;

/**
 * 异步业务回调接口
 * 
 *
 */
public interface MODCallback {
	/**
	 * 回调方法
	 * @param result 执行结果
	 * @param param 范返回数据对象
	 */
	public abstract void execute(DONERESULT.ERRORCODE result,Object param);
    public abstract void onDownloadSize(int downloadSize);
}
