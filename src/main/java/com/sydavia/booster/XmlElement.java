/*
 * Keeps the text inside an XML string's first element, for example true from
 * <boolean>true</boolean>; malformed XML or a nested child tag makes parsing throw and leaves
 * getText null.
 */
package com.sydavia.booster;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class XmlElement {

    private String mText;

    public XmlElement(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            parser.nextTag();
            mText = parser.nextText();
        } catch (Exception e) {
            // An unreadable answer leaves the text null
        }
    }

    public String getText() {
        return mText;
    }
}
