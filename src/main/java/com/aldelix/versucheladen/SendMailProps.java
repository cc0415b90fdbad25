/*
 * Carries mail settings under the root element sendMail. fromEmail starts with a fixed sender
 * address and is excluded from serialization by the class annotation.
 */
package com.aldelix.versucheladen;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName(value = "sendMail")
@JsonIgnoreProperties("fromEmail")
public class SendMailProps
{
    private String mailToMail;
    private String mailUserID;
    private String mailUserPWD;
    private String mailMessage;
    private String fromEmail = "noreply@mail.example";
    private String mailSubject;

    public SendMailProps()
    {
        super();
    }
}
