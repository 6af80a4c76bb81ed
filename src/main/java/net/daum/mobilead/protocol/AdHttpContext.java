/*
 * Fetches an ad description over HTTP, parses it with SAX into the shared MobileAd list, then
 * downloads the images that the first ad's type needs. requestAds drives the sequence: requestBody
 * fills the list, then requestAdImage sends each image kind to one of three fetchers. Every
 * request goes through requestHttpContext, which closes the previous client before opening a new
 * one, so one connection manager is live at a time; requestAds closes the last one when it ends.
 * mCurrentProcess tracks the current step, and any failure resets it to NONE. FINISH is set once
 * the icon and type image (type T), the banner (type B) or nothing (type H) are in place.
 */
package net.daum.mobilead.protocol;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 광고 XML과 광고 이미지를 서버에서 받아 MobileAd 객체를 채운다.
 *
 */
public final class AdHttpContext
{
	/**
	 * List shared with the caller; it is handed to the XML handler during requestBody and emptied
	 * by requestAds on failure.
	 */
	private ArrayList<MobileAd>		arrAds = null;
	private AsyncTask<Void, Void, Void>		timerTask = null;
	/**
	 * Status code of the most recent HTTP response, overwritten by each body or image request.
	 */
	private int result = 0;
	/**
	 * Sent as the User-Agent header only when it is non-null and non-empty.
	 */
	private String userAgent = null;
	/**
	 * Client of the latest request, kept so shutdown can close its connections before the next
	 * request or at the end of requestAds.
	 */
	private HttpClient httpclient = null;

	/**
	 * Steps of one ad download; NONE also signals a failure, and FINISH means the images needed
	 * for the ad's type were stored.
	 */
	public enum PROCESS_DOWNLOAD_AD{
		PROCESS_DOWNLOAD_AD_NONE,
        PROCESS_DOWNLOAD_AD_BODY,
        PROCESS_DOWNLOAD_AD_BG,
        PROCESS_DOWNLOAD_AD_ICON,
        PROCESS_DOWNLOAD_AD_BANNER,
        PROCESS_DOWNLOAD_AD_TYPEIMG,
        PROCESS_DOWNLOAD_AD_FINISH,
	}
	
	private PROCESS_DOWNLOAD_AD	mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
	public AdHttpContext()
	{
		super();
	}
	
	public AdHttpContext(ArrayList<MobileAd> in_adsList)
	{
		arrAds = in_adsList;
	}
	
	public AdHttpContext(ArrayList<MobileAd> in_adsList, String userAgent)
	{
		arrAds = in_adsList;
		this.userAgent = userAgent;
	}
	
	public PROCESS_DOWNLOAD_AD currentProcess()
	{
		return mCurrentProcess;
	}
	
	public int httpResponseResult()
	{
		return result;
	}
	
	public AsyncTask<Void, Void, Void> requestTimer()
	{
		return timerTask;
	}
	
	HttpResponse requestHttpContext(String in_uri) throws Exception
	{
		  try
		  {
			  HttpGet httpGet = new HttpGet(in_uri);
			  HttpParams httpparams = new BasicHttpParams();
			  // Both timeouts are in milliseconds, so 100000 allows 100 seconds to connect and 100
			  // seconds between reads.
			  HttpConnectionParams.setConnectionTimeout(httpparams, 100000);
			  HttpConnectionParams.setSoTimeout(httpparams, 100000);
			  if(null != userAgent && 0 < (userAgent.length())){
				  httpGet.setHeader("User-Agent", userAgent);
			  }
			  // Closes the previous request's client first; every caller has already closed that
			  // response's stream by the time the next request starts.
			  shutdown();
			  httpclient = new DefaultHttpClient(httpparams);
			  return httpclient.execute(httpGet);
		  }catch(Exception e1)  {	
			  // Resets the step so callers can see the failure, while the exception itself is
			  // rethrown unchanged.
			  mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
			  throw e1;
		  }
	}
	
