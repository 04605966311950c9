/*
 * Scores one tree against a consensus tree and draws it inside a cell of a shared canvas. The
 * constructor passes the tree to ScoredTree and fills scoreMap at once: each node that has
 * children gets the best overlap between its child list and the child list of any consensus node.
 * draw registers a paint listener that colors nodes by score, and it records the cell.
 * checkForNodes uses that cell to map a click back to a node, so draw must run first. markNodes
 * then paints magenta every node whose parts match a reference node or one of its children.
 */
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class ComparisonTree extends ScoredTree {

	/**
	 * Tree whose nodes are the candidates each node here is scored against.
	 */
	Tree consensusTree;
	/**
	 * Keyed by Element identity, since Element does not override equals or hashCode. Only nodes
	 * with at least one child get an entry, and draw treats a missing entry as score 0.0 with no
	 * label.
	 */
	HashMap<Element, Double> scoreMap = new HashMap<Element, Double>();
	/**
	 * Prints exactly three decimals, so 0.4 shows as 0.400.
	 */
	DecimalFormat df = new DecimalFormat("0.000");
	// cell of the canvas the tree was last drawn in
	int cellStartx, cellStarty, cellEndx, cellEndy;


	/**
	 * Scores are computed once here, so later changes to either tree are not reflected in
	 * scoreMap.
	 */
	public ComparisonTree(Tree consensusTree, Tree tree) {
		super(tree);
		this.consensusTree = consensusTree;
		calculateScoresWithConsensusTree();
	}

	//calculate scores when compare consensustree with other trees
	private void calculateScoresWithConsensusTree() {
		int equalElementParts = 0, equalElements = 0;
		// Despite the name, these are all nodes of the consensus tree, and each is compared with
		// every scored node.
		ArrayList<Element> consSubnodeChildren = consensusTree.getNodes();

		// nodes of the tree
		for (Element e : originalTree.getNodes()) {
			ArrayList<Element> currentTreeNodes = e.getChildren();
			// Nodes with an empty child list are skipped and get no score entry.
			if (currentTreeNodes.size() != 0) {
				// Best score over all consensus nodes; stays 0 if none shares a child.
				double tempscore = 0;

				// nodes of another tree
				for (Element ce : consSubnodeChildren) {
					ArrayList<Element> re = ce.getChildren();
					// Counters restart for each consensus node so each pairing is scored on its
					// own.
					equalElementParts = 0;
					equalElements = 0;

					for (Element e1 : currentTreeNodes) {
						for (Element e2 : re) {
							equalElementParts = 0;
							// Parts are compared only when both elements have the same number of
							// parts; otherwise the count stays 0.
							if (e1.getElementparts().size() == e2
									.getElementparts().size()) {
								for (int k = 0; k < e1.getElementparts().size(); k++) {
									for (int l = 0; l < e2.getElementparts()
											.size(); l++) {
										// Counts every (k, l) pair of equal parts. Objects.equals
										// compares the Integer values, so values outside the
										// Integer cache still match.
										if (Objects.equals(e1.getElementparts()
												.get(k), e2.getElementparts()
														.get(l)))
											equalElementParts++;
									}
								}
							}

							// If no part repeats within a list, this means e1 and e2 hold the same
							// part values in any order, e.g. [3,1] and [1,3].
							if (equalElementParts == e1.getElementparts()
									.size())
								equalElements++;
						}
					}

					// calculate score
					if (((double) equalElements
							/ (currentTreeNodes.size() + re.size() - equalElements)) > tempscore) {
						// Matches over the size of the union of both child lists: 3 children here,
						// 4 in the consensus node and 2 equal give 2 / (3 + 4 - 2) = 0.4. The
						// double cast keeps this from truncating to 0.
						tempscore = ((double) equalElements / (currentTreeNodes.size()
								+ re.size() - equalElements));
					}
				}
				// The maximum is stored, so a node is rated by its single best-matching consensus
				// node.
				scoreMap.put(e, tempscore);
			}
		}
	}	

	//draw comparison tree in the given canvas
	public void draw(final Canvas can, final OurColormap colormap, int startx,
			int starty, int endx, int endy) {
		// Remembering the cell lets checkForNodes repeat the same coordinate mapping later.
		cellStartx = startx;
		cellStarty = starty;
		cellEndx = endx;
		cellEndy = endy;
		// Both operands are int, so the quotient truncates before widening: a 440-pixel cell with
		// a root of size 6 gives (440 - 40) / 6 = 66. A root size of 0 makes this int division
		// throw ArithmeticException.
		double scaleFactorX = (endx - startx - 40)
				/ originalTree.getRoot().getSize();
		double scaleFactorY = (endy - starty - 90) / treeHeight;
		// Each call adds another listener, and earlier ones stay registered. draw does not request
		// a redraw itself.
		can.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setBackground(colormap.getBlack());
				e.gc.setLineWidth(3);
				for (Element node : originalTree.getNodes()) {
					// set node positions
					int x = (int) (node.getPositionX() * scaleFactorX);
					int y = (int) (node.getPositionY() * scaleFactorY);

					// draw node
					// adjust score map colors
					Color colorindex;
					// Nodes without a score, i.e. those without children, take the color for 0.0.
					if (scoreMap.get(node) != null)
						colorindex = colormap.getColor(scoreMap.get(node));
					else
						colorindex = colormap.getColor(0.0);
					e.gc.setForeground(colorindex);
					e.gc.setBackground(colorindex);
					// A 9x9 oval offset by 4 is centered on the node's pixel.
					e.gc.fillOval(startx + x - 4, starty + y - 4, 9, 9);
					// Background returns to black so the score label is drawn on black.
					e.gc.setBackground(colormap.getBlack());

					if(scoreMap.containsKey(node))
					e.gc.drawString(
							df.format(scoreMap.get(node)),
							startx + x + 10,starty + y + 2);

					// draw line
					Element[] children = node.getDirectChildren();
					// Edges are drawn only when both direct children are set; a new Element holds
					// two nulls there.
					if ((children[0] != null) && (children[1] != null)) {
						// Each child edge is an elbow: a horizontal line at the parent's height to
						// the child's x, then a vertical line to the child's y.
						e.gc.drawLine(startx + x, starty + y, startx
								+ (int) (children[0].getPositionX() * scaleFactorX),
								starty + y);
						e.gc.drawLine(startx
								+ (int) (children[0].getPositionX() * scaleFactorX), starty + y,
								startx + (int) (children[0].getPositionX() * scaleFactorX),
								starty + (int) (children[0].getPositionY() * scaleFactorY));
						e.gc.drawLine(startx + x, starty + y, startx
								+ (int) (children[1].getPositionX() * scaleFactorX),
								starty + y);
						e.gc.drawLine(startx
								+ (int) (children[1].getPositionX() * scaleFactorX), starty + y,
								startx + (int) (children[1].getPositionX() * scaleFactorX),
								starty + (int) (children[1].getPositionY() * scaleFactorY));
					}
				}
			}
		});
	}
	
	//find the node at the given position and mark it with its subnodes in the comparison tree
	public Element checkForNodes(int x, int y, Canvas can) {
		// Same truncating scale as draw, computed from the cell stored by the last draw, so hit
		// positions line up with drawn ones.
		double scaleFactorX = (cellEndx - cellStartx - 40)
				/ originalTree.getRoot().getSize();
		double scaleFactorY = (cellEndy - cellStarty - 90) / treeHeight;
		for (Element elem : originalTree.getNodes()) {
			int posX = cellStartx + (int) (elem.getPositionX() * scaleFactorX);
			int posY = cellStarty + (int) (elem.getPositionY() * scaleFactorY);
			// Strict comparisons accept a click only within 3 pixels of the center on each axis.
			// The first node in getNodes order that matches wins.
			if (posX - 4 < x && posX + 4 > x && posY - 4 < y && posY + 4 > y) {
				markNodes(elem, can, cellStartx, cellStarty, cellEndx, cellEndy);
				return elem;
			}
		}
		// No node was hit, so nothing is marked or redrawn.
		return null;
	}

	//draw to mark subnodes of the given element in the comparison tree
	public void markNodes(Element referenceElement, final Canvas can,
			int startx, int starty, int endx, int endy) {
		// getChildren returns the element's own list, so it is copied before the reference element
		// is added, leaving that element's children unchanged.
		ArrayList<Element> refNodes = referenceElement.getChildren();
		ArrayList<Element> referenceNodes = new ArrayList<Element>();
		for (Element t : refNodes) {
			referenceNodes.add(t);
		}

		referenceNodes.add(referenceElement);

		// Matching goes by part values, not identity, so referenceElement may belong to another
		// tree such as the consensus tree.
		for (Element e1 : originalTree.getNodes()) {
			for (Element e2 : referenceNodes) {
				int equalElementParts = 0;
				if (e1.getElementparts().size() == e2.getElementparts().size()) {
					for (int k = 0; k < e1.getElementparts().size(); k++) {
						for (int l = 0; l < e2.getElementparts().size(); l++) {
							if (Objects.equals(e1.getElementparts().get(k), e2
									.getElementparts().get(l)))
								equalElementParts++;
						}
					}
				}

				// A node matched by several reference nodes gets one highlight listener per match.
				if (equalElementParts == e1.getElementparts().size()) {

					// Same truncating scale factors as draw uses for the given cell.
					final double scaleFactorX = (endx - startx - 40)
							/ originalTree.getRoot().getSize();
					final double scaleFactorY = (endy - starty - 90)
							/ treeHeight;
					// The listener stays registered after draw's, so the magenta marks are painted
					// again on every later repaint.
					can.addPaintListener(new PaintListener() {
						@Override
						public void paintControl(PaintEvent e) {
							e.gc.setBackground(new Color(Display.getDefault(),
									255, 0, 255));
							e.gc.setForeground(new Color(Display.getDefault(),
									255, 0, 255));
							e.gc.setLineWidth(3);

							// set node positions
							int x = (int) (e1.getPositionX() * scaleFactorX);
							int y = (int) (e1.getPositionY() * scaleFactorY);

							// draw node
							e.gc.fillOval(startx + x - 4, starty + y - 4, 9, 9);

							// draw line
							Element[] children = e1.getDirectChildren();
							if ((children[0] != null) && (children[1] != null)) {
								e.gc.drawLine(startx + x, starty + y, startx
										+ (int) (children[0].getPositionX() * scaleFactorX),
										starty + y);
								e.gc.drawLine(startx
										+ (int) (children[0].getPositionX() * scaleFactorX), starty
										+ y,
										startx + (int) (children[0].getPositionX() * scaleFactorX),
										starty + (int) (children[0].getPositionY() * scaleFactorY));
								e.gc.drawLine(startx + x, starty + y, startx
										+ (int) (children[1].getPositionX() * scaleFactorX),
										starty + y);
								e.gc.drawLine(startx
										+ (int) (children[1].getPositionX() * scaleFactorX), starty
										+ y,
										startx + (int) (children[1].getPositionX() * scaleFactorX),
										starty + (int) (children[1].getPositionY() * scaleFactorY));
							}
						};
					});

				}
			}
		}
		// One redraw after all listeners are added shows the highlights.
		can.redraw();
	}
	
	
}
