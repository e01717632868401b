package fca.core;

import fca.util.ContextSet;
import fca.util.SetOperations;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The Class containing core methods for Formal Concept Analysis. It covers derivation operations (A' and B'), different kinds of scalings
 * (contraordinal, ordinal and nominal), clarification and reduction, building lattice structurs, detection of certain properties of formal
 * contexts (empty, full, bond). It also covers the creation of a formal context by importing from different formats and exporting to them.
 */
public class Context {

	public static int ENTITY_IS_PARALLEL = 2;
	public static int ENTITY_IS_GREATER = 1;
	public static int ENTITY_IS_EQUAL = 0;
	public static int ENTITY_IS_SMALLER = -1;

	/**
	 * Set of objects.
	 */
	private ContextSet G;

	/**
	 * Set of attributes.
	 */
	private ContextSet M;

	/**
	 * Incidence relation with objects as rows and attributes as columns.
	 */
	private ContextIncidence I;

	/**
	 * Inner class holding the incidence relation.
	 */
	class ContextIncidence {

		private double[][] I;

		public ContextIncidence(double[][] I) {
			setArray(I);
		}

		public void setArray(double[][] I) {
			this.I = I;
		}

		public double[][] getArray() {
			return I;
		}

		public double get(int i, int j) {
			return I[i][j];
		}

		/**
		 * Names are resolved against the enclosing context's current G and M, so the array must
		 * follow their order. An unknown name gives index -1 and an
		 * ArrayIndexOutOfBoundsException.
		 */
		public double get(ContextEntity g, ContextEntity m) {
			return get(G.indexOfName(g.getName()), M.indexOfName(m.getName()));
		}

		public void set(int i, int j, double val) {
			I[i][j] = val;
		}

		public void set(ContextEntity g, ContextEntity m, double val) {
			set(G.indexOfName(g.getName()), M.indexOfName(m.getName()), val);
		}

	}

	/**
	 * Construct an empty context with empty sets of attributes and objects and an empty incidence relation.
	 */
	public Context() {
		this(new ContextSet(), new ContextSet(), new double[0][0]);
	}

	/**
	 * Construct a context with a predefined set of objects, a predefined set of attributes and a predefined incidence relation as arry.
	 * 
	 * @param G
	 *            A set of objects.
	 * @param M
	 *            A set of attributes.
	 * @param I
	 *            An m*n array containing the incidence relation.
	 */
	public Context(ContextSet G, ContextSet M, double[][] I) {
		setObjects(G);
		setAttributes(M);
		setIncidence(I);
	}

	/**
	 * Construct a context sharing the sets and the incidence relation of another context.
	 * 
	 * @param cxt
	 *            Context to be copied.
	 */
	public Context(Context cxt) {
		// Nothing is copied: both contexts hold the same sets and the same array, so setEntry on
		// one shows in the other.
		this(cxt.getObjects(), cxt.getAttributes(), cxt.getIncidence().getArray());
	}

	/**
	 * Creates a context from a file.
	 * 
	 * @param path
	 *            Path to the file with the context.
	 */
	public Context(String path) {
		// Only paths ending in csv or cex are read. For any other extension c is null, and the
		// next line throws a NullPointerException.
		Context c = createContextFromFile(path);
		this.G = c.getObjects();
		this.M = c.getAttributes();
		this.I = c.getIncidence();
	}

	/**
	 * Setter for the set of objects.
	 * 
	 * @param G
	 *            Set of objects.
	 */
	public void setObjects(ContextSet G) {
		this.G = G;
	}

	/**
	 * Getter for the set of objects.
	 * 
	 * @return Set of objects.
	 */
	public ContextSet getObjects() {
		return this.G;
	}

	/**
	 * Setter for the set of attributes.
	 * 
	 * @param M
	 *            Set of attributes.
	 */
	public void setAttributes(ContextSet M) {
		this.M = M;
	}

	/**
	 * Getter for the set of attributes.
	 * 
	 * @return Set of attributes.
	 */
	public ContextSet getAttributes() {
		return this.M;
	}

	/**
	 * Getter for the incidence relation.
	 * 
	 * @return ContextIncidence
	 */
	private ContextIncidence getIncidence() {
		return this.I;
	}

	/**
	 * Setter for the incidence relation.
	 * 
	 * @param I
	 *            Array with the incidence relation.
	 */
	private void setIncidence(double[][] I) {
		this.I = new ContextIncidence(I);
	}

	/**
	 * Returns the object|attribute combination of a given position in the incidence relation.
	 * 
	 * @param g
	 *            Object.
	 * @param m
	 *            Attribute.
	 * @return Double.
	 */
	public double getEntry(ContextEntity g, ContextEntity m) {
		return I.get(g, m);
	}

	/**
	 * Returns the object|attribute combination of a given position in the incidence relation.
	 * 
	 * @param i
	 *            Cell i.
	 * @param j
	 *            Cell j.
	 * @return Double.
	 */
	public double getEntry(int i, int j) {
		return I.get(i, j);
	}

	/**
	 * Sets the value of a given position in the incidence relation.
	 * 
	 * @param g
	 *            Object.
	 * @param m
	 *            Attribute.
	 * @param val
	 *            New value.
	 */
	public void setEntry(ContextEntity g, ContextEntity m, double val) {
		I.set(g, m, val);
	}

	/**
	 * Sets the value of a given position in the incidence relation.
	 * 
	 * @param i
	 *            Cell i.
	 * @param j
	 *            Cell j.
	 * @param val
	 *            New value.
	 */
	public void setEntry(int i, int j, double val) {
		I.set(i, j, val);
	}

	/**
	 * Returns the number of concepts of a given context.
	 * 
	 * @return Integer.
	 */
	public int numberOfConcepts() {
		return numberOfConcepts(false);
	}

	/**
	 * Returns the number of concepts of a given context.
	 * 
	 * @param verbose
	 *            Print out progress state (dots) while enumerating.
	 * @return Integer.
	 */
	public int numberOfConcepts(boolean verbose) {
		// The result is 1 plus the number of successful nextClosure steps.
		return enumerateConcepts(true, true, verbose).size();
	}

