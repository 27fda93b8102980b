package com.draroren.pm.compress;

import java.io.File;

/**
 * 图片压缩的回调，都在主线程
 */
public interface CompressListener {

	/** 开始压缩 */
	void onStart();

	/** 压缩完成，file 为压缩后的文件 */
	void onSuccess(File file);

	/** 压缩失败 */
	void onError(Throwable e);
}
