/*
 * Shared constants for the SOAP request tasks: a timeout, a page size, Handler result codes, SOAP
 * method name suffixes and request type keys. The tasks append a method name to WebApplication.URL
 * to form the SOAP action. They compare requestType against keys such as SEARCH and UPDATENEWS to
 * pick Message codes.
 */
package com.drameto.soap;

public class SoapConstants
{
	// 网络超时时间和获取数据差单位毫秒
	public static final int TIMEOUT = 5 * 1000;
	// 每页加载数量
	public static final int PAGESIZE = 12;

	/**
	 * The result codes 1000 to 1005 are kept apart from the small request keys below, which run
	 * from 1 to 12, plus UPDATE at 100.
	 */
	public static final int SUCCESS_RESULT = 1002;
	public static final int LOADING = 1001;
	public static final int NO_NET = 1000;
	public static final int FAIL_RESULT = 1003; // 访问失败
	public static final int FAIL_XML_RESULT = 1004; // 解析失败
	public static final int TIMEOUT_RESULT = 1005; // 连接超时
	// 方法
	public static final String GetByTableId = "GetByTableId";
	public static final String GetByNavigateId = "GetByNavigateId";
	public static final String GetByRelevanceData = "GetByRelevanceData";
	public static final String GetSiteService = "GetSiteService";
	public static final String GetContentWidthRelevantData = "GetContentWidthRelevantData";
	public static final String GetNewContents = "GetNewContents";

	// 更新
	public static final String UpdateNewsClickCount = "UpdateNewsClickCount";
	// xml 请求参数
	public static final String Post = "Post";
	// 接口KEY值
	public static final int GETBYTABLEID = 1; // 栏目分类
	/**
	 * Each key is a plain int; a receiver tells codes apart only by value, so keys and codes it
	 * handles together need distinct numbers.
	 */
	public static final int GETCATEGORY = 2; // 分类获取商品
	public static final int GETPRODUCT = 3; // 商品详情
	public static final int GETRELEVANCE = 4; // 关联商品
	public static final int GETTUIJIAN = 5; // 首页推荐
	public static final int GETSEARCH = 6; // 搜索商品
	public static final int POST = 7;
	public static final int GETNEWCONTENTS = 8;
	public static final int SEARCH = 9; // 搜索新闻标识
	public static final int NOWIFI_SEARCH = 10;
	// AppConfig
	public static final int UPDATE = 100;
	public static final String GetAPPConfig = "GetAPPConfig";
	// 获取AppConfig
	public static final int GETAPPCONFIG = 11;
	// 更新新闻标识
	public static final int UPDATENEWS = 12;
	// 获取站点服务
	public static final int GETSITESERVICE = 12;
}
