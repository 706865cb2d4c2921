/*
 * Keeps one fixed table of ID document names and codes. From it, it derives the spinner's name
 * list and a name-to-code map in the same order. A spinner position therefore leads to a name, and
 * that name leads to the code sent with requests.
 */
package com.evvinia.appayassistex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 证件类型：下拉框显示名称，按代码顺序排列；名称对应的代码随请求发送。
 */
public final class IdTypeData {

	private static final String[][] ID_TYPES = {
			{ "身份证", "01" }, { "军官证", "02" }, { "护照", "03" }, { "回乡证", "04" },
			{ "台胞证", "05" }, { "警官证", "06" }, { "士兵证", "07" }, { "其它", "99" } };

	// 证件类型名称列表
	public static List<String> getIdTypeList() {
		List<String> list = new ArrayList<String>();
		for (String[] idType : ID_TYPES)
			list.add(idType[0]);
		return list;
	}

	// 名称 → 代码
	public static Map<String, String> getIdTypeMap() {
		// LinkedHashMap keeps table order. A duplicated name would keep only its last code.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String[] idType : ID_TYPES)
			map.put(idType[0], idType[1]);
		return map;
	}
}
