import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

/**
 * One histogram of 11 buckets per non-conservation tree; bucket k counts that tree's nodes whose
 * best match score against the conservation tree lies in [k/10, (k+1)/10), and bucket 10 holds
 * exact matches (score 1.0).
 */
public class Histogramm {
	HashMap<Tree, int[]> hist;
	HashMap<Integer, Tree> index;
	Tree consTree;

	/**
	 * Tallest bucket over all trees, used by draw to scale every bar to the same height; stays 0
	 * if no tree has a node with children.
	 */
	int maxHeight = 0;
	
	/**
	 * consIndex must be a valid index into allTrees; the trees at other indices become the
	 * histogram keys.
	 */
	public Histogramm(int consIndex, ArrayList<Tree> allTrees) {
		
		// ConservativTree
		consTree = allTrees.get(consIndex);
		
		// Collect other Trees
		ArrayList<Tree> allOtherTrees = new ArrayList<Tree>();
		
		for(Tree t : allTrees)
			allOtherTrees.add(t);
		
		// Remove conservationtree from other trees
		allOtherTrees.remove(consIndex);
		
		// Build histogramm
		hist = new HashMap<Tree, int[]>();
		index = new HashMap<Integer, Tree>();
		
		for(Tree t : allOtherTrees) {
			int[] empty = new int[11];
			for(int i=0;i<11;i++)
				empty[i] = 0;
			
			hist.put(t, empty);
		}
		
		
		
		int equalElementParts = 0;
		int equalElements = 0;
		
		
		ArrayList<Element> consSubnodeChildren = consTree.getNodes();
		
		// Loop through all trees
		for(Tree t : allOtherTrees) {
	
			// Loop through all nodes of every tree 
			for(Element e : t.getNodes()) {
				
				ArrayList<Element> currentTreeNodes = e.getChildren();
				
				// Nodes without children are skipped, so they are never counted in any bucket.
				if(currentTreeNodes.size()!=0) {
					
					double tempscore = 0.0;
					
					for(Element ce : consSubnodeChildren) {
						
						ArrayList<Element> re = ce.getChildren();
						
						equalElementParts = 0;
						equalElements = 0;
						
						// Loop through all children of the current tree element
						for(Element e1 : currentTreeNodes) {
							
							// Loop through all children of the current consElement
							for(Element e2 : re) {	
								
							// Reset per child pair so the count only reflects the parts of e1
							// against e2.
							equalElementParts = 0;
								
								if(e1.getElementparts().size()==e2.getElementparts().size())
									for(int k=0;k<e1.getElementparts().size();k++)
										// Loop through all eParts of the current consElement child
										for(int l=0;l<e2.getElementparts().size();l++) 
											if(e1.getElementparts().get(k).equals(e2.getElementparts().get(l)))
												equalElementParts++;
								
								// Counts a child pair as equal when every part of e1 finds a match
								// in e2 of the same size; duplicated parts can also push the count
								// to this value.
								if(equalElementParts==e1.getElementparts().size())
									equalElements++;
								
							}
							
						}
						
						// Score
						if((double)equalElements/(currentTreeNodes.size()+re.size()-equalElements)>tempscore)
							tempscore = (double)equalElements/(currentTreeNodes.size()+re.size()-equalElements);
					}
					
					int[] temphist = hist.get(t);
					// Truncates to a bucket, e.g. 0.57 goes to 5 and 1.0 to 10; a ratio above 1.0
					// would index past the array.
					int pos = (int)(tempscore*10.0);
					temphist[pos]++;
					if(temphist[pos]>maxHeight)
						maxHeight=temphist[pos];
					hist.put(t, temphist);
				}
			}
		}
		
		
		
		
	}

