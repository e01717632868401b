package fca.labeling;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Step 3 of semi-automated path.
 * Compute an ordering of the reflections using the inferring algorithm.
 * 
 */
public class Step3 extends Step {
	
	/**
	 * Creates a new instance.
	 */
	public Step3() {
	}


	/**
	 * Creates a new instance initializing the group name.
	 * 
	 * @param name Group name
	 */
	public Step3(String name) {
		this();
		_name = name;
	}


	@Override
	public void execute() throws Exception
	{	
		Object[] inputIntervals = createIntervalsFromFile(_name);
		_chains = (LinkedList<LinkedList<LinkedList<String>>>)inputIntervals[0];
		_labels = (LinkedList<LinkedList<LinkedList<String>>>)inputIntervals[1];
		System.out.println("> Inferring ordering:");
		_ordering = inferOrdering(_name, _chains, _labels);
		System.out.println(_ordering!=null?("> "+_ordering):"");
	}

	
	/**
	 * Reads the chains and labels of all intervals from the chain labeling file.
	 * 
	 * @param name Group name
	 * @return array holding the chains at index 0 and the labels at index 1
	 * @throws Exception if the file cannot be read
	 */
	private Object[] createIntervalsFromFile(String name) throws Exception
	{
		LinkedList<LinkedList<LinkedList<String>>> chains = new LinkedList<LinkedList<LinkedList<String>>>();
		LinkedList<LinkedList<LinkedList<String>>> labels = new LinkedList<LinkedList<LinkedList<String>>>();
		String fileName = "chain_labeling_" + name + ".txt";
		
		// check if file exists in OUT-folder
		File f = new File(Bridge.OUT_PATH + fileName);
		if (!f.exists())
			f = new File(Bridge.GAP_PATH + fileName);
		
		BufferedReader in = new BufferedReader(new FileReader(f));
		String line = "";
		int index = -1;
		int chainIndex = 0;
		int labelIndex = 0;
		
		while ((line=in.readLine()) != null) {
			// start of a new interval
			if (line.contains("(")&&line.contains(")")) {
				index += 1;
				chainIndex = 0;
				labelIndex = 0;
				chains.add(new LinkedList<LinkedList<String>>());
				labels.add(new LinkedList<LinkedList<String>>());
			} // end if
			// read chain elements
			else if (line.contains("s")) {
				// read label
				if (line.contains(" ")) {
					String[] separatedString = line.split("    ");
					labels.get(index).add(new LinkedList<String>());				
					for (String elem : separatedString) {
						if (elem.contains("s")) {
							labels.get(index).get(labelIndex).add(elem);
						} // end if
					} // end for
					labelIndex += 1;
				} // end if
				// read chain
				else if (line.contains("-")) {
					String[] separatedString = line.split("----");
					chains.get(index).add(new LinkedList<String>());
					
					for (String elem : separatedString) {
						chains.get(index).get(chainIndex).add(elem);
					} // end for
					chainIndex += 1;				
				} // end if
				
			} // end if
			
		} // end while

	
		Object[] inputIntervals = new Object[2];
		inputIntervals[0] = chains;
		inputIntervals[1] = labels;
	
		return inputIntervals;
		
	} // end createIntervalsFromFile()

	
	/**
	 * Infers an ordering of the reflections from the labels of the intervals.
	 * 
	 * @param name Group name
	 * @param chains chains of all intervals
	 * @param labels labels of all intervals
	 * @return the inferred ordering, or null if none could be found
	 */
	private LinkedList<String> inferOrdering(String name, LinkedList<LinkedList<LinkedList<String>>> chains, LinkedList<LinkedList<LinkedList<String>>> labels) {
		String coxName = getCoxeterName();
		String bottom = "s1";
		
		LinkedList<LinkedList<LinkedList<String>>> edge1 = new LinkedList<LinkedList<LinkedList<String>>>();
		LinkedList<LinkedList<LinkedList<String>>> goodEdge1 = new LinkedList<LinkedList<LinkedList<String>>>();
		LinkedList<LinkedList<LinkedList<String>>> edge2 = new LinkedList<LinkedList<LinkedList<String>>>();
		LinkedList<LinkedList<LinkedList<String>>> goodEdge2 = new LinkedList<LinkedList<LinkedList<String>>>();
		LinkedList<LinkedList<LinkedList<String>>> edge3 = new LinkedList<LinkedList<LinkedList<String>>>();
		LinkedList<LinkedList<LinkedList<String>>> goodEdge3 = new LinkedList<LinkedList<LinkedList<String>>>();
		int containsmaxmin = 0;
		int edge1size = 0;
		int inside = 0;
		int edge3size = 0;
			
		// sort the labels and group the intervals by bottom and Coxeter element
		for  (LinkedList<LinkedList<String>> interval : chains) {
			// Intervals are split by whether their first chain holds the bottom and the Coxeter
			// element. Those holding both are only counted and never used for the ordering.
			if ((interval.get(0).contains(bottom))&&(!interval.get(0).contains(coxName))) {
				LinkedList<LinkedList<String>> tempLabel = sortInterval(labels.get(chains.indexOf(interval)));
				if (tempLabel != null) {
					edge1.add(tempLabel);
					goodEdge1.add(tempLabel);
				} // end if
				else {
					edge1.add(labels.get(chains.indexOf(interval)));
				} // end else
				edge1size++;
			} // end if

			if ((!interval.get(0).contains(bottom))&&(interval.get(0).contains(coxName))) {
				LinkedList<LinkedList<String>> tempLabel = sortInterval(labels.get(chains.indexOf(interval)));
				if (tempLabel != null) {
					edge3.add(tempLabel);
					goodEdge3.add(tempLabel);
				} // end if
				else {
					edge3.add(labels.get(chains.indexOf(interval)));
				} // end if
				edge3size++;
			} // end if

			
			if ((interval.get(0).contains(bottom))&&(interval.get(0).contains(coxName))) {
				containsmaxmin++;
			} // end if

			if ((!interval.get(0).contains(bottom))&&(!interval.get(0).contains(coxName))) {
				LinkedList<LinkedList<String>> tempLabel = sortInterval(labels.get(chains.indexOf(interval)));
				if (tempLabel != null) {
					edge2.add(tempLabel);
					goodEdge2.add(tempLabel);					
				} // end if	
				else {
					edge2.add(labels.get(chains.indexOf(interval)));
				} // end else			
				inside++;				
			} // end if
			
			
		} // end for


		boolean valid = true;
		
		// Each edge1 labeling must match some edge3 labeling and the counts must agree. Only then
		// is edge3 left out of the working set.
		if (edge1size == edge3size) {
			for (int i=0;i<edge1size;i++) {
				if (!isContainedIn(edge1.get(i),edge3)) {
					System.out.println("> No equivalent to "+edge1.get(i)+" found. ("+i+")");
					valid = false;
					break;
				} // end if
			} // end for
		} // end if
		else {
			System.out.println("> Numbers don't agree.");
			valid = false;
		} // end else


		LinkedList<LinkedList<LinkedList<String>>> ugrAndOgr;

		if (valid) {
			// ugrAndOgr is the goodEdge1 list itself, so addAll grows goodEdge1 too.
			ugrAndOgr = goodEdge1;
			ugrAndOgr.addAll(goodEdge2);
		} // end if
		else {
			ugrAndOgr = goodEdge1;
			ugrAndOgr.addAll(goodEdge2);
			ugrAndOgr.addAll(goodEdge3);		
		} // end else	
		// If no interval could be sorted, the raw labels list is used, and rotations below
		// overwrite its entries.
		if (ugrAndOgr.size() == 0)
			ugrAndOgr = labels;
	
			
		//--- create list of all reflections
		LinkedList<String> reflectionList = getReflections();

		//--- records which intervals each reflection is rotatable in, and which intervals it occurs in
		HashMap<String, LinkedList<Integer>> rotators = new HashMap<String, LinkedList<Integer>>();
		HashMap<String, LinkedList<Integer>> responsible = new HashMap<String, LinkedList<Integer>>();
		for (String s : reflectionList)
			responsible.put(s, new LinkedList<Integer>());

		for (int i=0; i<ugrAndOgr.size(); i++) {		
			String[] intendedOrder = getIntendedOrder(ugrAndOgr.get(i), false);							
			for (String reflection : intendedOrder) {
				// Every reflection found in an interval must appear in getReflections(), or get()
				// returns null here.
				responsible.get(reflection).add(i);
			} // end for
		} // end for

		InferringProtocol actualLog = new InferringProtocol(name, ugrAndOgr);

		boolean[] rotated = new boolean[ugrAndOgr.size()];
		double[] occurrence = null;
		double[] occ_lasts = null;
		LinkedList<String> invOrdering = new LinkedList<String>();
		LinkedList<String> usedrefls = new LinkedList<String>();
		for (String s : reflectionList) {
			usedrefls.add(s);
		} // end for
		int step = 0;
		boolean notvalid = false;
		LinkedList<String> total_thissuffix = new LinkedList<String>();
		LinkedList<String> thissuffix = null;
		int counter = 0;
		int maxlevel = 0;
		actualLog.addStep(step, rotated, "init", usedrefls, invOrdering, total_thissuffix);
		actualLog.logStep(step);
		
		// when no candidate is left, the last chosen reflection is undone and
		// skipped in the step it was chosen in
			
		// start algorithm
		outer:
		while (invOrdering.size() < reflectionList.size()) {
			// After a rejected candidate, the counts of this pass are kept and only the choice is
			// redone, with the rejected reflection excluded via thissuffix.
			if (!notvalid) {
				if (counter%10 == 0) {
					System.out.print(".");				
				}
				counter++;
				if ((0.1*counter)%100 == 0)
					System.out.println();

				// The search gives up after 5000 counting passes.
				if (counter == 5000) {
					System.out.println(invOrdering);
					return null;
				}

				thissuffix = new LinkedList<String>();
				rotators.clear();
				occurrence = new double[usedrefls.size()];
				occ_lasts = new double[usedrefls.size()];

				//--- count occurrences of the remaining reflections in all intervals
				for (LinkedList<LinkedList<String>> inter : ugrAndOgr) {	
					String[] intendedOrder = getIntendedOrder(inter, false);
				
					int actualLastIndex = getActualLastIndex(intendedOrder, usedrefls);

					if (actualLastIndex == -1) {
						continue;
					} // end if

					
					// Entries before the last unchecked position count as occurrences and mark the
					// interval as rotatable for them. The last one counts as both an occurrence
					// and a last.
					for (int i=0; i<actualLastIndex; i++) {
						//--- if the generator is still unchecked...
						if (usedrefls.indexOf(intendedOrder[i]) != -1) {
							occurrence[usedrefls.indexOf(intendedOrder[i])] += 1;
							
							if (rotators.get(intendedOrder[i]) == null)
								rotators.put(intendedOrder[i], new LinkedList<Integer>());
							if (!rotators.get(intendedOrder[i]).contains(ugrAndOgr.indexOf(inter))) { 
								rotators.get(intendedOrder[i]).add(ugrAndOgr.indexOf(inter));
							} // end if
						} // end if
					} // end for
					
					occurrence[usedrefls.indexOf(intendedOrder[actualLastIndex])] += 1;
					occ_lasts[usedrefls.indexOf(intendedOrder[actualLastIndex])] += 1;		
				} // end for
	
			} //end if

			// The candidate excludes reflections rejected in this pass and those skipped when this
			// step was undone before.
			int candidate = maxIndex(occ_lasts, occurrence, usedrefls, join(thissuffix, actualLog.getSkippedForStep(step)));
					
			if (candidate == -1) {
				if (step == 0) {
					if (invOrdering.size() == 0) {
						System.out.println("\n> Unable to infer ordering.");
						return null;
					} //end if
					rotated = actualLog.getRotationsForStep(step);
					String el = invOrdering.remove(invOrdering.size()-1);
					usedrefls.add(el);
					total_thissuffix = new LinkedList<String>();
					total_thissuffix.addAll(actualLog.getSkippedForStep(step));
					total_thissuffix.add(el);
					
					notvalid = false;
					actualLog.addStep(step, rotated, "undo", usedrefls, invOrdering, total_thissuffix);
					actualLog.logStep(step);
					continue;
				} // end if
				
				// go back to the previous step
				rotated = actualLog.getRotationsForStep(step - 1);
				String el = invOrdering.remove(invOrdering.size()-1);
				usedrefls.add(el);
				total_thissuffix = new LinkedList<String>();
				total_thissuffix.addAll(actualLog.getSkippedForStep(step - 1));
				total_thissuffix.add(el);
				notvalid = false;
				step -= 1;
				actualLog.addStep(step, rotated, "undo", usedrefls, invOrdering, total_thissuffix);
				actualLog.logStep(step);
				continue;
				
			} // end if

			// the reflection is always last in its intervals: choose it
			if (occ_lasts[candidate] == occurrence[candidate]) {				
				invOrdering.add(usedrefls.remove(candidate));
				if (invOrdering.size() > maxlevel)
					maxlevel = invOrdering.size();
				for (Integer intervalIndex : responsible.get(invOrdering.get(invOrdering.size()-1))) {
					rotated[intervalIndex] = true;
				} // end for
				step = step + 1;
				// A step reached again keeps the skipped list it had before.
				actualLog.addStep(step, rotated, invOrdering.get(invOrdering.size()-1), usedrefls, invOrdering, (actualLog.hasStep(step)?actualLog.getSkippedForStep(step):new LinkedList<String>()));
				actualLog.logStep(step);
			} // end if
			// otherwise rotate the intervals in which it is not last
			else {
				for (Integer intervalIndex : rotators.get(usedrefls.get(candidate))) {
					// An interval already frozen cannot be rotated, so the candidate is rejected
					// for this pass.
					if (rotated[intervalIndex]) {
						notvalid = true;
						thissuffix.add(usedrefls.get(candidate));
						continue outer;
					} //end if
					
					LinkedList<LinkedList<String>> lin = ugrAndOgr.get(intervalIndex);
					// An element at index k gives k-1 (or size-1 for index 0), so after rotating
					// it sits at index 1, which getIntendedOrder puts last. For example, with 4
					// labels and the element at 3, rotating by 2 gives [2,3,0,1].
					int rotatenumber = determineRotationLength(lin, usedrefls.get(candidate), 1);
					ugrAndOgr.set(intervalIndex, rotateInterval(lin, rotatenumber));
					rotated[intervalIndex] = true;
				} // end for
			} // end else

			notvalid = false;
		} // end while
		
		System.out.println();
		
		LinkedList<String> ordering = new LinkedList<String>();
		// Reflections were chosen from the end, so the list is reversed.
		for (int i = invOrdering.size()-1; i >= 0; i--)
			ordering.add(invOrdering.get(i));
		
		return ordering;
	} // end inferOrdering()
	
	
	/**
	 * Sorts the labels of an interval so that each label starts with the
	 * last element of the previous one.
	 * 
	 * @param interval labels of an interval
	 * @return the sorted labels, or null if they cannot be sorted
	 */
	private LinkedList<LinkedList<String>> sortInterval(LinkedList<LinkedList<String>> interval) {
		for (int i=0;i<interval.size();i++) {
			// Only labels of at most two entries can be chained.
			if (interval.get(i).size() > 2) {
				return null;
			} // end if
		} // end for

		
		LinkedList<LinkedList<String>> sorted = new LinkedList<LinkedList<String>>();
		sorted.add(interval.get(0));

		LinkedList<String> actual = interval.get(0);
		
		// Each next label must start with the last entry of the previous one. For example,
		// [[a,b],[c,a],[b,c]] becomes [[a,b],[b,c],[c,a]]. If the chain breaks before covering all
		// labels, the result is null.
		for (int i=0;i<interval.size()-1;i++) {
			String s = actual.getLast();				
			for (int n=0;n<interval.size();n++) {
				if (interval.get(n).get(0).equals(s)) {
					actual = interval.get(n);
					sorted.add(actual);
					break;
				} // end if
			} // end for			
		} // end for

		if (sorted.size() != interval.size())
			return null;
			
		return sorted;
	} // end sortInterval()
	
	
	/**
	 * Checks whether all labels of an interval are contained in one of the target intervals.
	 * 
	 * @param el labels of an interval
	 * @param target intervals to search
	 * @return true if a target interval contains all labels
	 */
	private boolean isContainedIn(LinkedList<LinkedList<String>> el, LinkedList<LinkedList<LinkedList<String>>> target) {
		boolean val = false;
		
		for (LinkedList<LinkedList<String>> targel : target) {
			int s = 0;
			
			// Labels are compared by list equality and their order is ignored. An empty el matches
			// any non-empty target.
			for (LinkedList<String> child : el) {
				if (targel.contains(child))
					s++;
			} // end for
			
			if (s == el.size()) { 
				val = true; 
				break; 
			} // end if
		} // end for

		return val;
	} // end isContainedIn()
	
	
	/**
	 * @param sortedInterval sorted labels of an interval
	 * @param print whether to print the order
	 * @return the intended order of the reflections of the interval
	 */
	private String[] getIntendedOrder(LinkedList<LinkedList<String>> sortedInterval, boolean print) {
		String[] ord = new String[sortedInterval.size()];

		ord[0] = sortedInterval.get(0).get(0);
		
		// The first entry comes from label 0, then labels size-1 down to 2, and label 1 goes last.
		// For example, 4 labels give [L0,L3,L2,L1]. An interval needs at least two labels.
		for (int i=1;i<ord.length-1;i++) {
			ord[i] = sortedInterval.get(ord.length-i).get(0);
		} // end for
		
		ord[ord.length-1] = sortedInterval.get(1).get(0);

		if (print) {
			for(String f : ord) {
				System.out.print(f + "	");
			} // end for
			System.out.println();
		} // end if
		
		return ord;
	} // end getIntendedOrder()

	
	/**
	 * Highest index in ord whose reflection is still unchecked (returns -1
	 * if no such element could be found).
	 * 
	 * @param ord intended order of an interval
	 * @param usedrefls reflections not yet ordered
	 * @return the index, or -1
	 */
	private int getActualLastIndex(String[] ord, LinkedList<String> usedrefls) {
		int val = -1;
		for (int j=ord.length-1; j>=0; j--) {
			if (usedrefls.indexOf(ord[j]) != -1) {
				val = j;
				break;
			} // end if
		} // end for
		return val;
	} // end getActualLastIndex()
	
	
	/**
	 * @param lastArray how often each reflection is last
	 * @param occArray how often each reflection occurs
	 * @param usedRefls reflections not yet ordered
	 * @param skipped reflections to ignore
	 * @return index of the best candidate, or -1 if none
	 */
	private int maxIndex(double[] lastArray, double[] occArray, LinkedList<String> usedRefls, LinkedList<String> skipped) {
		//--- primary criterion: the lastArray-occArray ratio
		//--- secondary criterion: none ;)
		int k = -1;
		for (int i=0; i<lastArray.length; i++) {
			// only check if not skipped element
			if (!skipped.contains(usedRefls.get(i))) {
				// On equal ratios the earlier index is kept.
				if (k == -1)
					k = i;
				else if (lastArray[i]/occArray[i] > lastArray[k]/occArray[k])
					k = i;
			} // end if
		} // end for
		
		return k;
	} // end maxIndex()

	
	/**
	 * @param interval labels of an interval
	 * @param element reflection to move
	 * @param toPosition target position (not used)
	 * @return the rotation length, or -1 if the element is not contained
	 */
	private int determineRotationLength(LinkedList<LinkedList<String>> interval, String element, int toPosition) {
		// determines the length of a rotation which would place the generator
		// 'element' to position 1 on the polynome 'interval'

		// find actual position of element
		int actual = -1;
		
		for (int i=0; i<interval.size(); i++) {
			if (interval.get(i).get(0).equals(element)) {
				actual = i;
				break;
			} // end if
		} // end for
		
		if (actual == -1)
			return -1;		// element is not contained in interval
						                                      
		if (actual == 0)              
			return interval.size()-1;
		
		return actual - 1;
	} // end determineRotationLength()

	
	/**
	 * Just rotates an interval.
	 * 
	 * @param interval labels of an interval
	 * @param n rotation length
	 * @return the rotated interval
	 */
	private LinkedList<LinkedList<String>> rotateInterval(LinkedList<LinkedList<String>> interval, int n) {
		LinkedList<LinkedList<String>> rotated = new LinkedList<LinkedList<String>>();
		// Rotating by n moves index n to the front; n equal to the size leaves the order
		// unchanged.
		n %= interval.size();
		for(int i=n; i < interval.size(); i++)
			rotated.add(interval.get(i));
		for(int i=0; i < n; i++)
			rotated.add(interval.get(i));
			
		return rotated;
	} // end rotate
	
	
	/**
	 * @param l1 first list
	 * @param l2 second list
	 * @return the elements of l1 followed by those of l2 not in l1
	 */
	private LinkedList<String> join(LinkedList<String> l1, LinkedList<String> l2)
	{
		LinkedList<String> l = new LinkedList<String>();
		l.addAll(l1);
		// Duplicates are checked only against l1, so a repeat within l2 is added twice.
		for (String s : l2)
			if (!l1.contains(s))
				l.add(s);
		return l;
	}
	

}