	/** 마지막 요청의 연결을 닫는다. */
	private void shutdown()
	{
		if (httpclient != null) {
			httpclient.getConnectionManager().shutdown();
			httpclient = null;
		}
	}
	
	/**
	 * 광고 XML을 서버에 요청해서 MobileAd 객체 리스트를 생성한다.
	 * @param in_uri 광고 server URL
	 * @throws MobileAdSDKException
	 */
	void requestBody(String in_uri) throws MobileAdSDKException
	{
		try {
			HttpResponse  response = requestHttpContext(in_uri);

			// server doesn't response
			if(response == null) {
				mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
				MobileAdSDKException e = new MobileAdSDKException(MobileAdSDKError.AD_DOWNLOAD_ERROR_HTTPFAILED, "server doesn't response");
				e.printStackTrace();
				throw e;
			}

			// Any status other than 200 is rejected, and the code stays in result for
			// httpResponseResult.
			result = response.getStatusLine().getStatusCode(); 
			if (result != HttpStatus.SC_OK) {
				mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
				MobileAdSDKException e = new MobileAdSDKException(MobileAdSDKError.AD_DOWNLOAD_ERROR_HTTPFAILED, "server doesn't response : "+result);				
				e.printStackTrace();
				throw e;
			}

			InputStream is = response.getEntity().getContent();

			if (is == null) {
				mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
				MobileAdSDKException e = new MobileAdSDKException(MobileAdSDKError.AD_DOWNLOAD_ERROR_HTTPFAILED, "There is no advertisement");
				e.printStackTrace();
				throw e;
			}

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			// 외부 엔티티는 읽지 않는다.
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// An empty source makes every external entity expand to nothing instead of
					// letting the parser open the systemId.
					return new InputSource(new StringReader(""));
				}
			});

			// The handler is given the shared list; requestAds reads the outcome from arrAds
			// afterwards, not from a return value.
			XMLContentHandler adHandler = new XMLContentHandler(arrAds);
			xr.setContentHandler(adHandler);

			try {
				xr.parse(new InputSource(is));
			} finally {
				// Closing in finally releases the body stream even when parsing fails.
				is.close();
			}
		} 
		catch(Exception e1) {
			// Every failure above, including the MobileAdSDKExceptions thrown in this block, ends
			// here and is rethrown as a new HTTPFAILED exception whose message is the original's
			// toString.
			mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
			e1.printStackTrace();
			throw new MobileAdSDKException(MobileAdSDKError.AD_DOWNLOAD_ERROR_HTTPFAILED, e1.toString());
		}
	}
	
	/**
	 * 광고 server에 광고 정보를 요청한다.
	 * @param in_uri 광고 server URL
	 * @throws MobileAdSDKException
	 */
	public void requestAds(String in_uri) throws MobileAdSDKException
	{
		try{
			// Set before the body request, which only ever changes it to NONE, so a later NONE
			// means the body step failed.
			mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_BODY;
			requestBody(in_uri);
			
			// Either a failed body step or an empty parse clears the list, so callers see an empty
			// list rather than a partial one.
			if ((mCurrentProcess == PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE) || (arrAds.size() <= 0)) {
				arrAds.clear();
			} else {
				// Only the first ad gets images; any other ads in the list are left as parsed.
				MobileAd ad = arrAds.get(0);
				if(ad != null) {
					// Type T needs a type image and an icon, plus a background when a URL is
					// given; bg goes first because it never sets FINISH, and whichever of typeimg
					// or icon completes second sets it.
					if(ad.type().equalsIgnoreCase("T")) {
						if(ad.bgimgUrl()!= null){
							 if(ad.bgimg() == null) {
								 requestAdImage(ad,"bg");
							 }
						 }
						if(ad.ctypeimg() == null)
							 requestAdImage(ad,"typeimg");
						
						if(ad.img() == null)					 
							requestAdImage(ad,"icon");				 
						
					}else if(ad.type().equalsIgnoreCase("B")) {
						// Type B fetches the background whenever a URL exists, then the banner,
						// whose fetcher sets FINISH directly.
						if(ad.bgimgUrl()!=null)
							requestAdImage(ad,"bg");				
						
						if(ad.img() == null)					 
							requestAdImage(ad,"banner");
						
					} else if(ad.type().equalsIgnoreCase("H")) {
						// Type H needs no images, so it finishes at once; any other type leaves
						// the step at BODY.
						mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_FINISH;
					}
				}
			}
		} 		
		catch(MobileAdSDKException e) {
			// Body and image failures all set NONE before throwing, so the list is cleared for
			// them; the exception is still passed on.
			if( mCurrentProcess == PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE)  {
				arrAds.clear();
			}
                
			e.printStackTrace();
			throw e;
		}
		finally {
			// Closes the client of the last request on every exit path.
			shutdown();
		}
	}
	
	/**
	 * Stores the type image; the ad is marked finished only if the icon is already present.
	 */
	private void requestTypeImage(MobileAd in_obj, String in_url) throws MobileAdSDKException
    {
		try {
			HttpResponse  response = requestHttpContext(in_url);

			// server doesn't response
			if(response == null) {
				mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
				MobileAdSDKException e = new MobileAdSDKException(MobileAdSDKError.AD_DOWNLOAD_ERROR_HTTPFAILED, "server doesn't response");
				e.printStackTrace();
				throw e;
			}

			result = response.getStatusLine().getStatusCode(); 
			if (result != HttpStatus.SC_OK) {
				mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
				MobileAdSDKException e = new MobileAdSDKException(MobileAdSDKError.AD_DOWNLOAD_ERROR_HTTPFAILED, "server doesn't response : "+result);				
				e.printStackTrace();
				throw e;
			}

			ImageData imgData = setDownloadMediaInfo(response);

			// A null result (no Content-Length or an unsupported image type) leaves the field null
			// and the step unchanged, without an exception.
			if (imgData != null && imgData.getData() != null) {
				in_obj.ctypeimg = imgData.getData();

				if(in_obj.img != null) {
					mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_FINISH;
				}
			}
		} 
		catch(Exception e) {
			e.printStackTrace();
			mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
			throw new MobileAdSDKException(MobileAdSDKError.AD_DOWNLOAD_ERROR_HTTPFAILED, e.toString());
		}
    }

	/**
	 * Banner나 Icon을 다운로드한다.
	 * @param in_obj 다운로드할 광고 객체
	 * @param in_url 광고 이미지 주소
	 * @throws MobileAdSDKException
	 */
	private void requestIconBannerImage(MobileAd in_obj, String in_url) throws MobileAdSDKException
    {
		try {
			HttpResponse  response = requestHttpContext(in_url);

			// server doesn't response
			if(response == null) {
				mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
				MobileAdSDKException e = new MobileAdSDKException(MobileAdSDKError.AD_DOWNLOAD_ERROR_HTTPFAILED, "server doesn't response");
				e.printStackTrace();
				throw e;
			}

			result = response.getStatusLine().getStatusCode(); 

			if (result != HttpStatus.SC_OK) {
				mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
				MobileAdSDKException e = new MobileAdSDKException(MobileAdSDKError.AD_DOWNLOAD_ERROR_HTTPFAILED, "server doesn't response : "+result);				
				e.printStackTrace();
				throw e;
			}

			ImageData imgData = setDownloadMediaInfo(response);
			if (imgData != null && imgData.getData() != null) {
				in_obj.img = imgData.getData();

				// A banner alone finishes the ad; an icon finishes it only when the type image is
				// also present.
				if (mCurrentProcess == PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_BANNER) {
					mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_FINISH;
				} else {
					if (in_obj.ctypeimg != null) {
						mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_FINISH;
					}
				}
			}
		} 
		catch(Exception e) {
			e.printStackTrace();
			mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
			throw new MobileAdSDKException(MobileAdSDKError.AD_DOWNLOAD_ERROR_HTTPFAILED, e.toString());
		}
    }
   
	/**
	 * Stores the background image; it never sets FINISH, so requestAds fetches it before the
	 * images that do.
	 */
	private void requestBgImage(MobileAd in_obj, String in_url) throws MobileAdSDKException
    {
		try {
			HttpResponse  response = requestHttpContext(in_url);

			// server doesn't response
			if(response == null) {
				mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
				MobileAdSDKException e = new MobileAdSDKException(MobileAdSDKError.AD_DOWNLOAD_ERROR_HTTPFAILED, "server doesn't response");
				e.printStackTrace();
				throw e;
			}

			result = response.getStatusLine().getStatusCode(); 

			if (result != HttpStatus.SC_OK) {
				mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
				MobileAdSDKException e = new MobileAdSDKException(MobileAdSDKError.AD_DOWNLOAD_ERROR_HTTPFAILED, "server doesn't response : "+result);				
				e.printStackTrace();
				throw e;
			}

			ImageData imgData = setDownloadMediaInfo(response);
			if (imgData != null && imgData.getData() != null) {
				in_obj.bgimg = imgData.getData();
			}
		} 
		catch(Exception e) {
                    e.printStackTrace();
                    mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
                    throw new MobileAdSDKException(MobileAdSDKError.AD_DOWNLOAD_ERROR_HTTPFAILED, e.toString());
		}
    }
    
	/**
	 * Background Image, Icon, Banner, Type Image 객체를 다운로드한다.
	 * @param in_obj 
	 * @param type Background Image, Icon, Banner, Type Image
	 * @throws MobileAdSDKException
	 */
	public void requestAdImage(MobileAd in_obj, String type) throws MobileAdSDKException
    {
		// The step is set before fetching so requestIconBannerImage can tell banner from icon; an
		// unknown kind does nothing and leaves the step as it was.
		if(type.equals("typeimg")) {
			mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_TYPEIMG; 
			requestTypeImage(in_obj, in_obj.ctypeimgUrl);
		} else if(type.equals("bg")) {
			mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_BG; 
			requestBgImage(in_obj, in_obj.bgimgUrl);
		} else if(type.equals("icon")) {
			mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_ICON; 
			requestIconBannerImage(in_obj, in_obj.imgUrl);
		} else if(type.equals("banner")) {
			mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_BANNER; 
			requestIconBannerImage(in_obj, in_obj.imgUrl);
		}
    }
	
	/**
	 * 서버 응답 헤더에서 미디어 정보를 뽑아오고 Stream 을 읽어 ImageData class를 리턴시킨다.
	 * @param response 서버 응답 정보
	 * @return ImageData class
	 * @throws Exception
	 */
	ImageData setDownloadMediaInfo(HttpResponse response) throws Exception
	{
		ImageData retObj = null;
		ImageData media = new ImageData();
	
		// Content-Length is required: without it, as in a chunked response, the stream is not read
		// and null is returned.
		Header mediaHeader = response.getLastHeader("Content-Length");
		try {
			if (mediaHeader != null) {
				InputStream is = response.getEntity().getContent();
	
				if (is != null) {
					try {
						// The parsed length tells ImageData how many bytes to read; a non-numeric
						// header throws NumberFormatException, which is rethrown.
						media.setData(is, Integer.parseInt(mediaHeader.getValue()));
	
						mediaHeader = response.getLastHeader("Content-Type");
	
						if (mediaHeader != null) {
							// contains also matches values with parameters such as "image/png;
							// charset=x"; any other type leaves retObj null even though the data
							// was read.
							if (mediaHeader.getValue().contains("image/png")) {
								media.setMime("image/png");
								retObj = media;
							} else if (mediaHeader.getValue().contains("image/gif")) {
								media.setMime("image/gif");
								retObj = media;
							} else if(mediaHeader.getValue().contains("image/jpeg")) {
								media.setMime("image/jpeg");
								retObj = media;
							}
						}
					} finally {
						is.close();
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	
		return retObj;
	}	 
}