	/**
	 * Returns a linked hash set with the concepts of a given context.
	 * 
	 * @param intents
	 *            True if concepts should be returned as intents.
	 * @return Linked hash set with intents or extents of concepts.
	 */
	public LinkedHashSet<ContextSet> concepts(boolean intents) {
		return concepts(intents, false);
	}

	/**
	 * Returns a linked hash set with the concepts of a given context.
	 * 
	 * @param intents
	 *            True if concepts should be returned as intents.
	 * @param verbose
	 *            Print out progress state (dots) while enumerating.
	 * @return Linked hash set with intents or extents of concepts.
	 */
	public LinkedHashSet<ContextSet> concepts(boolean intents, boolean verbose) {
		return enumerateConcepts(intents, false, verbose);
	}

	/**
	 * Returns a linked hash set with all concepts of a given context or the number of concepts respectively.
	 * 
	 * @param intents
	 *            Return concepts as intents.
	 * @param quick
	 *            If true, only number of concepts will be returned.
	 * @param verbose
	 *            Print out progress state (dots) while enumerating.
	 * @return Linked hash set with intents or extents of concepts.
	 */
	private LinkedHashSet<ContextSet> enumerateConcepts(boolean intents, boolean quick, boolean verbose) {
		LinkedHashSet<ContextSet> en = new LinkedHashSet<ContextSet>();
		ContextSet actual = firstClosure(intents);
		// In quick mode each concept is stored as a small placeholder set named by a running
		// counter. The entries stay distinct, so size() still counts them, but the real closures
		// are not kept. The first placeholder is empty.
		en.add(quick ? new ContextSet() : actual);
		ContextSet next = null;
		int n = 0;
		// The loop ends when nextClosure returns its argument, which happens only after the last
		// closure in lectic order.
		while (!actual.equals(next = nextClosure(actual))) {
			actual = next;
			if (quick) {
				ContextSet s = new ContextSet();
				s.add(new ContextEntity("" + n, true));
				en.add(s);
			} else {
				en.add(actual);
			}
			n++;
			if (verbose) {
				verboseOut(n);
			}
		}
		if (verbose) {
			System.out.println();
		}
		return en;
	}

	/**
	 * Compute the derivation B' of a single object g.
	 * 
	 * @param g
	 *            Single object of derivation.
	 * @return Set of attributes or objects, respectively.
	 */
	public ContextSet derivation(ContextEntity g) {
		return derivation(new ContextSet(g));
	}

	/**
	 * Compute the derivation A' of a set of objects or attributes, respectively.
	 * 
	 * @param A
	 *            Set of objects or attributes, respectively.
	 * @return Set of attributes or objects, respectively.
	 */
	public ContextSet derivation(ContextSet A) {
		ContextSet B = new ContextSet(!A.isAttribute());
		boolean isFirst = true;
		// The derivation of the empty set is the whole opposite set. It is returned as this
		// context's own G or M, not a copy, so changing the result changes this context.
		if (!A.isEmpty()) {
			for (ContextEntity g : A) {
				ContextSet temp = new ContextSet(!A.isAttribute());
				for (ContextEntity m : (A.isAttribute()) ? G : M) {
					double val = (A.isAttribute()) ? this.I.get(m, g) : this.I.get(g, m);
					// Only a value of exactly 1 counts as incidence; values such as 0.5 or 2 are
					// treated like 0.
					if (val == 1) {
						temp.add(m);
					}
				}
				if (isFirst) {
					B = temp;
					isFirst = false;
				} else {
					// Intersects the rows of all elements of A, so only entities shared by all of
					// them remain.
					B = ContextSet.cast(SetOperations.meet(B, temp), !A.isAttribute());
				}
			}
			return B;
		} else {
			return (A.isAttribute()) ? G : M;
		}
	}

	/**
	 * Compute the closure (B')' of a single object g.
	 * 
	 * @param g
	 *            Single object of closure computation.
	 * @return Set of attributes or objects, respectively.
	 */
	public ContextSet closure(ContextEntity g) {
		return closure(new ContextSet(g));
	}

	/**
	 * Compute the closure (A')' of a set of objects or attributes, respectively.
	 * 
	 * @param A
	 *            Set of objects or attributes, respectively.
	 * @return Set of attributes or objects, respectively.
	 */
	public ContextSet closure(ContextSet A) {
		return derivation(derivation(A));
	}

	/**
	 * Compute the intervals of a given context.
	 * 
	 * @param nontrivial
	 *            True if intervals with at most two elements should be removed.
	 * @return Linked hash set of new concepts.
	 */
	public LinkedHashSet<ContextSet> intervals(boolean nontrivial) {
		return intervals(nontrivial, false);
	}

	/**
	 * Compute the intervals of a given context.
	 * 
	 * @param nontrivial
	 *            True if intervals with at most two elements should be removed.
	 * @param verbose
	 *            Print out progress state (dots) while enumerating.
	 * @return Linked hash set of new concepts.
	 */
	public LinkedHashSet<ContextSet> intervals(boolean nontrivial, boolean verbose) {
		LinkedHashSet<ContextSet> ints = new LinkedHashSet<ContextSet>();
		// The dual's objects are the scale's attributes, named after G and in G's order. Its rows
		// therefore line up with append's positional matching.
		Context cios = ordinalScale().append(ordinalScale().dual());
		// With false, the enumeration yields object sets (extents).
		for (ContextSet cl : cios.concepts(false, verbose)) {
			// When nontrivial is set, only extents with more than two objects are kept.
			if ((nontrivial && cl.size() > 2) || (!nontrivial)) {
				ints.add(cl);
			}
		}
		return ints;
	}

	/**
	 * Build the dual of a context by mirroring the relation with main diagonal.
	 * 
	 * @return Transposed Context.
	 */
	public Context dual() {
		ContextSet Gd = new ContextSet();
		for (ContextEntity m : M) {
			Gd.add(new ContextEntity(m.getName(), false));
		}
		ContextSet Md = new ContextSet();
		for (ContextEntity g : G) {
			Md.add(new ContextEntity(g.getName(), true));
		}
		double[][] Id = new double[Gd.size()][Md.size()];
		for (int i = 0; i < Gd.size(); i++) {
			for (int j = 0; j < Md.size(); j++) {
				// Transposes by index: row i of the dual is column i of this context.
				Id[i][j] = I.get(j, i);
			}
		}
		return new Context(Gd, Md, Id);
	}

