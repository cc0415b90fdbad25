/*
 * Builds an XML request document from the WSRequest set with setRequest, using a serializer
 * created once in the constructor. writeXML walks the request's FileProps list and writes one
 * requestedFile element per entry inside versucheladenRequest/Files. Each non-null property
 * becomes its own child element. The finished text is stored for getRequestXML, so callers chain
 * setRequest(...).writeXML().getRequestXML(). Any failure is printed and leaves the result null.
 */
package com.aldelix.datasharing.Data.XMLProcessor;

import android.util.Xml;

import com.aldelix.versucheladen.FileProps;
import com.aldelix.versucheladen.WSRequest;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class XMLRequestWriter {
    private static final String outputEncoding = "UTF-8";
    /**
     * A null namespace makes every startTag/endTag write plain, unprefixed element names.
     */
    private static final String nameSpace = null;    // XML-Namensraum

    /**
     * The same serializer is reused on every writeXML call; setOutput points it at a fresh
     * StringWriter each time, so earlier output is not appended to.
     */
    private XmlSerializer serializer = null;    // XML-serializer

    /**
     * Holds the text from the last writeXML run, or null when that run threw or has not happened
     * yet.
     */
    private String requestXML = null;    // XML-Request als String
    private WSRequest request = null;    // WS-Request-Objekt

    private ArrayList<String> xmlStack = null;

    public XMLRequestWriter() {
        serializer = Xml.newSerializer();    // XmlSerializer abrufen
    }


    /**
     * Precondition: setRequest must have been called first. With a null request, getRequestedFileX
     * throws inside the try; the exception is printed, requestXML stays null and the call still
     * returns this.
     */
    public XMLRequestWriter writeXML() {
        // Cleared first so a failed run can never leave the XML of an earlier request behind.
        requestXML = null;
        try {

            StringWriter stringWriter = new StringWriter();        // XML-Writer initialisieren

            serializer.setOutput(stringWriter);

            // Writes the XML declaration with UTF-8 and standalone="yes" before the root element.
            serializer.startDocument(outputEncoding, true);

            serializer.startTag(nameSpace, "versucheladenRequest");
            {
                serializer.startTag(nameSpace, "Files");
                {
                    // An empty list still produces the Files element, just with no requestedFile
                    // children.
                    for (FileProps file : request.getRequestedFileX()) {
                        serializer.startTag(nameSpace, "requestedFile");
                        {
                            // A null property is left out entirely rather than written as an empty
                            // element. Child order is fixed by these blocks. For example, a file
                            // with only filename "a.xml" set becomes
                            // <requestedFile><filename>a.xml</filename></requestedFile>.
                            if (file.getApplicationNameX() != null) {
                                serializer.startTag(nameSpace, "applicationName");
                                serializer.text(file.getApplicationNameX());
                                serializer.endTag(nameSpace, "applicationName");
                            }
                            if (file.getApplicationVersionX() != null) {
                                serializer.startTag(nameSpace, "applicationVersion");
                                serializer.text(file.getApplicationVersionX());
                                serializer.endTag(nameSpace, "applicationVersion");
                            }
                            if (file.getDescriptionX() != null) {
                                serializer.startTag(nameSpace, "description");
                                serializer.text(file.getDescriptionX());
                                serializer.endTag(nameSpace, "description");
                            }
                            if (file.getFilenameX() != null) {
                                serializer.startTag(nameSpace, "filename");
                                serializer.text(file.getFilenameX());
                                serializer.endTag(nameSpace, "filename");
                            }
                            if (file.getFileTypeX() != null) {
                                serializer.startTag(nameSpace, "fileType");
                                serializer.text(file.getFileTypeX());
                                serializer.endTag(nameSpace, "fileType");
                            }
                            if (file.getFileVersionX() != null) {
                                serializer.startTag(nameSpace, "fileVersion");
                                serializer.text(file.getFileVersionX());
                                serializer.endTag(nameSpace, "fileVersion");
                            }
                            if (file.getLanguageX() != null) {
                                serializer.startTag(nameSpace, "language");
                                serializer.text(file.getLanguageX());
                                serializer.endTag(nameSpace, "language");
                            }
                            if (file.getOriginalFilenameX() != null) {
                                serializer.startTag(nameSpace, "originalFilename");
                                serializer.text(file.getOriginalFilenameX());
                                serializer.endTag(nameSpace, "originalFilename");
                            }
                            if (file.getProductNumberX() != null) {
                                serializer.startTag(nameSpace, "productNumber");
                                serializer.text(file.getProductNumberX());
                                serializer.endTag(nameSpace, "productNumber");
                            }
                            if (file.getTimestampX() != null) {
                                serializer.startTag(nameSpace, "timestamp");
                                serializer.text(file.getTimestampX());
                                serializer.endTag(nameSpace, "timestamp");
                            }
                            if (file.getTitleX() != null) {
                                serializer.startTag(nameSpace, "title");
                                serializer.text(file.getTitleX());
                                serializer.endTag(nameSpace, "title");
                            }
                        }
                        serializer.endTag(nameSpace, "requestedFile");
                    }
                }
                serializer.endTag(nameSpace, "Files");
            }
            serializer.endTag(nameSpace, "versucheladenRequest");

            // endDocument flushes the serializer into the StringWriter, so the string must be
            // taken after this call and not before.
            serializer.endDocument();
            requestXML = stringWriter.toString();
        } catch (Exception e) {
            // Errors are only printed, never rethrown; callers detect failure by getRequestXML
            // returning null.
            e.printStackTrace();        // Ausgabe falls Fehler aufgetreten sind
        }
        return this;
    }


    public String getRequestXML() {
        return requestXML;
    }


    /**
     * A value set here is discarded by the next writeXML, which resets the field before
     * serializing.
     */
    public XMLRequestWriter setRequestXML(String requestXML) {
        this.requestXML = requestXML;
        return this;
    }


    public WSRequest getRequest() {
        return request;
    }


    public XMLRequestWriter setRequest(WSRequest request) {
        this.request = request;
        return this;
    }


}
