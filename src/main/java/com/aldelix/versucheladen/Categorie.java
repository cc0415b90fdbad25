/*
 * Holds one category row from a service response, with a code, names in six languages, type,
 * level, search filter and a modification stamp, all kept as strings. Jackson binds each field to
 * the element name held in the matching XML constant. Values come in through setters that return
 * the same object, and go out through getters ending in X. A new object has every field null until
 * Jackson fills it or init is called.
 */
package com.aldelix.versucheladen;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("WeakerAccess")
public class Categorie
{
    /**
     * The annotations below take their element names from these constants, so changing a constant
     * renames the element that is read and written.
     */
    static public final String XMLcategorieCode = "KategorieCode";
    static public final String XMLcategorieDE = "Kategorie";
    static public final String XMLcategorieEN = "Kategorie_EN";
    static public final String XMLcategorieFR = "Kategorie_FR";
    static public final String XMLcategorieES = "Kategorie_ES";
    static public final String XMLcategorieRU = "Kategorie_RU";
    static public final String XMLtype = "Typ";
    static public final String XMLlevel = "Ebene";
    static public final String XMLsearchFilter = "SuchFilter";
    static public final String XMLlastDateModified  = "Last_Date_Modified";

    public Categorie()
    {
    }

    /**
     * The field names differ from the element names, for example categorieDE is bound to
     * "Kategorie", so these annotations alone decide the mapping.
     */
    @JsonProperty(XMLcategorieCode)
    private String   categorieCode;
    @JsonProperty(XMLcategorieDE)
    private String   categorieDE;
    @JsonProperty(XMLcategorieEN)
    private String   categorieEN;
    @JsonProperty(XMLcategorieFR)
    private String   categorieFR;
    @JsonProperty(XMLcategorieES)
    private String   categorieES;
    @JsonProperty(XMLcategorieRU)
    private String   categorieRU;
    @JsonProperty(XMLtype)
    private String   type;
    @JsonProperty(XMLlevel)
    private String   level;
    @JsonProperty(XMLsearchFilter)
    private String   searchFilter;
    @JsonProperty(XMLlastDateModified)
    private String   lastDateModified;

    public String getCategorieCodeX()
    {
        return categorieCode;
    }

    public String getCategorieDEX()
    {
        return categorieDE;
    }

    public String getCategorieENX()
    {
        return categorieEN;
    }

    public String getCategorieFRX()
    {
        return categorieFR;
    }

    public String getCategorieESX()
    {
        return categorieES;
    }

    public String getTypeX()
    {
        return type;
    }

    public String getLevelX()
    {
        return level;
    }

    public String getSearchFilterX()
    {
        return searchFilter;
    }

    public String getLastDateModifiedX()
    {
        return lastDateModified;
    }

    /**
     * Each setter returns this, so calls can be chained, as in new
     * Categorie().setCategorieCode(c).setLevel(l).
     */
    public Categorie setCategorieCode(String str)
    {
        this.categorieCode = str;
        return (this);
    }

    public Categorie setCategorieDE(String str)
    {
        this.categorieDE = str;
        return (this);
    }

    public Categorie setCategorieEN(String str)
    {
        this.categorieEN = str;
        return (this);
    }

    public Categorie setCategorieFR(String str)
    {
        this.categorieFR = str;
        return (this);
    }

    public Categorie setCategorieES(String str)
    {
        this.categorieES = str;
        return (this);
    }

    public Categorie setType(String str)
    {
        this.type = str;
        return (this);
    }

    public Categorie setLevel(String str)
    {
        this.level = str;
        return (this);
    }

    public Categorie setSearchFilter(String str)
    {
        this.searchFilter = str;
        return (this);
    }

    public Categorie setLastDateModified(String str)
    {
        this.lastDateModified = str;
        return (this);
    }

    public String getCategorieRUX()
    {
        return categorieRU;
    }

    public Categorie setCategorieRU(String str)
    {
        this.categorieRU = str;
        return (this);
    }

    /**
     * init sets all ten fields, the RU name and the modification stamp included, to "". Callers
     * then get empty strings instead of null. It returns this, so new Categorie().init() yields a
     * blank row.
     */
    public Categorie init()
    {
        setCategorieCode("");
        setCategorieDE("");
        setCategorieEN("");
        setCategorieES("");
        setCategorieFR("");
        setCategorieRU("");
        setLastDateModified("");
        setLevel("");
        setSearchFilter("");
        setType("");

        return (this);
    }
}