	/**
	 * Given a formal context, its up- or down-arrows can be computed.
	 * 
	 * @param up
	 *            True if upArrows should be computed.
	 * @param down
	 *            True if downArrows should be computed.
	 * @return A context which has 1 in the cells with an arrow and 0 elsewhere, or null if both or none of up and down are requested.
	 */
	public Context arrows(boolean up, boolean down) {
		if (up) {
			double[][] arr = new double[G.size()][M.size()];
			for (ContextEntity m : M) {
				// For up arrows, each attribute m lists the objects g with g ↗ m. For down arrows,
				// each object lists its attributes.
				for (ContextEntity g : getArrows(m, false)) {
					arr[G.indexOfName(g.getName())][M.indexOfName(m.getName())] = 1;
				}
			}
			if (!down) {
				return new Context(G, M, arr);
			}
		}
		if (down) {
			double[][] arr = new double[G.size()][M.size()];
			for (ContextEntity g : G) {
				for (ContextEntity m : getArrows(g, true)) {
					arr[G.indexOfName(g.getName())][M.indexOfName(m.getName())] = 1;
				}
			}
			if (!up) {
				return new Context(G, M, arr);
			}
		}
		return null;
	}

	/**
	 * Get all arrows of a object- or attribute-entity.
	 * 
	 * @param g
	 *            Object or attribute entity from which arrows should be computed.
	 * @param asDownArrows
	 *            Given entity is an object.
	 * @return Set of arrows of a single entity.
	 */
	private ContextSet getArrows(ContextEntity g, boolean asDownArrows) {
		// For an object g, g ↙ m holds when g lacks m and every other object whose intent strictly
		// contains g's intent has m. With asDownArrows false, g is an attribute and the roles of
		// objects and attributes swap.
		ContextSet prohib = new ContextSet();
		ContextSet gI = derivation(g);
		ContextSet cands = SetOperations.difference((asDownArrows ? M : G), gI);
		for (ContextEntity m : cands) {
			for (ContextEntity h : (asDownArrows ? G : M)) {
				// Entities are matched by name, so g itself is skipped even when it is passed as a
				// separate instance.
				if (g.getName().equals(h.getName())) {
					continue;
				}
				ContextSet hI = derivation(h);
				if (hI.containsAll(gI) && !hI.equals(gI) && (asDownArrows ? getEntry(h, m) : getEntry(m, h)) == 0) {
					prohib.add(m);
					break;
				}
			}
		}
		return SetOperations.difference(cands, prohib);
	}

	/**
	 * Check if arrows exist.
	 * 
	 * @param g
	 *            Object or attribute entity from which arrows should be computed.
	 * @param asDownArrows
	 *            Given entity is an object.
	 * @return True if arrows exist.
	 */
	private boolean hasArrows(ContextEntity g, boolean asDownArrows) {
		// Same test as getArrows, but it stops at the first candidate that survives. No
		// candidates, as for a full row, gives false.
		ContextSet gI = derivation(g);
		ContextSet cands = SetOperations.difference((asDownArrows ? M : G), gI);
		boolean val = false;
		for (ContextEntity m : cands) {
			// val is reset for every candidate, so only the last candidate examined decides the
			// result.
			val = true;
			for (ContextEntity h : (asDownArrows ? G : M)) {
				if (g.getName().equals(h.getName())) {
					continue;
				}
				ContextSet hI = derivation(h);
				if (hI.containsAll(gI) && !hI.equals(gI) && (asDownArrows ? getEntry(h, m) : getEntry(m, h)) == 0) {
					val = false;
					break;
				}
			}
			if (val) {
				break;
			}
		}
		return val;
	}

	/**
	 * Compute the value of an entity. It sums up the individual values 2^0, 2^1, ... of the entities of the other set which are incident
	 * with it.
	 * 
	 * @param g
	 *            Object for which the value should be computed.
	 * @return Value of the object.
	 */
	private BigInteger value(ContextEntity g) {
		// Bit i stands for the i-th entity of the opposite set; the row 1,0,1 gives 1 + 4 = 5. Two
		// entities get equal values exactly when their rows agree on the cells equal to 1.0.
		// BigInteger keeps the value exact beyond 63 columns.
		BigInteger sum = BigInteger.ZERO;
		BigInteger two = new BigInteger("2");
		for (int i = 0; i < (g.isAttribute() ? G : M).size(); i++) {
			if ((g.isAttribute() ? getEntry(G.getByIndex(i), g) : getEntry(g, M.getByIndex(i))) == 1.0) {
				sum = sum.add(two.pow(i));
			}
		}
		return sum;
	}

	/**
	 * Restrict a formal context to given objects and attributes.
	 * 
	 * @param orig
	 *            Original context to be reduced.
	 * @param G
	 *            Objects to keep.
	 * @param M
	 *            Attributes to keep.
	 * @return Reduced context, or null if the given sets are not contained in the original context.
	 */
	private Context restrictContext(Context orig, ContextSet G, ContextSet M) {
		// Inside this method, G and M are the parameters and hide the fields. The new array's
		// indices are positions in these kept sets, while the values are read by name from orig.
		if (orig.getObjects().containsAll(G) && orig.getAttributes().containsAll(M)) {
			double[][] Ires = new double[G.size()][M.size()];
			for (ContextEntity g : G) {
				for (ContextEntity m : M) {
					Ires[G.indexOfName(g.getName())][M.indexOfName(m.getName())] = orig.getEntry(g, m);
				}
			}
			return new Context(G, M, Ires);
		} else {
			return null;
		}
	}

