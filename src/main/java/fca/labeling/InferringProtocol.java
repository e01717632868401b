package fca.labeling;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Protocol for step three.
 * Contains all information needed to track
 * the reflection ordering.
 * 
 */
public class InferringProtocol {
	
	//Name of the reflection group in question.
	private String _name;
	
	//Rotations. Enabled/ Disabled.
	private HashMap<Integer, boolean[]> _rotations = null;
	//Chosen reflections for specific step.
	private HashMap<Integer, String> _chosen = null;
	//Remaining reflections, for easier checking.
	private HashMap<Integer, LinkedList<String>> _remaining = null;
	//Orderings for specific step.
	private HashMap<Integer, LinkedList<String>> _orders = null;
	//Skipped reflections for specific step.
	private HashMap<Integer, LinkedList<String>> _skipped = null;
	
	//All sub-orders still to be checked.
	private LinkedList<LinkedList<LinkedList<String>>> _labels = null;
	 /*
	 * Content for each HashMap:
	 * Step no. = key
	 */
	
	public InferringProtocol(String name, LinkedList<LinkedList<LinkedList<String>>> lowerLabels){
		// Every new protocol truncates protocol.log and writes the name and a timestamp. Write
		// failures are ignored.
		this._name = name;
		this._labels = lowerLabels;
		this._rotations = new HashMap<Integer, boolean[]>();
		this._chosen = new HashMap<Integer, String>();
		this._remaining = new HashMap<Integer, LinkedList<String>>();
		this._orders = new HashMap<Integer, LinkedList<String>>();
		this._skipped = new HashMap<Integer, LinkedList<String>>();
		
		try {
			PrintWriter out = new PrintWriter(new FileWriter("protocol.log",false));
			out.println(this._name);
			out.println(GregorianCalendar.getInstance().getTime());
			out.flush();
			out.close();
		} catch (Exception e) {}
	}
	
	//Checks whether a specific step is contained.
	//Param: int step
	//Return: boolean
	public boolean hasStep(int k){
		// true only when all five maps hold a non-null entry for k.
		if(this._rotations.get(k) != null && this._chosen.get(k) != null && this._remaining.get(k) != null && this._orders.get(k) != null && this._skipped.get(k) != null){
			return true;
		}
		return false;
	}
	
	//Adds a new step to the protocol.
	//Params: int step, boolean[] rotations, String reflection, LinkedList<String> remaining, LinkedList<String> order, LinkedList<String> skipped
	//Return: void
	public void addStep(int k, boolean[] rotK, String chK, LinkedList<String> remK, LinkedList<String> ordK, LinkedList<String> skipK){
		// Only the rotations array is cloned, so later changes to the caller's array do not alter
		// the record. The lists are stored as given, so later changes to them do show up here.
		this._rotations.put(k, rotK.clone());
		this._chosen.put(k, chK);
		this._remaining.put(k, remK);
		this._orders.put(k, ordK);
		this._skipped.put(k, skipK);
	}
	
	//Returns set of (de-)activated rewrite rules.
	//Param: int step
	//Return: boolean[]
	public boolean[] getRotationsForStep(int k){
		return this._rotations.get(k);
	}
	
	//Returns set of skipped reflections.
	//Param: int step
	//Return: LinkedList<String>
	public LinkedList<String> getSkippedForStep(int k){
		return this._skipped.get(k);
	}
	
	//Logs the current step.
	//Param: int step
	//Return: void
	public void logStep(int k){
		try {
			// Appends to the log started by the constructor.
			PrintWriter out = new PrintWriter(new FileWriter("protocol.log",true));

			//Separator
			for(int j = 0; j < Bridge.LINE_LENGTH; j++){
				out.print("-");
			}out.println();
			
			out.println(new StringBuilder("Step: ").append(k).toString());
			out.println(new StringBuilder("Chosen reflection: ").append(this._chosen.get(k)).toString());
			out.println(new StringBuilder("Inferred Order by now: ").append(this._orders.get(k)).toString());
			out.println(new StringBuilder("Remaining reflections: ").append(this._remaining.get(k)).toString());
			out.println(new StringBuilder("Already skipped: ").append(this._skipped.get(k)).toString());
			out.println("Remaining sub-orders:");
			LinkedList<LinkedList<String>> interval;
			// The rotation flags for step k are indexed in parallel with _labels. Flag i marks
			// interval i with "x".
			for(int i = 0; i < this._labels.size(); i++){
				interval = this._labels.get(i);
				String[] ord = new String[interval.size()];
				//First val is top element
				ord[0] = interval.get(0).get(0);
				//Reverse order for middle elements
				for(int j = 1; j < ord.length-1; j++){
					// Entry 0 comes first, then entries size-1 down to 2, then entry 1 last.
					// Example: size 4 gives 0, 3, 2, 1. Each interval needs at least two entries.
					ord[j] = interval.get((ord.length-j)).get(0);
				}
				//Bottom element is appended
				ord[ord.length-1] = interval.get(1).get(0);
				//print all elements, that are remaining also (not labeled)
				String line = "";
				for(String word : ord){
					if(this._remaining.get(k).indexOf(word) != -1){
						line = new StringBuilder(line).append(word).append("\t").toString();
					}
				}
				// Intervals with no word still in the remaining list are left out.
				if(line.length() > 0){
					if(this._rotations.get(k)[i]){
						out.print("x\t");
					}else{
						out.print("\t");
					}
					out.println(line);
				}
			}
			out.println();
			
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
