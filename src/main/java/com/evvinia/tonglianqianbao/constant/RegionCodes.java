/*
 * Translates full Chinese province and city names into six-digit region codes, using two static
 * lookup tables that are filled once during class initialization and only read afterwards.
 * Province entries end in 0000. City entries share their province's first two digits, so 广州市 maps
 * to 440100 under 广东省 at 440000. Callers either pass their own fallback to the OrDefault methods
 * or use the one-argument forms, which fall back to the codes this class stores for 上海市. Names
 * must match a key exactly: no trimming, suffix handling or partial matching is done.
 */
package com.evvinia.tonglianqianbao.constant;

import com.dratania.ofa.utils.ObjectUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members, so instances carry no state and all lookups go through the static
 * methods.
 */
public class RegionCodes {
	
	/**
	 * Keyed by the full province-level name including its suffix (省, 市, 自治区, 特别行政区). Values are
	 * six-digit strings ending in 0000. It is created at its declaration, so it already exists
	 * when the static block below fills it, because static initializers run in textual order.
	 */
	private static Map<String, String> provinceCodes = new HashMap<String, String>();
	/**
	 * Keyed by prefecture-level name and assigned inside the static block rather than at its
	 * declaration. The four municipalities appear here under the same names as in provinceCodes,
	 * each with its province code plus 0100. For example, 北京市 gives 110000 from one table and
	 * 110100 from this one.
	 */
	private static Map<String, String> cityCodes;
	
