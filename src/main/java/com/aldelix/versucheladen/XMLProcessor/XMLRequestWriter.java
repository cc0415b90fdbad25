/*
 * Serialises the files listed in a WSRequest into a UTF-8 XML string. The root element is
 * versucheladenRequest, and it holds one requestedFile element per entry inside a Files element.
 * The caller sets the request, calls writeXML, then reads the result from getRequestXML. The
 * setters and writeXML return the writer, so these calls can be chained. The XmlSerializer is
 * created once per instance and pointed at a fresh StringWriter on every writeXML call.
 */
package com.aldelix.versucheladen.XMLProcessor;

import android.util.Xml;

import com.aldelix.versucheladen.FileProps;
import com.aldelix.versucheladen.WSRequest;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class XMLRequestWriter {
    /**
     * A null namespace writes every tag with no namespace prefix or URI.
     */
    private static final String nameSpace = null;
    /**
     * Passed to startDocument, which names it in the XML declaration; the output is a StringWriter
     * of characters, so the encoding only shows up in that declaration.
     */
    private static final String outputEncoding = "UTF-8";

    private XmlSerializer serializer=null;
    /**
     * Holds the document built by the last writeXML call; it is null before the first call and
     * after a call that failed.
     */
    private String requestXML=null;
    /**
     * Must be set before writeXML: with it null the loop throws, the catch swallows the exception,
     * and requestXML stays null.
     */
    private WSRequest request=null;
    private ArrayList<String> xmlStack=null;

    public XMLRequestWriter() {
        // Created once and reused; setOutput in writeXML resets it for each new document.
        this.serializer=Xml.newSerializer();
    }

    public XMLRequestWriter writeXML(){
        // Cleared first so that a failure anywhere below leaves null rather than the previous
        // call's document.
        this.requestXML=null;
        try {
            StringWriter writer=new StringWriter();
            // Each call gets its own buffer, so a new document never appends to an earlier one.
            serializer.setOutput(writer);
            // The true argument marks the document as standalone in the XML declaration.
            serializer.startDocument(outputEncoding,true);
            serializer.startTag(nameSpace,"versucheladenRequest");
            //<versucheladenRequest>

            serializer.startTag(nameSpace,"Files");
            //<requestedFile>
            for (FileProps fp: this.request.getRequestedFileX()) {
                // Children are written in a fixed order, each only when its getter returns
                // non-null. A null field is left out, while an empty string yields an empty
                // element. For example, an entry with only filename "a.txt" becomes
                // <requestedFile><filename>a.txt</filename></requestedFile>.
                serializer.startTag(nameSpace,"requestedFile");
                //<applicationName>
                if(fp.getApplicationNameX()!=null){
                    serializer.startTag(nameSpace,"applicationName");
                    // text() escapes markup characters such as < and &, so values may contain
                    // them.
                    serializer.text(fp.getApplicationNameX());
                    serializer.endTag(nameSpace,"applicationName");
                }
                //<applicationVersion>
                if(fp.getApplicationVersionX()!=null){
                    serializer.startTag(nameSpace,"applicationVersion");
                    serializer.text(fp.getApplicationVersionX());
                    serializer.endTag(nameSpace,"applicationVersion");
                }
                //<description>
                if(fp.getDescriptionX()!=null){
                    serializer.startTag(nameSpace,"description");
                    serializer.text(fp.getDescriptionX());
                    serializer.endTag(nameSpace,"description");
                }
                //<filename>
                if(fp.getFilenameX()!=null){
                    serializer.startTag(nameSpace,"filename");
                    serializer.text(fp.getFilenameX());
                    serializer.endTag(nameSpace,"filename");
                }
                //<fileType>
                if(fp.getFileTypeX()!=null){
                    serializer.startTag(nameSpace,"fileType");
                    serializer.text(fp.getFileTypeX());
                    serializer.endTag(nameSpace,"fileType");
                }
                //<fileVersion>
                if(fp.getFileVersionX()!=null){
                    serializer.startTag(nameSpace,"fileVersion");
                    serializer.text(fp.getFileVersionX());
                    serializer.endTag(nameSpace,"fileVersion");
                }
                //<language>
                if(fp.getLanguageX()!=null){
                    serializer.startTag(nameSpace,"language");
                    serializer.text(fp.getLanguageX());
                    serializer.endTag(nameSpace,"language");
                }
                //<originalFilename>
                if(fp.getOriginalFilenameX()!=null){
                    serializer.startTag(nameSpace,"originalFilename");
                    serializer.text(fp.getOriginalFilenameX());
                    serializer.endTag(nameSpace,"originalFilename");
                }
                //<productNumber>
                if(fp.getProductNumberX()!=null){
                    serializer.startTag(nameSpace,"productNumber");
                    serializer.text(fp.getProductNumberX());
                    serializer.endTag(nameSpace,"productNumber");
                }
                //<timestamp>
                if(fp.getTimestampX()!=null){
                    serializer.startTag(nameSpace,"timestamp");
                    serializer.text(fp.getTimestampX());
                    serializer.endTag(nameSpace,"timestamp");
                }
                //<title>
                if(fp.getTitleX()!=null){
                    serializer.startTag(nameSpace,"title");
                    serializer.text(fp.getTitleX());
                    serializer.endTag(nameSpace,"title");
                }
                serializer.endTag(nameSpace,"requestedFile");
                //</requestedFile>

            }
            serializer.endTag(nameSpace,"Files");
            //</Files>

            serializer.endTag(nameSpace,"versucheladenRequest");
            //</versucheladenRequest>

            serializer.endDocument();
            // After endDocument the buffer holds the complete document, declaration included.
            this.requestXML=writer.toString();

        } catch (Exception e) {
            // Errors are only printed; callers detect a failure by getRequestXML returning null.
            e.printStackTrace();
        }
        return this;
    }

    public String getRequestXML() {
        return requestXML;
    }

    public XMLRequestWriter setRequestXML(String requestXML) {
        // A value set here is replaced, or cleared to null, by the next writeXML call.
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
