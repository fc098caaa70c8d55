/*
 * Reads a UTF-8 XML stream with Android's pull parser and builds one AccountInfo for each user
 * element, filling it from the text of its name and password child elements. The single parse loop
 * walks the events in order. It keeps the account being built in a local variable from the user
 * start tag until the matching end tag.
 */
package com.lorretra.xysdk.tools;

import android.util.Xml;

import com.lorretra.xysdk.bean.AccountInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AccountXmlParser {

    /**
     * The list is created on the START_DOCUMENT event, so a document with no user elements yields
     * an empty list rather than null.
     */
    public List<AccountInfo> parse(InputStream inputStream) throws Exception {
        List<AccountInfo> accounts = null;
        AccountInfo account = null;
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(inputStream, "UTF-8");

        int event = pullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    accounts = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if ("user".equals(pullParser.getName())) {
                        account = new AccountInfo();
                    } else if ("name".equals(pullParser.getName())) {
                        // Advancing once moves from the start tag to its text event, so for an
                        // element such as name containing abc, getText returns abc; the outer
                        // loop's next() then passes over the closing tag.
                        pullParser.next();
                        account.setName(pullParser.getText());
                    } else if ("password".equals(pullParser.getName())) {
                        pullParser.next();
                        account.setPassword(pullParser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("user".equals(pullParser.getName())) {
                        assert accounts != null;
                        // Adding and then clearing the account on the user end tag means any later
                        // name or password fields start a fresh account.
                        accounts.add(account);
                        account = null;
                    }
                    break;
            }
            event = pullParser.next();
        }

        return accounts;
    }

    public String serialize(List<AccountInfo> accounts) throws Exception {
        return null;
    }
}
