/*
 * Collects JSP page paths and asks an application server to compile each one by sending an HTTP
 * request for it. Settings come from main's arguments or from gotNewline and the setters.
 * startPrecompile fills pageNames from a directory tree, a WAR, every WAR inside an EAR, or a text
 * list, appends the extra URLs, then fetches each entry through precompilePage. Progress and
 * errors go to standard output through appendOutput. A volatile stop flag, set by buttonClicked
 * from another thread, is checked between pages and between text-file lines.
 */
package com.pelsavia.admintool.jspprecompile;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.pelsavia.common.util.IOCloserUtils;

/**
 * Requests every JSP page listed in a text file, EAR or WAR file, or found in a
 * directory, with the jsp_precompile parameter, so that the Application Server
 * converts the pages to servlets.
 * 
 *        -u <base url>      - base URL (ex http://localhost:8080/phoenixwl)
 *        -f <input file>    - WAR, EAR, or text file- containing jsp page names
 *        -d <input dir>	 - DIR, containing jsp page names
 */
public class JSPPrecompile {

	private String baseUrl;
	private String inputFile;
	private String inputDir;
	/**
	 * Volatile so that a stop set on the caller's thread is seen by the worker thread that
	 * buttonClicked starts.
	 */
	private volatile boolean stopRequested;
	/**
	 * Rebuilt on every run; loadPagesFromDirectory replaces the list object instead of filling it.
	 */
	private List<String> pageNames = new ArrayList<String>();
	/**
	 * Kept across runs and appended after the loaded pages, so each extra URL is requested on
	 * every run.
	 */
	private List<String> addedUrls = new ArrayList<String>();

	public String[] onGetButtonNames() {
		// The indexes match buttonClicked: 0 starts a run, 1 requests a stop, and the unnamed
		// third button has no action.
		return new String[] { "Start JSP precompile", "Stop compile", "" };
	}

	public static void main(String[] args) {
		JSPPrecompile compiler = new JSPPrecompile();
		if (args.length == 0) {
			System.out.println("Parameters:");
			System.out
					.println("  -u <base url>    -- specify base URL, i.e http://localhost:8080/phoenixwl");
			System.out
					.println("  -d <input dir>   -- specify directory which contains JSP page names");
			System.out
					.println("  -f <input file>  -- specify WAR, EAR, or text file which contains JSP page names");
			return;
		} else {
			// Flags are lowercased and matched by prefix, so "-F" and "-file" both set the input
			// file; each flag consumes the following argument as its value.
			for (int i=0; i < args.length; i++) {
				String arg = args[i].toLowerCase();
				if (arg.indexOf("-f") == 0) {
					i++;
					compiler.setInputFile(args[i]);
				} else if (arg.indexOf("-d") == 0) {
					i++;
					compiler.setInputDir(args[i]);
				} else if (arg.indexOf("-u") == 0) {
					i++;
					compiler.setBaseURL(args[i]);
				} else {
					// Any argument that is not a flag is queued as an extra page, and is requested
					// as-is if it starts with "http".
					compiler.addUrl(args[i]);
				}
			}
		}
		 compiler.startPrecompile();
	}

	private void setInputDir(String dir) {
		this.inputDir = dir;
	}

	public void buttonClicked(int iButton) {
		if (iButton == 0) {
			// Runs on its own thread so the caller is not blocked while the pages are fetched.
			Thread t = new Thread() {
				public void run() {
					startPrecompile();
				}
			};
			t.start();
		} else if (iButton == 1) {
			this.stopRequested = true;
		}
	}

