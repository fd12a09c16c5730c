/*
 * Static helpers for beans and lists. They cover a length check, a change description for logs,
 * in-memory paging and de-duplication, lookup by property, and building a bean from a string map
 * with type conversion.
 */
package com.melnelor.dasc.util;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.spring.data.PageUtil;

import java.beans.PropertyDescriptor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.BeanUtils;
import org.springframework.data.domain.Page;

/**
 * JavaBean工具
 */
public final class BeanUtil {

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_PATTERN = "yyyy-MM-dd";

	private BeanUtil() {
	}

	/**
	 * 检查字段长度在[min, max]之间，否则抛出异常
	 */
	public static void checkFieldLength(String fieldLabel, String value, int min, int max) {
		// Null counts as length 0, so it passes only when min is 0.
		int length = value == null ? 0 : value.length();
		if (length < min || length > max) {
			throw new BusinessException("{0}的长度必须在{1}到{2}之间", fieldLabel, min, max);
		}
	}

	/**
	 * 列出两个对象中取值不同的属性，如“属性[name]由[a]改为[b]；”，用于操作日志
	 *
	 * @param dictionaryType 属性所属的字典类型
	 */
	public static String toChangeString(Object oldBean, Object newBean, String dictionaryType) {
		StringBuilder sb = new StringBuilder();
		// Only properties of oldBean's class are compared; extra properties of newBean are
		// ignored.
		for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(oldBean.getClass())) {
			String name = pd.getName();
			Object oldValue = BeanHelper.getProperty(oldBean, name);
			Object newValue = BeanHelper.getProperty(newBean, name);
			// Two nulls count as equal; a null on one side prints as empty brackets, e.g. null to
			// abc gives 属性[name]由[]改为[abc]；
			if (!Objects.equals(oldValue, newValue)) {
				sb.append("属性[").append(name).append("]由[").append(text(oldValue))
						.append("]改为[").append(text(newValue)).append("]；");
			}
		}
		return sb.toString();
	}

	private static String text(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			// Dates print as yyyy-MM-dd HH:mm:ss. A new formatter per call means no
			// SimpleDateFormat is shared between threads.
			return new SimpleDateFormat(DATE_TIME_PATTERN).format((Date) value);
		}
		return String.valueOf(value);
	}

	/**
	 * 内存分页
	 *
	 * @param pageNumber 页号，从0开始
	 */
	public static <T> List<T> getSubList(List<T> list, int pageNumber, int pageSize) {
		// The long product avoids int overflow, and clamping to size turns a page past the end
		// into an empty list. With 25 items and size 10, page 2 holds items 20 to 24 and page 3 is
		// empty.
		int from = (int) Math.min((long) pageNumber * pageSize, list.size());
		// Copies the subList view, so later edits to the source list do not change the result.
		return new ArrayList<>(list.subList(from, Math.min(from + pageSize, list.size())));
	}

	/**
	 * 就地去除重复元素，保留第一次出现的顺序；list为null时不做处理
	 */
	public static <T> void removeDuplicate(List<T> list) {
		if (list == null) {
			return;
		}
		// Relies on equals and hashCode; the list must be modifiable.
		LinkedHashSet<T> set = new LinkedHashSet<>(list);
		list.clear();
		list.addAll(set);
	}

	/**
	 * 第一个属性值等于value的元素，没有时返回null
	 */
	public static <T> T find(Collection<? extends T> c, String property, Object value) {
		for (T item : c) {
			// Null elements are skipped; a null value matches elements whose property is null.
			if (item != null && Objects.equals(BeanHelper.getProperty(item, property), value)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 由Map创建对象：按属性名赋值，字符串转换为属性的类型（Integer、Boolean、Date、String）
	 */
	public static <T> T Map2Entity(Map<String, ?> map, Class<T> clazz) {
		// Needs an accessible no-argument constructor.
		T bean = BeanUtils.instantiateClass(clazz);
		for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(clazz)) {
			String name = pd.getName();
			// Read-only properties and absent keys are skipped; a key mapped to null sets null.
			if (pd.getWriteMethod() == null || !map.containsKey(name)) {
				continue;
			}
			Object value = map.get(name);
			if (value instanceof String) {
				value = convert(name, (String) value, pd.getPropertyType());
			}
			BeanHelper.setProperty(bean, name, value);
		}
		return bean;
	}

	private static Object convert(String name, String text, Class<?> type) {
		// String properties keep the raw text, spaces included.
		if (type == String.class) {
			return text;
		}
		String value = text.trim();
		// Blank text becomes null for every non-String type.
		if (value.isEmpty()) {
			return null;
		}
		try {
			if (type == Integer.class) {
				return Integer.valueOf(value);
			}
			if (type == Boolean.class) {
				// Any text other than true, in any case, gives false rather than an error.
				return Boolean.valueOf(value);
			}
			if (Date.class.isAssignableFrom(type)) {
				// A value of exactly 10 characters parses with the date-only pattern; anything
				// longer uses the date-time pattern.
				String pattern = value.length() > DATE_PATTERN.length() ? DATE_TIME_PATTERN : DATE_PATTERN;
				return new SimpleDateFormat(pattern).parse(value);
			}
		} catch (NumberFormatException | ParseException e) {
			throw new BusinessException("属性[{0}]的值[{1}]格式不正确", name, text);
		}
		// Other types, primitives such as int included, receive the original untrimmed text.
		return text;
	}

	/**
	 * 把分页结果中的每个元素复制为clazz的对象，保留分页信息
	 */
	public static <T> Page<T> convertPage(Page<?> page, Class<T> clazz) {
		return PageUtil.convertPage(page, clazz);
	}
}
