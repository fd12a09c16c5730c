/*
 * Manages realms stored as RealmEntity, built on GenericDmnImpl over RealmRepo. It adds a
 * name-uniqueness count and paging sorted by sortNo then name. It also builds form metadata as
 * JSON with a suggested next sort number, and a save that accepts any Realm implementation.
 */
package com.melnelor.dasc.account.impl;

import com.alibaba.fastjson2.JSON;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.impl.jpa.RealmEntity;
import com.melnelor.dasc.account.impl.jpa.RealmRepo;
import com.melnelor.dcc.security.api.authorization.Realm;
import com.melnelor.dcc.security.api.authorization.RealmDTO;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RealmDmnImpl extends GenericDmnImpl<RealmEntity, Integer> implements RealmDmn {

	@Autowired
	RealmRepo realmRepo;

	@Override
	public String getEntityName() {
		return "域";
	}

	public GuidCrudRepository<RealmEntity, Integer> getRepository() {
		return realmRepo;
	}

	/**
	 * guid为空（新建的域）时按名称计数
	 */
	@Override
	public int countByNameAndGuidNot(String name, String guid) {
		// Serves as a uniqueness check. For a new realm any row with the name counts, while an
		// existing realm excludes itself, so keeping realm X's own current name yields 0.
		return StringUtil.isEmpty(guid) ? realmRepo.countByName(name) : realmRepo.countByNameAndGuidNot(name, guid);
	}

	/**
	 * @param pageNumber 页码，从1开始；按排序号排序
	 */
	@Override
	public Page<RealmDTO> pageAll(Integer pageNumber, Integer pageSize) {
		// Entities are fetched sorted by sortNo then name and returned as a page of RealmDTO.
		Page<RealmEntity> page = realmRepo.findAll(PageUtil.getPageRequest(pageNumber, pageSize, PageUtil.getSort("sortNo", "name")));
		return PageUtil.convertPage(page, RealmDTO.class);
	}

	/**
	 * 添加、修改域的表单：各字段及新域的默认排序号（当前最大排序号加1）
	 */
	@Override
	public String prepare() {
		// Scans every realm in memory for the largest non-null sortNo. Sort numbers 3, null and 7
		// give a default of 8, and no realms at all give 1.
		int maxSortNo = 0;
		List<RealmEntity> realms = realmRepo.findAll();
		for (RealmEntity realm : realms) {
			if (realm.getSortNo() != null && realm.getSortNo() > maxSortNo) {
				maxSortNo = realm.getSortNo();
			}
		}
		Map<String, Object> result = new LinkedHashMap<>();
		// LinkedHashMap and the array keep the form order as name, remark, sortNo, and only name
		// is marked required.
		result.put("fields", new Object[] { field("name", "域名称", true), field("remark", "备注", false),
				field("sortNo", "排序号", false) });
		Map<String, Object> defaults = new LinkedHashMap<>();
		defaults.put("sortNo", maxSortNo + 1);
		result.put("defaults", defaults);
		return JSON.toJSONString(result);
	}

	private Map<String, Object> field(String name, String label, boolean required) {
		Map<String, Object> field = new LinkedHashMap<>();
		field.put("name", name);
		field.put("label", label);
		field.put("required", required);
		return field;
	}

	@Override
	@Transactional
	public Realm save(Realm realm) {
		// A RealmEntity is saved as it is. Any other Realm is first copied into a new RealmEntity,
		// so the saved object then differs from the argument.
		return super.save(realm instanceof RealmEntity ? (RealmEntity) realm
				: BeanHelper.copyProperties(realm, RealmEntity.class));
	}
}
