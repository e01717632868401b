/*
 * Checks BondGenerator against a brute-force search. Every relation between K1's three objects and
 * K2's two objects that isBond accepts for the contraordinal scales must come out of nextBond. The
 * counts of bonds, extents and listed bonds must also match.
 */
package fca.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import fca.core.Context;
import fca.core.ContextEntity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class BondGeneratorTest {

	static Context context(String objects, String attributes, double[][] I) {
		ContextSet G = new ContextSet(false);
		ContextSet M = new ContextSet(true);
		for (String g : objects.split(" "))
			G.add(new ContextEntity(g, false));
		for (String m : attributes.split(" "))
			M.add(new ContextEntity(m, true));
		return new Context(G, M, I);
	}

	@Test
	public void generatorsAgreeOnAllBonds() {
		// g1 < g3, g2 beside them; and the chain h1 < h2
		Context K1 = context("g1 g2 g3", "a b c", new double[][] { { 1, 1, 0 }, { 0, 1, 1 }, { 1, 0, 0 } });
		Context K2 = context("h1 h2", "n", new double[][] { { 1 }, { 0 } });
		Context S1 = K1.contraordinalScale();
		Context S2 = K2.contraordinalScale();

		// every relation between the objects of K1 and those of K2 that is a bond of the scales
		Set<String> expected = new HashSet<String>();
		// The six bits of r fill the 3 by 2 relation row by row. For example, r = 5 sets bits 0
		// and 2, which are the first column of g1 and of g2.
		for (int r = 0; r < 64; r++) {
			double[][] I = new double[3][2];
			for (int k = 0; k < 6; k++)
				I[k / 2][k % 2] = (r >> k) & 1;
			Context B = new Context(S1.getObjects(), S2.getAttributes(), I);
			if (B.isBond(S1, S2))
				expected.add(B.print(false));
		}

		BondGenerator bg = new BondGenerator(K1, K2);
		Set<String> found = new HashSet<String>();
		Context prev = null;
		Context next = bg.nextBond(null);
		// Enumeration ends when nextBond returns a bond that prints like the one passed in; the
		// first call takes null.
		while (prev == null || !next.print(false).equals(prev.print(false))) {
			found.add(next.print(false));
			prev = next;
			next = bg.nextBond(prev);
		}

		assertEquals(expected, found);
		assertEquals(expected.size(), bg.countBonds());
		assertEquals(expected.size(), bg.getExtents().size());

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			bg.listBonds();
		} finally {
			System.setOut(out);
		}
		String listed = buf.toString();
		assertEquals(expected.size(), listed.split("\ntrue\n", -1).length - 1);
		assertFalse(listed.contains("false"));
	}
}