	public void startPrecompile() {
		// Cleared at the start, so a stop requested before this run began has no effect on it.
		this.stopRequested = false;
		try {
			if (inputFile == null && inputDir == null) {
				appendOutput("Error - Missing input file, input dir, or archive parameter");
				return;
			}
			if (baseUrl == null) {
				appendOutput("Missing base URL parameter");
				return;
			}

			pageNames.clear();
			// A directory takes precedence over a file when both are set; otherwise the file's
			// extension, ignoring case, chooses the loader.
			if (inputDir != null) {
				this.loadPagesFromDirectory();
			} else if (inputFile.toLowerCase().endsWith(".war")) {
				this.loadPagesFromWar(new ZipFile(inputFile));
			} else if (inputFile.toLowerCase().endsWith(".ear")) {
				processEarArchive();
			} else {
				loadPagesFromTextFile();
			}
			pageNames.addAll(addedUrls);

			Iterator<String> it = pageNames.iterator();
			int count = pageNames.size();
			int n = 1;
			while (it.hasNext()) {
				// Checked before each page, so the page already being fetched always finishes.
				if (this.stopRequested) {
					appendOutput("Stopped.");
					return;
				}
				String line = it.next();
				if(line.startsWith("WEB-INF/jsp/")){
					// Pages under WEB-INF/jsp are requested through a precomp path instead; for
					// example "WEB-INF/jsp/a/b.jsp" becomes "precomp/a/b.jsp".
					line = "precomp/"+line.substring("WEB-INF/jsp/".length()) ;
				}

				StringBuilder url = new StringBuilder(32);
				if (line.startsWith("http")){
					url.append(line);
				} else {
					url.append(baseUrl).append("/").append(line).append("?jsp_precompile");
				}
				String sStatus = MessageFormat.format(
						"Precompiling {0} of {1}: {2}", new Object[] {
								Integer.valueOf(n), Integer.valueOf(count), line });
				appendOutput(sStatus);
				try {
					precompilePage(url.toString());
				} catch (FileNotFoundException e) {
					appendOutput("\tERROR: Failed to compile: " + line);
					e.printStackTrace();
				} catch (IOException e) {
					appendOutput("IOException:" + e.getMessage());
					// Cant contact server
					if (e instanceof ConnectException) {
						appendOutput("Application Server could not be contacted...exiting");
						appendOutput("URL: " + url);
						return;
					}
				}
				n++;
			}
		} catch (IOException e) {
			e.printStackTrace();
			appendOutput("IOException:" + e.getMessage());
		}
	}

