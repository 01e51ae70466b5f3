package com.drameto.impl;

/**
 * 其作用在于 将DisplayImageOptions 的初始化放到一个配置文件中，可以在任何界面调用。
 *
 */
public interface ImageLoaderOptionImpl
{
	/**
	 * Implementations build the shared display options here so any screen can reuse them.
	 */
	void initOption();
}