	/**
	 * Computes clarifications of a formal context. All objects (or attributes respectively) with identical derivations should be clarified.
	 * 
	 * @param asAttributes
	 *            Compute the clarifications for attributes.
	 * @param verbose
	 *            Print out progress state (dots) while enumerating.
	 * @return Clarified context.
	 */
	private Context clarifyObjects(boolean asAttributes, boolean verbose) {
		ContextSet Gc = new ContextSet();
		LinkedList<BigInteger> values = new LinkedList<BigInteger>();
		int n = 0;
		for (ContextEntity g : (asAttributes ? M : G)) {
			BigInteger val = value(g);
			// The first entity with a given row is kept and later ones with the same row are
			// dropped.
			if (!values.contains(val)) {
				Gc.add(g);
				values.add(val);
			}
			if (verbose) {
				n++;
				verboseOut(n);
			}
		}
		if (verbose) {
			System.out.println();
		}
		// When clarifying attributes, Gc holds the kept attributes and is passed as the attribute
		// set.
		return asAttributes ? restrictContext(this, G, Gc) : restrictContext(this, Gc, M);
	}

	/**
	 * Computes clarifications of a formal context. All objects (or attributes respectively) with identical derivations should be clarified.
	 * 
	 * @param objects
	 * @param attributes
	 * @return Clarified context.
	 */
	public Context clarified(boolean objects, boolean attributes) {
		return clarified(objects, attributes, false);
	}

	/**
	 * Computes clarifications of a formal context. All objects (or attributes respectively) with identical derivations should be clarified.
	 * 
	 * @param objects
	 * @param attributes
	 * @param verbose
	 * @return Clarified context.
	 */
	public Context clarified(boolean objects, boolean attributes, boolean verbose) {
		Context clar = this;
		if (objects) {
			clar = clar.clarifyObjects(false, verbose);
		}
		if (attributes) {
			clar = clar.clarifyObjects(true, verbose);
		}
		return clar;
	}

	/**
	 * Computes reductions of formal context. All objects (or attributes respectively) which are derived from an intersection of other
	 * objects (or attributes respectively) can be reduced.
	 * 
	 * @param asAttributes
	 *            Compute the reductions for attributes.
	 * @param verbose
	 *            Print out progress state (dots) while enumerating.
	 * @return Reduced context.
	 */
	private Context reduceObjects(boolean asAttributes, boolean verbose) {
		ContextSet Gr = new ContextSet();
		int n = 0;
		BigInteger two = new BigInteger("2");
		// max is the value of a full row. With 4 entities on the other side it is 2^4 - 1 = 15.
		BigInteger max = two.pow((asAttributes ? G : M).size()).add(BigInteger.ONE.negate());
		for (ContextEntity g : (asAttributes ? M : G)) {
			// A full row leaves no arrow candidate, so hasArrows would drop it as well. Skipping
			// it here saves the derivations.
			if (value(g).equals(max)) {
				continue;
			}
			// In a clarified context, an object is irreducible exactly when it has a down arrow,
			// and an attribute when some object has an up arrow to it. This is why reduced()
			// clarifies first.
			if (hasArrows(g, !asAttributes)) {
				Gr.add(g);
			}
			if (verbose) {
				n++;
				verboseOut(n);
			}
		}
		if (verbose) {
			System.out.println();
		}
		return asAttributes ? restrictContext(this, G, Gr) : restrictContext(this, Gr, M);
	}

	/**
	 * Computes reductions of formal context. All objects (or attributes respectively) which are derived from an intersection of other
	 * objects (or attributes respectively) can be reduced.
	 * 
	 * @param objects
	 * @param attributes
	 * @return Reduced context.
	 */
	public Context reduced(boolean objects, boolean attributes) {
		return reduced(objects, attributes, false);
	}

	/**
	 * Computes reductions of formal context. All objects (or attributes respectively) which are derived from an intersection of other
	 * objects (or attributes respectively) can be reduced.
	 * 
	 * @param objects
	 * @param attributes
	 * @param verbose
	 * @return Reduced context.
	 */
	public Context reduced(boolean objects, boolean attributes, boolean verbose) {
		// Reduction by arrows assumes a clarified context, so entities with duplicate rows are
		// removed before reduceObjects runs.
		Context red = clarified(objects, attributes);
		if (objects) {
			red = red.reduceObjects(false, verbose);
		}
		if (attributes) {
			red = red.reduceObjects(true, verbose);
		}
		return red;
	}

	/**
	 * Adds two contexts K1 and K2 with the same object set by appending their set of attributes.
	 * 
	 * @param K
	 *            Second context which should be appended to the existing one.
	 * @return Resulting concatenated context.
	 */
	public Context append(Context K) {
		ContextSet Ga = new ContextSet();
		ContextSet Ma = new ContextSet();
		Ga.addAll(G);
		Ma.addAll(M);
		for (ContextEntity m : K.getAttributes()) {
			String s = m.getName();
			// Only clashes with this context's attribute names are renamed: "a(x)" becomes "a[x]"
			// and "a" becomes "a-1".
			if (M.indexOfName(m.getName()) != -1) {
				if (m.getName().contains("(") && m.getName().contains(")")) {
					s = m.getName().replace("(", "[");
					s = s.replace(")", "]");
				} else {
					s = m.getName() + "-1";
				}
			}
			Ma.add(new ContextEntity(s, true));
		}
		double[][] Ia = new double[Ga.size()][Ma.size()];
		for (int i = 0; i < G.size(); i++) {
			for (int j = 0; j < M.size(); j++) {
				Ia[i][j] = getEntry(i, j);
			}
		}
		// K's objects are matched to this context's rows by position, not by name. K must not have
		// more objects than this context.
		for (int i = 0; i < K.getObjects().size(); i++) {
			for (int j = 0; j < K.getAttributes().size(); j++) {
				Ia[i][M.size() + j] = K.getEntry(i, j);
			}
		}
		return new Context(Ga, Ma, Ia);
	}

