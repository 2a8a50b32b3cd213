package com.alrero.mobile.backup2;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A utility class for file path handling.
 */
public class PathUtils {
	
	private static com.codename1.g.h fileSystem = com.codename1.g.h.a();
	
	//this method also allows network paths (UNC paths)
	public static String getParentPath(String path) {
		// Returns the parent of a drive, UNC, slash-rooted or relative path; null or empty input
		// gives null, and so does a path with no separator.
		if (path == null || path.length() == 0) {
			return null;
		} else if (path.length() > 2 && path.charAt(1) == ':' && path.charAt(2) == '\\') {
			if (path.length() == 3) {
				//top-level folder, return null as there is no parent folder
				return null;
			}
			int i = path.lastIndexOf('\\');
			if (i == -1) {
				return null;
			} else {
				// Example: "C:\\dir" is cut to "C:", so the separator is added back to give the
				// drive root "C:\\".
				final String s = path.substring(0, i); 
				if (s.length() == 2) {
					//the length of this String must be at least 3 for a directory path
					return s + '\\';
				}
				
				return s;
			}
		} else if (path.length() == 2 && path.charAt(1) == ':') {
			//e.g. this "C:" does not have a parent path
			return null;
		} else if (path.charAt(0) == '\\' && (path.length() == 1 || path.charAt(1) == '\\')){
			// UNC path (network path)
			if (path.length() <= 2) {
				//this "\\" or "\" does not have a parent path
				return null;
			}
			int i = path.lastIndexOf('\\');

			// Example: for "\\\\server" the last backslash is at index 1, so only the bare UNC
			// prefix remains.
			if (i == 1) {
				//we cannot truncate this "\\" - return it intact
				return "\\\\";
			} else {
				return path.substring(0, i);
			}
		} else if (path.charAt(0) == '/') { 
			if (path.length() == 1) {
				//this "/" does not have a parent path
				return null;
			}
			int i = path.lastIndexOf('/');
			
			if (i == 0) {
				//we cannot truncate this "/" - return it intact
				return "/";
			} else {
				return path.substring(0, i);
			}
		} else { //relative path OR non-drive path
			// Backslash is checked before slash, so "a/b\\c" gives "a/b".
			final int i = path.lastIndexOf('\\');
			String parentPath = null;
			if (i != -1) {
				parentPath = path.substring(0, i);
			} else {
				final int j = path.lastIndexOf('/');
				//due to handling of paths above, this must be a relative path
				if (j != -1) {
					parentPath = path.substring(0, j);
				} 
			}
			
			//null if path has no parent
			return parentPath;
		}			
	}
	
	/**
	 * Reads one character at a time until until appears. Returns the text before it and drops the
	 * marker, which has already been consumed. At end of stream returns what was read, or null if
	 * nothing was read.
	 */
	public static String readUntil(InputStreamReader reader, String until) throws IOException{
		StringBuffer dataStr = new StringBuffer();
		int ch = 0;
		int untilPos = -1;
		
		while(true){
			ch = reader.read();
			
			if(ch == -1){
				break;
			}else{
				dataStr.append((char)ch);
			}
			
			untilPos = dataStr.toString().indexOf(until);
			
			if(untilPos != -1){
				dataStr.delete(untilPos, dataStr.length());
				
				return dataStr.toString();
			}
		}
		
		String data = null;
		
		if(dataStr.length() > 0){
			data = dataStr.toString();
		}
		
		return data;
	}
}
