// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.base.common.filter;

/**
 * 与过滤器：所有过滤器都接受时才接受
 */
public class AndFilter<T> extends AbstractFilter<T> {

	private final Filter<T>[] filters;

	@SafeVarargs
	public AndFilter(Filter<T>... filters) {
		this.filters = filters;
	}

	@Override
	public boolean accept(T t) {
		for (Filter<T> filter : filters) {
			if (filter != null && !filter.accept(t)) {
				return false;
			}
		}
		return true;
	}
}
