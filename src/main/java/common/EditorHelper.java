package common;

/**
 * The frame editor keeps a field of this type for its listeners; no member of it is used.
 */
public class EditorHelper {
}
