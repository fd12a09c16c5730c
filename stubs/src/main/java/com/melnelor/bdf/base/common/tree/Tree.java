// Stand-in for the maker's bdf framework (com.melnelor.bdf), written from this project's callers.
package com.melnelor.bdf.base.common.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.melnelor.bdf.base.common.filter.Filter;
import com.melnelor.bdf.base.common.helper.BeanHelper;

/**
 * 树节点。由数据集合构造时返回一个虚拟根节点（无数据），数据按其 guid 属性为键、parentGuid 属性为父键挂接；
 * 父键为空或父节点不在集合中的数据挂在虚拟根下。同级节点保持输入顺序。
 * 各 filter 方法复制节点结构（不复制数据）生成新树，只有 remove、prune 修改本树。
 * 过滤器的 accept 接收的是树节点（Tree），虚拟根不会传给过滤器。
 */
public class Tree<T, K> {

	private static final String KEY = "guid";

	private static final String PARENT_KEY = "parentGuid";

	private final boolean root;

	private final T data;

	private final K key;

	private Tree<T, K> parent;

	private final List<Tree<T, K>> children = new ArrayList<>();

	@SuppressWarnings("unchecked")
	public Tree(Collection<T> datas) {
		this(true, null, null);
		Map<K, Tree<T, K>> nodes = new HashMap<>();
		List<Tree<T, K>> list = new ArrayList<>();
		if (datas != null) {
			for (T data : datas) {
				if (data != null) {
					Tree<T, K> node = new Tree<>(false, data, (K) BeanHelper.getProperty(data, KEY));
					nodes.putIfAbsent(node.key, node);
					list.add(node);
				}
			}
		}
		for (Tree<T, K> node : list) {
			Object parentKey = BeanHelper.getProperty(node.data, PARENT_KEY);
			Tree<T, K> parentNode = parentKey == null || parentKey.toString().trim().isEmpty() ? null : nodes.get(parentKey);
			// 父节点缺失或会形成环时挂在根下
			for (Tree<T, K> p = parentNode; p != null; p = p.parent) {
				if (p == node) {
					parentNode = null;
					break;
				}
			}
			(parentNode == null ? this : parentNode).add(node);
		}
	}

	private Tree(boolean root, T data, K key) {
		this.root = root;
		this.data = data;
		this.key = key;
	}

	private void add(Tree<T, K> child) {
		child.parent = this;
		children.add(child);
	}

	private Tree<T, K> copyNode() {
		return new Tree<>(false, data, key);
	}

	private Tree<T, K> copySubtree() {
		Tree<T, K> copy = copyNode();
		for (Tree<T, K> child : children) {
			copy.add(child.copySubtree());
		}
		return copy;
	}

	private static <T, K> Tree<T, K> newRoot() {
		return new Tree<>(true, null, null);
	}

	/**
	 * 以这些键的节点（连同各自的整棵子树）为顶级节点的新树；未知的键忽略，位于另一个键之下的键不重复出现
	 */
	public Tree<T, K> filter(Collection<K> keys) {
		Tree<T, K> result = newRoot();
		collectByKeys(new HashSet<>(keys), result);
		return result;
	}

	private void collectByKeys(Set<K> keys, Tree<T, K> result) {
		if (!root && keys.contains(key)) {
			result.add(copySubtree());
			return;
		}
		for (Tree<T, K> child : children) {
			child.collectByKeys(keys, result);
		}
	}

	/**
	 * 逐个节点过滤的新树：被拒绝的节点去掉，其被接受的后代挂到最近的被接受祖先（或根）下
	 */
	public Tree<T, K> filter(Filter<Tree<T, K>> filter) {
		Tree<T, K> result = newRoot();
		if (root) {
			for (Tree<T, K> child : children) {
				child.filterInto(filter, result);
			}
		} else {
			filterInto(filter, result);
		}
		return result;
	}

