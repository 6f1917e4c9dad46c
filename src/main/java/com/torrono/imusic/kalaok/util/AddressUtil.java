/*
 * Serves a fixed table in which each row starts with a province name followed by its cities.
 * getInstance hands out one shared object. getChinaProvinces maps each row index to that row's
 * first entry. getCitysFromProvince takes the same index and returns the rest of the row, so the
 * map's keys are the positions to pass back.
 */
package com.torrono.imusic.kalaok.util;

import java.util.HashMap;

/**
 * China's 34 provincial divisions, keyed 0..33 in list order, with some cities of each. The
 * municipalities and the two special regions have no city list.
 */
public class AddressUtil {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static AddressUtil mInstance;

	/**
	 * The row index is the province key, so inserting or reordering rows changes every key handed
	 * out earlier; single-entry rows yield no city list.
	 */
	private static final String[][] DATA = {
		{ "北京" },
		{ "天津" },
		{ "上海" },
		{ "重庆" },
		{ "河北", "石家庄", "唐山", "秦皇岛", "邯郸", "保定", "张家口", "承德", "沧州", "廊坊" },
		{ "山西", "太原", "大同", "阳泉", "长治", "晋城", "晋中", "运城", "临汾" },
		{ "内蒙古", "呼和浩特", "包头", "乌海", "赤峰", "通辽", "鄂尔多斯", "呼伦贝尔" },
		{ "辽宁", "沈阳", "大连", "鞍山", "抚顺", "本溪", "丹东", "锦州", "营口" },
		{ "吉林", "长春", "吉林", "四平", "辽源", "通化", "白山", "松原", "延边" },
		{ "黑龙江", "哈尔滨", "齐齐哈尔", "鸡西", "鹤岗", "大庆", "伊春", "佳木斯", "牡丹江" },
		{ "江苏", "南京", "无锡", "徐州", "常州", "苏州", "南通", "连云港", "扬州" },
		{ "浙江", "杭州", "宁波", "温州", "嘉兴", "湖州", "绍兴", "金华", "台州" },
		{ "安徽", "合肥", "芜湖", "蚌埠", "淮南", "马鞍山", "安庆", "黄山", "阜阳" },
		{ "福建", "福州", "厦门", "莆田", "三明", "泉州", "漳州", "南平", "龙岩" },
		{ "江西", "南昌", "景德镇", "萍乡", "九江", "新余", "赣州", "吉安", "上饶" },
		{ "山东", "济南", "青岛", "淄博", "枣庄", "烟台", "潍坊", "济宁", "威海" },
		{ "河南", "郑州", "开封", "洛阳", "平顶山", "安阳", "新乡", "焦作", "南阳" },
		{ "湖北", "武汉", "黄石", "十堰", "宜昌", "襄阳", "荆州", "孝感", "黄冈" },
		{ "湖南", "长沙", "株洲", "湘潭", "衡阳", "邵阳", "岳阳", "常德", "张家界" },
		{ "广东", "广州", "深圳", "珠海", "汕头", "佛山", "江门", "湛江", "东莞" },
		{ "广西", "南宁", "柳州", "桂林", "梧州", "北海", "钦州", "玉林", "百色" },
		{ "海南", "海口", "三亚", "三沙", "儋州" },
		{ "四川", "成都", "自贡", "攀枝花", "泸州", "德阳", "绵阳", "宜宾", "南充" },
		{ "贵州", "贵阳", "六盘水", "遵义", "安顺", "毕节", "铜仁" },
		{ "云南", "昆明", "曲靖", "玉溪", "保山", "昭通", "丽江", "大理", "西双版纳" },
		{ "西藏", "拉萨", "日喀则", "昌都", "林芝", "山南", "那曲" },
		{ "陕西", "西安", "铜川", "宝鸡", "咸阳", "渭南", "延安", "汉中", "榆林" },
		{ "甘肃", "兰州", "嘉峪关", "金昌", "白银", "天水", "武威", "张掖", "酒泉" },
		{ "青海", "西宁", "海东", "海北", "海南", "果洛", "玉树", "海西" },
		{ "宁夏", "银川", "石嘴山", "吴忠", "固原", "中卫" },
		{ "新疆", "乌鲁木齐", "克拉玛依", "吐鲁番", "哈密", "昌吉", "伊犁", "喀什", "和田" },
		{ "台湾", "台北", "新北", "桃园", "台中", "台南", "高雄", "基隆", "新竹" },
		{ "香港" },
		{ "澳门" },
	};

	public static AddressUtil getInstance() {
		if (mInstance == null) {
			mInstance = new AddressUtil();
		}
		return mInstance;
	}

	//省份，按列表位置编号
	public HashMap<Integer, String> getChinaProvinces() {
		// A fresh map is built on every call, so changing it leaves the table untouched.
		HashMap<Integer, String> provinces = new HashMap<Integer, String>();
		for (int i = 0; i < DATA.length; i++) {
			provinces.put(i, DATA[i][0]);
		}
		return provinces;
	}

	//某省的城市，该省没有城市或位置越界时返回null
	public String[] getCitysFromProvince(int position) {
		// For example, position 0 has a one-entry row and position 34 is past the last row, so
		// both return null.
		if (position < 0 || position >= DATA.length || DATA[position].length < 2) {
			return null;
		}
		// The Hainan row holds five entries, which gives four cities.
		String[] citys = new String[DATA[position].length - 1];
		// Copying from index 1 skips the province name and gives the caller its own array.
		System.arraycopy(DATA[position], 1, citys, 0, citys.length);
		return citys;
	}
}
