package x3d;

/**
 * EventObserver receives the events of the Browser and of Fields. The type is one of the
 * constants below; source is what the event is about.
 */
public interface EventObserver {

        public static final int INITIALIZED = 1;
        public static final int SHUTDOWN = 2;
        public static final int URL_ERROR = 3;
        public static final int FIELD_CHANGED = 4;
        public static final int AWT_EVENT = 5;

        public void onEvent(int type, Object source, Object userData);

} // EventObserver
