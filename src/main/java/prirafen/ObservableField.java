/*
 * Holds one typed value of a node and fans out changes. The constructor takes the field's type and
 * access kind from fieldInfo by index, fills every value array with defaults and registers the
 * field with its node. Typed getters and setters check the type first and throw
 * IllegalArgumentException on a mismatch; setters store the value and call the node's
 * fieldChanged. propagate copies the current value into linked fields, notifying their nodes, then
 * calls each observer and sends one world message per route name. The observer and route lists are
 * arrays grown by five slots, with counts marking the live part.
 */
package prirafen;

import x3d.EventObserver;
import x3d.Field;
import x3d.Node;

class ObservableField implements Field, FieldNodeTable {

	/**
	 * Index into fieldNames and fieldInfo; it fixes both the name and the type.
	 */
	protected int fieldIndex;
	protected int accessType = EXPOSEDFIELD;
	protected String name = null;
	protected int type = UNKNOWN_FIELD;
	protected AbstractNode node = null;
	/**
	 * Only the first linkedCount entries are read by propagate.
	 */
	ObservableField linkedFields[] = new ObservableField[0];
	int linkedCount = 0;
	/**
	 * Each row holds an observer and its user data; only rows below observerCount are live.
	 */
	Object observers[][] = new Object[0][2];
	int observerCount = 0;
	/**
	 * Only entries below routeCount are live; removal shifts later names down.
	 */
	String routeNames[] = new String[0];
	int routeCount = 0;
	// per field index: { type, access type }
	private static final int fieldInfo[][] = {
			{MFNode, EXPOSEDFIELD}, {SFNode, EXPOSEDFIELD}, {SFNode, EXPOSEDFIELD},
			{MFColor, EXPOSEDFIELD}, {SFBool, EVENTIN}, {SFBool, EVENTOUT},
			{MFVec3f, EXPOSEDFIELD}, {SFNode, EXPOSEDFIELD}, {MFInt32, EXPOSEDFIELD},
			{SFColor, EXPOSEDFIELD}, {SFBool, EXPOSEDFIELD}, {MFString, EXPOSEDFIELD},
			{SFNode, EXPOSEDFIELD}, {SFNode, EXPOSEDFIELD}, {SFBool, EXPOSEDFIELD},
			{SFBool, EVENTOUT}, {SFBool, EVENTOUT}, {SFVec3f, EVENTOUT},
			{SFVec3f, EVENTOUT}, {SFTime, EVENTOUT}, {SFVec3f, EXPOSEDFIELD},
			{SFRotation, EXPOSEDFIELD}, {SFVec3f, EXPOSEDFIELD}, {SFVec3f, EXPOSEDFIELD},
			{SFRotation, EXPOSEDFIELD}, {SFFloat, EXPOSEDFIELD}, {SFString, EXPOSEDFIELD}};
	/**
	 * Only the slot or array matching type is meaningful; the others keep their defaults.
	 */
	protected String stringValue;
	protected int intValue;
	protected boolean boolValue;
	protected float floatValue;
	protected double doubleValue;
	protected int intValues[];
	protected float floatValues[];
	protected String stringValues[];
	protected double doubleValues[];
	protected Node nodeValue;
	protected Node nodeValues[];


	/**
	 * An identical observer and user-data pair (compared by reference) is added only once.
	 * Capacity grows by five: the first add allocates five rows, and the sixth add grows the array
	 * to ten.
	 */
	public void addObserver(EventObserver observer, Object userData) {
		for (int i = 0; i < observerCount; i++) {
			if (observer == observers[i][0] && userData == observers[i][1])
				return;
		}
		if (observerCount == observers.length) {
			Object larger[][] = new Object[observerCount + 5][2];
			System.arraycopy(observers, 0, larger, 0, observerCount);
			observers = larger;
		}
		observers[observerCount][0] = observer;
		observers[observerCount][1] = userData;
		observerCount++;
	}

