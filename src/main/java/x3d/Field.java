package x3d;

/**
 * Field exposes one field of a node through typed accessors plus observer registration.
 * addObserver and removeObserver both take userData, so removal passes the observer together with
 * its userData.
 */
public interface Field {

      /*
        Some helper values to determine the fieldType returned by
        getType.
       */

        public static final int  SFBool=1;
        /**
         * The type codes run from 1 to 20, with the single-value SF types first and the
         * multi-value MF types after them. getType is documented to return one of these or
         * UNKNOWN_FIELD, so compare against the constants, not literal numbers.
         */
        public static final int  SFColor=2;
        public static final int  SFFloat=3;
        public static final int  SFImage=4;
        public static final int  SFInt32=5;
        public static final int  SFNode=6;
        public static final int  SFRotation=7;
        public static final int  SFString=8;
        public static final int  SFTime=9;
        public static final int  SFVec2f=10;
        public static final int  SFVec3f=11;
        public static final int  MFColor=12;
        public static final int  MFFloat=13;
        public static final int  MFInt32=14;
        public static final int  MFNode=15;
        public static final int  MFRotation=16;
        public static final int  MFString=17;
        public static final int  MFTime=18;
        public static final int  MFVec2f=19;
        public static final int  MFVec3f=20;
        /**
         * At -1 this sits outside the 1 to 20 range, so a switch on getType can keep it apart from
         * every real type code.
         */
        public static final int  UNKNOWN_FIELD=-1;

        /**
         * The access codes reuse the values 1 to 3, which are also SFBool, SFColor and SFFloat.
         * Compare a getAccessType result only with EVENTIN, EVENTOUT or EXPOSEDFIELD, and a
         * getType result only with the type codes. Mixing them compiles and silently matches the
         * wrong constant.
         */
        public static final int EVENTIN = 1;
        public static final int EVENTOUT = 2;
        public static final int EXPOSEDFIELD = 3;

        /**
         * Each scalar getter declares only the unchecked IllegalArgumentException, and nothing
         * here says which field types each getter accepts. Check getType before choosing an
         * accessor.
         */
        public boolean getValueBool() throws IllegalArgumentException;
        public int getValueInt() throws IllegalArgumentException;
        public Node getValueNode() throws IllegalArgumentException;
        public String getValueString() throws IllegalArgumentException;

        /**
           <code>getType()</code>
           returns a int representing the X3D field type or
           UNKNOWN_FIELD.  The int returned should be compared with
           static ints like Field.SFNode.
        */

        public int getType();

        /**
           <code>getName()</code>
           returns a String representing the name of the field.
         */

        public String getName();


        /**
         * The setters mirror the getters one for one and declare the same unchecked exception. A
         * value written with one accessor is read back through its matching getter.
         */
        public void setValueBool(boolean value) throws IllegalArgumentException;

        public void setValueInt(int value) throws IllegalArgumentException;

        public void setValueNode(Node value) throws IllegalArgumentException;

        public void setValueString(String value) throws IllegalArgumentException;

        /**
           returns an int of the access type.
        */

        public int getAccessType();

        /**
           Remove an observer previously added with addObserver.
        */

        public void removeObserver(EventObserver o, Object userData);

        /**
          Returns the Float value of the field.
        */

        public float getValueFloat() throws IllegalArgumentException;

        /**
          Copy a new Float value into the field.
          @param value The new value of the field
        */

        public void setValueFloat(float value) throws IllegalArgumentException;

       /**
          <code>addObserver</code>
          Add an observer to the field.  The userData reference is
          passed along with the observer callback.
        */

        public void addObserver(EventObserver observer, Object userData);

      /**
        @param startIndex offset where the listing begins.
        @param arrayCount count of items included
        */

        public double[] getValueDoubleArray(int startIndex, int arrayCount) throws IllegalArgumentException, ArrayIndexOutOfBoundsException;

      /**
        @param startIndex offset where the listing begins.
        @param arrayCount count of items included
      */

        public int[] getValueIntArray(int startIndex, int arrayCount) throws IllegalArgumentException, ArrayIndexOutOfBoundsException;

    /**
       @param startIndex offset where the listing begins.
       @param arrayCount count of items included
    */

        public String[] getValueStringArray(int startIndex, int arrayCount) throws IllegalArgumentException, ArrayIndexOutOfBoundsException;

    /**
       @param startIndex offset where the listing begins.
       @param arrayCount count of items included
    */

        public Node[] getValueNodeArray(int startIndex, int arrayCount) throws IllegalArgumentException, ArrayIndexOutOfBoundsException;

    /**
       @param startIndex offset where the listing begins.
       @param arrayCount count of items included
    */

        public float[] getValueFloatArray(int startIndex, int arrayCount) throws IllegalArgumentException, ArrayIndexOutOfBoundsException;


        /**
        * @param startIndex offset where the setting begins.
        * @param arrayCount count of items to set
        * @param valueArray the new contents for the array side of the field
        */

        public void setValueDoubleArray(int startIndex, int arrayCount, double[] valueArray) throws IllegalArgumentException, ArrayIndexOutOfBoundsException;

        /**
        * @param valueArray the new contents for the array side of the field
        */

        public void setValueIntArray(int startIndex, int arrayCount, int[] valueArray) throws IllegalArgumentException, ArrayIndexOutOfBoundsException;

        /**
        * @param valueArray the new contents for the array side of the field
        */

        public void setValueStringArray(int startIndex, int arrayCount, String[] valueArray) throws IllegalArgumentException, ArrayIndexOutOfBoundsException;

        /**
         * The array accessors take a startIndex and an arrayCount and declare
         * ArrayIndexOutOfBoundsException. This count is what a requested range can be checked
         * against before calling them.
         */
        public int getLength();

        /**
        * @param valueArray the new contents for the array side of the field
        */

        public void setValueFloatArray(int startIndex, int arrayCount, float[] valueArray) throws IllegalArgumentException, ArrayIndexOutOfBoundsException;

        /**
        * @param valueArray the new contents for the array side of the field
        */
      
        
        public void setValueNodeArray(int startIndex, int arrayCount, Node[] valueArray) throws IllegalArgumentException, ArrayIndexOutOfBoundsException;
      
        /**
           Returns the double value of the field.
         */

        public double getValueDouble() throws IllegalArgumentException;
     
        /**
          Copy a new double value into the field.
          @param value The new value of the field
        */

        public void setValueDouble(double value) throws IllegalArgumentException;

    } // Field