	private void precompilePage(String sURL) throws IOException {
		boolean bShowContent = false;
		HttpURLConnection connection = (HttpURLConnection) new URL(sURL)
				.openConnection();
		connection.setAllowUserInteraction(true);
		// Any response other than 200 means the page was not compiled
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			appendOutput(MessageFormat.format(
					"\tERROR: {0}. Page could not be compiled-{1}",
					new Object[] { connection.getResponseMessage(), sURL }));
			connection.disconnect();
			return;
		}
		InputStream in = connection.getInputStream();
		StringBuilder s = new StringBuilder(100);
		// The body is read so the request completes, but it is only echoed line by line when
		// bShowContent is true.
		while (in.available() > 0) {
			int value = in.read();
			if (bShowContent) {
				if (value == '\n') {
					// Display the new line (Convert to a string first)
					this.appendOutput(s.toString());
					s.setLength(0);
				} else {
					// Its not a new line
					s.append((char) value);
				}
			}
		}
		if (bShowContent) {
			this.appendOutput(s.toString());
		}
		connection.disconnect();

	}

	private BufferedReader openPageListReader(String filename)
			throws IOException {
		// A null name makes the list come from filelist.txt on the class path instead of the file
		// system.
		if (filename != null) {
			return new BufferedReader(new FileReader(filename));
		}
		// Fall back to filelist.txt on the class path
		InputStream is = getClass().getClassLoader().getResourceAsStream(
				"filelist.txt");
		if (is == null) {
			throw new FileNotFoundException(
					"Resource filelist.txt not found archive.");
		}
		return new BufferedReader(new InputStreamReader(is));
	}

	private void loadPagesFromTextFile() throws IOException {
		this.pageNames.clear();
		BufferedReader reader = openPageListReader(inputFile);
		try {
			String line = "";
			while (true) {
				if (this.stopRequested) {
					appendOutput("Stopped.");
					return;
				}
				line = reader.readLine();
				if (line == null) {
					break;
				}
				// Lines shorter than two characters, such as blank lines, are skipped; other lines
				// are kept untrimmed.
				if (line.length() < 2) {
					continue;
				}
				pageNames.add(line);
			}
		} finally {
			IOCloserUtils.close(reader);
		}
	}

	public void gotNewline(String sLine) {
		// Parses "key=value" lines, ignoring case in the key: any line containing "URL" sets the
		// base URL from the text after the first '='. The stored value is not trimmed, only the
		// echoed one is.
		if (sLine.toUpperCase().indexOf("URL") != -1) {
			int i = sLine.indexOf('=');
			if (i != -1) {
				setBaseURL(sLine.substring(i + 1));
				appendOutput("BaseURL=" + sLine.substring(i + 1).trim());
			}
		} else if (sLine.toUpperCase().indexOf("FILE") != -1) {
			int i = sLine.indexOf('=');
			if (i != -1) {
				setInputFile(sLine.substring(i + 1).trim());
				appendOutput("InputFile=" + sLine.substring(i + 1));
			}
		} else {
			// Any other line prints the current settings and a usage hint.
			appendOutput("BaseURL=" + baseUrl);
			appendOutput("FILE=" + inputFile);
			appendOutput("You can set these values like this\n\tfile=c:\\mypath\\myfile.txt");
		}
	}

	public void setBaseURL(String baseURL) {
		baseUrl = baseURL;
	}

	public void addUrl(String sUrl) {
		addedUrls.add(sUrl);
	}

	public void setInputFile(String fileName) {
		inputFile = fileName;
	}

	public void appendOutput(String string) {
		System.out.println(string);
	}
	/**
	 * Collects, recursively, the paths from WEB-INF on of all files ending in
	 * one of the accepted file types.
	 * @param dir  the base directory path
	 * @param acceptedFileTypes  the file endings to look for
	 * @return the matching paths, starting with WEB-INF
	 */
	private static List<String> findJspFiles(final File dir, String[] acceptedFileTypes) {
		
		List<String> fileSet = new ArrayList<String>();
		if (dir == null || dir.isDirectory() == false) {
			return new ArrayList<String>();
		}
			File[] contents = dir.listFiles();
			for (int i=0; i<contents.length; i++) {
				if (contents[i].isDirectory()) {
					fileSet.addAll(findJspFiles(contents[i],acceptedFileTypes));
				}
				else {
					for (int j=0; j < acceptedFileTypes.length; j++) {
						// Backslashes become slashes so Windows paths match the same "WEB-INF" and
						// extension tests.
						String absPath = contents[i].getAbsolutePath().replace('\\','/'); 
						if (absPath.toLowerCase().endsWith(acceptedFileTypes[j].toLowerCase())) {
							int webInfPos = absPath.indexOf("WEB-INF"); 
							if (webInfPos != -1) {
								// Keeps the path from the first "WEB-INF" on; for example
								// "/srv/app/WEB-INF/jsp/x.jsp" becomes "WEB-INF/jsp/x.jsp".
								// Matching files outside any WEB-INF are dropped.
								fileSet.add(absPath.substring(webInfPos, absPath.length()));
							}
						}
					}
				}
			}
		return fileSet;
	}
	private void loadPagesFromDirectory() {
		pageNames = findJspFiles(new File(this.inputDir),new String[] {".jsp"});
	}
	private void loadPagesFromWar(ZipFile zipfile) {
		try {
			String sFilename = zipfile.getName();
			appendOutput("Reading page names from archive " + sFilename);
			Enumeration<? extends ZipEntry> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String ls;
				if (entry.isDirectory()) {
					// Directories hold no page names
				} else {
					ls = entry.getName();
					if (!ls.endsWith(".jsp")) {
						continue;
					}
					// Appends without clearing, so pages from several WARs in one EAR build up in
					// one list, and the count message reports the running total.
					pageNames.add(ls);
				}
			}
		} finally { 
			try {
				if (zipfile != null) {
					zipfile.close();
				}
			} catch (IOException ex) {
			}
		}
		appendOutput(MessageFormat.format(
				"{0} JSP pages will now be compiled", new Object[] { Integer.valueOf(pageNames
						.size()) }));

	}
	/**
	 * EAR file may contain war files
	 */
	private void processEarArchive() throws IOException {
		ZipFile earFile = null;
		try {
			earFile = new ZipFile(inputFile);
			Enumeration<? extends ZipEntry> entries = earFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String ls = entry.getName();
				if (ls.endsWith(".war") == false) {
					continue;
				}
				// The entry name is resolved against the working directory; a name such as
				// "../x.war" that leads outside it is skipped.
				if (!isInsideWorkingDirectory(new File(ls))) {
					appendOutput("Skipping archive entry " + ls);
					continue;
				}
				// extracted where no file of the user's is overwritten
				File warFile = File.createTempFile("jspprecompile", ".war");
				copyStream(earFile.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(warFile)));
				// Add all the jsp files to the pageNames list
				loadPagesFromWar(new ZipFile(warFile));
				warFile.delete();
			}

		} catch (IOException ex) {
			appendOutput("Trouble reading archive " + inputFile);
			// Reported here, then rethrown so that startPrecompile stops the run.
			throw ex;
		} finally {
			try {
				if (earFile != null) {
					earFile.close();
				}
			} catch (IOException ex) {
			}
		}

	}

	private static boolean isInsideWorkingDirectory(File file) throws IOException {
		String base = new File(".").getCanonicalPath();
		// The trailing separator keeps a sibling such as "/work2/x" from matching the base
		// "/work".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	private static final void copyStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int len;
		try {
			// Reads until read returns -1; a 0-byte read writes nothing and the loop continues.
			while ((len = in.read(buffer)) >= 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams are closed here, so callers pass streams they will not reuse.
			IOCloserUtils.close(in);
			out.close();
		}
	}

}
