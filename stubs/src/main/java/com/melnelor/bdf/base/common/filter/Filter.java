// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.base.common.filter;

/**
 * 过滤器：accept 返回 true 表示保留
 */
public interface Filter<T> {

	boolean accept(T t);
}
