package fca.labeling;

import java.util.LinkedList;

/**
 * Step 4 of semi-automated path.
 * Evaluate if the found labeling passes the classic tests of EL-labeling.
 * 
 */
public class Step4 extends Step {
	
	/**
	 * Creates a new instance.
	 */
	public Step4() {
	}
	
	/**
	 * Creates a new instance initializing the group name.
	 * 
	 * @param name Group name
	 */
	public Step4(String name) {
		this();
		_name = name;
	}

	
	@Override
	public void execute() throws Exception
	{
		if (_ordering == null || _ordering.size() == 0) {
			System.out.println("> No ordering given.");
		} else {
			evaluateLabeling(_ordering, _labels);
		} // end if
	} // end execute()

	
	/**
	 * @param ordering ordering of the reflections
	 * @param labels labels of all intervals
	 */
	private void evaluateLabeling(LinkedList<String> ordering, LinkedList<LinkedList<LinkedList<String>>> labels) {
		boolean val = true;
		
		// check for each interval if the labeling is valid
		nextInterval:
		for (LinkedList<LinkedList<String>> interval : labels) {
			LinkedList<LinkedList<String>> risingChains = risingChains(ordering, interval);
			
			// each interval needs exactly one rising chain
			if (risingChains.size() == 1) {
				for (LinkedList<String> actualChain : interval) {
					
					// rising chain must be lexicographically smallest
					if (!risingChains.get(0).equals(actualChain) && !isSmaller(ordering, risingChains.get(0), actualChain)) {
						System.out.println("> Rising chain is not lexicographically smallest.");
						System.out.println("> " + risingChains.get(0) + " > " + actualChain);
						val = false;
						continue nextInterval;
					} // end if
				} // end for
			} // end if
			else {
				System.out.println("> No unique rising chain in the interval " + interval + ".");
				for (LinkedList<String> rC : risingChains)
					System.out.println("> " + rC);
				
				val = false;
				continue nextInterval;
			}
		} // end for
		
		System.out.println("> For the given ordering of the reflections \n> " +
							"  " + ordering + "\n" + 
							"> the labeling function\n" +
							">   l(u,v)=u^(-1)*v\n" +
							"> yields " + (val?"an":"no") + " EL-labeling.");
	} // end evaluateLabeling()

	
	/**
	 * @param ordering ordering of the reflections
	 * @param interval labels of an interval
	 * @return all rising chains of the interval
	 */
	private LinkedList<LinkedList<String>> risingChains(LinkedList<String> ordering, LinkedList<LinkedList<String>> interval) {
		LinkedList<LinkedList<String>> risingChains = new LinkedList<LinkedList<String>>();
		
		for (LinkedList<String> actualChain : interval) {
			if (isRising(ordering, actualChain)) {
				risingChains.add(actualChain);
			} // end if
		} // end for
			
		return risingChains;
	} // end risingChains()
	
	
	/**
	 * @param ordering ordering of the reflections
	 * @param chain labels of a chain
	 * @return true if the labels are strictly increasing in the ordering
	 */
	private boolean isRising(LinkedList<String> ordering, LinkedList<String> chain) {
		int index_actual = -1;
		int index_previous = -1;
		boolean val = true;
		
		
		for (String element : chain) {
			index_actual = ordering.indexOf(element);
			if (index_actual <= index_previous) {
				val = false;
				break;
			} // end if
			index_previous = index_actual;
		} // end for
		
		return val; 
	} // end isRising()
	

	/**
	 * @param ordering ordering of the reflections
	 * @param c1 first chain
	 * @param c2 second chain
	 * @return true if c1 is lexicographically not greater than c2
	 */
	private boolean isSmaller(LinkedList<String> ordering, LinkedList<String> c1, LinkedList<String> c2) {
		int index1 = -1;
		int index2 = -1;		
		boolean val = true;		
		int min_size = Math.min(c1.size(), c2.size());		
		
		for (int i=0; i<min_size; i++) {
			index1 = ordering.indexOf(c1.get(i));
			index2 = ordering.indexOf(c2.get(i));
			if (index1 > index2) {
				val = false;
				break;
			} // end if
			
			else {
				if (index1 < index2) {
					val = true;
					break;
				} // end if
			} // end else
		} // end for

		return val;	
	} // end isSmaller()

}