	private void filterInto(Filter<Tree<T, K>> filter, Tree<T, K> target) {
		Tree<T, K> next = target;
		if (filter == null || filter.accept(this)) {
			next = copyNode();
			target.add(next);
		}
		for (Tree<T, K> child : children) {
			child.filterInto(filter, next);
		}
	}

	/**
	 * 本树中（含本节点）键为 key 的节点，没有时返回 null
	 */
	public Tree<T, K> get(K key) {
		if (!root && Objects.equals(this.key, key)) {
			return this;
		}
		for (Tree<T, K> child : children) {
			Tree<T, K> found = child.get(key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * 先序取出后代中被接受的数据
	 *
	 * @param filter      null 表示全部接受
	 * @param level       向下的代数，-1 不限
	 * @param containSelf 是否包含本节点（虚拟根没有数据）
	 */
	public List<T> filterToDatas(Filter<Tree<T, K>> filter, int level, boolean containSelf) {
		List<T> result = new ArrayList<>();
		if (containSelf && !root && (filter == null || filter.accept(this))) {
			result.add(data);
		}
		collectDatas(filter, level, 1, result);
		return result;
	}

	private void collectDatas(Filter<Tree<T, K>> filter, int level, int depth, List<T> result) {
		if (level >= 0 && depth > level) {
			return;
		}
		for (Tree<T, K> child : children) {
			if (filter == null || filter.accept(child)) {
				result.add(child.data);
			}
			child.collectDatas(filter, level, depth + 1, result);
		}
	}

	/**
	 * 本节点的数据（被接受时）；虚拟根返回空列表
	 */
	public List<T> filterToDatas(Filter<Tree<T, K>> filter) {
		List<T> result = new ArrayList<>();
		if (!root && (filter == null || filter.accept(this))) {
			result.add(data);
		}
		return result;
	}

	/**
	 * 先序取出这些键的节点的数据（不含后代），未知的键忽略
	 */
	public List<T> filterToDatasByKeys(Collection<K> keys) {
		Set<K> keySet = new HashSet<>(keys);
		return filterToDatas(node -> keySet.contains(node.key), -1, true);
	}

	/**
	 * 先序取出本子树的全部数据（含本节点）
	 */
	public List<T> toDatas() {
		return filterToDatas(null, -1, true);
	}

	public List<T> getChildrenDatas() {
		return filterToDatas(null, 1, false);
	}

	public boolean isRoot() {
		return root;
	}

	/**
	 * 顶级节点返回虚拟根，虚拟根返回 null
	 */
	public Tree<T, K> getParent() {
		return parent;
	}

	public T getData() {
		return data;
	}

	/**
	 * 祖先节点，由近及远，不含虚拟根
	 */
	public List<Tree<T, K>> getAncestors() {
		List<Tree<T, K>> result = new ArrayList<>();
		for (Tree<T, K> p = parent; p != null && !p.root; p = p.parent) {
			result.add(p);
		}
		return result;
	}

	/**
	 * 祖先的数据，由近及远，不含本节点和虚拟根
	 */
	public List<T> getAncestorDatas() {
		List<T> result = new ArrayList<>();
		for (Tree<T, K> ancestor : getAncestors()) {
			result.add(ancestor.data);
		}
		return result;
	}

	/**
	 * 删除键为 key 的节点及其子树
	 */
	public void remove(K key) {
		Tree<T, K> node = get(key);
		if (node != null && node.parent != null) {
			node.parent.children.remove(node);
			node.parent = null;
		}
	}

	/**
	 * 删除被接受的节点及其子树（本节点自身不检查）
	 */
	public void prune(Filter<Tree<T, K>> filter) {
		for (Iterator<Tree<T, K>> it = children.iterator(); it.hasNext(); ) {
			Tree<T, K> child = it.next();
			if (filter.accept(child)) {
				it.remove();
				child.parent = null;
			} else {
				child.prune(filter);
			}
		}
	}
}
