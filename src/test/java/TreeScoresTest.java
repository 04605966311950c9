/*
 * Checks the tree code on small inputs whose answers were worked out by hand. Text is written to a
 * temporary file and parsed into trees, and each tree is structured before any test asks for its
 * root, parents, positions or scores. The later tests lay out one tree, score trees against a
 * chosen consensus tree, and put those scores into a histogram. The three fixtures are one set of
 * four leaves in three shapes.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Parsing, structure, layout and the scores, on trees whose answers were worked out by hand.
class TreeScoresTest {
	static final String A = "[1;2;3;4][1;2][3;4][1][2][3][4]"; // ((1,2),(3,4))
	static final String B = "[1;2;3;4][1;2;3][4][1;2][3][1][2]"; // (((1,2),3),4)
	static final String C = "[1;2;3;4][1][2;3;4][2][3;4][3][4]"; // (1,(2,(3,4)))

	@TempDir
	Path dir;

	/**
	 * Every parsed tree is structured here, so the tests can ask each one for its root, parents
	 * and children.
	 */
	ArrayList<Tree> read(String text) throws Exception {
		Parser p = new Parser();
		p.setPath(Files.writeString(dir.resolve("t.txt"), text).toString());
		ArrayList<Tree> trees = p.readFile();
		for (Tree t : trees)
			t.structureTree();
		return trees;
	}

	/**
	 * Matches a node by its label string, where each label is followed by ';' as in "1;2;". The
	 * first match wins, and a missing node fails the test with the string it looked for.
	 */
	static Element node(Tree t, String parts) {
		for (Element e : t.getNodes())
			if (e.elementToString().equals(parts))
				return e;
		throw new AssertionError(parts);
	}

	@Test
	void parserReadsMultiDigitLabelsAndLineBreaks() throws Exception {
		ArrayList<Tree> trees = read("[10;200][10][200]\r\n[3;4][3][4]\r\n");
		assertEquals(2, trees.size());
		assertEquals("[10;200;][10;][200;]", trees.get(0).treeToString());
		assertEquals("[3;4;][3;][4;]", trees.get(1).treeToString());
	}

	@Test
	void structureFindsRootDirectChildrenAndDescendants() throws Exception {
		Tree b = read(B).get(0);
		Element root = b.getRoot();
		assertEquals("1;2;3;4;", root.elementToString());
		assertSame(node(b, "1;2;3;"), root.getDirectChildren()[0]);
		assertSame(node(b, "4;"), root.getDirectChildren()[1]);
		assertEquals(6, root.getChildren().size());
		Element inner = node(b, "1;2;");
		assertSame(node(b, "1;2;3;"), inner.getParent());
		assertEquals(Arrays.asList(node(b, "1;"), node(b, "2;")), inner.getChildren());
		// A leaf still has a direct-children slot, and it holds null.
		assertNull(node(b, "3;").getDirectChildren()[0]);
	}

	@Test
	void scoredTreePlacesNodes() throws Exception {
		Tree b = read(B).get(0);
		ScoredTree s = new ScoredTree(b);
		assertEquals(4, s.treeHeight);
		// Each leaf sits mid-slot in leaf order, so 1 is at 0.5 and 4 is at 3.5. Each inner node
		// sits on the border between its two children's slots, so 1;2;3 is at 2. The y value is
		// depth, with the root at 1.
		double[][] expected = { { 3, 1 }, { 2, 2 }, { 3.5, 2 }, { 1, 3 }, { 2.5, 3 }, { 0.5, 4 }, { 1.5, 4 } };
		String[] nodes = { "1;2;3;4;", "1;2;3;", "4;", "1;2;", "3;", "1;", "2;" };
		for (int i = 0; i < nodes.length; i++) {
			assertEquals(expected[i][0], node(b, nodes[i]).getPositionX(), 1e-9, nodes[i]);
			assertEquals(expected[i][1], node(b, nodes[i]).getPositionY(), 1e-9, nodes[i]);
		}
	}

	@Test
	void consensusScoresAverageTheBestMatchOfEachOtherTree() throws Exception {
		ArrayList<Tree> trees = read(A + "\n" + B + "\n" + C);
		ConsensusTree ct = new ConsensusTree(0, trees);
		Tree a = trees.get(0);
		assertEquals(3, ct.consensusScoreMap.size());
		assertEquals(5.0 / 7, ct.consensusScoreMap.get(node(a, "1;2;3;4;")), 1e-9);
		assertEquals(2.0 / 3, ct.consensusScoreMap.get(node(a, "1;2;")), 1e-9);
		assertEquals(2.0 / 3, ct.consensusScoreMap.get(node(a, "3;4;")), 1e-9);
		assertEquals(3, trees.size()); // the caller's list keeps the chosen tree
	}

	@Test
	void comparisonAndHistogramScoreEachInnerNodeAgainstTheConsensus() throws Exception {
		ArrayList<Tree> trees = read(A + "\n" + B + "\n" + C);
		Tree b = trees.get(1);
		ComparisonTree ct = new ComparisonTree(trees.get(0), b);
		assertEquals(3, ct.scoreMap.size());
		assertEquals(5.0 / 7, ct.scoreMap.get(node(b, "1;2;3;4;")), 1e-9);
		assertEquals(2.0 / 3, ct.scoreMap.get(node(b, "1;2;3;")), 1e-9);
		assertEquals(1.0, ct.scoreMap.get(node(b, "1;2;")), 1e-9);

		Histogramm h = new Histogramm(0, trees);
		assertFalse(h.hist.containsKey(trees.get(0)));
		// Scores of 2/3, 5/7 and 1.0 land in buckets 6, 7 and 10, which is the score times ten
		// rounded down. maxHeight is the count in the fullest bucket, here one.
		int[] buckets = { 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 1 };
		assertArrayEquals(buckets, h.hist.get(b));
		assertArrayEquals(buckets, h.hist.get(trees.get(2)));
		assertEquals(1, h.maxHeight);
	}
}
