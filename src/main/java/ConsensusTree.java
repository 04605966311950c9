/*
 * Scores one tree of a set against all the others and draws it, as the consensus tree, over a
 * whole canvas. The constructor picks the tree at index, copies the rest into allOtherTrees and
 * fills consensusScoreMap. For each node that has children, the score is the average over the
 * other trees of its best child-overlap score in that tree. draw registers a paint listener that
 * clears the canvas to black and draws nodes colored by score. checkForNodes and markNodes add
 * further listeners that paint chosen nodes magenta. All three take their scale from the canvas
 * bounds, with no cell offset.
 */
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class ConsensusTree extends ScoredTree {

	/**
	 * Every tree except the selected one, in the original order; each adds one term to the
	 * average.
	 */
	ArrayList<Tree> allOtherTrees = new ArrayList<Tree>();
	/**
	 * The same tree passed to ScoredTree, so it is also originalTree.
	 */
	Tree consensusTree;
	/**
	 * Average score per node, keyed by Element identity; nodes without children have no entry.
	 */
	HashMap<Element, Double> consensusScoreMap = new HashMap<Element, Double>();
	DecimalFormat df = new DecimalFormat("0.000");


	/**
	 * index must be a valid position in allTrees, or get throws IndexOutOfBoundsException.
	 */
	public ConsensusTree(int index, ArrayList<Tree> allTrees) {
		super(allTrees.get(index));

		consensusTree = allTrees.get(index);
		for (Tree t : allTrees) {
			allOtherTrees.add(t);
		}
		// remove(int) removes by position. The copy keeps allTrees' order, so exactly the selected
		// entry is dropped, even if the same tree object appears elsewhere.
		allOtherTrees.remove(index);
		calculateScoresOfConsensusTree();
	}

	//calculate scores of consensus trees
	private void calculateScoresOfConsensusTree() {
		double avgScore = 0;
		int equalElementParts = 0, equalElements = 0;

		for (Element e : consensusTree.getNodes()) {
			// Children of the consensus node; a node with none is not scored.
			ArrayList<Element> consNodes = e.getChildren();
			if (consNodes.size() != 0) {
				// Reset for each consensus node, since the sum is per node.
				avgScore = 0;
				for (Tree t : allOtherTrees) { // nodes of another tree
					// Best match of this node within one other tree.
					double tempscore = 0;
					for (Element ae : t.getNodes()) {
						ArrayList<Element> re = ae.getChildren();
						equalElementParts = 0;
						equalElements = 0;

						for (Element e1 : consNodes) {
							for (Element e2 : re) {
								// Reset for each pair so one pair's matches never count toward
								// another.
								equalElementParts = 0;
								if (e1.getElementparts().size() == e2
										.getElementparts().size()) {
									for (int k = 0; k < e1.getElementparts()
											.size(); k++) {
										for (int l = 0; l < e2
												.getElementparts().size(); l++) {
											// Objects.equals compares the Integer part values, not
											// references.
											if (Objects.equals(e1.getElementparts()
													.get(k), e2
													.getElementparts().get(l)))
												equalElementParts++;
										}
									}
								}

								// If no part repeats within a list, this means both elements hold
								// the same part values in any order.
								if (equalElementParts == e1.getElementparts()
										.size())
									equalElements++;
							}
						}

						if (((double) equalElements / (consNodes
								.size() + re.size() - equalElements)) > tempscore) {
							// Matches over the union of both child lists: 2 shared among 3 and 4
							// children give 2 / 5 = 0.4. Only the best node in t is kept.
							tempscore = ((double) equalElements / (consNodes
									.size() + re.size() - equalElements));
						}
					}
					avgScore += tempscore;
				}
				// Mean of the per-tree best scores: best scores 0.5 and 1.0 from two trees give
				// 0.75. With no other trees this is 0.0 / 0 and stores NaN.
				consensusScoreMap.put(e, avgScore / allOtherTrees.size());
			}
		}
	}	
	
	//draw consensus tree in the given canvas
	public void draw(final Canvas can, final OurColormap colormap) {
		// Bounds are read once and captured, so the listener keeps this size even if the canvas is
		// later resized.
		final Rectangle rec = can.getBounds();
		// Int division truncates before widening: width 440 and root size 6 give (440 - 40) / 6 =
		// 66. Height also loses 40 and divides by treeHeight.
		double scaleFactorX = (rec.width - 40)
				/ originalTree.getRoot().getSize();
		double scaleFactorY = (rec.height - 40) / treeHeight;
		// Each call adds one more listener; earlier ones stay registered.
		can.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setBackground(colormap.getBlack());
				// Clearing the whole canvas first covers whatever listeners registered earlier
				// painted.
				e.gc.fillRectangle(0, 0, rec.width, rec.height);
				e.gc.setLineWidth(3);
				for (Element node : originalTree.getNodes()) {
					// set node positions
					int x = (int) (node.getPositionX() * scaleFactorX);
					int y = (int) (node.getPositionY() * scaleFactorY);

					// draw node
					Color colorindex;
					// Nodes without a score take color index 0.
					if (consensusScoreMap.get(node) != null)
						colorindex = colormap
								.getColor(consensusScoreMap.get(node));
					else
						colorindex = colormap.getColorbyIndex(0);
					e.gc.setForeground(colorindex);
					e.gc.setBackground(colorindex);
					// There is no offset, so the tree is laid out from the canvas's top-left
					// corner.
					e.gc.fillOval(x - 4, y - 4, 9, 9);
					// The label is drawn on black, then the node color is restored as the
					// background.
					e.gc.setBackground(colormap.getBlack());
					if(consensusScoreMap.containsKey(node))
						e.gc.drawString(
								df.format(consensusScoreMap.get(node)),
								x + 10,y + 2);
					e.gc.setBackground(colorindex);
					// draw line
					Element[] children = node.getDirectChildren();
					// Elbow edges to both children are drawn only when both direct children are
					// set.
					if ((children[0] != null) && (children[1] != null)) {
						e.gc.drawLine(x, y,
								(int) (children[0].getPositionX() * scaleFactorX),
								y);
						e.gc.drawLine(
								(int) (children[0].getPositionX() * scaleFactorX),
								y,
								(int) (children[0].getPositionX() * scaleFactorX),
								(int) (children[0].getPositionY() * scaleFactorY));
						e.gc.drawLine(x, y,
								(int) (children[1].getPositionX() * scaleFactorX),
								y);
						e.gc.drawLine(
								(int) (children[1].getPositionX() * scaleFactorX),
								y,
								(int) (children[1].getPositionX() * scaleFactorX),
								(int) (children[1].getPositionY() * scaleFactorY));
					}
				}
			}
		});
		can.redraw();
	}
	
	//find the node at the given position and mark it with its subnodes in the consensus tree
	public Element checkForNodes(int x, int y, Canvas can) {
		// Scale comes from the current bounds with the same truncating division as draw, so hits
		// line up while the canvas keeps the size draw saw.
		double scaleFactorX = (can.getBounds().width - 40)
				/ originalTree.getRoot().getSize();
		double scaleFactorY = (can.getBounds().height - 40) / treeHeight;
		for (final Element elem : consensusTree.getNodes()) {
			int posX = (int) (elem.getPositionX() * scaleFactorX);
			int posY = (int) (elem.getPositionY() * scaleFactorY);
			// Strict ±4 box: the click must be within 3 pixels on each axis, and the first match
			// wins.
			if (posX - 4 < x && posX + 4 > x && posY - 4 < y && posY + 4 > y) {
				// Unlike markNodes, this goes by identity. It highlights elem, its edges and every
				// element in its child list, each with its own edges.
				can.addPaintListener(new PaintListener() {
					@Override
					public void paintControl(PaintEvent e) {
						e.gc.setBackground(new Color(Display.getDefault(),
								255, 0, 255));
						e.gc.setForeground(new Color(Display.getDefault(),
								255, 0, 255));
						e.gc.setLineWidth(3);

						// These x and y shadow the click coordinates and hold the node's pixel
						// position.
						int x = (int) (elem.getPositionX() * scaleFactorX);
						int y = (int) (elem.getPositionY() * scaleFactorY);
						e.gc.fillOval(x - 4, y - 4, 9, 9);
						Element[] children1 = elem.getDirectChildren();
						if ((children1[0] != null) && (children1[1] != null)) {
							e.gc.drawLine(x, y,
									(int) (children1[0].getPositionX() * scaleFactorX),
									y);
							e.gc.drawLine(
									(int) (children1[0].getPositionX() * scaleFactorX),
									y,
									(int) (children1[0].getPositionX() * scaleFactorX),
									(int) (children1[0].getPositionY() * scaleFactorY));
							e.gc.drawLine(x, y,
									(int) (children1[1].getPositionX() * scaleFactorX),
									y);
							e.gc.drawLine(
									(int) (children1[1].getPositionX() * scaleFactorX),
									y,
									(int) (children1[1].getPositionX() * scaleFactorX),
									(int) (children1[1].getPositionY() * scaleFactorY));
						}

						for (Element node : elem.getChildren()) {
							// set node positions
							x = (int) (node.getPositionX() * scaleFactorX);
							y = (int) (node.getPositionY() * scaleFactorY);

							// draw node
							e.gc.fillOval(x - 4, y - 4, 9, 9);

							// draw line
							Element[] children = node.getDirectChildren();
							if ((children[0] != null) && (children[1] != null)) {
								e.gc.drawLine(
										x,
										y,
										(int) (children[0].getPositionX() * scaleFactorX),
										y);
								e.gc.drawLine(
										(int) (children[0].getPositionX() * scaleFactorX),
										y,
										(int) (children[0].getPositionX() * scaleFactorX),
										(int) (children[0].getPositionY() * scaleFactorY));
								e.gc.drawLine(
										x,
										y,
										(int) (children[1].getPositionX() * scaleFactorX),
										y);
								e.gc.drawLine(
										(int) (children[1].getPositionX() * scaleFactorX),
										y,
										(int) (children[1].getPositionX() * scaleFactorX),
										(int) (children[1].getPositionY() * scaleFactorY));
							}
						}

					}
				});
				// Redraws at once so the new highlight shows, then returns the hit node.
				can.redraw();
				return elem;
			}
		}
		// No node was hit, so nothing is added or redrawn.
		return null;
	}

	//draw to mark subnodes of the given element in the consensus tree
	public void markNodes(Element referenceElement, final Canvas can) {
		// The child list is copied so that adding the reference element leaves that element's own
		// children unchanged.
		ArrayList<Element> refNodes = referenceElement.getChildren();
		ArrayList<Element> referenceNodes = new ArrayList<Element>();
		for (Element t : refNodes) {
			referenceNodes.add(t);
		}

		referenceNodes.add(referenceElement);

		// Matching goes by part values, so referenceElement may come from another tree.
		for (Element e1 : consensusTree.getNodes()) {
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

				if (equalElementParts == e1.getElementparts().size()) {

					// Scale is taken from the bounds at call time and captured in the listener.
					final double scaleFactorX = (can.getBounds().width - 40)
							/ originalTree.getRoot().getSize();
					final double scaleFactorY = (can.getBounds().height - 40)
							/ treeHeight;
					// One magenta listener per match; a node matching several reference nodes is
					// painted several times.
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
							e.gc.fillOval(x - 4, y - 4, 9, 9);

							// draw line
							Element[] children = e1.getDirectChildren();
							if ((children[0] != null) && (children[1] != null)) {
								e.gc.drawLine(
										x,
										y,
										(int) (children[0].getPositionX() * scaleFactorX),
										y);
								e.gc.drawLine(
										(int) (children[0].getPositionX() * scaleFactorX),
										y,
										(int) (children[0].getPositionX() * scaleFactorX),
										(int) (children[0].getPositionY() * scaleFactorY));
								e.gc.drawLine(
										x,
										y,
										(int) (children[1].getPositionX() * scaleFactorX),
										y);
								e.gc.drawLine(
										(int) (children[1].getPositionX() * scaleFactorX),
										y,
										(int) (children[1].getPositionX() * scaleFactorX),
										(int) (children[1].getPositionY() * scaleFactorY));
							}
						};
					});
				}
			}
		}
		// A single redraw after all listeners are added.
		can.redraw();
	}
	
	
}
