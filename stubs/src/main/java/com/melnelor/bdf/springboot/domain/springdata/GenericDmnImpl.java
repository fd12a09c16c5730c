// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.springboot.domain.springdata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.util.base.StringUtil;

/**
 * GenericDmn 的实现：委托给 getRepository()；实体的 guid、sortNo 属性按反射读写。
 */
public abstract class GenericDmnImpl<T, ID> implements GenericDmn<T, ID> {

	private static final String GUID = "guid";

	private static final String SORT_NO = "sortNo";

	public abstract GuidCrudRepository<T, ID> getRepository();

	@Override
	public abstract String getEntityName();

	/**
	 * guid 为空或不存在时返回 null
	 */
	@Override
	public T getByGuid(String guid) {
		return StringUtil.isBlank(guid) ? null : getRepository().findByGuid(guid);
	}

	@Override
	public T loadByGuid(String guid) {
		if (guid == null) {
			throw new BusinessException("无法载入{0}：guid=null", getEntityName());
		}
		T entity = getByGuid(guid);
		if (entity == null) {
			throw new BusinessException("guid=[{0}]的{1}不存在", guid, getEntityName());
		}
		return entity;
	}

	@Override
	public T getById(ID id) {
		return id == null ? null : getRepository().findById(id).orElse(null);
	}

	@Override
	public T loadById(ID id) {
		if (id == null) {
			throw new BusinessException("无法载入{0}：id=null", getEntityName());
		}
		T entity = getById(id);
		if (entity == null) {
			throw new BusinessException("id=[{0}]的{1}不存在", String.valueOf(id), getEntityName());
		}
		return entity;
	}

	@Override
	public boolean existsByGuid(String guid) {
		return StringUtil.isNotBlank(guid) && getRepository().existsByGuid(guid);
	}

	@Override
	public boolean existsById(ID id) {
		return id != null && getRepository().existsById(id);
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public <S> List<S> findAll() {
		return new ArrayList(getRepository().findAll());
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public <S> List<S> findAll(Sort sort) {
		return new ArrayList(getRepository().findAll(sort));
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public <S> List<S> findByIds(Collection<ID> ids) {
		return ids == null || ids.isEmpty() ? new ArrayList<>() : new ArrayList(getRepository().findAllById(ids));
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public <S> List<S> findByGuids(Collection<String> guids) {
		return guids == null || guids.isEmpty() ? new ArrayList<>() : new ArrayList(getRepository().findByGuidIn(guids));
	}

	/**
	 * 保存；guid 为空时先赋予一个 UUID
	 */
	@Override
	@Transactional
	public T save(T entity) {
		if (StringUtil.isBlank((String) BeanHelper.getProperty(entity, GUID))) {
			BeanHelper.setProperty(entity, GUID, UUID.randomUUID().toString());
		}
		return getRepository().save(entity);
	}

	@Override
	@Transactional
	public void delete(T entity) {
		getRepository().delete(entity);
	}

	@Override
	@Transactional
	public void deleteByGuid(String guid) {
		if (StringUtil.isNotBlank(guid)) {
			getRepository().deleteByGuid(guid);
		}
	}

	@Override
	@Transactional
	public void deleteByGuids(Collection<String> guids) {
		if (guids != null) {
			for (String guid : guids) {
				deleteByGuid(guid);
			}
		}
	}

	@Override
	@Transactional
	public void moveUp(String identity) {
		move(identity, -1);
	}

	@Override
	@Transactional
	public void moveDown(String identity) {
		move(identity, 1);
	}

	/**
	 * 排序范围内按当前顺序重排为1..n，再与相邻的一个交换排序号；已在首位（上移）或末位（下移）时不变
	 */
	private void move(String identity, int step) {
		List<T> scope = new ArrayList<>(getEntityInScope(identity));
		int index = -1;
		for (int i = 0; i < scope.size() && index < 0; i++) {
			if (equal(scope.get(i), identity)) {
				index = i;
			}
		}
		if (index < 0) {
			throw new BusinessException("guid=[{0}]的{1}不存在", identity, getEntityName());
		}
		int other = index + step;
		if (other < 0 || other >= scope.size()) {
			return;
		}
		for (int i = 0; i < scope.size(); i++) {
			setSortValue(scope.get(i), i + 1);
		}
		setSortValue(scope.get(index), other + 1);
		setSortValue(scope.get(other), index + 1);
		getRepository().saveAll(scope);
	}

	/**
	 * 上移、下移的排序范围（按排序号升序），默认为全部实体
	 */
	public List<T> getEntityInScope(String identity) {
		return getRepository().findAll(Sort.by(SORT_NO));
	}

	@Override
	public boolean equal(T entity, String identity) {
		return Objects.equals(identity, BeanHelper.getProperty(entity, GUID));
	}

	@Override
	public Integer getSortValue(T entity) {
		return (Integer) BeanHelper.getProperty(entity, SORT_NO);
	}

	@Override
	public void setSortValue(T entity, Integer sortValue) {
		BeanHelper.setProperty(entity, SORT_NO, sortValue);
	}
}
