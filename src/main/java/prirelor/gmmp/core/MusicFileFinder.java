package prirelor.gmmp.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Arrays;

import prirelor.gmmp.util.FileSorter;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.MusicFileFilter;
import prirelor.gmmp.util.StorageUtil;

/**
 * Finds the previous or next playable file or folder by walking the folder tree, staying inside
 * the scan folders and outside the ignored ones.
 */
public class MusicFileFinder {
    
	File[] scanFolders;
	File[] ignoredFolders;
	boolean followNoMedia;
	/**
	 * Nesting level of searchChildFolders calls; raised on entry and lowered on exit, and it caps
	 * the descent at 50 levels.
	 */
	int searchDepth;
	
	public MusicFileFinder(Context context) {
		loadSettings(context);
		searchDepth = 0;
	}
	
	/**
	 * When a stored string is empty, the matching array keeps its current value; only scanFolders
	 * then falls back to the external storage root.
	 */
	public void loadSettings(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		followNoMedia = prefs.getBoolean("scanner_follow_no_media", true);
        String scanStr = prefs.getString("file_scan_folders_string", StorageUtil.getMusicPathPattern(context));
        String ignoreStr = prefs.getString("file_ignore_folders", "");
        
        if (!scanStr.equals("")) {        	
	        // split takes a regex, so the bracket makes the pipe literal; "/a|/b" gives two
	        // folders, and trailing empty entries are dropped.
	        String[] scanFoldersArr = scanStr.split("[|]");
	        // A string of only separators, such as "||", splits into zero entries.
	        if (scanFoldersArr.length > 0) {
	        	scanFolders = new File[scanFoldersArr.length];
		        for (int i = 0; i < scanFoldersArr.length; i++) {
		        	scanFolders[i] = new File(scanFoldersArr[i]);
		        }
	        } else {
	        	scanFolders = null;
	        }
        }
        
        if (scanFolders == null) {
        	scanFolders = new File[1];
        	scanFolders[0] = Environment.getExternalStorageDirectory();
        }
        
        if (!ignoreStr.equals("")) {
	        String[] ignoredFoldersArr = ignoreStr.split("[|]");
	        if (ignoredFoldersArr.length > 0) {
	        	ignoredFolders = new File[ignoredFoldersArr.length];
		        for (int i = 0; i < ignoredFoldersArr.length; i++) {
		        	ignoredFolders[i] = new File(ignoredFoldersArr[i]);
		        }
	        } else {
	        	ignoredFolders = null;
	        }
        }
    }
	
	/** Search the tree around the current file. If nothing is found and the file is a scan folder, search its subfolders;
	 *  as a last resort search from the last scan folder.
	 */
	public File findPrevious(File fileCurrent) {
		File fileResult = null;
		// With all three flags set on a backward search, the current folder's own subfolders are
		// tried before its parent.
		fileResult = searchUpward(fileCurrent, false, true, true);
		if (fileResult == null && isScanFolder(fileCurrent)) {
			fileResult = findFirstPlayable(fileCurrent, false);
		}
		// Wraps around to the last scan folder when nothing earlier was found.
		if (fileResult == null && scanFolders != null && scanFolders.length > 0) {
			File fileLastChild = scanFolders[scanFolders.length - 1];
			fileResult = searchUpward(fileLastChild, false, true, true);
		}
		return fileResult;
	}
	
	/** Search the tree around the current file. If nothing is found and the file is a scan folder, search its subfolders.
	 */
	public File findNext(File fileCurrent) {
		File fileResult = null;
		fileResult = searchUpward(fileCurrent, true, true, true);
		if (fileResult == null && isScanFolder(fileCurrent)) {
			fileResult = findFirstPlayable(fileCurrent, true);
		}
		return fileResult;
	}
	
	/** Find the sibling of the current file in its folder. If none is found, start from the last scan folder.
	 */
	public File findPreviousInFolder(File fileCurrent) {
		File fileResult = null;
		// A relative name such as "song.mp3" has no parent, so the absolute form is needed for
		// getParentFile.
		File fileAbsolute = fileCurrent.getAbsoluteFile();        	
    	fileResult = findSibling(fileAbsolute.getParentFile(), fileAbsolute, false); // Find previous file to play
    	if (fileResult == null && scanFolders != null && scanFolders.length > 0) {
    		File folderLastChild = scanFolders[scanFolders.length - 1];
    		// A null position starts at the first entry of the last scan folder's sorted listing.
    		fileResult = findSibling(folderLastChild, null, false);
    	}
		return fileResult;
	}
	
