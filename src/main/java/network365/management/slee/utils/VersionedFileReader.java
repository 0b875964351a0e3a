package network365.management.slee.utils;

import java.io.File;
import java.io.IOException;

/**
 * An object to perform preparation reading whilst maintaining versions of a file.
 * This will prepare reading a file and any versions of it.
 *
 */
public class VersionedFileReader extends VersionedFile {
	
    /*************************************************************************
     *   Properties
     *************************************************************************/
    
    /**
     * An array of the versions to read
     */
    private String[] versions;
    /**
     * The current index into the version array
     */
    private int versionIdx = -1;

   

    /*************************************************************************
     *   Constructors
     *************************************************************************/

	/**
	 * This creates a versioned file working with the specified File object.
	 * The name string is extracted, and the directory representation is found.
	 * 
	 * @param       file        The file to work with.
	 */
	public VersionedFileReader(final File file) {
		super(file);
	}
	
	/**
	 * This creates a versioned file working with the specified File object.
	 * The name string is extracted, and the directory representation is found.
	 * 
	 * @param       filename    The name of the file to work with.
	 */
	public VersionedFileReader(final String filename) {
		super(filename);
	}
	
    
    /*************************************************************************
     *   File preparation and commit/rollback methods
     *************************************************************************/
    

    /**
     * Prepares the directory for the file, ensuring that the directory is a directory.
     * If it didn't exist, this will throw an exception.
     *  
     * @throws      IOException         The preparation failed
     * @throws      SecurityException   The preparation failed
     */
    public void prepareDirectory() throws IOException, SecurityException {
    	// Ensure the directory exists
    	if (!directory.exists()) {
    		String msg = "The directory " + directoryName + " for file " +
    				versionedFileName + " does not exist";
    		throw new IOException(msg);
    	}
    	
    	// Ensure the directory is a directory
    	if (!directory.isDirectory()) {
    		String msg = "The directory " + directoryName + " for file " +
				versionedFileName + " is not a directory!";
    		throw new IOException(msg);
    	}

    	// Ensure the directory is readable
    	if (!directory.canRead()) {
    		String msg = "The directory " + directoryName + " for file " +
				versionedFileName + " is not readable";
    		throw new IOException(msg);
    	}
    }
    

    /**
     * Prepares the file for reading. The names array of the versions is
     * created and, if the main file cannot be read, this goes back through
     * the versions until a readable one is found, otherwise if no file
     * could be found throw an IOException.
     * 
     * @return		The file to read as the "current" file.
     * 
     * @throws      IOException         The preparation failed
     * @throws      SecurityException   The preparation failed
     */
    public File prepare() throws IOException, SecurityException {
		// If the versions were prepared then remove them
		if (versions != null) {
			reset();
		}
		
		// Ensure that the directory is prepared
		prepareDirectory();

		versions = getVersionNames();
		versionIdx = versions.length;
		
		// If the file cannot be read, fall back to the latest readable version
		if (!versionedFile.exists() || !versionedFile.canRead()) {
			File out = previous();
			if (out == null) {
				throw new IOException("Could not find a version of " + versionedFileName);
			}
			return out;
		}

		// We can read the versionedFile, so return it.
		return versionedFile;
    }

    /**
     * Get the file of the previous readable version of the file.
     * If there is no previous version, or none could be read
     * this will return null to indicate that there are no more versions
     * available.
     * 
     * @return		The previous version file, if there was one, or null if not.
     */
    public File previous() {
    	for(;;) {
    		if (versionIdx <= 0) {
    			return null;
    		}
    		// Decrement the version index and get the file for that version
	    	versionIdx--;
			File out = new File(directory, versions[versionIdx]);
			// Ensure that the file version is readable
			if (out.exists() && out.canRead()) {
	    		return out;
	    	}
    	}
    }

    /**
     * This resets the names array and the version index.
     */
    public void reset() {
       	versions = null;
       	versionIdx = -1;
    }
    
}