	/**
	 * Adds two contexts K1 and K2 with the same attribute set by suspending their set of objects.
	 * 
	 * @param K
	 *            Second context which should be suspended to the existing one.
	 * @return Resulting concatenated context.
	 */
	public Context suspend(Context K) {
		ContextSet Gs = new ContextSet();
		ContextSet Ms = new ContextSet();
		Gs.addAll(G);
		Ms.addAll(M);
		for (ContextEntity g : K.getObjects()) {
			String s = g.getName();
			if (G.indexOfName(g.getName()) != -1) {
				if (g.getName().contains("(") && g.getName().contains(")")) {
					s = g.getName().replace("(", "[");
					s = s.replace(")", "]");
				} else {
					s = g.getName() + "-1";
				}
			}
			Gs.add(new ContextEntity(s, false));
		}
		double[][] Is = new double[Gs.size()][Ms.size()];
		for (int i = 0; i < G.size(); i++) {
			for (int j = 0; j < M.size(); j++) {
				Is[i][j] = getEntry(i, j);
			}
		}
		// K's attributes are matched to this context's columns by position. K must not have more
		// attributes than this context.
		for (int i = 0; i < K.getObjects().size(); i++) {
			for (int j = 0; j < K.getAttributes().size(); j++) {
				Is[G.size() + i][j] = K.getEntry(i, j);
			}
		}
		return new Context(Gs, Ms, Is);
	}

	/**
	 * Builds the union of two contexts.
	 * 
	 * @param K
	 *            Second context to be added.
	 * @return United context.
	 */
	public Context union(Context K) {
		ContextSet Gu = new ContextSet();
		ContextSet Mu = new ContextSet();
		Gu.addAll(G);
		for (ContextEntity g : K.getObjects()) {
			if (G.indexOfName(g.getName()) != -1) {
				g = new ContextEntity(g.getName() + "-1", false);
			}
			Gu.add(g);
		}
		Mu.addAll(M);
		for (ContextEntity m : K.getAttributes()) {
			if (M.indexOfName(m.getName()) != -1) {
				m = new ContextEntity(m.getName() + "-1", true);
			}
			Mu.add(m);
		}
		// Cells outside the two copied blocks stay 0.0 from the Java array default. So no object
		// of one context is incident with an attribute of the other.
		double[][] Ia = new double[Gu.size()][Mu.size()];
		for (int i = 0; i < G.size(); i++) {
			for (int j = 0; j < M.size(); j++) {
				Ia[i][j] = getEntry(i, j);
			}
		}
		for (int i = 0; i < K.getObjects().size(); i++) {
			for (int j = 0; j < K.getAttributes().size(); j++) {
				Ia[G.size() + i][M.size() + j] = K.getEntry(i, j);
			}
		}
		return new Context(Gu, Mu, Ia);
	}

	/**
	 * Builds an empty square context over the objects. Needed for a subsequent scaling in an existing context.
	 * 
	 * @return Squared context.
	 */
	private Context scale() {
		ContextSet GG = new ContextSet();
		ContextSet MG = new ContextSet();
		// All cells start at 0.0, and the scalings set only the 1s. Attribute j carries the name
		// of object j, so object indices double as column indices.
		double[][] IG = new double[G.size()][G.size()];
		for (ContextEntity g : G) {
			GG.add(g);
			MG.add(new ContextEntity(g.getName(), true));
		}
		return new Context(GG, MG, IG);
	}

	/**
	 * Scale a context contraordinally.
	 * 
	 * @return Contraordinal scaled context.
	 */
	public Context contraordinalScale() {
		Context s = scale();
		for (ContextEntity g : G) {
			for (ContextEntity h : G) {
				// Entry (g, h) is 1 when the extent generated by g does not contain the extent
				// generated by h.
				if (!closure(g).containsAll(closure(h))) {
					s.setEntry(G.indexOfName(g.getName()), G.indexOfName(h.getName()), 1.0);
				}
			}
		}
		return s;
	}

	/**
	 * Scale a context nominally.
	 * 
	 * @return Nominal scaled context.
	 */
	public Context nominalScale() {
		Context s = scale();
		for (ContextEntity g : G) {
			for (ContextEntity h : G) {
				if (closure(g).equals(closure(h))) {
					s.setEntry(G.indexOfName(g.getName()), G.indexOfName(h.getName()), 1.0);
				}
			}
		}
		return s;
	}

	/**
	 * Scale a context ordinally.
	 * 
	 * @return Ordinal scaled context.
	 */
	public Context ordinalScale() {
		Context s = scale();
		for (ContextEntity g : G) {
			for (ContextEntity h : G) {
				// Entry (g, h) is 1 when the extent generated by h contains the extent generated
				// by g.
				if (closure(h).containsAll(closure(g))) {
					s.setEntry(G.indexOfName(g.getName()), G.indexOfName(h.getName()), 1.0);
				}
			}
		}
		return s;
	}

	/**
	 * Computes the first closure, i.e. the closure of the empty object or attribute set.
	 * 
	 * @param asAttribute
	 *            Closure of the empty attribute set is computed.
	 * @return Set of objects respectively set of attributes.
	 */
	public ContextSet firstClosure(boolean asAttribute) {
		ContextSet empty = new ContextSet();
		empty.setAsAttribute(asAttribute);
		return closure(empty);
	}

	/**
	 * Compute the next closure of a given object or attribute set.
	 * 
	 * @param A
	 *            The current closure is needed to compute the next closure.
	 * @return Set of objects respectively set of attributes, or A itself if there is no next closure.
	 */
	public ContextSet nextClosure(ContextSet A) {
		ContextSet B, l;
		ContextSet ref = A.isAttribute() ? M : G;
		int i, k, k1;
		int first = 0;
		int last = ref.size();
		boolean succ = false;
		String ba, bb;
		i = last;
		// The bit sequence is read as one character per entry of ref, in ref's order, with "1" for
		// a member. Every index below is a position in ref.
		ba = A.getBitSequence(ref);
		// NextClosure in lectic order over the positions of ref. The scan runs from the last
		// position down, looking for the first i where adding entry i gives a closure that adds
		// nothing before i. If no i passes, A is returned unchanged, and enumerateConcepts uses
		// that as its stop signal.
		while (!succ && i > first) {
			i = i - 1;
			// A set bit is cleared and the scan moves on. So when a zero at position i is reached,
			// ba holds A restricted to the positions before i.
			if (!ba.substring(i, i + 1).equals("1")) {
				k = i;
				// Clearing from i to the end drops bits left over from earlier failed tries before
				// i itself is set. The result is (A restricted to 0..i-1) plus i.
				while (k < ba.length()) {
					ba = ba.substring(0, k) + "0" + ba.substring(k + 1, ba.length());
					k = k + 1;
				}
				ba = ba.substring(0, i) + "1" + ba.substring(i + 1, ba.length());
				l = new ContextSet();
				for (k1 = 0; k1 < ba.length(); k1++) {
					if (ba.substring(k1, k1 + 1).equals("1")) {
						l.add(new ContextEntity(ref.getByIndex(k1)));
					}
				}
				B = closure(l);
				bb = B.getBitSequence(ref);
				// Removing the bits already in ba leaves only the elements the closure added.
				for (k1 = 0; k1 < bb.length(); k1++) {
					if (ba.substring(k1, k1 + 1).equals("1")) {
						bb = bb.substring(0, k1) + "0" + bb.substring(k1 + 1, bb.length());
					}
				}
				// The closure is accepted only if it adds nothing before i. For example, with i =
				// 2, a new element at position 1 rejects, one at position 4 accepts, and no new
				// element at all also accepts.
				if (bb.indexOf("1") > i || bb.indexOf("1") == -1) {
					A = B;
					succ = true;
				}
			} else {
				ba = ba.substring(0, i) + "0" + ba.substring(i + 1, ba.length());
			}
		}
		return A;
	}

