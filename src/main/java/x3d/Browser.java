package x3d;

/**
 * Browser is an interface only, so every behaviour below comes from the implementing class. Pass
 * the PROPERTY_ constants to getProperty and addBrowserScriptObserver rather than retyping the
 * strings, because the keys are compared as text and getProperty returns a plain Object that must
 * be cast according to the key. The scene methods declare the checked X3DException. The route and
 * by-name field methods do not, so callers of those are not forced to handle it.
 */
public interface Browser {

        /**
           Property key for the name of the Browser.
        */

        public static final String PROPERTY_NAME = "Name";

        /**
           Property key for the version of the Browser.
        */

        public static final String PROPERTY_VERSION = "Version";

        /**
           Property key for the X3D profile deployed by the Browser.
        */

        public static final String PROPERTY_PROFILE = "Profile";



        /**
           Property key for the headlight.
        */

        public static final String PROPERTY_HEADLIGHT = "Headlight";


        /**
           Property key for the bound viewpoint.
        */

        public static final String PROPERTY_BOUNDVIEWPOINT = "BoundViewpoint";


        /**
           Property key for the bound background.
        */

                         public static final String PROPERTY_BOUNDBACKGROUND = "BoundBackground";


        /**
           Property key for the bound navigation info.
        */

        public static final String PROPERTY_BOUNDNAVIGATIONINFO = "BoundNavigationinfo";

       /*
         <code>replaceWorld()</code> replaces the current world with the given X3D nodes.
        */
    void replaceWorld(Node[] nodes) throws IllegalArgumentException, X3DException;

       /*
         <code>getWorld()</code> returns the nodes of the current world.
        */
        public Node[] getWorld() throws X3DException;

        /**
           Returns a URL as a String.
         */
        public String getWorldURL() throws X3DException;

      /*
        Used to delete a route between two Fields.
       */
        public void deleteRoute(Node fromNode, String eventOutField, Node toNode, String eventInField) throws IllegalArgumentException;

      /*
        Returns the node with the given name.
       */
        public Node getNode(String s) throws IllegalArgumentException, X3DException;

         /**
          Returns the value of a field in an X3D Node as a String.
          @param nodename the name of the Node that contains the field
          which you want the value.
          @param fieldname the name of the field to get the value from.
         */

        public String getNodeField(String nodename,String fieldname);

         /**
          Sets the field with this nodename to the value String given.
          @param nodename the name of the Node that contains the field
          which you want to set.
          @param fieldname the name of the field to set the value to.
          @param value to set the field to. 
         */
        public boolean setNodeField(String nodename,String fieldname,String value);

        /*
         <code>createX3DFromURL</code> creates a new scene from the given url.
         */

         public void createX3DFromURL(String url,  EventObserver observer, Object userData) throws IllegalArgumentException, X3DException;

        /*
          Loads the scene at the given url.
         */
    void loadURL(String url) throws IllegalArgumentException, X3DException;

      /*
        <code>createX3DFromString()</code> Constructs new nodes from the given string and
        returns them as an array of Node references.
       */
        public Node[] createX3DFromString(String s) throws IllegalArgumentException, X3DException;

      /*
        <code>getCamera()</code> Returns the current camera position as a float array.
       */

         public float[] getCamera() throws X3DException;

         /**
           <code>getProperty()</code> can be used to get the value of some properties
           of the Browser.
           @param propertyName Name of the property to get.
           Use Browser.PROPERTY* Strings.
           @return Object The Property value.  A cast is necessary
           to the appropriate return value depending on the property requested.
          */

       public Object getProperty(String propertyName);

    /*
         <code>addAWTObserver()</code> Add an AWT observer.
         @param o the observer to add
       */
        void addAWTObserver(EventObserver o) throws X3DException;


        /*
          Remove an AWT observer.
          @param o the observer to remove
          @see #addAWTObserver
         */
        public void removeAWTObserver(EventObserver o) throws X3DException;

        /*
          <code>addRoute()</code> creates a route between two fields.
          @param fromNode the node with the eventOutField.
          @param eventOutField the name of the field the route starts at.
          @param toNode the node with the eventInField.
          @param eventInField the name of the field the route ends at.
         */

        public void addRoute(Node fromNode, String eventOutField, Node toNode, String eventInField)throws IllegalArgumentException;

      /**
       * Unlike Field.addObserver and createX3DFromURL, this registration carries no userData. Any
       * context the observer needs has to live in the observer object itself.
       */
      public void addBrowserObserver(EventObserver o)throws X3DException;   
      /**
       * Takes the observer reference that was passed to addBrowserObserver. Like the add call, it
       * declares the checked X3DException.
       */
      public void removeBrowserObserver(EventObserver o)throws X3DException;

      /*
        <code>addBrowserScriptObserver</code> observes the named Browser property.
        @param propertyName Name of the property, like Browser.PROPERTY_NAME
        */

      public void addBrowserScriptObserver(String propertyName);

      /*
        <code>removeBrowserScriptObserver</code> removes an observer
        previously added with addBrowserScriptObserver.
        @param property Name of the property, like Browser.PROPERTY_NAME
        */

      public void removeBrowserScriptObserver(String property);

      /**
       * Field script observers are keyed by node name, field name and script name together.
       * removeFieldScriptObserver takes the same three strings, so a removal must repeat all three
       * as they were given here.
       */
      public void addFieldScriptObserver(String nodename, String property, String scriptName);

/**
<code>removeFieldScriptObserver</code> removes an observer
previously added with addFieldScriptObserver.
*/

      public void removeFieldScriptObserver(String nodename, String property, String scriptName);

      /*
        <code>beginUpdate()</code>
         Begins an update of the scenegraph, ended by endUpdate().
      */

        void beginUpdate() throws X3DException;

      /*
        <code>endUpdate()</code>
         Ends an update begun by beginUpdate().
      */

        void endUpdate() throws X3DException;



    /*
      <code>pick(int x, int y, int alternative)</code>
      Casts a ray from the given screenspace position into the 3D scene.
      @param x the x screenspace position
      @param y the y screenspace position
      @param alternative the alternative policy
      @return pickInfo an object describing what the ray hit.
    */

  public PickInfo pick(int x, int y, int alternative) throws IllegalArgumentException;

  /*
    <code>pick(int alternative, float[] vector3x2views, float[] fovInDegrees)</code>
    Casts a ray from the given viewer-space position into the 3D scene.
    @param alternative the alternative policy
    @return pickInfo an object describing what the ray hit.
  */

  public PickInfo pick(int alternative, float[] vector3x2views, float[] fovInDegrees) throws IllegalArgumentException;

} // class Browser
