/*
 * Runs the Bridge program in a JVM of its own and types paths, a group and y/n answers into its
 * standard input. It then checks the merged output and the files left in the test's folder. One
 * test instead runs a Step4 in-process on labels set by hand.
 */
package fca.labeling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fca.core.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BridgeTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Gives the jar or class folder the class was loaded from, so the child JVM's class path holds
	 * both Bridge and the JDOM library.
	 */
	private static String where(Class<?> c) throws Exception {
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	// Runs LINS in a JVM of its own in the test's folder: paths, group, answers.
	private String lins(String group, String answers) throws Exception {
		// The basedir property, or "../.." when unset, locates the stubs and gap folders given
		// among the path answers.
		String root = System.getProperty("basedir", "../..");
		String paths = "1,2,3\n" + root + "/stubs\n" + root + "/gap\n" + dir.getRoot() + "\nn\n";
		// The child uses the running JVM's java binary and starts in the test folder, so its files
		// land there. Its errors go into the same output.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				where(Bridge.class) + File.pathSeparator + where(org.jdom.Document.class), "fca.labeling.Bridge")
				.directory(dir.getRoot()).redirectErrorStream(true).start();
		// Closing standard input after all the answers lets the child see the end of input instead
		// of waiting for more.
		try (OutputStream in = p.getOutputStream()) {
			in.write((paths + group + "\n" + answers).getBytes());
		}
		// All output is read before waitFor, because a child that fills an unread pipe blocks and
		// never finishes.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	@Test
	public void runsAllFourStepsForG114() throws Exception {
		// step 1 with Gap, step 2, step 3 with the created script, step 4
		String out = lins("g1,1,4", "n\ny\nn\nn\ny\nn\n");
		assertEquals(14, new Context(dir.getRoot() + "/NC(G1,1,4).cex").getObjects().size());
		// The ordering is printed as a bracketed list on a line starting with "> ", and it must
		// have six entries.
		Matcher m = Pattern.compile("\n> \\[(.*)\\]\n").matcher(out);
		assertTrue(out, m.find());
		assertEquals(6, m.group(1).split(", ").length);
		assertTrue(out, out.contains("yields an EL-labeling."));
	}

	@Test
	public void runsAllFourStepsForTheRankTwoGroupG113() throws Exception {
		String out = lins("g1,1,3", "n\ny\nn\nn\ny\nn\n");
		assertTrue(out, out.contains("yields an EL-labeling."));
	}

	@Test
	public void stopsForAGroupThatIsNotWellGenerated() throws Exception {
		String out = lins("g4,2,2", "n\ny\n");
		assertTrue(out, out.contains("> G4,2,2 is not well-generated."));
		assertTrue(out, !out.contains("STEP TWO"));
	}

	@Test
	public void reportsAMissingLattice() throws Exception {
		String out = lins("g1,1,4", "n\nn\n");
		assertTrue(out, out.contains("> File not found: NC(G1,1,4).pre"));
	}

	@Test
	public void stepFourAloneHasNoOrdering() throws Exception {
		String out = lins("g1,1,4", "y\ny\ny\nn\n");
		assertTrue(out, out.contains("> No ordering given."));
	}

	@Test
	public void stepFourRejectsAnOrderingThatIsNoElOrdering() throws Exception {
		// the rank two interval of NC(S3): reflections a, b, c with ab = bc = ca
		LinkedList<LinkedList<LinkedList<String>>> labels = new LinkedList<LinkedList<LinkedList<String>>>();
		labels.add(new LinkedList<LinkedList<String>>());
		for (String[] chain : new String[][] { { "a", "b" }, { "b", "c" }, { "c", "a" } })
			labels.get(0).add(new LinkedList<String>(Arrays.asList(chain)));
		// Step4 runs without a process, on one interval with the three chains a b, b c and c a and
		// the ordering a, b, c.
		Step step = new Step4("g1,1,3");
		step.setLabels(labels);
		step.setOrdering(new LinkedList<String>(Arrays.asList("a", "b", "c")));

		// System.out is swapped to capture the step's messages and is restored in finally, even
		// when the step fails.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			step.execute();
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("> No unique rising chain in the interval"));
		assertTrue(buf.toString().contains("yields no EL-labeling."));
	}
}
