package com.melnelor.dasc.fieldValidate.api;

import java.util.List;

/**
 * 字段校验：按为实体配置的校验定义检查对象的属性，不通过时抛出BusinessException
 */
public interface FieldValidateDefinitionDmn {

	/**
	 * @param entityName 实体名称，如“机构”、“角色”
	 */
	void validate(Object bean, String entityName);

	/**
	 * @param includeFields 只校验这些字段，为空时校验所有字段
	 * @param excludeFields 不校验的字段，可为空
	 */
	void validate(Object bean, String entityName, List<String> includeFields, List<String> excludeFields);
}