	static {
		// Each put adds one entry. A repeated key would replace the earlier value without warning,
		// because HashMap.put overwrites, so check for an existing key before adding a name.
		provinceCodes.put("北京市", "110000");
		provinceCodes.put("天津市", "120000");
		provinceCodes.put("河北省", "130000");
		provinceCodes.put("山西省", "140000");
		provinceCodes.put("内蒙古自治区", "150000");
		provinceCodes.put("辽宁省", "210000");
		provinceCodes.put("吉林省", "220000");
		provinceCodes.put("黑龙江省", "230000");
		provinceCodes.put("上海市", "310000");
		provinceCodes.put("江苏省", "320000");
		provinceCodes.put("浙江省", "330000");
		provinceCodes.put("安徽省", "340000");
		provinceCodes.put("福建省", "350000");
		provinceCodes.put("江西省", "360000");
		provinceCodes.put("山东省", "370000");
		provinceCodes.put("河南省", "410000");
		provinceCodes.put("湖北省", "420000");
		provinceCodes.put("湖南省", "430000");
		provinceCodes.put("广东省", "440000");
		provinceCodes.put("广西壮族自治区", "450000");
		provinceCodes.put("海南省", "460000");
		provinceCodes.put("重庆市", "500000");
		provinceCodes.put("四川省", "510000");
		provinceCodes.put("贵州省", "520000");
		provinceCodes.put("云南省", "530000");
		provinceCodes.put("西藏自治区", "540000");
		provinceCodes.put("陕西省", "610000");
		provinceCodes.put("甘肃省", "620000");
		provinceCodes.put("青海省", "630000");
		provinceCodes.put("宁夏回族自治区", "640000");
		provinceCodes.put("新疆维吾尔自治区", "650000");
		provinceCodes.put("台湾省", "710000");
		provinceCodes.put("香港特别行政区", "810000");
		provinceCodes.put("澳门特别行政区", "820000");
		
		// Must be assigned before the first cityCodes.put below; otherwise the block would throw
		// and class initialization would fail, making every lookup method unusable.
		cityCodes = new HashMap<String, String>();
		
		// The municipalities each get a single city entry whose code is the province code with
		// 0100, matching the one-argument city fallback pattern used for 上海市.
		cityCodes.put("北京市", "110100");
		cityCodes.put("天津市", "120100");
		
		// Entries are grouped by province, and each group's codes start with that province's two
		// digits, e.g. 石家庄市 130100 under 河北省 130000. The middle digits are not always consecutive
		// (黄山市 jumps from 安庆市's 340800 to 341000), so codes must be read from the table, not
		// computed from position.
		cityCodes.put("石家庄市", "130100");
		cityCodes.put("唐山市", "130200");
		cityCodes.put("秦皇岛市", "130300");
		cityCodes.put("邯郸市", "130400");
		cityCodes.put("邢台市", "130500");
		cityCodes.put("保定市", "130600");
		cityCodes.put("张家口市", "130700");
		cityCodes.put("承德市", "130800");
		cityCodes.put("沧州市", "130900");
		cityCodes.put("廊坊市", "131000");
		cityCodes.put("衡水市", "131100");
		
		cityCodes.put("太原市", "140100");
		cityCodes.put("大同市", "140200");
		cityCodes.put("阳泉市", "140300");
		cityCodes.put("长治市", "140400");
		cityCodes.put("晋城市", "140500");
		cityCodes.put("朔州市", "140600");
		cityCodes.put("晋中市", "140700");
		cityCodes.put("运城市", "140800");
		cityCodes.put("忻州市", "140900");
		cityCodes.put("临汾市", "141000");
		cityCodes.put("吕梁市", "141100");
		
		cityCodes.put("呼和浩特市", "150100");
		cityCodes.put("包头市", "150200");
		cityCodes.put("乌海市", "150300");
		cityCodes.put("赤峰市", "150400");
		cityCodes.put("通辽市", "150500");
		cityCodes.put("鄂尔多斯市", "150600");
		cityCodes.put("呼伦贝尔市", "150700");
		cityCodes.put("巴彦淖尔市", "150800");
		cityCodes.put("乌兰察布市", "150900");
		// Leagues in this group use higher middle digits than the numbered cities before them,
		// e.g. 兴安盟 152200 right after 乌兰察布市 150900. A caller must pass the name ending in 盟, since
		// that suffix is part of the key.
		cityCodes.put("兴安盟", "152200");
		cityCodes.put("锡林郭勒盟", "152500");
		cityCodes.put("阿拉善盟", "152900");
		
		cityCodes.put("沈阳市", "210100");
		cityCodes.put("大连市", "210200");
		cityCodes.put("鞍山市", "210300");
		cityCodes.put("抚顺市", "210400");
		cityCodes.put("本溪市", "210500");
		cityCodes.put("丹东市", "210600");
		cityCodes.put("锦州市", "210700");
		cityCodes.put("营口市", "210800");
		cityCodes.put("阜新市", "210900");
		cityCodes.put("辽阳市", "211000");
		cityCodes.put("盘锦市", "211100");
		cityCodes.put("铁岭市", "211200");
		cityCodes.put("朝阳市", "211300");
		cityCodes.put("葫芦岛市", "211400");
		
		cityCodes.put("长春市", "220100");
		cityCodes.put("吉林市", "220200");
		cityCodes.put("四平市", "220300");
		cityCodes.put("辽源市", "220400");
		cityCodes.put("通化市", "220500");
		cityCodes.put("白山市", "220600");
		cityCodes.put("松原市", "220700");
		cityCodes.put("白城市", "220800");
		cityCodes.put("延边朝鲜族自治州", "222400");
		
		cityCodes.put("哈尔滨市", "230100");
		cityCodes.put("齐齐哈尔市", "230200");
		cityCodes.put("鸡西市", "230300");
		cityCodes.put("鹤岗市", "230400");
		cityCodes.put("双鸭山市", "230500");
		cityCodes.put("大庆市", "230600");
		cityCodes.put("伊春市", "230700");
		cityCodes.put("佳木斯市", "230800");
		cityCodes.put("七台河市", "230900");
		cityCodes.put("牡丹江市", "231000");
		cityCodes.put("黑河市", "231100");
		cityCodes.put("绥化市", "231200");
		cityCodes.put("大兴安岭地区", "232700");
		
		
		// This value equals the literal used by getCityCode as its fallback, so a lookup of 上海市
		// and a failed lookup return the same code and cannot be told apart through that method.
		cityCodes.put("上海市", "310100");
		
		cityCodes.put("南京市", "320100");
		cityCodes.put("无锡市", "320200");
		cityCodes.put("徐州市", "320300");
		cityCodes.put("常州市", "320400");
		cityCodes.put("苏州市", "320500");
		cityCodes.put("南通市", "320600");
		cityCodes.put("连云港市", "320700");
		cityCodes.put("淮安市", "320800");
		cityCodes.put("盐城市", "320900");
		cityCodes.put("扬州市", "321000");
		cityCodes.put("镇江市", "321100");
		cityCodes.put("泰州市", "321200");
		cityCodes.put("宿迁市", "321300");
		
		cityCodes.put("杭州市", "330100");
		cityCodes.put("宁波市", "330200");
		cityCodes.put("温州市", "330300");
		cityCodes.put("嘉兴市", "330400");
		cityCodes.put("湖州市", "330500");
		cityCodes.put("绍兴市", "330600");
		cityCodes.put("金华市", "330700");
		cityCodes.put("衢州市", "330800");
		cityCodes.put("舟山市", "330900");
		cityCodes.put("台州市", "331000");
		cityCodes.put("丽水市", "331100");
		
		cityCodes.put("合肥市", "340100");
		cityCodes.put("芜湖市", "340200");
		cityCodes.put("蚌埠市", "340300");
		cityCodes.put("淮南市", "340400");
		cityCodes.put("马鞍山市", "340500");
		cityCodes.put("淮北市", "340600");
		cityCodes.put("铜陵市", "340700");
		cityCodes.put("安庆市", "340800");
		cityCodes.put("黄山市", "341000");
		cityCodes.put("滁州市", "341100");
		cityCodes.put("阜阳市", "341200");
		cityCodes.put("宿州市", "341300");
		cityCodes.put("六安市", "341500");
		cityCodes.put("亳州市", "341600");
		cityCodes.put("池州市", "341700");
		cityCodes.put("宣城市", "341800");
		
		cityCodes.put("福州市", "350100");
		cityCodes.put("厦门市", "350200");
		cityCodes.put("莆田市", "350300");
		cityCodes.put("三明市", "350400");
		cityCodes.put("泉州市", "350500");
		cityCodes.put("漳州市", "350600");
		cityCodes.put("南平市", "350700");
		cityCodes.put("龙岩市", "350800");
		cityCodes.put("宁德市", "350900");
		
		cityCodes.put("南昌市", "360100");
		cityCodes.put("景德镇市", "360200");
		cityCodes.put("萍乡市", "360300");
		cityCodes.put("九江市", "360400");
		cityCodes.put("新余市", "360500");
		cityCodes.put("鹰潭市", "360600");
		cityCodes.put("赣州市", "360700");
		cityCodes.put("吉安市", "360800");
		cityCodes.put("宜春市", "360900");
		cityCodes.put("抚州市", "361000");
		cityCodes.put("上饶市", "361100");
		
		cityCodes.put("济南市", "370100");
		cityCodes.put("青岛市", "370200");
		cityCodes.put("淄博市", "370300");
		cityCodes.put("枣庄市", "370400");
		cityCodes.put("东营市", "370500");
		cityCodes.put("烟台市", "370600");
		cityCodes.put("潍坊市", "370700");
		cityCodes.put("济宁市", "370800");
		cityCodes.put("泰安市", "370900");
		cityCodes.put("威海市", "371000");
		cityCodes.put("日照市", "371100");
		cityCodes.put("莱芜市", "371200");
		cityCodes.put("临沂市", "371300");
		cityCodes.put("德州市", "371400");
		cityCodes.put("聊城市", "371500");
		cityCodes.put("滨州市", "371600");
		cityCodes.put("菏泽市", "371700");
		
		cityCodes.put("郑州市", "410100");
		cityCodes.put("开封市", "410200");
		cityCodes.put("洛阳市", "410300");
		cityCodes.put("平顶山市", "410400");
		cityCodes.put("安阳市", "410500");
		cityCodes.put("鹤壁市", "410600");
		cityCodes.put("新乡市", "410700");
		cityCodes.put("焦作市", "410800");
		cityCodes.put("濮阳市", "410900");
		cityCodes.put("许昌市", "411000");
		cityCodes.put("漯河市", "411100");
		cityCodes.put("三门峡市", "411200");
		cityCodes.put("南阳市", "411300");
		cityCodes.put("商丘市", "411400");
		cityCodes.put("信阳市", "411500");
		cityCodes.put("周口市", "411600");
		cityCodes.put("驻马店市", "411700");
		
		cityCodes.put("武汉市", "420100");
		cityCodes.put("黄石市", "420200");
		cityCodes.put("十堰市", "420300");
		cityCodes.put("宜昌市", "420500");
		cityCodes.put("襄阳市", "420600");
		cityCodes.put("鄂州市", "420700");
		cityCodes.put("荆门市", "420800");
		cityCodes.put("孝感市", "420900");
		cityCodes.put("荆州市", "421000");
		cityCodes.put("黄冈市", "421100");
		cityCodes.put("咸宁市", "421200");
		cityCodes.put("随州市", "421300");
		cityCodes.put("恩施土家族苗族自治州", "422800");
		
		cityCodes.put("长沙市", "430100");
		cityCodes.put("株洲市", "430200");
		cityCodes.put("湘潭市", "430300");
		cityCodes.put("衡阳市", "430400");
		cityCodes.put("邵阳市", "430500");
		cityCodes.put("岳阳市", "430600");
		cityCodes.put("常德市", "430700");
		cityCodes.put("张家界市", "430800");
		cityCodes.put("益阳市", "430900");
		cityCodes.put("郴州市", "431000");
		cityCodes.put("永州市", "431100");
		cityCodes.put("怀化市", "431200");
		cityCodes.put("娄底市", "431300");
		cityCodes.put("湘西土家族苗族自治州", "433100");
		
		cityCodes.put("广州市", "440100");
		cityCodes.put("韶关市", "440200");
		cityCodes.put("深圳市", "440300");
		cityCodes.put("珠海市", "440400");
		cityCodes.put("汕头市", "440500");
		cityCodes.put("佛山市", "440600");
		cityCodes.put("江门市", "440700");
		cityCodes.put("湛江市", "440800");
		cityCodes.put("茂名市", "440900");
		cityCodes.put("肇庆市", "441200");
		cityCodes.put("惠州市", "441300");
		cityCodes.put("梅州市", "441400");
		cityCodes.put("汕尾市", "441500");
		cityCodes.put("河源市", "441600");
		cityCodes.put("阳江市", "441700");
		cityCodes.put("清远市", "441800");
		cityCodes.put("东莞市", "441900");
		cityCodes.put("中山市", "442000");
		cityCodes.put("潮州市", "445100");
		cityCodes.put("揭阳市", "445200");
		cityCodes.put("云浮市", "445300");
		
		cityCodes.put("南宁市", "450100");
		cityCodes.put("柳州市", "450200");
		cityCodes.put("桂林市", "450300");
		cityCodes.put("梧州市", "450400");
		cityCodes.put("北海市", "450500");
		cityCodes.put("防城港市", "450600");
		cityCodes.put("钦州市", "450700");
		cityCodes.put("贵港市", "450800");
		cityCodes.put("玉林市", "450900");
		cityCodes.put("百色市", "451000");
		cityCodes.put("贺州市", "451100");
		cityCodes.put("河池市", "451200");
		cityCodes.put("来宾市", "451300");
		cityCodes.put("崇左市", "451400");
		
		cityCodes.put("海口市", "460100");
		cityCodes.put("三亚市", "460200");
		cityCodes.put("三沙市", "460300");
		
		// Like the other municipalities, 重庆市 is a key in both tables with different values (500000
		// and 500100), so which table is queried decides the result.
		cityCodes.put("重庆市", "500100");
		
		cityCodes.put("成都市", "510100");
		cityCodes.put("自贡市", "510300");
		cityCodes.put("攀枝花市", "510400");
		cityCodes.put("泸州市", "510500");
		cityCodes.put("德阳市", "510600");
		cityCodes.put("绵阳市", "510700");
		cityCodes.put("广元市", "510800");
		cityCodes.put("遂宁市", "510900");
		cityCodes.put("内江市", "511000");
		cityCodes.put("乐山市", "511100");
		cityCodes.put("南充市", "511300");
		cityCodes.put("眉山市", "511400");
		cityCodes.put("宜宾市", "511500");
		cityCodes.put("广安市", "511600");
		cityCodes.put("达州市", "511700");
		cityCodes.put("雅安市", "511800");
		cityCodes.put("巴中市", "511900");
		cityCodes.put("资阳市", "512000");
		cityCodes.put("阿坝藏族羌族自治州", "513200");
		cityCodes.put("甘孜藏族自治州", "513300");
		cityCodes.put("凉山彝族自治州", "513400");
		
		cityCodes.put("贵阳市", "520100");
		cityCodes.put("六盘水市", "520200");
		cityCodes.put("遵义市", "520300");
		cityCodes.put("安顺市", "520400");
		cityCodes.put("毕节市", "520500");
		cityCodes.put("铜仁市", "520600");
		cityCodes.put("黔西南布依族苗族自治州", "522300");
		cityCodes.put("黔东南苗族侗族自治州", "522600");
		cityCodes.put("黔南布依族苗族自治州", "522700");
		
		cityCodes.put("昆明市", "530100");
		cityCodes.put("曲靖市", "530300");
		cityCodes.put("玉溪市", "530400");
		cityCodes.put("保山市", "530500");
		cityCodes.put("昭通市", "530600");
		cityCodes.put("丽江市", "530700");
		cityCodes.put("普洱市", "530800");
		cityCodes.put("临沧市", "530900");
		cityCodes.put("楚雄彝族自治州", "532300");
		cityCodes.put("红河哈尼族彝族自治州", "532500");
		cityCodes.put("文山壮族苗族自治州", "532600");
		cityCodes.put("西双版纳傣族自治州", "532800");
		cityCodes.put("大理白族自治州", "532900");
		cityCodes.put("德宏傣族景颇族自治州", "533100");
		cityCodes.put("怒江傈僳族自治州", "533300");
		cityCodes.put("迪庆藏族自治州", "533400");
		
		cityCodes.put("拉萨市", "540100");
		cityCodes.put("日喀则市", "540200");
		cityCodes.put("昌都市", "540300");
		cityCodes.put("林芝市", "540400");
		cityCodes.put("山南地区", "542200");
		cityCodes.put("那曲地区", "542400");
		cityCodes.put("阿里地区", "542500");
		
		cityCodes.put("西安市", "610100");
		cityCodes.put("铜川市", "610200");
		cityCodes.put("宝鸡市", "610300");
		cityCodes.put("咸阳市", "610400");
		cityCodes.put("渭南市", "610500");
		cityCodes.put("延安市", "610600");
		cityCodes.put("汉中市", "610700");
		cityCodes.put("榆林市", "610800");
		cityCodes.put("安康市", "610900");
		cityCodes.put("商洛市", "611000");
		
		cityCodes.put("兰州市", "620100");
		cityCodes.put("嘉峪关市", "620200");
		cityCodes.put("金昌市", "620300");
		cityCodes.put("白银市", "620400");
		cityCodes.put("天水市", "620500");
		cityCodes.put("武威市", "620600");
		cityCodes.put("张掖市", "620700");
		cityCodes.put("平凉市", "620800");
		cityCodes.put("酒泉市", "620900");
		cityCodes.put("庆阳市", "621000");
		cityCodes.put("定西市", "621100");
		cityCodes.put("陇南市", "621200");
		cityCodes.put("临夏回族自治州", "622900");
		cityCodes.put("甘南藏族自治州", "623000");
		
		cityCodes.put("西宁市", "630100");
		cityCodes.put("海东市", "630200");
		cityCodes.put("海北藏族自治州", "632200");
		cityCodes.put("黄南藏族自治州", "632300");
		cityCodes.put("海南藏族自治州", "632500");
		cityCodes.put("果洛藏族自治州", "632600");
		cityCodes.put("玉树藏族自治州", "632700");
		cityCodes.put("海西蒙古族藏族自治州", "632800");		
		
		cityCodes.put("银川市", "640100");
		cityCodes.put("石嘴山市", "640200");
		cityCodes.put("吴忠市", "640300");
		cityCodes.put("固原市", "640400");
		cityCodes.put("中卫市", "640500");
		
		// Several keys in this group end in 地区 or 自治州 rather than 市, e.g. 喀什地区 653100. A lookup
		// with just 喀什 finds nothing and returns the fallback.
		cityCodes.put("乌鲁木齐市", "650100");
		cityCodes.put("克拉玛依市", "650200");
		cityCodes.put("吐鲁番市", "650400");
		cityCodes.put("哈密地区", "652200");
		cityCodes.put("昌吉回族自治州", "652300");
		cityCodes.put("博尔塔拉蒙古自治州", "652700");
		cityCodes.put("巴音郭楞蒙古自治州", "652800");
		cityCodes.put("阿克苏地区", "652900");
		cityCodes.put("克孜勒苏柯尔克孜自治州", "653000");
		cityCodes.put("喀什地区", "653100");
		cityCodes.put("和田地区", "653200");
		cityCodes.put("伊犁哈萨克自治州", "654000");
		cityCodes.put("塔城地区", "654200");
		cityCodes.put("阿勒泰地区", "654300");
	}
	
