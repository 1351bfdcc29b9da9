/*
 * Base of a tree of model nodes that rebuild themselves from XmlPullParser events and write
 * themselves back with an XmlSerializer. Children sit in an array with a separate count; the array
 * grows by 12 slots when full, and adding a child sets its parent link. To load, a caller passes
 * each start, text and end event to the root. elementStart either reads this node's attributes,
 * creates a child through the subclass hooks isChildNode and newChildNode, or forwards the event
 * to open children. elementEnd closes the first open node whose tag matches, and a closed node
 * ignores later events. Subclasses override onElementStart and onSave and call super first, so id
 * and name always precede their own attributes.
 */
package com.galtedex.fullcolorprogram.model;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.util.XmlPullHelper;

/**
 * @class summery 代表了一个节点。一个树的结构。实现了一些基本的功能。
 */
public abstract class Node {

	private static final String TAG = "Node";
	private static final int STATUS_START = 1;
	private static final int STATUS_END = 2;
	private static final int ARRAY_CAPACITY_INCREMENT = 12;
	private static final int ARRAY_INITIAL_CAPACITY = 12;
	/**
	 * Slots 0..mChildrenCount-1 hold the children in z order; addInArray and removeFromArray keep
	 * later slots null.
	 */
	private Node[] mChildren;
	private int mChildrenCount;
	/**
	 * START until a matching end event arrives in elementEnd; after that the node and its subtree
	 * are skipped during parsing.
	 */
	private int status = STATUS_START;
	/**
	 * Random per instance, but replaced by the parsed id in onElementStart.
	 */
	protected String id = UUID.randomUUID().toString();
	protected String name;
	private String tag;
	protected String text;
	protected Node parent;

	public interface Filter<T extends Node> {
		boolean isAccept(T node);
	}

	public Node(String tag) {
		this.tag = tag;
		mChildren = new Node[ARRAY_INITIAL_CAPACITY];
		mChildrenCount = 0;
	}

	/**
	 * Inserts node at index, shifting later children right; a negative index means append.
	 * Example: count 12, capacity 12, insert at 3 creates a 24-slot array, copies slots 0..2,
	 * copies 3..11 into 4..12, puts node at 3 and makes count 13.
	 */
	private void addInArray(Node node, int index) {

		if (index < 0) {
			index = mChildrenCount;
		}
		Node[] children = mChildren;
		int count = mChildrenCount;
		final int capacity = children.length;

		if (index == count) {
			if (capacity == count) {
				int newCapacity = capacity + ARRAY_CAPACITY_INCREMENT;
				Node[] newArray = new Node[newCapacity];
				System.arraycopy(children, 0, newArray, 0, capacity);
				mChildren = newArray;
				children = mChildren;
			}
			children[mChildrenCount++] = node;
		} else if (index >= count) {
			throw new IndexOutOfBoundsException("index=" + index + " count="
					+ count);
		} else {
			if (capacity == count) {
				int newCapacity = capacity + ARRAY_CAPACITY_INCREMENT;
				Node[] newArray = new Node[newCapacity];
				System.arraycopy(children, 0, newArray, 0, index);
				System.arraycopy(children, index, newArray, index + 1, count
						- index);
				mChildren = newArray;
				children = mChildren;
			} else {
				System.arraycopy(children, index, children, index + 1, count
						- index);
			}
			children[index] = node;
			mChildrenCount++;

		}
	}

	/**
	 * Closes the gap by shifting later children left and clears the freed last slot. Example:
	 * count 4, remove 1 copies slots 2..3 into 1..2, nulls slot 3, count becomes 3. The removed
	 * node's parent link is left as it was.
	 */
	private void removeFromArray(int index) {

		final Node[] children = mChildren;
		final int count = mChildrenCount;

		if (index == count - 1) {
			children[--mChildrenCount] = null;
		} else if (index >= 0 && index < count) {
			System.arraycopy(children, index + 1, children, index, count - index
					- 1);
			children[--mChildrenCount] = null;
		} else {
			throw new IndexOutOfBoundsException();
		}

	}

