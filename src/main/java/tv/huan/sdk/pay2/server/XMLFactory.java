/*
 * Turns XML replies from the payment server into typed result objects, with one synchronized parse
 * method per reply type. A single lazily built instance holds one namespace-aware SAX reader, and
 * each parse method installs a fresh anonymous handler on it before parsing. Each handler collects
 * an element's text in a buffer that is cleared when an element opens, and copies that text into
 * the matching field of a new result object when the element closes. Most methods also set
 * isSuccess at document end when respResult reads success. Callers go through getInstance, then
 * call one parse method per InputSource.
 */
package tv.huan.sdk.pay2.server;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import tv.huan.sdk.pay2.been.AlipayAuthPayResult;
import tv.huan.sdk.pay2.been.AlipayAuthQrcodeResult;
import tv.huan.sdk.pay2.been.AlipayAuthStatusResult;
import tv.huan.sdk.pay2.been.AlipayAuthquickPayResult;
import tv.huan.sdk.pay2.been.AlipayRevokeAuthResult;
import tv.huan.sdk.pay2.been.CreatePayOrderResult;
import tv.huan.sdk.pay2.been.GetPayChannelResult;
import tv.huan.sdk.pay2.been.HuanPayConfirmResult;
import tv.huan.sdk.pay2.been.InitHuanPayResult;
import tv.huan.sdk.pay2.been.InitPayResult;
import tv.huan.sdk.pay2.been.IsSetPwdResult;
import tv.huan.sdk.pay2.been.MobileVerifyCodeResult;
import tv.huan.sdk.pay2.been.PayChannelNotifyResult;
import tv.huan.sdk.pay2.been.PpPayResult;
import tv.huan.sdk.pay2.been.PpPayTokenResult;
import tv.huan.sdk.pay2.been.RechargeResult;
import tv.huan.sdk.pay2.been.ResQuaryPayOrder;
import tv.huan.sdk.pay2.been.ResetHuanPwdResult;
import tv.huan.sdk.pay2.been.SearchPayOrderDetailResult;
import tv.huan.sdk.pay2.been.SearchPayOrderResult;
import tv.huan.sdk.pay2.been.SetPayPasswordResult;
import tv.huan.sdk.pay2.been.SurePayPwdResult;
import tv.huan.sdk.pay2.been.SurePayYBPhoneResult;
import tv.huan.sdk.pay2.been.UserAccountInfo;
import tv.huan.sdk.pay2.been.YLpayResult;

/**
 * Holds the parser objects the constructor builds. The constructor is private and getInstance is
 * the only code here that calls it, so every caller shares one reader and one lock.
 */
public class XMLFactory {

    /**
     * Assigned before anything in the constructor that is caught can throw. If newInstance itself
     * fails with an error, that error is not an Exception and escapes the constructor, so a
     * returned instance always has this field set.
     */
    private SAXParserFactory factory;

    /**
     * Source of the reader. It stays null if newSAXParser throws, because the constructor swallows
     * that exception.
     */
    private SAXParser parser;

    /**
     * One reader serves every parse in the process. It runs one document at a time, so the parse
     * methods are synchronized: two parses on this instance never overlap.
     */
    private XMLReader xmlreader;

    /**
     * Created on the first getInstance call and handed back on every later one. It is static so
     * that the one instance spans the whole class loader.
     */
    private static XMLFactory xmlFactory;