	/**
	 * Gives all upper respectively lower neighbors of a given object or attribute set.
	 * 
	 * @param A
	 *            The direct neighbors are related to closure A''.
	 * @param asLower
	 *            Belows neighbors will be computed.
	 * @return Linked hash set with the closures of neighbors.
	 */
	public LinkedHashSet<ContextSet> upperNeighbors(ContextSet A, boolean asLower) {
		// Upper neighbors are searched over object sets and lower ones over attribute sets, so A
		// is first turned into the kind needed.
		A = closure(A);
		if (asLower) {
			if (!A.isAttribute()) {
				A = derivation(A);
			}
		} else {
			if (A.isAttribute()) {
				A = derivation(A);
			}
		}
		LinkedHashSet<ContextSet> neighbors = new LinkedHashSet<ContextSet>();
		// Min starts as all entities outside A. It shrinks whenever a candidate's closure adds
		// another element still in Min; only closures that add no such element are neighbors.
		ContextSet min = SetOperations.difference((asLower ? M : G), A);
		ContextSet ref = SetOperations.difference((asLower ? M : G), A);
		ContextSet G1, t1;
		for (ContextEntity g : ref) {
			G1 = new ContextSet();
			G1.addAll(A);
			G1.add(g);
			G1 = closure(G1);
			t1 = SetOperations.difference(G1, A);
			t1 = SetOperations.difference(t1, g);
			if (SetOperations.meet(min, t1).size() == 0) {
				// Neighbors are returned as object sets in both directions.
				neighbors.add(G1.isAttribute() ? derivation(G1) : G1);
			} else {
				min = SetOperations.difference(min, g);
			}
		}
		return neighbors;
	}

	/**
	 * Gives all upper respectively lower neighbors of a given single object or attribute.
	 * 
	 * @param g
	 *            The direct neighbors are related to closure A''.
	 * @param asLower
	 *            Belows neighbors will be computed.
	 * @return Linked hash set with the closures of neighbors.
	 */
	public LinkedHashSet<ContextSet> upperNeighbors(ContextEntity g, boolean asLower) {
		return upperNeighbors(closure(g), asLower);
	}

	/**
	 * Gives all attributes or objects respectively that are above respectively below the entity g.
	 * 
	 * @param g
	 *            The entity of interest.
	 * @param asAttributes
	 *            Output should be a set of attributes.
	 * @param asBelow
	 *            Entities below the entity of interest.
	 * @return Set of entities ordered in a context with respect to entity of interest.
	 */
	public ContextSet entitiesAbove(ContextEntity g, boolean asAttributes, boolean asBelow) {
		ContextSet filter = new ContextSet();
		for (ContextEntity h : (asAttributes ? M : G)) {
			// With asBelow, the test picks each h for which g is greater, that is, the entities
			// below g.
			if (compare(g, h) == (asBelow ? ENTITY_IS_GREATER : ENTITY_IS_SMALLER)) {
				filter.add(h);
			}
		}
		// g itself is always included, whatever compare returns for it.
		filter.add(g);
		return filter;
	}

	/**
	 * Compare two object or attribute entities g and h.
	 * 
	 * @param g
	 * @param h
	 * @return ENTITY_IS_SMALLER, ENTITY_IS_GREATER, ENTITY_IS_EQUAL or ENTITY_IS_PARALLEL.
	 */
	public int compare(ContextEntity g, ContextEntity h) {
		int val = ENTITY_IS_PARALLEL;
		// Later checks override earlier ones, so equal derivations always end as ENTITY_IS_EQUAL.
		// For objects, a larger intent means a smaller entity; for attributes, a larger extent
		// means a greater one.
		if (g.isAttribute() == h.isAttribute()) {
			if (derivation(g).containsAll(derivation(h))) {
				val = g.isAttribute() ? ENTITY_IS_GREATER : ENTITY_IS_SMALLER;
			}
			if (derivation(h).containsAll(derivation(g))) {
				val = g.isAttribute() ? ENTITY_IS_SMALLER : ENTITY_IS_GREATER;
			}
			if (derivation(g).equals(derivation(h))) {
				val = ENTITY_IS_EQUAL;
			}
		} else {
			// Mixed kinds compare h's derivation with g's closure. For an object g and an
			// attribute h, h' containing g'' means g is below h.
			if (derivation(h).containsAll(closure(g))) {
				val = g.isAttribute() ? ENTITY_IS_GREATER : ENTITY_IS_SMALLER;
			}
			if (closure(g).containsAll(derivation(h))) {
				val = g.isAttribute() ? ENTITY_IS_SMALLER : ENTITY_IS_GREATER;
			}
			if (derivation(h).equals(closure(g))) {
				val = ENTITY_IS_EQUAL;
			}
		}
		return val;
	}

