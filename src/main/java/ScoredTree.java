/**
 * Assigns each element of a structured tree an (x, y) layout position and records the deepest leaf
 * level in treeHeight. The root sits at y 1, each child one level below its parent, offset left or
 * right by element sizes depending on its branch. Direct children must already be set, with both
 * present at the root.
 */
public class ScoredTree {

	Tree originalTree;
	int treeHeight;
	
	public ScoredTree(Tree tree) {
		originalTree = tree;
		treeHeight = 0;
		calculatePositions();
	}

	private void calculatePositions() {
		Element root = originalTree.getRoot();
		Element[] temp = root.getDirectChildren();
		
		root.setPositionY(1);
		// E.g. root size 5 with child sizes 3 and 1 gives x = (5 + 3 - 1) / 2 = 3.5.
		root.setPositionX((root.getSize()+temp[0].getSize()-temp[1].getSize())/2.0);
		
		recursiveCalcPositionLeft(temp[0]);
		recursiveCalcPositionRight(temp[1]);

	}

	private void recursiveCalcPositionLeft(Element e) {
		Element[] children = e.getDirectChildren();
		// A node lacking either direct child is laid out as a leaf, half a unit from its parent.
		if(children[0]==null||children[1]==null) {
			e.setPositionX(e.getParent().getPositionX()-0.5);
			e.setPositionY(e.getParent().getPositionY()+1);
			
			if(e.getPositionY()>treeHeight)
				treeHeight = (int)e.getPositionY();
			
		}
		else {
			e.setPositionX(e.getParent().getPositionX()-e.getSize()+(e.getSize()+children[0].getSize()-children[1].getSize())/2.0);
			e.setPositionY(e.getParent().getPositionY()+1);

			recursiveCalcPositionLeft(children[0]);
			recursiveCalcPositionRight(children[1]);
		}
	}
	
	private void recursiveCalcPositionRight(Element e) {
		Element[] children = e.getDirectChildren();
		if(children[0]==null||children[1]==null) {
			e.setPositionX(e.getParent().getPositionX()+0.5);
			e.setPositionY(e.getParent().getPositionY()+1);
			
			if(e.getPositionY()>treeHeight)
				treeHeight = (int)e.getPositionY();
		}
		else {
			e.setPositionX(e.getParent().getPositionX()+(e.getSize()+children[0].getSize()-children[1].getSize())/2.0);
			e.setPositionY(e.getParent().getPositionY()+1);

			recursiveCalcPositionLeft(children[0]);
			recursiveCalcPositionRight(children[1]);
		}
	}


}
