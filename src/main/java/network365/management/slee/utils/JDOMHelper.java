package network365.management.slee.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public final class JDOMHelper {

    /*************************************************************************
     *   Properties
     *************************************************************************/
	/**
	 * A sample set of comments describing an automatically generated file.
	 */
	public static final String[] GENERATED_FILE_COMMENTS = new String[] {
				"***************************************************************************",
				"                 THIS IS AN AUTOMATICALLY GENERATED FILE",
				"            PLEASE DO NOT EDIT BY HAND OR CHANGES MAY BE LOST!",
				"***************************************************************************",
			};

    /**
     * The buffer size to use for streams.
     */
	private static int STREAM_BUFFER_SIZE = 2048;
	
	/**
	 * The default line separator for the platform.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	
    /*************************************************************************
     *   Constructors
     *************************************************************************/

	/**
	 * Private constructor.
	 */
	private JDOMHelper() {
	}

    /*************************************************************************
     *   Save and retrieval methods
     *************************************************************************/

	/**
	 * Creates a comment based on lines of text. A string of lines of text
	 * are filled into the comment, and if any of the lines are null then
	 * that line will be filled with "Generated on: ..." the date of
	 * generation.
	 * 
	 * @param       lines       The lines to add to the comment.
	 * @return      A comment filled with the lines.
	 */
	public static Comment makeComment(final String[] lines) {
		StringBuffer buf = new StringBuffer(512);
		buf.append(LINE_SEPARATOR);
		for (int i = 0; i < lines.length; i++) {
			buf.append("  ");
			if (lines[i] != null) {
				buf.append(lines[i]);
			} else {
				buf.append("Generated on: ");
				buf.append((new Date()).toString());
			}
			buf.append(LINE_SEPARATOR);
		}
		return new Comment(buf.toString());
	}

	/**
	 * Loads a file using JDOM. The stream passed in is parsed and
	 * the root element is returned. All the information that it contains
	 * will thus be in JDOM sub-elements.
	 *
	 * @param       is        The input stream to parse.
	 * @return      The root element parsed.
	 * @throws      JDOMException       There was a problem loading the configuration.
	 */
	public static Element load(InputStream is) throws JDOMException {
		// Make sure the input stream is buffered.
		if (!(is instanceof BufferedInputStream)) {
			is = new BufferedInputStream(is, STREAM_BUFFER_SIZE);
		}

		// Create the SAX builder and load the data
		SAXBuilder builder = new SAXBuilder();
		// Do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = builder.build(is);

		// Return the root element of the configuration
		return doc.getRootElement();
	}

	/**
	 * Loads a file using JDOM. The file passed in is loaded, parsed and
	 * the root element is returned. All the information that it contains
	 * will thus be in JDOM sub-elements.
	 *
	 * @param       in        The file to load.
	 * @return      The root element parsed.
	 * @throws      JDOMException		The load failed for some reason.
	 */
	public static Element load(File in) throws JDOMException {
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(in);
			return load(fin);
		} catch (FileNotFoundException e) {
			throw new JDOMException("The file " + in.toString() + " could not be found");
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
				}
			}
		}
	}
	

	/**
	 * Saves a file using JDOM. The root element is saved to the output
	 * stream, with comments at the front if the comments are defined.
	 *
	 * @param       root        The root element to save.
	 * @param       comments    An optional array of lines for comments.
	 * @param       os          The stream to save to.
	 * @throws      IOException         The file could not be saved for some reason.
	 */
	public static void save(Element root, String[] comments, OutputStream os) throws IOException {
		Document doc;

		// Create a document if we have comments
		if (comments != null) {
			List content = new ArrayList();
			content.add(makeComment(comments));
			content.add(root);
			doc = new Document(content);
		} else {
			doc = new Document(root);
		}

		// Create an XML outputter
		XMLOutputter out = new XMLOutputter("  ", true);
		out.setLineSeparator(LINE_SEPARATOR);

		// Make sure the stream is buffered.
		if (!(os instanceof BufferedOutputStream)) {
			os = new BufferedOutputStream(os, STREAM_BUFFER_SIZE);
		}

		// Save the file
		try {
			out.output(doc, os);
			os.flush();
			os.close();
			os = null;
		} catch (IOException ex) {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ex2) { }
				os = null;
			}
			throw ex;
		}
	}

	/**
	 * Saves a file using JDOM. The root element is saved to the file,
	 * with comments at the front if the comments are defined.
	 *
	 * @param       root        The root element to save.
	 * @param       comments    An optional array of lines for comments.
	 * @param       out         The file to save to.
	 * @throws      IOException         The file could not be saved for some reason.
	 */
	public static void save(Element root, String[] comments, File out) throws IOException {
		save(root, comments, new FileOutputStream(out));
	}	
	

	/**
	 * Saves a file using JDOM. The root element is saved to the file.
	 *
	 * @param       root        The root element to save.
	 * @param       out         The file to save to.
	 * @throws      IOException         The file could not be saved for some reason.
	 */
	public static void save(Element root, File out) throws IOException {
		save(root, null, new FileOutputStream(out));
	}	

}
