package src;

/**
 * Empty marker type, accepted by the Record, MenuGroup and MenuItem constructors and ignored there.
 */
final class ParentRef {
}
