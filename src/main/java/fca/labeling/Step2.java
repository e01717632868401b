package fca.labeling;

import fca.core.Context;
import fca.core.ContextEntity;
import fca.util.ContextSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Step 2 of semi-automated path.
 * Builds the context of intervals and writes a GAP script that prints the
 * labeled chains of each interval.
 * 
 */
public class Step2 extends Step {
	
	/**
	 * Creates a new instance.
	 */
	public Step2() {
	}
	
	/**
	 * Creates a new instance initializing the group name.
	 * 
	 * @param name Group name
	 */
	public Step2(String name) {
		this();
		_name = name;
	}
	

	@Override
	public void execute() throws Exception
	{
		// The name is upper-cased only in the file name; the labels and chain file names below
		// keep `_name` as given.
		String fileName = "NC(" + _name.toUpperCase() + ").cex";
		String filePath = null;
		
		// check if file exists in OUT-folder
		File cexFile = new File(Bridge.OUT_PATH + fileName);
		// The OUT folder wins over the GAP folder when both hold the file.
		if (cexFile.exists())
			filePath = Bridge.OUT_PATH + fileName;
		else { 
			// check if file is contained in GAP-folder instead
			cexFile = new File(Bridge.GAP_PATH + fileName);
			if (cexFile.exists())
				filePath = Bridge.GAP_PATH + fileName;
			else
				throw new FileNotFoundException(fileName);
		}
		
		createIntervals(filePath);
	}

	/**
	 * Creates interval from context file in Step 2.
	 * 
	 * @param fileNCpath Context file path
	 * @throws Exception if the context cannot be read or the script cannot be written
	 */
	private void createIntervals(String fileNCpath) throws Exception {
		
		// read context
		Context cxt = new Context(fileNCpath);
		
		// create context of intervals
		System.out.println("> Creating and reducing context of intervals:");
		Context context = cxt.append(cxt.dual()).reduced(false, true, true);
		
		// prepare GAP commands
		String fileNameChainTxt = Bridge.OUT_PATH + "chain_labeling_" + _name + ".txt";
		PrintWriter script = new PrintWriter(new FileWriter(Bridge.OUT_PATH + "labels_" + _name + ".g"));
		script.println("Read(\"" + Bridge.GAP_FILES + "lins\");");
		script.println("#Create Group");
		// The GAP group argument is cut from the path, from two characters after the first "(" up
		// to the first ")". For example, "NC(G4).cex" gives 4.
		script.println("G:=ComplexReflectionGroup(" + fileNCpath.substring(fileNCpath.indexOf("(")+2, fileNCpath.indexOf(")")) + ");");
		script.println("elements:=latticeElements(G,false);");
		script.println("#Create Intervals");
		
		int cnt=1;
		System.out.println("> Creating intervals:");
		// only concepts with at least three elements are written as intervals
		for (ContextSet cs : context.concepts(false, true)) {
			if (cs.size() < 3)
				continue;			

			// The first interval uses PrintTo, which starts the chain file afresh; later ones use
			// AppendTo. Each "(n)" line is what Step3 reads as the start of an interval.
			script.println(((cnt==1)?"PrintTo(\"":"AppendTo(\"") + fileNameChainTxt +"\",\"(\"," + cnt + ",\")\\n\");");
			String interval = "int:=[";
			for (ContextEntity ce : cs) {
				String s = ce.getName();
				// Each name is quoted exactly once; quotes already present at either end are kept.
				if (!s.substring(0, 1).equals("\""))
					s = "\"" + s;
				if (!s.substring(s.length()-1, s.length()).equals("\""))
					s = s + "\"";
				interval += "re(elements,"+ s + "),";
			} // end for
			// Drops the trailing comma; the list is never empty because intervals have at least
			// three elements.
			interval = interval.substring(0, interval.length()-1);
			interval += "];";
			script.println(interval);
			script.println("printLabeledChains(G,int,\""+ fileNameChainTxt +"\",true);");
			cnt++;
		} // end for
	
		script.println("PrintTo(\"*stdout*\",\"Done.\\n\");");
		script.flush();
		script.close();
	} // end createIntervals()

}
