/*
 * SAX handler that appends one MobileAd per ad element to the caller's list, copying its four URL
 * attributes. It never clears the list, so the caller must empty it between parses.
 */
package net.daum.mobilead.protocol;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 광고 XML을 읽어 ad 원소마다 MobileAd를 리스트에 더한다.
 * <ads><ad type="B" img="URL" bgimg="URL" typeimg="URL"/></ads>
 */
public class XMLContentHandler extends DefaultHandler
{
	private ArrayList<MobileAd> arrAds = null;

	public XMLContentHandler(ArrayList<MobileAd> in_adsList)
	{
		arrAds = in_adsList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// Whether SAX fills qName or localName depends on whether the parser is namespace-aware,
		// so both are checked.
		if ("ad".equals(qName) || "ad".equals(localName)) {
			MobileAd ad = new MobileAd();
			ad.type = attributes.getValue("type");
			ad.imgUrl = attributes.getValue("img");
			ad.bgimgUrl = attributes.getValue("bgimg");
			ad.ctypeimgUrl = attributes.getValue("typeimg");
			arrAds.add(ad);
		}
	}
}
