/*
 * Runs a console session that drives the labeling steps for one reflection group. It first loads
 * the paths from a file and lets the user edit and store them. It then asks for a group name and
 * walks steps one to four, each of which can be skipped. Each step object is built with the name,
 * given any extra input, and then executed. Gap runs as an external process on script files
 * written under OUT_PATH; its output is read line by line, printing one dot per line, and reading
 * stops at "Done." or at any line containing "error". The path fields are static and are read by
 * the step classes as well.
 */
package fca.labeling;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.LinkedList;

public class Bridge {

	/**
	 * Relative to the working directory; the file holds three lines in this order: Gap executable
	 * path, Gap files path, output path.
	 */
	private static final String PATH = "paths.info";
	/**
	 * Compared against whole lines in evalLine, so the generated scripts print exactly this text
	 * on its own line to end reading.
	 */
	public static final String EXIT_STRING = "Done.";
	public static final String ERROR_STRING = "error";
	/**
	 * Used both as the banner width and as the number of progress dots printed before a line
	 * break.
	 */
	public static final int LINE_LENGTH = 100;
	/**
	 * Mutable and shared with the step classes; after loading or editing, each path ends with "/"
	 * so file names can be appended directly.
	 */
	public static String GAP_PATH = "<empty>";
	public static String GAP_FILES = "<empty>";
	public static String OUT_PATH = "<empty>";

	public static void main(String[] args) {
		Bridge b = new Bridge();
		b.run();
	}
	
