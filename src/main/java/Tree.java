/*
 * Holds the elements of one tree, filled by newElement and setElementPart calls, then links them
 * by shared parts in structureTree. There, an element with the most parts becomes root, and each
 * element gains children among strictly smaller elements that share a part with it.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Tree
{
	private class SortElementsBySize implements Comparator<Element>{
		@Override
		 public int compare(Element e1, Element e2){
			return e2.getElementparts().size()-e1.getElementparts().size();
		}
	}
	private ArrayList<Element> nodes = new ArrayList<Element>();
	private Element root;
	public ArrayList<Element> getNodes()
	{
		return nodes;
	}

	/**
	 * Index of the element being filled; -1 until newElement runs, so setElementPart needs a
	 * newElement first.
	 */
	private int element = -1;
	
	public void newElement()
	{
		element++;
		nodes.add(new Element());
	}
	
	public void setElementPart(int elementp)
	{
		nodes.get(element).addPart(elementp);
	}
	
	public String treeToString()
	{
		String tree = "";
		for (Element e : nodes)
		{
			tree = tree + "[";
			tree = tree + e.elementToString();
			tree = tree + "]";
		}
		return tree;
	}
	
	public void structureTree()
	{
		Element[] currentChildren = new Element[2];
		// Sorting puts an element with the most parts first, so root is set before the loop
		// compares against it; with no nodes the loop never runs.
		Collections.sort(nodes, new SortElementsBySize());
		
		if(!nodes.isEmpty()) {
			root = nodes.get(0);
		}
		
		for(Element e : nodes)
		{
			ArrayList<Integer> epart = e.getElementparts();
			currentChildren = new Element[2];

			if(epart.size()>root.getElementparts().size())
				root = e;
			
			for(Element e2 : nodes)
			{
				ArrayList<Integer> e2part = e2.getElementparts();
				
				if(epart.size() > e2part.size())
				{
					for(int i : e2part)
					{	
						if(epart.contains(i))
						{		
							if(currentChildren[0]==null)
							{
								currentChildren[0] = e2;
								e2.setParent(e);
								
							} else {
								// The second direct child must share a part, here i, that the
								// first lacks. Since outer elements go from most parts to fewest,
								// e2 ends with the last element that picks it as a direct child as
								// its parent.
								if(currentChildren[1]==null&&!currentChildren[0].getElementparts().contains(i)) {
									currentChildren[1] = e2;
									e2.setParent(e);
								}
								
							}
	
							
							if(!e.getChildren().contains(e2))
								e.addChild(e2);
							
						}
					}
					
				}
			}
			e.setDirectChildren(currentChildren);
		}
	}
	
	public Element getRoot() {
		return root;
	}
}
