/*
 * Holds ERRORCODE, the outcome values passed to MODCallback.execute.
 */
package com.telvolia.yslpublicapp.common;

//#region 全局定义
//基本类型通用定义
public class DONERESULT {
	// #region 通用常量定义
	// 服务执行结果
	public static enum ERRORCODE {
		SUCCESS, FAILED, FAILED_WEBSERVICE_INITIALIZED, FAILED_UPDATEAPP
	};

	// #endregion
}
