import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

// Runs Main.main on a thread of its own and drives its views with the events SWT sends them.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class MainTest {
	static Display display;

	@BeforeAll
	static void start() throws Exception {
		// The daemon flag lets the JVM exit when the tests end, even though Main's event loop
		// never returns.
		Thread ui = new Thread(() -> Main.main(new String[0]));
		ui.setDaemon(true);
		Display.getCurrent(); // loads Display before Main's first colour looks for it
		ui.start();
		// Polls until Main's thread has created its Display, since before that there is nothing to
		// post events to.
		while ((display = Display.findDisplay(ui)) == null)
			Thread.sleep(50);
		display.syncExec(() -> {}); // returns once the event loop runs
	}

	/**
	 * Runs s on the UI thread and hands back its result; syncExec blocks until s has run, so r is
	 * set before it is read.
	 */
	static <T> T ui(Supplier<T> s) {
		AtomicReference<T> r = new AtomicReference<>();
		display.syncExec(() -> r.set(s.get()));
		return r.get();
	}

	static void send(Canvas c, int type, int x, int y) throws InterruptedException {
		display.syncExec(() -> {
			Event e = new Event();
			e.x = x;
			e.y = y;
			e.button = 1;
			c.notifyListeners(type, e);
		});
		Thread.sleep(400); // lets the event loop paint
	}

	static void chooseColumn(int column) throws InterruptedException {
		// Columns are the canvas width split evenly over the trees: 390 px over 6 trees gives 65
		// px each, so column 2 is clicked at x = 162.
		int w = ui(() -> Main.matrixc.getBounds().width) / Main.workinTreeSet.size();
		send(Main.matrixc, SWT.MouseDoubleClick, column * w + w / 2, 20);
	}

	// counts the pixels of the mark colour (255, 0, 255) that the canvas shows
	static int marked(Canvas c) {
		return count(c, new RGB(255, 0, 255));
	}

	static int count(Canvas c, RGB colour) {
		return ui(() -> {
			// copyArea takes what the canvas shows on screen, so the count covers painted marks
			// only.
			GC gc = new GC(c);
			Image img = new Image(display, c.getBounds().width, c.getBounds().height);
			gc.copyArea(img, 0, 0);
			ImageData d = img.getImageData();
			int n = 0;
			for (int x = 0; x < d.width; x++)
				for (int y = 0; y < d.height; y++)
					if (d.palette.getRGB(d.getPixel(x, y)).equals(colour))
						n++;
			img.dispose();
			gc.dispose();
			return n;
		});
	}

	// rests the pointer on the root of a tree drawn over w x h pixels: both views show marks until
	// the pointer leaves
	static void hoverOnRoot(Canvas c, ScoredTree t, int w, int h) throws InterruptedException {
		Element root = t.originalTree.getRoot();
		// Converts the root's layout position to pixels with the view's scale: w over the root's
		// size across, h over the tree height down.
		send(c, SWT.MouseHover, (int) (root.getPositionX() * (w / root.getSize())),
				(int) (root.getPositionY() * (h / t.treeHeight)));
		assertTrue(marked(Main.baumc) > 0);
		assertTrue(marked(Main.vielebaumec) > 0);
		send(c, SWT.MouseExit, 0, 0);
		assertEquals(0, marked(Main.baumc));
		assertEquals(0, marked(Main.vielebaumec));
	}

	// what Open does once its dialog returns the path of a file of these trees
	static void load(Path dir, String trees) throws Exception {
		Path file = Files.writeString(dir.resolve("trees.txt"), trees);
		// Overriding selectFile skips the file dialog and feeds the path straight to Open's
		// handler on the UI thread.
		display.syncExec(() -> new Main().new Open() {
			@Override
			String selectFile() {
				return file.toString();
			}
		}.widgetSelected(null));
	}

	static double[][] similarity() throws Exception {
		// The field is read by reflection because the test cannot reach it directly; get(null)
		// reads it as a static.
		Field f = Main.class.getDeclaredField("similarity");
		f.setAccessible(true);
		return (double[][]) f.get(null);
	}

	@Test
	@Order(1)
	void startLoadsTreesAndScoresEachAgainstItself() throws Exception {
		assertTrue(ui(() -> Main.shell.isVisible()));
		// Main starts with six trees loaded, so the matrix has six columns.
		assertEquals(6, Main.workinTreeSet.size());
		double[][] sim = similarity();
		for (int i = 0; i < sim.length; i++)
			assertEquals(1.0, sim[i][i], 1e-9);
		// the matrix fits inside its group
		assertTrue(ui(() -> Main.matrixc.getBounds().y + Main.matrixc.getBounds().height
				<= Main.matrix.getClientArea().height));
	}

	@Test
	@Order(2)
	void matrixDoubleClickChoosesConsensusTree() throws Exception {
		chooseColumn(2);
		assertEquals(2, Main.consensusIndex);
		assertSame(Main.workinTreeSet.get(2), Main.consensusTree.consensusTree);
		// There is one histogram for each tree except the chosen one.
		assertEquals(5, Main.hist.hist.size());
		assertFalse(Main.hist.hist.containsKey(Main.workinTreeSet.get(2)));
		assertTrue(Main.comparisonTrees.isEmpty());
		// the pixels left over at the right edge belong to the last column
		display.syncExec(() -> Main.matrixc.setSize(389, 218));
		send(Main.matrixc, SWT.MouseDoubleClick, 388, 20);
		assertEquals(5, Main.consensusIndex);
		// Puts back the width that canvasesFollowTheShell compares against.
		display.syncExec(() -> Main.matrixc.setSize(390, 218));
	}

	@Test
	@Order(3)
	void histogramDoubleClickAddsTreeOnce() throws Exception {
		chooseColumn(0);
		// The histograms sit in a grid of three columns and two rows.
		int w = ui(() -> Main.histc.getBounds().width) / 3;
		int h = ui(() -> Main.histc.getBounds().height) / 2;
		send(Main.histc, SWT.MouseDoubleClick, w / 2, h / 2);
		// The second double-click on the same cell must not add the tree again.
		send(Main.histc, SWT.MouseDoubleClick, w / 2, h / 2);
		assertEquals(1, Main.comparisonTrees.size());
		assertEquals(1, Main.chosenComparisonTrees.size());
		// five histograms in a 3 x 2 grid leave the last slot empty
		send(Main.histc, SWT.MouseDoubleClick, 2 * w + w / 2, h + h / 2);
		assertEquals(1, Main.comparisonTrees.size());
		send(Main.histc, SWT.MouseDoubleClick, w + w / 2, h / 2);
		assertEquals(2, Main.comparisonTrees.size());
	}

	@Test
	@Order(4)
	void hoverOnConsensusNodeMarksItAndItsMatches() throws Exception {
		chooseColumn(0);
		// The cell at (5, 5) picks the first histogram's tree, making it the only comparison tree.
		send(Main.histc, SWT.MouseDoubleClick, 5, 5);
		assertEquals(0, marked(Main.baumc));
		assertEquals(0, marked(Main.vielebaumec));
		Canvas c = Main.baumc;
		hoverOnRoot(c, Main.consensusTree, ui(() -> c.getBounds().width) - 40, ui(() -> c.getBounds().height) - 40);
	}

	@Test
	@Order(5)
	void hoverOnComparisonNodeMarksConsensusTree() throws Exception {
		chooseColumn(0);
		send(Main.histc, SWT.MouseDoubleClick, 5, 5);
		Canvas c = Main.vielebaumec;
		int w = ui(() -> c.getBounds().width) - 40;
		int h = ui(() -> c.getBounds().height) - 40;
		// Hovering near the bottom-right corner hits no node, so nothing is marked.
		send(c, SWT.MouseHover, w - 5, h - 5);
		assertEquals(0, marked(Main.baumc));
		// one comparison tree fills the grid's only cell
		hoverOnRoot(c, Main.comparisonTrees.get(0), w - 40, h - 90);
	}

	@Test
	@Order(6)
	void canvasesFollowTheShell() throws Exception {
		int before = ui(() -> Main.vielebaumec.getBounds().width);
		display.syncExec(() -> Main.shell.setSize(900, 600));
		Thread.sleep(400);
		int small = ui(() -> Main.vielebaumec.getBounds().width);
		assertTrue(small < before);
		// It is narrower than the 390 px matrixDoubleClickChoosesConsensusTree left it at.
		assertTrue(ui(() -> Main.matrixc.getBounds().width) < 390);
		display.syncExec(() -> Main.shell.setSize(1200, 800));
		Thread.sleep(400);
		assertTrue(ui(() -> Main.vielebaumec.getBounds().width) > small);
	}

	@Test
	@Order(7)
	void loadScoresTheChosenFile(@TempDir Path dir) throws Exception {
		chooseColumn(0);
		send(Main.histc, SWT.MouseDoubleClick, 5, 5);
		// labels of 128 and up, and a final line break
		load(dir, "[128;129;130;131][128;129][130;131][128][129][130][131]\n"
				+ "[128;129;130;131][128;130][129;131][128][130][129][131]\n"
				+ "[128;129;130;131][128;129;130][131][128;129][130][128][129]\n");
		assertEquals(3, Main.workinTreeSet.size());
		double[][] sim = similarity();
		assertEquals(3, sim.length);
		assertEquals(1.0, sim[0][0], 1e-9);
		assertEquals(5.0 / 9, sim[0][1], 1e-9);
		assertEquals(6.0 / 8, sim[0][2], 1e-9);
		// Loading a file drops the old consensus tree and histograms until a column is chosen
		// again.
		assertNull(Main.consensusTree);
		assertNull(Main.hist);
		// the old file's histograms are gone
		send(Main.histc, SWT.MouseDoubleClick, 150, 5);
		assertTrue(Main.comparisonTrees.isEmpty());
		chooseColumn(2);
		assertSame(Main.workinTreeSet.get(2), Main.consensusTree.consensusTree);
	}

	@Test
	@Order(8)
	void histogramBarsFitTheirCellsAndOneTreeHasNone(@TempDir Path dir) throws Exception {
		// two equal trees of 50 leaves put 49 inner nodes in the top bucket, more than a sixth of
		// the cell height
		StringBuilder tree = new StringBuilder();
		// Each step adds the inner node [1;...;k] and the leaf [k], e.g. k = 50 gives
		// [1;2;...;50][50]. Steps k = 50 down to 2 give 49 inner nodes, and the [1] added below
		// closes the tree.
		for (int k = 50; k > 1; k--) {
			tree.append("[1");
			for (int l = 2; l <= k; l++)
				tree.append(";").append(l);
			tree.append("][").append(k).append("]");
		}
		load(dir, tree + "[1]\n" + tree + "[1]");
		chooseColumn(0);
		// that bucket's bar, in the first colour, rises from the bottom of the only cell to near its top
		assertTrue(count(Main.histc, new RGB(0, 0, 255)) > 10 * ui(() -> Main.histc.getBounds().height));
		send(Main.histc, SWT.MouseDoubleClick, 5, 5);
		// the frame of that pick goes with the file
		load(dir, "[1;2][1][2]");
		chooseColumn(0);
		send(Main.histc, SWT.MouseDoubleClick, 5, 5);
		assertTrue(Main.comparisonTrees.isEmpty());
	}

	@Test
	void colormapBands() {
		OurColormap m = Main.colormap;
		assertSame(m.getColorbyIndex(0), m.getColor(1.0));
		assertSame(m.getColorbyIndex(1), m.getColor(0.89));
		assertSame(m.getColorbyIndex(6), m.getColor(0.3));
		// The bands run from the highest score at index 0 to the lowest at index 9.
		assertSame(m.getColorbyIndex(9), m.getColor(0.05));
		// 0.0 and values outside (0, 1] fall to the first colour
		assertSame(m.getColorbyIndex(0), m.getColor(0.0));
		assertSame(m.getColorbyIndex(0), m.getColor(1.5));
		assertSame(m.getColorbyIndex(0), m.getColorbyIndex(-1));
	}

	@Test
	void archFilenameFollowsOsAndArchitecture() {
		String os = System.getProperty("os.name"), arch = System.getProperty("os.arch");
		try {
			System.setProperty("os.name", "Windows 10");
			System.setProperty("os.arch", "amd64");
			assertEquals("swt_win_64.jar", Main.getArchFilename("swt"));
			System.setProperty("os.name", "Mac OS X");
			System.setProperty("os.arch", "x86");
			assertEquals("swt_osx_32.jar", Main.getArchFilename("swt"));
			System.setProperty("os.name", "Linux");
			// With no os.arch set, the name falls back to 32-bit.
			System.clearProperty("os.arch");
			assertEquals("swt_linux_32.jar", Main.getArchFilename("swt"));
			System.setProperty("os.name", "SunOS");
			// An OS outside Windows, Mac and Linux is refused.
			assertThrows(RuntimeException.class, () -> Main.getArchFilename("swt"));
		} finally {
			// Puts back the real properties so later tests see the actual platform.
			System.setProperty("os.name", os);
			System.setProperty("os.arch", arch);
		}
	}
}