    private XMLFactory() {

        factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill in the localName argument that every
        // endElement below compares against. With namespace processing off, a SAX parser may pass
        // an empty localName, and no field would match. It also lets a prefixed tag such as
        // ns:sign match plain sign.
        factory.setNamespaceAware(true);
        try {
            parser = factory.newSAXParser();
            // The reader is kept rather than the parser, so features can be set on it directly and
            // content handlers can be swapped on each call.
            xmlreader = parser.getXMLReader();
            // 禁止解析外部实体
            xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // External parameter entities are governed by this second feature, not by the
            // general-entity one. Both are set on the shared reader, so they apply to every later
            // parse on this instance.
            xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // Any failure above is only printed and the constructor still returns. Fields assigned
            // before the throw keep their values, and those after it stay null.
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so two threads calling at the same time cannot each construct an instance. The
     * parse methods are synchronized on that instance.
     */
    public static synchronized XMLFactory getInstance() {

        // The first call pays for parser setup. Later calls return the cached object with no
        // further work.
        if (xmlFactory == null) {
            xmlFactory = new XMLFactory();
        }
        return xmlFactory;
    }

    /**
     * 用于xml解析
     *
     * @param is InputSource
     * @return 解析返回值
     * @throws Exception 解析失败时抛出
     */
    public synchronized InitPayResult parseInitPayRequest(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // A new result per call, so an object already returned is never written by a later parse.
        // It is final so the anonymous handler can capture it.
        final InitPayResult initPayResult = new InitPayResult();

        DefaultHandler handler = new DefaultHandler() {

            // Per-handler buffer holding the text of the element being read. It is shared by all
            // the callbacks of this one handler.
            private StringBuilder sb;

            @Override
            public void startDocument() {

                // Allocated here rather than at declaration. SAX calls startDocument once, before
                // any other content event, so characters never finds it null.
                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                // A parser may split one text node across several characters calls, so chunks are
                // appended. For example, succ followed by ess becomes success by the time
                // endElement runs.
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                // Clearing on open drops text collected between tags, such as indentation before a
                // child. A leaf element therefore ends with exactly its own text.
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // Dispatch is by local name anywhere in the tree, not by path. A repeated or
                // nested tag of the same name overwrites the earlier value, so the last one to
                // close wins. Names not listed are read and ignored. For example,
                // <orderNo>A1</orderNo> sets orderNo to A1.
                if (localName.equals("respResult")) {
                    initPayResult.respResult = sb.toString();
                } else if (localName.equals("orderNo")) {
                    initPayResult.orderNo = sb.toString();
                } else if (localName.equals("paymentType")) {
                    initPayResult.paymentType = sb.toString();
                } else if (localName.equals("orderAmount")) {
                    initPayResult.orderAmount = sb.toString();
                } else if (localName.equals("payAmount")) {
                    initPayResult.payAmount = sb.toString();
                } else if (localName.equals("accountBalance")) {
                    initPayResult.accountBalance = sb.toString();
                } else if (localName.equals("huanAmount")) {
                    initPayResult.huanAmount = sb.toString();
                } else if (localName.equals("isNewAccount")) {
                    initPayResult.isNewAccount = sb.toString();
                } else if (localName.equals("giveHuanAmount")) {
                    initPayResult.giveHuanAmount = sb.toString();
                } else if (localName.equals("payUserInfo")) {
                    initPayResult.payUserInfo = sb.toString();
                } else if (localName.equals("orderType")) {
                    initPayResult.orderType = sb.toString();
                } else if (localName.equals("smallPay")) {
                    initPayResult.smallPay = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    initPayResult.errorInfo = sb.toString();
                } else if (localName.equals("sign")) {
                    initPayResult.sign = sb.toString();
                }

                // Clearing after each close means a container that closes later sees only text
                // after its last child. For <payUserInfo><a>1</a></payUserInfo> the field gets the
                // empty string, not 1, so nested markup is never captured as a value.
                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // Runs after every field is filled, since endDocument is the last event. The match
                // is exact and case-sensitive: SUCCESS, or success padded with spaces inside the
                // tag, leaves isSuccess untouched. Nothing here ever sets it back to false.
                if (initPayResult.respResult.equals("success")) {
                    initPayResult.isSuccess = true;
                }
            }
        };
        // Replaces whatever handler the previous call installed. It must come before parse,
        // because the reader sends events to the handler set at that moment. The handler stays
        // installed after return, until the next call replaces it.
        xmlreader.setContentHandler(handler);
        // Blocks until the whole document is read. Parse and I/O failures propagate as exceptions,
        // and the partly filled result is then dropped.
        xmlreader.parse(is);

        // Fields whose elements never appeared keep whatever initial value the result class gives
        // them.
        return initPayResult;
    }

    /**
     * 用于xml解析
     *
     * @param is InputSource
     * @return 解析返回值
     * @throws Exception 解析失败时抛出
     */
    public synchronized HuanPayConfirmResult parseHuanPayConfirmRequest(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // Fresh per call. Only five fields of this reply type are filled from the document.
        final HuanPayConfirmResult huanPayConfirmResult = new HuanPayConfirmResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // Same name-based dispatch as the init-pay handler. For example,
                // <huanAmount>120</huanAmount> stores the string 120; no numeric parsing happens
                // here, so amounts stay as text.
                if (localName.equals("respResult")) {
                    huanPayConfirmResult.respResult = sb.toString();
                } else if (localName.equals("accountBalance")) {
                    huanPayConfirmResult.accountBalance = sb.toString();
                } else if (localName.equals("huanAmount")) {
                    huanPayConfirmResult.huanAmount = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    huanPayConfirmResult.errorInfo = sb.toString();
                } else if (localName.equals("sign")) {
                    huanPayConfirmResult.sign = sb.toString();
                }
                // Leaves the buffer empty, so text after this element and before the next opening
                // tag cannot leak into a parent's value.
                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // Success comes only from respResult. Text in errorInfo does not stop isSuccess
                // from being set when respResult reads success.
                if (huanPayConfirmResult.respResult.equals("success")) {
                    huanPayConfirmResult.isSuccess = true;
                }
            }
        };
        xmlreader.setContentHandler(handler);
        // Holds this instance's lock for the whole parse. A slow stream here delays every other
        // parse method on the singleton.
        xmlreader.parse(is);

        return huanPayConfirmResult;
    }

