/*
 * Collects file contents under the root element FileColl. The constructor starts data as an empty
 * list. setOneFile stores the file it is given and also appends it to data, so data gathers every
 * file passed that way, while oneFile keeps only the last one. srcPATH is excluded from
 * serialization by the class annotation.
 */
package com.aldelix.versucheladen;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;

@JsonRootName(value = "FileColl")
@JsonIgnoreProperties("srcPATH")
public class FileColl
{
    static public final String XMLFileColl = "FileColl";
    static public final String XMLdata = "data";
    static public final String XMLoneFile = "file";

    String srcPATH = "";

    private ArrayList<FileCont> data       = null;
    @JsonProperty(value = XMLoneFile)
    private FileCont oneFile = null;

    public FileColl()
    {
        setData(new ArrayList<FileCont>());
    }

    public FileCont getOneFileX()
    {
        return oneFile;
    }

    /**
     * Needs data to be non-null, so a prior setData(null) makes this throw. Passing the same file
     * twice appends it twice.
     */
    public FileColl setOneFile(FileCont oneFile)
    {
        this.oneFile = oneFile;
        this.data.add(oneFile);

        return (this);
    }

    public void setData(ArrayList<FileCont> data)
    {
        this.data = data;
    }

    public ArrayList<FileCont> getDataX()
    {
        return data;
    }

    public String getSrcPATHX()
    {
        return (this.srcPATH);
    }

    public FileColl setSrcPATH(String srcPATH)
    {
        this.srcPATH = srcPATH;
        return (this);
    }

    /**
     * Only srcPATH is reset. data and oneFile keep their current contents.
     */
    public FileColl init()
    {
        setSrcPATH("");
        return this;
    }

}
