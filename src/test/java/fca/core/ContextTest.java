/*
 * Checks Context on small contexts written as CSV text, mostly the three-object context K: file
 * input and output, concepts and intervals, lattice navigation, arrows, clarification and
 * reduction, scales, combined contexts, bonds, and the empty and full tests. Each test reads its
 * own copies, and each expectation is a whole print(false) or toString string.
 */
package fca.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fca.util.ContextSet;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContextTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	// g1 < g3, g2 beside them; six concepts
	private static final String K = ";a;b;c;\ng1;1;1;0;\ng2;0;1;1;\ng3;1;0;0;\n";

	/**
	 * The folder gives a fresh name, and the ".csv" suffix gives a new path beside it. The suffix
	 * matters: a ".txt" path makes createContextFromFile return null.
	 */
	private Context read(String csv) throws Exception {
		File f = dir.newFile();
		File c = new File(f.getPath() + ".csv");
		Files.writeString(c.toPath(), csv);
		return new Context(c.getPath());
	}

	@Test
	public void readsAndWritesCsvAndCex() throws Exception {
		Context k = read(K);
		String matrix = "   a b c \ng1 1 1 0 \ng2 0 1 1 \ng3 1 0 0 \n";
		// Names are padded to the longest name plus one. "g1" has two characters, so the header
		// opens with three spaces, and each entry is followed by a space.
		assertEquals(matrix, k.print(false));
		assertEquals(matrix, k.toString());

		String base = new File(dir.getRoot(), "k").getPath();
		k.printToCEX(base);
		k.printToCSV(base);
		assertEquals(matrix, new Context(base + ".cex").print(false));
		assertEquals(matrix, new Context(base + ".csv").print(false));
		// The written CSV pads the empty corner cell to the two-character width of the object
		// names.
		assertEquals("  ;a;b;c;\ng1;1;1;0;\ng2;0;1;1;\ng3;1;0;0;\n", new String(Files.readAllBytes(new File(base + ".csv").toPath())));
		assertNull(k.createContextFromFile(base + ".txt"));
	}

	@Test
	public void enumeratesConceptsAndIntervals() throws Exception {
		Context k = read(K);
		// Extents and intents are each listed in an order of their own, so the extent [g2] does
		// not stand beside its intent [b, c].
		assertEquals("[[], [g2], [g1], [g1, g3], [g1, g2], [g1, g2, g3]]", k.concepts(false).toString());
		assertEquals("[[], [b], [b, c], [a], [a, b], [a, b, c]]", k.concepts(true).toString());
		assertEquals(6, k.numberOfConcepts());

		ContextSet first = k.firstClosure(true);
		assertTrue(first.isAttribute());
		assertEquals("[]", first.toString());
		assertEquals("[b]", k.nextClosure(first).toString());
		ContextSet last = k.closure(k.getAttributes());
		// The end is signalled by returning the same object, hence the reference comparison; last
		// is [a, b, c].
		assertTrue(last == k.nextClosure(last));

		// the intervals of the ordered set of objects g1 < g3, g2
		assertEquals("[[], [g3], [g2], [g1], [g1, g3], [g1, g2, g3]]", k.intervals(false).toString());
		assertEquals("[[g1, g2, g3]]", k.intervals(true).toString());
	}

	@Test
	public void navigatesTheLattice() throws Exception {
		Context k = read(K);
		ContextEntity g1 = k.getObjects().getByName("g1");
		ContextEntity g3 = k.getObjects().getByName("g3");
		ContextEntity b = k.getAttributes().getByName("b");
		ContextEntity c = k.getAttributes().getByName("c");

		assertEquals("[[g1, g2], [g1, g3]]", k.upperNeighbors(g1, false).toString());
		assertEquals("[[]]", k.upperNeighbors(g1, true).toString());
		assertEquals("[[g1], [g2]]", k.upperNeighbors(k.firstClosure(false), false).toString());
		assertEquals("[[g1], [g2]]", k.upperNeighbors(new ContextSet(b), true).toString());

		assertEquals("[[g1], []]", k.filter(new ContextSet(g1), true).toString());
		assertEquals("[[g1], [g1, g2], [g1, g3], [g1, g2, g3]]", k.filter(new ContextSet(g1), false).toString());

		assertEquals("[g3, g1]", k.entitiesAbove(g1, false, false).toString());
		assertEquals("[g1, g3]", k.entitiesAbove(g3, false, true).toString());
		assertEquals("[c, b]", k.entitiesAbove(b, true, true).toString());

		// g1 is below g3 because its row {a, b} holds g3's row {a}. Likewise c is below b because
		// c's column {g2} lies within b's column {g1, g2}.
		assertEquals(Context.ENTITY_IS_SMALLER, k.compare(g1, g3));
		assertEquals(Context.ENTITY_IS_GREATER, k.compare(g3, g1));
		assertEquals(Context.ENTITY_IS_EQUAL, k.compare(g1, g1));
		assertEquals(Context.ENTITY_IS_PARALLEL, k.compare(g1, k.getObjects().getByName("g2")));
		assertEquals(Context.ENTITY_IS_SMALLER, k.compare(c, b));
		// g1 is below b because g1 has b. The concepts of g3 and c, with extents {g1, g3} and
		// {g2}, are incomparable, hence parallel.
		assertEquals(Context.ENTITY_IS_SMALLER, k.compare(g1, b));
		assertEquals(Context.ENTITY_IS_PARALLEL, k.compare(g3, c));
	}

	@Test
	public void computesArrowsClarificationAndReduction() throws Exception {
		Context k = read(K);
		// Either single flag gives the same matrix here, and setting both flags gives null.
		assertEquals("   a b c \ng1 0 0 1 \ng2 1 0 0 \ng3 0 1 0 \n", k.arrows(true, false).print(false));
		assertEquals("   a b c \ng1 0 0 1 \ng2 1 0 0 \ng3 0 1 0 \n", k.arrows(false, true).print(false));
		assertNull(k.arrows(true, true));

		// g4 repeats g1, g3 is the meet of g1 and g2, d repeats b, and b and d are full
		Context r = read(";a;b;c;d;\ng1;1;1;0;1;\ng2;0;1;1;1;\ng3;0;1;0;1;\ng4;1;1;0;1;\n");
		assertEquals("   a b c \ng1 1 1 0 \ng2 0 1 1 \ng3 0 1 0 \n", r.clarified(true, true).print(false));
		// Beyond clarifying away g4 and d, full reduction drops g3, whose row {b, d} is the meet
		// of the rows of g1 and g2. It also drops the full column b.
		assertEquals("   a c \ng1 1 0 \ng2 0 1 \n", r.reduced(true, true).print(false));
		assertEquals("   a b c d \ng1 1 1 0 1 \ng2 0 1 1 1 \n", r.reduced(true, false).print(false));
		assertEquals(r.numberOfConcepts(), r.reduced(true, true).numberOfConcepts());
		// g1 holds the first three of four attributes and is no meet of the others: it stays
		Context t = read(";a;b;c;d;\ng1;1;1;1;0;\ng2;0;1;1;1;\ng3;1;0;0;1;\n");
		assertEquals("   a b c d \ng1 1 1 1 0 \ng2 0 1 1 1 \ng3 1 0 0 1 \n", t.reduced(true, false).print(false));
	}

	@Test
	public void scalesAndCombinesContexts() throws Exception {
		Context k = read(K);
		// Contraordinal entries are 1 where the column entity is not below or equal to the row
		// entity. Ordinal entries are 1 where the row is below or equal to the column. So g1 < g3
		// makes the g1 rows 0 1 1 and 1 0 1.
		assertEquals("   g1 g2 g3 \ng1 0  1  1  \ng2 1  0  1  \ng3 0  1  0  \n", k.contraordinalScale().print(false));
		assertEquals("   g1 g2 g3 \ng1 1  0  1  \ng2 0  1  0  \ng3 0  0  1  \n", k.ordinalScale().print(false));
		assertEquals("   g1 g2 g3 \ng1 1  0  0  \ng2 0  1  0  \ng3 0  0  1  \n", k.nominalScale().print(false));
		assertEquals("  g1 g2 g3 \na 1  0  1  \nb 1  1  0  \nc 0  1  0  \n", k.dual().print(false));

		// Clashing attribute names of the second copy get a "-1" suffix, and suspend renames
		// clashing objects the same way.
		assertEquals("   a b c a-1 b-1 c-1 \ng1 1 1 0 1   1   0   \ng2 0 1 1 0   1   1   \ng3 1 0 0 1   0   0   \n", k.append(k).print(false));
		assertEquals("     a b c \ng1   1 1 0 \ng2   0 1 1 \ng3   1 0 0 \ng1-1 1 1 0 \ng2-1 0 1 1 \ng3-1 1 0 0 \n", k.suspend(k).print(false));
		Context l = read(";a;d;\ng1;1;1;\n");
		Context u = k.union(l);
		// The union is block diagonal with zeros off the blocks, and only the clashing names, here
		// a and g1, get the suffix.
		assertEquals("     a b c a-1 d \ng1   1 1 0 0   0 \ng2   0 1 1 0   0 \ng3   1 0 0 0   0 \ng1-1 0 0 0 1   1 \n", u.print(false));
		assertEquals("   a d \ng1 1 1 \n", l.print(false));
	}

	@Test
	public void detectsBondsEmptyAndFullContexts() throws Exception {
		Context k = read(K);
		assertTrue(k.isBond(k, k));
		// the row of g1 is no intent of k
		assertFalse(read(";a;b;c;\ng1;0;0;1;\ng2;0;0;0;\ng3;0;0;0;\n").isBond(k, k));
		assertFalse(k.isEmpty());
		assertFalse(k.isFull());
		assertTrue(read(";a;b;\ng1;0;0;\n").isEmpty());
		assertTrue(read(";a;b;\ng1;1;1;\n").isFull());
	}
}
