package fca.labeling;

import java.util.LinkedList;

public abstract class Step {

	//Reflection group name
	public String _name;
	
	//Coxeter element name for current group
	public String _cox;
	
	//Order on the reflections/ edges.
	public LinkedList<String> _ordering;
	
	//All reflections in a reflection group
	public LinkedList<String> _reflections;
	
	//List of all labelings.
	public LinkedList<LinkedList<LinkedList<String>>> _labels;
	
	//List of all maximal, rooted chains.
	public LinkedList<LinkedList<LinkedList<String>>> _chains;
	
	//Executes the step
	//Throws: Exceptions
	public abstract void execute() throws Exception;
	
	//Ordering setter and getter
	//Set order.
	public void setOrdering(LinkedList<String> ordering){
		this._ordering = ordering;
	}
	//Get order.
	public LinkedList<String> getOrdering(){
		return this._ordering;
	}
	
	//Labels setter and getter
	//Set labels.
	public void setLabels(LinkedList<LinkedList<LinkedList<String>>> labels){
		this._labels = labels;
	}
	//Get labels.
	public LinkedList<LinkedList<LinkedList<String>>> getLabels(){
		return this._labels;
	}
	
	//Chains setter and getter
	//Set chains.
	public void setChains(LinkedList<LinkedList<LinkedList<String>>> chains){
		this._chains = chains;
	}
	//Get chains.
	public LinkedList<LinkedList<LinkedList<String>>> getChains(){
		return this._chains;
	}
	
	//Reflections setter and getter
	//Set reflections.
	public void setReflections(LinkedList<String> reflections){
		this._reflections = reflections;
	}
	//Get reflections.
	public LinkedList<String> getReflections(){
		return this._reflections;
	}
	
	//Coxeter name setter and getter
	//Set string.
	public void setCoxeterName(String cox){
		this._cox = cox;
	}
	//Get string.
	public String getCoxeterName(){
		return this._cox;
	}
}
