// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.spring.data;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

import com.melnelor.bdf.base.common.helper.BeanHelper;

/**
 * 分页工具：页号从1开始，转换为 Spring Data 从0开始的页号
 */
public class PageUtil {

	public static Sort getSort(Sort.Direction direction, String... properties) {
		return Sort.by(direction, properties);
	}

	/**
	 * 升序排序
	 */
	public static Sort getSort(String... properties) {
		return Sort.by(Sort.Direction.ASC, properties);
	}

	/**
	 * @param pageIndex 页号，从1开始（小于1按1处理）
	 * @param pageSize  每页条数（小于1按1处理）
	 */
	public static Pageable getPageRequest(int pageIndex, int pageSize) {
		return getPageRequest(pageIndex, pageSize, Sort.unsorted());
	}

	public static Pageable getPageRequest(int pageIndex, int pageSize, Sort sort) {
		return PageRequest.of(Math.max(pageIndex - 1, 0), Math.max(pageSize, 1), sort);
	}

	/**
	 * 把每个元素复制为 targetClass，保持分页信息与总数
	 */
	public static <T> Page<T> convertPage(Page<?> page, Class<T> targetClass) {
		List<T> content = BeanHelper.copyProperties(page.getContent(), targetClass);
		return new PageImpl<>(content, page.getPageable(), page.getTotalElements());
	}
}
