/*
 * Reads the file at the path given to setPath into a list of Tree objects. The whole file is
 * decoded as UTF-8 into one string, each line becomes one tree, and each bracketed group on a line
 * becomes an element holding semicolon-separated integers.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

public class Parser
{
	private String filepath;
	private StringBuffer contents = new StringBuffer();	
	private BufferedReader reader = null;

	Parser()
	{
		
	}
	
	public void setPath(String filepath)
	{
		this.filepath = filepath;
	}
	
	public ArrayList<Tree> readFile()
	{
		InputStream is = null;
		// When the file cannot be opened, is stays null, the conversion gets an empty string and
		// the result is a list holding one empty tree; null comes back only when reading fails.
		try {
			is = new FileInputStream(filepath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			String input = convertStreamToString(is);
			return convertToTree(input);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();		
		}
		return null;

	}

	private ArrayList<Tree> convertToTree(String input)
	{
		ArrayList<Tree> trees = new ArrayList<Tree>();
		// The first tree exists before any character is read, so treecount always indexes an
		// existing tree; e.g. "[1;2][3]\n[4]" gives one tree with elements {1,2} and {3}, then one
		// with {4}.
		trees.add(new Tree());
		int treecount = 0;
		for (int i = 0; i < input.length(); i++)
		{
			if (input.charAt(i) == '\n')
			{
				// A final line break starts no tree.
				if (i + 1 < input.length())
				{
					trees.add(new Tree());
					treecount++;
				}
			}
			else
			{
				if (input.charAt(i) == '[')
				{
					trees.get(treecount).newElement();
					continue;
				}
				if (input.charAt(i) == ']' || input.charAt(i) == '\r' || input.charAt(i)==';')
					continue;
				String zahl = "" + input.charAt(i);
				// Appends the following characters to the number until a ';' or ']' is reached; i
				// moves with them, so the outer loop resumes at that delimiter. Every number must
				// be closed by one of these, or charAt runs past the end.
				for (int j=i+1;(input.charAt(j) != ';' && input.charAt(j) != ']');j++)
				{
					zahl = zahl + input.charAt(j);
					i++;
				}
				// Needs a '[' earlier on the line, since the part goes to the tree's latest
				// element.
				trees.get(treecount).setElementPart(Integer.parseInt(zahl));	
			}				
		}
		return trees;
	}
	


    // convert InputStream to String
    public String convertStreamToString(InputStream is) throws IOException {
    	//
    	// The stream is read in chunks of 1024 characters into a StringWriter,
    	// which is returned as String. A null stream gives an empty String.
    	
    	if (is != null) {
			Writer writer = new StringWriter();
    	
    	    char[] buffer = new char[1024];
    	    try {
    	        Reader reader = new BufferedReader(
    	                new InputStreamReader(is, "UTF-8"));
    	        int n;
    	        while ((n = reader.read(buffer)) != -1) {
    	            writer.write(buffer, 0, n);
    	        }
    	    } finally {
    	        is.close();
    	    }
    	    return writer.toString();
        } else {        
            return "";
        }
    }	
}
