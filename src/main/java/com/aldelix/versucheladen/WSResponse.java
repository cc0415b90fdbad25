/*
 * Response read under the root element versucheladenResponse. It carries a file collection, a list
 * of newer files, a program version and the category rows. Both lists have wrapper elements, so
 * newer files sit inside Files and categories inside hirarchy. init resets the base strings and
 * programVersion, and leaves the collection and both lists null.
 */
package com.aldelix.versucheladen;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;

import java.util.ArrayList;

@JsonRootName(value = "versucheladenResponse")
public class WSResponse extends RequesResponseBase
{
    static public final String XMLversucheladenResponse = "versucheladenResponse";
    static public final String XMLprogramVersion = "programVersion";
    static public final String XMLfilecollection = "filecollection";
    static public final String XMLnewerFilesWrapper = "Files";
    static public final String XMLnewerFiles = "newerFiles";
    static public final String XMLcategoriesWrapper = "hirarchy";
    static public final String XMLcategories = "kategorieen-Zeile";

    /**
     * Bound under its field name "filecollection", which equals XMLfilecollection.
     */
    @JsonProperty
    private FileColl filecollection = null;
    /**
     * Read from Files, with one newerFiles child per FileProps.
     */
    @JsonProperty(XMLnewerFiles)
    @JacksonXmlElementWrapper(localName = XMLnewerFilesWrapper)
    private ArrayList<FileProps> newerFiles = null;
    @JsonProperty
    private String programVersion;
    /**
     * Read from hirarchy, with one kategorieen-Zeile child per Categorie row.
     */
    @JsonProperty(XMLcategories)
    @JacksonXmlElementWrapper(localName = XMLcategoriesWrapper)
    private ArrayList<Categorie> categories = null;

    public WSResponse()
    {
        super();
    }
    public FileColl getFilecollectionX()
    {
        return filecollection;
    }

    public ArrayList<Categorie> getCategoriesX()
    {
        return categories;
    }

    public WSResponse setCategories(ArrayList<Categorie> categories)
    {
        this.categories = categories;
        return (this);
    }

    public void setFilecollection(FileColl filecollection)
    {
        this.filecollection = filecollection;
    }

    public ArrayList<FileProps> getNewerFilesX()
    {
        return newerFiles;
    }

    public WSResponse setNewerFiles(ArrayList<FileProps> newerFiles)
    {
        this.newerFiles = newerFiles;
        return (this);
    }
    public String getProgramVersionX()
    {
        return programVersion;
    }

    public WSResponse setProgramVersion(String programVersion)
    {
        this.programVersion = programVersion;
        return (this);
    }


    /**
     * super.init blanks the base strings, then programVersion is set to "". The covariant return
     * keeps the WSResponse type for chaining.
     */
    @Override
    public WSResponse init()
    {
        super.init();
        setProgramVersion("");

        return( this );
    }
}
