package network365.management.slee.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * The base class for version file writers and readers.
 * This keeps track of the name and the directory of the file to be versioned
 * and implements the version name calculations.
 *
 */
class VersionedFile {
	
    /*************************************************************************
     *   Constants
     *************************************************************************/

    /**
     * The maximum number of versions that can be supported by this writers.
     */
	protected static final int MAX_SUPPORTED_VERSIONS = 998;


	
    /*************************************************************************
     *   Properties
     *************************************************************************/

    /**
     * The versionedFile this writers is working with, could be relative
     */
	protected File versionedFile;
	
    /**
     * The name of the versioned file
     */
	protected String versionedFileName;
	
    /**
     * The directory corresponding to where the versionedFile is located.
     */
	protected File directory;

	
    /**
     * The full pathname of the directory.
     */
	protected String directoryName;

    /*************************************************************************
     *   Constructors
     *************************************************************************/

	/**
	 * This creates a versioned file working with the specified File object.
	 * The name string is extracted, and the directory representation is found.
	 * 
	 * @param       file        The versionedFile to work with.
	 */
	VersionedFile(final File file) {
		setFile(file);
	}
	
	/**
	 * This creates a versioned file working with the specified File object.
	 * The name string is extracted, and the directory representation is found.
	 * 
	 * @param       filename        The filename to work with.
	 */
	VersionedFile(final String filename) {
		setName(filename);
	}
	
    /*************************************************************************
     *   File and directory accessors and mutators
     *************************************************************************/

    /**
     * Return the versionedFile this writers is working with, could be relative.
     * 
     * @return      The versionedFile this writers is working with.
     */
	public File getFile() {
		return versionedFile;
	}

    /**
     * Set the versionedFile this writers is working with. This will
     * automatically process the name and directory.
     * 
     * @param       versionedFile       The new versionedFile to work with.
     */
	public void setFile(final File versionedFile) {
		this.versionedFile = versionedFile;
		
		this.versionedFileName = this.versionedFile.getName();
		this.directory = this.versionedFile.getParentFile();
		if (this.directory == null) {
			// A bare filename has no parent, so the current directory stands in and
			// directory.list() in getVersionNames still has a directory to scan.
			this.directory = new File("." + File.separatorChar);
		}
		this.directoryName = this.directory.toString();
	}

    /**
     * Return the name of the versioned file
     * 
     * @return      The name of the versioned file
     */
	public String getName() {
		return versionedFileName;
	}

    /**
     * Set the versionedFile this writers is working with. This will
     * automatically process the name and directory.
     * 
     * @param       filename        The new filename to work with.
     */
	public void setName(final String filename) {
        setFile(new File(filename));
	}
	
    /**
     * Return the full name of the versioned file, where the name includes the path.
     * 
     * @return      The full name of the versioned file, where the name includes the path.
     */
	public String getFullName() {
		return this.versionedFile.toString();
	}
	
    /**
     * Return the name of the directory.
     * 
     * @return      The name of the directory.
     */
	public String getDirectoryName() {
		return this.directoryName;
	}

    /*************************************************************************
     *   Version calculation methods
     *************************************************************************/

    /**
     * Returns the value of a digit, the actual integer equivalent of a char
     * digit. Unlike <code>Character.digit</code> this does not deal with any
     * forms of the digit, only the basic Latin 0-9 digits.
     * 
     * @param       c       The digit to find the value of.
     * 
     * @return      The value of the digit or -1 if it was not a proper digit.
     */
    protected static final int getDigitValue(final char c) {
        if (c >= '0' && c <= '9') {
            return (c - '0');
        } else {
            return -1;
        }
    }
	
    /**
     * Checks the specified name and returns the version number if it looks
     * like a version of this basic versionedFile, otherwise it returns -1 (meaning
     * that it's not a correctly versioned file).
     * 
     * @param       name        The name to search.
     * 
     * @return      The version of the name, or -1 if it wasn't valid.
     */
    protected final int getVersionFromName(final String name) {
        // Find which offset contains the version (the last three digits).
        // The version number should be 3 characters long, right after the
        // filename plus one character for the separator.
        int versionOffset = versionedFileName.length();
        
        // The overall name length should be the filename length plus length 4
        // for the version number plus one character separator.
        if (name.length() != versionOffset + 4) {
            // A valid name is the base name, a '.', then exactly three digits. For "config.xml"
            // (10 characters) only 14-character names pass, such as "config.xml.007".
            return -1;
        }
        
        // Check that the path name is the same as we expect
        if (!name.startsWith(versionedFileName)) {
            return -1;
        }
        
        // Move one forward beyond the separator and proces the version digits
        char separator = name.charAt(versionOffset);
        // The separator must be '.' because getNameFromVersion writes '.'. Any other character at
        // this position rejects the name.
        if (separator != '.') {
            return -1;
        }
        int version = 0;
        for (int i = 1; i <= 3; i++) {
            char digit = name.charAt(versionOffset + i);
            // Only ASCII 0-9 are accepted, so digits from other scripts make the name invalid
            // rather than being read as a version.
            int value = getDigitValue(digit);
            if (value < 0) {
                return -1;
            }
            // The digits are read left to right. "042" gives 0, then 4, then 42, so results always
            // lie in 0..999.
            version = version * 10 + value;
        }
        
        // Now return the value we found
        return version;
    }

    /**
     * Returns the name of a version of the current file. The version number,
     * padded to three digits, is appended to the filename after a '.'
     * separator.
     * 
     * @param       version     The version to get the name for.
     * 
     * @return      The name of the versioned file.
     */
    protected String getNameFromVersion(final int version) {
        if (version < 0) {
            throw new IllegalArgumentException("Version cannot be a negative");
        }

        StringBuffer buf = new StringBuffer(32);
        buf.append(versionedFileName);
        
        buf.append('.');
        // These are two separate checks, not an else-chain. Version 7 gets two zeros ("007"), 42
        // gets one ("042"), and 100 and above get none. Names read back through getVersionFromName
        // only for versions up to 999.
        if (version < 100) {
            buf.append('0');
        } if (version < 10) {
            buf.append('0');
        }
        buf.append(Integer.toString(version));
        
        return buf.toString();
    }
	

    /**
     * Gets an array of the version names in sorted order. 	
     * 
     * @return      The version names.
     * 
     * @throws      SecurityException       Could not read directory.
     */	
	protected String[] getVersionNames() throws SecurityException {
		String[] versions = directory.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (getVersionFromName(name) < 0) {
					return false;
				}
				return true;
			}
		});
		// list() returns null when the directory is missing or unreadable. Callers get an empty
		// array instead.
		if (versions == null) {
			versions = new String[0];
		}
		
		// Every accepted name shares the same prefix and has a fixed three-digit suffix, so string
		// order here equals numeric version order. "x.009" sorts before "x.010".
		Arrays.sort(versions);
		
		return versions;
	}

	
}
