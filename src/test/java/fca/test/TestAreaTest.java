/*
 * Runs TestArea's console jobs in-process, with System.in replaced by typed answers and System.out
 * captured. It then checks the printed text and, for the merge job, the plan files written to the
 * working directory.
 */
package fca.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fca.core.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestAreaTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	// Answers typed at a terminal: each read gives at most one line.
	static class Typed extends InputStream {
		private final byte[] b;
		private int pos;

		Typed(String s) {
			b = s.getBytes();
		}

		@Override
		public int read() {
			return pos < b.length ? b[pos++] : -1;
		}

		/**
		 * Copies bytes until it has copied a newline, so "0\n0\n" comes out as "0\n" twice. The n
		 * == 0 test lets the first byte in without looking back, and -1 marks the end of the
		 * answers.
		 */
		@Override
		public int read(byte[] buf, int off, int len) {
			int n = 0;
			while (n < len && pos < b.length && (n == 0 || b[pos - 1] != '\n'))
				buf[off + n++] = b[pos++];
			return n == 0 ? -1 : n;
		}
	}

	/**
	 * Both streams are restored in finally, so a failing job does not leave them swapped for later
	 * tests.
	 */
	private static String run(String input, Runnable job) {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setIn(new Typed(input));
		System.setOut(new PrintStream(buf));
		try {
			job.run();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void bondTestListsTheTwentyBonds() {
		String out = run("", TestArea::bondTest);
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count less one counts
		// the "\ntrue\n" lines. For example, "x\ntrue\n" gives two pieces and one match.
		assertEquals(20, out.split("\ntrue\n", -1).length - 1);
		assertFalse(out.contains("false"));
	}

	@Test
	public void mergeTestWritesAPlanForEachMerging() throws Exception {
		// the chain p1 < p2 and the antichain q1, q2
		File egg = dir.newFile("egg.csv");
		File coffee = dir.newFile("coffee.csv");
		Files.writeString(egg.toPath(), ";p1;p2;\np1;1;1;\np2;0;1;\n");
		Files.writeString(coffee.toPath(), ";q1;q2;\nq1;1;0;\nq2;0;1;\n");
		// The plans go to the working directory, so a Plan_13 left by an earlier run is removed
		// before the check that none is made.
		new File("Plan_13.cex").delete();

		// first a pair that is no preconcept, then p1 <= q1 as the only constraint
		String out = run("0\n0\n0\n\n", () -> TestArea.initMergeTest(new String[] { egg.getPath(), coffee.getPath() }));
		assertTrue(out.contains("X and Y do not form a preconcept."));
		assertTrue(out.contains("There are 12 proper mergings, satisfying the given constraints."));

		Set<String> plans = new HashSet<String>();
		// Each of the twelve plans keeps the constraint p1 <= q1, and all twelve differ.
		for (int n = 1; n <= 12; n++) {
			Context plan = new Context("Plan_" + n + ".cex");
			assertEquals(1.0, plan.getEntry(plan.getObjects().getByName("p1"), plan.getAttributes().getByName("q1")), 0);
			plans.add(plan.print(false));
		}
		assertEquals(12, plans.size());
		assertFalse(new File("Plan_13.cex").exists());
		assertTrue(new File("mergings.cex").exists() && new File("interval.cex").exists());
	}
}