	/**
	 * Lays the histograms out in a near-square grid and registers a paint listener; getTree must
	 * use the same grid to map clicks back to trees.
	 */
	public void draw(Canvas can, final OurColormap colormap) {
		
		// With one tree there is no other tree to show, and the grid below would be 0 x 0.
		if(hist.isEmpty())
			return;

        // How much histogramms -> Find length of direction
		int sqrtOfNumberOfTrees = (int) Math.sqrt(hist.size());

		final int numberWidth;
		final int numberHeight;
		
		// Grid choice, e.g. 9 trees gives 3x3, 6 gives 3x2, 8 gives 3x3.
		if(sqrtOfNumberOfTrees*sqrtOfNumberOfTrees==hist.size()) {
			numberWidth = sqrtOfNumberOfTrees;
			numberHeight = sqrtOfNumberOfTrees;
		}
		else if(sqrtOfNumberOfTrees*(sqrtOfNumberOfTrees+1)>=hist.size()) {
			numberWidth = sqrtOfNumberOfTrees+1;
			numberHeight = sqrtOfNumberOfTrees;
		} else {
			numberWidth = sqrtOfNumberOfTrees+1;
			numberHeight = sqrtOfNumberOfTrees+1;
		}

        final Rectangle rec = can.getBounds();
        final int widthOfSingleHist = rec.width/numberWidth;
        final int heightOfSingleHist = rec.height/numberHeight; 
        // 11 bars plus margin fit into one cell, so the width is split into 12 slots.
        final int lineWidth = widthOfSingleHist/12;
		
	    can.addPaintListener(new PaintListener() 
		 { public void paintControl(PaintEvent e)
		    {
		    
		            e.gc.setBackground(colormap.getBlack());
		            e.gc.fillRectangle(0,0,rec.width,rec.height);
		            e.gc.setLineWidth(lineWidth);
		            
		            int i=0;
		            for(Tree t : hist.keySet()) {
		            	
		            	// Records which cell shows which tree, in HashMap iteration order, so
		            	// getTree only works after a paint.
		            	index.put(i,t);
		            	
		            	int startx = (widthOfSingleHist)*(i%numberWidth);
		            	int starty = (heightOfSingleHist)*(i/numberWidth)+heightOfSingleHist;		    
		            	
		            	int[] balken = hist.get(t);
		
		            	for(int j=0;j<balken.length;j++) {
		            			
		            		e.gc.setLineWidth(lineWidth);
		            		// Index 9-j maps bucket 0 to color 9 and bucket 9 to color 0 via
		            		// getColorbyIndex; bucket 10 gives -1 and falls back to color 0.
		            		e.gc.setForeground(colormap.getColorbyIndex(balken.length-2-j)); 
		            		// Bars are scaled so the tallest reaches 6 pixels below the top of the
		            		// cell; integer division by maxHeight throws when maxHeight is 0.
		            		e.gc.drawLine(startx+(j+1)*lineWidth,starty-2, startx+(j+1)*lineWidth, starty-balken[j]*(heightOfSingleHist-6)/(maxHeight));
				        	
		            		e.gc.setLineWidth(2);
		            		e.gc.setForeground(colormap.getWhite()); 
		            		// Left vertical lines
		            		e.gc.drawLine(startx+1,starty-1, startx+1, starty-heightOfSingleHist+2);
		            		// Lower horizontal lines
		            		e.gc.drawLine(startx+1, starty-1, startx+widthOfSingleHist-2, starty-1);
		            		// Right vertical lines
		            		e.gc.drawLine(startx+widthOfSingleHist-2, starty-1, startx+widthOfSingleHist-2, starty-heightOfSingleHist+2);
		            		// Upper horizontal lines
		            		e.gc.drawLine(startx+1, starty-heightOfSingleHist+2, startx+widthOfSingleHist-2, starty-heightOfSingleHist+2);
		            		
		            	}
		            	
		            	
		            	
		            	
		            	
		            	i++;
		            	
		            }
		                    
		  }
		});
	    
	    can.redraw();
	 }

	public Tree getTree(int x, int y, Canvas can) {
		
		if(hist.isEmpty())
			return null;

        // How much histogramms -> Find length of direction
		int sqrtOfNumberOfTrees = (int) Math.sqrt(hist.size());

		final int numberWidth;
		final int numberHeight;
		
		if(sqrtOfNumberOfTrees*sqrtOfNumberOfTrees==hist.size()) {
			numberWidth = sqrtOfNumberOfTrees;
			numberHeight = sqrtOfNumberOfTrees;
		}
		else if(sqrtOfNumberOfTrees*(sqrtOfNumberOfTrees+1)>=hist.size()) {
			numberWidth = sqrtOfNumberOfTrees+1;
			numberHeight = sqrtOfNumberOfTrees;
		} else {
			numberWidth = sqrtOfNumberOfTrees+1;
			numberHeight = sqrtOfNumberOfTrees+1;
		}
        
        final Rectangle rec = can.getBounds();
        final int widthOfSingleHist = rec.width/numberWidth;
        final int heightOfSingleHist = rec.height/numberHeight; 		
		
        // Cell index from click position using the same row-major order as draw; returns null for
        // cells with no tree.
        int i = x/widthOfSingleHist+(y/heightOfSingleHist*numberWidth);
        if(index.containsKey(i))
        	return index.get(i);
        else 
        	return null;
        
	}
	
	
}