	/**
	 * Compute ideal of closure B.
	 * 
	 * @param B
	 *            Closure which is used to compute ideal of cxt.
	 * @param asIdeal
	 *            If true, ideal will be returned, elsewhere a filter.
	 * @return Linked hash set with all concepts of the ideal or filter respectively.
	 */
	public LinkedHashSet<ContextSet> filter(ContextSet B, boolean asIdeal) {
		B = closure(B);
		LinkedHashSet<ContextSet> ideal = new LinkedHashSet<ContextSet>();
		LinkedHashSet<ContextSet> cands = new LinkedHashSet<ContextSet>();
		ideal.add(B);
		cands.add(B);
		ContextSet next;
		while ((next = nextCandidate(cands)) != null) {
			for (ContextSet cl : upperNeighbors(next, asIdeal)) {
				// upperNeighbors returns object sets. When B is an attribute set they are
				// converted back, so every entry of the result has B's kind.
				if (!B.isAttribute() == cl.isAttribute()) {
					cl = derivation(cl);
				}
				if (!ideal.contains(cl)) {
					ideal.add(cl);
				}
				// A concept reached along several paths may be queued and expanded again; the
				// result set still holds it only once.
				cands.add(cl);
			}
			cands.remove(next);
		}
		return ideal;
	}

	private ContextSet nextCandidate(LinkedHashSet<ContextSet> cands) {
		if (!cands.isEmpty()) {
			Iterator<ContextSet> it = cands.iterator();
			return it.next();
		} else {
			return null;
		}
	}

	/**
	 * Check if given contexts K1 and K2 are a bond.
	 * 
	 * @param K1
	 *            First context.
	 * @param K2
	 *            Second context.
	 * @return True if the derivation of each object is closed in K2 and the derivation of each attribute is closed in K1.
	 */
	public boolean isBond(Context K1, Context K2) {
		boolean bond = true;
		// Pass 0 checks that each object's intent here is closed in K2. Pass 1 checks that each
		// attribute's extent here is closed in K1. K2's attributes and K1's objects must carry
		// this context's names, since lookups go by name.
		for (int i = 0; bond && (i < 2); i++) {
			Context K = (i == 0) ? K2 : K1;
			ContextSet s = (i == 0) ? G : M;
			ContextSet gR;
			for (ContextEntity g : s) {
				gR = derivation(g);
				if (!K.closure(gR).equals(gR)) {
					bond = false;
					break;
				}
			}
		}
		return bond;
	}