	/**
	 * 向当前节点增加一个子节点。非线程安全
	 * 
	 * @param node
	 *            必须是this的子节点
	 * @return 被添加的子节点
	 * @throws IllegalArgumentException
	 *             如果node为null或不是this的子节点
	 */
	public Node addChild(Node node) {

		// The base isChildNode accepts nothing, so addChild succeeds only on subclasses that list
		// the child's tag.
		if (null == node || false == isChildNode(node.getTag())) {
			throw new IllegalArgumentException("node is null or node is not "
					+ tag + "'s child!");
		}
		node.parent = this;
		addInArray(node, -1);

		return node;
	}

	/**
	 * No-op for a root node; otherwise asks the parent to move this node one slot lower.
	 */
	public void bringDown() {
		Node parent2 = parent;
		if (null != parent2) {
			parent2.bringDown(this);
		}
	}

	public void bringUp() {
		Node parent2 = parent;
		if (null != parent2) {
			parent2.bringUp(this);
		}
	}

	/**
	 * 告诉当前节点结束一个tag.
	 * 
	 * @param pull
	 *            {@link XmlPullParser}
	 * @return 如果this.tag就是endTag返回this. 其他情况返回this子节点返回值。
	 */
	public Node elementEnd(XmlPullParser pull) {

		if (tag == null) {
			Log.e(TAG, "this node no tag name !!!");
			return null;
		}

		String tag = pull.getName();
		// A matching tag closes this node only while it is still open; otherwise the event is
		// offered to open children in array order, and the first non-null result is returned.
		if (this.tag.equals(tag) && status == STATUS_START) {
			status = STATUS_END;
			return this;
		}

		Node[] chils = mChildren;
		if (null == chils || chils.length <= 0) {
			return null;
		}
		Node ret = null;
		for (Node chil : chils) {

			if (null == chil || chil.status == STATUS_END) {
				continue;
			}

			ret = chil.elementEnd(pull);
			if (ret != null) {
				break;
			}

		}

		return ret;

	}

	/**
	 * 通知该类开始解析一个tag
	 */
	public void elementStart(XmlPullParser pull) {

		if (tag == null) {
			Log.e(TAG, "this node no tag name !!!");
			return;
		}

		String tag = pull.getName();
		// Three routes: this node's own start tag reads its attributes, a tag this node accepts as
		// a child creates and appends that child, and anything else is passed down to open
		// children.
		if (this.tag.equals(tag) && status == STATUS_START) {
			onElementStart(pull);
		} else if (isChildNode(tag)) {
			Node node = newChildNode(tag);
			if (null == node) {
				Log.e(TAG, "create Node tag = " + tag + " failed!");
				return;
			}
			node.parent = this;
			addInArray(node, -1);
			// The new child reads its attributes now, because the same start event is not
			// delivered to it again.
			node.onElementStart(pull);
		} else {
			Node[] chils = mChildren;
			if (null == chils || chils.length <= 0) {
				return;
			}
			for (Node chil : chils) {

				if (null == chil || chil.status == STATUS_END) {
					continue;
				}

				chil.elementStart(pull);

			}
		}

	}

	/**
	 * 得到当前节点指定索引的子节点
	 * 
	 * @param index
	 *            索引
	 * @return 子节点。如果超出范围返回null
	 */
	public Node getChildAt(int index) {
		// Bounds use the count, not the array length, so empty slots are never returned.
		if (index < 0 || index >= mChildrenCount) {
			return null;
		}
		return mChildren[index];

	}

