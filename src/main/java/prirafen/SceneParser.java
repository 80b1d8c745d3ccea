/*
 * Turns scene text into a tree of nodes. parse or parseURL sets up a StreamTokenizer, then
 * parseNodeBody reads a node list into the root's field. createNode builds each node from its type
 * name and passes each field name to parseField, which reads values according to the field's type.
 * Every token read goes through advanceToken, which keeps the current and the previous token so
 * pushBack can undo one read. Each created node is stored in nodeDefs under its given name or a
 * generated key, and references and routes are resolved against that table. initializeNodes must
 * run after a parse, since it walks nodeDefs and hands baseUrl to each node.
 */
package prirafen;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import x3d.Field;
import x3d.Node;
import x3d.X3DException;

class SceneParser implements FieldNodeTable {
    /**
     * Temporary cache to hold node references (DEF/USE).
     * Collected during traversal.
     */
    protected Hashtable nodeDefs;
    /**
     * Replaced on every call to parse or parseFields; all later token reads use the most recent
     * one.
     */
    private StreamTokenizer tokenizer;
    /**
     * Copy of the current token; tokenType, numberValue and stringValue always describe the same
     * token.
     */
    int tokenType;
    double numberValue;
    String stringValue;
    /**
     * The token before the current one, kept so pushBack can swap it back in.
     */
    double prevNumber;
    String prevString;
    int prevType;
    /**
     * When true, the next advanceToken swaps the saved token back in instead of reading from the
     * tokenizer.
     */
    boolean pushedBack = false;
    protected String url;
    /**
     * Set by parseURL to the part of the url up to and including its last separator, then passed
     * to every node in initializeNodes.
     */
    protected String baseUrl;

    /**
     * Suffix for generated nodeDefs keys. It is only ever incremented and never reset, so each
     * generated key differs from every earlier one.
     */
    private int anonCounter = 0;

    private Thread loaderThread;
    private prirafen3d browser;

    /**
     * Grows nodeValues by one slot per call, copying the old array each time. Only the first child
     * is also stored in nodeValue; later children leave nodeValue at that first one.
     */
    private void addChild(ObservableField field, AbstractNode child) {
        if (field.nodeValues == null) {
            field.nodeValues = new Node[1];
            field.nodeValues[0] = child;
            field.nodeValue = child;
        } else {
            Node old[] = field.nodeValues;

            field.nodeValues = new Node[old.length + 1];
            System.arraycopy(old, 0, field.nodeValues, 0, old.length);
            field.nodeValues[old.length] = child;
        }
        child.parent = field.node;
    }

    /**
     * The browser is used for node construction, debug output, progress display, routes and
     * loading, so most of the parsing methods need it.
     */
    protected SceneParser(prirafen3d browser) {
        this.browser = browser;
    }

    protected SceneParser() {
    }