	/**
	 * Duplicates are detected with equals, so two equal strings count as one route; capacity grows
	 * by five as with observers.
	 */
	protected void addRoute(String name) {
		for (int i = 0; i < routeCount; i++) {
			if (routeNames[i].equals(name))
				return;
		}
		if (routeCount == routeNames.length) {
			String larger[] = new String[routeCount + 5];
			System.arraycopy(routeNames, 0, larger, 0, routeCount);
			routeNames = larger;
		}
		routeNames[routeCount] = name;
		routeCount++;
	}

	protected ObservableField(AbstractNode node, int fieldIndex) {
		this.node = node;
		this.fieldIndex = fieldIndex;
		name = fieldNames[fieldIndex];
		type = fieldInfo[fieldIndex][0];
		accessType = fieldInfo[fieldIndex][1];
		// every array is there from the start: SF vectors zero, rotations 0 0 1 0, MF empty
		floatValues = new float[type == SFRotation ? 4 : type == SFColor || type == SFVec3f ? 3 : 0];
		if (type == SFRotation)
			floatValues[2] = 1;
		intValues = new int[0];
		stringValues = new String[0];
		doubleValues = new double[0];
		nodeValues = new Node[0];
		stringValue = "";
		// Registration under the field's name is what fills the node's fieldMap during the
		// AbstractNode constructor.
		node.putField(name, this);
	}

	// copies the value into every linked field, then notifies observers and routes
	protected void propagate() {
		// Array values are cloned so each target gets its own storage, while single values are
		// copied directly. A type with no case here, such as SFImage, copies nothing, but the
		// target's node is still told it changed.
		for (int i = 0; i < linkedCount; i++) {
			ObservableField t = linkedFields[i];
			switch (type) {
				case SFBool:
					t.boolValue = boolValue;
					break;
				case SFFloat:
					t.floatValue = floatValue;
					break;
				case SFInt32:
					t.intValue = intValue;
					break;
				case SFTime:
					t.doubleValue = doubleValue;
					break;
				case SFString:
					t.stringValue = stringValue;
					break;
				case SFNode:
					t.nodeValue = nodeValue;
					break;
				case SFColor:
				case SFRotation:
				case SFVec2f:
				case SFVec3f:
				case MFColor:
				case MFFloat:
				case MFRotation:
				case MFVec2f:
				case MFVec3f:
					t.floatValues = floatValues.clone();
					break;
				case MFTime:
					t.doubleValues = doubleValues.clone();
					break;
				case MFInt32:
					t.intValues = intValues.clone();
					break;
				case MFNode:
					t.nodeValues = nodeValues.clone();
					break;
				case MFString:
					t.stringValues = stringValues.clone();
					break;
			}
			t.node.fieldChanged(t);
		}
		// Each observer gets this field and the user data it registered with.
		if (observerCount != 0) {
			for (int i = 0; i < observerCount; i++)
				((EventObserver) observers[i][0]).onEvent(EventObserver.FIELD_CHANGED, this, observers[i][1]);
		}
		// One message per route goes to the world, built from the route name, the owning node's
		// name and this field's name.
		if (routeCount != 0) {
			for (int i = 0; i < routeCount; i++)
				node.world.deliverMessage(routeNames[i] + "" + 4
						+ transformChars("") + node.nodeName
						+ transformChars("") + name + "");
		}
	}

	public int getAccessType() {
		return accessType;
	}

