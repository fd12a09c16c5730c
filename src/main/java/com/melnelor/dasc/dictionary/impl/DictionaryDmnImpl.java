/*
 * Service that reads dictionary entries through DictionaryRepo by guid, by type or by mark.
 */
package com.melnelor.dasc.dictionary.impl;

import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.dictionary.DictionaryDmn;
import com.melnelor.dasc.dictionary.impl.jpa.DictionaryEntity;
import com.melnelor.dasc.dictionary.impl.jpa.DictionaryRepo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DictionaryDmnImpl implements DictionaryDmn {

	@Autowired
	DictionaryRepo dictionaryRepo;

	@Override
	public DictionaryEntity findByGuid(String guid) {
		// A blank guid returns null without querying the repository.
		return StringUtil.isBlank(guid) ? null : dictionaryRepo.findByGuid(guid);
	}

	/**
	 * 按排序号排序
	 */
	@Override
	public List<DictionaryEntity> findByType(String type) {
		// No blank check here: the type goes straight to the repository query.
		return dictionaryRepo.findByTypeOrderBySortNo(type);
	}

	@Override
	public DictionaryEntity findByMark(String mark) {
		// Same blank guard as findByGuid, applied to the mark.
		return StringUtil.isBlank(mark) ? null : dictionaryRepo.findByMark(mark);
	}
}
