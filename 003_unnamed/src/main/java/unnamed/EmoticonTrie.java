package unnamed;

import java.util.Hashtable;

/**
 * A tree of codes, one character a level, for finding emoticon codes in text. position is how far
 * the last match read.
 */
public final class EmoticonTrie {
	public Node root = new Node();
	public int position;

	/**
	 * Returns the value of the code that is exactly text[start, end), or null.
	 */
	public Object match(String text, int start, int end) {
		Node node = root;
		for (position = start; position < end && node != null; position++) {
			node = (Node) node.children.get(new Character(text.charAt(position)));
		}
		return node == null ? null : node.value;
	}

	public static final class Node {
		Hashtable children = new Hashtable();
		Object value;

		public void insert(String key, Object value) {
			Node node = this;
			for (int i = 0; i < key.length(); i++) {
				Character c = new Character(key.charAt(i));
				Node child = (Node) node.children.get(c);
				if (child == null) {
					child = new Node();
					node.children.put(c, child);
				}
				node = child;
			}
			node.value = value;
		}
	}
}