	/** Find the sibling of the current file in its folder.
	 */
	public File findNextInFolder(File fileCurrent) {
		File fileResult = null;
		File fileAbsolute = fileCurrent.getAbsoluteFile();        	
    	fileResult = findSibling(fileAbsolute.getParentFile(), fileAbsolute, true); // Find next file to play
		return fileResult;
	}
	
	
	/** Walk up the tree, searching each parent folder for a playable folder. If a parent is not in the scan
	 * folders or is null, give up. This method uses recursion to walk up the tree.
	 * @param fileTarget The current file or folder
	 * @param findNext The search direction
	 * @param skipFolder Together with checkChildren and a backward search, first search fileTarget itself
	 * @param checkChildren Whether the folder's own files are skipped when searching backward
	 * @return File the folder found, or null
	 */
	private File searchUpward(File fileTarget, boolean findNext, boolean skipFolder, boolean checkChildren) {
		// Here findPlayableFolder returns null at once, so only fileTarget's subfolders are
		// searched, and all of them, since fileTarget is not one of its own children.
		if (!findNext && skipFolder && checkChildren) {
			// Search for a playable file in this folder
			File fileResult = searchFolder(fileTarget, fileTarget, false, true);
			if (fileResult != null) {
				return fileResult;
			}
		}
		
		File fileParent = fileTarget.getParentFile();
		// Recursion ends at the file system root or at the first parent outside the scan folders
		// or inside an ignored folder.
		if (fileParent == null || !isInScanFolders(fileParent)) {
			if (fileParent == null)
				Logger.error("FileTraverser", "folder invalid: ");
			else
				Logger.error("FileTraverser", "folder invalid: " + fileParent.getAbsolutePath());
			return null;
		} else {
			// Search a valid parent for a playable file
			File fileResult = searchFolder(fileParent, fileTarget, findNext, checkChildren);
			if (fileResult == null) {
				// One level up, the search in the grandparent starts after fileParent in the
				// sorted order; checkChildren stays set only for backward searches.
				return searchUpward(fileParent, findNext, false, !findNext && checkChildren); // Go one level up
			}
			return fileResult;
		}
	}
	
	/** Search the folder and its subfolders
	 * @param folderTarget The folder to search
	 * @param filePosition The entry after which the search of the subfolders starts
	 * @param findNext The search direction
	 * @return File The folder found, or null if not found
	 */
	private File searchFolder(File folderTarget, File filePosition, boolean findNext, boolean checkChildren) {		
		// Backward searches try the folder's own files before its subfolders; forward searches try
		// the subfolders first.
		if (!findNext) {
			File fileResult = findPlayableFolder(folderTarget, checkChildren);
			if (fileResult == null) {
				// Search for player files in all child folders - descend
				fileResult = searchChildFolders(folderTarget, filePosition, false);
			}
			return fileResult;
		} else {
			// Search for music player files in all child folders - descend
			File fileResult = searchChildFolders(folderTarget, filePosition, true);
			if (fileResult == null) {
				fileResult = findPlayableFolder(folderTarget, false); 
			}
			return fileResult;
		}
	}
	
	/** Return the folder if it directly contains files accepted by the filter, unless the check is skipped.
	 */
	private File findPlayableFolder(File folder, boolean ignoreNoMedia) {
		// A true flag skips the check entirely and returns null. The result is the folder itself,
		// never a file.
		if (ignoreNoMedia) {
			return null;
		}
		File fileResult = null;
		File[] fileChildren = folder.listFiles(new MusicFileFilter(true, false, false));			
		if (fileChildren != null && fileChildren.length > 0) {
			return folder;
		}
		return fileResult;
	}
	
