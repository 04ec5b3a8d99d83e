/*
 * Declares an empty final class with no members.
 */
package src;

final class Placeholder {
}
