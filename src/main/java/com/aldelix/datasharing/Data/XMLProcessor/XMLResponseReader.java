/*
 * Parses an XML response string, set with setResponseXML, using a pull parser created once in the
 * constructor. readXML walks the events and keeps a list of the currently open tag names. It calls
 * openXMLTag for each start tag and setData for each text event, and both read the parser's
 * current position. setData logs each text node with a depth marker built from that list. End tags
 * are checked against the innermost open name.
 */
package com.aldelix.datasharing.Data.XMLProcessor;

import android.util.Log;
import android.util.Xml;

import com.aldelix.versucheladen.WSResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class XMLResponseReader {
    private static final String inputEncoding = "UTF-8";
    private static final String nameSpace = null;    // XML-Namensraum

    private XmlPullParser parser = null;    // XML-Pull-Parser

    private String responseXML = null;    // XML-Response als String
    private WSResponse response = null;    // WS-Response-Objekt

    /**
     * Works as a stack: the innermost open tag is the last entry, pushed on START_TAG and popped
     * on a matching END_TAG.
     */
    private ArrayList<String> xmlStack = null;    // Liste zur Erzeugung von strukturiertem Log


    public XMLResponseReader() {
        parser = Xml.newPullParser();    // XmlPullParser abrufen
    }


    /**
     * Precondition: setResponseXML must have been called. The string is turned into bytes before
     * the try block, so a null responseXML throws a NullPointerException to the caller instead of
     * being caught.
     */
    public XMLResponseReader readXML() {
        // A new list on every call, so tags left open by an earlier parse do not carry over.
        xmlStack = new ArrayList<String>();        // Liste initialisieren
        InputStream inputStream = new ByteArrayInputStream(responseXML.getBytes());    // InputStream aus Antwort-String erzeugen

        try {
            // With namespace processing off, getName returns the tag name as written, including
            // any prefix.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);    // Namespaces werden nicht beachtet
            parser.setInput(inputStream, inputEncoding);    // InputStream zuweisen



            while (parser.next() != XmlPullParser.END_DOCUMENT) {    // Schleife bis zum Ende des XML-Dokuments
                switch (parser.getEventType()) {    // Ermitteln der Art des XML-Events
                    case XmlPullParser.START_TAG:    // Oeffnendes Tag (Event trifft zu bei <a> oder <a/>)
                        xmlStack.add(parser.getName());    // Tag-Namen in Liste ablegen
                        openXMLTag();    // XML-Tag oeffnen

                        break;

                    case XmlPullParser.END_TAG:    // Schliessendes Tag (Event trifft zu, wenn minimal <a/> oder </a>)
                        // On a mismatch the name is logged and the stack is left unchanged, so the
                        // entry stays open for later comparisons.
                        if (xmlStack.get(xmlStack.size() - 1).equals(parser.getName())) {    // Prueft, ob letztes eingetragenes Element mit dem aktuell zu beendenden Tag uebereinstimmt
                            xmlStack.remove(xmlStack.size() - 1);    // Parse-Fehler-Test okay, Eintrag aus Liste loeschen

                        } else {    // Ansonsten
                            Log.e("XMLParseError", parser.getName());    // Parse-Fehler-Test fehlgeschlagen, Fehler ausgeben
                        }

                        break;

                    // Text events also fire for whitespace between tags, so setData runs for those
                    // as well.
                    case XmlPullParser.TEXT:    // Text (Event trifft zu, wenn minimal >a<)
                        setData();    // Inhalt setzen
                        break;

                    default:    // Andere XML-Events (noch nicht unterstuetzt)
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();        // Ausgabe falls Fehler aufgetreten sind
        } finally {
            try {
                inputStream.close();    // InputStream schliessen
            } catch (Exception e) {
                e.printStackTrace();    // Ausgabe falls Fehler aufgetreten sind
            }
        }
        return this;
    }


    /**
     * Called once per start tag, after its name has been pushed, while the parser still sits on
     * that tag. Every name currently falls to the default branch.
     */
    public void openXMLTag() {
        try {
            switch (parser.getName()) {    // Oeffnendes Tag-Element auswaehlen
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();    // Ausgabe falls Fehler aufgetreten sind
        }
    }


    /**
     * Must only run while at least one tag is open, because it reads the last stack entry.
     * Exceptions are printed and swallowed.
     */
    public void setData() {
        try {
            // new String(new char[n]) yields n NUL characters, each replaced by '>'. With the
            // stack [root, item] this logs ">>item".
            Log.d("XMLParseData."
                    , new String(new char[xmlStack.size()]).replace("\0", ">") + xmlStack.get(xmlStack.size() - 1));    // Ausgabe des aktuell abgearbeiteten Tags

            parser.getText();    // Inhalt abrufen, ohne vorher whitespaces zu kuerzen

            switch (xmlStack.get(xmlStack.size() - 1)) {    // Auswahl des Tags
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();    // Ausgabe falls Fehler aufgetreten sind
        }
    }


    public String getResponseXML() {
        return responseXML;
    }


    public XMLResponseReader setResponseXML(String responseXML) {
        this.responseXML = responseXML;
        return this;
    }


    public WSResponse getResponse() {
        return response;
    }


    public XMLResponseReader setResponse(WSResponse response) {
        this.response = response;
        return this;
    }
}
