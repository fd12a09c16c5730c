package com.melnelor.dasc.dictionary;

import com.melnelor.dasc.dictionary.impl.jpa.DictionaryEntity;

import java.util.List;

/**
 * 数据字典
 */
public interface DictionaryDmn {

	/**
	 * 字典项，不存在时返回null
	 */
	DictionaryEntity findByGuid(String guid);

	/**
	 * 该类型的所有字典项，没有时返回空列表
	 */
	List<DictionaryEntity> findByType(String type);

	/**
	 * 该标记的字典项，不存在时返回null
	 */
	DictionaryEntity findByMark(String mark);
}
