/*
 * Parses the update server's XML reply into an AppDownloadInfo with one shared, namespace-aware
 * SAX reader. getInstance lazily creates the single instance. Each parseAppDetailResponse call
 * installs a new entity resolver and content handler on the shared reader, then parses the given
 * input. Text between tags is buffered and copied into the matching field when a known element
 * closes; other elements are ignored. Both entry points are synchronized, so the shared reader
 * handles one document at a time.
 */
package tv.huan.sdk.pay2.update;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析工厂   updateserver  本地只用到了更新信息  故此值解析 更新信息相关
 *
 */
public class XMLFactory {
    /**
     * 单例
     */
    private static XMLFactory xmlFactory;
    
    /**
     * Synchronized so concurrent first calls create only one instance; the shared reader it holds
     * parses one document at a time (parseAppDetailResponse is synchronized).
     */
    public static synchronized XMLFactory getInstance(){
    	if (xmlFactory == null){
    		xmlFactory = new XMLFactory();
    	}
    	return xmlFactory;
    }
	
    private SAXParserFactory factory = SAXParserFactory.newInstance();
    private SAXParser parser;
    private XMLReader xmlreader;
    
	/**
	 * 构造函数,第一次构造此工厂类的初始化
	 */
    private XMLFactory(){
		// If setup throws, the exception is printed, and parser and xmlreader stay null until the
		// checks in parseAppDetailResponse.
		try {
			factory.setNamespaceAware(true);
			parser = factory.newSAXParser();
			xmlreader = parser.getXMLReader();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * 更新信息解析app信息
     */
    public synchronized AppDownloadInfo parseAppDetailResponse(InputSource is) throws Exception {
        if (factory == null) {
            parser = factory.newSAXParser();
        }
        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }
        
        // A new result object for each call. Fields whose element is absent stay at
        // AppDownloadInfo's defaults.
        final AppDownloadInfo adi = new AppDownloadInfo();
        
        // 不解析外部实体
        xmlreader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Every external entity resolves to empty input, so nothing outside the document
                // is read during parsing.
                return new InputSource(new StringReader(""));
            }
        });
        
        // 为Reader设置内容处理器
        xmlreader.setContentHandler(new DefaultHandler() {
            private StringBuilder sb;

            @Override
            public void startDocument() {
                sb = new StringBuilder();
            }

            @Override
            public void endDocument() {
                // no necessary code
            }

            @Override
            public void characters(final char[] ch, final int start, final int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(final String uri, final String localName,
                    final String name, final Attributes attributes) {
                // Clearing at each start tag drops the text between parent tags, so only a leaf
                // element's own text reaches endElement. Example: <appid>42</appid> sets appid to
                // "42".
                sb.setLength(0);//当读到每一个新句子的开头的时候,先清空sb;
            }

            @Override
            public void endElement(final String uri, final String localName,
                    final String name) {
            	// Matching uses localName, so a namespace prefix does not matter; a repeated
            	// element overwrites the earlier value.
            	if (localName.equals("fileurl")){
            		adi.fileurl = sb.toString();
            	} else if (localName.equals("appid")) {
            		adi.appid = sb.toString();
            	} else if (localName.equals("title")) {
            		adi.title = sb.toString();
            	} else if (localName.equals("apkvername")) {
            		adi.apkvername = sb.toString();
            	} else if (localName.equals("apkvercode")) {
            		adi.apkvercode = sb.toString();
            	} else if (localName.equals("upgradetype")) {
            		adi.upgradetype = sb.toString();
            	} else if (localName.equals("state")) {
            		adi.state = sb.toString();
            	} else if (localName.equals("note")) {
            		adi.note = sb.toString();
            	} else if (localName.equals("versionlog")) {
            		adi.versionLog = sb.toString();
            	}
                sb.setLength(0);//清空sb中的数据,准备存放下一个句子
            }
        });
        // Parse errors propagate to the caller as the declared Exception.
        xmlreader.parse(is);
        return adi;
    }

}