	protected void run(){
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		try {
			init(reader);
			
			System.out.println();
			System.out.println("> Which reflection group would you like to inspect. (ge,e,n; g4, ..., g37)");
			// The first character is later dropped with substring(1) when the Gap script is built,
			// so "g4" becomes ComplexReflectionGroup(4).
			String name = readLineNicely(reader);

			// Declared outside the loop so that step four can take the ordering and labels from
			// whichever step ran before it.
			Step step = null;
			for(int i = 1; i < 5;i++){
				if(!askSkip(reader, i)){
					switch(i){
						case 1:
							step = new Step1(name);
							if(evalYesNo(reader, "Invoke Gap to create the noncrossing partition lattice?")){
								System.out.println("> Executing Gap script:");
								createLatticeWithGap(name);
							}
							break;
							
						case 2:
							step = new Step2(name);
							break;
							
						case 3:
							step = new Step3(name);
							// The unchecked casts rely on getReflectionsFromGap storing the
							// reflection list at index 0 and the Coxeter name at index 1.
							Object[] res = getReflectionsFromGap(name);
							step.setReflections((LinkedList<String>)res[0]);
							step.setCoxeterName((String)res[1]);
							if(evalYesNo(reader, "Do you have to execute the created Gap script?")){
								System.out.println("> Executing Gap script:");
								executeGapScript(name);
							}
							break;
							
						case 4:
							// If steps one to three were all skipped, step is still null here, and
							// Step4 receives null for both ordering and labels.
							LinkedList<String> ordering = step == null ? null : step.getOrdering();
							LinkedList<LinkedList<LinkedList<String>>> labels = step == null ? null : step.getLabels();
							step = new Step4(name);
							step.setOrdering(ordering);
							step.setLabels(labels);
							break;
					}
					// Runs after the case-specific setup above, so inputs such as reflections or
					// labels are already set before execute.
					step.execute();
				}
			}
		} catch(FileNotFoundException e){
			// A missing file, for example the poset file in Step1, ends the whole session and the
			// remaining steps do not run.
			System.out.println(new StringBuilder("> File not found: ").append(e.getLocalizedMessage()).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void init(BufferedReader reader) throws Exception{
		printHeader();
		printStepHeader("STEP ZERO - Setting the correct Paths.");

		System.out.println("> Current paths:");
		loadPaths();
		printPaths();
		
		System.out.println("> Do you want to change paths? (Comma-separated numbers)");
		System.out.print("> ");
		// An empty answer splits into a single empty string and returns without offering to store
		// the paths. A non-numeric entry makes parseInt throw out of init, and numbers other than
		// 1 to 3 only print the prompt prefix.
		String[] in = reader.readLine().split(",");
	
		if(in[0].equals("")){
			return;
		}
		
		for(String s : in){
			System.out.print("> Change path to ");
			switch(Integer.parseInt(s)){
				case 1:
					System.out.println("Gap executable:");
					System.out.print("> ");
					GAP_PATH = reader.readLine();
					// Adds the trailing slash so later concatenations such as GAP_PATH +
					// executable name form a valid path.
					if(!GAP_PATH.endsWith("/")){
						GAP_PATH = new StringBuilder(GAP_PATH).append("/").toString();
					}
					break;
				case 2:
					System.out.println("Gap files:");
					System.out.print("> ");
					GAP_FILES = reader.readLine();
					if(!GAP_FILES.endsWith("/")){
						GAP_FILES = new StringBuilder(GAP_FILES).append("/").toString();
					}
					break;
				case 3:
					System.out.println("Output:");
					System.out.print("> ");
					OUT_PATH = reader.readLine();
					if(!OUT_PATH.endsWith("/")){
						OUT_PATH = new StringBuilder(OUT_PATH).append("/").toString();
					}
					break;
			}
		}
		System.out.println();
		printPaths();
		if(this.evalYesNo(reader, "Store paths?")){
			this.storePaths();
		}
	}

	private void loadPaths(){
		try {
			File f = new File(PATH);
			// With no file present, the "<empty>" defaults stay in place.
			if(!f.exists()){
				return;
			}
			BufferedReader in = new BufferedReader(new FileReader(f));
			GAP_PATH = in.readLine();
			if(!GAP_PATH.endsWith("/")){
				GAP_PATH = new StringBuilder(GAP_PATH).append("/").toString();
			}
			GAP_FILES = in.readLine();
			if(!GAP_FILES.endsWith("/")){
				GAP_FILES = new StringBuilder(GAP_FILES).append("/").toString();
			}
			OUT_PATH = in.readLine();
			if(!OUT_PATH.endsWith("/")){
				OUT_PATH = new StringBuilder(OUT_PATH).append("/").toString();
			}
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void storePaths(){
		try {
			// FileWriter without the append flag overwrites any earlier paths file.
			PrintWriter out = new PrintWriter(new FileWriter(PATH));
			out.println(GAP_PATH);
			out.println(GAP_FILES);
			out.println(OUT_PATH);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void printHeader(){
		for(int i=0; i < Bridge.LINE_LENGTH; i++){
			System.out.print("#");
		}
		// The text is padded to LINE_LENGTH-4 so that, with "##" on both sides, each banner line
		// is exactly LINE_LENGTH wide.
		System.out.print(new StringBuilder("\n##").append(extendTo("WELCOME TO LINS", Bridge.LINE_LENGTH-4)).append("##").toString());
		System.out.print(new StringBuilder("\n##").append(extendTo("-- Ver. 1.1 --", Bridge.LINE_LENGTH-4)).append("##\n").toString());
		for(int i=0; i < Bridge.LINE_LENGTH; i++){
			System.out.print("#");
		}
		System.out.println("\n");
	}
	
	private void printStepHeader(String title){
		for(int i=0; i < Bridge.LINE_LENGTH; i++){
			System.out.print("-");
		}
		System.out.print(new StringBuilder("\n##").append(extendTo(title, Bridge.LINE_LENGTH-4)).append("##\n").toString());
		for(int i=0; i < Bridge.LINE_LENGTH; i++){
			System.out.print("-");
		}
		System.out.println("\n");
	}
	
	private String extendTo(String message, double length){
		String s = "";
		// The length is a double, so the division is not truncated. For example, with length 96
		// and a 15-character message, 81/2 = 40.5 gives 40 spaces on the left and 41 on the right,
		// for a total of 96. If the message is longer than the length, both counts are negative
		// and no padding is added.
		double left = Math.floor((length - message.length()) / 2);
		double right = Math.ceil((length - message.length()) / 2);
		for(int i=0; i < left; i++){
			s = new StringBuilder(s).append(" ").toString();
		}
		s = new StringBuilder(s).append(message).toString();
		for(int i=0; i < right; i++){
			s = new StringBuilder(s).append(" ").toString();
		}
		return s;
	}
	
	private void printPaths(){
		System.out.println(new StringBuilder("1: Path to Gap executable:\t").append(GAP_PATH).toString());
		System.out.println(new StringBuilder("2: Path to Gap files:\t\t").append(GAP_FILES).toString());
		System.out.println(new StringBuilder("3: Path to output:\t\t").append(OUT_PATH).toString());
		System.out.println();
	}
		
	private void createLatticeWithGap(String name) throws Exception{
		// The script is written to OUT_PATH as "create_<name>.g", for example "create_g4.g".
		String p = new StringBuilder(OUT_PATH).append("create_").append(name).append(".g").toString();
		PrintWriter out = new PrintWriter(new FileWriter(p));
		out.println(new StringBuilder("Read(\"").append(GAP_FILES).append("lins\");").toString());
		out.println(new StringBuilder("G:=ComplexReflectionGroup(").append(name.substring(1)).append(");").toString());
		out.println("ReflectionLength(G,());");
		out.println(new StringBuilder("printLattice(G,\"").append(OUT_PATH).append("\",true);").toString());
		// Ends the script with the exact EXIT_STRING line so that the reading loop below stops.
		out.println("PrintTo(\"*stdout*\",\"Done.\\n\");");
		out.flush();
		out.close();
		
		// The command combines the executable directory, the OS-specific launcher from getExe and
		// the script path.
		String command = new StringBuilder(GAP_PATH).append(this.getExe()).append(" ").append(p).toString();
		Process process = Runtime.getRuntime().exec(command);
        BufferedReader gapOut = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String gapMsg = null;
        int n = 0;
        while ((gapMsg = gapOut.readLine()) != null){
        	System.out.print(".");
        	if(!this.evalLine(gapMsg)){
        		process.destroy();
            	gapOut.close();
            	break;
        	}
        	// This check runs after evalLine and terminates the whole program with status 1.
        	if(gapMsg.contains("not well-generated")){
        		System.out.println(new StringBuilder("\n> ").append(gapMsg).toString());
        		process.destroy();
            	gapOut.close();
        		System.exit(1);
        	}
        	//Break after printing 100 chars
        	n++;
        	// Starts a new console line after every LINE_LENGTH dots.
        	if(n%Bridge.LINE_LENGTH == 0){
        		System.out.println();
        	}
		}
        System.out.println();
	}
	
	//Executes the latter created Gap script.
	private void executeGapScript(String name) throws Exception{
		// Only runs "labels_<name>.g" from OUT_PATH; this method does not write that file, so it
		// must already exist.
		String p = new StringBuilder(OUT_PATH).append("labels_").append(name).append(".g").toString();
		String command = new StringBuilder(GAP_PATH).append(this.getExe()).append(" ").append(p).toString();
		Process process = Runtime.getRuntime().exec(command);
        BufferedReader gapOut = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String gapMsg = null;
        int n = 0;
        while ((gapMsg = gapOut.readLine()) != null){
        	System.out.print(".");
        	if(!this.evalLine(gapMsg)){
        		process.destroy();
            	gapOut.close();
            	break;
        	}
        	//Break after printing 100 chars
        	n++;
        	if(n%Bridge.LINE_LENGTH == 0){
        		System.out.println();
        	}
		}
        System.out.println();
	}
	
	//Collects the valid reflections and the Coxeter element name from Gap
	private Object[] getReflectionsFromGap(String name) throws Exception{
		Object[] res = new Object[2];
		LinkedList<String> reflections = new LinkedList<String>();
		String cox = "";
		
		String p = new StringBuilder(OUT_PATH).append("reflections_").append(name).append(".g").toString();
		PrintWriter out = new PrintWriter(new FileWriter(p));
		out.println(new StringBuilder("Read(\"").append(GAP_FILES).append("lins\");").toString());
		out.println(new StringBuilder("G:=ComplexReflectionGroup(").append(name.substring(1)).append(");").toString());
		// The script prints one "refl: " line for each reflection for which isSmaller holds
		// against the regular element, then one "cox: " line.
		out.println("reg:=regularElement(G);");
		out.println("refls:=allReflections(G);");
		out.println("latt:=latticeElements(G,false);");
		out.println("for u in refls do");
		out.println("  if isSmaller(G,u,reg) then");
		out.println("    PrintTo(\"*stdout*\",\"refl: \",rn(latt,u),\"\\n\");");
		out.println("  fi;");
		out.println("od;");
		out.println("PrintTo(\"*stdout*\",\"cox: \",rn(latt,reg));");
		// The leading newline ends the "cox: " line, which is printed without one, so that "Done."
		// arrives as its own line.
		out.println("PrintTo(\"*stdout*\",\"\\nDone.\\n\");");
		out.flush();
		out.close();
		
		String command = new StringBuilder(GAP_PATH).append(this.getExe()).append(" ").append(p).toString();
		Process process = Runtime.getRuntime().exec(command);
        BufferedReader gapOut = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String gapMsg = null;
        int n = 0;
        System.out.println("> Collecting reflections:");
        while ((gapMsg = gapOut.readLine()) != null){
        	System.out.print(".");
        	if(!this.evalLine(gapMsg)){
        		process.destroy();
            	gapOut.close();
            	break;
        	}
        	// substring(6) removes the six characters of "refl: " and substring(5) removes "cox:
        	// ", so the marker is expected at the start of the line.
        	if(gapMsg.contains("refl: ")){
        		reflections.add(gapMsg.substring(6));	
        	}else if(gapMsg.contains("cox: ")){
        		cox = gapMsg.substring(5);	
        	}
        	//Break after printing 100 chars
        	n++;
        	if(n%Bridge.LINE_LENGTH == 0){
        		System.out.println();
        	}
		}
        System.out.println();
        res[0] = reflections;
        // If Gap printed no "cox: " line, the Coxeter name stays the empty string.
        res[1] = cox;
        return res;
	}
	
	//Evaluates a line from Gap
	//Returns false if end of script has been reached or an error occurred, true otherwise
	private boolean evalLine(String line){
		if(line.equals(Bridge.EXIT_STRING)){
			return false;
		}
		// The check is case-insensitive and matches anywhere in the line, so any Gap message
		// containing "Error" stops reading.
		if(line.toLowerCase().contains(Bridge.ERROR_STRING)){
			System.out.println(new StringBuilder("\n> Error while executing Gap: ").append(line).toString());
    		return false;
		}
		return true;
	}
	
	//Gets the Gap executble name.
	private String getExe(){
		String exec = "";
		
		String os = System.getProperty("os.name").toLowerCase();
	 
		// Only Windows and Linux are handled; any other os.name ends the program with status -1.
		if (os.indexOf("win") >= 0) {
			exec = "gap.bat";
		} else if(os.indexOf("linux") >= 0){
			exec = "gap.sh";
		} else {
			System.out.println("> Your system is not supported.");
			System.exit(-1);
		}
		
		return exec;
	}
	
	private boolean askSkip(BufferedReader reader, int step) throws IOException{
		System.out.println();
		switch(step){
			case 1:
				printStepHeader("STEP ONE - Creating the Context from the Poset.");
				break;
			case 2:
				printStepHeader("STEP TWO - Creating the Gap Script.");
				break;
			case 3:
				printStepHeader("STEP THREE - Inferring the Reflection Ordering.");
				break;
			case 4:
				printStepHeader("STEP FOUR - Checking the Labeling for EL-Property.");
				break;
		}
		// The step header is printed first; a "y" answer returns true, which means the step is
		// skipped.
		return evalYesNo(reader, "Skip step?");
	}
	
	private boolean evalYesNo(BufferedReader reader, String message) throws IOException{
		String in = "";
		// Repeats the prompt until the answer is exactly "y" or "n", so answers such as "Y" or
		// "yes" are asked again.
		while(!in.equals("y") && !in.equals("n")){
			System.out.println(new StringBuilder("> ").append(message).append(" (y/n)").toString());
			in = readLineNicely(reader);
		}
		return in.equals("y");
	}

	//Reads user input from command line
	private String readLineNicely(BufferedReader reader) throws IOException{
		System.out.print("> ");
		return reader.readLine();
	}
	
	private String translateIfNecessary(String name){
		// Returns one of six fixed replacement names for matching inputs; any other name is
		// returned unchanged.
		if(name.equals("g23")) return "h3";
		if(name.equals("g28")) return "f4";
		if(name.equals("g30")) return "h4";
		if(name.equals("g35")) return "e6";
		if(name.equals("g36")) return "e7";
		if(name.equals("g37")) return "e8";
		return name;
	}
}
