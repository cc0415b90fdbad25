/*
 * Parses a response XML string into a WSResponse by pulling parser events while keeping a stack of
 * the currently open element names. Start tags are pushed and passed to openXMLTag, which creates
 * the response, file lists, category rows and file collection ahead of their content. Text events
 * go to setData, which picks the target field from the top of the stack and the owning file entry
 * from whereisTagLocated. End tags pop the stack. Per-item values land on the last item appended
 * to a list, so input order decides which object a field fills. Set responseXML, call readXML,
 * then read getResponse.
 */
package com.aldelix.versucheladen.XMLProcessor;

import android.icu.text.SimpleDateFormat;
import android.util.Log;
import android.util.Xml;

import com.aldelix.versucheladen.Categorie;
import com.aldelix.versucheladen.FileColl;
import com.aldelix.versucheladen.FileCont;
import com.aldelix.versucheladen.FileProps;
import com.aldelix.versucheladen.WSResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class XMLResponseReader {
    private static final String nameSpace = null;
    private static final String inputEncoding = "UTF-8";

    /**
     * Created once and reused; setInput in readXML restarts it for each document.
     */
    private XmlPullParser parser=null;
    private String responseXML=null;
    private WSResponse response=null;
    /**
     * Names of the open elements, outermost first; the last entry is the innermost tag not yet
     * closed.
     */
    private ArrayList<String> xmlStack=null;

    public XMLResponseReader() {
        this.parser=Xml.newPullParser();
    }

    public XMLResponseReader readXML(){
        // A fresh stack per call, so entries left over from an earlier failed parse cannot
        // misplace tags.
        this.xmlStack=new ArrayList<String>();
        // responseXML must be set before this call: a null value throws here, outside the try, so
        // the exception reaches the caller.
        InputStream bin=new ByteArrayInputStream(this.responseXML.getBytes());
        try {
            // With namespace processing off, getName returns the tag exactly as written, prefix
            // included, so the literal names in the switches match only unprefixed tags.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,false);
            parser.setInput(bin,inputEncoding);
            // next() delivers all text between two tags as one TEXT event with entities expanded,
            // so each setter receives the whole value; comments and processing instructions are
            // skipped.
            while (parser.next()!=XmlPullParser.END_DOCUMENT) {
                switch (parser.getEventType()){
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.END_TAG:
                        // A closing tag pops only when it matches the top of the stack; otherwise
                        // the name is logged and the stack is left unchanged.
                        String tagName=this.xmlStack.get(this.xmlStack.size()-1);
                        if(tagName.equals(this.parser.getName())){
                            this.xmlStack.remove(this.xmlStack.size()-1);
                        }else {
                            Log.e("XMLParseError",this.parser.getName());
                        }
                        break;
                    case XmlPullParser.TEXT:
                        setData();
                        break;
                    case XmlPullParser.START_TAG:
                        // Pushed before openXMLTag runs, so the stack walks there and in setData
                        // see the new tag on top.
                        this.xmlStack.add(this.parser.getName());
                        openXMLTag();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception ends the parse at that point; response keeps whatever was built so
            // far.
            e.printStackTrace();
        }finally {
            try {
                bin.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public void openXMLTag(){
        try {
            // Tags that start a list or an item create it here, so the text of their children has
            // an object to fill; cases that only break create nothing. An exception, such as a
            // child tag arriving while response is still null, is printed and the tag stays on the
            // stack.
            switch (parser.getName()){
                case "versucheladenResponse":
                    // A new root replaces any response passed in through setResponse.
                    this.response=new WSResponse();
                    break;
                case "programVersion":
                    break;
                case "Files":
                    // Each Files tag starts a new empty list, dropping entries from any earlier
                    // Files element.
                    this.response.setNewerFiles(new ArrayList<FileProps>());
                    break;
                case "newerFiles":
                    this.response.getNewerFilesX().add(new FileProps().init());
                    break;
                case "categories":
                    // the category list belongs to the nearest enclosing file entry
                    int ii=this.xmlStack.size()-1;
                    boolean done=false;
                    // Walks from the top of the stack downwards, past categories itself, to the
                    // nearest newerFiles or filecollection tag. For example, with
                    // [versucheladenResponse, filecollection, file, categories], indexes 3 and 2
                    // match nothing and index 1 gives the last FileCont a new list. With neither
                    // tag open, ii drops below 0 and nothing is created.
                    while(!done){
                        if(ii<0){
                            break;
                        }
                        String tag=this.xmlStack.get(ii);
                        switch (tag){
                            case "newerFiles":
                                this.response.getNewerFilesX().get(this.response.getNewerFilesX().size()-1).setCategorie(new ArrayList<String>());
                                done=true;
                                break;
                            case "filecollection":
                                // If no file has been added yet, get(-1) throws and the catch
                                // leaves the category list unset.
                                this.response.getFilecollectionX().getDataX().get(this.response.getFilecollectionX().getDataX().size()-1).setCategorie(new ArrayList<String>());
                                done=true;
                                break;
                            default:
                                break;
                        }
                        ii--;
                    }
                    break;
                case "categorie":
                    break;
                case "hirarchy":
                    // Category rows follow the same pattern: hirarchy starts the list, and each
                    // kategorieen-Zeile appends the Categorie that setData then fills.
                    this.response.setCategories(new ArrayList<Categorie>());
                    break;
                case "kategorieen-Zeile":
                    this.response.getCategoriesX().add(new Categorie().init());
                    break;
                case "KategorieCode":
                    break;
                case "Kategorie":
                    break;
                case "Kategorie_EN":
                    break;
                case "Kategorie_FR":
                    break;
                case "Kategorie_ES":
                    break;
                case "Kategorie_RU":
                    break;
                case "Typ":
                    break;
                case "Ebene":
                    break;
                case "SuchFilter":
                    break;
                case "Last_Date_Modified":
                    break;
                case "filecollection":
                    // Replaces any earlier collection with an empty one, to which each file tag
                    // appends a FileCont.
                    this.response.setFilecollection(new FileColl().init());
                    this.response.getFilecollectionX().setData(new ArrayList<FileCont>());
                    break;
                case "FileColl":
                    break;
                case "file":
                    this.response.getFilecollectionX().getDataX().add(new FileCont().init());
                    break;
                case "filecontent":

                    break;
                case "data":

                    break;
                case "base64":

                    break;
                case "gzipped":

                    break;
                case "fileNotFound":

                    break;
                case "originalFilename":

                    break;
                case "filename":

                    break;
                case "timestamp":

                    break;
                case "fileVersion":

                    break;
                case "productNumber":

                    break;
                case "language":

                    break;
                case "description":

                    break;
                case "title":

                    break;
                case "fileType":

                    break;
                case "applicationName":

                    break;
                case "applicationVersion":

                    break;
                case "request":

                    break;
                case "requesttime":

                    break;
                case "certificate":

                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setData(){
        try {
            // Logs the depth as that many '>' characters before the tag name: a char array of n
            // zero characters becomes a string whose zeros are each replaced by '>', so depth 3
            // with filename on top logs >>>filename. On an empty stack this throws and the catch
            // ends the method.
            Log.d("XMLParseData.",new String(new char[this.xmlStack.size()]).replace("\0",">")+this.xmlStack.get(this.xmlStack.size()-1));
            String dataString=parser.getText();
            // A missing text becomes an empty string, so setters never receive null.
            if(dataString==null){
                dataString="";
            }
            // Looked up for every text event, even where it goes unused; the result is null when
            // no newerFiles or filecollection tag is open.
            FileProps fp=whereisTagLocated();
            // The innermost open tag decides the target field; whitespace between child tags
            // arrives with the parent on top and falls into a case that does nothing.
            switch (this.xmlStack.get(this.xmlStack.size()-1)){
                case "programVersion":
                    break;
                case "Files":

                    break;
                case "newerFiles":

                    break;
                case "categories":

                    break;
                case "categorie":
                    // Adds to the list of the entry found above; with fp null, the
                    // NullPointerException is caught and the value is dropped.
                    fp.getCategorieX().add(dataString);
                    break;
                case "kategorieen-Zeile":

                    break;
                case "KategorieCode":
                    // Fills the Categorie most recently appended by kategorieen-Zeile; before any
                    // row exists, get(-1) throws and the catch drops the value.
                    this.response.getCategoriesX().get(this.response.getCategoriesX().size()-1).setCategorieCode(dataString);
                    break;
                case "Kategorie":
                    this.response.getCategoriesX().get(this.response.getCategoriesX().size()-1).setCategorieDE(dataString);
                    break;
                case "Kategorie_EN":
                    this.response.getCategoriesX().get(this.response.getCategoriesX().size()-1).setCategorieEN(dataString);
                    break;
                case "Kategorie_FR":
                    this.response.getCategoriesX().get(this.response.getCategoriesX().size()-1).setCategorieFR(dataString);
                    break;
                case "Kategorie_ES":
                    this.response.getCategoriesX().get(this.response.getCategoriesX().size()-1).setCategorieES(dataString);
                    break;
                case "Kategorie_RU":
                    this.response.getCategoriesX().get(this.response.getCategoriesX().size()-1).setCategorieRU(dataString);
                    break;
                case "Typ":
                    this.response.getCategoriesX().get(this.response.getCategoriesX().size()-1).setType(dataString);
                    break;
                case "Ebene":
                    this.response.getCategoriesX().get(this.response.getCategoriesX().size()-1).setLevel(dataString);
                    break;
                case "SuchFilter":
                    this.response.getCategoriesX().get(this.response.getCategoriesX().size()-1).setSearchFilter(dataString);
                    break;
                case "Last_Date_Modified":
                    this.response.getCategoriesX().get(this.response.getCategoriesX().size()-1).setLastDateModified(dataString);
                    break;
                case "hirarchy":

                    break;
                case "FileColl":

                    break;
                case "file":

                    break;
                case "filecontent":

                    break;
                case "data":
                    ((FileCont) fp).setData(dataString);
                    break;
                case "base64":
                    ((FileCont) fp).setBase64(Boolean.valueOf(dataString));
                    break;
                case "gzipped":
                    ((FileCont) fp).setGzipped(dataString);
                    break;
                case "fileNotFound":

                    break;
                case "originalFilename":
                    // These setters reach the last newerFiles entry or the last FileCont,
                    // whichever tag is nearer on the stack, so the same field names serve both
                    // sections.
                    fp.setOriginalFilename(dataString);
                    break;
                case "filename":
                    fp.setFilename(dataString);
                    break;
                case "timestamp":
                    fp.setTimestamp(dataString);
                    break;
                case "fileVersion":
                    fp.setFileVersion(dataString);
                    break;
                case "productNumber":
                    fp.setProductNumber(dataString);
                    break;
                case "language":
                    fp.setLanguage(dataString);
                    break;
                case "description":
                    fp.setDescription(dataString);
                    break;
                case "title":
                    fp.setTitle(dataString);
                    break;
                case "fileType":
                    fp.setFileType(dataString);
                    break;
                case "applicationName":
                    fp.setApplicationName(dataString);
                    break;
                case "applicationVersion":
                    fp.setApplicationVersion(dataString);
                    break;
                case "request":
                    this.response.setRequest(dataString);
                    break;
                case "requesttime":
                    // Text that does not fit the pattern throws ParseException, which is caught
                    // below, so requesttime keeps its previous value.
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    this.response.setRequesttime(sdf.parse(dataString));
                    break;
                case "certificate":

                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // walks the open tags upwards to find the file entry the current tag belongs to
    public FileProps whereisTagLocated(){
        FileProps fp=null;
        try {
            // Starts at the innermost open tag and stops at the first newerFiles or
            // filecollection. For example, for [versucheladenResponse, Files, newerFiles,
            // filename], index 3 matches nothing and index 2 returns the last newer file.
            int ii=this.xmlStack.size()-1;
            boolean done=false;
            while(!done){
                if(ii<0){
                    break;
                }
                String tag=this.xmlStack.get(ii);
                switch (tag){
                    case "newerFiles":
                        fp=this.response.getNewerFilesX().get(this.response.getNewerFilesX().size()-1);
                        done=true;
                        break;
                    case "filecollection":
                        FileCont fc=null;
                        ArrayList<FileCont> fcList=this.response.getFilecollectionX().getDataX();
                        // An empty file list yields null instead of an exception, such as for text
                        // placed directly inside filecollection before any file tag.
                        if(fcList.size()!=0){
                            fc=this.response.getFilecollectionX().getDataX().get(this.response.getFilecollectionX().getDataX().size()-1);
                        }
                        // A FileCont is returned as a FileProps, so callers cast it back where
                        // FileCont fields are needed.
                        fp=fc;
                        done=true;
                        break;
                    default:
                        break;
                }
                ii--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when neither tag is open or the lookup threw.
        return fp;
    }


    public String getResponseXML() {
        return responseXML;
    }

    public XMLResponseReader setResponseXML(String responseXML) {
        // Only stored; parsing happens when readXML is called.
        this.responseXML = responseXML;
        return this;
    }

    public WSResponse getResponse() {
        return response;
    }

    public XMLResponseReader setResponse(WSResponse response) {
        // A versucheladenResponse start tag replaces this object, so it is filled directly only
        // when the XML has no such tag.
        this.response = response;
        return this;
    }

    private WSResponse createEmptyResponse(){
        this.response=new WSResponse();
        ArrayList<FileProps> prop=new ArrayList<>();
        FileProps fp=new FileProps();
        fp.setCategorie(new ArrayList<String>());
        prop.add(fp);
        this.response.setNewerFiles(prop);

        ArrayList<Categorie> cat=new ArrayList<>();
        cat.add(new Categorie());
        this.response.setCategories(cat);

        FileColl fileColl=new FileColl();
        ArrayList<FileCont> fileCont=new ArrayList<FileCont>();
        FileCont cont=new FileCont();
        cont.setFileList(new ArrayList<>());
        fileCont.add(cont);
        fileColl.setData(fileCont);

        this.response.setFilecollection(fileColl);
        return this.response;
    }
}
