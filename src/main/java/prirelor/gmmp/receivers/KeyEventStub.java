/*
 * Empty package-private class with no members or behavior.
 */
package prirelor.gmmp.receivers;

class KeyEventStub {
}