	/**
	 * Float-based types return the raw float count, not the tuple count: an SFRotation gives 4,
	 * and an MFVec3f holding two vectors gives 6. A type with no case here returns -1.
	 */
	public int getLength() {
		switch (type) {
			case SFBool:
			case SFImage:
			case SFNode:
			case SFInt32:
			case SFFloat:
			case SFTime:
			case SFString:
				return 1;
			case SFColor:
			case SFRotation:
			case SFVec2f:
			case SFVec3f:
			case MFColor:
			case MFFloat:
			case MFRotation:
			case MFVec2f:
			case MFVec3f:
				return floatValues.length;
			case MFInt32:
				return intValues.length;
			case MFNode:
				return nodeValues.length;
			case MFString:
				return stringValues.length;
			case MFTime:
				return doubleValues.length;
		}
		return -1;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public boolean getValueBool() throws IllegalArgumentException {
		if (type != SFBool)
			throw new IllegalArgumentException();
		else
			return boolValue;
	}

	public double getValueDouble() throws IllegalArgumentException {
		if (type != SFTime)
			throw new IllegalArgumentException();
		else
			return doubleValue;
	}

	/**
	 * An arrayCount of -1 returns the backing array itself, not a copy, so later writes to it
	 * reach the field without fieldChanged. Otherwise arrayCount elements are copied from
	 * startIndex, and System.arraycopy throws if the range runs past the end.
	 */
	public double[] getValueDoubleArray(int startIndex, int arrayCount)
			throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
		if (type != MFTime)
			throw new IllegalArgumentException();
		if (arrayCount == -1)
			return doubleValues;
		double r[] = new double[arrayCount];
		System.arraycopy(doubleValues, startIndex, r, 0, arrayCount);
		return r;
	}

	public float getValueFloat() throws IllegalArgumentException {
		if (type != SFFloat)
			throw new IllegalArgumentException();
		else
			return floatValue;
	}

