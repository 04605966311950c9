/*
 * Loads a set of trees from a text file through Parser, scores every pair by how many of their
 * elements match, and shows the result in an SWT window with four views: a colour-coded similarity
 * matrix, histograms, a consensus tree and a grid of comparison trees. All state lives in static
 * fields shared by the menu handler, the mouse handlers and the drawing helpers. Double-clicking a
 * matrix column picks the consensus tree and builds its Histogramm. Double-clicking a histogram
 * then adds a ComparisonTree for the tree under the pointer, and hovering a node in either tree
 * view marks nodes in the other. Loading a file or picking a column drops every pick made after
 * it, so the views are used in that order.
 */
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class Main{
	/**
	 * Base shell size in pixels; every fixed position in main and resizeAll is laid out for this
	 * size.
	 */
	private static int windowwidth=1200;
	private static int windowheight=800;
	/**
	 * Reference size for the resize ratio; main overwrites both with the shell's actual bounds
	 * before the resize listener is registered, so these starting values are not what the listener
	 * reads.
	 */
	private static float initialWidth=windowwidth;
	private static float initialHeight=windowheight+200;
	
	/**
	 * Pairwise scores; the first index is the matrix column as drawn by drawMatrix and the second
	 * the row. It must be reallocated to n by n whenever the tree set changes, because
	 * calculateScore writes by index and never resizes it.
	 */
	private static double[][] similarity;
	private static Parser parsi;
	public static Display display;

	public static Shell shell;
	
	/**
	 * Frames titled MatrixView, HistogrammView, Consensus Tree View and Tree Comparison View, in
	 * field order; each holds the canvas of the same role declared below.
	 */
	public static Group matrix;
	public static Group histogramm;
	public static Group baum;
	public static Group vielebaume;
	
	public static Canvas matrixc;
	public static Canvas baumc;
	public static Canvas histc;
	public static Canvas vielebaumec;

	static Menu menuBar, dataMenu, helpMenu;
	static MenuItem fileMenuHeader,helpMenuHeader;
	static MenuItem LoadFileItem, helpGetHelpItem;
	
	/**
	 * Trees from the last file read; a tree's position in this list is the index used by the
	 * matrix and by consensusIndex.
	 */
	static ArrayList<Tree> workinTreeSet;

	private static Color white;

	private static TextStyle style1;

	private static Font f;



	/**
	 * Menu handler for loading a file: it swaps in the chosen tree set, scores it again and resets
	 * the other views to empty until a column is picked. As an inner class it needs a Main
	 * instance, which main creates only to construct it.
	 */
	class Open implements SelectionListener{ 
		public void widgetSelected(SelectionEvent event){
			matrixc.addPaintListener(new PaintListener(){
                public void paintControl(PaintEvent e){
                	e.gc.setBackground(colormap.getBlack());
                    e.gc.fillRectangle(0,0,matrixc.getBounds().width,matrixc.getBounds().height);
                }
            });
			
			// A cancelled dialog leaves the current tree set in place, and the structuring and
			// scoring below then run on it.
			String selected = selectFile();
			if(selected!= null){
				parsi.setPath(selected);
				workinTreeSet = parsi.readFile();
			}
			for(Tree t : workinTreeSet){
				t.structureTree();
			}
			// Reallocated before calculateScore, which fills the array by index and would throw on
			// a larger tree set.
			similarity = new double[workinTreeSet.size()][workinTreeSet.size()];

			// Clearing the consensus tree makes the hover and exit handlers do nothing until a new
			// column is chosen; the old file's histograms, comparison trees and picks go with it.
			consensusTree = null;
			hist = null;
			comparisonTrees = new ArrayList<ComparisonTree>();
			chosenComparisonTrees = new ArrayList<Tree>();


			calculateScore();
			// Repaints the matrix from the new scores; the three black views below stay empty
			// until a column is double-clicked.
			matrixc.addPaintListener(new PaintListener(){
				public void paintControl(PaintEvent e){
					drawMatrix(matrixc,e);
				}
			});
			matrixc.redraw();
			baumc.addPaintListener(new PaintListener(){
				public void paintControl(PaintEvent e){
					e.gc.setBackground(colormap.getBlack());
				    e.gc.fillRectangle(0,0,baumc.getBounds().width,baumc.getBounds().height);
				}
			});
			histc.addPaintListener(new PaintListener(){
				public void paintControl(PaintEvent e){
					e.gc.setBackground(colormap.getBlack());
				    e.gc.fillRectangle(0,0,histc.getBounds().width,histc.getBounds().height);	
				}
			});

			vielebaumec.addPaintListener(new PaintListener(){
				public void paintControl(PaintEvent e){
					e.gc.setBackground(colormap.getBlack());
				    e.gc.fillRectangle(0,0,vielebaumec.getBounds().width,vielebaumec.getBounds().height);					
				}
			});
			vielebaumec.redraw();
			baumc.redraw();
			histc.redraw();
		}
		public void widgetDefaultSelected(SelectionEvent event) {}
		// The dialog returns the chosen path, or null when it is cancelled.
		String selectFile(){
			FileDialog fd = new FileDialog(shell, SWT.OPEN);
			fd.setText("Open");
			fd.setFilterPath("C:/");
			String[] filterExt = { "*.txt", "*.*" };
			fd.setFilterExtensions(filterExt);
			return fd.open();
		}
	}

	/**
	 * Index in workinTreeSet of the tree picked in the matrix; the matrix frame, histograms,
	 * consensus tree and comparison trees are all built from it.
	 */
	static int consensusIndex = 0;

	static ConsensusTree consensusTree;

	/**
	 * One entry per tree picked from the histograms, in pick order, which is also its cell order
	 * in the comparison grid.
	 */
	static ArrayList<ComparisonTree> comparisonTrees;

	static Histogramm hist;

	/**
	 * Supplies the black background and the colour for each score in every view.
	 */
	static OurColormap colormap;

	private static MenuItem HelpFileItem;

	private static Color grey;

	/**
	 * The trees behind comparisonTrees, in the same order; a tree already here is ignored on
	 * double-click, and the histogram frames check this list before drawing.
	 */
	static ArrayList<Tree> chosenComparisonTrees;

	public static void main(String[] args){
		colormap = new OurColormap(display);
		grey = new Color(display, 119, 136, 153);
		f = new Font(display, "Arial", 8, SWT.NORMAL);
		style1 = new TextStyle(f, white, colormap.getBlack());

		// The default file tree1.txt is read and scored before any widget exists, so the matrix
		// has data on its first paint.
		parsi = new Parser();
		parsi.setPath("tree1.txt");
		workinTreeSet = parsi.readFile();
		similarity = new double[workinTreeSet.size()][workinTreeSet.size()];

		calculateScore();


		display = Display.getDefault ();
		shell = new Shell (display);
		shell.setBounds(0, 0, windowwidth, windowheight);
		shell.setText("Interactive Visual Comparison of Multiple Trees");
		shell.setBackground(grey);
		// Later resize ratios divide the client area by these outer bounds.
		initialWidth=shell.getBounds().width;
		initialHeight=shell.getBounds().height;

		// Fixed layout for the base size: three 400 by 250 groups stacked on the left at y 0, 260
		// and 520, and the comparison group on the right; resizeAll rescales these same numbers.
		matrix = new Group(shell,SWT.NONE);
		matrix.setBounds(0, 0, 400, 250);
		matrix.setBackground(grey);
		matrix.setText("MatrixView");

		histogramm = new Group(shell,SWT.NONE);
		histogramm.setBounds(0, 260, 400, 250);
		histogramm.setBackground(grey);
		histogramm.setText("HistogrammView");

		histc = new Canvas(histogramm, SWT.NONE);
		histc.setBounds(3, 10, 388, 218);
		histc.setBackground(colormap.getBlack());

		baum = new Group(shell,SWT.NONE);
		baum.setBounds(0, 520, 400, 250);
		baum.setBackground(grey);
		baum.setText("Consensus Tree View");

		baumc = new Canvas(baum, SWT.NONE);
		baumc.setBounds(3, 10, 390, 228);
		baumc.setBackground(colormap.getBlack());


		vielebaume = new Group(shell,SWT.NONE);
		vielebaume.setBounds(420, 0, 750, 770);
		vielebaume.setBackground(grey);
		vielebaume.setText("Tree Comparison View");

		vielebaumec = new Canvas(vielebaume, SWT.NONE);
		vielebaumec.setBounds(3, 11, 734, 701);
		vielebaumec.setBackground(colormap.getBlack());


		menuBar = new Menu(shell, SWT.BAR);
		fileMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		fileMenuHeader.setText("&File");

		dataMenu = new Menu(shell, SWT.DROP_DOWN);
		fileMenuHeader.setMenu(dataMenu);

		LoadFileItem = new MenuItem(dataMenu, SWT.PUSH);
		LoadFileItem.setText("&Load data of binary trees \tCTRL+O");
		LoadFileItem.setAccelerator(SWT.CTRL + 'O');
		LoadFileItem.addSelectionListener(new Main().new Open());



		shell.setMenuBar(menuBar);


		// Scales every group and canvas by the client area relative to the starting shell size; a
		// client area of 600 by 400 against 1200 by 800 gives 0.5 and 0.5, so the matrix group
		// becomes 200 by 125.
		shell.addListener(SWT.Resize, new Listener(){
			public void handleEvent(Event e){
				Rectangle rect = shell.getClientArea();
				double percentw=0;
				double percenth=0;

				percentw = rect.width / initialWidth;
				percenth = rect.height /initialHeight;
				resizeAll(percentw, percenth);
			}
		});

		// Placeholder prompts shown until a column is picked in the matrix.
		histc.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e){
				e.gc.setBackground(colormap.getBlack());
			    e.gc.fillRectangle(0,0,histc.getBounds().width,histc.getBounds().height);
			    e.gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
			    e.gc.drawText("please choose a tree from the matrix",10,baumc.getBounds().height/2);
			}
		});
		baumc.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e){
				e.gc.setBackground(colormap.getBlack());
			    e.gc.fillRectangle(0,0,baumc.getBounds().width,baumc.getBounds().height);
			    e.gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
			    e.gc.drawText("please choose a tree from the matrix",10,baumc.getBounds().height/2);
			}

		});
		vielebaumec.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e){
				e.gc.setBackground(colormap.getBlack());
				e.gc.fillRectangle(0,0,vielebaumec.getBounds().width,vielebaumec.getBounds().height);
			    e.gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
			    e.gc.drawText("please choose a tree from the histogramm \n after having chosen a tree from the matrix",baumc.getBounds().width/2-50,baumc.getBounds().height);
			}
		});
		histc.redraw();
		baumc.redraw();
		vielebaumec.redraw();

		matrixc = new Canvas(matrix, SWT.NONE);
		matrixc.setBounds(4, 11, 390, 218);
		matrixc.setBackground(colormap.getBlack());
	    matrixc.addPaintListener(new PaintListener(){
	        public void paintControl(PaintEvent e){
	        e.gc.setBackground(display.getSystemColor(SWT.COLOR_CYAN));
	        drawMatrix(matrixc,e);
	        }
	    });

	    matrixc.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {
				// Both sizes are fixed at the click and captured by the frame listener below,
				// while consensusIndex is a static read at paint time, so the frame follows the
				// latest pick.
				final int widthOfSingleMatrixColumn = matrixc.getBounds().width/workinTreeSet.size();
				final int heightOfSingleMatrixColumn = matrixc.getBounds().height;
				// Maps the click x to a matrix column. With a width of 390 and 5 trees each column
				// is 78 pixels, so x = 200 selects index 2; the pixels left over at the right edge
				// belong to the last column. That index becomes the consensus tree for every other
				// view.
				consensusIndex = Math.min(e.x/(matrixc.getBounds().width/workinTreeSet.size()), workinTreeSet.size()-1);
				
				matrixc.addPaintListener(new PaintListener(){
					public void paintControl(PaintEvent e) {
						drawMatrix(matrixc,e);
						e.gc.setForeground(new Color(Display.getDefault(),255,0,255));
						e.gc.setLineWidth(4);
						e.gc.drawLine(widthOfSingleMatrixColumn*consensusIndex, 0, widthOfSingleMatrixColumn*consensusIndex+widthOfSingleMatrixColumn, 0);
						e.gc.drawLine(widthOfSingleMatrixColumn*consensusIndex, heightOfSingleMatrixColumn, widthOfSingleMatrixColumn*consensusIndex+widthOfSingleMatrixColumn, heightOfSingleMatrixColumn);
						e.gc.drawLine(widthOfSingleMatrixColumn*consensusIndex, 0, widthOfSingleMatrixColumn*consensusIndex, heightOfSingleMatrixColumn);
						e.gc.drawLine(widthOfSingleMatrixColumn*consensusIndex+widthOfSingleMatrixColumn, 0, widthOfSingleMatrixColumn*consensusIndex+widthOfSingleMatrixColumn, heightOfSingleMatrixColumn);

					}
				});
				
				matrixc.redraw();

				// A new column rebuilds the consensus tree and histograms from the picked index
				// and drops all comparison trees and picks, since they were paired with the
				// previous consensus tree.
				consensusTree=new ConsensusTree(consensusIndex,workinTreeSet);
				hist = new Histogramm(consensusIndex,workinTreeSet);
				consensusTree.draw(baumc,colormap);
				hist.draw(histc, colormap);
				comparisonTrees = new ArrayList<ComparisonTree>();

				vielebaumec.addPaintListener(new PaintListener(){
					public void paintControl(PaintEvent e){
						e.gc.setBackground(colormap.getBlack());
						e.gc.fillRectangle(0,0,vielebaumec.getBounds().width,vielebaumec.getBounds().height);						
					}
				});
				vielebaumec.redraw();
				chosenComparisonTrees  = new ArrayList<Tree>();
				histc.redraw();
				baumc.redraw();
			}

			@Override
			public void mouseDown(MouseEvent e) {

			}

			@Override
			public void mouseUp(MouseEvent e) {

			}

		});

	    // Double-clicking a histogram adds a comparison between the consensus tree and the tree
	    // under the pointer; a null from getTree or a tree already picked is ignored.
	    histc.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {
				if(hist!=null){
					Tree temp = hist.getTree(e.x,e.y,histc);
					if(temp != null && !chosenComparisonTrees.contains(temp)){
						// The comparison always pairs the consensus tree with the picked tree;
						// comparisonTrees and chosenComparisonTrees grow together, so their orders
						// match.
						ComparisonTree comparisonTree = new ComparisonTree(workinTreeSet.get(consensusIndex),temp);
						comparisonTrees.add(comparisonTree);
						drawComparisonTrees();
						chosenComparisonTrees.add(temp);
						// The click point is copied into finals so the frame listener can
						// recompute its cell on every repaint.
						final int ex = e.x;
						final int ey = e.y;
						histc.addPaintListener(new PaintListener(){
							public void paintControl(PaintEvent e2) {
								// A frame is drawn only while its tree stays picked; a new column
								// or file clears the picks.
								if(!chosenComparisonTrees.contains(temp))
									return;
								// Same near-square grid as drawComparisonTrees, taken over one
								// fewer histogram than there are trees.
								int numberOfHistograms = workinTreeSet.size()-1;
								int sqrtOfNumberOfTrees = (int)Math.sqrt(numberOfHistograms);
								int numberWidth;
								int numberHeight;
								// For 5 items s is 2: 4 is not 5, but 2 times 3 covers it, giving
								// 3 columns and 2 rows; 7 items need 3 by 3, and 4 items give 2 by
								// 2.
								if(sqrtOfNumberOfTrees*sqrtOfNumberOfTrees==numberOfHistograms){
									numberWidth=sqrtOfNumberOfTrees;
									numberHeight = numberWidth;
								}
								else if(sqrtOfNumberOfTrees*(sqrtOfNumberOfTrees+1)>=numberOfHistograms){
									numberWidth=sqrtOfNumberOfTrees+1;
									numberHeight=sqrtOfNumberOfTrees;
								}
								else{
									numberWidth=sqrtOfNumberOfTrees+1;
									numberHeight=sqrtOfNumberOfTrees+1;
								}
									
								Rectangle rec = histc.getBounds();
								int widthOfSingleHist = rec.width/numberWidth;
								int heightOfSingleHist = rec.height/numberHeight;
								// Row-major cell index; the frame is drawn only for a cell holding
								// a histogram. With 6 trees there are 5 histograms in 3 by 2 cells
								// of 129 by 109 on a 388 by 218 canvas, so a click at 200, 150
								// gives 1 + 3 × 1 = 4, the last histogram, framed from 129, 109.
								int i = ex/widthOfSingleHist+numberWidth*(ey/heightOfSingleHist);
								if(i<=workinTreeSet.size()-2){
									int startx = ex/widthOfSingleHist*widthOfSingleHist;
									int starty = ey/heightOfSingleHist*heightOfSingleHist;
									
									e2.gc.setForeground(new Color(Display.getDefault(),255,0,255));
									e2.gc.setLineWidth(4);
									e2.gc.drawLine(startx+1,starty+2, startx+1, starty+heightOfSingleHist-2);
									e2.gc.drawLine(startx+1,starty+2, startx+widthOfSingleHist-2, starty+2);
									e2.gc.drawLine(startx+widthOfSingleHist-2,starty+2, startx+widthOfSingleHist-2, starty+heightOfSingleHist-2);
									e2.gc.drawLine(startx+1,starty+heightOfSingleHist-2, startx+widthOfSingleHist-2, starty+heightOfSingleHist-2);

								}
								
							}
						});
						histc.redraw();
						
					}
				}
			}

			@Override
			public void mouseDown(MouseEvent e) {
				
			}

			@Override
			public void mouseUp(MouseEvent e) {
				
			}

		});
	    
	    // Hovering a node of the consensus tree marks it in every comparison tree; nothing happens
	    // when checkForNodes returns null or no comparison tree exists.
	    baumc.addMouseTrackListener(new MouseTrackListener(){
			@Override
			public void mouseEnter(MouseEvent e) {
			}
			// Leaving the canvas draws the comparison trees and the consensus tree again through
			// their draw methods.
			@Override
			public void mouseExit(MouseEvent e) {
				if(consensusTree != null){
					drawComparisonTrees();
					consensusTree.draw(baumc,colormap);
				}
			}
			@Override
			public void mouseHover(MouseEvent e) {
				if(consensusTree == null)
					return;
				Element elem = consensusTree.checkForNodes(e.x, e.y, baumc);
				if(elem != null && comparisonTrees.size() > 0){
					// Grid and cell sizes repeat drawComparisonTrees exactly, so each markNodes
					// call gets the cell its tree was drawn in; changing one layout without the
					// other misaligns the marks.
					int numberWidth;
					int numberHeight;
					int sqrtOfNumberOfTrees = (int)Math.sqrt(comparisonTrees.size());
					if(sqrtOfNumberOfTrees*sqrtOfNumberOfTrees==comparisonTrees.size()){
						numberWidth=sqrtOfNumberOfTrees;
						numberHeight = numberWidth;
					}
					else if(sqrtOfNumberOfTrees*(sqrtOfNumberOfTrees+1)>=comparisonTrees.size()){
						numberWidth=sqrtOfNumberOfTrees+1;
						numberHeight=sqrtOfNumberOfTrees;
					}
					else{
						numberWidth=sqrtOfNumberOfTrees+1;
						numberHeight=sqrtOfNumberOfTrees+1;
					}
					int widthOfSingleTree = (vielebaumec.getBounds().width-40)/numberWidth;
					int heightOfSingleTree = (vielebaumec.getBounds().height-40)/numberHeight;
					int i = 0; 
					int startx, starty;
					for(ComparisonTree compTree : comparisonTrees){
						startx = widthOfSingleTree*(i%numberWidth);
						starty = heightOfSingleTree*(i/numberWidth);
						compTree.markNodes(elem,vielebaumec,startx,starty, startx+widthOfSingleTree,starty+heightOfSingleTree);
						i++;
					}
					vielebaumec.redraw();
				}
			}
		});
	    
	    vielebaumec.addMouseTrackListener(new MouseTrackListener(){ 
			@Override
			public void mouseEnter(MouseEvent e) {
			}
			@Override
			public void mouseExit(MouseEvent e) {
				if(consensusTree != null){
				drawComparisonTrees();
				consensusTree.draw(baumc,colormap);
				}
			}
			@Override
			public void mouseHover(MouseEvent e) {
				// Only the first comparison tree with a node under the pointer is used.
				if(consensusTree == null)
					return;
				// Each comparison tree tests the pointer against the cell it was last drawn in.
				for(ComparisonTree compTree : comparisonTrees){
					Element elem = compTree.checkForNodes(e.x, e.y, vielebaumec);
					if(elem != null){
						consensusTree.markNodes(elem, baumc);
						return;
					}
				}
			}
		});

	    // Every tree is structured before the window opens and before any view object is built
	    // from it.
	    for(Tree t : workinTreeSet){
	    	t.structureTree();
	    }
	    // Starts empty so the size checks in the hover handlers and drawComparisonTrees work
	    // before any pick.
	    comparisonTrees = new ArrayList<ComparisonTree>();



	    // Standard SWT event loop: runs until the shell is closed, sleeping while no events are
	    // queued, then frees the display.
	    shell.open ();
	    while (!shell.isDisposed ()) {
	        if (!display.readAndDispatch ()) display.sleep ();
	    }
	    display.dispose ();
	}
	/**
	 * Paints the score matrix as n by n coloured cells separated by 1-pixel gaps. On a 390 by 218
	 * canvas with 5 trees each cell is (390 - 6) / 5 = 76 wide and (218 - 6) / 5 = 42 high, so
	 * columns start at x 1, 78, 155 and so on.
	 */
	static void drawMatrix(Canvas c, PaintEvent e){
		int msize = workinTreeSet.size();
		int width = (c.getBounds().width-msize-1)/msize;
		int height = (c.getBounds().height-msize-1)/msize;
		int startposx = 1;
		int startposy = 1;
		Color act;
		// Outer index moves right, inner index moves down.
		for(int i = 0; i<similarity.length; i++){
			for(int j = 0; j<similarity[i].length; j++){
				act=colormap.getColor(similarity[i][j]);
				e.gc.setBackground(act);
				e.gc.fillRectangle(startposx,startposy, width, height);
				startposy=startposy+height+1;
			}
			startposx=startposx+width+1;
			startposy=1;
		}
	}
	/**
	 * Scales the base layout by the given ratios and repaints the views that exist; hist and
	 * consensusTree are null before a column is picked, and drawComparisonTrees returns at once
	 * when nothing is picked.
	 */
	protected static void resizeAll(double percentw, double percenth) {
		matrix.setBounds(0, 0, (int)(400*percentw), (int)(250*percenth));
		histogramm.setBounds(0, (int)(260*percenth), (int)(400*percentw), (int)(250*percenth));
		baum.setBounds(0, (int)(520*percenth), (int)(400*percentw), (int)(250*percenth));
		vielebaume.setBounds((int)(420*percentw), 0, (int)(750*percentw), (int)(770*percenth));
		
		matrixc.setBounds((int)(4*percentw), (int)(15*percenth), (int)(394*percentw),(int)(232*percenth));
		vielebaumec.setBounds((int)(3*percentw), (int)(15*percenth), (int)(745*percentw),(int)(754*percenth));

		histc.setBounds((int)(3*percentw), (int)(15*percenth), (int)(394*percentw),(int)(232*percenth));
		baumc.setBounds((int)(3*percentw), (int)(15*percenth), (int)(394*percentw),(int)(232*percenth));
		
		if(hist!=null)
			hist.draw(histc, colormap);
		if(consensusTree!=null)
			consensusTree.draw(baumc,colormap);
		drawComparisonTrees();
		
	}
	/**
	 * Fills similarity with a Jaccard-style ratio: matching element pairs divided by the sum of
	 * both node counts minus that number. Two trees of 5 nodes with 3 matching pairs score 3 / (10
	 * - 3) ≈ 0.43, and a tree with distinct elements against itself scores 5 / (10 - 5) = 1. The
	 * inner loop advances the first index, so similarity[a][b] compares tree b with tree a.
	 */
	private static void calculateScore() {
		int indexx = 0;
		int indexy = 0;
		for(Tree t : workinTreeSet){
			for(Tree t2 : workinTreeSet){
				double sim = compareTrees(t,t2);
				similarity[indexx][indexy] = sim/(t.getNodes().size()+t2.getNodes().size()-sim);
				indexx++;
			}
			indexx=0;
			indexy++;
		}
	}
	/**
	 * Counts every pair of elements, one from each tree, whose part lists are equal, comparing
	 * each node of t with each node of t2.
	 */
	private static double compareTrees(Tree t, Tree t2) {
		int similarElements = 0;
		for(Element e : t.getNodes()){
			for(Element e2 : t2.getNodes()){
				similarElements+=compareElement(e,e2);
			}
		}
		return similarElements;
	}
	/**
	 * Returns 1 only when both part lists have the same length and equal parts, by equals, at
	 * every position; two empty lists match.
	 */
	private static int compareElement(Element e, Element e2) {
		if(e.getElementparts().size()!=e2.getElementparts().size())
			return 0;
		else{
			for(int i = 0; i <e.getElementparts().size(); i++)
				if(!e.getElementparts().get(i).equals(e2.getElementparts().get(i)))
					return 0;
		}
		return 1;
	}
	/**
	 * Lays the comparison trees out row by row in a near-square grid, keeping a 40-pixel margin
	 * free at the right and bottom, and has each draw into its cell. With 5 trees on a 734 by 701
	 * canvas the grid is 3 by 2 with cells of 231 by 330, so the fifth tree fills 231, 330 to 462,
	 * 660.
	 */
	static void drawComparisonTrees() {
		// Nothing to lay out when empty; the grid below would also get 0 columns and divide by
		// zero.
		if(comparisonTrees.size() < 1){
			return;
		}
		vielebaumec.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e){
				e.gc.setBackground(colormap.getBlack());
			    e.gc.fillRectangle(0,0,vielebaumec.getBounds().width,vielebaumec.getBounds().height);
			}
		});
		// arrange the trees in a near-square grid
		int numberWidth;
		int numberHeight;
		int sqrtOfNumberOfTrees = (int)Math.sqrt(comparisonTrees.size());
		if(sqrtOfNumberOfTrees*sqrtOfNumberOfTrees==comparisonTrees.size()){
			numberWidth=sqrtOfNumberOfTrees;
			numberHeight = numberWidth;
		}
		else if(sqrtOfNumberOfTrees*(sqrtOfNumberOfTrees+1)>=comparisonTrees.size()){
			numberWidth=sqrtOfNumberOfTrees+1;
			numberHeight=sqrtOfNumberOfTrees;
		}
		else{
			numberWidth=sqrtOfNumberOfTrees+1;
			numberHeight=sqrtOfNumberOfTrees+1;
		}
		Rectangle rec = vielebaumec.getBounds();
		int widthOfSingleTree = (rec.width-40)/numberWidth;
		int heightOfSingleTree = (rec.height-40)/numberHeight;
		int startx, starty;
		int i = 0; 
		for(ComparisonTree ct : comparisonTrees){	
			startx = widthOfSingleTree*(i%numberWidth);
			starty = heightOfSingleTree*(i/numberWidth);
			ct.draw(vielebaumec,colormap, startx, starty,startx+widthOfSingleTree, starty+heightOfSingleTree);
			vielebaumec.redraw();
			i++;
			}
	}
	
	
	/**
	 * Builds a platform-specific jar name such as prefix_win_64.jar from the OS and architecture
	 * names, and also prints it to standard output.
	 */
	public static String getArchFilename(String prefix) {
		System.out.println(prefix + "_" + getOSName() + "_" + getArchName() + ".jar");
		return prefix + "_" + getOSName() + "_" + getArchName() + ".jar";
	}

	/**
	 * Maps os.name, lower-cased, to win, osx or linux by substring, tested in that order; a
	 * missing property or any other OS throws a RuntimeException.
	 */
	private static String getOSName() {
		String osNameProperty = System.getProperty("os.name");

		if (osNameProperty == null)
			throw new RuntimeException("os.name property is not set");

		osNameProperty = osNameProperty.toLowerCase();

		if (osNameProperty.contains("win"))
			return "win";
		else if (osNameProperty.contains("mac"))
			return "osx";
		else if (osNameProperty.contains("linux") || osNameProperty.contains("nix"))
			return "linux";
		else
			throw new RuntimeException("Unknown OS name: " + osNameProperty);
	}

	/**
	 * Any os.arch containing 64, such as amd64 or aarch64, gives 64; everything else, including a
	 * missing property, gives 32.
	 */
	private static String getArchName() {
		String osArch = System.getProperty("os.arch");

		if (osArch != null && osArch.contains("64"))
			return "64";
		else
			return "32";
	}
	
	/**
	 * Adds the jar to the system class loader by calling its protected addURL through reflection.
	 * Any failure, including the cast when the system class loader is not a URLClassLoader, is
	 * printed and swallowed, so the caller gets no sign of it.
	 */
	public static void addJarToClasspath(File jarFile) {
	    try {
	        // get the protected addURL method
	        URL url = jarFile.toURI().toURL();
	        URLClassLoader urlClassLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
	        Class<?> urlClass = URLClassLoader.class;
	        Method method = urlClass.getDeclaredMethod("addURL", new Class[]{URL.class});

	        // run protected addURL method to add JAR to classpath
	        method.setAccessible(true);
	        method.invoke(urlClassLoader, new Object[]{url});

	    } catch (Throwable t) {
	        t.printStackTrace();
	    }
	}
}
