package fca.labeling;

import fca.core.Context;
import fca.core.ContextEntity;
import fca.core.Cross;
import fca.util.ContextSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * In step one, the context is created out of the .pre poset file.
 */
public class Step1 extends Step{
	
	public Step1(){}
	public Step1(String name){
		this();
		this._name = name;
	}
	
	@Override
	public void execute() throws Exception{
		//Filenames use the upper case group name (ex.: E6); looked up in the output path first, then the Gap path
		String path = new StringBuilder("NC(").append(this._name.toUpperCase()).append(").pre").toString();
		File f = new File(new StringBuilder(Bridge.OUT_PATH).append(path).toString());
		if(!f.exists()){
			f = new File(new StringBuilder(Bridge.GAP_PATH).append(path).toString());
			if(!f.exists()){
				throw new FileNotFoundException(path);
			}else{
				path = new StringBuilder(Bridge.GAP_PATH).append(path).toString();
			}
		}else{
			path = new StringBuilder(Bridge.OUT_PATH).append(path).toString();
		}
		this.readFile(path);
	}
		
	//Reads a poset file and creates for each occurence an appropriate context.
	//Param: String filename
	//Return: void
	private void readFile(String path) throws Exception{
		BufferedReader in = new BufferedReader(new FileReader(path));
		String s;
		String p = "";
		String key = "";
		HashMap<String, String> orderedSets = new HashMap<String, String>();
		while((s = in.readLine()) != null){
			if(s.contains("##") && !p.isEmpty()){
				p = p.substring(0, p.length()-1);
				orderedSets.put(key, p);
				p = "";
				key = "";
			}else if(s.contains(",") && !key.equals("")){
				//Extract crosses from input
				String p1 = s.substring(0, s.indexOf(","));
				String p2 = s.substring(s.lastIndexOf(",")+1, s.length());
				p = new StringBuilder(p).append("(").append(p1).append(":").append(p2).append("),").toString();
			}else{
				key = s;
			}
		}
		
		//Analyze every ordered set in filename and calculate an appropriate context for each entry
		for(String k : orderedSets.keySet()){
			Context c = this.analyzeOrderedSet(orderedSets.get(k));
			c.printToCEX(new StringBuilder(Bridge.OUT_PATH).append(k).toString());
		}
	}
	
	//Analyzes String p for a lattice, and produces a context for it.
	//Param: String p
	//Return: Context
	private Context analyzeOrderedSet(String p){
		String[] elements = p.split(",");
		ContextSet G = new ContextSet();
		ContextSet M = new ContextSet();
		ArrayList<Cross> crosses = new ArrayList<Cross>();
		for(String e : elements){
			ContextEntity g = new ContextEntity(e.substring(1,e.indexOf(":")), false);
			if(G.indexOfName(g.getName()) == -1){
				G.add(g);
			}
			ContextEntity m = new ContextEntity(e.substring(e.indexOf(":")+1, e.length()-1), true);
			if(M.indexOfName(m.getName()) == -1){
				M.add(m);
			}
			Cross c = new Cross(g, m);
			crosses.add(c);
		}
		
		//Fill incidence variable
		double[][] I = new double[G.size()][M.size()];
		for(Cross c : crosses){
			int i = G.indexOfName(c.getObject().getName());
			int j = M.indexOfName(c.getAttribute().getName());
			I[i][j] = 1;
		}

		return new Context(G,M,I);
	}
}
