/*
 * Describes one file under the root element "file": application name and version, current and
 * earlier file name, timestamp, language, product number, file version, title, description, type
 * and a category list. Jackson binds each field by its own name, except the category list, which
 * is bound to "categories". Some setters return nothing and others return this, so only the latter
 * can be chained. init blanks ten text fields but leaves fileType and the category list as they
 * were.
 */
package com.aldelix.versucheladen;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
@JsonRootName(value = "file")
public class FileProps
{
    /**
     * Also returned by the static getter at the end of the class.
     */
    static public final String FILETYPEEXPERIMENT = "Experiment";

    static public final String XMLfilename = "filename";
    static public final String XMLoriginalFilename = "originalFilename";
    static public final String XMLFilePropsCategorieWrapper = "categories";
    static public final String XMLFilePropsCategorie = "categorie";
    static public final String XMLapplicationName = "applicationName";
    static public final String XMLapplicationVersion = "applicationVersion";
    static public final String XMLtimestamp = "timestamp";
    static public final String XMLlanguage = "language";
    static public final String XMLproductNumber = "productNumber";
    static public final String XMLfileVersion = "fileVersion";
    static public final String XMLtitle = "title";
    static public final String XMLdescription = "description";
    static public final String XMLfileType = "fileType";

    @JsonProperty
    private String applicationName;
    @JsonProperty
    private String applicationVersion;
    @JsonProperty
    private String  filename;
    @JsonProperty
    private String  originalFilename;
    @JsonProperty
    private String timestamp;
    @JsonProperty
    private String language;
    @JsonProperty
    private String productNumber;
    @JsonProperty
    private String fileVersion;
    @JsonProperty
    private String title;
    @JsonProperty
    private String description;
    @JsonProperty
    private String fileType;
    /**
     * Bound to the element "categories", not to the field name "categorie".
     */
    @JsonProperty(XMLFilePropsCategorieWrapper)
    private ArrayList<String> categorie;

    public FileProps()
    {
    }

    public String getApplicationNameX()
    {
        return applicationName;
    }

    public String getApplicationVersionX()
    {
        return applicationVersion;
    }

    public String getFileTypeX()
    {
        return fileType;
    }

    /**
     * The setters for product number, language, timestamp and file version return void, so they
     * end a chain.
     */
    public void setProductNumber(String str)
    {
        this.productNumber = str;
    }

    public String getProductNumberX()
    {
        return productNumber;
    }

    public void setLanguage(String str)
    {
        this.language = str;
    }

    public String getLanguageX()
    {
        return language;
    }

    public String getFilenameX()
    {
        return filename;
    }

    public String getOriginalFilenameX()
    {
        return originalFilename;
    }

    public void setTimestamp(String str)
    {
        this.timestamp = str;
    }

    public String getTimestampX()
    {
        return timestamp;
    }

    public ArrayList<String> getCategorieX()
    {
        return categorie;
    }

    public void setFileVersion(String str)
    {
        this.fileVersion = str;
    }

    public String getFileVersionX()
    {
        return fileVersion;
    }

    public String getDescriptionX()
    {
        return description;
    }

    public String getTitleX()
    {
        return title;
    }

    /**
     * The chainable setters return FileProps, so calling one on a FileCont gives back the base
     * type.
     */
    public FileProps setOriginalFilename(String str)
    {
        this.originalFilename = str;
        return( this );
    }

    public FileProps setFilename(String str)
    {
        this.filename = str;
        return( this );
    }

    public FileProps setCategorie(ArrayList<String> categorie)
    {
        this.categorie = categorie;
        return( this );
    }

    public FileProps setDescription(String str)
    {
        this.description = str;
        return( this );
    }

    public FileProps setTitle(String title)
    {
        this.title = title;
        return( this );
    }

    public FileProps setFileType(String str)
    {
        fileType = str;
        return( this );
    }

    public FileProps setApplicationName(String str)
    {
        this.applicationName = str;
        return( this );
    }

    public FileProps setApplicationVersion(String str)
    {
        this.applicationVersion = str;
        return( this );
    }

    /**
     * All string fields except fileType are set to "". fileType and categorie stay null unless
     * they were set before.
     */
    public FileProps init()
    {
        setApplicationName("");
        setApplicationVersion("");
        setDescription("");
        setFilename("");
        setFileVersion("");
        setLanguage("");
        setOriginalFilename("");
        setProductNumber("");
        setTimestamp("");
        setTitle("");

        return( this );
    }

    public static String getFILETYPEEXPERIMENT() {
        return FILETYPEEXPERIMENT;
    }
}
