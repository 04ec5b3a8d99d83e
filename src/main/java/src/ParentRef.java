package src;

/**
 * Empty marker type, accepted by FileItem and ignored there.
 */
final class ParentRef {
}
