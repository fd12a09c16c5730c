// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.base.common.filter;

/**
 * 过滤器基类，子类只需实现 accept
 */
public abstract class AbstractFilter<T> implements Filter<T> {
}