	/**
	 * Checks if context is empty.
	 * 
	 * @return True if context is empty.
	 */
	public boolean isEmpty() {
		for (ContextEntity g : G) {
			for (ContextEntity m : M) {
				// Only an exact 1.0 counts as set here, and isFull treats only an exact 0.0 as
				// unset. So a context whose cells are all 0.5 is both empty and full.
				if (getEntry(g, m) == 1.0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks if context is full.
	 * 
	 * @return True if context is full.
	 */
	public boolean isFull() {
		for (ContextEntity g : G) {
			for (ContextEntity m : M) {
				if (getEntry(g, m) == 0.0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Prints out the incidence matrix of a context.
	 * 
	 * @param csv
	 *            If csv is true, values are separated by semicolons, by spaces otherwise.
	 * @return String containing the matrix of a context.
	 */
	public String print(boolean csv) {
		String s = "";
		int lenG = G.maxLenEntry();
		String maxSpace = "";
		for (int i = 0; i < Math.max(G.maxLenEntry(), M.maxLenEntry()); i++) {
			maxSpace = maxSpace + " ";
		}
		for (int i = -1; i < G.size(); i++) {
			for (int j = -1; j < M.size(); j++) {
				if (i == -1) {
					if (j == -1) {
						// maxSpace is at least as long as the longest object name, so cutting it
						// to lenG stays in range.
						s = s + maxSpace.substring(0, lenG);
					} else {
						s = s + M.getByIndex(j).getName();
					}

				} else {
					if (j == -1) {
						s = s + (G.getByIndex(i).getName() + maxSpace).substring(0, lenG);
					} else {
						// Cells are cast to int, so 0.7 prints as 0. Each cell is padded or cut to
						// the width of its attribute name.
						s = s + ((int) I.get(i, j) + maxSpace).substring(0, M.getByIndex(j).getName().length());
					}
				}
				// Every cell, including the last in a row, is followed by a separator.
				// String.split in readFromCSV drops the resulting trailing empty field.
				s = s + (csv ? ";" : " ");
			}
			s = s + "\n";
		}
		return s;
	}

	/**
	 * Prints out matrix in semicolon-separated CSV format.
	 * 
	 * @param path
	 *            Path for CSV file. If file extension is not given, it will be added.
	 */
	public void printToCSV(String path) {
		try {
			// ".csv" is matched anywhere in the path, so "a.csv.bak" gets no extension added.
			if (!path.contains(".csv")) {
				path += ".csv";
			}
			PrintWriter pw = new PrintWriter(new FileWriter(path));
			pw.write(print(true));
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints out matrix in ConExp file format.
	 * 
	 * @param path
	 *            Path for CEX file. If file extension is not given, it will be added.
	 */
	public void printToCEX(String path) {
		try {
			Document doc = new Document(new Element("ConceptualSystem"));
			Element version = new Element("Version");
			doc.getRootElement().addContent(version);
			version.setAttribute("MajorNumber", "1");
			version.setAttribute("MinorNumber", "0");
			Element contexts = new Element("Contexts");
			doc.getRootElement().addContent(contexts);
			Element context = new Element("Context");
			contexts.addContent(context);
			context.setAttribute("Identifier", "0");
			context.setAttribute("Type", "Binary");

			Element attributes = new Element("Attributes");
			Element attribute;
			Element name;
			context.addContent(attributes);
			for (int i = 0; i < M.size(); i++) {
				attribute = new Element("Attribute");
				attributes.addContent(attribute);
				// Identifiers are positions in M, and readFromCEX uses them directly as column
				// indices.
				attribute.setAttribute("Identifier", "" + i);
				name = new Element("Name");
				attribute.addContent(name);
				name.setText(M.getByIndex(i).getName());
			}

			Element objects = new Element("Objects");
			Element object;
			Element intent;
			Element hasAttribute;
			context.addContent(objects);
			for (int i = 0; i < G.size(); i++) {
				object = new Element("Object");
				objects.addContent(object);
				name = new Element("Name");
				object.addContent(name);
				name.setText(G.getByIndex(i).getName());
				intent = new Element("Intent");
				object.addContent(intent);
				for (int j = 0; j < M.size(); j++) {
					// Only nonzero cells are written. readFromCEX reads every listed cell back as
					// 1.0 and ignores AttributeValue.
					if (this.I.get(i, j) != 0) {
						hasAttribute = new Element("HasAttribute");
						intent.addContent(hasAttribute);
						hasAttribute.setAttribute("AttributeIdentifier", "" + j);
						hasAttribute.setAttribute("AttributeValue", "" + this.I.get(i, j));
					}
				}
			}

			Element recalculationPolicy = new Element("RecalculationPolicy");
			doc.getRootElement().addContent(recalculationPolicy);
			recalculationPolicy.setAttribute("Value", "Clear");

			Element lattices = new Element("Lattices");
			doc.getRootElement().addContent(lattices);

			XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());

			if (!path.contains(".cex")) {
				path += ".cex";
			}
			out.output(doc, new PrintWriter(new FileWriter(path)));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a context by importing it from a file. Currently supported formats: ConExp (*.cex), CSV (*.csv)
	 * 
	 * @param path
	 *            Path to the context table.
	 * @return Context from a file, or null for other extensions.
	 */
	public Context createContextFromFile(String path) {
		// The extension is everything after the last dot and is compared case-sensitively, so
		// "a.CSV" gives null. A path without a dot uses the whole path as its extension.
		String ext = path.substring(path.lastIndexOf(".") + 1, path.length());
		Context c = null;
		if (ext.equals("csv")) {
			c = readFromCSV(path);
		} else if (ext.equals("cex")) {
			c = readFromCEX(path);
		}
		return c;
	}

	/**
	 * Reads from a semicolon-separated CSV file and return the appropriate context.
	 * 
	 * @param path
	 *            Path to the context in CSV file format.
	 * @return Context from a CSV file.
	 */
	private Context readFromCSV(String path) {
		ContextSet G = new ContextSet();
		ContextSet M = new ContextSet();
		LinkedList<LinkedList<Double>> rel = new LinkedList<LinkedList<Double>>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(path));
			try {
				String s;
				int cnt = 0;
				while ((s = in.readLine()) != null) {
					// The first line is a header whose first cell is skipped. Each later line is
					// an object name followed by its values in header order. Extra values are
					// stored but never copied; a row with fewer values than attributes makes the
					// copy below throw.
					String[] sArr = s.split(";");
					int n = sArr.length;
					if (cnt > 0) {
						G.add(new ContextEntity(sArr[0], false));
						rel.add(new LinkedList<Double>());
					}
					for (int i = 1; i < n; i++) {
						if (cnt == 0) {
							M.add(new ContextEntity(sArr[i], true));
						} else {
							rel.get(cnt - 1).add(Double.parseDouble(sArr[i]));
						}
					}
					cnt++;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// On a read error the stack trace is printed, and the lines read so far still form the
			// context.
			e.printStackTrace();
		}
		double[][] I = new double[G.size()][M.size()];
		for (int i = 0; i < G.size(); i++) {
			for (int j = 0; j < M.size(); j++) {
				I[i][j] = rel.get(i).get(j);
			}
		}
		return new Context(G, M, I);

	}

	/**
	 * Reads from a CEX file (ConExp context file) and return the appropriate context.
	 * 
	 * @param path
	 *            Path to the context in CEX file format.
	 * @return Context from a CEX file.
	 */
	private Context readFromCEX(String path) {
		ContextSet G = new ContextSet();
		ContextSet M = new ContextSet();
		LinkedList<double[]> rel = new LinkedList<double[]>();
		try {
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = builder.build(path);
			Element root = document.getRootElement();

			// Only the first Contexts element, and the first Context inside it, are read.
			Element contexts = (Element) root.getChildren("Contexts").get(0);
			Element context = (Element) contexts.getChildren("Context").get(0);

			Element attributes = (Element) context.getChildren("Attributes").get(0);
			Element attribute;
			Element name;
			for (int i = 0; i < attributes.getChildren("Attribute").size(); i++) {
				attribute = (Element) attributes.getChildren("Attribute").get(i);
				name = (Element) attribute.getChildren("Name").get(0);
				ContextEntity m = new ContextEntity(name.getText(), true);
				M.add(m);
			}

			Element objects = (Element) context.getChildren("Objects").get(0);
			Element object;
			Element intent;
			Element hasAttribute;
			for (int i = 0; i < objects.getChildren("Object").size(); i++) {
				object = (Element) objects.getChildren("Object").get(i);
				name = (Element) object.getChildren("Name").get(0);
				ContextEntity g = new ContextEntity(name.getText(), false);
				G.add(g);
				rel.add(new double[M.size()]);
				intent = (Element) object.getChildren("Intent").get(0);
				for (int j = 0; j < intent.getChildren("HasAttribute").size(); j++) {
					hasAttribute = (Element) intent.getChildren("HasAttribute").get(j);
					int k = hasAttribute.getAttribute("AttributeIdentifier").getIntValue();
					// The identifier is used as the column index without lookup, so it must lie in
					// 0..M.size()-1. Any other value throws and ends the reading.
					rel.get(i)[k] = 1.0;
				}
			}
		} catch (Exception e) {
			// Any failure is printed and the objects read so far are kept; the last row may be
			// only partly filled.
			e.printStackTrace();
		}
		double[][] I = new double[G.size()][M.size()];
		for (int i = 0; i < G.size(); i++) {
			for (int j = 0; j < M.size(); j++) {
				I[i][j] = rel.get(i)[j];
			}
		}
		return new Context(G, M, I);
	}

	/**
	 * Prints dots for enumerating intervals respectively concepts.
	 * 
	 * @param n
	 *            Progress states.
	 */
	private void verboseOut(int n) {
		System.out.print(".");
		// A line break is printed after every 100 dots.
		if (n % 100 == 0) {
			System.out.println();
		}
	}

	@Override
	public String toString() {
		return print(false);
	}

}
