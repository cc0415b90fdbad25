/*
 * Adds a file's payload to the inherited file properties: the content string, a base64 flag, and
 * gzipped and fileNotFound markers. fileList and the logger are excluded from serialization by the
 * class annotation. init first resets the inherited fields, then blanks the payload fields.
 */
package com.aldelix.versucheladen;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.logging.Logger;

@SuppressWarnings("FieldCanBeLocal")
@JsonRootName(value = "filecontent")
@JsonIgnoreProperties({"fileList","log"})
public class FileCont extends FileProps
{
    static public final String XMLfilecontent="filecontent";
    static public final String XMLbase64="base64";
    static public final String XMLfilecontentdata="data";
    static public final String XMLgzipped="gzipped";
    static public final String XMLfileNotFound="fileNotFound";
    static public final String XMLfileList="fileList";

    // A primitive, so it is false until set, even without init.
    @JsonProperty
    private  boolean base64;
    @JsonProperty
    private String data;
    @JsonProperty
    private String gzipped;
    @JsonProperty
    private String fileNotFound;
    // Ignored by Jackson, so the list exists only in memory. It stays null until setFileList or
    // init is called.
    private ArrayList<String> fileList = null;
    // Each instance gets its own logger reference, and setLog can replace it. It is not
    // serialized.
    private Logger log = Logger.getLogger(FileCont.class.getName());

    public String getDataX()
    {
        return data;
    }

    public FileCont setData(String data)
    {
        this.data = data;
        return (this);
    }

    public boolean isBase64X()
    {
        return base64;
    }

    public FileCont setBase64(boolean base64)
    {
        this.base64 = base64;
        return (this);
    }

    public String getGzippedX()
    {
        return gzipped;
    }

    public FileCont setGzipped(String gzipped)
    {
        this.gzipped = gzipped;
        return (this);
    }

    public String getFileNotFoundX()
    {
        return fileNotFound;
    }

    public FileCont setFileNotFound(String fileNotFound)
    {
        this.fileNotFound = fileNotFound;
        return (this);
    }

    public ArrayList<String> getFileListX()
    {
        return fileList;
    }

    public FileCont setFileList(ArrayList<String> fileList)
    {
        this.fileList = fileList;
        return (this);
    }

    public Logger getLogX()
    {
        return log;
    }

    public FileCont setLog(Logger log)
    {
        this.log = log;
        return (this);
    }

    // Returns FileCont, so a chain that starts with init keeps the subtype. Each call gives
    // fileList a new empty list, so a list handed out earlier keeps its contents.
    @Override
    public FileCont init()
    {
        super.init();

        setBase64(false);
        setData("");
        setFileList(new ArrayList<>());
        setFileNotFound("");
        setGzipped("");
        return (this);
    }

}
