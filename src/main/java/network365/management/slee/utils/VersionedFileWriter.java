package network365.management.slee.utils;

import java.io.File;
import java.io.IOException;

/**
 * An object to perform preparation writing whilst maintaining versions of a file.
 * This will prepare writing the file as a temporary file and also preparing the names
 * of any versioned files that are to be rolled through.
 *
 */
public class VersionedFileWriter extends VersionedFile {
	
    /*************************************************************************
     *   Constants
     *************************************************************************/
    
    /**
     * The default maximum number to keep
     */
	private static final int MAX_VERSIONS_DEFAULT = 5;

    

    /*************************************************************************
     *   Properties
     *************************************************************************/
    /**
     * The file that has been prepared for writing, this is a temporary file
     */
    private File preparedFile;
    
    /**
     * The maximum number of versions to keep
     */
    private int maxVersions = MAX_VERSIONS_DEFAULT;

    /*************************************************************************
     *   Constructors
     *************************************************************************/

	/**
	 * This creates a versioned file working with the specified File object.
	 * The name string is extracted, and the directory representation is found.
	 * 
	 * @param       file        The file to work with.
	 */
	public VersionedFileWriter(final File file) {
		super(file);
	}
	
	/**
	 * This creates a versioned file working with the specified File object.
	 * The name string is extracted, and the directory representation is found.
	 * 
	 * @param       filename    The name of the file to work with.
	 */
	public VersionedFileWriter(final String filename) {
		super(filename);
	}

	
    /*************************************************************************
     *   File and directory accessors and mutators
     ************************************************************************/
    
    /**
     * Get the maximum number of versions that will be kept.
     * 
     * @return	The maximum number of versions.
     */
    public int getMaxVersions() {
    	return maxVersions;
    }
    
    /**
     * Set the maximum number of versions to keep.
     * 
     * @param       versions        The new maximum number to keep.
     * 
     * @exception	IllegalArgumentException	Must be between 0 and MAX_SUPPORTED_VERSIONS
     */
    public void setMaxVersions(int versions) {
    	if (versions < 0 || versions >= MAX_SUPPORTED_VERSIONS) {
    		throw new IllegalArgumentException("Max versions outside limits");
    	}
    	this.maxVersions = versions;
    }
    

    /*************************************************************************
     *   File preparation and commit/rollback methods
     *************************************************************************/
    

    /**
     * Prepares the directory for the file, ensuring that the directory is a directory.
     * If it didn't exist, it is created, and if that fails this will throw an exception.
     *  
     * @throws      IOException         The preparation failed
     * @throws      SecurityException   The preparation failed
     */
    public void prepareDirectory() throws IOException, SecurityException {
    	// Ensure the directory exists
    	if (!directory.exists()) {
    		if (!directory.mkdirs()) {
    			String msg = "The directory " + directoryName + " for file " +
    			versionedFileName + " could not be created";
    			throw new IOException(msg);
    		}
    	}
    	
    	// Ensure the directory is a directory
    	if (!directory.isDirectory()) {
    		String msg = "The directory " + directoryName + " for file " +
				versionedFileName + " is not a directory!";
    		throw new IOException(msg);
    	}

    	// Ensure the directory is writable
    	if (!directory.canWrite()) {
    		String msg = "The directory " + directoryName + " for file " +
				versionedFileName + " is not writable";
    		throw new IOException(msg);
    	}
    }
    

    /**
     * Prepares the file for writing. This will create a temporary file in
     * the directory for the file to be written. Any previously prepared
     * file is rolled back first.
     * 
     * @return		The file into which to write.
     * 
     * @throws      IOException         The preparation failed
     * @throws      SecurityException   The preparation failed
     */
    public File prepare() throws IOException, SecurityException {
		// If a file was prepared before then remove it
		if (preparedFile != null) {
			rollback();
		}
		
		// Ensure that the directory is prepared
		prepareDirectory();

		File out;
		
		// Create a temporary file to write to and assign it
		try {
			out = File.createTempFile("ver", ".tmp", directory);
		} catch (IOException ioe) {
			String msg = "A temporary file could not be created in " + directoryName + 
				" in order to save " + versionedFileName + ": " + ioe.toString();
			throw new IOException(msg);
		}
		preparedFile = out;

		// Return the file to write to.
		return preparedFile;
    }