	/** Search the child folders that follow filePosition in sort order. The recursion depth is capped at 50.
	 */
	private File searchChildFolders(File folderTarget, File filePosition, boolean findNext) {
		File fileResult = null;
		File[] fileChildren = folderTarget.listFiles(new MusicFileFilter(false, false, true)); // Get only folders
		if (fileChildren == null) {
			return null;
		}
		
		if (findNext) {
			Arrays.sort(fileChildren, FileSorter.byName());
		} else {
			Arrays.sort(fileChildren, FileSorter.byNameDescending());
		}
		           
    	int iStart = 0;
    	
    	// If filePosition is not among the children, iStart stays 0 and every child is searched.
    	// Once it is found, it becomes null so deeper levels start at their first child.
    	if (filePosition != null) {
    		for (int i = 0; i < fileChildren.length; i++) {
    			if (filePosition.equals(fileChildren[i])) {
    				iStart = i + 1;
    				filePosition = null;
    				break;
    			}
    		}
    	}
    	
    	// Search for playable folders - descend
        if (searchDepth++ < 50) {
	    	for (int i = iStart; i < fileChildren.length; i++) {
	    		fileResult = searchFolder(fileChildren[i], filePosition, findNext, false); // Just search subfolders until we get a result, and then bail up the stack.
	    		if (fileResult != null) {
	            	break;
	            }
			}
        }
        searchDepth--;
        
        return fileResult;
	}
	
	/** Return the first result found in the subfolders of this folder.
	 */
	private File findFirstPlayable(File firstFolder, boolean findNext) {
		// Get only folders
        File[] children = firstFolder.listFiles(new MusicFileFilter(false, false, true));
        			
		if (children == null) {
			return null;
		}
		
		if (findNext) {
			Arrays.sort(children, FileSorter.byName());
		} else {
			Arrays.sort(children, FileSorter.byNameDescending());
		}
		        
        // The first hit in sort order wins; a null position means each child is searched from its
        // start.
        for (File folder : children) {
        	File fileResult = searchFolder(folder, null, findNext, false);
            if (fileResult != null) {
            	return fileResult;
            }
        }
        return null;
	}
	
	/** Make sure the folder is in the scan folders and is not excluded because it is an ignored folder
	 */
	private boolean isInScanFolders(File folder) {
		if (scanFolders == null) 
			return false;
			
		String folderStr = folder.getAbsolutePath();
		boolean valid = false;
		
		for (File validFolder : scanFolders) {
			// A plain string prefix test, so any path beginning with a scan folder's path passes,
			// including the scan folder itself.
			if (folderStr.startsWith(validFolder.getAbsolutePath())) {
				valid = true;
				break;
			}
		}
		
		if (!valid) 
			return false;
		
		if (ignoredFolders != null) {
			for (File ignoredFolder : ignoredFolders) {
				// Uses contains, so any path that holds an ignored folder's path, including its
				// subfolders, is excluded.
				if (folderStr.contains(ignoredFolder.getAbsolutePath())) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/** Find the file that follows filePosition in the folder's sorted listing. If there is none, continue in the folder
	 * found by walking up the tree.
	 * @param folderPosition The folder to search for the sibling file
	 * @param filePosition The file to anchor the search, or null to start at the first file
	 * @param next The search direction
	 * @return File The sibling file, or null
	 */
	private File findSibling(File folderPosition, File filePosition, boolean next) {
		File fileResult = null;
		
		File[] fileSiblings = folderPosition.listFiles(new MusicFileFilter(true, false, false));  
 				
		if (fileSiblings == null) {
			return null;
		}
		
		// Sort the files and find where filePosition is
		int index = 0;
    	if (next) {
    		Arrays.sort(fileSiblings, FileSorter.byName());
    	} else {
    		Arrays.sort(fileSiblings, FileSorter.byNameDescending());
    	}
    	
    	// Loop and find filePosition; if it is not found, we get the first item
    	if (filePosition != null) {
    		for (int i = 0; i < fileSiblings.length; i++) {
    			if (filePosition.equals(fileSiblings[i])) {
    				index = i + 1;
    				break;
    			}
    		}
    	}

    	// Check if any files remain
    	if (index < fileSiblings.length) {
    		fileResult = fileSiblings[index];
    	} else {
    		// There are no more siblings left to search, so go up the tree
    		File fileUpward = searchUpward(folderPosition, next, true, !next);
    		if (fileUpward != null) {
    			fileResult = findSibling(fileUpward, null, next);
    		}
    	}
    	return fileResult;
	}
	
	/** Check if the specified folder is itself one of the scan folders.
	 */
	private boolean isScanFolder(File folder) {
		if (scanFolders == null)
			return false;
		for (File isSync : scanFolders) {
    		// An exact File match, unlike the prefix test in isInScanFolders; a relative path does
    		// not equal its absolute form.
    		if (isSync.equals(folder)) {
    			return true;
    		}
    	}
		return false;
	}
}
