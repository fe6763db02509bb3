/*
 * SAX callbacks that copy the trimmed text of each recognised element into the UserAuth given to
 * the constructor. The shared text buffer is cleared at every start tag and again after every end
 * tag, so the value stored for an element is only the text read since the last tag boundary.
 */
package com.sellania.paysdk.install;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析 uainfo.xml：元素名与 UserAuth 的字段同名，如 &lt;deviceNum&gt;、&lt;huanId&gt;、&lt;TM&gt;
 */
public class AuInfoXMLHandler extends DefaultHandler {

	private UserAuth userAuth;
	private StringBuilder text = new StringBuilder();

	public AuInfoXMLHandler(UserAuth userAuth) {
		this.userAuth = userAuth;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Without namespace processing the parser may pass an empty localName, so the qualified
		// name is used instead.
		String name = localName.length() > 0 ? localName : qName;
		String value = text.toString().trim();
		// Names are matched case-sensitively, so "TM" must be upper case. Unknown elements are
		// ignored, and a repeated element overwrites the value stored before.
		if (name.equals("deviceNum")) {
			userAuth.setDeviceNum(value);
		} else if (name.equals("didToken")) {
			userAuth.setDidToken(value);
		} else if (name.equals("activeKey")) {
			userAuth.setActiveKey(value);
		} else if (name.equals("huanToken")) {
			userAuth.setHuanToken(value);
		} else if (name.equals("devModel")) {
			userAuth.setDevModel(value);
		} else if (name.equals("huanId")) {
			userAuth.setHuanId(value);
		} else if (name.equals("TM")) {
			userAuth.setTM(value);
		}
		text.setLength(0);
	}
}
