/*
 * Request sent under the root element versucheladenRequest. It adds requested files, a program
 * version and mail settings to the shared base fields. Each requested file is written as a
 * requestedFile element inside a Files wrapper.
 */
package com.aldelix.versucheladen;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;

import java.util.ArrayList;

@JsonRootName(value = "versucheladenRequest")
public class WSRequest extends RequesResponseBase
{
    static public final String XMLversucheladenRequest = "versucheladenRequest";

    static public final String XMLrequestedFileWrapper = "Files";
    static public final String XMLrequestedFile = "requestedFile";
    /**
     * Serializes as Files with one requestedFile child per list item. An empty list gives a Files
     * element with no children.
     */
    @JsonProperty
    @JacksonXmlElementWrapper(localName = XMLrequestedFileWrapper)
    private ArrayList<FileProps> requestedFile = null;
    @JsonProperty
    private String programVersion;
    @JsonProperty
    private SendMailProps sendMail;

    public WSRequest()
    {
        super();
    }
    /**
     * Stores the list reference as given, so changes the caller makes to that list later appear in
     * the request.
     */
    public void setRequestedFiles(ArrayList<FileProps> files)
    {
        requestedFile = files;
    }

    public ArrayList<FileProps> getRequestedFileX()
    {
        return requestedFile;
    }

    public String getProgramVersionX()
    {
        return programVersion;
    }

    public SendMailProps getSendMailX()
    {
        return sendMail;
    }

}
