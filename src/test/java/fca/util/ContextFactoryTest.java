/*
 * Checks ContextFactory: the concept counts of merging contexts for a two-element chain and
 * antichain, the combining of four one-cell contexts into blocks, and the full and random
 * builders.
 */
package fca.util;

import static fca.util.BondGeneratorTest.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fca.core.Context;

import org.junit.Test;

public class ContextFactoryTest {

	@Test
	public void mergingContextCountsTheMergings() {
		// the chain p1 < p2 and the antichain q1, q2, each as its ordinal scale;
		// their unions that are orders: 26, quasi-orders: 34
		Context P = context("p1 p2", "p1 p2", new double[][] { { 1, 1 }, { 0, 1 } });
		Context Q = context("q1 q2", "q1 q2", new double[][] { { 1, 0 }, { 0, 1 } });
		assertEquals(26, ContextFactory.createMergingContext(P, Q, true).numberOfConcepts());
		assertEquals(34, ContextFactory.createMergingContext(P, Q, false).numberOfConcepts());
	}

	@Test
	public void combinesFullAndRandomContexts() {
		Context c1 = context("g", "m", new double[][] { { 1 } });
		Context c2 = context("g", "(m,n)", new double[][] { { 0 } });
		Context c3 = context("(g,h)", "m", new double[][] { { 0 } });
		Context c4 = context("(g,h)", "(m,n)", new double[][] { { 1 } });
		// The four contexts sit as blocks of one context, and print shows the names "(m,n)" and
		// "(g,h)" as "[m,n]" and "[g,h]".
		assertEquals("      m [m,n] \ng     1 0     \n[g,h] 0 1     \n", ContextFactory.combineContexts(c1, c2, c3, c4).print(false));

		// The objects of c4 become the attributes, yet the set reports the attribute kind and
		// keeps the name "(g,h)".
		Context f = ContextFactory.full(c1.getObjects(), c4.getObjects());
		assertTrue(f.isFull());
		assertTrue(f.getAttributes().isAttribute());
		assertEquals("(g,h)", f.getAttributes().getByIndex(0).getName());

		Context r = ContextFactory.random(4, 3);
		assertEquals("[g1, g2, g3, g4]", r.getObjects().toString());
		assertEquals("[m1, m2, m3]", r.getAttributes().toString());
		// Random entries are checked only to be 0 or 1, not for their values.
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 3; j++)
				assertTrue(r.getEntry(i, j) == 0 || r.getEntry(i, j) == 1);
	}
}
