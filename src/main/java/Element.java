/*
 * Holds one tree node: the integer parts it covers, links to its parent and children, and a layout
 * position used by the drawing code.
 */
import java.util.ArrayList;

public class Element {
	private ArrayList<Integer> elementparts = new ArrayList<Integer>(); // parts included in a node
	/**
	 * Counts only parts added through addPart; the list constructor leaves it 0, whatever the list
	 * holds.
	 */
	private int size = 0;
	private Element parent = null; // each node has one parent
	/**
	 * Starts as two nulls; the drawing code draws edges only when both slots are set.
	 */
	private Element[] directChildren = new Element[2]; // first two children
	private ArrayList<Element> allChildren = new ArrayList<Element>(); // all children
	private double[] position = new double[2]; // position of the node

	public ArrayList<Integer> getElementparts() {
		// Returns the live list, so changes to it affect this node and all part matching.
		return elementparts;
	}

	public Element(ArrayList<Integer> elementparts) {		
		// The given list itself is kept, so the caller shares it with this node.
		this.elementparts = elementparts;
	}

	public Element() {
	}

	public void addPart(int elementp) {
		elementparts.add(elementp);
		size++;
	}

	public String elementToString() {
		// Each part is followed by ';', so [4, 7] gives "4;7;".
		String tree = "";
		for (int v : elementparts) {
			tree += v;
			tree += ";";
		}
		return tree;
	}

	public int getSize() {
		return size;
	}

	public void setDirectChildren(Element[] dc) {
		directChildren = dc;
	}

	public void addChild(Element c) {
		allChildren.add(c);
	}

	public Element[] getDirectChildren() { // return two children
		return directChildren;
	}

	public ArrayList<Element> getChildren() {
		return allChildren;
	}

	public void setParent(Element p) {
		parent = p;
	}

	public Element getParent() {
		return parent;
	}

	public void setPositionX(double pos) {
		position[0] = pos;
	}

	public void setPositionY(double pos) {
		position[1] = pos;
	}

	public double getPositionX() {
		return position[0];
	}

	public double getPositionY() {
		return position[1];
	}
}
