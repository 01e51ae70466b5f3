-- Stand-in site data (stubs/site): schema and seed of the stub web service, loaded fresh by site.SiteServer at each start/reset.

-- Sites: signing key, trial state and share flags per site id (site 2's trial is over).
CREATE TABLE Sites (Id INTEGER PRIMARY KEY, Name TEXT, SiteKey TEXT, TrialOver INTEGER, IsOpenMobile INTEGER, IsOpenPC INTEGER);
INSERT INTO Sites VALUES (1, '示例站点', '5d1c7e0a93b24f68', 0, 1, 1), (2, '试用站点', '5d1c7e0a93b24f68', 1, 1, 1);

-- APP config values per site: 11164 "n,versionCode", 11169 the newest package.
CREATE TABLE T_AppConfig (SiteId INTEGER, Id INTEGER, Value TEXT);
INSERT INTO T_AppConfig VALUES (1, 11164, '2,2'), (1, 11169, 'http://localhost:18089/Private/update/zalvotro.apk');

-- Tables registered under a tableId (GetByTableId, Post, the sections' App_Table / App_TypeTable).
CREATE TABLE T_Tables (Id INTEGER PRIMARY KEY, Name TEXT);
INSERT INTO T_Tables VALUES (2, 'T_Feedback'), (3, 'T_FeedbackTypes'), (8, 'T_Navigate'),
	(101, 'T_AboutTypes'), (102, 'T_About'), (103, 'T_NewsTypes'), (104, 'T_News'), (105, 'T_ProductTypes'),
	(106, 'T_Products'), (107, 'T_SolutionTypes'), (108, 'T_Solutions'), (109, 'T_Contact');

-- Sections (tableId 8); a navigateId is a section id: source 1 reads App_TypeTable, source 2 App_Table.
CREATE TABLE T_Navigate (Id INTEGER PRIMARY KEY, App_Name TEXT, App_Description TEXT, App_Table INTEGER, App_TypeTable INTEGER, App_IsShow INTEGER, [Order] INTEGER);
INSERT INTO T_Navigate VALUES
	(1, '关于我们', '公司简介与企业文化', 102, 101, 1, 4),
	(2, '新闻资讯', '公司新闻与行业动态', 104, 103, 1, 6),
	(3, '产品中心', '全部产品分类', 106, 105, 1, 5),
	(4, '解决方案', '行业解决方案', 108, 107, 1, 3),
	(7, '联系我们', '联系方式', 109, NULL, 1, 1),
	(9, '在线留言', '意见与建议', 2, 3, 1, 2),
	(5, '招聘信息', '未开放的栏目', NULL, NULL, 0, 7);

-- Category tables: ParentId -1 at the top; ParentIDList holds the ancestors between commas.
CREATE TABLE T_AboutTypes (Id INTEGER PRIMARY KEY, App_Name TEXT, ParentId INTEGER, ParentIDList TEXT, App_IsShow INTEGER, [Order] INTEGER);
INSERT INTO T_AboutTypes VALUES (11, '公司简介', -1, ',', 1, 1), (12, '企业文化', -1, ',', 1, 2), (13, '发展历程', -1, ',', 1, 3);

CREATE TABLE T_NewsTypes (Id INTEGER PRIMARY KEY, App_Name TEXT, ParentId INTEGER, ParentIDList TEXT, App_IsShow INTEGER, [Order] INTEGER);
INSERT INTO T_NewsTypes VALUES (21, '公司新闻', -1, ',', 1, 1), (22, '行业动态', -1, ',', 1, 2), (23, '停用分类', -1, ',', 0, 3);

CREATE TABLE T_SolutionTypes (Id INTEGER PRIMARY KEY, App_Name TEXT, ParentId INTEGER, ParentIDList TEXT, App_IsShow INTEGER, [Order] INTEGER);
INSERT INTO T_SolutionTypes VALUES (81, '智能制造方案', -1, ',', 1, 1), (82, '仓储物流方案', -1, ',', 1, 2);

-- Product categories: 31 has a three-level tree below it (41, 42; 51, 52, 53; 61, 62), 32 has none.
CREATE TABLE T_ProductTypes (Id INTEGER PRIMARY KEY, App_Name TEXT, ParentId INTEGER, ParentIDList TEXT, App_IsShow INTEGER, [Order] INTEGER);
INSERT INTO T_ProductTypes VALUES
	(31, '工业设备', -1, ',', 1, 1),
	(32, '办公用品', -1, ',', 1, 2),
	(41, '数控机床', 31, ',31,', 1, 1),
	(42, '包装机械', 31, ',31,', 1, 2),
	(51, '立式加工中心', 41, ',31,41,', 1, 1),
	(52, '卧式加工中心', 41, ',31,41,', 1, 2),
	(53, '灌装设备', 42, ',31,42,', 1, 1),
	(61, '三轴立式', 51, ',31,41,51,', 1, 1),
	(62, '五轴立式', 51, ',31,41,51,', 1, 2);

CREATE TABLE T_FeedbackTypes (Id INTEGER PRIMARY KEY, App_Name TEXT, App_IsShow INTEGER, [Order] INTEGER);
INSERT INTO T_FeedbackTypes VALUES (91, '产品咨询', 1, 3), (92, '售后服务', 1, 2), (93, '意见建议', 1, 1), (94, '已停用类型', 0, 4);

-- Feedback messages (tableId 2): filled by Post.
CREATE TABLE T_Feedback (Id INTEGER PRIMARY KEY AUTOINCREMENT, TypeId INTEGER, DeviceID TEXT, Content TEXT, Mobile TEXT, Email TEXT, SubmitContent TEXT, DateTime TEXT);

CREATE TABLE T_About (Id INTEGER PRIMARY KEY, TypeId INTEGER, Title TEXT, App_Content TEXT, RelatedImages TEXT, App_IsShow INTEGER, [Order] INTEGER);
INSERT INTO T_About VALUES
	(111, 11, '公司简介', '<p>示例科技有限公司专注于工业自动化设备的研发与制造。</p><p><img src="/Private/NewsImgs/a.png"></p><p><a href="/about/company.html">了解更多</a></p>', 'n1.png,n2.png', 1, 1),
	(112, 12, '企业文化', '<p>诚信、创新、协作、共赢。</p><p><img src="/Private/NewsImgs/n2.png"></p>', 'n2.png', 1, 1),
	(113, 13, '发展历程', '<p>2003 年公司成立，2009 年新厂区落成，2014 年进入海外市场。</p>', 'n3.png', 1, 1);

CREATE TABLE T_News (Id INTEGER PRIMARY KEY, TypeId INTEGER, Title TEXT, ClickCount INTEGER, DateTime TEXT, App_Content TEXT, App_ImageUrl TEXT, App_IsShow INTEGER, [Order] INTEGER);
INSERT INTO T_News VALUES
	(201, 21, '公司荣获年度创新企业称号', 8, '2014-05-01 09:30:00', '<p>公司荣获年度创新企业称号。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n1.png', 1, 1),
	(202, 21, '新厂区正式投入使用', 11, '2014-05-02 09:30:00', '<p>新厂区正式投入使用。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n2.png', 1, 2),
	(203, 21, '参加国际工业博览会', 14, '2014-05-03 09:30:00', '<p>公司参加国际工业博览会。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n3.png', 1, 3),
	(204, 21, '与高校共建联合实验室', 17, '2014-05-04 09:30:00', '<p>与高校共建联合实验室。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n1.png', 1, 4),
	(205, 21, '员工表彰大会召开', 20, '2014-05-05 09:30:00', '<p>员工表彰大会召开。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n2.png', 1, 5),
	(206, 21, '新一代控制系统发布', 23, '2014-05-06 09:30:00', '<p>新一代控制系统发布。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n3.png', 1, 6),
	(207, 21, '通过质量管理体系复审', 26, '2014-05-07 09:30:00', '<p>通过质量管理体系复审。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n1.png', 1, 7),
	(208, 21, '举办客户技术交流会', 29, '2014-05-08 09:30:00', '<p>举办客户技术交流会。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n2.png', 1, 8),
	(209, 21, '海外分公司成立', 32, '2014-05-09 09:30:00', '<p>海外分公司成立。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n3.png', 1, 9),
	(210, 21, '安全生产月活动启动', 35, '2014-05-10 09:30:00', '<p>安全生产月活动启动。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n1.png', 1, 10),
	(211, 21, '新产品通过国家级鉴定', 38, '2014-05-11 09:30:00', '<p>新产品通过国家级鉴定。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n2.png', 1, 11),
	(212, 21, '公益助学活动圆满结束', 41, '2014-05-12 09:30:00', '<p>公益助学活动圆满结束。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n3.png', 1, 12),
	(213, 21, '智能工厂示范项目验收', 44, '2014-05-13 09:30:00', '<p>智能工厂示范项目验收。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n1.png', 1, 13),
	(214, 21, '荣获省级科技进步奖', 47, '2014-05-14 09:30:00', '<p>荣获省级科技进步奖。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n2.png', 1, 14),
	(215, 21, '公司官网全新改版上线', 50, '2014-05-15 09:30:00', '<p>公司官网全新改版上线，<a href="/news/215.html">查看原文</a>。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n3.png', 1, 15),
	(216, 21, '内部通知（不公开）', 3, '2014-05-16 09:30:00', '<p>内部通知。</p>', 'n1.png', 0, 16),
	(221, 22, '行业标准修订征求意见', 6, '2014-06-03 10:15:00', '<p>行业标准修订征求意见。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n2.png', 1, 1),
	(222, 22, '制造业数字化转型报告发布', 9, '2014-06-06 10:15:00', '<p>制造业数字化转型报告发布。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n3.png', 1, 2),
	(223, 22, '上半年机床行业运行情况', 5, '2014-06-09 10:15:00', '<p>上半年机床行业运行情况。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n1.png', 1, 3);

CREATE TABLE T_Solutions (Id INTEGER PRIMARY KEY, TypeId INTEGER, Title TEXT, ClickCount INTEGER, DateTime TEXT, App_Content TEXT, App_ImageUrl TEXT, App_IsShow INTEGER, [Order] INTEGER);
INSERT INTO T_Solutions VALUES
	(401, 81, '数控车间自动化改造方案', 7, '2014-07-01 14:20:00', '<p>数控车间自动化改造方案。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n1.png', 1, 1),
	(402, 81, '设备远程运维方案', 4, '2014-07-03 14:20:00', '<p>设备远程运维方案。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n2.png', 1, 2),
	(403, 81, '柔性生产线规划方案', 9, '2014-07-05 14:20:00', '<p>柔性生产线规划方案。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n3.png', 1, 3),
	(404, 82, '智能仓储管理方案', 6, '2014-07-07 14:20:00', '<p>智能仓储管理方案。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n1.png', 1, 1),
	(405, 82, '冷链物流监控方案', 2, '2014-07-09 14:20:00', '<p>冷链物流监控方案。</p><p><img src="/Private/NewsImgs/a.png"></p>', 'n2.png', 1, 2);

CREATE TABLE T_Products (Id INTEGER PRIMARY KEY, TypeId INTEGER, Name TEXT, DateTime TEXT, App_Introduce TEXT, Weight TEXT, ProductCode TEXT, App_SmallImageUrl TEXT, RelatedImages TEXT, App_IsShow INTEGER, [Order] INTEGER);
INSERT INTO T_Products VALUES
	(301, 31, '通用控制柜 KG-310', '2014-08-01 08:45:00', '<p>通用控制柜，适用于各类生产线。</p><p><img src="/Private/ProductImg/Small/p1.png"></p>', '85kg', 'KG-310', 'p1.png', 'p1.png,p2.png', 1, 1),
	(302, 31, '工业触摸屏 HM-070', '2014-08-02 08:45:00', '<p>七寸工业触摸屏。</p><p><img src="/Private/ProductImg/Small/p2.png"></p>', '1.5kg', 'HM-070', 'p2.png', 'p2.png', 1, 2),
	(303, 31, '伺服驱动器 SD-750', '2014-08-03 08:45:00', '<p>高性能伺服驱动器。</p><p><img src="/Private/ProductImg/Small/p3.png"></p>', '2kg', 'SD-750', 'p3.png', 'p3.png,p1.png', 1, 3),
	(304, 41, '数控车床 CK-6140', '2014-08-04 08:45:00', '<p>经济型数控车床。</p><p><img src="/Private/ProductImg/Small/p1.png"></p>', '2100kg', 'CK-6140', 'p1.png', 'p1.png', 1, 4),
	(305, 41, '数控铣床 XK-7132', '2014-08-05 08:45:00', '<p>立式数控铣床。</p><p><img src="/Private/ProductImg/Small/p2.png"></p>', '1800kg', 'XK-7132', 'p2.png', 'p2.png,p3.png', 1, 5),
	(306, 42, '自动包装机 BZ-260', '2014-08-06 08:45:00', '<p>全自动包装机。</p><p><img src="/Private/ProductImg/Small/p3.png"></p>', '650kg', 'BZ-260', 'p3.png', 'p3.png', 1, 6),
	(307, 51, '立式加工中心 VMC-850', '2014-08-07 08:45:00', '<p>立式加工中心，行程 850 毫米。</p><p><img src="/Private/ProductImg/Small/p1.png"></p>', '5300kg', 'VMC-850', 'p1.png', 'p1.png,p2.png', 1, 7),
	(308, 51, '立式加工中心 VMC-650', '2014-08-08 08:45:00', '<p>立式加工中心，行程 650 毫米。</p><p><img src="/Private/ProductImg/Small/p2.png"></p>', '4100kg', 'VMC-650', 'p2.png', 'p2.png', 1, 8),
	(309, 52, '卧式加工中心 HMC-630', '2014-08-09 08:45:00', '<p>卧式加工中心。</p><p><img src="/Private/ProductImg/Small/p3.png"></p>', '9800kg', 'HMC-630', 'p3.png', 'p3.png', 1, 9),
	(310, 53, '全自动灌装机 GZ-24', '2014-08-10 08:45:00', '<p>二十四头全自动灌装机。</p><p><img src="/Private/ProductImg/Small/p1.png"></p>', '900kg', 'GZ-24', 'p1.png', 'p1.png', 1, 10),
	(311, 61, '三轴立式加工中心 V3-855', '2014-08-11 08:45:00', '<p>三轴立式加工中心。</p><p><img src="/Private/ProductImg/Small/p2.png"></p>', '5600kg', 'V3-855', 'p2.png', 'p2.png,p1.png', 1, 11),
	(312, 61, '三轴高速钻攻中心 T3-540', '2014-08-12 08:45:00', '<p>三轴高速钻攻中心。</p><p><img src="/Private/ProductImg/Small/p3.png"></p>', '3200kg', 'T3-540', 'p3.png', 'p3.png', 1, 12),
	(313, 62, '五轴立式加工中心 V5-650', '2014-08-13 08:45:00', '<p>五轴联动立式加工中心。</p><p><img src="/Private/ProductImg/Small/p1.png"></p>', '7400kg', 'V5-650', 'p1.png', 'p1.png,p3.png', 1, 13),
	(314, 41, '停产车床 CK-6136', '2014-08-14 08:45:00', '<p>已停产。</p>', '2000kg', 'CK-6136', 'p2.png', 'p2.png', 0, 14),
	(321, 32, '办公打印机 DY-220', '2014-08-15 08:45:00', '<p>黑白激光打印机。</p><p><img src="/Private/ProductImg/Small/p2.png"></p>', '8kg', 'DY-220', 'p2.png', 'p2.png', 1, 1),
	(322, 32, '碎纸机 SZ-080', '2014-08-16 08:45:00', '<p>办公碎纸机。</p><p><img src="/Private/ProductImg/Small/p3.png"></p>', '6kg', 'SZ-080', 'p3.png', 'p3.png', 1, 2);

-- Contact text: its plain text starts "name phone ..." (ContactUs shares the first two words).
CREATE TABLE T_Contact (Id INTEGER PRIMARY KEY, App_Content TEXT, App_IsShow INTEGER, [Order] INTEGER);
INSERT INTO T_Contact VALUES
	(701, '<p>示例科技有限公司 服务热线：0571-87654321</p><p>地址：杭州市西湖区文三路 88 号</p><p>邮箱：info@example.com</p><p><img src="/Private/NewsImgs/a.png"></p>', 1, 1);