    /**
     * Initializes all parsed nodes. Nodes of type 7 and 10 come last and,
     * if the browser allows more than one, run on several loader threads
     * while the load progress is updated.
     */
    public void initializeNodes() {
        // Held as a float so the progress divisions below are done in floating point rather than
        // integer division.
        float size = nodeDefs.size();
        int imported = 0;
        Vector loaderThreads = new Vector();

        // First pass: every node not of type 7 or 10 gets baseUrl synchronously. imported counts
        // them so the second pass knows how many are left.
        for (Enumeration e = nodeDefs.elements(); e.hasMoreElements();) {
            AbstractNode n = (AbstractNode) e.nextElement();
            if (!(n.nodeType == 10 || n.nodeType == 7)) {
                n.deliverMessage(baseUrl);
                ++imported;
            }
        }

        // total is the number of type 7 and 10 nodes. For example, with 12 nodes of which 9 were
        // handled above, total is 3, and each finished node then advances progress by 1/3. When
        // total is 0, no division below is reached.
        float total = size - imported;
        imported = 0;

        // Progress is shown only while the scene has not started and showing it is enabled.
        if (!browser.sceneStarted && browser.showProgress) {
            browser.progress = 0.0F;
            browser.repaint();
        }

        for (Enumeration e = nodeDefs.elements(); e.hasMoreElements();) {
            AbstractNode node = (AbstractNode) e.nextElement();

            if (node.nodeType == 10 || node.nodeType == 7) {
                // Uses loader threads only when more than one is allowed; otherwise each node is
                // loaded inline on this thread.
                if (browser.maxLoaderThreads > 1) {
                    // When the pool is full, it polls every 100 ms until some thread is no longer
                    // alive. The break after a removal stops the scan, so the enumeration is not
                    // continued over a Vector that has just shifted.
                    if (loaderThreads.size() == browser.maxLoaderThreads) {
                        // wait until one loader thread has finished
                        do {
                            Enumeration d = loaderThreads.elements();

                            while (d.hasMoreElements()) {
                                Thread thread = (Thread) d.nextElement();

                                if (!thread.isAlive()) {
                                    loaderThreads.removeElement(thread);
                                    ++imported;
                                    if (!browser.sceneStarted && browser.showProgress) {
                                        browser.progress = imported / total;
                                        browser.repaint();
                                    }
                                    break;
                                }
                            }
                            if (loaderThreads.size() == browser.maxLoaderThreads) {
                                try {
                                    Thread.sleep(100);
                                } catch (Exception ignore) {
                                }
                            }
                        } while (loaderThreads.size() == browser.maxLoaderThreads);
                    }

                    // The thread is only recorded here. The wait loops count it as finished once
                    // isAlive returns false.
                    loaderThreads
                            .addElement(new LoaderThread(node, baseUrl));
                } else {
                    node.deliverMessage(baseUrl);
                    ++imported;
                    if (!browser.sceneStarted && browser.showProgress) {
                        browser.progress = imported / total;
                        browser.repaint();
                    }
                }
            }
        }
        // Drains the remaining threads, polling every 100 ms until the list is empty. A thread
        // skipped because of the shift after a removal is checked again on the next poll.
        if (browser.maxLoaderThreads > 1) {
            do {
                Enumeration d = loaderThreads.elements();

                while (d.hasMoreElements()) {
                    Thread thread = (Thread) d.nextElement();

                    if (!thread.isAlive()) {
                        loaderThreads.removeElement(thread);
                        ++imported;
                        if (!browser.sceneStarted && browser.showProgress) {
                            browser.progress = imported / total;
                            browser.repaint();
                        }
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (Exception ignore) {
                }
            } while (loaderThreads.size() != 0);
        }

        // Drops the thread list and asks for a collection before the final progress update.
        loaderThreads = null;
        System.gc();
        if (!browser.sceneStarted && browser.showProgress) {
            browser.progress = 1.0F;
            browser.repaint();
        }
    }

    /**
     * Looks a name up in nodeDefs and returns null when it is unknown, which callers skip.
     * Interpolator and geometry nodes are copied, and the copy gets fresh arrays (three 12-element
     * float arrays, or an empty element array). Other node types are returned as the shared
     * instance. The copy is not stored in nodeDefs, so initializeNodes never reaches it.
     */
    private AbstractNode resolveNode(String ref) {
        AbstractNode node = (AbstractNode) nodeDefs.get(ref);
        if (node instanceof InterpolatorNode || node instanceof Geometry) {
            node = node.copy();
            if (node instanceof InterpolatorNode) {
                InterpolatorNode p = (InterpolatorNode) node;
                p.inTangents = new float[12];
                p.keys = new float[12];
                p.outTangents = new float[12];
            } else if (node instanceof Geometry) {
                Geometry p = (Geometry) node;
                p.elements = new ParsedElement[0];
            }
        }
        return node;
    }

    /**
     * Returns the new token type, or 0 if the tokenizer throws.
     */
    private int advanceToken() {
        // Swapping again undoes pushBack exactly: the pushed-back token becomes current and the
        // older token becomes previous again.
        if (pushedBack) {
            pushedBack = false;
            int t = tokenType;
            tokenType = prevType;
            prevType = t;
            double n = numberValue;
            numberValue = prevNumber;
            prevNumber = n;
            String s = stringValue;
            stringValue = prevString;
            prevString = s;
        } else {
            try {
                // Reading shifts the current token into the previous slot before copying the new
                // one in.
                tokenizer.nextToken();

                prevType = tokenType;
                prevNumber = numberValue;
                prevString = stringValue;

                tokenType = tokenizer.ttype;
                numberValue = tokenizer.nval;
                stringValue = tokenizer.sval;
            } catch (Exception e) {
                return 0;
            }
        }

        // a number token may be followed by a word giving a power of ten
        if (tokenType == StreamTokenizer.TT_NUMBER) {
            try {
                tokenizer.nextToken();

                prevType = tokenType;
                prevNumber = numberValue;
                prevString = stringValue;

                tokenType = tokenizer.ttype;
                numberValue = tokenizer.nval;
                stringValue = tokenizer.sval;
            } catch (Exception e) {
                return 0;
            }

            // The word's first character is dropped, an optional sign character is dropped, and
            // the rest is parsed as an int. If parsing fails, the exception is swallowed and the
            // lookahead is pushed back below.
            if (tokenType == StreamTokenizer.TT_WORD && stringValue != null) {
                String exponent = stringValue.toLowerCase();

                if (exponent.startsWith("")) {
                    exponent = exponent.substring(1);
                    try {
                        boolean positive = true;

                        if (exponent.startsWith("")) {
                            exponent = exponent.substring(1);
                        } else if (exponent.startsWith("")) {
                            positive = false;
                            exponent = exponent.substring(1);
                        }

                        int exp = Integer.parseInt(exponent);

                        // Restores the number from the previous slot and scales it. For example,
                        // 1.5 with exponent 3 gives 1500.0, and with the negative sign it gives
                        // 0.0015.
                        tokenType = prevType;
                        numberValue = prevNumber;
                        stringValue = prevString;

                        if (positive) {
                            numberValue *= Math.pow(10, exp);
                        } else {
                            numberValue /= Math.pow(10, exp);
                        }

                        // Returns without pushBack because the exponent word has been consumed.
                        return tokenType;
                    } catch (Exception nfe) {
                    }
                }
            }

            // Undoes the lookahead, so the next advanceToken returns that token without reading.
            pushBack();
        }

        return tokenType;
    }

    /**
     * Parses a scene graph given as text.
     *
     * @param text scene graph in serialized form.
     * @return root node holding the parsed nodes.
     */
    protected AbstractNode parse(String text) {
        // '#' starts a comment to end of line, brackets and braces become single-character tokens,
        // and commas count as whitespace so "1, 2" gives two numbers. The listed characters may
        // appear inside words. A leading digit or '-' still starts a number, because
        // StreamTokenizer tests numeric characters before word characters.
        StringReader in = new StringReader(text);
        tokenizer = new StreamTokenizer(in);
        tokenizer.commentChar('#');
        tokenizer.ordinaryChar('[');
        tokenizer.ordinaryChar(']');
        tokenizer.ordinaryChar('{');
        tokenizer.ordinaryChar('}');
        tokenizer.whitespaceChars(',', ',');
        tokenizer.wordChars('_', '_');
        tokenizer.wordChars('!', '!');
        tokenizer.wordChars('$', '+');
        tokenizer.wordChars('-', '-');
        nodeDefs = new Hashtable();
        // The root collects the top-level nodes. With root set to true, parseNodeBody keeps
        // reading until ']' or end of input.
        InterpolatorNode root = new InterpolatorNode(unmask(""), 2, browser);
        // An IOException ends parsing silently, and the root is returned with whatever was read
        // before it.
        try {
            parseNodeBody(true, root.fields);
        } catch (IOException e) {
        }
        return root;
    }

    /**
     * Parses a single field value from a standalone string. This replaces the tokenizer, so it
     * must not run in the middle of a parse. Node-valued fields use nodeDefs, which exists only
     * after parse has run.
     */
    protected void parseFields(ObservableField field, String s)
            throws IOException {
        StringReader in = new StringReader(s);
        tokenizer = new StreamTokenizer(in);
        tokenizer.commentChar('#');
        tokenizer.ordinaryChar('[');
        tokenizer.ordinaryChar(']');
        tokenizer.ordinaryChar('{');
        tokenizer.ordinaryChar('}');
        tokenizer.whitespaceChars(',', ',');
        tokenizer.wordChars('_', '_');
        tokenizer.wordChars('!', '!');
        tokenizer.wordChars('$', '+');
        tokenizer.wordChars('-', '-');

        parseField(field);
    }

    /**
     * Single-valued types read a fixed number of tokens and take numberValue or stringValue
     * without checking the token kind. Multi-valued types collect values with readValues and
     * flatten them into one array.
     */
    private void parseField(ObservableField field) throws IOException {
        Vector data = new Vector();
        int i;

        switch (field.type) {
            case Field.SFBool:
                advanceToken();
                // True only when the word equals the keyword, ignoring case; any other word gives
                // false.
                if (stringValue.equalsIgnoreCase(unmask(""))) {
                    field.boolValue = true;
                } else {
                    field.boolValue = false;
                }
                return;
            case Field.SFColor:
                field.floatValues = new float[3];
                i = 0;
                do {
                    advanceToken();
                    field.floatValues[i] = (float) numberValue;
                } while (++i < 3);
                return;
            case Field.SFFloat:
                advanceToken();
                field.floatValue = (float) numberValue;
                return;
            case Field.SFInt32:
                advanceToken();
                field.intValue = (int) numberValue;
                return;
            case Field.SFNode:
                // Accepts three forms: a keyword, a name and a type, which defines a named node; a
                // keyword and a name, which reuses a node through resolveNode; or a bare type
                // name, which creates an anonymous node.
                advanceToken();
                String nodeName = stringValue;
                if (nodeName.equals(unmask(""))) {
                    advanceToken();
                    String defName = stringValue;
                    advanceToken();

                    AbstractNode node = createNode(stringValue, defName);

                    field.nodeValue = node;
                    if (node != null) {
                        node.parent = field.node;

                        // When the name was already used, the older node is stored again under a
                        // generated key. initializeNodes still reaches it, while the name now
                        // resolves to the newest definition.
                        Object old = nodeDefs.put(defName, node);
                        if (old != null) {
                            nodeDefs.put(unmask("") + (anonCounter++), old);
                        }
                    }
                } else if (nodeName.equals(unmask(""))) {
                    advanceToken();
                    AbstractNode node = resolveNode(stringValue);
                    // If the name does not resolve, nodeValue keeps its earlier value.
                    if (node != null) {
                        field.nodeValue = node;
                        node.parent = field.node;
                    }
                } else {
                    AbstractNode node = createNode(nodeName, "");
                    field.nodeValue = node;
                    if (node != null) {
                        nodeDefs.put(unmask("") + (anonCounter++), node);
                        node.parent = field.node;
                    }
                }
                return;
            case Field.SFRotation:
                field.floatValues = new float[4];
                i = 0;
                do {
                    advanceToken();
                    field.floatValues[i] = (float) numberValue;
                } while (++i < 4);
                return;
            case Field.SFString:
                advanceToken();
                field.stringValue = stringValue;
                return;
            case Field.SFTime:
                advanceToken();
                field.doubleValue = numberValue;
                return;
            case Field.SFVec2f:
                field.floatValues = new float[2];
                i = 0;
                do {
                    advanceToken();
                    field.floatValues[i] = (float) numberValue;
                } while (++i < 2);
                return;
            case Field.SFVec3f:
                field.floatValues = new float[3];
                i = 0;
                do {
                    advanceToken();
                    field.floatValues[i] = (float) numberValue;
                } while (++i < 3);
                return;
            case Field.MFColor:
                // Values are flattened, so two colors give six floats. Without brackets, exactly
                // one three-number entry is read.
                readValues(data, 3);
                field.floatValues = new float[data.size()];
                for (i = 0; i < data.size(); i++) {
                    field.floatValues[i] = ((Double) data.elementAt(i))
                            .floatValue();
                }
                return;
            case Field.MFFloat:
                readValues(data, 1);
                field.floatValues = new float[data.size()];
                for (i = 0; i < data.size(); i++) {
                    field.floatValues[i] = ((Double) data.elementAt(i))
                            .floatValue();
                }
                return;
            case Field.MFInt32:
                readValues(data, 1);
                field.intValues = new int[data.size()];
                for (i = 0; i < data.size(); i++) {
                    // intValue truncates toward zero, so 2.9 becomes 2.
                    field.intValues[i] = ((Double) data.elementAt(i)).intValue();
                }
                return;
            case Field.MFNode:
                // With root false, parseNodeBody reads a single node unless a '[' opens a list.
                parseNodeBody(false, field);
                return;
            case Field.MFRotation:
                readValues(data, 4);
                field.floatValues = new float[data.size()];
                for (i = 0; i < data.size(); i++) {
                    field.floatValues[i] = ((Double) data.elementAt(i))
                            .floatValue();
                }
                return;
            case Field.MFString:
                // Only quoted-string tokens are stored as Strings by readValues.
                readValues(data, 1);
                field.stringValues = new String[data.size()];
                for (i = 0; i < data.size(); i++) {
                    field.stringValues[i] = (String) data.elementAt(i);
                }
                return;
            case Field.MFTime:
                readValues(data, 1);
                field.doubleValues = new double[data.size()];
                for (i = 0; i < data.size(); i++) {
                    field.doubleValues[i] = ((Double) data.elementAt(i))
                            .doubleValue();
                }
                return;
            case Field.MFVec2f:
                readValues(data, 2);
                field.floatValues = new float[data.size()];
                for (i = 0; i < data.size(); i++) {
                    field.floatValues[i] = ((Double) data.elementAt(i))
                            .floatValue();
                }
                return;
            case Field.MFVec3f:
                readValues(data, 3);
                field.floatValues = new float[data.size()];
                for (i = 0; i < data.size(); i++) {
                    field.floatValues[i] = ((Double) data.elementAt(i))
                            .floatValue();
                }
                return;
        }
    }

    /**
     * Creates a node of the given type and reads its fields. Returns
     * <code>null</code> if the node is to be ignored or its type is unknown;
     * the body of an unknown node is skipped.
     *
     * @param nodeType type name of the node
     * @param name     name under which the node is defined
     * @return the new node or <code>null</code>
     * @throws IOException
     */
    private AbstractNode createNode(String nodeType, String name)
            throws IOException {
        // nodeNames and nodeTypes are parallel tables: the index i of the matching name is passed
        // to the node constructor, and nodeTypes[i] picks the class. Categories other than 0 to 3
        // leave node null, so the body is skipped below.
        AbstractNode node = null;
        for (int i = 0; i < nodeNames.length; i++) {
            if (nodeNames[i].equals(nodeType)) {
                switch (nodeTypes[i]) {
                    case 0:
                        node = new InterpolatorNode(name, i, browser);
                        break;
                    case 1:
                        node = new LeafNode(name, i, browser);
                        break;
                    case 2:
                        node = new GroupNode(name, i, browser);
                        break;
                    case 3:
                        node = new Geometry(name, i, browser);
                        break;
                    default:
                }
                break;
            }
        }

        // This type name returns null at once without consuming the body, so the caller's loop
        // meets the body's tokens.
        if (nodeType.equals(unmask(""))) {
            return null;
        } else if (node == null) {
            if (browser.debug) {
                System.out.println(unmask("") + nodeType + unmask("")
                        + tokenizer.lineno());
            }
            // Skips an unknown node's body by counting braces until they balance or input ends. If
            // the first token is not '{', the level stays 0 and only that one token is consumed.
            int level = 0;

            do {
                advanceToken();
                if (tokenType == '{') {
                    ++level;
                } else if (tokenType == '}') {
                    --level;
                }
            } while (level != 0 && tokenType != StreamTokenizer.TT_EOF);
            if (browser.debug) {
                System.out.println(unmask("") + tokenizer.lineno());
            }
        } else {
            // A known node's body is read token by token, and each word is taken as a field name
            // whose value parseField consumes. Nested braces inside node-valued fields are
            // consumed by parseField, so only the node's own braces reach this count. The loop
            // requires the first token to be '{'.
            int level = 0;

            do {
                advanceToken();
                if (tokenType == '{') {
                    ++level;
                } else if (tokenType == '}') {
                    --level;
                } else {
                    if (tokenType == StreamTokenizer.TT_WORD) {
                        String fieldName = stringValue;

                        try {
                            // getField throws X3DException for an unknown name. Only a debug line
                            // is printed, and that field's value tokens are then read by this
                            // loop: numbers are ignored and words are treated as field names.
                            parseField((ObservableField) node
                                    .getField(fieldName));
                        } catch (X3DException e) {
                            if (browser.debug) {
                                System.out.println(unmask("") + fieldName
                                        + unmask("") + tokenizer.lineno());
                            }
                        }
                    }
                }
            } while (level > 0 && tokenType != StreamTokenizer.TT_EOF);
        }
        return node;
    }

    /**
     * root serves as a keep-reading flag: '[' sets it, and ']' or end of input clears it. When it
     * is false, the loop runs once, so "A {}" yields one node and "[ A {} B {} ]" yields both.
     */
    private void parseNodeBody(boolean root, ObservableField field)
            throws IOException {
        String nodeName = "";

        do {
            advanceToken();
            if (tokenType == '[') {
                root = true;
            }
            if (tokenType == ']') {
                root = false;
            }
            if (tokenType == StreamTokenizer.TT_EOF) {
                root = false;
            }
            if (tokenType == StreamTokenizer.TT_WORD) {
                nodeName = stringValue;
                // A named definition; the displaced handling of a reused name matches parseField.
                if (nodeName.equals(unmask(""))) {
                    advanceToken();
                    String defName = stringValue;

                    advanceToken();

                    AbstractNode node = createNode(stringValue, defName);
                    if (node != null) {
                        addChild(field, node);
                        Object old = nodeDefs.put(defName, node);
                        if (old != null) {
                            nodeDefs.put(unmask("") + (anonCounter++), old);
                        }
                    }
                } else if (nodeName.equals(unmask(""))) {
                    advanceToken();
                    AbstractNode node = resolveNode(stringValue);
                    if (node != null) {
                        addChild(field, node);
                    }
                } else if (nodeName.equals(unmask(""))) {
                    advanceToken();
                    String fromRoute = stringValue;
                    advanceToken();
                    advanceToken();
                    String toRoute = stringValue;

                    String fromRef = fromRoute.substring(0, fromRoute
                            .indexOf(""));
                    String fromField = fromRoute.substring(fromRoute
                            .indexOf("") + 1);
                    String toRef = toRoute.substring(0, toRoute
                            .indexOf(""));
                    String toField = toRoute.substring(toRoute.indexOf("") + 1);

                    Node fromNode = (Node) nodeDefs.get(fromRef);
                    Node toNode = (Node) nodeDefs.get(toRef);

                    try {
                        if (fromNode != null && toNode != null) {
                            browser.addRoute(fromNode, fromField, toNode,
                                    toField);
                        }
                    } catch (Exception e) {
                        if (browser.debug) {
                            System.out.println(unmask("")
                                    + tokenizer.lineno());
                        }
                    }
                } else {
                    // An anonymous node, stored under a generated key so initializeNodes reaches
                    // it.
                    AbstractNode node = createNode(nodeName, "");
                    if (node != null) {
                        addChild(field, node);
                        nodeDefs.put(unmask("") + (anonCounter++), node);
                    }
                }
            }
        } while (root && tokenType != ']');
    }

    /**
     * Loads the scene at the given url and parses it. The part of the url up
     * to its last separator becomes the base url.
     *
     * @param url Absolute URL to the source file.
     * @return root node of the parsed scene.
     */
    public AbstractNode parseURL(String url) {
        // baseUrl keeps everything up to and including the separator. If a second separator kind
        // is tried and also not found, baseUrl is empty. For a separator at offset 20, it is the
        // first 21 characters.
        this.url = url;
        int offset = this.url.lastIndexOf("");
        if (offset == -1) {
            offset = this.url.lastIndexOf("");
        }
        if (offset != -1) {
            baseUrl = this.url.substring(0, offset + 1);
        } else {
            baseUrl = "";
        }
        browser.baseUrl = baseUrl;

        byte[] data = browser.loadBytes(url);

        // The bytes are decoded with the platform's default charset.
        return parse(new String(data));
    }

    /**
     * Swaps the current and previous tokens, giving only one level of undo: a second pushBack
     * before an advanceToken would swap them back again.
     */
    private int pushBack() {
        pushedBack = true;
        int t = tokenType;
        tokenType = prevType;
        prevType = t;
        double n = numberValue;
        numberValue = prevNumber;
        prevNumber = n;
        String s = stringValue;
        stringValue = prevString;
        prevString = s;
        return tokenType;
    }

    /**
     * Without a leading '[', reads exactly entrySize tokens as one entry. After '[', it reads
     * until ']' or end of input. Only numbers and quoted strings are stored, as Double and String;
     * other tokens are counted but dropped. For example, "[ 1 2 3 4 5 6 ]" read with entrySize 3
     * yields six Doubles.
     */
    private void readValues(Vector data, int entrySize) throws IOException {
        boolean scan = false;
        int i = 0;
        do {
            advanceToken();
            ++i;
            if (tokenType == '[') {
                scan = true;
            } else if (tokenType == ']') {
                break;
            } else if (tokenType == '\"') {
                data.addElement(stringValue);
            } else if (tokenType == StreamTokenizer.TT_NUMBER) {
                data.addElement(new Double(numberValue));
            }
        } while ((scan || i != entrySize) && tokenType != StreamTokenizer.TT_EOF);
    }

    /**
     * Subtracts from each character the key character at the same position modulo the key length.
     * A difference of zero or less has 127 added to it.
     */
    private static String unmask(String s) {
        char[] c1 = s.toCharArray();
        char[] c2 = "".toCharArray();
        int c1len = c1.length;
        int c2len = c2.length;

        for (int i = 0; i < c1len; i++) {
            int currentChar = i % c2len;
            int k = c1[i] - c2[currentChar];
            int m = (k > 0) ? k : k + 127;
            c1[i] = (char) m;
        }

        return new String(c1);
    }
}
