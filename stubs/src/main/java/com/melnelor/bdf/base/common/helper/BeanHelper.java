// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.base.common.helper;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

import com.melnelor.bdf.base.common.exception.BusinessException;

/**
 * 按属性名复制JavaBean属性（getter到setter）。
 * 任一方缺少或只读的属性、类型不符的值都跳过；int与Integer互相装箱拆箱。
 */
public class BeanHelper {

	/**
	 * 新建 targetClass 的实例并复制同名属性；source 为 null 时返回 null。
	 * targetClass 为接口或抽象类且 source 是它的实例时，复制为 source 的类。
	 */
	public static <T> T copyProperties(Object source, Class<T> targetClass) {
		if (source == null) {
			return null;
		}
		Class<?> type = targetClass;
		if ((targetClass.isInterface() || Modifier.isAbstract(targetClass.getModifiers())) && targetClass.isInstance(source)) {
			type = source.getClass();
		}
		Object target = BeanUtils.instantiateClass(type);
		copy(source, target, null, null);
		return targetClass.cast(target);
	}

	/**
	 * 逐个复制为 targetClass，返回新的列表；sources 为 null 时返回空列表
	 */
	public static <T> List<T> copyProperties(Collection<?> sources, Class<T> targetClass) {
		List<T> result = new ArrayList<>();
		if (sources != null) {
			for (Object source : sources) {
				result.add(copyProperties(source, targetClass));
			}
		}
		return result;
	}

	/**
	 * 把 source 中指定名称的属性（含 null 值）复制到已有的 target
	 */
	public static void copyProperties(Object source, Object target, String... propertyNames) {
		copy(source, target, Arrays.asList(propertyNames), null);
	}

	/**
	 * 取出每个元素的某个属性值，按顺序放入新的列表
	 */
	public static <T> List<T> copyPropertyToList(Collection<?> beans, Class<T> valueType, String propertyName) {
		List<T> result = new ArrayList<>();
		if (beans != null) {
			for (Object bean : beans) {
				if (bean != null) {
					result.add(valueType.cast(getProperty(bean, propertyName)));
				}
			}
		}
		return result;
	}

	/**
	 * 检查必填属性（null 或空白字符串视为未填），有缺失时抛出 BusinessException，{0} 为缺失的属性名（逗号分隔）
	 */
	public static void checkNullable(Object bean, String[] propertyNames, String messagePattern) {
		List<String> missing = new ArrayList<>();
		for (String name : propertyNames) {
			Object value = getProperty(bean, name);
			if (value == null || (value instanceof String && ((String) value).trim().isEmpty())) {
				missing.add(name);
			}
		}
		if (!missing.isEmpty()) {
			throw new BusinessException(messagePattern, String.join(",", missing));
		}
	}

	/**
	 * 逐个复制为 targetClass：exclude 为 true 时不复制所列属性，为 false 时只复制所列属性
	 */
	public static <T> List<T> convertList(Collection<?> sources, Class<T> targetClass, boolean exclude, String... propertyNames) {
		List<T> result = new ArrayList<>();
		if (sources != null) {
			List<String> names = Arrays.asList(propertyNames);
			for (Object source : sources) {
				T target = null;
				if (source != null) {
					target = BeanUtils.instantiateClass(targetClass);
					copy(source, target, exclude ? null : names, exclude ? names : null);
				}
				result.add(target);
			}
		}
		return result;
	}

	/**
	 * 读取属性值；没有该属性或不可读时返回 null
	 */
	public static Object getProperty(Object bean, String name) {
		PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(bean.getClass(), name);
		Method getter = pd == null ? null : pd.getReadMethod();
		if (getter == null) {
			return null;
		}
		ReflectionUtils.makeAccessible(getter);
		return ReflectionUtils.invokeMethod(getter, bean);
	}

	/**
	 * 写入属性值；没有该属性、只读或类型不符时跳过，返回是否已写入
	 */
	public static boolean setProperty(Object bean, String name, Object value) {
		PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(bean.getClass(), name);
		Method setter = pd == null ? null : pd.getWriteMethod();
		if (setter == null || !ClassUtils.isAssignableValue(setter.getParameterTypes()[0], value)) {
			return false;
		}
		ReflectionUtils.makeAccessible(setter);
		ReflectionUtils.invokeMethod(setter, bean, value);
		return true;
	}

	private static void copy(Object source, Object target, Collection<String> includes, Collection<String> excludes) {
		for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(source.getClass())) {
			String name = pd.getName();
			if (pd.getReadMethod() == null || (includes != null && !includes.contains(name))
					|| (excludes != null && excludes.contains(name))) {
				continue;
			}
			setProperty(target, name, getProperty(source, name));
		}
	}
}