	/**
	 * The -1 and range rules are the same as for the double array, across all SF and MF
	 * float-based types.
	 */
	public float[] getValueFloatArray(int startIndex, int arrayCount)
			throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
		if (type != SFColor && type != SFRotation && type != SFVec2f &&
				type != SFVec3f && type != MFColor && type != MFFloat &&
				type != MFRotation && type != MFVec2f && type != MFVec3f)
			throw new IllegalArgumentException();
		if (arrayCount == -1)
			return floatValues;
		float r[] = new float[arrayCount];
		System.arraycopy(floatValues, startIndex, r, 0, arrayCount);
		return r;
	}

	public int getValueInt() throws IllegalArgumentException {
		if (type != SFInt32)
			throw new IllegalArgumentException();
		else
			return intValue;
	}

	/**
	 * The -1 and range rules are the same as for the double array.
	 */
	public int[] getValueIntArray(int startIndex, int arrayCount)
			throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
		if (type != MFInt32)
			throw new IllegalArgumentException();
		if (arrayCount == -1)
			return intValues;
		int r[] = new int[arrayCount];
		System.arraycopy(intValues, startIndex, r, 0, arrayCount);
		return r;
	}

	public Node getValueNode() throws IllegalArgumentException {
		if (type != SFNode)
			throw new IllegalArgumentException();
		return nodeValue;
	}

	/**
	 * The -1 and range rules are the same as for the double array.
	 */
	public Node[] getValueNodeArray(int startIndex, int arrayCount)
			throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
		if (type != MFNode)
			throw new IllegalArgumentException();
		if (arrayCount == -1)
			return nodeValues;
		Node r[] = new Node[arrayCount];
		System.arraycopy(nodeValues, startIndex, r, 0, arrayCount);
		return r;
	}

	public String getValueString() throws IllegalArgumentException {
		if (type != SFString)
			throw new IllegalArgumentException();
		else
			return stringValue;
	}

	/**
	 * The -1 and range rules are the same as for the double array.
	 */
	public String[] getValueStringArray(int startIndex, int arrayCount)
			throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
		if (type != MFString)
			throw new IllegalArgumentException();
		if (arrayCount == -1)
			return stringValues;
		String r[] = new String[arrayCount];
		System.arraycopy(stringValues, startIndex, r, 0, arrayCount);
		return r;
	}

	/**
	 * The search runs from the end and removes one matching row, shifting later rows down. The
	 * stale last row stays in the array but lies beyond observerCount. An unknown pair is ignored.
	 */
	public void removeObserver(EventObserver observer, Object userData) {
		for (int i = observerCount; --i >= 0; ) {
			if (observers[i][0] == observer && observers[i][1] == userData) {
				if (i != observerCount - 1)
					System.arraycopy(observers, i + 1, observers, i, observerCount - i - 1);
				observerCount--;
				return;
			}
		}
	}

	/**
	 * Names are matched with equals; a name that is not present leaves the list unchanged.
	 */
	protected void removeRoute(String name) {
		for (int i = routeCount; --i >= 0; ) {
			if (routeNames[i].equals(name)) {
				if (i != routeCount - 1)
					System.arraycopy(routeNames, i + 1, routeNames, i, routeCount - i - 1);
				routeCount--;
				return;
			}
		}
	}

	/**
	 * Setters notify only the owning node; linked fields, observers and routes are reached only
	 * when propagate is called.
	 */
	public void setValueBool(boolean value) throws IllegalArgumentException {
		if (type != SFBool)
			throw new IllegalArgumentException();
		boolValue = value;

		node.fieldChanged(this);
	}

	public void setValueDouble(double value) throws IllegalArgumentException {
		if (type != SFTime)
			throw new IllegalArgumentException();
		doubleValue = value;

		node.fieldChanged(this);
	}

	/**
	 * An arrayCount of -1 means all of values. The array grows to startIndex + arrayCount when
	 * needed and never shrinks. Example: with length 3, a write at start 2 with count 4 makes
	 * length 6, keeps elements 0 and 1, and overwrites 2 through 5. With length 6, a write at
	 * start 0 with count 2 leaves elements 2 through 5 as they were.
	 */
	public void setValueDoubleArray(int startIndex, int arrayCount,
									double values[])
			throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
		if (type != MFTime)
			throw new IllegalArgumentException();
		if (arrayCount == -1)
			arrayCount = values.length;
		if (arrayCount + startIndex > doubleValues.length) {
			double r[] = new double[arrayCount + startIndex];
			System.arraycopy(doubleValues, 0, r, 0, doubleValues.length);
			doubleValues = r;
		}
		System.arraycopy(values, 0, doubleValues, startIndex, arrayCount);
		node.fieldChanged(this);
	}

	public void setValueFloat(float value) throws IllegalArgumentException {
		if (type != SFFloat)
			throw new IllegalArgumentException();
		floatValue = value;

		node.fieldChanged(this);
	}

	/**
	 * The same growth rules as setValueDoubleArray apply. The type check allows both SF and MF
	 * float types, so even a fixed-size vector grows if the write runs past its end.
	 */
	public void setValueFloatArray(int startIndex, int arrayCount,
								   float values[])
			throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
		if (type != SFColor && type != SFRotation && type != SFVec2f && type != SFVec3f &&
				type != MFColor && type != MFFloat && type != MFRotation && type != MFVec2f && type != MFVec3f) {
			throw new IllegalArgumentException();
		}
		if (arrayCount == -1)
			arrayCount = values.length;
		if (arrayCount + startIndex > floatValues.length) {
			float r[] = new float[arrayCount + startIndex];
			System.arraycopy(floatValues, 0, r, 0, floatValues.length);
			floatValues = r;
		}

		System.arraycopy(values, 0, floatValues, startIndex, arrayCount);

		node.fieldChanged(this);
	}

	public void setValueInt(int value) throws IllegalArgumentException {
		if (type != SFInt32)
			throw new IllegalArgumentException();
		intValue = value;

		node.fieldChanged(this);
	}

	/**
	 * The same growth rules as setValueDoubleArray apply; any gap created by growth is filled with
	 * zeros.
	 */
	public void setValueIntArray(int startIndex, int arrayCount,
								 int values[])
			throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
		if (type != MFInt32)
			throw new IllegalArgumentException();
		if (arrayCount == -1)
			arrayCount = values.length;
		if (arrayCount + startIndex > intValues.length) {
			int r[] = new int[arrayCount + startIndex];
			System.arraycopy(intValues, 0, r, 0, intValues.length);
			intValues = r;
		}
		System.arraycopy(values, 0, intValues, startIndex, arrayCount);
		node.fieldChanged(this);
	}

	public void setValueNode(Node n) throws IllegalArgumentException {
		if (type != SFNode)
			throw new IllegalArgumentException();

		nodeValue = n;

		node.fieldChanged(this);
	}

	/**
	 * The same growth rules as setValueDoubleArray apply; any gap created by growth is filled with
	 * nulls.
	 */
	public void setValueNodeArray(int startIndex, int arrayCount,
								  Node values[])
			throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
		if (type != MFNode)
			throw new IllegalArgumentException();
		if (arrayCount == -1)
			arrayCount = values.length;
		if (arrayCount + startIndex > nodeValues.length) {
			Node r[] = new Node[arrayCount + startIndex];
			System.arraycopy(nodeValues, 0, r, 0, nodeValues.length);
			nodeValues = r;
		}
		System.arraycopy(values, 0, nodeValues, startIndex, arrayCount);
		node.fieldChanged(this);
	}

	public void setValueString(String value) throws IllegalArgumentException {
		if (type != SFString)
			throw new IllegalArgumentException();
		// The stored string is a new String object, not the caller's reference.
		stringValue = new String(value);

		node.fieldChanged(this);
	}

	/**
	 * The same growth rules as setValueDoubleArray apply; any gap created by growth is filled with
	 * nulls.
	 */
	public void setValueStringArray(int startIndex, int arrayCount,
									String values[])
			throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
		if (type != MFString)
			throw new IllegalArgumentException();
		if (arrayCount == -1)
			arrayCount = values.length;
		if (arrayCount + startIndex > stringValues.length) {
			String r[] = new String[arrayCount + startIndex];
			System.arraycopy(stringValues, 0, r, 0, stringValues.length);
			stringValues = r;
		}
		System.arraycopy(values, 0, stringValues, startIndex, arrayCount);
		node.fieldChanged(this);
	}


	/**
	 * Each element of a vector type is preceded by a space, so an SFVec3f of 1, 2, 3 prints " 1.0
	 * 2.0 3.0". Types with no case here, such as SFNode and MFNode, give an empty string.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();

		switch (type) {
			case SFBool:
				buf.append(boolValue ? transformChars("") : transformChars(""));
				break;
			case SFInt32:
				buf.append("" + intValue);
				break;
			case SFFloat:
				buf.append("" + floatValue);
				break;
			case SFTime:
				buf.append("" + doubleValue);
				break;
			case SFString:
				buf.append("" + stringValue + "");
				break;
			case SFColor:
			case SFRotation:
			case SFVec2f:
			case SFVec3f:
				for (int i = 0; i < floatValues.length; i++)
					buf.append(" " + floatValues[i]);
				break;
			case MFColor:
			case MFFloat:
			case MFRotation:
			case MFVec2f:
			case MFVec3f:
				buf.append("");
				for (int i = 0; i < floatValues.length; i++)
					buf.append(" " + floatValues[i]);
				buf.append("");
				break;
			case MFTime:
				buf.append("");
				for (int i = 0; i < doubleValues.length; i++)
					buf.append(" " + doubleValues[i]);
				buf.append("");
				break;
			case MFInt32:
				buf.append("");
				for (int i = 0; i < intValues.length; i++)
					buf.append(" " + intValues[i]);
				buf.append("");
				break;
			case MFString:
				buf.append("");
				for (int i = 0; i < stringValues.length; i++)
					buf.append("" + stringValues[i] + "");
				buf.append("");
				break;
		}

		return buf.toString();
	}

	/**
	 * Each character has the key character at the same position, modulo the key length, subtracted
	 * from it; a result of zero or below is moved up by 0x7f.
	 */
	private static String transformChars(String enc) {
		char[] _code = enc.toCharArray();
		char[] key = "".toCharArray();

		int textSize = _code.length;
		int keySize = key.length;

		for (int i = 0; i < textSize; i++) {
			int keyi = i % keySize;
			int dif = _code[i] - key[keyi];
			if (dif <= 0) dif = 0x7f + dif;
			_code[i] = (char) dif;
		}

		return new String(_code);
	}

}