    /**
     * 用于xml解析
     *
     * @param is InputSource
     * @return 解析返回值
     * @throws Exception 解析失败时抛出
     */
    public synchronized InitHuanPayResult parseInitHuanPayResult(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // Captured by the handler below and returned once the reader finishes.
        final InitHuanPayResult initHuanPayResult = new InitHuanPayResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {

                // Sign is not in this list, so a sign element in this reply is read and discarded.
                // The two conversion fields, rechargeHuanAmount and rmbToHb, are kept as raw
                // strings.
                if (localName.equals("respResult")) {
                    initHuanPayResult.respResult = sb.toString();
                } else if (localName.equals("accountBalance")) {
                    initHuanPayResult.accountBalance = sb.toString();
                } else if (localName.equals("huanAmount")) {
                    initHuanPayResult.huanAmount = sb.toString();
                } else if (localName.equals("smallPay")) {
                    initHuanPayResult.smallPay = sb.toString();
                } else if (localName.equals("orderAmount")) {
                    initHuanPayResult.orderAmount = sb.toString();
                } else if (localName.equals("rechargeHuanAmount")) {
                    initHuanPayResult.rechargeHuanAmount = sb.toString();
                } else if (localName.equals("rmbToHb")) {
                    initHuanPayResult.rmbToHb = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    initHuanPayResult.errorInfo = sb.toString();
                }

                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // Same exact-match rule as the other parsers. A respResult of Success with a
                // capital S does not count.
                if (initHuanPayResult.respResult.equals("success")) {
                    initHuanPayResult.isSuccess = true;
                }
            }
        };

        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return initHuanPayResult;
    }

    /**
     * 用于xml解析
     *
     * @param is InputSource
     * @return 解析返回值
     */
    public synchronized CreatePayOrderResult parseCreatePayOrderRequest(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // One result per call, filled by the handler in document order.
        final CreatePayOrderResult createPayOrderResult = new CreatePayOrderResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // waitPayMsg and payUserInfo are read as flat text like every other field. Any
                // child elements inside them would leave only text after the last child.
                if (localName.equals("respResult")) {
                    createPayOrderResult.respResult = sb.toString();
                } else if (localName.equals("payOrderNo")) {
                    createPayOrderResult.payOrderNo = sb.toString();
                } else if (localName.equals("payAmount")) {
                    createPayOrderResult.payAmount = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    createPayOrderResult.errorInfo = sb.toString();
                } else if (localName.equals("sign")) {
                    createPayOrderResult.sign = sb.toString();
                } else if (localName.equals("payUserInfo")) {
                    createPayOrderResult.payUserInfo = sb.toString();
                } else if (localName.equals("waitPayMsg")) {
                    createPayOrderResult.waitPayMsg = sb.toString();
                }

                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // If respResult appears twice, the later value decides success, because each close
                // overwrites the field before endDocument runs.
                if (createPayOrderResult.respResult.equals("success")) {
                    createPayOrderResult.isSuccess = true;
                }
            }
        };
        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return createPayOrderResult;
    }

    /**
     * 用于xml解析
     *
     * @param is InputSource
     * @return 解析返回值
     * @throws Exception 解析失败时抛出
     */
    public synchronized PayChannelNotifyResult parsePayChannelNotifyRequest(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // Filled from a notification reply carrying the app serial number and balance.
        final PayChannelNotifyResult payChannelNotifyResult = new PayChannelNotifyResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // For <appSerialNo>S9</appSerialNo>, the opening tag clears the buffer, characters
                // appends S9, and this branch stores S9 before the buffer is cleared again.
                if (localName.equals("respResult")) {
                    payChannelNotifyResult.respResult = sb.toString();
                } else if (localName.equals("appSerialNo")) {
                    payChannelNotifyResult.appSerialNo = sb.toString();
                } else if (localName.equals("accountBalance")) {
                    payChannelNotifyResult.accountBalance = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    payChannelNotifyResult.errorInfo = sb.toString();
                } else if (localName.equals("sign")) {
                    payChannelNotifyResult.sign = sb.toString();
                }

                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // The flag is set here and never in endElement, so it reflects the final
                // respResult value rather than an intermediate one.
                if (payChannelNotifyResult.respResult.equals("success")) {
                    payChannelNotifyResult.isSuccess = true;
                }
            }
        };

        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return payChannelNotifyResult;
    }

    /**
     * 用于xml解析
     *
     * @param is InputSource
     * @return 解析返回值
     * @throws Exception 解析失败时抛出
     */
    public synchronized SetPayPasswordResult parseSetPayPasswordResult(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // Only status, error text and sign are read for this reply.
        final SetPayPasswordResult setPayPasswordResult = new SetPayPasswordResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // Other elements in the reply, whatever their names, pass through without effect.
                if (localName.equals("respResult")) {
                    setPayPasswordResult.respResult = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    setPayPasswordResult.errorInfo = sb.toString();
                } else if (localName.equals("sign")) {
                    setPayPasswordResult.sign = sb.toString();
                }

                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // isSuccess turns true only when the text is exactly success.
                if (setPayPasswordResult.respResult.equals("success")) {
                    setPayPasswordResult.isSuccess = true;
                }
            }
        };
        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return setPayPasswordResult;
    }

    /**
     * 用于xml解析
     *
     * @param is InputSource
     * @return isSetPwdResult结果
     * @throws Exception 解析失败时抛出
     */
    public synchronized IsSetPwdResult parseIsSetPwdResult(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // Result with respResult, errorInfo and giveHuanAmount as its only filled fields.
        final IsSetPwdResult isSetPwdResult = new IsSetPwdResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // giveHuanAmount stays a string, as in the init-pay handler.
                if (localName.equals("respResult")) {
                    isSetPwdResult.respResult = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    isSetPwdResult.errorInfo = sb.toString();
                } else if (localName.equals("giveHuanAmount")) {
                    isSetPwdResult.giveHuanAmount = sb.toString();
                }

                sb.setLength(0);
            }

            // Empty, unlike most parsers here. isSuccess is not derived, so the returned object
            // carries respResult only as raw text and isSuccess keeps its initial value.
            @Override
            public void endDocument() {
            }
        };

        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return isSetPwdResult;
    }

    /**
     * Fills respResult, paymentType, payAmount and errorInfo using the same handler shape as the
     * methods above, while holding the instance lock for the whole parse.
     */
    public synchronized GetPayChannelResult parseGetPayChannelResult(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        final GetPayChannelResult getPayChannelResult = new GetPayChannelResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // Four names are matched, and sign is not among them.
                if (localName.equals("respResult")) {
                    getPayChannelResult.respResult = sb.toString();
                } else if (localName.equals("paymentType")) {
                    getPayChannelResult.paymentType = sb.toString();
                } else if (localName.equals("payAmount")) {
                    getPayChannelResult.payAmount = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    getPayChannelResult.errorInfo = sb.toString();
                }
                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // Exact comparison against success, run after the last element has closed.
                if (getPayChannelResult.respResult.equals("success")) {
                    getPayChannelResult.isSuccess = true;
                }
            }
        };
        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return getPayChannelResult;
    }

    /**
     * Reads a recharge reply with the same six field names the order-creation handler reads, minus
     * waitPayMsg.
     */
    public synchronized RechargeResult parseRechargeResult(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        final RechargeResult rechargeResult = new RechargeResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // Matching is by local name, so a namespaced <p:payOrderNo> still fills
                // payOrderNo.
                if (localName.equals("respResult")) {
                    rechargeResult.respResult = sb.toString();
                } else if (localName.equals("payOrderNo")) {
                    rechargeResult.payOrderNo = sb.toString();
                } else if (localName.equals("payAmount")) {
                    rechargeResult.payAmount = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    rechargeResult.errorInfo = sb.toString();
                } else if (localName.equals("sign")) {
                    rechargeResult.sign = sb.toString();
                } else if (localName.equals("payUserInfo")) {
                    rechargeResult.payUserInfo = sb.toString();
                }

                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // Leaves isSuccess alone for any respResult other than exactly success.
                if (rechargeResult.respResult.equals("success")) {
                    rechargeResult.isSuccess = true;
                }
            }
        };
        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return rechargeResult;
    }

    /**
     * Unlike the other handlers, endElement here never clears the buffer and endDocument does
     * nothing. No success flag is derived, and only orderNum and queryCode are read.
     */
    public synchronized ResQuaryPayOrder parsePayOrderState(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        final ResQuaryPayOrder rqpo = new ResQuaryPayOrder();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {

                // Without a clear on close, a container keeps text from its children. For
                // <orderNum>12<x>3</x>4</orderNum>, opening x clears 12, x leaves 3, and appending
                // 4 gives 34. A handler that clears on close would store just 4.
                if (localName.equals("orderNum")) {
                    rqpo.orderNum = sb.toString();
                } else if (localName.equals("queryCode")) {
                    rqpo.queryCode = sb.toString();
                }
            }

            // No post-processing. The result holds exactly the strings collected.
            @Override
            public void endDocument() {

            }
        };
        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return rqpo;
    }

    /**
     * Reads huanID, accountBalance and rmbToHuan. Like the pay-order-state handler, it neither
     * clears the buffer on close nor derives a success flag.
     */
    public synchronized UserAccountInfo parseUserAccount(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        final UserAccountInfo uai = new UserAccountInfo();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // startElement still clears, so a leaf such as <huanID>h1</huanID> reads exactly
                // h1 whether or not the buffer is cleared on close.
                if (localName.equals("huanID")) {
                    uai.huanID = sb.toString();
                } else if (localName.equals("accountBalance")) {
                    uai.accountBalance = sb.toString();
                } else if (localName.equals("rmbToHuan")) {
                    uai.rmbToHuan = sb.toString();
                }
            }

            // Nothing is checked at the end. Absent elements leave their fields at the result
            // class's defaults.
            @Override
            public void endDocument() {

            }
        };
        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return uai;
    }

    public synchronized YLpayResult parseYLpayResult(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // Result for this reply, holding status, order number, error text and sign.
        final YLpayResult mYLpayResult = new YLpayResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {

                // Each branch copies the buffer as a new String, so clearing the buffer afterwards
                // does not alter the stored value.
                if (localName.equals("respResult")) {

                    mYLpayResult.respResult = sb.toString();

                } else if (localName.equals("payOrderNo")) {

                    mYLpayResult.payOrderNo = sb.toString();

                } else if (localName.equals("errorInfo")) {

                    mYLpayResult.errorInfo = sb.toString();

                } else if (localName.equals("sign")) {

                    mYLpayResult.sign = sb.toString();
                }

                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // Set only on an exact success match, after every element has been read.
                if (mYLpayResult.respResult.equals("success")) {
                    mYLpayResult.isSuccess = true;
                }
            }
        };

        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return mYLpayResult;
    }

    public synchronized ResetHuanPwdResult parseResetHuanPwdResult(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // Three fields are filled: respResult, errorInfo and sign.
        final ResetHuanPwdResult resetHuanPwdResult = new ResetHuanPwdResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {

                // For a reply carrying both errorInfo and respResult, both are stored
                // independently; neither branch depends on the other.
                if (localName.equals("respResult")) {

                    resetHuanPwdResult.respResult = sb.toString();

                } else if (localName.equals("errorInfo")) {

                    resetHuanPwdResult.errorInfo = sb.toString();

                } else if (localName.equals("sign")) {

                    resetHuanPwdResult.sign = sb.toString();
                }

                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // The decision rests on respResult alone.
                if (resetHuanPwdResult.respResult.equals("success")) {
                    resetHuanPwdResult.isSuccess = true;
                }
            }
        };

        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return resetHuanPwdResult;
    }

    /**
     * 用于xml解析
     *
     * @param is InputSource
     * @return 解析返回值
     * @throws Exception 解析失败时抛出
     */
    public synchronized SearchPayOrderResult parseSearchPayOrderResult(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // Order query result with status, channel remark, channel message, order error and
        // recharge info, in addition to the common fields.
        final SearchPayOrderResult mSearchPayOrderResult = new SearchPayOrderResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {

                // Eight names are matched. payOrderStatus is kept as its raw text and not mapped
                // to any code set here.
                if (localName.equals("respResult")) {

                    mSearchPayOrderResult.respResult = sb.toString();

                } else if (localName.equals("errorInfo")) {

                    mSearchPayOrderResult.errorInfo = sb.toString();

                } else if (localName.equals("payOrderStatus")) {

                    mSearchPayOrderResult.payOrderStatus = sb.toString();

                } else if (localName.equals("payChannelRemark")) {

                    mSearchPayOrderResult.payChannelRemark = sb.toString();

                } else if (localName.equals("payOrderErrorInfo")) {

                    mSearchPayOrderResult.payOrderErrorInfo = sb.toString();

                } else if (localName.equals("rechargeInfo")) {

                    mSearchPayOrderResult.rechargeInfo = sb.toString();

                } else if (localName.equals("sign")) {

                    mSearchPayOrderResult.sign = sb.toString();
                } else if (localName.equals("payChannelMsg")) {

                    mSearchPayOrderResult.payChannelMsg = sb.toString();
                }

                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // isSuccess reflects the query reply's respResult, not the order's payOrderStatus;
                // a successful query can still report an unpaid order.
                if (mSearchPayOrderResult.respResult.equals("success")) {
                    mSearchPayOrderResult.isSuccess = true;
                }
            }
        };

        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return mSearchPayOrderResult;
    }

    /**
     * 用于xml解析
     *
     * @param is InputSource
     * @return 解析返回值
     * @throws Exception 解析失败时抛出
     */
    public synchronized SearchPayOrderDetailResult parseSearchPayOrderDetailResult(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // Detail result with payAmount and payUserInfo besides status, error and sign.
        final SearchPayOrderDetailResult mSearchPayOrderDetailResult = new SearchPayOrderDetailResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {

                // Each matched close overwrites its field, so two <payAmount> tags leave the
                // second value.
                if (localName.equals("respResult")) {

                    mSearchPayOrderDetailResult.respResult = sb.toString();

                } else if (localName.equals("errorInfo")) {

                    mSearchPayOrderDetailResult.errorInfo = sb.toString();

                } else if (localName.equals("payAmount")) {

                    mSearchPayOrderDetailResult.payAmount = sb.toString();

                } else if (localName.equals("payUserInfo")) {

                    mSearchPayOrderDetailResult.payUserInfo = sb.toString();

                } else if (localName.equals("sign")) {

                    mSearchPayOrderDetailResult.sign = sb.toString();
                }

                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // Exact, case-sensitive comparison, as in the other handlers.
                if (mSearchPayOrderDetailResult.respResult.equals("success")) {
                    mSearchPayOrderDetailResult.isSuccess = true;
                }
            }
        };

        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return mSearchPayOrderDetailResult;
    }
    /**
     * Reads only respResult and errorInfo from a password-confirmation reply. It works like the
     * parse-prefixed methods despite its name.
     */
    public synchronized SurePayPwdResult surePayPwdResult(InputSource is) throws Exception{

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        final SurePayPwdResult surePayPwdResult = new SurePayPwdResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // No sign element is read for this reply.
                if (localName.equals("respResult")) {
                    surePayPwdResult.respResult = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    surePayPwdResult.errorInfo = sb.toString();
                }

                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // A respResult of success sets the flag; anything else, including empty text,
                // leaves it unchanged.
                if (surePayPwdResult.respResult.equals("success")) {
                    surePayPwdResult.isSuccess = true;
                }
            }
        };
        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return surePayPwdResult;
    }

    /**
     * 手机验证码短信相关的回复
     */
    public synchronized MobileVerifyCodeResult parseMobileVerifyCodeResult(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // Result for a verification-code reply, filled with status and error text only.
        final MobileVerifyCodeResult mobileVerifyCodeResult = new MobileVerifyCodeResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // Two names are matched, and everything else in the document is skipped.
                if (localName.equals("respResult")) {
                    mobileVerifyCodeResult.respResult = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    mobileVerifyCodeResult.errorInfo = sb.toString();
                }

                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // Exact match on success decides the flag.
                if (mobileVerifyCodeResult.respResult.equals("success")) {
                    mobileVerifyCodeResult.isSuccess = true;
                }
            }
        };
        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return mobileVerifyCodeResult;
    }

    /**
     * 用于xml解析
     *
     * @param is InputSource
     * @return 解析返回值
     * @throws Exception 解析失败时抛出
     */
    public synchronized PpPayTokenResult parsePpPayTokenRequest(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // Token reply result, filled with status and error text.
        final PpPayTokenResult mppPayTokenResult = new PpPayTokenResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // No token value is read here. Only respResult and errorInfo are taken from the
                // reply.
                if (localName.equals("respResult")) {
                    mppPayTokenResult.respResult = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    mppPayTokenResult.errorInfo = sb.toString();
                }
                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // Same success rule as the other handlers.
                if (mppPayTokenResult.respResult.equals("success")) {
                    mppPayTokenResult.isSuccess = true;
                }
            }
        };
        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return mppPayTokenResult;
    }

    /**
     * 用于xml解析
     *
     * @param is InputSource
     * @return 解析返回值
     * @throws Exception 解析失败时抛出
     */
    public synchronized PpPayResult parsePpPayRequest(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // Payment reply result, filled with status and error text only.
        final PpPayResult mPpPayResult = new PpPayResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // Matching and buffer handling are the same as in the token handler.
                if (localName.equals("respResult")) {
                    mPpPayResult.respResult = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    mPpPayResult.errorInfo = sb.toString();
                }
                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // Set once at the end, after both fields may have been written.
                if (mPpPayResult.respResult.equals("success")) {
                    mPpPayResult.isSuccess = true;
                }
            }
        };
        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return mPpPayResult;
    }

    /**
     * Reads respResult, errorInfo and sign from a phone-payment confirmation reply.
     */
    public synchronized SurePayYBPhoneResult surePayYBPhoneResult(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        final SurePayYBPhoneResult surePayYBPhoneResult = new SurePayYBPhoneResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // sign is stored as the exact text between its tags; no signature check happens in
                // this class.
                if (localName.equals("respResult")) {
                    surePayYBPhoneResult.respResult = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    surePayYBPhoneResult.errorInfo = sb.toString();
                } else if(localName.equals("sign")) {
                    surePayYBPhoneResult.sign = sb.toString();
                }
                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // Exact success match, as elsewhere.
                if (surePayYBPhoneResult.respResult.equals("success")) {
                    surePayYBPhoneResult.isSuccess = true;
                }

            }
        };
        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return surePayYBPhoneResult;
    }

    /**
     * Reads respResult, errorInfo and authStatus from an authorization-status reply.
     */
    public synchronized AlipayAuthStatusResult alipayAuthStatusResult(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        final AlipayAuthStatusResult alipayAuthStatusResult = new AlipayAuthStatusResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // authStatus is stored as raw text with no mapping. Sign is not read for this
                // reply.
                if (localName.equals("respResult")) {
                    alipayAuthStatusResult.respResult = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    alipayAuthStatusResult.errorInfo = sb.toString();
                } else if(localName.equals("authStatus")) {
                    alipayAuthStatusResult.authStatus = sb.toString();
                }
                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // Success of the request is separate from authStatus. The flag only says
                // respResult was success.
                if (alipayAuthStatusResult.respResult.equals("success")) {
                    alipayAuthStatusResult.isSuccess = true;
                }

            }
        };
        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return alipayAuthStatusResult;
    }

    /**
     * Reads a QR-code reply, including its qrcodeUrl.
     */
    public synchronized AlipayAuthQrcodeResult alipayAuthQrcodeResult(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        final AlipayAuthQrcodeResult alipayAuthQrcodeResult = new AlipayAuthQrcodeResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                if (localName.equals("respResult")) {
                    alipayAuthQrcodeResult.respResult = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    alipayAuthQrcodeResult.errorInfo = sb.toString();
                } else if(localName.equals("sign")) {
                    alipayAuthQrcodeResult.sign = sb.toString();
                } else if(localName.equals("qrcodeUrl")) {
                    // The URL is taken as element text. An ampersand in it must arrive escaped as
                    // &amp;, the parser hands back the plain &, and the buffer joins any split
                    // chunks into one string.
                    alipayAuthQrcodeResult.qrcodeUrl = sb.toString();
                }
                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // Exact success match, checked after the URL and sign are stored.
                if (alipayAuthQrcodeResult.respResult.equals("success")) {
                    alipayAuthQrcodeResult.isSuccess = true;
                }

            }
        };
        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return alipayAuthQrcodeResult;
    }

    public synchronized AlipayRevokeAuthResult alipayRevokeAuthResult(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // Revoke result, read with the same four names as the QR-code reply, qrcodeUrl included.
        final AlipayRevokeAuthResult alipayRevokeAuthResult = new AlipayRevokeAuthResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // Matching qrcodeUrl here means a revoke reply carrying that element fills it the
                // same way the QR-code handler does.
                if (localName.equals("respResult")) {
                    alipayRevokeAuthResult.respResult = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    alipayRevokeAuthResult.errorInfo = sb.toString();
                } else if(localName.equals("sign")) {
                    alipayRevokeAuthResult.sign = sb.toString();
                } else if(localName.equals("qrcodeUrl")) {
                    alipayRevokeAuthResult.qrcodeUrl = sb.toString();
                }
                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // The flag is derived from respResult only.
                if (alipayRevokeAuthResult.respResult.equals("success")) {
                    alipayRevokeAuthResult.isSuccess = true;
                }

            }
        };
        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return alipayRevokeAuthResult;
    }

    public synchronized AlipayAuthPayResult alipayAuthPayResult(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // Payment result read with status, error text and sign.
        final AlipayAuthPayResult alipayAuthPayResult = new AlipayAuthPayResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // Three names are matched, and other elements are ignored.
                if (localName.equals("respResult")) {
                    alipayAuthPayResult.respResult = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    alipayAuthPayResult.errorInfo = sb.toString();
                } else if(localName.equals("sign")) {
                    alipayAuthPayResult.sign = sb.toString();
                }
                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // Exact, case-sensitive check against success.
                if (alipayAuthPayResult.respResult.equals("success")) {
                    alipayAuthPayResult.isSuccess = true;
                }

            }
        };
        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return alipayAuthPayResult;
    }

    public synchronized AlipayAuthquickPayResult alipayAuthquickPayResult(InputSource is) throws Exception {

        if (factory == null) {
            parser = factory.newSAXParser();
        }

        if (xmlreader == null) {
            xmlreader = parser.getXMLReader();
        }

        // Quick-pay result, which adds payOrderNo to the status, error and sign fields.
        final AlipayAuthquickPayResult alipayAuthquickPayResult = new AlipayAuthquickPayResult();

        DefaultHandler handler = new DefaultHandler() {

            private StringBuilder sb;

            @Override
            public void startDocument() {

                sb = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }

            @Override
            public void startElement(String uri, String localName, String name,
                                     Attributes attributes) {
                sb.setLength(0);
            }

            @Override
            public void endElement(String uri, String localName, String name) {
                // For <payOrderNo>P1</payOrderNo>, the buffer is cleared on open, filled with P1,
                // stored, then cleared on close.
                if (localName.equals("respResult")) {
                    alipayAuthquickPayResult.respResult = sb.toString();
                } else if (localName.equals("errorInfo")) {
                    alipayAuthquickPayResult.errorInfo = sb.toString();
                } else if(localName.equals("payOrderNo")) {
                    alipayAuthquickPayResult.payOrderNo = sb.toString();
                } else if(localName.equals("sign")) {
                    alipayAuthquickPayResult.sign = sb.toString();
                }
                sb.setLength(0);
            }

            @Override
            public void endDocument() {
                // Set only when respResult is exactly success once the document has been read.
                if (alipayAuthquickPayResult.respResult.equals("success")) {
                    alipayAuthquickPayResult.isSuccess = true;
                }

            }
        };
        xmlreader.setContentHandler(handler);
        xmlreader.parse(is);

        return alipayAuthquickPayResult;
    }
}
