/*
 * Contract for changing an item list, where items are addressed by value or by position, with bulk
 * add, set, replace and clear operations.
 */
package com.valtelin.sdk.data;

import java.util.List;

public interface MutableDataList<T> {

	void add(T item);

	void set(T oldItem, T newItem);

	void remove(T item);

	void addAll(List<T> list);

	void remove(int position);

	void clear();
	
	void setAll(List<T> list);
	
	void replaceAll(List<T> list);

	void set(int position, T newItem);
	
	boolean contains(T item);
}
