/*
 * Declares an empty package-private class with no members.
 */
package com.seldanor.sicapp;

class EmptyPlaceholder {

}
