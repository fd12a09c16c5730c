/*
 * JPA entity for table dasc_field_validate_definition: one validation rule per row, keyed by
 * entity name and field name and applied by FieldValidateDefinitionDmnImpl.
 */
package com.melnelor.dasc.fieldValidate.impl.jpa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 字段校验定义：某实体（如“机构”“角色”）的某字段的必填、长度、正则规则
 */
@Entity
@Table(name = "dasc_field_validate_definition")
public class FieldValidateDefinitionEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@Column(unique = true, length = 64)
	private String guid;
	private String entityName;
	/**
	 * Used as the bean property name; a blank value makes the validator skip this row.
	 */
	private String fieldName;
	/**
	 * Shown in default error messages; when blank, fieldName is shown instead.
	 */
	private String fieldLabel;
	/**
	 * Only Boolean.TRUE makes a blank value fail; null and false both allow it.
	 */
	private Boolean required;
	/**
	 * Null means no lower bound; like maxLength, it is compared with String.length, which counts
	 * UTF-16 units.
	 */
	private Integer minLength;
	private Integer maxLength;
	/**
	 * Must match the whole value, not just a part; at most 1000 characters.
	 */
	@Column(length = 1000)
	private String regex;
	/**
	 * When not blank, thrown as-is in place of any default message.
	 */
	private String message;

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

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldLabel() {
		return fieldLabel;
	}

	public void setFieldLabel(String fieldLabel) {
		this.fieldLabel = fieldLabel;
	}

	public Boolean getRequired() {
		return required;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}

	public Integer getMinLength() {
		return minLength;
	}

	public void setMinLength(Integer minLength) {
		this.minLength = minLength;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