	/**
	 * Falls back to 310000, the value stored for 上海市 in provinceCodes. An unknown or misspelled
	 * name such as 广东 (without 省) therefore returns that code rather than signalling a miss.
	 * Callers that must detect a miss should call getProvinceCodeOrDefault with their own
	 * sentinel.
	 */
	public static String getProvinceCode(String provinceNme) {
		return getProvinceCodeOrDefault(provinceNme, "310000");
	}
	
	/**
	 * Looks up provinceName by exact key match. HashMap.get returns null for an absent key, and
	 * also for a null name since no null key is ever stored. Any value that ObjectUtils.isEmpty
	 * reports as empty is replaced by defaultCode, which is returned as passed and may itself be
	 * null.
	 */
	public static String getProvinceCodeOrDefault(String provinceName, String defaultCode) {
		String result = provinceCodes.get(provinceName);
		// Example: 浙江省 finds 330000 and returns it, while 浙江 finds nothing, so defaultCode comes
		// back.
		return !ObjectUtils.isEmpty(result) ? result : defaultCode;
	}
	
	/**
	 * Falls back to 310100, the value stored for 上海市 in cityCodes. A province-level name such as
	 * 江苏省 is not a key in cityCodes, so it also yields 310100.
	 */
	public static String getCityCode(String cityName) {
		return getCityCodeOrDefault(cityName, "310100");
	}
	
	/**
	 * Uses the same exact-match rule as the province lookup but against cityCodes only. The two
	 * tables are never consulted together, so a province name passed here falls through to
	 * defaultCode.
	 */
	public static String getCityCodeOrDefault(String cityName, String defaultCode) {
		String result = cityCodes.get(cityName);
		// The fallback is taken whenever the map lookup gives nothing usable, so a name that is
		// present but mapped to an empty value would behave like a missing one.
		return !ObjectUtils.isEmpty(result) ? result : defaultCode;
	}
	
}