	/**
	 * 根据过滤器选择一个子节点
	 * 
	 * @param filter
	 *            过滤器
	 * @return 被选择的节点。如果没有符合条件的节点或filter为null就返回null
	 * @see Filter
	 */
	@SuppressWarnings("unchecked")
	public <T extends Node> T getChildByFilter(Filter<T> filter) {

		Node[] chils = mChildren;

		// Returns the first accepted child in array order; the unchecked cast means the filter may
		// receive nodes of any subclass.
		if (null == chils || null == filter || mChildrenCount <= 0) {
			return null;
		}

		for (Node chil : chils) {
			if (null != chil && filter.isAccept((T) chil)) {
				return (T) chil;
			}
		}

		return null;

	}

	/**
	 * 取得当前节点有多少个直属子节点
	 */
	public int getChildCount() {
		return mChildrenCount;
	}

	/**
	 * 根据过滤器选择多个子节点
	 * 
	 * @param filter
	 *            过滤器
	 * @return 被选择的节点。如果没有符合条件的节点就返回空的list; 如果filter为null返回null
	 * @see Filter
	 */
	@SuppressWarnings("unchecked")
	public <T extends Node> List<T> getChildsByFilter(Filter<T> filter) {

		Node[] children = this.mChildren;
		// mChildren is only ever assigned non-null arrays, so null comes back in practice only for
		// a null filter; no match yields an empty list.
		if (children == null || filter == null) {
			return null;
		}

		List<T> ret = new ArrayList<T>();

		if (mChildrenCount > 0) {
			for (Node child : children) {
				if (null != child && filter.isAccept((T) child)) {
					ret.add((T) child);
				}
			}
		}

		return ret;

	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Node getParent() {
		return parent;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * 得到指定子节点的索引
	 * 
	 * @param child
	 *            子节点
	 * @return 子节点的索引。如果不是this的子节点返回-1
	 */
	public int indexOfChild(Node child) {

		final int count = mChildrenCount;
		final Node[] children = mChildren;

		// Compares by identity, not equals.
		for (int i = 0; i < count; i++) {
			if (children[i] == child) {
				return i;
			}
		}

		return -1;

	}

	/**
	 * 把from下标的节点移到to的位置
	 * 
	 * @param from
	 *            被移动的下标
	 * @param to
	 *            移动的到位置
	 */
	public void moveChild(int from, int to) {

		final int count = mChildrenCount;

		// Out-of-range indexes are ignored silently. Example: count 5, move 1 to 4 removes slot 1
		// (count 4), then addInArray at 4 appends, so the child ends up last.
		if (from < 0 || from >= count || to < 0 || to >= count) {
			return;
		}

		Node child = getChildAt(from);
		removeFromArray(from);
		addInArray(child, to);
		child.parent = this;

	}

	/**
	 * 把child移动到to的位置。如果child不是this的子节点，这什么都不做
	 * 
	 * @param child
	 *            子节点
	 * @param to
	 *            移动的到的位置
	 */
	public void moveChildTo(Node child, int to) {
		// to counts positions after the child is removed: a negative to appends, and a to beyond
		// the remaining count throws IndexOutOfBoundsException from addInArray.
		int index = indexOfChild(child);
		if (index < 0) {
			return;
		}
		removeFromArray(index);
		addInArray(child, to);
		child.parent = this;
	}

	protected boolean isChildNode(String tag) {
		return false;
	}

	/**
	 * 通知该类开始解析了, 读取id和name
	 */
	protected void onElementStart(XmlPullParser pull) {
		// Overwrites the random id from the field initializer with whatever the stream holds.
		id = XmlPullHelper.getStringAttribute(pull, "id");
		name = XmlPullHelper.getStringAttribute(pull, "name");
	}

	protected void onSave(XmlSerializer serializer) throws IOException {

		XmlPullHelper.setStringAttribute(serializer, "id", id);
		XmlPullHelper.setStringAttribute(serializer, "name", name);

	}

	/**
	 * Hook paired with isChildNode; returning null makes elementStart log and drop that element.
	 */
	protected Node newChildNode(String tag) {
		return null;
	}

	/**
	 * 移除所有子节点
	 */
	public void removeAllNode() {

		int count = mChildrenCount;
		Node[] children = mChildren;
		if (count <= 0) {
			return;
		}
		// The count is reset first, then every used slot is cleared from the last down and each
		// child's parent link is nulled.
		mChildrenCount = 0;
		--count;

		while (count >= 0) {
			children[count].parent = null;
			children[count--] = null;
		}

	}

	/**
	 * 移除当前节点指定的子节点。非线程安全
	 * 
	 * @param node
	 *            子节点
	 */
	public void removeNode(Node node) {

		if (mChildren == null) {
			return;
		}

		// Identity match; the removed child's parent link is not cleared here.
		for (int i = 0; i < mChildrenCount; i++) {
			if (mChildren[i] == node) {
				removeFromArray(i);
			}
		}

	}

	/**
	 * 把当前节点及其所有子节点保存到serializer中
	 * 
	 * @param serializer
	 *            {@link XmlSerializer}
	 */
	public void save(XmlSerializer serializer) throws IOException {

		// Own attributes must be written between startTag and the first child's startTag, so
		// onSave runs before the children, which are saved recursively in z order.
		serializer.startTag(null, tag);

		onSave(serializer);
		if (mChildren != null) {
			for (Node n : mChildren) {
				if (n != null) {
					n.save(serializer);
				}
			}
		}
		serializer.endTag(null, tag);

	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 交换两个子节点的位置
	 */
	public void swapChild(int index1, int index2) {

		if (index1 < 0 || index1 >= mChildren.length || index2 < 0
				|| index2 >= mChildren.length) {
			return;
		}

		// Only the two slots change; parent links are untouched.
		Node tmp = mChildren[index1];
		mChildren[index1] = mChildren[index2];
		mChildren[index2] = tmp;

	}

	/**
	 * 通知text
	 * 
	 * @param pull
	 *            {@link XmlPullParser}
	 */
	public void text(XmlPullParser pull) {
		if (tag == null) {
			Log.e(TAG, "this node no tag name !!!");
			return;
		}

		// Text events carry no tag name, so the text belongs to the innermost open node.
		if (status == STATUS_START && !hasOpenChild()) {
			// Stores the raw text of the current text event, replacing any earlier text on this
			// node.
			text = pull.getText();
		} else {
			Node[] chils = mChildren;
			if (null == chils || chils.length <= 0) {
				return;
			}
			for (Node chil : chils) {

				if (null == chil || chil.status == STATUS_END) {
					continue;
				}

				chil.text(pull);

			}
		}

	}

	/**
	 * True when any direct child is still open, which means the current text event belongs deeper
	 * in the tree.
	 */
	private boolean hasOpenChild() {
		for (int i = 0; i < mChildrenCount; i++) {
			if (mChildren[i].status == STATUS_START) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 把子节点node向下移动一个位置 直接修改内部数组无法通知更改Z顺序。需要上层类手动请求一次更改Z顺序的命令
	 * 
	 * @param node
	 *            子节点
	 */
	public void bringDown(Node node) {
		final int index = indexOfChild(node);

		if (index < 0) {
			return;
		}

		// The first child cannot go lower. Example: index 3 is removed and reinserted at 2,
		// trading places with its lower neighbour.
		int to = index - 1;
		if (to != -1) {
			removeFromArray(index);
			addInArray(node, to);
			node.parent = this;
		}

	}

	/**
	 * 把子节点node向上移动一个位置 直接修改内部数组无法通知更改Z顺序。需要上层类手动请求一次更改Z顺序的命令
	 * 
	 * @param node
	 *            子节点
	 */
	public void bringUp(Node node) {
		final int index = indexOfChild(node);

		if (index < 0) {
			return;
		}

		// The last child stays put. Example: count 4, index 2 gives to 3; after removal the count
		// is 3, so addInArray appends and the node becomes last.
		int to = index + 1;
		if (to != getChildCount()) {
			removeFromArray(index);
			addInArray(node, to);
			node.parent = this;
		}

	}

}
