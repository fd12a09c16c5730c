/*
 * Loads the rule rows for an entity name and narrows them by the optional include and exclude
 * lists. Each remaining field is read from the bean by property name and checked in order:
 * required, minimum length, maximum length, then regex. The first failing check throws, so at most
 * one message is reported per call.
 */
package com.melnelor.dasc.fieldValidate.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dasc.fieldValidate.impl.jpa.FieldValidateDefinitionEntity;
import com.melnelor.dasc.fieldValidate.impl.jpa.FieldValidateDefinitionRepo;

import java.util.List;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 按实体的字段校验定义（必填、最小/最大长度、正则）检查对象的属性；没有定义时不做限制。
 * 不通过时抛出BusinessException：定义中有提示信息时用该信息，否则用默认提示。
 */
@Service
public class FieldValidateDefinitionDmnImpl implements FieldValidateDefinitionDmn {

	@Autowired
	FieldValidateDefinitionRepo fieldValidateDefinitionRepo;

	@Override
	public void validate(Object bean, String entityName) {
		// Null lists mean every defined field is checked.
		validate(bean, entityName, null, null);
	}

	@Override
	public void validate(Object bean, String entityName, List<String> includeFields, List<String> excludeFields) {
		for (FieldValidateDefinitionEntity definition : fieldValidateDefinitionRepo.findByEntityName(entityName)) {
			String fieldName = definition.getFieldName();
			// A null or empty include list means no narrowing; a field named in both lists is
			// skipped, because exclusion wins.
			if (StringUtil.isBlank(fieldName)
					|| (includeFields != null && !includeFields.isEmpty() && !includeFields.contains(fieldName))
					|| (excludeFields != null && excludeFields.contains(fieldName))) {
				continue;
			}
			// fieldName is used as the bean's property name.
			validateField(definition, BeanHelper.getProperty(bean, fieldName));
		}
	}

	private void validateField(FieldValidateDefinitionEntity definition, Object value) {
		// Default messages name the field by its label, or by the raw field name when the label is
		// blank.
		String label = StringUtil.isBlank(definition.getFieldLabel()) ? definition.getFieldName() : definition.getFieldLabel();
		// Non-string values are checked through toString; for example, Integer 12345 counts as 5
		// characters.
		String text = value == null ? null : value.toString();
		if (StringUtil.isBlank(text)) {
			if (Boolean.TRUE.equals(definition.getRequired())) {
				fail(definition, "[{0}]不能为空", label);
			}
			// A blank value that is not required skips the length and regex checks entirely.
			return;
		}
		// Example: with minLength 6, the value abc (length 3) fails with the too-short message
		// carrying 6.
		if (definition.getMinLength() != null && text.length() < definition.getMinLength()) {
			fail(definition, "[{0}]的长度不能少于{1}个字符", label, definition.getMinLength());
		}
		if (definition.getMaxLength() != null && text.length() > definition.getMaxLength()) {
			fail(definition, "[{0}]的长度不能超过{1}个字符", label, definition.getMaxLength());
		}
		// Pattern.matches needs the whole text to match: regex \d+ accepts 123 but rejects 12a.
		if (StringUtil.isNotBlank(definition.getRegex()) && !Pattern.matches(definition.getRegex(), text)) {
			fail(definition, "[{0}]的格式不正确", label);
		}
	}

	private void fail(FieldValidateDefinitionEntity definition, String pattern, Object... args) {
		// A custom message replaces the default for every check of this definition, so required,
		// length and format failures all read the same.
		if (StringUtil.isNotBlank(definition.getMessage())) {
			throw new BusinessException(definition.getMessage());
		}
		throw new BusinessException(pattern, args);
	}
}
