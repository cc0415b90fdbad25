/*
 * Holds the fields shared by the request and response types: request text, request time,
 * certificate and cookie. All of them start null. Setters return this for chaining. init sets the
 * three string fields to "" but leaves requesttime null.
 */
package com.aldelix.versucheladen;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class RequesResponseBase
{
    static public final String XMLrequest = "request";
    static public final String XMLrequesttime = "requesttime";
    static public final String XMLcertificate = "certificate";
    static public final String XMLcookie = "cookie";

    @JsonProperty
    private String request = null;
    // Stored as a java.util.Date, so how it appears in the output depends on the mapper's date
    // settings.
    @JsonProperty
    private Date requesttime = null;
    @JsonProperty
    private String certificate = null;
    @JsonProperty
    private String cookie = null;

    public String getRequestX()
    {
        return request;
    }

    public RequesResponseBase setRequest(String request)
    {
        this.request = request;
        return (this);
    }

    public Date getRequesttimeX()
    {
        return requesttime;
    }

    public RequesResponseBase setRequesttime(Date requesttime)
    {
        this.requesttime = requesttime;
        return (this);
    }

    public String getCertificateX()
    {
        return certificate;
    }

    public RequesResponseBase setCertificate(String certificate)
    {
        this.certificate = certificate;
        return (this);
    }

    public String getCookieX()
    {
        return cookie;
    }

    public RequesResponseBase setCookie(String cookie)
    {
        this.cookie = cookie;
        return (this);
    }

    // Only certificate, cookie and request are blanked. requesttime keeps its value, which is null
    // on a new object.
    public RequesResponseBase init()
    {
        setCertificate("");
        setCookie("");
        setRequest("");
        return( this );
    }
}
