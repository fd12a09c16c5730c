/*
 * JPA entity for table dasc_dictionary holding one entry: a type that groups entries, a display
 * name, a mark for direct lookup and a sort number.
 */
package com.melnelor.dasc.dictionary.impl.jpa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 字典项（如type为8的单位二级类型）
 */
@Entity
@Table(name = "dasc_dictionary")
public class DictionaryEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@Column(unique = true, length = 64)
	private String guid;
	/**
	 * The column is dict_type while the property is type, so JPQL and derived queries must say
	 * type.
	 */
	@Column(name = "dict_type")
	private String type;
	private String name;
	/**
	 * Looked up on its own by DictionaryDmnImpl.findByMark.
	 */
	private String mark;
	/**
	 * Orders entries within one type in DictionaryDmnImpl.findByType.
	 */
	private Integer sortNo;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}
}