    /**
     * Moves the current file to the next version and the prepared file into
     * its place. If the file was committed successfully then this will call trimVersions
     * 
     * @throws      IOException         The commit failed
     * @throws      SecurityException   The commit failed     
     */
    public void commit() throws IOException, SecurityException {
    	// If there was no prepared file then do nothing
    	if (preparedFile == null) {
    		return;
    	}
    	
    	try {
	    	File tempFile;
	    	File newFile;
	    	
	    	if (versionedFile.exists()) {
		    	// Get the latest version number, if any
		    	String[] currentVersions = getVersionNames();
		    	int latestVersion = -1;
		    	if (currentVersions.length != 0) {
		    		latestVersion = getVersionFromName(currentVersions[currentVersions.length - 1]);
		    	}
		    	
		    	// So the latest version for the current file must be one larger
		    	latestVersion++;
		    	
		    	// Rename the current versionedFile to the latest version number - mv versionedFile versions_array[num_versions]
		    	tempFile = new File(directory, getNameFromVersion(latestVersion));
		    	newFile = new File(directory, versionedFileName);
		    	if (!newFile.renameTo(tempFile)) {
		    		throw new IOException("Failed to rename current file " + newFile.getName() + " to latest version " + tempFile.getName());
		    	}

		    	// And rename the temp array to the main versionedFile - mv temp versionedFile
		    	if (!preparedFile.renameTo(versionedFile)) {
		    		// Try to rollback by moving the previous
		    		tempFile.renameTo(versionedFile);
		    		throw new IOException("Failed to rename new file " + preparedFile.getName() + " to current file " + versionedFile.getName());
		    	}
	    	} else if (!preparedFile.renameTo(versionedFile)) {
	    		throw new IOException("Failed to rename new file " + preparedFile.getName() + " to current file " + versionedFile.getName());
	    	}
    	} catch (IOException ioe) {
    		// Rollback on the IO Exception, and then throw it again after
    		rollback();
    		throw ioe;
    	} catch (Exception e) {
    		// General exception, rollback
    		rollback();
    		// And throw a generic exception
    		throw new IOException("Unexpected error committing: " + e.toString());
    	}

    	// and remove the temp versionedFile information, we don't need it.
    	preparedFile = null;
    	
    	// And we can remove any old version if we need to.
    	trimVersions();
    }

    /**
     * This deletes the prepared file, if there is one, and forgets it.
     */
    public void rollback() {
    	if (preparedFile != null) {
    		try {
    			preparedFile.delete();
    		} catch (Throwable t) {
    			// Do nothing 
    		}
    		preparedFile = null;
    	}
    }
    

    /*************************************************************************
     *   Protected methods
     *************************************************************************/
    
    /**
     * This removes older versions of the file. It removes enough
     * to get the count of versions found to equal the maximum number.
     * If there is an exception removing earlier files the exception is
     * ignored, but this stops processing. It starts from the older versions
     * first.
     */
    private void trimVersions() {
    	try {
    		String[] currentVersions = getVersionNames();
    		int max = currentVersions.length;
    		int ver = 0;
    		int startPoint = max - maxVersions;
    		if (startPoint > 0) {
    			for (int i=0; i<startPoint; i++) {
    				File oldVer = new File(directory, currentVersions[i]);
    				oldVer.delete();
    			}
    			ver = startPoint;
    		}
    		
    		// If the currently saved first version isn't 0 then we need to rename files
    		// so that they start at 0
    		// So for each one, work out what the version should be and then rename. Because
    		// the number of files to be saved will decrease, renaming shouldn't cause
    		// collisions.
   			int expectedVer = 0;
    		for (int i=ver; i<max; i++, ver++, expectedVer++) {
    			String oldName = currentVersions[ver];
    	    	int currentVer = getVersionFromName(oldName);
    			if (currentVer != expectedVer) {
    				// Rename this file
    				File oldVer = new File(directory, oldName);
    				File newVer = new File(directory, getNameFromVersion(expectedVer));
    				oldVer.renameTo(newVer);
    			}
    		}
    		
    	} catch (Throwable t) {
    		// It doesn't matter, just stop processing
    	}
    }

}
