/*
 * Plain holder whose package-private fields are filled directly by the same package. A field stays
 * null when its attribute is absent or its image is not fetched.
 */
package net.daum.mobilead.protocol;

/**
 * 서버가 보낸 광고 하나. URL은 XMLContentHandler가, 이미지는 AdHttpContext가 채운다.
 */
public class MobileAd
{
	String type = null;
	String imgUrl = null;
	String bgimgUrl = null;
	String ctypeimgUrl = null;

	byte[] img = null;
	byte[] bgimg = null;
	byte[] ctypeimg = null;

	public String type()
	{
		return type;
	}

	public String bgimgUrl()
	{
		return bgimgUrl;
	}

	public byte[] img()
	{
		return img;
	}

	public byte[] bgimg()
	{
		return bgimg;
	}

	public byte[] ctypeimg()
	{
		return ctypeimg;
	}
}
